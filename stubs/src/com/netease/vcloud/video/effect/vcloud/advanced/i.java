// Stand-in for the NetEase VCloud video-effect SDK's obfuscated advanced.i, the "healthy" colour
// filter (plain stand-in: the GPU renderer is not rebuilt here).
package com.netease.vcloud.video.effect.vcloud.advanced;

import android.content.Context;

public class i extends com.netease.vcloud.video.effect.vcloud.advanced.gpuimage.a {
    public i(Context context) {
    }
}
