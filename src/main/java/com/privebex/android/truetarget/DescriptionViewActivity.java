/*
 * Shows the current inventory vehicle's saved description as HTML in a WebView, with the vehicle
 * title above it, and offers a submit action. The merchandising flag from the extras decides
 * whether submit asks VehicleDetailActivity to update options and description. Submit returns to
 * that activity, clearing the screens above it, then shows a confirmation toast and finishes. Page
 * loads inside the WebView show a loading dialog until they finish.
 */
package com.privebex.android.truetarget;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.view.MenuProvider;

import com.privebex.android.helper.LoadingDialog;
import com.privebex.android.truetarget.domain.InventoryVehicle;

import java.net.URLEncoder;

public class DescriptionViewActivity extends OnlineActivity {

    /**
     * Extra key that is put on the submit intent, set to true, only when merchandising options
     * were modified.
     */
    public static final String REQUEST_OPTIONS_AND_DESCRIPTION = "UPDATE_MERCHANDISING";


    private InventoryVehicle vehicle;
    private WebView descViewer;
    private boolean merchandising_modified;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicle_description_view);
        vehicle = getTrueTargetApp().getCurrentInventory();

        // When the extra is absent, the field's current value is used as the default, which is
        // false on a new activity.
        merchandising_modified = getIntent().getBooleanExtra("MERCHANDISING_OPTIONS", merchandising_modified);

        TextView titleLabel = (TextView) findViewById(R.id.title_label);
        descViewer = (WebView) findViewById(R.id.desc_webview);
        // JavaScript is enabled so scripts inside the description HTML can run.
        descViewer.getSettings().setJavaScriptEnabled(true);
        descViewer.setWebViewClient(new DescriptionWebViewClient());
        titleLabel.setText(vehicle.getTitle());

        refresh();
        handleMenuCreation();
    }

    @Override
    protected View inflateBinding(@NonNull LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.vehicle_description_view, null);
    }

    public void handleMenuCreation() {
        addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                getMenuInflater().inflate(R.menu.action_bar_submit, menu);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.action_submit:
                        Intent intent = new Intent(DescriptionViewActivity.this, VehicleDetailActivity.class);
                        // CLEAR_TOP brings back an existing VehicleDetailActivity in the task and
                        // removes the screens above it, including this one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        if (merchandising_modified) {
                            intent.putExtra(REQUEST_OPTIONS_AND_DESCRIPTION, true);
                        }
                        startActivity(intent);
                        Toast.makeText(DescriptionViewActivity.this, getString(R.string.merchandising_description_submitted), Toast.LENGTH_LONG).show();
                        // Finishes explicitly as well, so this screen is gone even when no earlier
                        // VehicleDetailActivity was cleared to.
                        finish();
                        return true;
                    default:
                        return false;
                }
            }

            @Override
            public void onMenuClosed(@NonNull Menu menu) {
            }

            @Override
            public void onPrepareMenu(@NonNull Menu menu) {
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    public void refresh() {
        String descr = vehicle.getDescription();
        // Null, empty or whitespace-only descriptions show a placeholder text instead.
        if (descr == null || descr.trim().length() <= 0) {
            descr = "No Description Found";
        } else {
            // URLEncoder writes spaces as +, so each + is turned back into a space while other
            // characters stay percent-escaped. For example, "<b>2 door</b>" becomes "%3Cb%3E2
            // door%3C%2Fb%3E" before loadData.
            descr = URLEncoder.encode(descr).replaceAll("[+]", " ");
        }
        descViewer.loadData("<html></body>" + descr + "</body></html>", "text/html", "utf-8");
    }

    private class DescriptionWebViewClient extends WebViewClient {

        /**
         * Created once per client; it is shown on every page start and dismissed on every page
         * finish.
         */
        private LoadingDialog loadingDialog;

        public DescriptionWebViewClient() {
            loadingDialog = new LoadingDialog(DescriptionViewActivity.this);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded in this same WebView. Returning true marks the load as handled,
            // so no other app is asked to open it.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            loadingDialog.showDialog();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            loadingDialog.dismissDialog();
        }

    }

    @Override
    public boolean enableHomeIconActionBack() {
        return true;
    }

}
