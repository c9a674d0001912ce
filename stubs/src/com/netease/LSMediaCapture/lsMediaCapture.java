// Stand-in for the NetEase live capture SDK's lsMediaCapture (plain stand-in: the camera/microphone
// pusher is not rebuilt here): the kinds of stream a live lesson can push, and the capture calls
// LiveStreamingActivity makes. No camera is opened and nothing is sent: a push "starts" whenever
// a push URL was given. Filters go to VCloudVideoEffect, the SDK's effect class that the app's
// source tree carries.
package com.netease.LSMediaCapture;

import android.content.Context;
import android.view.SurfaceView;

import com.netease.vcloud.video.effect.VideoEffect;
import com.netease.vcloud.video.effect.vcloud.VCloudVideoEffect;

public class lsMediaCapture {
    public enum StreamType {
        AUDIO, VIDEO, AV
    }

    private final Context context;
    private boolean frontCamera;
    private VideoEffect videoEffect;
    private String pushUrl;
    private StreamType streamType;
    private boolean liveStreaming;

    public lsMediaCapture(Context context) {
        this.context = context;
    }

    /**
     * useFilter sets up the video effect that setFilterType later drives.
     */
    public void startVideoPreview(SurfaceView view, boolean frontCamera, boolean useFilter) {
        this.frontCamera = frontCamera;
        if (useFilter && videoEffect == null) {
            videoEffect = new VCloudVideoEffect();
            videoEffect.filterInitWithoutGLContext(context);
        }
    }

    public void stopVideoPreview() {
    }

    /**
     * False when there is no push URL.
     */
    public boolean initLiveStream(String url, StreamType type, String recordPath) {
        if (url == null || url.length() == 0) {
            return false;
        }
        this.pushUrl = url;
        this.streamType = type;
        return true;
    }

    /**
     * False unless initLiveStream succeeded before.
     */
    public boolean startLiveStreaming() {
        if (pushUrl == null) {
            return false;
        }
        liveStreaming = true;
        return true;
    }

    public void stopLiveStreaming() {
        liveStreaming = false;
    }

    public boolean isLiveStreaming() {
        return liveStreaming;
    }

    public StreamType getStreamType() {
        return streamType;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
        if (videoEffect != null) {
            videoEffect.cameraSwitchDown();
        }
    }

    public void setFilterType(VideoEffect.FilterType type) {
        if (videoEffect != null) {
            videoEffect.setFilterType(type);
        }
    }

    public void uninitLsMediaCapture() {
        liveStreaming = false;
        pushUrl = null;
        if (videoEffect != null) {
            videoEffect.filterUnInit();
            videoEffect = null;
        }
    }
}
