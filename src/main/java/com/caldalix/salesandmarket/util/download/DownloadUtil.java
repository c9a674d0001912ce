/*
 * Computes where downloaded lesson audio is stored. The base directory is the app's external files
 * directory, then internal files, then the JVM temp directory when no application context exists.
 * The extension is parsed from the url, so the saved file keeps its audio format.
 */
package com.caldalix.salesandmarket.util.download;

import android.content.Context;

import com.caldalix.salesandmarket.util.MyApplication;

import java.io.File;

public class DownloadUtil {

    private static final String DEFAULT_EXTENSION = "mp3";

    /**
     * Where a lesson's downloaded audio lives: <app external files>/lessons/<courseId>/<lessonId>.<ext>,
     * with the extension taken from the url. The downloader, the player and the delete action all
     * use this path.
     */
    public static String getLessonFilePath(String url, int courseId, int lessonId) {
        File dir = new File(new File(baseDir(), "lessons"), String.valueOf(courseId));
        return new File(dir, lessonId + "." + extensionOf(url)).getAbsolutePath();
    }

    private static File baseDir() {
        Context context = MyApplication.getContext();
        if (context == null) {
            return new File(System.getProperty("java.io.tmpdir"));
        }
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }

    /**
     * Cuts off any query or fragment, takes the last path segment and keeps its extension
     * lower-cased if it is 1 to 5 letters or digits; otherwise mp3. Example: "/a/b.M4A?x=1#t"
     * gives "m4a", while "/a/b" and "/a/b." give "mp3".
     */
    private static String extensionOf(String url) {
        if (url == null) {
            return DEFAULT_EXTENSION;
        }
        String path = url;
        int end = path.length();
        int query = path.indexOf('?');
        if (query >= 0) {
            end = query;
        }
        int fragment = path.indexOf('#');
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        path = path.substring(0, end);
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot == name.length() - 1) {
            return DEFAULT_EXTENSION;
        }
        String extension = name.substring(dot + 1).toLowerCase();
        return extension.matches("[a-z0-9]{1,5}") ? extension : DEFAULT_EXTENSION;
    }
}
