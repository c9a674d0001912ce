/*
 * Applies colour filters, a beauty filter and brightness, contrast, saturation, hue and sharpen
 * settings to camera frames through a pipeline object. filterInit or filterInitWithoutGLContext
 * must run first: they create the pipeline and beauty filter, and until then the pipeline-based
 * setters return without effect. setFilterType rebuilds the effect chain from the chosen colour
 * filter plus the beauty filter, reapplying the stored levels. The frame methods run data through
 * the pipeline and return null or 0 once filterUnInit has cleared it.
 */
package com.netease.vcloud.video.effect.vcloud;

import android.content.Context;
import android.opengl.EGL14;

import com.netease.vcloud.video.effect.VideoEffect;
import com.netease.vcloud.video.effect.vcloud.advanced.b;
import com.netease.vcloud.video.effect.vcloud.advanced.d;
import com.netease.vcloud.video.effect.vcloud.advanced.f;
import com.netease.vcloud.video.effect.vcloud.advanced.h;
import com.netease.vcloud.video.effect.vcloud.advanced.i;
import com.netease.vcloud.video.effect.vcloud.advanced.k;
import com.netease.vcloud.video.effect.vcloud.advanced.l;
import com.netease.vcloud.video.effect.vcloud.advanced.n;
import com.netease.vcloud.video.effect.vcloud.advanced.p;
import com.netease.vcloud.video.effect.vcloud.advanced.r;
import com.netease.vcloud.video.effect.vcloud.core.a;

import java.util.LinkedList;

public class VCloudVideoEffect extends VideoEffect {
    /**
     * Null before init and after filterUnInit; each method that uses it checks for that first.
     */
    a pipeline;

    private Context context;
    private com.netease.vcloud.video.effect.vcloud.advanced.a_2 beautyFilter;
    private com.netease.vcloud.video.effect.vcloud.advanced.gpuimage.a filter;
    /**
     * Stored levels are applied whenever setFilterType creates or re-adds a filter, so a level set
     * before a type is chosen still takes effect.
     */
    private float filterLevel = 0;
    private int beautyLevel = 0;


    /**
     * Last frame size seen by filterBufferToRGBA. It starts at 0x0 and filterUnInit does not reset
     * it, so the first frame after construction always counts as a size change.
     */
    private int lastWidth, lastHeight;

    k adjustment;

    /**
     * Recorded only for types other than none, so after switching to none it keeps the previous
     * type.
     */
    VideoEffect.FilterType filterType;

    public VCloudVideoEffect() {
        lastWidth = 0;
        lastHeight = 0;
    }

    @Override
    public boolean filterInit(Context context) {
        this.context = context;
        // EGL14.eglGetCurrentContext returns the calling thread's context, so this must run on the
        // thread that owns the GL context.
        pipeline = new a(EGL14.eglGetCurrentContext());
        beautyFilter = new com.netease.vcloud.video.effect.vcloud.advanced.a_2(context);
        return true;
    }

    @Override
    public boolean filterInitWithoutGLContext(Context context) {
        this.context = context;
        pipeline = new a(null);
        beautyFilter = new com.netease.vcloud.video.effect.vcloud.advanced.a_2(context);
        return true;
    }

    @Override
    public void filterUnInit() {
        context = null;

        // The pipeline and adjustment are released. The beauty filter and colour filter objects
        // stay referenced.
        if (pipeline != null) {
            pipeline.a();
            pipeline = null;
        }
        adjustment = null;
    }

    @Override
    public void setFilterType(VideoEffect.FilterType type) {
        if (pipeline == null) {
            return;
        }

        // Chain order: colour filter (or the r object for whiten) first, then the beauty filter.
        LinkedList<com.netease.vcloud.video.effect.vcloud.a.a> group = new LinkedList<>();
        switch (type) {
            case nature:
                filter = new l(context);
                break;
            case healthy:
                filter = new i(context);
                break;
            case pixar:
                filter = new n(context);
                break;
            case tender:
                filter = new p(context);
                break;
            case clean:
                filter = new f(context);
                break;
            case brooklyn:
                filter = new b(context);
                break;
            case calm:
                filter = new d(context);
                break;
            case whiten:
                // Whiten uses no colour filter object, so setFilterLevel has nothing to update
                // afterwards.
                filter = null;
                group.add(new r());
                break;
            case fairytale:
                filter = new h(context);
                break;
            // Types not listed here, none included, keep the current filter object.
            default:
                break;
        }

        if (type == VideoEffect.FilterType.none) {
            // Passing null here leaves filterType unchanged, so filterBufferToRGBA still treats an
            // effect as configured.
            pipeline.a(null);
        } else {
            if (null != filter) {
                filter.a(filterLevel);
                group.add(new com.netease.vcloud.video.effect.vcloud.a.b(filter));
            }

            // Init always creates the beauty filter, so the chain includes it for every type
            // except none.
            if (null != beautyFilter) {
                beautyFilter.a(beautyLevel);
                group.add(new com.netease.vcloud.video.effect.vcloud.a.b(beautyFilter));
            }

            pipeline.a(new com.netease.vcloud.video.effect.vcloud.a.c(group));

            filterType = type;
        }
    }

    @Override
    public void setFilterLevel(float level) {
        // Kept so that a filter created later receives this level, and also applied at once to the
        // current filter.
        filterLevel = level;
        if (null != filter) {
            filter.a(level);
        }
    }

    @Override
    public void setBeautyLevel(int level) {
        beautyLevel = level;
        if (null != beautyFilter) {
            beautyFilter.a(level);
        }
    }

    @Override
    public void setBrightness(float brightness) {
        // Needed because ensureAdjustment hands the adjustment object to the pipeline.
        if (pipeline == null) {
            return;
        }
        ensureAdjustment();
        adjustment.a(brightness);
    }

    @Override
    public void setContrast(float contrast) {
        if (pipeline == null) {
            return;
        }
        ensureAdjustment();
        adjustment.b(contrast);
    }

    @Override
    public void setSaturation(float saturation) {
        if (pipeline == null) {
            return;
        }
        ensureAdjustment();
        adjustment.c(saturation);
    }

    @Override
    public void setHue(float hue) {
        if (pipeline == null) {
            return;
        }
        ensureAdjustment();
        adjustment.d(hue);
    }

    @Override
    public void setSharpen(float sharpen) {
        if (pipeline == null) {
            return;
        }
        ensureAdjustment();
        adjustment.e(sharpen);
    }

    /**
     * Created at most once per init, because filterUnInit nulls it. The next setter after re-init
     * builds and registers a fresh one.
     */
    private void ensureAdjustment() {
        if (adjustment == null) {
            adjustment = new k(context);
            pipeline.a(adjustment.a());
        }
    }

    @Override
    public byte[] filterBufferToRGBA(VideoEffect.DataFormat format, byte[] bufferSrc, int width, int height) {
        // On any size change, e.g. 1280x720 to 720x1280, the group is cleared if an effect was
        // configured, and FilterReapplyThread is started with this instance.
        if (lastWidth != width || lastHeight != height) {
            lastWidth = width;
            lastHeight = height;
            // With neither a type nor an adjustment set, a resize only records the new size.
            if (filterType != null || adjustment != null) {
                setFilterType(VideoEffect.FilterType.none);
                new FilterReapplyThread(this).start();
            }
        }

        return pipeline == null ? null : pipeline.a(format, bufferSrc, width, height);
    }

    @Override
    public byte[] filterTextureToRGBA(int textureIn, int width, int height) {
        return pipeline == null ? null : pipeline.b(textureIn, width, height);
    }

    @Override
    public void cameraSwitchDown() {
        if (pipeline != null)
            pipeline.b();
    }

    @Override
    public int filterTexture(int textureIn, int width, int height) {
        // Returns 0 when uninitialised, while the RGBA methods return null.
        return pipeline == null ? 0 : pipeline.a(textureIn, width, height);
    }
}
