// Stand-in for the NetEase VCloud video-effect SDK's obfuscated advanced.a_2, the beauty
// (skin-smoothing) filter (plain stand-in: the GPU renderer is not rebuilt here).
package com.netease.vcloud.video.effect.vcloud.advanced;

import android.content.Context;

public class a_2 extends com.netease.vcloud.video.effect.vcloud.advanced.gpuimage.a {
    private int mBeautyLevel;

    public a_2(Context context) {
    }

    public void a(int beautyLevel) {
        mBeautyLevel = beautyLevel;
    }
}
