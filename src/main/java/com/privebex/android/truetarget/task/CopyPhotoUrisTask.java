package com.privebex.android.truetarget.task;

import android.net.Uri;
import android.util.Log;

import com.privebex.android.helper.FileUtils;
import com.privebex.android.helper.IOUtils;
import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.TrueTargetApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Copies each picked photo into the app cache directory and returns file URIs for the copies; each
 * photo that is skipped publishes one warning string as progress instead.
 */
public class CopyPhotoUrisTask extends BackgroundAsyncTask<Uri, String, List<Uri>> {
    public CopyPhotoUrisTask() {
        TAG = "CopyPhotoUrisTask";
    }

    public void call(List<Uri> uriList) {
        execute(uriList.toArray(new Uri[0]));
    }

    @Override
    protected List<Uri> doInBackground(Uri... uriArray) {
        Log.v(TAG, "doInBackground");

        List<Uri> photoUris = new ArrayList<>();

        for (Uri uri : uriArray) {
            // get source photo file from uri
            File sourcePhoto = new File(FileUtils.getPathFromUri(TrueTargetApplication.getContext(), uri));

            // check if the sourcePhoto exists
            if (sourcePhoto.exists()) {
                // build path
                File path = TrueTargetApplication.getCacheDirectory();
                // Two sources with the same file name map to the same cache path.
                String photoPath = path + "/" + sourcePhoto.getName();

                if (hasSufficientSpaceToImport(sourcePhoto, path)) {
                    // copy the selected photo into the cache directory
                    if (IOUtils.copyFile(TrueTargetApplication.getContext(), uri, photoPath)) {
                        photoUris.add(Uri.fromFile(new File(photoPath)));
                    } else {
                        publishProgress(TrueTargetApplication.getContext().getResources().getString(R.string.photo_import_warning));

                        Log.e(TAG, "Photo Import: Unable to make a copy of file");
                    }
                } else {
                    publishProgress(TrueTargetApplication.getContext().getResources().getString(R.string.insufficient_memory));
                }
            } else {
                publishProgress(TrueTargetApplication.getContext().getResources().getString(R.string.photo_import_warning));

                Log.e(TAG, "Photo Import: Source photo does not exist");
            }
        }

        // Holds only the copies that succeeded, so it can be shorter than the input, or empty.
        return photoUris;
    }

    private boolean hasSufficientSpaceToImport(File sourcePhoto, File path) {
        long freeSpaceOnDevice = FileUtils.getFreeMemory(path);
        long fileSize = sourcePhoto.length();

        // Needs free space strictly above one and a half times the file size, e.g. a
        // 4,000,000-byte photo needs more than 6,000,000 free bytes.
        if ((fileSize * 1.5f) < freeSpaceOnDevice) {
            return true;
        } else {
            return false;
        }
    }
}
