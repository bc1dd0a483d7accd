/*
 * Static stream and file helpers that all move bytes through the private copy loop. Readers and
 * writers are opened in try-with-resources here, while copy itself never closes anything. Failures
 * are logged and reported as false or null; writeToFile only logs them.
 */
package com.privebex.android.helper;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stream and file helpers for assets, picked content and external storage.
 */
public class IOUtils {
    private static final String TAG = "IOUtils";

    /**
     * Copies the content behind uri to the file destPath; false when it can't be read or written.
     */
    public static boolean copyFile(Context context, Uri uri, String destPath) {
        // Resources open in order, so the destination file is created, or truncated, even when
        // openInputStream returns null and false comes back.
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(destPath)) {
            if (in == null) {
                return false;
            }
            copy(in, out);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "Unable to copy " + uri, e);
            return false;
        }
    }

    /**
     * The UTF-8 text of an asset, or null when it can't be read.
     */
    public static String readAssetsFile(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            // The whole asset is buffered in memory before decoding, so multi-byte UTF-8
            // characters are never split across reads.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(TAG, "Unable to read asset " + path, e);
            return null;
        }
    }

    public static boolean isSdAvailable() {
        // Only the mounted, writable state counts; read-only media reports unavailable.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Writes text to file as UTF-8, replacing its content.
     */
    public static void writeToFile(String text, File file) {
        // FileOutputStream without append replaces any existing content, and a failure is only
        // logged, so callers cannot tell it happened.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(TAG, "Unable to write " + file, e);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
