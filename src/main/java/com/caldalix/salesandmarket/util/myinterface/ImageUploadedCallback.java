/*
 * Single-method callback receiving an UploadImgResult from an image upload.
 */
package com.caldalix.salesandmarket.util.myinterface;

import com.caldalix.salesandmarket.data.net.response.UploadImgResult;

public interface ImageUploadedCallback {
    void onImageUploaded(UploadImgResult uploadImgResult);
}
