/*
 * Shows the list of Canadian disclosure options for the current vehicle and hands them on to the
 * appraisal disclosure screen. onCreate builds the vehicle header and picks the action bar title
 * from the selected dealer's disclosure region. It also parses any saved disclosure JSON from the
 * intent. The option list comes from the application's stored copy, or from a JSON asset when none
 * is stored. The one mvdaOptions list backs the adapter, is sent as an extra by the next button,
 * and is saved back to the application on back.
 */
package com.privebex.android.truetarget;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.privebex.android.helper.DisclosureJsonParserHelper;
import com.privebex.android.helper.UserPermissionHelper;
import com.privebex.android.truetarget.adapter.MvdaListAdapter;
import com.privebex.android.truetarget.domain.AppraisalDisclosureObject;
import com.privebex.android.truetarget.domain.Dealer;
import com.privebex.android.truetarget.domain.Media;
import com.privebex.android.truetarget.domain.User;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.viewholder.ViewHolder;
import com.privebex.android.truetarget.web.Json;
import com.privebex.android.widget.ImageViewTarget;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MvdaDisclosuresActivity extends OnlineListActivity {

    /**
     * Extra key for the saved disclosure answers as a JSON string; it is read on entry and
     * forwarded unchanged to AppraisalDisclosuresActivity.
     */
    public static final String CANADA_DISCLOSURES = "canadaDisclosures";
    public static final String MVDA_OPTIONS = "selectedDisclosures";

    public static final String REDIRECT_EXTRA = "redirect_extra";

    private List<AppraisalDisclosureObject> mvdaOptions;

    private Vehicle vehicle;

    private boolean allowBackAndCancel; // used to display "back" arrow and finish activity

    /**
     * Parsed from the CANADA_DISCLOSURES extra. It stays null if the extra is absent or not valid
     * JSON; the adapter then receives null and no extra is forwarded.
     */
    private JsonNode savedDisclosureData;

    private ViewHolder ui;

    @Override
    protected View inflateBinding(LayoutInflater inflater) {
        return inflater.inflate(R.layout.mvda_list_layout, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.mvda_list_layout);
        // The ViewHolder must exist before initVehicleHeader runs, because the header and
        // thumbnail are looked up through it.
        ui = new ViewHolder(findViewById(android.R.id.content));

        initVehicleHeader();

        Intent intent = getIntent();
        // A missing extra defaults to true, so back and the home arrow stay enabled unless a
        // caller passes false explicitly.
        allowBackAndCancel = intent.getBooleanExtra(REDIRECT_EXTRA, true);
        if (allowBackAndCancel) {
            enableActionBarHomeArrow();
        }

        // A region other than Manitoba or Ontario keeps the default title. This includes the empty
        // string returned when there is no user or dealer.
        String region = getDisclosureRegion();
        if (region != null) {
            if (region.equals("Manitoba")) {
                setActionBarTitle(getString(R.string.manitoba_disclosure_header));
            } else if (region.equals("Ontario")) {
                setActionBarTitle(getString(R.string.ontario_disclosure_header));
            }
        }

        if (getIntent().getStringExtra(CANADA_DISCLOSURES) != null) {
            ObjectMapper mapper = new ObjectMapper();
            try {
                // A parse failure is only printed, and savedDisclosureData remains null.
                savedDisclosureData = mapper.readTree(getIntent().getStringExtra(CANADA_DISCLOSURES));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        DisclosureJsonParserHelper disclosureInitHelper = new DisclosureJsonParserHelper(this);

        // A list stored by handleBackPressed wins over the asset, so later visits reuse it. If
        // reading the asset fails, mvdaOptions stays null and the adapter receives null.
        if (getTrueTargetApp().getCanadaDisclosures() != null) {
            mvdaOptions = getTrueTargetApp().getCanadaDisclosures();
        } else {
            try{
                JsonNode jsonNode = Json.getMapper().readTree(disclosureInitHelper.loadJSONFromAsset());

                // Build disclosure options on first run
                mvdaOptions = disclosureInitHelper.getPage1Disclosures(jsonNode);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        MvdaListAdapter adapter = new MvdaListAdapter(this, mvdaOptions, savedDisclosureData);
        ListView listView = (ListView) findViewById(android.R.id.list);
        listView.setAdapter(adapter);


        // button to load Appraisal Disclosure Options
        Button travelDisclosuresBtn = ui.getButton(R.id.next_disclosure_button);
        travelDisclosuresBtn.setOnClickListener(v -> {
            Intent disclIntent = new Intent(MvdaDisclosuresActivity.this, AppraisalDisclosuresActivity.class);
            // The cast relies on the list being an ArrayList, which is Serializable and can travel
            // as an intent extra.
            disclIntent.putExtra(MVDA_OPTIONS, (ArrayList<AppraisalDisclosureObject>) mvdaOptions);
            if (savedDisclosureData != null) {
                disclIntent.putExtra(CANADA_DISCLOSURES, savedDisclosureData.toString());
            }
            startActivity(disclIntent);
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // When back is disabled, up navigation is left to the superclass.
        if (allowBackAndCancel) {
            handleBackPressed();
            return true;
        }
        return super.onSupportNavigateUp();
    }

    /**
     * Only when back is allowed: the current options are stored in the application, so the next
     * onCreate reads them instead of the asset, and then the activity finishes. Otherwise the
     * press is ignored.
     */
    @Override
    protected void handleBackPressed() {
        if (allowBackAndCancel) {
            if (mvdaOptions != null) {
                getTrueTargetApp().saveMvdaDisclosures((ArrayList<AppraisalDisclosureObject>) mvdaOptions);
            }
            finish();
        }
    }

    private void initVehicleHeader() {

        vehicle = getTrueTargetApp().getCurrentVehicle();

        // init view if vehicle available
        ui.getVehicleHeaderView(R.id.vehicle_header).setVehicle(vehicle);

        setThumbnail();
    }

    private void setThumbnail() {
        ImageViewTarget imageView = ui.getImageViewTarget(R.id.vehicle_thumbnail);
        // Renders the first media item, passing 95 to render. A null or empty media list shows the
        // active camera icon instead.
        if ((vehicle.getMediaList() != null) && (vehicle.getMediaList().size() > 0)) {
            Media media = (Media) vehicle.getMediaList().get(0);
            media.render(imageView, 95);
        } else {
            imageView.setImageResource(R.drawable.camera_header_icon_active);
        }

        boolean isAppraisal = getTrueTargetApp().isInAppraisal();
        // Permission depends on the user, the vehicle, its dealer and whether an appraisal is in
        // progress. Without it the thumbnail is replaced by the inactive icon and made
        // unclickable, even when media was rendered above.
        boolean canModify = new UserPermissionHelper(getUser_2(), vehicle, dealerHelper.getDealer(vehicle.getDealerEid())).userCanModifyMedia(this, isAppraisal);
        if (canModify) {
            // request code 18: photo gallery
            imageView.setOnClickListener((v) -> startActivityForResult(new Intent(this, PhotoGalleryActivity.class), 18));
        } else {
            imageView.setImageResource(R.drawable.camera_header_icon_inactive);
            imageView.setOnClickListener(null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        // Only the photo gallery request is handled, and only on RESULT_OK. The thumbnail is
        // redrawn because the media list may have changed.
        switch(requestCode) {
            case 18:
                //photo gallery activity refresh
                if(resultCode == RESULT_OK) {
                    setThumbnail();
                }
                break;
        }
    }

    /**
     * Returns an empty string, never null, when there is no user or no selected dealer.
     */
    private String getDisclosureRegion() {
        String region = "";
        User user = getUser_2();
        if (user != null) {
            Dealer dealer = user.getCurrentlySelectedDealer();
            if (dealer != null) {
                region = dealer.getDisclosureRegion();
            }
        }
        return region;
    }

    @Override
    protected int getSupportLayoutResourceId() {
        return android.R.id.list;
    }

}
