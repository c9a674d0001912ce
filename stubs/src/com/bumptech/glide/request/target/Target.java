// Stand-in for Glide 4 (com.bumptech.glide): request.target.Target.
// Written from this app's call sites; not the library's source.
package com.bumptech.glide.request.target;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.request.transition.Transition;

/**
 * Receives a loaded resource on the main thread. A failed load is not reported to it.
 */
public interface Target<R> {

    void onResourceReady(@NonNull R resource, @Nullable Transition<? super R> transition);
}
