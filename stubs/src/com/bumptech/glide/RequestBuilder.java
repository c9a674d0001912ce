// Stand-in for Glide 4 (com.bumptech.glide): RequestBuilder.
// Written from this app's call sites; not the library's source.
package com.bumptech.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

/**
 * One load: a model, options, and where the result goes (an ImageView or a Target).
 *
 * @param <TranscodeType> Drawable (load) or Bitmap (asBitmap)
 */
public class RequestBuilder<TranscodeType> {

    private final Context mContext;
    @Nullable
    private final Activity mActivity;
    private final Class<TranscodeType> mTranscodeClass;
    private final RequestOptions mOptions = new RequestOptions();
    @Nullable
    private Object mModel;

    RequestBuilder(Context context, @Nullable Activity activity, Class<TranscodeType> transcodeClass) {
        mContext = context;
        mActivity = activity;
        mTranscodeClass = transcodeClass;
    }

    @NonNull
    public RequestBuilder<TranscodeType> load(@Nullable Object model) {
        mModel = model;
        return this;
    }

    @NonNull
    public RequestBuilder<TranscodeType> apply(@NonNull RequestOptions options) {
        mOptions.apply(options);
        return this;
    }

    /**
     * Shows the placeholder at once and the image when it arrives. When the same ImageView is
     * given a newer load (a recycled row, say), the older result is dropped.
     */
    public void into(@NonNull final ImageView view) {
        // Glide 4 throws IllegalArgumentException when into(ImageView) is called off the main
        // thread; this stub reposts the call to the main thread instead.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            LoadEngine.get().runOnMain(new Runnable() {
                @Override
                public void run() {
                    into(view);
                }
            });
            return;
        }
        final LoadEngine engine = LoadEngine.get();
        final Object token = engine.claim(view);
        final Context context = mContext;
        final Drawable placeholder = engine.drawable(context, mOptions.getPlaceholderId());
        final Drawable failure = mOptions.getErrorId() != 0
                ? engine.drawable(context, mOptions.getErrorId()) : placeholder;

        if (mModel instanceof Integer) {
            Drawable drawable = engine.drawable(context, (Integer) mModel);
            view.setImageDrawable(drawable != null ? drawable : failure);
            return;
        }
        // Glide waits for layout to size the load and applies center-crop or fit-center to match
        // the view's scale type; this stub sizes at once and ignores the scale type.
        int[] size = viewSize(view);
        final String key = LoadEngine.cacheKey(mModel, size[0], size[1], mOptions.isOverrideSet());
        if (key == null) {
            view.setImageDrawable(failure);
            return;
        }
        Bitmap cached = engine.cached(key);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        view.setImageDrawable(placeholder);
        engine.decode(context, mModel, size[0], size[1], mOptions.isOverrideSet(), new LoadEngine.Callback() {
            @Override
            public void onDecoded(@Nullable Bitmap bitmap) {
                if (!engine.isCurrent(view, token) || isHostDestroyed()) {
                    return;
                }
                if (bitmap != null) {
                    engine.put(key, bitmap);
                    view.setImageBitmap(bitmap);
                } else {
                    view.setImageDrawable(failure);
                }
            }
        });
    }

    /**
     * Hands the resource to the target on the main thread. Nothing is delivered if the load fails.
     */
    @NonNull
    public <Y extends Target<TranscodeType>> Y into(@NonNull final Y target) {
        // Glide calls onLoadStarted and, on failure, onLoadFailed on the target, and this stub
        // calls neither. A memory-cache hit is posted here rather than delivered at once.
        final LoadEngine engine = LoadEngine.get();
        final int width = mOptions.getOverrideWidth();
        final int height = mOptions.getOverrideHeight();
        final boolean exact = mOptions.isOverrideSet();
        if (mModel instanceof Integer) {
            final Drawable drawable = engine.drawable(mContext, (Integer) mModel);
            if (drawable != null) {
                engine.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (mTranscodeClass == Bitmap.class) {
                            deliver(target, LoadEngine.toBitmap(drawable, width, height));
                        } else {
                            deliverDrawable(target, drawable);
                        }
                    }
                });
            }
            return target;
        }
        final String key = LoadEngine.cacheKey(mModel, width, height, exact);
        if (key == null) {
            return target;
        }
        Bitmap cached = engine.cached(key);
        if (cached != null) {
            engine.runOnMain(new Runnable() {
                @Override
                public void run() {
                    deliver(target, cached);
                }
            });
            return target;
        }
        engine.decode(mContext, mModel, width, height, exact, new LoadEngine.Callback() {
            @Override
            public void onDecoded(@Nullable Bitmap bitmap) {
                if (bitmap != null) {
                    engine.put(key, bitmap);
                    deliver(target, bitmap);
                }
            }
        });
        return target;
    }

    @SuppressWarnings("unchecked")
    private void deliver(Target<TranscodeType> target, Bitmap bitmap) {
        if (isHostDestroyed()) {
            return;
        }
        if (mTranscodeClass == Bitmap.class) {
            target.onResourceReady((TranscodeType) bitmap, null);
        } else {
            target.onResourceReady((TranscodeType) new BitmapDrawable(mContext.getResources(), bitmap), null);
        }
    }

    @SuppressWarnings("unchecked")
    private void deliverDrawable(Target<TranscodeType> target, Drawable drawable) {
        if (!isHostDestroyed()) {
            target.onResourceReady((TranscodeType) drawable, null);
        }
    }

    private boolean isHostDestroyed() {
        return mActivity != null && mActivity.isDestroyed();
    }

    /**
     * The size to decode for: the override size, else the view's laid-out or declared size, else
     * the screen.
     */
    private int[] viewSize(ImageView view) {
        if (mOptions.isOverrideSet()) {
            return new int[]{mOptions.getOverrideWidth(), mOptions.getOverrideHeight()};
        }
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        int width = view.getWidth();
        int height = view.getHeight();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (width <= 0 && params != null && params.width > 0) {
            width = params.width;
        }
        if (height <= 0 && params != null && params.height > 0) {
            height = params.height;
        }
        return new int[]{width > 0 ? width : metrics.widthPixels, height > 0 ? height : metrics.heightPixels};
    }
}
