/*
 * Camera screen that takes photos for either the current vehicle or an auction vehicle passed in
 * the intent and hands each picture to an ImageGallery. It also cycles and stores a flash mode and
 * offers a per-session save-to-device toggle. Leaving through back, done or the gallery button
 * waits until the gallery reports every photo saved. Until then a progress dialog stays up while a
 * timer polls every two seconds, giving up after about 16 seconds. The result intent carries a
 * "gallery" flag telling the caller whether the gallery button was used. Instance state keeps the
 * photo count, photo list, toggle and pending-finish status across recreation.
 */
package com.privebex.android.truetarget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privebex.android.helper.Alerts;
import com.privebex.android.helper.Camera.ImageGallery;
import com.privebex.android.helper.Camera.ImageGalleryFactory;
import com.privebex.android.helper.ExifUtil;
import com.privebex.android.helper.Prefs;
import com.privebex.android.helper.Utils;
import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.gesture.Gesture;
import com.otaliastudios.cameraview.gesture.GestureAction;

import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class CameraPhotoCaptureActivity extends OnlineActivity {

    /**
     * These strings are stored under "camera.flash.selection" and always compared ignoring case.
     */
    private static final String FLASH_MODE_ON = "ON";
    private static final String FLASH_MODE_AUTO = "AUTO";
    private static final String FLASH_MODE_OFF = "OFF";

    private Context mContext;
    private SharedPreferences userSettingsPrefs;
    private TrueTargetApplication app;
    private Timer timer;
    private Handler handler;

    private Button cameraBtn;
    private CameraView cameraView;
    private ImageView flashBtn;
    private ImageView doneBtn;
    private ImageView galleryBtn;
    private ImageView saveToDeviceBtn;
    private TextView photoCount;

    private SharedPreferences preferences;
    private String flashMode = FLASH_MODE_AUTO;
    private ImageGallery imageGallery;


    //global values
    private boolean isDownloadPhotosEnabled;
    /**
     * Read from the per-user settings file; when true the session toggle button is never shown.
     */
    private boolean saveToDeviceOnSettingsEnabled;
    /**
     * Milliseconds counted by the save polling loop, raised by 2000 on each tick that finds the
     * photos not yet saved.
     */
    private int timerCount = 0;
    private boolean goToGallery = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Objects.requireNonNull(getSupportActionBar()).hide();
        setContentView(R.layout.camera_layout);

        // The auction vehicle is needed by getVehicleEid when auction mode is on.
        if (getIntent().hasExtra("auction_object")) {
            auctionVehicle = (AuctionVehicle) getIntent().getSerializableExtra("auction_object");
        }
        initUI();
    }

    @Override
    protected View inflateBinding(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.camera_layout, null);
    }

    private void initUI() {
        mContext = CameraPhotoCaptureActivity.this;
        cameraView = findViewById(R.id.camera);
        cameraView.mapGesture(Gesture.PINCH, GestureAction.ZOOM);
        flashBtn = findViewById(R.id.flash_btn);
        galleryBtn = findViewById(R.id.gallery_btn);
        doneBtn = findViewById(R.id.done_button);
        saveToDeviceBtn = findViewById(R.id.download_photos_btn);
        cameraBtn = findViewById(R.id.camera_btn);
        photoCount = findViewById(R.id.photo_count);
        app = (TrueTargetApplication) getApplicationContext();
        // The settings file name includes the user's eid, so each user keeps separate settings.
        userSettingsPrefs = app.getSharedPreferences("SettingsActivity" + app.getUser_2().getEid(), Context.MODE_PRIVATE);
        imageGallery = new ImageGalleryFactory().getImageGallery(mContext);
        photoCount.setText(String.valueOf(imageGallery.getPicCount()));
        setPreferences();
        initListeners();
    }

    private void setPreferences() {
        String key = "save.images_to_device" + app.getUser_2().getEid();
        saveToDeviceOnSettingsEnabled = userSettingsPrefs.getBoolean(key, false);
        preferences = Prefs.get(app.getBaseContext());
        // AUTO is the default when no flash mode has been stored yet.
        flashMode = preferences.getString("camera.flash.selection", FLASH_MODE_AUTO);
        // setFlashIcon also writes flashMode; an unrecognised stored value leaves both the icon
        // and the camera flash unchanged.
        setFlashIcon(flashMode);
        if (FLASH_MODE_ON.equalsIgnoreCase(flashMode)) {
            cameraView.setFlash(Flash.ON);
        } else if (FLASH_MODE_AUTO.equalsIgnoreCase(flashMode)) {
            cameraView.setFlash(Flash.AUTO);
        } else if (FLASH_MODE_OFF.equalsIgnoreCase(flashMode)) {
            cameraView.setFlash(Flash.OFF);
        }
    }

    private void initListeners() {
        cameraBtn.setOnClickListener(v -> {
            // The shutter stays disabled until onPictureTaken re-enables it, so one press yields
            // one capture.
            cameraBtn.setClickable(false);
            vibrate();
            capturePhoto();
        });

        flashBtn.setOnClickListener(v -> changeFlashMode());

        galleryBtn.setOnClickListener(v -> {
            // The flag is set first so that sendFinish, reached now or after the save wait, puts
            // true in the result.
            setGoToGallery(true);
            checkAndFinish();
        });
        doneBtn.setOnClickListener(view -> handleBackPressed());

        cameraView.addCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(PictureResult result) {
                super.onPictureTaken(result);
                // A null bitmap from decoding means the data could not be turned into an image,
                // and the failure dialog is shown instead of saving.
                Bitmap bitmap = ExifUtil.decodeBitmapWithRotation(result.getData());
                if (bitmap != null) {
                    // Each saved photo is tied to the vehicle eid from getVehicleEid and receives
                    // both save-to-device choices.
                    imageGallery.saveBitmap(bitmap, isDownloadPhotosEnabled, saveToDeviceOnSettingsEnabled, dealerHelper.isAuctionModeOn(), getVehicleEid());
                    photoCount.setText(String.valueOf(imageGallery.getPicCount()));
                } else {
                    showFailedUploadImageDialog();
                }
                // Runs on both branches, so a failed decode does not leave the shutter disabled.
                cameraBtn.setClickable(true);
            }

            @Override
            public void onAutoFocusStart(PointF point) {
                super.onAutoFocusStart(point);
                // Presses are blocked while autofocus runs and allowed again when it ends, whether
                // or not focus succeeded.
                cameraBtn.setClickable(false);
            }

            @Override
            public void onAutoFocusEnd(boolean successful, PointF point) {
                super.onAutoFocusEnd(successful, point);
                cameraBtn.setClickable(true);
            }
        });

        if (!saveToDeviceOnSettingsEnabled) {
            saveToDeviceBtn.setVisibility(View.VISIBLE);
            saveToDeviceBtn.setOnClickListener(v -> changeSaveToDeviceSetting());
        }
    }

    private String getVehicleEid() {
        // In auction mode the eid comes from the intent's auction vehicle; otherwise from the
        // application's current vehicle.
        if (dealerHelper.isAuctionModeOn()) {
            return auctionVehicle.getEid();
        } else {
            return app.getCurrentVehicle().getEid();
        }
    }

    private void changeSaveToDeviceSetting() {
        // Flips the session choice; a toast names the new state and the button icon is redrawn to
        // match.
        isDownloadPhotosEnabled = !isDownloadPhotosEnabled;
        String message = isDownloadPhotosEnabled ? getString(R.string.save_images_to_device_turned_on) : getString(R.string.save_images_to_device_turned_off);
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
        setSaveToDeviceSettingUI();
    }

    private void setSaveToDeviceSettingUI() {
        if (isDownloadPhotosEnabled) {
            saveToDeviceBtn.setImageDrawable(Utils.getDrawable(mContext, R.drawable.save_to_device_on_drawable));
        } else {
            saveToDeviceBtn.setImageDrawable(Utils.getDrawable(mContext, R.drawable.save_to_device_off_drawable));
        }
    }

    @Override
    protected void handleBackPressed() {
        checkAndFinish();
    }

    public void checkAndFinish() {
        // When the gallery already reports all photos saved the screen finishes at once; otherwise
        // the dialog and polling timer take over.
        if (imageGallery.arePhotosSaved()) {
            sendFinish();
        } else {
            showOnlineProgressDialog(R.string.saving_photos);
            saveTimer();
        }
    }

    private void sendFinish() {
        Intent intent = new Intent();
        intent.putExtra("gallery", isGoToGallery());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The timer task runs on a background thread, so each check is posted to the handler, which is
     * created on the calling thread and so runs the check on the main thread.
     */
    private void saveTimer() {
        handler = new Handler();
        timer = new Timer();
        TimerTask updateTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(() -> {
                    try {
                        // Example: with saves never completing, ticks at 0, 2, 4 … 14 seconds see
                        // timerCount 0 through 14000 and add 2000; the tick at 16 seconds sees
                        // 16000, which exceeds 15000, so the dialog closes and the screen finishes
                        // anyway.
                        if ((imageGallery.arePhotosSaved() && imageGallery.allPhotosExistOnApp()) ||
                                timerCount > 15000) {
                            dismissOnlineProgressDialog();
                            // Cancelling stops the repeating task so sendFinish is not called a
                            // second time.
                            timer.cancel();
                            sendFinish();
                        } else {
                            timerCount += 2000;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        };
        // A zero delay makes the first check run immediately, then every 2000 ms.
        timer.schedule(updateTask, 0L, 2000L);
    }

    public boolean isGoToGallery() {
        return goToGallery;
    }

    public void setGoToGallery(boolean goToGallery) {
        this.goToGallery = goToGallery;
    }

    /**
     * Cycles ON to AUTO, AUTO to OFF, OFF to ON; each step updates the icon, which also sets
     * flashMode, then the camera, then the stored preference.
     */
    private void changeFlashMode() {
        if (flashMode != null) {
            if (flashMode.equalsIgnoreCase(FLASH_MODE_ON)) {
                setFlashIcon(FLASH_MODE_AUTO);
                cameraView.setFlash(Flash.AUTO);
                preferences.edit().putString("camera.flash.selection", FLASH_MODE_AUTO).apply();

            } else if (flashMode.equalsIgnoreCase(FLASH_MODE_AUTO)) {
                setFlashIcon(FLASH_MODE_OFF);
                cameraView.setFlash(Flash.OFF);
                preferences.edit().putString("camera.flash.selection", FLASH_MODE_OFF).apply();

            } else if (flashMode.equalsIgnoreCase(FLASH_MODE_OFF)) {
                setFlashIcon(FLASH_MODE_ON);
                cameraView.setFlash(Flash.ON);
                preferences.edit().putString("camera.flash.selection", FLASH_MODE_ON).apply();
            }
        }
    }

    private void setFlashIcon(String flashSelection) {
        // A null selection is ignored; any other value is stored in flashMode even when it matches
        // no icon.
        if (flashSelection != null) {
            flashMode = flashSelection;
            if (flashMode.equalsIgnoreCase(FLASH_MODE_ON)) {
                flashBtn.setImageDrawable(Utils.getDrawable(mContext, R.drawable.flash_on_drawable));

            } else if (flashMode.equalsIgnoreCase(FLASH_MODE_AUTO)) {
                flashBtn.setImageDrawable(Utils.getDrawable(mContext, R.drawable.flash_auto_drawable));

            } else if (flashMode.equalsIgnoreCase(FLASH_MODE_OFF)) {
                flashBtn.setImageDrawable(Utils.getDrawable(mContext, R.drawable.flash_off_drawable));
            }
        }
    }

    void capturePhoto() {
        // The count rises when the shutter is pressed, before the picture arrives, so the counter
        // answers the press at once.
        imageGallery.incrementPicCount();
        photoCount.setText(String.valueOf(imageGallery.getPicCount()));
        cameraView.takePicture();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is opened on resume and closed on pause, so it is held only while the screen
        // is in the foreground.
        cameraView.open();
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraView.close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cameraView.destroy();
    }

    private void vibrate() {
        String key = "vibrate.when.take.photo" + app.getUser_2().getEid();
        // Vibration is on unless the user's setting turns it off, and it also requires a device
        // vibrator.
        boolean vibrationEnabled = userSettingsPrefs.getBoolean(key, true);
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrationEnabled && vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(300L);
        }
    }

    private void showFailedUploadImageDialog(){
        // The alert cannot be dismissed by tapping outside or back; its negative button is hidden,
        // leaving one OK button that dismisses it.
        AlertDialog dialog = Alerts.getCustomAlert(CameraPhotoCaptureActivity.this);
        dialog.setCancelable(false);
        ((TextView) dialog.findViewById(R.id.alert_text)).setText(getString(R.string.image_upload_failed));
        dialog.findViewById(R.id.custom_alert_negative_btn).setVisibility(View.GONE);
        ((Button)dialog.findViewById(R.id.custom_alert_positive_btn)).setText(getString(R.string.ok));
        dialog.findViewById(R.id.custom_alert_positive_btn).setOnClickListener(v -> dialog.dismiss());
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("isDownloadPhotosEnabled", isDownloadPhotosEnabled);
        savedInstanceState.putInt("picCount", imageGallery.getPicCount());
        savedInstanceState.putStringArrayList("photos", imageGallery.getPhotoList());
        // Saves true only when the progress dialog exists and is showing, meaning a finish was
        // waiting for saves.
        savedInstanceState.putBoolean("finishing", !(onlineProgressDialog == null || !onlineProgressDialog.isShowing()));
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        imageGallery.setPicCount(savedInstanceState.getInt("picCount", 0));
        isDownloadPhotosEnabled = savedInstanceState.getBoolean("isDownloadPhotosEnabled", false);
        imageGallery.setPhotoList(savedInstanceState.getStringArrayList("photos"));
        photoCount.setText(String.valueOf(imageGallery.getPicCount()));
        setSaveToDeviceSettingUI();
        // If the screen was recreated during that wait, the dialog and polling restart so the
        // pending finish still happens.
        if (savedInstanceState.getBoolean("finishing", false)) {
            showOnlineProgressDialog(R.string.saving_photos);
            saveTimer();
        }
    }
}
