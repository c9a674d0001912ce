// Stand-in for UMeng share SDK's media.UMImage (plain stand-in: no share service here): an image
// to share, given by URL or drawable resource, with an optional thumbnail.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final String mImageUrl;
    private final int mImageResId;
    private UMImage mThumb;

    public UMImage(Context context, String imageUrl) {
        mImageUrl = imageUrl;
        mImageResId = 0;
    }

    public UMImage(Context context, int imageResId) {
        mImageUrl = null;
        mImageResId = imageResId;
    }

    public void setThumb(UMImage thumb) {
        mThumb = thumb;
    }
}
