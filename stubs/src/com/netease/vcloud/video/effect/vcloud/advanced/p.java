// Stand-in for the NetEase VCloud video-effect SDK's obfuscated advanced.p, the "tender" colour
// filter (plain stand-in: the GPU renderer is not rebuilt here).
package com.netease.vcloud.video.effect.vcloud.advanced;

import android.content.Context;

public class p extends com.netease.vcloud.video.effect.vcloud.advanced.gpuimage.a {
    public p(Context context) {
    }
}
