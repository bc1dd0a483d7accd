/*
 * Lets the user choose which sections a description will include before moving to the description
 * screen. The form arrives as a serialized extra. The opener and closer switches write straight
 * into that form, and tapping the style row opens a dialog whose callback refreshes the voice name
 * shown. Each resume rebuilds the feature grid from the form's included list. The write menu
 * action sends the same, possibly edited, form and the modified flag forward to the description
 * screen, so edits made here reach other screens only through that intent.
 */
package com.privebex.android.truetarget;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.Switch;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuProvider;

import com.privebex.android.truetarget.adapter.VehicleFeaturesAdapter;
import com.privebex.android.truetarget.dialog.DescriptionStyleDialog;
import com.privebex.android.truetarget.dialog.OnChangeListener;
import com.privebex.android.truetarget.domain.autoink.AutoInkForm;
import com.privebex.android.truetarget.viewholder.ViewHolder;
import com.privebex.android.widget.MyTextView;

public class IncludedSectionsActivity extends OnlineActivity implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener
 {

    private static final String TAG = "IncludedSectionsActivity";

    private GridView featureList;
    private MyTextView descStyleType, noSelectedFeatures;
    private ViewHolder ui;

    public static final String AUTOINK_FORM = "AUTOINK_FORM";

    /**
     * Read from the intent extras, so this screen holds its own instance of the form. Every change
     * here is made on this instance.
     */
    private AutoInkForm autoInkForm;
    /**
     * Received from the caller and passed on unchanged to the description screen.
     */
    private boolean merchandising_modified;

	 @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchandising_included_sections);
		Toolbar toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
		setSupportActionBar(toolbar);
		enableActionBarHomeArrow();

        ui = new ViewHolder(findViewById(android.R.id.content));
        featureList = (GridView) findViewById(R.id.vehicle_features);
        noSelectedFeatures = (MyTextView) findViewById(R.id.no_selected_features);
        ui.getLinearLayout(R.id.desc_style_layout).setOnClickListener(this);
        descStyleType = ui.getMyTextView(R.id.desc_style_type);

        // Get the extras from the previous activity
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The same AUTOINK_FORM key is used for the outgoing write intent, so the description
            // screen reads the form the same way.
            autoInkForm = (AutoInkForm) extras.getSerializable(AUTOINK_FORM);
            merchandising_modified = extras.getBoolean("MERCHANDISING_OPTIONS");
        }

        descStyleType.setText(autoInkForm.getAutoInkDefaultVoices().getName());

        Switch openerSwitch = ui.getSwitch(R.id.opener_switch);
        // The initial state is set before the listener is attached, so restoring it does not call
        // onCheckedChanged.
        openerSwitch.setChecked(autoInkForm.isDescIntro());
        openerSwitch.setOnCheckedChangeListener(this);

        Switch closerSwitch = ui.getSwitch(R.id.closer_switch);
        closerSwitch.setChecked(autoInkForm.isDescEnding());
        closerSwitch.setOnCheckedChangeListener(this);

        // The write menu is registered through a MenuProvider instead of the activity's menu
        // override methods.
        handleMenuCreation();
	}

    @Override
    protected View inflateBinding(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.merchandising_included_sections, null);
    }

    @Override
    protected void onResume() {
        // Runs on every resume so the grid matches the form's current included list. An empty list
        // hides the grid and shows the empty-state text instead.
        if (autoInkForm.getIncludedFeaturesList().size() > 0) {
            featureList.setAdapter(new VehicleFeaturesAdapter(IncludedSectionsActivity.this, R.layout.vehicle_features_list, autoInkForm.getIncludedFeaturesList()));
        }
        else
        {
            featureList.setVisibility(View.GONE);
            noSelectedFeatures.setVisibility(View.VISIBLE);
        }

        featureList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                    long itemId) {
                // Every tapped feature opens the same features screen; neither the position nor
                // the form is passed on.
                Intent merchandisingIntent = new Intent(IncludedSectionsActivity.this, MerchandisingFeaturesActivity.class);
                startActivity(merchandisingIntent);
            }
        });
        super.onResume();
    }

     public void handleMenuCreation(){

         addMenuProvider(new MenuProvider() {
             @Override
             public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
                 getMenuInflater().inflate(R.menu.action_bar_write, menu);
             }

             @Override
             public boolean onMenuItemSelected(MenuItem menuItem) {
                 int id = menuItem.getItemId();
                 if (id == R.id.action_write) {
                     // The description screen opens only when the network check passes. The item
                     // counts as handled either way.
                     if (isNetworkConnectedAndNotify()) {
                         Intent intent = new Intent(IncludedSectionsActivity.this, DescriptionActivity.class);
                         intent.putExtra(AUTOINK_FORM, autoInkForm);
                         intent.putExtra("MERCHANDISING_OPTIONS", merchandising_modified);
                         startActivity(intent);
                     }
                     return true;
                 }

                 return false;
             }

             @Override
             public void onPrepareMenu(Menu menu) {

             }

             @Override
             public void onMenuClosed(Menu menu) {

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
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Both switches share this listener, so the view id decides which form flag the new
        // checked state is written to.
        int id = compoundButton.getId();
        if(id == R.id.closer_switch) {
            if(b) {
                autoInkForm.setDescEnding(true);
            } else {
                autoInkForm.setDescEnding(false);
            }
        }
        else if(id == R.id.opener_switch){
            if(b) {
                autoInkForm.setDescIntro(true);
            } else {
                autoInkForm.setDescIntro(false);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The style row is the only view given this click listener. The dialog edits the form, and
        // its callback shows the form's newly selected voice.
        DescriptionStyleDialog.show(this, autoInkForm, new OnChangeListener() {
            @Override
            public void onChange() {
                descStyleType.setText(autoInkForm.getSelectedVoice());
            }
        });
    }
}
