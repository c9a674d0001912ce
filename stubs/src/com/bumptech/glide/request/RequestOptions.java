// Stand-in for Glide 4 (com.bumptech.glide): request.RequestOptions.
// Written from this app's call sites; not the library's source.
package com.bumptech.glide.request;

import android.support.annotation.DrawableRes;

/**
 * Options for one load. The setters change this object and return it, so options can be built
 * in one chain and shared by many loads.
 */
public class RequestOptions {

    static final int UNSET = -1;

    @DrawableRes
    private int mPlaceholderId;
    @DrawableRes
    private int mErrorId;
    private int mOverrideWidth = UNSET;
    private int mOverrideHeight = UNSET;

    /**
     * Shown at once, until the image arrives; also shown after a failure when no error drawable
     * is set.
     */
    public RequestOptions placeholder(@DrawableRes int resourceId) {
        mPlaceholderId = resourceId;
        return this;
    }

    public RequestOptions error(@DrawableRes int resourceId) {
        mErrorId = resourceId;
        return this;
    }

    /**
     * Decodes the image down to about this size (never below it, never above the original).
     */
    public RequestOptions override(int width, int height) {
        mOverrideWidth = width;
        mOverrideHeight = height;
        return this;
    }

    /**
     * Copies every option set in other over this one.
     */
    public RequestOptions apply(RequestOptions other) {
        if (other.mPlaceholderId != 0) {
            mPlaceholderId = other.mPlaceholderId;
        }
        if (other.mErrorId != 0) {
            mErrorId = other.mErrorId;
        }
        if (other.isOverrideSet()) {
            mOverrideWidth = other.mOverrideWidth;
            mOverrideHeight = other.mOverrideHeight;
        }
        return this;
    }

    public int getPlaceholderId() {
        return mPlaceholderId;
    }

    public int getErrorId() {
        return mErrorId;
    }

    public int getOverrideWidth() {
        return mOverrideWidth;
    }

    public int getOverrideHeight() {
        return mOverrideHeight;
    }

    public boolean isOverrideSet() {
        return mOverrideWidth > 0 && mOverrideHeight > 0;
    }
}
