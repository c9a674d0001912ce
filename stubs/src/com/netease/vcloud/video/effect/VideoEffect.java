// Stand-in for the NetEase VCloud video-effect SDK's VideoEffect (plain stand-in: the GPU renderer
// is not rebuilt here): the effect interface that the copied VCloudVideoEffect implements.
package com.netease.vcloud.video.effect;

import android.content.Context;

public abstract class VideoEffect {

    public enum FilterType {
        none, nature, healthy, pixar, tender, clean, brooklyn, calm, whiten, fairytale
    }

    /**
     * Layout of a camera frame handed to filterBufferToRGBA.
     */
    public enum DataFormat {
        NV21, YUV420
    }

    public abstract boolean filterInit(Context context);

    public abstract boolean filterInitWithoutGLContext(Context context);

    public abstract void filterUnInit();

    public abstract void setFilterType(FilterType type);

    public abstract void setFilterLevel(float level);

    public abstract void setBeautyLevel(int level);

    public abstract void setBrightness(float brightness);

    public abstract void setContrast(float contrast);

    public abstract void setSaturation(float saturation);

    public abstract void setHue(float hue);

    public abstract void setSharpen(float sharpen);

    public abstract byte[] filterBufferToRGBA(DataFormat format, byte[] bufferSrc, int width, int height);

    public abstract byte[] filterTextureToRGBA(int textureIn, int width, int height);

    public abstract void cameraSwitchDown();

    public abstract int filterTexture(int textureIn, int width, int height);
}
