// Stand-in for the NetEase VCloud video-effect SDK's obfuscated core.a, the filter pipeline. Plain
// stand-in: the GPU renderer is not rebuilt here. It keeps the filter group it is given and hands
// frames through unchanged; a GL texture cannot be read back without the renderer, so b() gives no
// frame (null).
package com.netease.vcloud.video.effect.vcloud.core;

import android.opengl.EGLContext;

import com.netease.vcloud.video.effect.VideoEffect;

public class a {
    private final EGLContext mSharedContext;
    private com.netease.vcloud.video.effect.vcloud.a.a mFilter;
    private boolean mCameraSwitched;
    private boolean mReleased;

    /**
     * @param sharedContext the EGL context to share, or null to run without one
     */
    public a(EGLContext sharedContext) {
        mSharedContext = sharedContext;
    }

    /**
     * Releases the pipeline.
     */
    public void a() {
        mReleased = true;
        mFilter = null;
    }

    /**
     * Sets the filter (group) applied to every frame; null clears it.
     */
    public void a(com.netease.vcloud.video.effect.vcloud.a.a filter) {
        mFilter = filter;
    }

    public byte[] a(VideoEffect.DataFormat format, byte[] bufferSrc, int width, int height) {
        return bufferSrc;
    }

    public byte[] b(int textureIn, int width, int height) {
        return null;
    }

    public int a(int textureIn, int width, int height) {
        return textureIn;
    }

    /**
     * The camera was switched (front/back).
     */
    public void b() {
        mCameraSwitched = !mCameraSwitched;
    }
}
