/*
 * Static helpers used around photo picking and storage. They look up free space, turn a picked
 * content or file URI into a file path by querying the media store, and check whether an activity
 * can still start image loading.
 */
package com.privebex.android.helper;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.StatFs;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;

/**
 * File system and content URI helpers.
 */
public class FileUtils {

    /**
     * Bytes available to the app on the file system holding path.
     */
    public static long getFreeMemory(File path) {
        // StatFs reads the statistics for the path's file system when it is constructed, so the
        // value reflects the moment of the call.
        return new StatFs(path.getPath()).getAvailableBytes();
    }

    /**
     * File path behind a picked photo URI: the path of a file URI, else the media store's data
     * column for the URI (or for the image a media document URI names). When the provider gives no
     * path, the URI's own path is returned, which names no existing file.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        Uri contentUri = uri;
        String selection = null;
        String[] selectionArgs = null;
        // Only media-provider document URIs are rewritten to an images-table query by id; any
        // other content URI is queried as it stands.
        if (DocumentsContract.isDocumentUri(context, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            // A document id such as "image:42" names row 42 of the images table.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            selection = MediaStore.Images.Media._ID + "=?";
            selectionArgs = new String[]{split[1]};
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        // Try-with-resources skips closing a null cursor, so a provider that returns null falls
        // through to the fallback below.
        try (Cursor cursor = context.getContentResolver().query(contentUri, projection, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                if (path != null) {
                    return path;
                }
            }
        }
        return uri.getPath();
    }

    /**
     * False for an activity that is finishing or destroyed, where image loading must not start.
     */
    public static boolean isValidContextForGlide(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isDestroyed() && !activity.isFinishing();
        }
        // Non-activity contexts, such as the application context, are always treated as usable.
        return true;
    }
}
