// Stand-in for Glide 4 (com.bumptech.glide): Glide.with(...).
// Written from this app's call sites; not the library's source. Images are fetched with OkHttp
// (or read from files, content URIs and resources), decoded with BitmapFactory off the main
// thread and set on the main thread.
package com.bumptech.glide;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

public final class Glide {

    private Glide() {
    }

    /**
     * Loads tied to an Activity context are not delivered once that Activity is destroyed.
     */
    @NonNull
    public static RequestManager with(@NonNull Context context) {
        return new RequestManager(context, context instanceof Activity ? (Activity) context : null);
    }

    @NonNull
    public static RequestManager with(@NonNull Fragment fragment) {
        Context context = fragment.getContext();
        if (context == null) {
            throw new IllegalArgumentException(
                    "You cannot start a load on a fragment before it is attached or after it is destroyed");
        }
        return new RequestManager(context, fragment.getActivity());
    }
}
