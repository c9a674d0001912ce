// Stand-in for the NetEase VCloud video-effect SDK's obfuscated advanced.gpuimage.a (plain
// stand-in: the GPU renderer is not rebuilt here): a filter with a strength level.
package com.netease.vcloud.video.effect.vcloud.advanced.gpuimage;

public class a {
    private float mLevel;

    /**
     * Sets how strongly the filter applies.
     */
    public void a(float level) {
        mLevel = level;
    }
}
