// Part of the Glide 4 stand-in (com.bumptech.glide): fetching, decoding and caching.
// Written for this app; not the library's source.
package com.bumptech.glide;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Fetches, decodes and caches images for this stub's request builder. Bytes come from OkHttp,
 * files or the content resolver on a pool of three daemon threads, and results come back through a
 * main-thread Handler. Decoded bitmaps are kept only in an in-memory LruCache sized at an eighth
 * of the heap. Unlike Glide 4, which also keeps a disk cache by default, it has no disk cache, so
 * any image missing from memory is read or fetched again. It also fetches through OkHttp, where
 * Glide by default uses HttpURLConnection unless an OkHttp integration is added.
 */
final class LoadEngine {

    private static final String TAG = "Glide";

    /**
     * This build's host setting (system property salesandmarket.host) also applies to images:
     * addresses on the app's fixed servers are sent to that host, as the app's HttpUtil does.
     */
    private static final String HOST_PROPERTY = "salesandmarket.host";
    private static final String[] FIXED_SERVERS = {
            "http://203.0.113.10:80", "http://203.0.113.10:857", "http://203.0.113.1:80",
            "http://203.0.113.20:9092", "http://192.168.1.156:80"
    };

    interface Callback {
        /** Runs on the main thread; bitmap is null when the load failed. */
        void onDecoded(@Nullable Bitmap bitmap);
    }

    private static LoadEngine sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "glide-loader");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final LruCache<String, Bitmap> mMemoryCache;
    /** The newest load of each ImageView; only touched on the main thread. */
    private final Map<ImageView, Object> mViewTokens = new WeakHashMap<>();
    private OkHttpClient mClient;

    private LoadEngine() {
        int maxKb = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 1024 / 8);
        mMemoryCache = new LruCache<String, Bitmap>(Math.max(maxKb, 1024)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    static synchronized LoadEngine get() {
        if (sInstance == null) {
            sInstance = new LoadEngine();
        }
        return sInstance;
    }

    /**
     * This only records the newest load for the view. Glide cancels the view's previous request,
     * but here an older decode keeps running to the end, and the callback then drops its result.
     */
    Object claim(ImageView view) {
        Object token = new Object();
        mViewTokens.put(view, token);
        return token;
    }

    boolean isCurrent(ImageView view, Object token) {
        return mViewTokens.get(view) == token;
    }

    void runOnMain(Runnable runnable) {
        mMainHandler.post(runnable);
    }

    @Nullable
    Bitmap cached(String key) {
        return mMemoryCache.get(key);
    }

    void put(String key, Bitmap bitmap) {
        mMemoryCache.put(key, bitmap);
    }

    @Nullable
    Drawable drawable(Context context, int resourceId) {
        if (resourceId == 0) {
            return null;
        }
        try {
            return ContextCompat.getDrawable(context, resourceId);
        } catch (Resources.NotFoundException e) {
            Log.w(TAG, "no drawable resource " + resourceId, e);
            return null;
        }
    }

    /**
     * The memory-cache key of a load, or null for a model that cannot be loaded.
     */
    @Nullable
    static String cacheKey(@Nullable Object model, int width, int height, boolean exact) {
        String source = source(model);
        if (source == null) {
            return null;
        }
        return source + '|' + width + 'x' + height + (exact ? "|exact" : "");
    }

    @Nullable
    private static String source(@Nullable Object model) {
        if (model instanceof File) {
            return ((File) model).getAbsolutePath();
        }
        if (model instanceof String || model instanceof Uri) {
            String source = model.toString().trim();
            return source.isEmpty() ? null : source;
        }
        return null;
    }

    /**
     * Reads and decodes on a loader thread, then calls back on the main thread.
     */
    void decode(Context context, final Object model, final int width, final int height,
                final boolean exact, final Callback callback) {
        final Context appContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    byte[] data = read(appContext, model);
                    if (data != null) {
                        bitmap = decodeBytes(data, width, height, exact);
                    }
                } catch (IOException | RuntimeException | OutOfMemoryError e) {
                    Log.w(TAG, "load failed: " + model, e);
                }
                final Bitmap result = bitmap;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onDecoded(result);
                    }
                });
            }
        });
    }

    @Nullable
    private byte[] read(Context context, Object model) throws IOException {
        if (model instanceof File) {
            return readStream(new FileInputStream((File) model));
        }
        String source = source(model);
        if (source == null) {
            return null;
        }
        Uri uri = Uri.parse(source);
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return fetch(redirect(source));
        }
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme)) {
            return readStream(new FileInputStream(new File(uri.getPath())));
        }
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme)
                || ContentResolver.SCHEME_ANDROID_RESOURCE.equalsIgnoreCase(scheme)) {
            InputStream stream = context.getContentResolver().openInputStream(uri);
            return stream == null ? null : readStream(stream);
        }
        if (scheme == null && source.startsWith("/")) {
            return readStream(new FileInputStream(new File(source)));
        }
        Log.w(TAG, "cannot load " + source);
        return null;
    }

    @Nullable
    private byte[] fetch(String url) throws IOException {
        Request request = new Request.Builder().url(url).build();
        try (Response response = client().newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                Log.w(TAG, "HTTP " + response.code() + " for " + url);
                return null;
            }
            return body.bytes();
        }
    }

    private synchronized OkHttpClient client() {
        if (mClient == null) {
            mClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build();
        }
        return mClient;
    }

    static String redirect(String url) {
        String host = System.getProperty(HOST_PROPERTY);
        if (host == null || host.isEmpty()) {
            return url;
        }
        if (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        for (String server : FIXED_SERVERS) {
            if (url.startsWith(server)) {
                String rest = url.substring(server.length());
                if (rest.isEmpty() || rest.startsWith("/") || rest.startsWith("?")) {
                    return host + rest;
                }
            }
        }
        return url;
    }

    private static byte[] readStream(InputStream stream) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[16 * 1024];
            int read;
            while ((read = stream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            stream.close();
        }
    }

    /**
     * Decodes with the largest power-of-two sampling that keeps both sides at or above the
     * wanted size. An exact (override) load is then scaled down so that it just covers that size.
     */
    @Nullable
    static Bitmap decodeBytes(byte[] data, int width, int height, boolean exact) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, width, height);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null || !exact) {
            return bitmap;
        }
        return scaleToCover(bitmap, width, height, true);
    }

    static int sampleSize(int sourceWidth, int sourceHeight, int width, int height) {
        int sample = 1;
        if (width <= 0 || height <= 0) {
            return sample;
        }
        while (sourceWidth / (sample * 2) >= width && sourceHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        return sample;
    }

    private static Bitmap scaleToCover(Bitmap bitmap, int width, int height, boolean recycleSource) {
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        if (scale >= 1f) {
            return bitmap;
        }
        int scaledWidth = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int scaledHeight = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
        if (recycleSource && scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * A drawable resource as a bitmap, drawn at the override size or else its own size.
     */
    static Bitmap toBitmap(Drawable drawable, int width, int height) {
        boolean exact = width > 0 && height > 0;
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // The resource's bitmap is shared with the drawable, so it is never recycled here.
            return exact ? scaleToCover(bitmap, width, height, false) : bitmap;
        }
        int drawWidth = exact ? width : Math.max(1, drawable.getIntrinsicWidth());
        int drawHeight = exact ? height : Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(drawWidth, drawHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawWidth, drawHeight);
        drawable.draw(canvas);
        return bitmap;
    }
}
