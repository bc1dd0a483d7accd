/*
 * Does the same two-copy save as ImageGalleryUtility with plain File paths and
 * SaveLegacyImageTask. The gallery copy goes into an INVENTORY+ folder at the root of external
 * storage instead of through MediaStore. The second copy goes to a path from Utils.randomUri. When
 * each task completes, the gallery copy is sent to the media scanner and the second copy is passed
 * to saveMedia for upload.
 */
package com.privebex.android.helper.Camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.privebex.android.helper.Utils;
import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.task.SaveLegacyImageTask;

import java.io.File;

public class LegacyImageGalleryUtility extends BaseImageGallery {

    public LegacyImageGalleryUtility(Context context) {
        super(context);
    }

    @Override
    public void saveBitmap(Bitmap bitmap, boolean saveInUserGallery, boolean savePhotoInVehicleForm, boolean isAuctionMode, String vehicleEid) {
        if (saveInUserGallery || savePhotoInVehicleForm) {
            // The file URI from deviceGalleryUri is turned back into a File because the legacy
            // task writes to a File.
            saveImage(new File(deviceGalleryUri().getPath()), bitmap, true, isAuctionMode, vehicleEid);
        }

        // Always written; only this copy is uploaded and counted in the photo list.
        saveImage(new File(Utils.randomUri().getPath()), bitmap, false, isAuctionMode, vehicleEid);
    }

    private void saveImage(final File photoFile, Bitmap photoBitmap, final boolean isScanMediaEnabled, final boolean isAuctionMode, String vehicleEid) {
        SaveLegacyImageTask saveImageTask = new SaveLegacyImageTask() {

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Only the gallery copy is scanned, and only when an application context exists.
                if (TrueTargetApplication.getContext() != null && isScanMediaEnabled) {
                    scanMedia(photoFile.getPath(), TrueTargetApplication.getContext());
                }

                if (!isScanMediaEnabled) {
                    // The bare file name is what saveMedia resolves against the app data
                    // directory.
                    String photoName = photoFile.getName();
                    saveMedia(photoName,isAuctionMode, vehicleEid);
                }
            }
        };

        saveImageTask.call(photoFile, photoBitmap);
    }

    /**
     * Builds a time-named .jpg path inside external-storage/INVENTORY+, creating the folder when
     * it is not already a directory; the file itself is created later by the save task.
     */
    private Uri deviceGalleryUri() {
        String imageFileName = System.currentTimeMillis() + ".jpg";
        File mediaStorageDir = null;
        File photoFile = null;
        File storageDir = Environment.getExternalStorageDirectory();
        String externalRootDir = storageDir.toString();

        // Gallery folder in the root of the external storage
        mediaStorageDir = new File(externalRootDir, "INVENTORY+");

        if (!mediaStorageDir.isDirectory()) {
            mediaStorageDir.mkdirs();
        }

        photoFile = new File(mediaStorageDir.getPath(), imageFileName);

        return Uri.fromFile(photoFile);
    }
}
