// Stand-in for the NetEase VCloud video-effect SDK's obfuscated advanced.l, the "nature" colour
// filter (plain stand-in: the GPU renderer is not rebuilt here).
package com.netease.vcloud.video.effect.vcloud.advanced;

import android.content.Context;

public class l extends com.netease.vcloud.video.effect.vcloud.advanced.gpuimage.a {
    public l(Context context) {
    }
}
