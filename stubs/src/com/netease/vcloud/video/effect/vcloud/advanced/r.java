// Stand-in for the NetEase VCloud video-effect SDK's obfuscated advanced.r, the whiten entry of a
// filter group (plain stand-in: the GPU renderer is not rebuilt here).
package com.netease.vcloud.video.effect.vcloud.advanced;

public class r extends com.netease.vcloud.video.effect.vcloud.a.a {
}
