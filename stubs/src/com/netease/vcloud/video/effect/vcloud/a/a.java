// Stand-in for the NetEase VCloud video-effect SDK's obfuscated vcloud.a.a (plain stand-in: the
// GPU renderer is not rebuilt here): one entry of the filter group given to the pipeline (core.a).
package com.netease.vcloud.video.effect.vcloud.a;

public class a {
}
