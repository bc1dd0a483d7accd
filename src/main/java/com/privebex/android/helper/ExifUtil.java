/*
 * Turns raw JPEG bytes into a Bitmap, reads the EXIF orientation from the same bytes through
 * androidx ExifInterface, and rotates the pixels when that orientation asks for it.
 */
package com.privebex.android.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Decodes camera JPEG data upright, applying the rotation its EXIF orientation asks for.
 */
public class ExifUtil {
    private static final String TAG = "ExifUtil";

    /**
     * Returns null when the data can't be decoded. Unreadable EXIF data leaves the image as
     * decoded.
     */
    public static Bitmap decodeBitmapWithRotation(byte[] data) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            return null;
        }
        int degrees = 0;
        try {
            // A second stream over the same array lets EXIF be read after decoding without copying
            // the data.
            ExifInterface exif = new ExifInterface(new ByteArrayInputStream(data));
            degrees = exif.getRotationDegrees();
        } catch (IOException e) {
            Log.e(TAG, "Unable to read EXIF orientation", e);
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can hand back the source itself, so the source is recycled only when a new
        // bitmap was made; otherwise the returned image would be recycled.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}
