// Stand-in for the NetEase VCloud video-effect SDK's obfuscated advanced.d, the "calm" colour
// filter (plain stand-in: the GPU renderer is not rebuilt here).
package com.netease.vcloud.video.effect.vcloud.advanced;

import android.content.Context;

public class d extends com.netease.vcloud.video.effect.vcloud.advanced.gpuimage.a {
    public d(Context context) {
    }
}
