// Stand-in for Glide 4 (com.bumptech.glide): RequestManager.
// Written from this app's call sites; not the library's source.
package com.bumptech.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class RequestManager {

    private final Context mContext;
    @Nullable
    private final Activity mActivity;

    RequestManager(Context context, @Nullable Activity activity) {
        mContext = context;
        mActivity = activity;
    }

    /**
     * @param model an http(s) URL, a file path or file:// / content:// / android.resource:// URI
     *              (String or Uri), a File, or a drawable resource id
     */
    @NonNull
    public RequestBuilder<Drawable> load(@Nullable Object model) {
        return new RequestBuilder<>(mContext, mActivity, Drawable.class).load(model);
    }

    @NonNull
    public RequestBuilder<Bitmap> asBitmap() {
        return new RequestBuilder<>(mContext, mActivity, Bitmap.class);
    }
}
