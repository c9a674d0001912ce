package com.netease.vcloud.video.effect.vcloud;

import com.netease.vcloud.video.effect.VideoEffect;
import com.netease.vcloud.video.effect.vcloud.core.a;

/**
 * Puts the effect of a VCloudVideoEffect back after a frame-size change. filterBufferToRGBA clears
 * the pipeline's filter group when the size changes and starts this thread, which sets the last
 * chosen filter type again, or, if only the picture adjustment was in use, hands the adjustment
 * back to the pipeline.
 */
class FilterReapplyThread extends Thread {
    private final VCloudVideoEffect effect;

    FilterReapplyThread(VCloudVideoEffect effect) {
        super("VCloudVideoEffect-reapply");
        this.effect = effect;
    }

    @Override
    public void run() {
        VideoEffect.FilterType type = effect.filterType;
        if (type != null && type != VideoEffect.FilterType.none) {
            effect.setFilterType(type);
            return;
        }
        a pipeline = effect.pipeline;
        if (pipeline != null && effect.adjustment != null) {
            pipeline.a(effect.adjustment.a());
        }
    }
}
