// Stand-in for the NetEase VCloud video-effect SDK's obfuscated advanced.b, the "brooklyn" colour
// filter (plain stand-in: the GPU renderer is not rebuilt here).
package com.netease.vcloud.video.effect.vcloud.advanced;

import android.content.Context;

public class b extends com.netease.vcloud.video.effect.vcloud.advanced.gpuimage.a {
    public b(Context context) {
    }
}
