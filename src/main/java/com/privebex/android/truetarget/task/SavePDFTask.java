/*
 * Copies the body of a web service response, on a background thread, into a file named report.pdf
 * in the application's external storage directory. Any earlier file of that name is replaced. The
 * result reports whether the copy completed.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.web.WebServiceResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SavePDFTask extends
		BackgroundAsyncTask<WebServiceResponse, Void, Boolean> {
	
	public SavePDFTask() {
		super();
		TAG = SavePDFTask.class.getSimpleName();
	}
	
	public void call( WebServiceResponse response ) {
		execute( response );
	}

	@Override
	protected Boolean doInBackground( WebServiceResponse... params ) {
		Log.v(TAG, "doInBackground");
		
		Boolean saved = false;
		WebServiceResponse response = params[ 0 ];
		if( response != null && response.getHttpResponse() != null ) {
			InputStream is;
			try {
				is = response.getHttpResponse().body().byteStream();
				File file = new File( TrueTargetApplication.getExternalStorageDirectory(), "report.pdf" );
				FileOutputStream fileOutputStream = new FileOutputStream( file );
				int read = 0;
				byte[] bytes = new byte[ 1024 ];
		 
				// Copies in 1024-byte chunks until read returns -1 at end of stream; a 2500-byte
				// body is written as 1024, 1024 and 452 bytes.
				while( ( read = is.read( bytes ) ) > 0 ) {
					fileOutputStream.write( bytes, 0, read );
				}
				fileOutputStream.close();
				// saved becomes true only after the whole body is written and the file is closed.
				// A null response, a missing HTTP response or a caught exception leaves it false.
				saved = true;
			} catch ( IllegalStateException | IOException e ) {
				e.printStackTrace();
			}
		}
		return saved;
	}
}
