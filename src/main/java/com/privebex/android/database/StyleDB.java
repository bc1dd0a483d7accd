/*
 * Builds the style database by joining the asset files under "style_db" into a temporary file and
 * renaming it over the database file that SQLite is creating. If that copy fails, empty
 * StyleCategory and VINPattern tables are created instead. onCreate runs reset on the database
 * being created, while the public reset borrows a connection from StyleDBConnectionMgr and gives
 * it back. A successful copy sets needingRefresh, which tells the manager to close and reopen the
 * helper so later queries read the copied file.
 */
package com.privebex.android.database;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.privebex.android.truetarget.domain.StyleCategory;
import com.privebex.android.truetarget.domain.VINPattern;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class StyleDB extends DatabaseInterface {

	private static final String DATABASE_NAME = "truetarget_style";
	private static final int VERSION = 29;
	private static final String TAG = "StyleDB";
	private boolean needingRefresh = false;
	private Context context;

	StyleDB(Context context) {
		super(context, DATABASE_NAME, VERSION);
		this.context = context;
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		reset(db);
	}
	
	/**
	 * Resets the database using a connection from the connection manager
	 */
	public void reset(){
		try {
			reset(StyleDBConnectionMgr.getInstance(context).getDataBaseConnection());
		} finally {
			StyleDBConnectionMgr.getInstance(context).closeDataBaseConnection();
		}
	}	

	/**
	 * Concatenates the asset parts into a temporary file and moves it over the
	 * database file; on failure the empty tables are created instead
	 */
	private void reset(SQLiteDatabase db) {
		Log.v(TAG, "onCreate Start");

		String originalFile = db.getPath();
		String tempFile = originalFile + ".temp";
		File or = new File(originalFile);
		File tm = new File(tempFile);

		FileOutputStream stream = null;
		AssetManager assets = this.context.getAssets();

		try {
			stream = new FileOutputStream(tm);

			String list[] = assets.list("style_db");
			// Parts are joined in lexical name order, so names must sort in content order; for
			// example "part10" sorts before "part2".
			Arrays.sort(list);

			for (String part : list) {
				// The File only builds the relative asset path "style_db/<part>" that
				// AssetManager.open expects.
				importPart(new File("style_db", part), stream);
			}

		} catch (Exception e) {
			Log.e("StyleDB.onCreate", "failed to write style_db[" +originalFile + "]" + e);
			// Closes the temp stream before the fallback; the finally block closes it again, which
			// closeQuietly tolerates.
			StyleDB.closeQuietly(stream);
			// Fallback path: the schema is created in the open database and needingRefresh stays
			// false.
			createObjectTables(db, StyleCategory.class, VINPattern.class);
			Log.v(TAG, "onCreate End");
			return;
		} finally {
			StyleDB.closeQuietly(stream);
		}

		tm.renameTo(or);
		// Set only after every part was written, so the connection manager reopens the helper on
		// the new file.
		this.needingRefresh = true;

		Log.v(TAG, "onCreate End");
	}

	/**
	 * Copy an asset part into the given stream
	 */
	private void importPart(File part, OutputStream os) throws IOException {
		Log.v(TAG, "importPart Start");
		
		InputStream is = null;
		AssetManager assets = this.context.getAssets();

		try {
			is = assets.open(part.getPath());

			byte[] buffer = new byte[1024];
			int len;

			// Copies in 1024-byte chunks until read returns -1 at end of stream.
			while ((len = is.read(buffer)) > 0) {
				os.write(buffer, 0, len);
			}
		} catch (IOException e) {
			Log.e("StyleDB.importPart", "failed to import part file[" + part.getPath() + "]" + e);
			// Rethrown so reset abandons the whole copy rather than moving a partial file into
			// place.
			throw e;
		} finally {
			StyleDB.closeQuietly(is);
		}
		Log.v(TAG, "importPart End");
	}

	/**
	 * Cleanly close a stream w/o throwing an exception
	 */
	public static void closeQuietly(Closeable closeable) {
		try {
			// A null is accepted so callers can pass a stream that was never opened.
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException e) {
			// Ignore
		}
	}

	/**
	 * Polled by StyleDBConnectionMgr.getDataBaseConnection after each open.
	 */
	public boolean isNeedingRefresh() {
		return this.needingRefresh;
	}

	public void setNeedingRefresh(boolean needingRefresh) {
		this.needingRefresh = needingRefresh;
	}

}
