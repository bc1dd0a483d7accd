/*
 * Works on a plain file path on a background thread and compresses at JPEG quality 90. It does
 * nothing at all when the bitmap is null.
 */
package com.privebex.android.truetarget.task;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a bitmap as a JPEG to the given file, replacing any existing file.
 */
public class SaveLegacyImageTask extends BackgroundAsyncTask<Object, Void, Void> {
	
	public SaveLegacyImageTask() {
		super();
		TAG = SaveLegacyImageTask.class.getSimpleName();
	}
	
	public void call( File file, Bitmap bitmap ) {
		execute( file, bitmap );
	}

	@Override
	protected Void doInBackground( Object... params ) {
		Log.v(TAG, "doInBackground");

		File file = ( File ) params[ 0 ];
		Bitmap bitmap = ( Bitmap ) params[ 1 ];
		if( bitmap != null ) {
			// The delete result is not checked. The FileOutputStream opened below creates the file
			// afresh either way.
			if( file.exists() ) {
				file.delete();
			}
			try {
			    FileOutputStream fOut = new FileOutputStream( file );
			    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
			    fOut.close();
			} catch (IOException e) {
			    e.printStackTrace();
			}
		}
		return null;
	}
}
