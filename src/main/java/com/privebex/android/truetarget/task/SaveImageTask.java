/*
 * Writes a bitmap as a JPEG at quality 90 to a content URI on a background thread, through the
 * application's content resolver. A null bitmap writes nothing.
 */
package com.privebex.android.truetarget.task;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;

public class SaveImageTask extends BackgroundAsyncTask<Object, Void, Void> {
	
	public SaveImageTask() {
		super();
		TAG = SaveImageTask.class.getSimpleName();
	}
	
	public void call(Uri uri, Bitmap bitmap) {
		execute(uri, bitmap);
	}

	@Override
	protected Void doInBackground(Object... params) {
		Log.v(TAG, "doInBackground");
		
		Uri uri = ( Uri ) params[ 0 ];
		Bitmap bitmap = ( Bitmap ) params[ 1 ];
		
		ContentResolver cr = TrueTargetApplication.getContext().getContentResolver();
		if( bitmap != null ) {
			try {
			    // requireNonNull turns a null uri or a null stream into a NullPointerException,
			    // which the IOException handler below does not catch.
			    OutputStream fOut = cr.openOutputStream( Objects.requireNonNull( uri ) );
			    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
			    Objects.requireNonNull( fOut ).close();
			} catch (IOException e) {
			    e.printStackTrace();
			}
		}
		return null;
	}
}
