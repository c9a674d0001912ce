// Stand-in for the NetEase VCloud video-effect SDK's obfuscated advanced.k, the picture adjustment
// (brightness, contrast, saturation, hue, sharpen). Plain stand-in: the GPU renderer is not
// rebuilt here; it keeps the values it is given.
package com.netease.vcloud.video.effect.vcloud.advanced;

import android.content.Context;

public class k {
    private final com.netease.vcloud.video.effect.vcloud.a.a mEntry =
            new com.netease.vcloud.video.effect.vcloud.a.a();
    private float mBrightness;
    private float mContrast = 1f;
    private float mSaturation = 1f;
    private float mHue;
    private float mSharpen;

    public k(Context context) {
    }

    /**
     * The filter group entry of this adjustment, for the pipeline.
     */
    public com.netease.vcloud.video.effect.vcloud.a.a a() {
        return mEntry;
    }

    public void a(float brightness) {
        mBrightness = brightness;
    }

    public void b(float contrast) {
        mContrast = contrast;
    }

    public void c(float saturation) {
        mSaturation = saturation;
    }

    public void d(float hue) {
        mHue = hue;
    }

    public void e(float sharpen) {
        mSharpen = sharpen;
    }
}
