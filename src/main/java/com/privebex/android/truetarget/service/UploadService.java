package com.privebex.android.truetarget.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.privebex.android.helper.MediaReserveHelper;
import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.domain.Media;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.notification.UploadNotificationHelper;
import com.privebex.android.truetarget.repository.db.DbMediaRepository;
import com.privebex.android.truetarget.repository.web.WebMediaRepository;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Uploads every pending local media item in one pass, updating each record's status and a progress
 * notification.
 */
public class UploadService extends JobIntentService {

    public static final String UPLOAD_COMPLETE = "upload.complete";
    public static final String NOTIFICATION = "com.privebex.android.truetarget.service";
    public static final String RESULT = "result";

    /**
     * Every enqueue for this class must use this same job id.
     */
    public static final int BACKGROUND_MEDIA_UPLOAD_JOB_ID = 1;

    private static final String TAG = "UploadService";

    private NotificationManager notificationManager;
	private Notification notification;

    private DbMediaRepository dbMediaRepo;
    private WebMediaRepository webMediaRepo;

    /**
     * Refreshed from preferences in every isUploadEnabled call. The offline branch reads it to
     * choose its message.
     */
    boolean uploadPhotosOnWifi = true;

    //Generic Method for enqueueing work for the usual use cases
    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, UploadService.class, BACKGROUND_MEDIA_UPLOAD_JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {

        dbMediaRepo = new DbMediaRepository(this);
        webMediaRepo = new WebMediaRepository(this);

        List<Media> mediaList = dbMediaRepo.getLocalMediaToUpload();

		// If nothing is queued, the method returns without showing any notification.
		if (mediaList == null || mediaList.size() == 0) {
			return;
		}

        //Skip media that already exists remotely
        //this avoids re-uploading or deleting (the same) media
        pruneUploadedMedia(mediaList);

        // Counts successful uploads only. Notifications show it against the list size after
        // pruning.
        int complete = 0;
        //Handle network upload optimization here
        if (isUploadEnabled()) {

            //reserve MediaIds
            attachMediaEids(mediaList);

            // Eids were reserved by position, so media.get(i) received mediaEids.get(i).
            for (Media media : mediaList) {

                Log.v(TAG, getResources().getString(R.string.attempting_to_upload) + media.getLocalUri());

                String vehicleTitle = getVehicleTitle(media);

                // A null title means the media's vehicle row is missing. The record is deleted and
                // not counted, so the run cannot finish as complete. Example: 3 media, 1 orphan, 2
                // uploaded gives 2 of 3, so the abandoned notice is shown.
                if (vehicleTitle != null) {

                    //show upload progress notification
                    notification(1, vehicleTitle, mediaList.size(), complete);
                    media.setStatus(Media.STATUS_UPLOADING);
                    dbMediaRepo.updateMedia(media);

                    // upload the photo
                    boolean uploadSuccessful = webMediaRepo.addMedia(media);
                    if (uploadSuccessful) {

                        //mark uploaded
                        media.setStatus(Media.STATUS_UPLOADED);
                        dbMediaRepo.updateMedia(media);
                        complete++;
                        notification(1, vehicleTitle, mediaList.size(), complete);

                    } else {
                        media.setStatus(Media.STATUS_LOCAL);
                        dbMediaRepo.updateMedia(media);
                        notification(1, getResources().getString(R.string.upload_pending), mediaList.size(), complete);
                        // The first failed upload ends the run. That item and all later ones stay
                        // as local records for the next run.
                        break;
                    }

                } else {
                    //clean up the media record
                    dbMediaRepo.deleteMedia(media);
                    notification(1, getResources().getString(R.string.upload_status), mediaList.size(), complete);
                }
            }

            // Pruning can empty the list. Without complete > 0, 0 == 0 would broadcast a
            // completion when nothing was uploaded.
            if (complete > 0 && mediaList.size() == complete) {
                notification(2, getResources().getString(R.string.upload_complete), mediaList.size(), complete);

                // notify the activity that we've completed uploading photos
                Intent broadcastIntent = new Intent(NOTIFICATION);
                broadcastIntent.putExtra(RESULT, UPLOAD_COMPLETE);
                LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
            } else {
                notification(1, getResources().getString(R.string.upload_abandoned), mediaList.size(), complete);
            }

        } else  {
            // Pruning can leave the list empty, and then no notice is shown.
            if(mediaList.size() > 0) {
                //Based on the uploadPhotosOnWifi flag
                //set the notification based on the missing needs
                if(uploadPhotosOnWifi) {
                    notification(2, getResources().getString(R.string.connect_to_wifi), mediaList.size(), complete);
                } else {
                    notification(2, getResources().getString(R.string.connect_to_network), mediaList.size(), complete);
                }
            }
        }
    }

    /**
     *
     * Filter out media that has already been uploaded, media without a
     * local uri and media with 0 byte files, and delete their records.
     *
     * @param mediaList media to upload, pruned in place
     */
    private void pruneUploadedMedia(List<Media> mediaList) {
        //Get Vehicle EIDS
        Set<String> vehicleEids = getMediaVehicleEids(mediaList);
        //Load new MediaMaps
        Map<String, List<String>> vehicleMediaFileMaps = new HashMap<String, List<String>>();
        // Fills the map in place. On failure nothing is pruned and every item is uploaded.
        boolean success = webMediaRepo.getMediaForVehicles(vehicleEids, vehicleMediaFileMaps);

        //if we are not successful getting the photo list
        //we should still attempt to send the photos
        if(!success) {
            return;
        }

        Set<String> eids = vehicleMediaFileMaps.keySet();

        //list of media to prune
        List<Media> remove = new ArrayList<Media>();

        // Each remote name is checked against all local media, not only that vehicle's own, by
        // file name alone. Items with no uri or a 0-byte file are only caught when some vehicle
        // returned a file list.
        for (String eid : eids) {
            List<String> fileNameList = vehicleMediaFileMaps.get(eid);
            //this collection can be null if there are no images
            if (fileNameList != null) {
                //Compare names
                for (String remoteName : fileNameList) {
                    //Itterate local media
                    for (Media localMedia : mediaList) {
                        //get the name
                        String uri = localMedia.getLocalUri();
                        // An invalid item is skipped; a match moves on to the next remote name.
                        if (uri == null || uri.isEmpty()) {
                            //remove media items with no local uri
                            remove.add(localMedia);
                            continue;
                        }

                        if(localMedia.getLocalFile().length() == 0) {
                            //remove media with 0 byte files
                            remove.add(localMedia);

                            ((TrueTargetApplication) getApplication()).getAnalytics().logZeroByteImageEvent();
                            continue;
                        }

                        File image = new File(uri);
                        String name = image.getName();

                        //if they match then this has been already uploaded
                        if (name.equals(remoteName)) {
                            remove.add(localMedia);
                            break;
                        }
                    }
                }
            }
        }

        //we just put these items into a seperate list to avoid
        //potential list manipulation errors
        //remove the local listed remote items
        mediaList.removeAll(remove);


        // Records are deleted only after the list itself was pruned.
        for (Media media : remove) {
            dbMediaRepo.deleteMedia(media);
        }
    }

    /**
     * Get a Set of the vehicle EIDS from a list of Media
     *
     * @param mediaList media to look up
     * @return the vehicle EIDS
     */
    private Set<String> getMediaVehicleEids(List<Media> mediaList) {
        // Media whose vehicle row is missing are deleted here but stay in mediaList. Later they
        // reach the null-title branch.
        Set<String> vehicleEids = new HashSet<String>();
        for(Media media : mediaList) {
            if(media.isAuctionVehicle()) {
                AuctionVehicle av = dbMediaRepo.getMediaAuctionVehicle(media);
                if (av != null) {
                    vehicleEids.add(av.getEid());
                } else {
                    //remove media if AuctionVehicle does not exist
                    dbMediaRepo.deleteMedia(media);
                }
            } else {
                Vehicle v = dbMediaRepo.getMediaVehicle(media);
                if (v != null) {
                    vehicleEids.add(v.getEid());
                } else {
                    //remove media if Vehicle does not exist
                    dbMediaRepo.deleteMedia(media);
                }
            }
        }
        return vehicleEids;
    }

    /**
     * Returns null when the media's vehicle or auction vehicle row is absent.
     */
    private String getVehicleTitle(Media media) {

        String title = null;

        DbMediaRepository db = new DbMediaRepository(this);

        if (media.isAuctionVehicle()) {
            AuctionVehicle v = db.getMediaAuctionVehicle(media);
            if(v != null) title = v.getTitle();
        } else {
            Vehicle v = db.getMediaVehicle(media);
            if(v != null) title = v.getTitle();
        }

        return title;
    }

    private void attachMediaEids(List<Media> mediaList) {
        MediaReserveHelper mediaHelper = MediaReserveHelper.getInstance(this);
        ArrayList<String> mediaEids = mediaHelper.getMediaEids(mediaList.size());
        // The helper may return fewer eids than requested. The loop stops at the shorter list, and
        // the remaining media get no new eid.
        for(int i = 0; i < mediaEids.size() && i < mediaList.size(); i++) {
            String mediaEid = mediaEids.get(i);
            Media media = mediaList.get(i);
            media.setEid(mediaEid);
        }
    }

    /**
     * Builds and shows the upload notification
     * @param type notification id
     * @param eventText notification text
     * @param total number of photos
     * @param progress number of uploaded photos
     */
	public void notification (int type, String eventText, int total, int progress) {

		// Example: progress 2, total 5 gives the photos label followed by "2 / 5".
		String message = String.format("%s %s / %s", this.getResources().getString(R.string.photos_string),	progress, total);
		Intent notificationIntent = SplashIntent();
		long when = System.currentTimeMillis();

		// Only the first call creates the notification and clears a stale one with the same id.
		// Type 1 also clears type 2. Later type 1 calls below the total rebuild it with the
		// current counts.
		if(notification == null) {
			//clear the notification
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(type);

			String title = this.getResources().getString(R.string.uploading_photos);
			notification =  UploadNotificationHelper.newNotification(
					this,
					title,
					when,
					eventText,
					message,
					total,
					progress);

			notification.contentIntent = PendingIntent.getActivity(this,
					0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			if(type == 1) {
                notificationManager.cancel(2);
            }

		} else if(total == progress) {
			// Reached whenever the counts match, whatever the type.
			notificationManager.cancel(1); // Cancel Upload notification

			String title = this.getResources().getString(R.string.uploading_photos_complete);
			notification =  UploadNotificationHelper.newNotification(
					this.getApplicationContext(),
					title,
					when,
					eventText,
					message,
					total,
					progress);

			this.notification.flags += Notification.FLAG_AUTO_CANCEL;
			// Reuses the PendingIntent from the first call. If none exists, FLAG_NO_CREATE yields
			// null and tapping does nothing.
			notification.contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
		} else if(type == 2) {
            notificationManager.cancel(1); // Cancel Upload notification
            String title = this.getResources().getString(R.string.uploading_photos_pending);
            notification =  UploadNotificationHelper.newNotification(
                    this.getApplicationContext(),
                    title,
                    when,
                    eventText,
                    message,
                    total,
                    progress);

            notification.contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            String title = this.getResources().getString(R.string.uploading_photos);
            notification =  UploadNotificationHelper.newNotification(
                    this.getApplicationContext(),
                    title,
                    when,
                    eventText,
                    message,
                    total,
                    progress);

            notification.contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

		// notificationManager is assigned together with the first notification, so it is set by
		// the time any later branch runs.
		notificationManager.notify(type, notification);
	}

	private Intent SplashIntent() {
		Intent notificationIntent = new Intent();
		// Explicit component so that tapping opens the app's launcher activity.
		notificationIntent.setComponent(new ComponentName("com.privebex.android.truetarget", "com.privebex.android.truetarget.Splash"));
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notificationIntent.setAction(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		return notificationIntent;
	}

	/**
	 * Returns true if service should continue to call for media uploads.
     *
	 * @return true if the required network is connected and internet is available
	 */
	private boolean isUploadEnabled() {

        TrueTargetApplication application = ((TrueTargetApplication) getApplication());

        // Both the preferences file and the key are per user eid. The default of true means
        // uploads wait for Wi-Fi until the user changes it.
        SharedPreferences preferences = getSharedPreferences("SettingsActivity"+application.getUser_2().getEid(), Context.MODE_PRIVATE);
        uploadPhotosOnWifi = preferences.getBoolean("sync.photos_web"+application.getUser_2().getEid(), true);

		if(uploadPhotosOnWifi) {
            return application.isWifiNetworkConnected() && isInternetAvailable();
        } else {
            return application.isNetworkConnected() && isInternetAvailable();
        }
	}

    /**
     * Performs a blocking DNS lookup, so it must run off the main thread, as onHandleWork does.
     * Any exception yields false.
     */
    public boolean isInternetAvailable() {
        boolean result = false;
        try {
            InetAddress ipAddr = InetAddress.getByName("google.com");
            result = !ipAddr.toString().equals("");
        } catch (Exception e) {
            // ignore
        }
        return result;
    }
}
