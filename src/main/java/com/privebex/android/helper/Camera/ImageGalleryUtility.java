/*
 * Saves a camera bitmap through MediaStore for the shared gallery and as a separate file for
 * upload. saveBitmap optionally inserts a Pictures/INVENTORY+ entry and writes the bitmap there,
 * then always writes a second copy at a path from Utils.randomUri. Each write runs in its own
 * SaveImageTask. When a task completes, the gallery copy goes to the media scanner and the second
 * copy goes to saveMedia for upload.
 */
package com.privebex.android.helper.Camera;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.privebex.android.helper.Utils;
import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.task.SaveImageTask;

import java.io.File;
import java.io.Serializable;

public class ImageGalleryUtility extends BaseImageGallery implements Serializable {

    public ImageGalleryUtility(Context context) {
        super(context);
    }

    @Override
    public void saveBitmap( Bitmap bitmap, boolean saveInUserGallery, boolean savePhotoInVehicleForm, boolean isAuctionMode, String vehicleEid) {
        if (saveInUserGallery || savePhotoInVehicleForm) {
            // A gallery copy is wanted either for the user's gallery or for the vehicle form.
            saveImage( deviceGalleryUri(), bitmap, true, isAuctionMode, vehicleEid);
        }
        // Written whatever the flags are, and the only copy that reaches saveMedia and so counts
        // toward the photo list.
        saveImage( Uri.fromFile( new File( Utils.randomUri().getPath())), bitmap, false, isAuctionMode, vehicleEid);
    }

    private void saveImage(final Uri photoUri, Bitmap photoBitmap, final boolean isScanMediaEnabled, final boolean isAuctionMode, String vehicleEid){
        SaveImageTask saveImageTask = new SaveImageTask(){

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // Only the gallery copy is scanned, and only while an application context is
                // available.
                if(TrueTargetApplication.getContext() != null && isScanMediaEnabled){
                    scanMedia(photoUri.getPath(), TrueTargetApplication.getContext());
                }

                if(!isScanMediaEnabled){
                    // The last path segment is the file name that saveMedia looks up in the app
                    // data directory.
                    String photoName = photoUri.getLastPathSegment();
                    saveMedia(photoName, isAuctionMode, vehicleEid);
                }
            }
        };


        saveImageTask.call(photoUri, photoBitmap);
    }

    /**
     * Inserts a MediaStore image row named by the current time in milliseconds plus .jpg, placed
     * under Pictures/INVENTORY+ via RELATIVE_PATH, and returns the content URI that SaveImageTask
     * writes to.
     */
    private Uri deviceGalleryUri() {
        ContentResolver resolver = _context.getContentResolver();
        ContentValues imageDetails = new ContentValues();
        imageDetails.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis() + ".jpg");
        imageDetails.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        imageDetails.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator+ "INVENTORY+");
        return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageDetails);
    }
}
