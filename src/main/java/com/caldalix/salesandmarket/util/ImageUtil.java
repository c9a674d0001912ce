/*
 * Image helpers: Glide placeholder options, drawable-to-bitmap conversion, turning a picked uri
 * into a readable file path, saving a bitmap to the gallery, and uploading a file as a signed
 * multipart POST. To resolve a content uri, the MediaStore data column is queried first; otherwise
 * the stream is copied into the cache folder under the provider's display name. An upload builds
 * its URL through EncryptUtil and HttpUtil.rewriteUrl and reuses HttpUtil's client. Gson parses
 * the answer into UploadImgResult, and the result built by failure stands in whenever that gives
 * nothing.
 */
package com.caldalix.salesandmarket.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.bumptech.glide.request.RequestOptions;
import com.caldalix.salesandmarket.Config;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.net.controller.AccountController;
import com.caldalix.salesandmarket.data.net.response.UploadImgResult;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.myinterface.ImageUploadedCallback;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ImageUtil {

    private static final String TAG = "ImageUtil";

    /**
     * Each call returns a new options object, so a caller can add to it without changing what
     * other callers get.
     */
    public static RequestOptions getGlideNewsOptions() {
        return new RequestOptions().placeholder(R.drawable.book_default);
    }

    public static RequestOptions getGlideCourseOptions() {
        return new RequestOptions().placeholder(R.drawable.teacher_default);
    }

    public static RequestOptions getGlideAvatarOptions() {
        return new RequestOptions().placeholder(R.drawable.avatar_default);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable's own bitmap is returned as is, not copied, so recycling the result
        // also recycles the drawable's bitmap.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size, such as a ColorDrawable, which reports -1, get at
        // least 1x1, because createBitmap rejects sizes below 1.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw, or the drawable paints into its earlier bounds, which
        // may be empty.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * A readable file path for a file:// or content:// uri. Content that has no file of its own is
     * copied into the cache folder first. Returns null when the uri cannot be read.
     */
    public static String getImagePathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A uri without a scheme is taken as a plain path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        // Any other scheme, such as http, gives null.
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }
        String path = queryDataColumn(context, uri);
        // A data column path that does not exist or cannot be read falls through to copying the
        // content.
        if (path != null && new File(path).canRead()) {
            return path;
        }
        return copyToCache(context, uri);
    }

    /**
     * Saves the bitmap as fileName.png in the public pictures folder and adds it to the gallery.
     */
    public static void saveBmp2Gallery(Context context, Bitmap bitmap, String fileName) {
        // Tries the public Pictures folder first. If that is null or cannot be created, it uses
        // the app's external Pictures folder, and if that is null, internal storage.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        }
        if (dir == null) {
            dir = context.getFilesDir();
        }
        // An existing file with the same name is overwritten.
        File file = new File(dir, fileName + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (IOException e) {
            LogUtil.w(TAG, "save failed: " + e);
            // When the write fails, nothing is added to the gallery.
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.TITLE, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        // DATE_ADDED is stored in seconds, hence the division of the millisecond clock.
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        try {
            // A failed insert is only logged. The scan broadcast below is still sent, so the file
            // can still be indexed.
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            LogUtil.w(TAG, "gallery insert failed: " + e);
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    /**
     * Uploads a file (an image, or a recorded answer) as the multipart field fieldName. The
     * callback is called off the UI thread, always with a result: on failure its result is 0 and
     * msg says why.
     */
    public static void uploadImage(String path, String fieldName, final ImageUploadedCallback callback) {
        // A null path, a missing file or a directory fails at once on the caller's thread. All
        // later paths answer on an OkHttp thread.
        final File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) {
            callback.onImageUploaded(failure("文件不存在"));
            return;
        }
        // The empty map still gives a sign, taken over the secret alone, because the upload URL
        // carries no other parameters.
        String url = EncryptUtil.addSignPara(Config.API_URL + AccountController.ACTION_UPLOAD_IMG,
                new LinkedHashMap<String, String>());
        // The part's content type comes from the file extension: photo.JPG gives image/jpeg.
        // Unknown extensions are sent as application/octet-stream.
        RequestBody fileBody = RequestBody.create(MediaType.parse(mimeTypeOf(file.getName())), file);
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart(fieldName, file.getName(), fileBody)
                .build();
        // The URL passes through rewriteUrl like every other call, so the host property redirects
        // uploads too.
        Request request = new Request.Builder().url(HttpUtil.rewriteUrl(url)).post(body).build();
        LogUtil.w(TAG, "upload " + file + " to " + request.url());
        HttpUtil.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                LogUtil.w(TAG, "upload failed: " + e);
                callback.onImageUploaded(failure("上传失败，请检查网络"));
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                UploadImgResult result = null;
                try (ResponseBody responseBody = response.body()) {
                    String text = responseBody == null ? null : responseBody.string();
                    LogUtil.w(TAG, String.valueOf(text));
                    if (Utility.isJson(text)) {
                        // When Utility.isJson rejects the text, or Gson fails, result stays null.
                        result = new Gson().fromJson(text, UploadImgResult.class);
                    }
                } catch (IOException | JsonParseException e) {
                    LogUtil.w(TAG, "bad answer: " + e);
                }
                // A JSON literal null also leaves result null, so it too ends in the failure
                // result.
                callback.onImageUploaded(result != null ? result : failure("上传失败"));
            }
        });
    }

    private static UploadImgResult failure(String msg) {
        UploadImgResult result = new UploadImgResult();
        result.result = ResponseResult.FAILED;
        result.msg = msg;
        return result;
    }

    private static String mimeTypeOf(String fileName) {
        // getFileExtensionFromUrl gives an empty string for names with characters it does not
        // accept, such as spaces. Such names fall back to octet-stream.
        String extension = MimeTypeMap.getFileExtensionFromUrl(fileName);
        String type = TextUtils.isEmpty(extension) ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        return type != null ? type : "application/octet-stream";
    }

    private static String queryDataColumn(Context context, Uri uri) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        // The query may throw when a provider refuses it. That exception is caught below and
        // treated as having no path.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // getColumnIndex returns -1 when the provider leaves the column out of the cursor.
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (RuntimeException e) {
            LogUtil.w(TAG, "no data column for " + uri + ": " + e);
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        String name = displayNameOf(context, uri);
        if (TextUtils.isEmpty(name)) {
            // Without a display name, the file is named after the current time in milliseconds.
            name = "upload_" + System.currentTimeMillis();
        }
        // A cached file with the same name is overwritten, so two uris with one display name share
        // a path and the later copy replaces the earlier one.
        File target = new File(context.getCacheDir(), name);
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // The provider may give no stream, which is reported as an unreadable uri.
            if (in == null) {
                return null;
            }
            copy(in, target);
        } catch (IOException | RuntimeException e) {
            LogUtil.w(TAG, "copy failed for " + uri + ": " + e);
            return null;
        }
        return target.getAbsolutePath();
    }

    private static void copy(InputStream in, File target) throws IOException {
        try (OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 only at the end of the stream. n can be smaller than the buffer, so
            // only n bytes are written each time.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }

    private static String displayNameOf(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver()
                .query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index >= 0) {
                    String name = cursor.getString(index);
                    // getName keeps only the last path segment, so a display name such as a/b.jpg
                    // becomes b.jpg inside the cache folder.
                    return name == null ? null : new File(name).getName();
                }
            }
        } catch (RuntimeException e) {
            LogUtil.w(TAG, "no display name for " + uri + ": " + e);
        }
        return null;
    }
}
