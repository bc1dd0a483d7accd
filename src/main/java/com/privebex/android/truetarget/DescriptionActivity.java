/*
 * Lets the user build, reorder and save a generated vehicle description. On creation it reads a
 * form and a merchandising flag from the intent extras and takes the current inventory vehicle
 * from the app. It then asks AutoInkFormBuildTask for a description, whose snippets fill a
 * draggable list. Drops on that list reach drop, which moves a snippet within the adapter's list.
 * The save action writes the full HTML onto the vehicle and exports only the description. On
 * success it opens DescriptionViewActivity and passes the merchandising flag on.
 */
package com.privebex.android.truetarget;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuProvider;

import com.privebex.android.helper.Alerts;
import com.privebex.android.helper.Prefs;
import com.privebex.android.truetarget.adapter.DescriptionSnippetAdapter;
import com.privebex.android.truetarget.domain.InventoryVehicle;
import com.privebex.android.truetarget.domain.VehicleSyncParam;
import com.privebex.android.truetarget.domain.autoink.AutoInkDescription;
import com.privebex.android.truetarget.domain.autoink.AutoInkForm;
import com.privebex.android.truetarget.domain.autoink.AutoInkSnippet;
import com.privebex.android.truetarget.task.AutoInkFormBuildTask;
import com.privebex.android.truetarget.task.ExportVehicleTask;
import com.privebex.android.widget.DraggableListView;

import java.util.EnumSet;

public class DescriptionActivity extends OnlineActivity implements DraggableListView.DropListener {
    private static final String TAG = "DescriptionActivity";
    private DraggableListView descListView;
    private InventoryVehicle vehicle;
    /**
     * Latest built description; a null build result does not overwrite it, so an earlier one is
     * kept.
     */
    private AutoInkDescription autoInkDescription;
    private DescriptionSnippetAdapter adapter;
    /**
     * Flag read from the MERCHANDISING_OPTIONS extra and forwarded unchanged to
     * DescriptionViewActivity after a successful save.
     */
    private boolean merchandising_modified;
    /**
     * Form read from the AUTOINK_FORM extra and handed as is to the build task; it stays null when
     * the intent has no extras.
     */
    private AutoInkForm autoInkForm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.merchandising_description_list);
        Toolbar ourToolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        setSupportActionBar(ourToolbar);
        enableActionBarHomeArrow();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Object has been serialized
            autoInkForm = (AutoInkForm) extras.getSerializable("AUTOINK_FORM");
            merchandising_modified = extras.getBoolean("MERCHANDISING_OPTIONS");
        }
        // This vehicle's eid keys the description build, and the save exports this same object.
        vehicle = getTrueTargetApp().getCurrentInventory();

        // The alert only warns; buildDescription checks the connection again and skips the build
        // when offline.
        if (!getTrueTargetApp().isNetworkConnected()) {
            Alerts.showNoNetworkConnectionAlert(this, false);
        }

        buildDescription();

        descListView = (DraggableListView) findViewById(R.id.desc_list);
        handleMenuCreation();
    }

    @Override
    protected View inflateBinding(@NonNull LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.merchandising_description_list, null);
    }

    public void handleMenuCreation() {
        addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                getMenuInflater().inflate(R.menu.action_bar_save, menu);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                // Returns true only for the save item, so any other item is left to other
                // handlers.
                switch (menuItem.getItemId()) {
                    case R.id.action_save:
                        DescriptionActivity.this.saveDescription();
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

    private void buildDescription() {
        final ProgressDialog loadingDialog = new ProgressDialog(this);
        // A progress dialog covers the whole build and is dismissed both on completion and on
        // cancel.
        if (isNetworkConnectedAndNotify()) {
            new AutoInkFormBuildTask() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    loadingDialog.setMessage("Building vehicle description...");
                    loadingDialog.show();
                }

                @Override
                protected void onPostExecute(AutoInkDescription result) {
                    super.onPostExecute(result);
                    loadingDialog.dismiss();
                    // A null result keeps any earlier description; if there is none, the list gets
                    // no adapter and no hint is shown.
                    if (result != null) {
                        autoInkDescription = result;
                    }
                    if (autoInkDescription == null) {
                        return;
                    }
                    // The snippet list becomes the adapter's list, and this activity handles drops
                    // on it.
                    adapter = new DescriptionSnippetAdapter(DescriptionActivity.this, autoInkDescription.getSnippetValueList());
                    descListView.setAdapter(adapter);
                    descListView.setDropListener(DescriptionActivity.this);
                    displayMessage();
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    loadingDialog.dismiss();
                }
            }.call(vehicle.getEid(), autoInkForm);
        } else {
            Log.w(TAG, "Not building description because app is not connected to network");
        }
    }

    private void saveDescription() {
        final ProgressDialog loadingDialog = new ProgressDialog(this);

        // Saving needs a description with at least one snippet; otherwise a toast is shown and
        // nothing is exported.
        if (autoInkDescription != null && autoInkDescription.getSnippetValueList().size() > 0) {
            String fullDescription = autoInkDescription.getFullDescriptionHTML();
            // The description is set on the vehicle before the network check, so it changes
            // locally even when the export does not start.
            vehicle.setDescription(fullDescription);
            if (isNetworkConnectedAndNotify()) {
                // Exports only the DESCRIPTION field of the vehicle.
                new ExportVehicleTask() {

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        loadingDialog.setMessage("Saving vehicle description...");
                        loadingDialog.show();
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        super.onPostExecute(result);
                        // The dialog is dismissed in both branches; only success moves on to the
                        // preview screen.
                        if (result) {
                            loadingDialog.dismiss();

                            Intent intent = new Intent(DescriptionActivity.this, DescriptionViewActivity.class);
                            intent.putExtra("MERCHANDISING_OPTIONS", merchandising_modified);
                            startActivity(intent);
                        } else {
                            loadingDialog.dismiss();
                            Alerts.showErrorAlert("Failed save vehicle description.", DescriptionActivity.this);
                        }
                    }

                    @Override
                    protected void onCancelled() {
                        super.onCancelled();
                        loadingDialog.dismiss();
                    }
                }.call(EnumSet.of(VehicleSyncParam.DESCRIPTION), vehicle);

            }
        } else {
            Toast.makeText(this, "No description to save!", Toast.LENGTH_LONG).show();
        }
    }

    private void displayMessage() {
        Prefs prefs = new Prefs(this);
        SharedPreferences preferences = prefs.getPreferences();
        // The hint shows once: the preference defaults to true and is set to false right after the
        // alert.
        if (preferences.getBoolean("dragdrop.message", true)) {
            String title = "HOW TO USE: Drag and Drop";
            String message = "1) Click and hold an item on the list until a miniature version is seen.\n" +
                    "2) Then drag the item to desired position and drop.\n" +
                    "3) You are Done!";
            Alerts.showAlert(title, message, this);
            SharedPreferences.Editor edit = preferences.edit();
            // apply writes the flag asynchronously, without blocking the UI thread.
            edit.putBoolean("dragdrop.message", false).apply();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void drop(int from, int to, int side, ListAdapter adapter) {

        // A side of -1 places the snippet before the target row and 1 places it after. A drop onto
        // the last row is handled by the last branch instead. Any other side value, or equal
        // positions, leaves the list unchanged.
        if (from != to && to != this.adapter.getList().size() - 1) {
            if (side == -1) {
                // Before
                this.adapter.getList().add(to, (AutoInkSnippet) this.adapter.getList().get(from));
                // Inserting at to first duplicates the snippet. When from < to, the original keeps
                // index from: [A,B,C,D] from 1 to 3 gives [A,B,C,B,D], and removing index 1 leaves
                // [A,C,B,D].
                if (from < to) {
                    this.adapter.getList().remove(from);
                } else {
                    // When from > to, the insert shifts the original one place right: [A,B,C,D]
                    // from 3 to 1 gives [A,D,B,C,D], so index 4 is removed, leaving [A,D,B,C].
                    this.adapter.getList().remove(from + 1);
                }
            } else if (side == 1) {
                // After
                if ((to + 1) >= this.adapter.getList().size()) {
                    this.adapter.getList().add((AutoInkSnippet) this.adapter.getList().get(from));
                } else {
                    this.adapter.getList().add((to + 1), (AutoInkSnippet) this.adapter.getList().get(from));
                }
                this.adapter.getList().remove(from);
            }
        } else if (from != to) {
            // Dropping on the last row moves the snippet to the end: [A,B,C,D] from 1 to 3 gives
            // [A,B,C,D,B], and removing index 1 leaves [A,C,D,B].
            this.adapter.getList().add((AutoInkSnippet) this.adapter.getList().get(from));
            this.adapter.getList().remove(from);
        }
        // The list is redrawn after every drop, including drops that changed nothing.
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public boolean enableHomeIconActionBack() {
        return true;
    }
}
