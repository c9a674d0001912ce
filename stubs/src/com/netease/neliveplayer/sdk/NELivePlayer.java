// Stand-in for the NetEase live player SDK's NELivePlayer. Plain stand-in: the player and its
// native libraries are not rebuilt here. init keeps the configuration; no library is loaded, so the
// dynamic-loading listener is never told of a completed load and no statistics are uploaded.
// A player from create() decodes nothing: prepareAsync reports "prepared" on the main looper, and
// start/pause only switch isPlaying.
package com.netease.neliveplayer.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Map;

public abstract class NELivePlayer {
    private static SDKConfig sConfig;

    public interface OnDynamicLoadingListener {
        void onDynamicLoading(DynamicLoadingConfig.ArchitectureType type, boolean isCompleted);
    }

    /**
     * The SDK hands its statistics and documents to the app, which uploads them and answers
     * whether that worked.
     */
    public interface OnDataUploadListener {
        boolean onDataUpload(String url, String data);

        boolean onDocumentUpload(String url, Map<String, String> params, Map<String, String> filePaths);
    }

    public interface OnPreparedListener {
        void onPrepared(NELivePlayer player);
    }

    public static void init(Context context, SDKConfig config) {
        sConfig = config;
    }

    public static NELivePlayer create() {
        return new NELivePlayer() {
        };
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPreparedListener onPreparedListener;
    private String dataSource;
    private SurfaceHolder display;
    private int bufferStrategy;
    private boolean hardwareDecoder;
    private boolean playing;
    private boolean released;

    public void setBufferStrategy(int bufferStrategy) {
        this.bufferStrategy = bufferStrategy;
    }

    public void setHardwareDecoder(boolean hardwareDecoder) {
        this.hardwareDecoder = hardwareDecoder;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setDataSource(String path) throws IOException {
        if (path == null || path.length() == 0) {
            throw new IOException("no data source");
        }
        dataSource = path;
    }

    public void setDisplay(SurfaceHolder holder) {
        display = holder;
    }

    public void prepareAsync() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!released && onPreparedListener != null) {
                    onPreparedListener.onPrepared(NELivePlayer.this);
                }
            }
        });
    }

    public void start() {
        playing = true;
    }

    public void pause() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void release() {
        released = true;
        playing = false;
        display = null;
        handler.removeCallbacksAndMessages(null);
    }
}
