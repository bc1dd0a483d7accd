/*
 * Keeps the names of saved photos and an expected photo count, and supplies the upload step that
 * subclasses call once a private copy of a photo has been written. Subclasses implement
 * saveBitmap, then pass each file name to saveMedia. saveMedia builds a Media entry ordered after
 * finished and pending uploads and starts an AddMediaListTask. The name joins _photos only when
 * that task finishes. Callers set or increment _picCount, and arePhotosSaved compares it with the
 * list size.
 */
package com.privebex.android.helper.Camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.Media;
import com.privebex.android.truetarget.task.AddMediaListTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseImageGallery implements ImageGallery{
	protected Context _context;
	protected ArrayList<String> _photos = new ArrayList<>();
	/**
	 * Expected number of photos; saveMedia lowers it when a file is missing so the expected total
	 * still matches what can be saved.
	 */
	protected int _picCount;
	/**
	 * Uploads started but not yet finished, counted so that concurrent photos get distinct order
	 * values.
	 */
	private int _pendingUploads;
	private static final String TAG = "AddMediaListTask";


	public BaseImageGallery(Context context) {
		this._context = context;
	}

	@Override
	public abstract void saveBitmap(Bitmap bitmap, boolean saveInUserGallery, boolean savePhotoInVehicleForm, boolean isAuctionMode, String vehicleEid);

	@Override
	public ArrayList<String> getPhotoList() {
		return _photos;
	}

	@Override
	public boolean arePhotosSaved() {
		// For example, _picCount 3 with two finished uploads returns false until the third
		// upload's task completes.
		boolean saved = _photos.size() == _picCount;

		return saved;
	}

	@Override
	public boolean allPhotosExistOnApp() {
		boolean allExist = true;
		// Stops at the first missing file; an empty list yields true.
		for (String photoName : _photos) {
			File file = new File(TrueTargetApplication.getDataDirectory(), photoName);
			if (!file.exists()) {
				return false;
			}
		}
		return allExist;
	}

	@Override
	public int getPicCount() {
		return _picCount;
	}

	@Override
	public void incrementPicCount() {
		this._picCount++;
	}

	@Override
	public void setPicCount(int picCount) {
		this._picCount = picCount;
	}

	@Override
	public void setPhotoList(ArrayList<String> photoList) {
		this._photos = photoList;
	}

	protected void saveMedia(final String photoName, boolean isAuctionMode, String vehicleEid) {
		final Uri uri = getPhotoUri(photoName);
		// The file is absent from the data directory, so the photo is dropped from the list if
		// present and from the expected count, and no upload starts.
		if( uri == null ) {
			_photos.remove(photoName);
			_picCount--;
			return;
		}


		Media media = new Media();
		// The media order counts finished and pending uploads before this photo.
		media.prepForPhotoUpload(uri.toString(), _photos.size() + _pendingUploads);
		_pendingUploads++;

		List<Media> mediaList = Collections.singletonList(media);

		AddMediaListTask addMediaListTask = new AddMediaListTask() {
			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);
				// The name is appended only after the upload finishes, so arePhotosSaved stays
				// false while any upload is pending.
				_pendingUploads--;
				_photos.add(photoName);
			}
		};
		addMediaListTask.call(vehicleEid, mediaList, isAuctionMode);
	}


	/**
	 * Broadcasts a media scanner request so the file is indexed and shows in the device gallery;
	 * nothing is sent without a context.
	 */
	protected void scanMedia(String photoPath, Context context) {
		File file = new File(photoPath);
		Uri uri = Uri.fromFile(file);
		Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
		if (context != null) {
			context.sendBroadcast(scanFileIntent);
		}
	}

	/**
	 * Resolves the name against the app data directory, returning a file URI, or null after a
	 * verbose log when the file is absent.
	 */
	private Uri getPhotoUri(String photoName) {
		File imgFile = new File(TrueTargetApplication.getDataDirectory(), photoName);
		if (imgFile.exists()) {
			return Uri.fromFile(imgFile);
		} else {
			Log.v(TAG, "===file doesn't exist in the specified location===" + photoName);
		}
		return null;
	}
}
