package com.privebex.android.truetarget;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Class responsible with requesting the permissions needed before an action
 */
public abstract class PermissionsActivity extends AppCompatActivity {

    /**
     * These hold the latest request so the launcher callback can report its code. A second request
     * made before the first result arrives replaces them.
     */
    private String currentPermissionType = "";
    private int currentRequestCode = 0;
    private ActivityResultLauncher<String[]> permissionsLauncher;

    private final String CAMERA_PERMISSION = Manifest.permission.CAMERA;
    private final String READ_EXTERNAL_STORAGE_PERMISSION = Manifest.permission.READ_EXTERNAL_STORAGE;
    private final String WRITE_EXTERNAL_STORAGE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private final String READ_MEDIA_IMAGES_PERMISSION = Manifest.permission.READ_MEDIA_IMAGES;
    private final String READ_MEDIA_VIDEO_PERMISSION = Manifest.permission.READ_MEDIA_VIDEO;
    private final String POST_NOTIFICATIONS_PERMISSION = Manifest.permission.POST_NOTIFICATIONS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launcher must be registered in onCreate. AndroidX throws if
        // registerForActivityResult is called once the activity is started.
        createPermissionsLauncher();
    }

    /**
     * Subclasses override this. The base version does nothing.
     */
    void permissionsForActionGranted(int requestCode) {
    }

    void permissionsForActionRejected() {
        Toast.makeText(this, getString(R.string.grant_permissions), Toast.LENGTH_LONG).show();
    }

    /**
     * Invoke application permissions request before an action. Is the permissions are not granted yet the method will
     * request the permissions and after user has interacted with the app permissions dialog
     * {@link PermissionsActivity#permissionsForActionGranted(int)} will be called with the request code or
     * {@link PermissionsActivity#permissionsForActionRejected()} if app permissions are not approved
     *
     * @param permissionType permission type required for the action
     * @param requestCode    request code for the action
     */
    public void requestPermissionsForAction(String permissionType, int requestCode) {
        this.currentPermissionType = permissionType;
        this.currentRequestCode = requestCode;

        final String[] permissionsList;
        // An unrecognised type gives an empty list, which counts as granted, so the granted
        // callback runs at once.
        if (Objects.equals(currentPermissionType, "PERMISSION_CAMERA_FILES")) {
            permissionsList = getCameraFilesPermissionsList();
        }
        else if (Objects.equals(currentPermissionType, "PERMISSION_NOTIFICATIONS")) {
            permissionsList = getNotificationsPermissionsList();
        }
        else {
            permissionsList = new String[0];
        }

        final boolean isGranted = hasRequiredPermissions(permissionsList);

        if (isGranted) {
            permissionsForActionGranted(currentRequestCode);
        } else {
            final List<String> permissions = new ArrayList<>();

            // Only the permissions still missing are put to the user.
            for (final String permission : permissionsList) {
                if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(permission);
                }
            }

            final int size = permissions.size();
            if (size > 0) {
                permissionsLauncher.launch(permissions.toArray(new String[0]));
            }
        }
    }

    /**
     * Creates including processes the callback for permissions request
     */
    private void createPermissionsLauncher() {
        permissionsLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                permissions -> {

                    // If a single permission is not granted call permissionsForActionRejected
                    if (permissions.containsValue(false)) {
                        permissionsForActionRejected();
                    }
                    // If all permissions are granted call permissionsForActionGranted
                    else {
                        permissionsForActionGranted(currentRequestCode);
                    }
                });
    }

    /**
     * Checks if all passed permissions are granted to the app
     *
     * @param permissionsList list of permission
     * @return true if all permissions are granted
     */
    private Boolean hasRequiredPermissions(final String[] permissionsList) {

        // An empty list always counts as granted.
        if (permissionsList.length > 0) {
            for (String permission : permissionsList) {
                if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * @return platform specific permissions required for a camera photo and capture flow
     */
    private String[] getCameraFilesPermissionsList() {
        // From Android 13, the granular media permissions take the place of the legacy storage
        // read/write permissions.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ?
                new String[]{
                        CAMERA_PERMISSION,
                        READ_MEDIA_IMAGES_PERMISSION,
                        READ_MEDIA_VIDEO_PERMISSION
                }
                :
                new String[]{
                        CAMERA_PERMISSION,
                        READ_EXTERNAL_STORAGE_PERMISSION,
                        WRITE_EXTERNAL_STORAGE_PERMISSION
                };
    }

    /**
     * @return platform specific permissions required for push notifications
     */
    private String[] getNotificationsPermissionsList() {
        // Before Android 13 notifications need no runtime permission, so the empty list makes the
        // request succeed at once.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ?
                new String[]{POST_NOTIFICATIONS_PERMISSION}
                :
                new String[]{};
    }

}
