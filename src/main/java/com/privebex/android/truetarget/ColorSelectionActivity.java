/*
 * Lets the user pick exterior and interior colors for the current vehicle in one list. A
 * MergeAdapter stacks an exterior header, the exterior adapter, an interior header and the
 * interior adapter, so the list positions run through the four sections in that order. The save
 * menu item returns both selected colors, keyed by the ColorType names, but only when either
 * adapter reports a change. Otherwise, and on up, the activity finishes without setting a result,
 * so the caller gets the default canceled result.
 */
package com.privebex.android.truetarget;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuProvider;

import com.commonsware.cwac.merge.MergeAdapter;
import com.privebex.android.helper.Utils;
import com.privebex.android.helper.ViewUtils;
import com.privebex.android.truetarget.adapter.ColorListAdapter;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.options.ColorType;

public class ColorSelectionActivity extends OnlineListActivity {
    /**
     * Both adapters are created in onCreate and read by the save handler, so the menu must not be
     * used before onCreate has run.
     */
    private ColorListAdapter exteriorColorsAdapter;
    private ColorListAdapter interiorColorsAdapter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.color_selection);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        setSupportActionBar(myToolbar);

        enableActionBarHomeArrow();

        // The title extra is optional; without it, the action bar keeps its default title.
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            setActionBarTitle(title);
        }

        Vehicle vehicle = getTrueTargetApp().getCurrentVehicle();

        MergeAdapter mMergeAdapter = new MergeAdapter();

        // Headers are built in code as plain list rows: 16 sp text, with an 18 dp left inset
        // converted to pixels for this screen.
        TextView exteriorHeader = new TextView(this);
        exteriorHeader.setText(getString(R.string.exterior));
        exteriorHeader.setTextColor(Utils.getColor(this, R.color.section_title));
        exteriorHeader.setTextSize(16);
        exteriorHeader.setGravity(Gravity.CENTER_VERTICAL);
        exteriorHeader.setPadding(ViewUtils.dpToPx(this, 18), 0, 0, 0);
        mMergeAdapter.addView(exteriorHeader);

        // Both adapters share the same vehicle and row layout and differ only in the color type
        // they list.
        this.exteriorColorsAdapter = new ColorListAdapter(this, vehicle, R.layout.dialog_color_item, ColorType.EXTERIOR);
        mMergeAdapter.addAdapter(this.exteriorColorsAdapter);

        TextView interiorHeader = new TextView(this);
        interiorHeader.setText(getString(R.string.interior));
        interiorHeader.setTextColor(Utils.getColor(this, R.color.section_title));
        interiorHeader.setTextSize(16);
        interiorHeader.setGravity(Gravity.CENTER_VERTICAL);
        interiorHeader.setPadding(ViewUtils.dpToPx(this, 18), 0, 0, 0);
        mMergeAdapter.addView(interiorHeader);

        this.interiorColorsAdapter = new ColorListAdapter(this, vehicle, R.layout.dialog_color_item, ColorType.INTERIOR);
        mMergeAdapter.addAdapter(this.interiorColorsAdapter);


        // The list is found by the same id that getSupportLayoutResourceId returns.
        ListView colorsListView = (ListView) findViewById(android.R.id.list);
        colorsListView.setAdapter(mMergeAdapter);

        handleMenuCreation();
    }

    @Override
    protected View inflateBinding(final LayoutInflater inflater) {
        return inflater.inflate(R.layout.color_selection, null);
    }

    public void handleMenuCreation() {
        addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // Inflates through the activity's own inflater rather than the one passed in.
                getMenuInflater().inflate(R.menu.action_bar_save, menu);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.action_save) {
                    // Both colors are put in the result even when only one changed, so the caller
                    // always receives a pair.
                    if (exteriorColorsAdapter.isModified() || interiorColorsAdapter.isModified()) {
                        Intent data = new Intent();
                        data.putExtra(ColorType.EXTERIOR.toString(), exteriorColorsAdapter.getSelectedColor());
                        data.putExtra(ColorType.INTERIOR.toString(), interiorColorsAdapter.getSelectedColor());
                        setResult(RESULT_OK, data);
                    }
                    // Saving always closes the screen, with or without a result.
                    finish();
                    return true;
                }
                // Other items return false so that other handlers, such as the up arrow, still
                // receive them.
                return false;
            }

            @Override
            public void onPrepareMenu(@NonNull Menu menu) {

            }

            @Override
            public void onMenuClosed(@NonNull Menu menu) {

            }

        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public boolean enableHomeIconActionBack() {
        return true;
    }

    @Override
    protected int getSupportLayoutResourceId() {
        // Points to the same list view that onCreate fills.
        return android.R.id.list;
    }
}
