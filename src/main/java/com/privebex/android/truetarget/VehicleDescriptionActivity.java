/*
 * Shows the current inventory vehicle's title and its description as HTML in a WebView. The edit
 * button, or an empty description, opens VehicleBuildDescriptionActivity with request code 38. A
 * RESULT_OK coming back under that code re-runs refresh, which reads the description again from
 * the vehicle object captured in onCreate.
 */
package com.privebex.android.truetarget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.privebex.android.helper.LoadingDialog;
import com.privebex.android.truetarget.domain.InventoryVehicle;

import java.net.URLEncoder;

public class VehicleDescriptionActivity extends OnlineActivity {

    private Button btEditDescription;
    private WebView descViewer;
    private InventoryVehicle vehicle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicle_description);
        vehicle = getTrueTargetApp().getCurrentInventory();
        TextView vehicleTitle = (TextView) findViewById(R.id.title_label);
        descViewer = (WebView) findViewById(R.id.desc_webview);
        btEditDescription = (Button) findViewById(R.id.edit_description);
        // JavaScript is on so the HTML description can run scripts, and the custom client keeps
        // link navigation inside this view.
        descViewer.getSettings().setJavaScriptEnabled(true);
        descViewer.setWebViewClient(new DescriptionWebViewClient());
        vehicleTitle.setText(vehicle.getTitle());

        initListeners();
        refresh();
    }

    @Override
    protected View inflateBinding(LayoutInflater inflater) {
        return inflater.inflate(R.layout.vehicle_description, null);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private void initListeners() {
        btEditDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            Intent editDescIntent =
                    new Intent(VehicleDescriptionActivity.this, VehicleBuildDescriptionActivity.class);
            // 38 must match the code checked in onActivityResult, otherwise a successful save
            // would not refresh the view.
            startActivityForResult(editDescIntent, 38);
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 38 &&
                resultCode == Activity.RESULT_OK) {
            refresh();
        }
    }

    public void refresh() {
        String description = vehicle.getDescription();
        // An empty or whitespace-only description shows a placeholder and also opens the builder
        // at once, so every refresh with no description relaunches it.
        if (description == null || description.trim().length() <= 0) {
            description = "No Description Found. Click on edit description to add a description.";
            Intent createDescIntent =
                    new Intent(VehicleDescriptionActivity.this, VehicleBuildDescriptionActivity.class);
            startActivityForResult(createDescIntent, 38);
        } else {
            // Encoding turns spaces into '+', which are then put back as spaces, e.g. "A & B"
            // becomes "A+%26+B" and then "A %26 B" before loadData decodes it.
            description = URLEncoder.encode(description);
            description = description.replaceAll("[+]", " ");
        }
        descViewer.loadData("<html></body>" + description + "</body></html>","text/html","utf-8");
    }

    @Override
    public boolean enableHomeIconActionBack() {
        return true;
    }

    private class DescriptionWebViewClient extends WebViewClient {
        private LoadingDialog loadingDialog = new LoadingDialog(VehicleDescriptionActivity.this);

        /**
         * Returning true after loadUrl keeps followed links inside this WebView rather than
         * handing them to another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        /**
         * One dialog instance per client, shown when each page starts and dismissed when it
         * finishes.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            loadingDialog.showDialog();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            loadingDialog.dismissDialog();
        }
    }
}
