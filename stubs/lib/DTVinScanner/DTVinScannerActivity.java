// Stand-in for the VIN scanner module's DTVinScannerActivity, whose camera scanning engine (a device SDK) is not rebuilt.
package DTVinScanner;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The scanner screen without a camera engine: its data-capture view is a plain view, and scanned
 * text arrives through onTextScanned. A scan returns RESULT_OK with the text in the "SCAN_RESULT"
 * extra and finishes, unless ignoreScans is set.
 */
public class DTVinScannerActivity extends AppCompatActivity {

    private static final String TAG = "DTVinScannerActivity";

    protected boolean ignoreScans;

    private View dataCaptureView;

    public View getDataCaptureView() {
        if (dataCaptureView == null) {
            dataCaptureView = new View(this);
        }
        return dataCaptureView;
    }

    /**
     * Entry point for scanned text (from a capture engine, or a test).
     */
    public void onTextScanned(String scannedText) {
        if (ignoreScans) {
            return;
        }
        Intent result = new Intent();
        result.putExtra("SCAN_RESULT", scannedText);
        setResult(RESULT_OK, result);
        finish();
    }

    public boolean deviceHasTorch() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * Turns the torch of the first camera that has a flash on or off.
     */
    public void switchTorchOn(boolean on) {
        CameraManager cameraManager = getSystemService(CameraManager.class);
        try {
            for (String id : cameraManager.getCameraIdList()) {
                if (Boolean.TRUE.equals(cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                    cameraManager.setTorchMode(id, on);
                    return;
                }
            }
        } catch (CameraAccessException e) {
            Log.e(TAG, "Torch not switched: " + e.getMessage());
        }
    }
}
