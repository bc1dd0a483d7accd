/*
 * Shows the vehicle header, the history report header and the history summary for one vehicle.
 * That vehicle is the auction vehicle from the intent when auction mode is on and the extra is
 * present, or the app's current vehicle otherwise. onCreate sets one of auctionVehicle and
 * vehicle, and the later methods branch on whether auctionVehicle is null. The init calls must
 * keep their order, because initCarfaxHeader fills carfaxReport, which initCarfaxSummary then
 * shows. Thumbnail taps open either the editable gallery for request code 18 or a read-only photo
 * view, and a RESULT_OK from code 18 rebuilds the header.
 */
package com.privebex.android.truetarget;

import DTVinScanner.DTVinScannerUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.privebex.android.helper.UserPermissionHelper;
import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.domain.Media;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.history.CarfaxHistoryReport;
import com.privebex.android.truetarget.repository.LocalHistoryReportRepository;
import com.privebex.android.truetarget.repository.LocalVehicleRepository;
import com.privebex.android.truetarget.repository.Repository;
import com.privebex.android.truetarget.task.SyncAuctionMediaCollectionTask;
import com.privebex.android.truetarget.viewholder.ViewHolder;
import com.privebex.android.widget.CarfaxHeaderView;
import com.privebex.android.widget.CarfaxSummaryView;
import com.privebex.android.widget.ImageViewTarget;
import com.privebex.android.widget.VehicleHeaderView;

import java.io.Serializable;
import java.util.List;

public class CarfaxSummaryActivity extends OnlineActivity {

    private ViewHolder ui;
    private Vehicle vehicle;
    private AuctionVehicle auctionVehicle;
    private VehicleHeaderView vehicleHeaderView;
    private CarfaxHistoryReport carfaxReport;
    /**
     * When true, the thumbnail never opens the editable gallery, and an empty thumbnail shows the
     * inactive icon.
     */
    private boolean isFromExchange;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_carfax_summary);

        ui = new ViewHolder(findViewById(android.R.id.content));
        Intent intent = getIntent();
        isFromExchange = getIntent().getBooleanExtra("isFromExchange", false);
        // The auction path needs both auction mode and the extra; if either is missing, the
        // current vehicle is used.
        if(dealerHelper.isAuctionModeOn() && intent.getSerializableExtra("auction_object") != null){
            auctionVehicle = (AuctionVehicle)intent.getSerializableExtra("auction_object");
            // Replaces the passed object with the stored record for the same VIN and dealer. The
            // passed object is kept when no record matches.
            redCarfaxFromDB();
        }else{
            vehicle = getTrueTargetApp().getCurrentVehicle();
        }

        initVehicleHeader();
        initCarfaxHeader();
        initCarfaxSummary();
    }

    @Override
    protected View inflateBinding(final LayoutInflater inflater) {
        return inflater.inflate(R.layout.layout_carfax_summary, null);
    }

    private void redCarfaxFromDB(){
        // Looks the vehicle up by VIN and dealer EID.
        AuctionVehicle stored = Repository.getInstance(LocalVehicleRepository.class, this).getAuctionVehicleByVinAndDealer(auctionVehicle.getVin(), auctionVehicle.getDealerEid());
        if(stored != null){
            auctionVehicle = stored;
            Repository.getInstance(LocalHistoryReportRepository.class, this).getCarfaxReportReport(auctionVehicle);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including returns from the photo screens.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void initVehicleHeader() {

        vehicleHeaderView = ui.getVehicleHeaderView(R.id.vehicle_header);
        final ImageViewTarget thumbnail = (ImageViewTarget) vehicleHeaderView.findViewById(R.id.vehicle_thumbnail);

        if (auctionVehicle != null) {
            vehicleHeaderView.setAuctionVehicle(auctionVehicle);
            // For an auction vehicle, media is synced in the background first. The callback then
            // reads the field's media list, so it uses whatever the sync left there.
            new SyncAuctionMediaCollectionTask(){
                @Override
                protected void onPostExecute(final Boolean result) {
                    super.onPostExecute(result);
                    List<Media> photos = CarfaxSummaryActivity.this.auctionVehicle.getMediaList();
                    setThumbnail(thumbnail, photos);
                    verifyUserCanAccessMedia(photos);

                }
            }.call(auctionVehicle);
        } else {
            vehicleHeaderView.setVehicle(vehicle);
            List<Media> photos = vehicle.getMediaList();
            setThumbnail(thumbnail, photos);
            verifyUserCanAccessMedia(photos);
        }
    }

    private void verifyUserCanAccessMedia(final List<Media> photos){
        // Whether the user may modify media depends on the dealer, on the vehicle (null for
        // auction vehicles) and on whether the app is in appraisal.
        boolean canModify = getUserPermissionHelper().userCanModifyMedia(this, this.getTrueTargetApp().isInAppraisal());

        View thumbnailView = ui.getView(R.id.vehicle_thumbnail);
        // Editable path: the tap opens the gallery with the auction object (null for a regular
        // vehicle) and the photo list. Setting this listener replaces any earlier one on the same
        // view.
        if(!isFromExchange && canModify) {
            thumbnailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    Intent intent = new Intent(CarfaxSummaryActivity.this, PhotoGalleryActivity.class);
                    intent.putExtra("auction_object", auctionVehicle);
                    intent.putExtra("PHOTOS", (Serializable) photos);
                    startActivityForResult(intent, 18);

                }

            });
        }else{
            // Read-only path: the first photo is rendered and opens the photo view at index 0 with
            // gallery options off; with no photos, the inactive icon is shown and no listener is
            // set.
            if (photos != null && photos.size() > 0){
                photos.get(0).render((ImageViewTarget) ui.getView(R.id.vehicle_thumbnail), 95);
                thumbnailView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        Intent i = new Intent(CarfaxSummaryActivity.this, PhotoViewActivity.class);
                        i.putExtra("photo_num", 0);
                        i.putExtra("PHOTOS", (Serializable) photos);
                        i.putExtra("show options on gallery", false);
                        startActivity(i);
                    }
                });
            } else {
                ((ImageViewTarget) thumbnailView).setImageResource(R.drawable.camera_header_icon_inactive);
            }

        }

    }

    /**
     * Builds a fresh helper on each call. The auction branch passes no vehicle and looks up the
     * dealer by the auction vehicle's EID.
     */
    public UserPermissionHelper getUserPermissionHelper(){
        final UserPermissionHelper permissionHelper;
        if(auctionVehicle != null){
            permissionHelper = new UserPermissionHelper(getUser_2(), null, dealerHelper.getDealer(auctionVehicle.getDealerEid()));
        }else{
            permissionHelper = new UserPermissionHelper(getUser_2(), vehicle, dealerHelper.getDealer(vehicle.getDealerEid()));
        }

        return permissionHelper;
    }

    private void setThumbnail(final ImageViewTarget thumbnail, final List<Media> photos) {
        // A null or empty list shows the camera icon instead: inactive when from exchange, active
        // otherwise.
        if (photos != null && photos.size() > 0) {

            photos.get(0).render(thumbnail, 95);
            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    Intent i = new Intent(CarfaxSummaryActivity.this, PhotoViewActivity.class);
                    i.putExtra("photo_num", 0);
                    i.putExtra("PHOTOS", (Serializable) photos);
                    i.putExtra("show options on gallery", false);
                    startActivity(i);


                }
            });
        } else {
            if(isFromExchange){
                thumbnail.setImageResource(R.drawable.camera_header_icon_inactive);
            }else
                thumbnail.setImageResource(R.drawable.camera_header_icon_active);
        }
    }

    private void initCarfaxHeader() {
        CarfaxHeaderView carfaxHeader = (CarfaxHeaderView) ui.getView(R.id.carfax_header);

        boolean isLegacy;
        if (auctionVehicle != null) {
            // The legacy flag passed to the header is whether the VIN counts as full; the report
            // comes from whichever vehicle is in use.
            isLegacy = DTVinScannerUtils.hasFullVin(auctionVehicle.getVin());
            carfaxReport = auctionVehicle.getCarfaxReport();
        }else {
            isLegacy = DTVinScannerUtils.hasFullVin(vehicle.getVin());
            carfaxReport = vehicle.getCarfaxReport();
        }
        carfaxHeader.setLegacyCarfax(isLegacy,carfaxReport);
    }

    private void initCarfaxSummary() {
        CarfaxSummaryView carfaxSummaryView = (CarfaxSummaryView) ui.getView(R.id.carfax_summary);

        // The report from initCarfaxHeader is passed as is, including null when the vehicle has
        // none.
        carfaxSummaryView.setCarfaxReport(carfaxReport);


    }

    @Override
    public boolean onSupportNavigateUp() {
        handleBackPressed();
        return true;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful gallery edit the header is rebuilt, which runs the media sync again
        // for auction vehicles.
        if (requestCode == 18 && resultCode == RESULT_OK) {
            initVehicleHeader();
        }
    }

    @Override
    protected void handleBackPressed() {
        // The caller always gets RESULT_OK on back or up.
        setResult(RESULT_OK);
        finish();

    }

    @Override
    public boolean enableHomeIconActionBack() {
        return true;
    }
}
