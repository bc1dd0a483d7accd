/*
 * Fills one vehicle header row from either a Vehicle or an AuctionVehicle: it fills in the
 * thumbnail, title, style, odometer or stock line and VIN, and can also fill the creator and
 * appraiser names, a country flag and a central appraisal status view. There are two ways to set
 * it up. It can inflate layout_vehicle_item into itself, or it can wrap an existing convertView
 * through a ViewHolder. Both ways turn off swiping on the header SwipeLayout and cache the
 * application. The stored vehicle, auctionVehicle and isAppraisalVehicle fields are shared state,
 * read later by the media permission check and by the creator and appraiser rows. setCountryFlag
 * must run before updateFlag or setFlagVisibility.
 */
package com.privebex.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.privebex.android.helper.DealerHelper;
import com.privebex.android.helper.StringFormatHelper;
import com.privebex.android.helper.UserPermissionHelper;
import com.privebex.android.helper.Utils;
import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.AppraisalVehicle;
import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.domain.CentralAppraisalState;
import com.privebex.android.truetarget.domain.InventoryVehicle;
import com.privebex.android.truetarget.domain.Media;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.viewholder.ViewHolder;

import java.util.List;

public class VehicleHeaderView extends LinearLayout {
    private final String TAG = this.getClass().getSimpleName();
    private Vehicle vehicle;
    private AuctionVehicle auctionVehicle;
    /**
     * Only the three-argument setVehicle sets this, so it keeps its last value across later calls
     * to the other setters.
     */
    private boolean isAppraisalVehicle = false;
    private Context context;
    private ViewHolder ui;
    /**
     * Stays null until setCountryFlag looks it up.
     */
    private ImageView countryFlag;
    private TrueTargetApplication app;

    public VehicleHeaderView(Context context) {
        super(context);
        init(context);
    }

    public VehicleHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public VehicleHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * This path inflates nothing into this LinearLayout itself, so ui wraps the given convertView
     * and every setter writes into that view's children.
     */
    public VehicleHeaderView(View convertView) {
        super(convertView.getContext());
        init(convertView);
    }

    private void init(View convertView) {
        context = convertView.getContext();
        ui = new ViewHolder(convertView);
        SwipeLayout swipeLayout =(SwipeLayout)ui.getView(R.id.layout_vehicle_item_header);
        swipeLayout.setSwipeEnabled(false);
        app = (TrueTargetApplication) context.getApplicationContext();
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_vehicle_item, this, true);
        ui = new ViewHolder(this);
        SwipeLayout swipeLayout =(SwipeLayout)ui.getView(R.id.layout_vehicle_item_header);
        swipeLayout.setSwipeEnabled(false);
        app = (TrueTargetApplication) context.getApplicationContext();
    }

    /**
     * The flag is stored before delegating because setThumbnail, setCreator and setAppraiser all
     * read it.
     */
    public void setVehicle(Vehicle vehicle, boolean isAppraisalVehicle, boolean showCreatorAndAppraiser) {
        this.isAppraisalVehicle = isAppraisalVehicle;
        setVehicle(vehicle,showCreatorAndAppraiser);
    }

    public void setVehicle(Vehicle vehicle, boolean showCreatorAndAppraiser) {
        // The field is assigned first because setMakeModelYear reads it and setThumbnail may call
        // getUserPermissionHelper, which prefers this field.
        this.vehicle = vehicle;
        setThumbnail(vehicle.getMediaList());
        setMakeModelYear();
        setVehicleHeaderStyle(vehicle);
        setOdometerOrStockNumber(vehicle);
        setVin(vehicle);

        // When false, the creator and appraiser views are not touched at all, so they keep
        // whatever state they had.
        if (showCreatorAndAppraiser) {
            setCreator(vehicle);
            setAppraiser(vehicle);
        }
    }

    public void setVehicle(Vehicle vehicle) {
        // Defaults to showing the creator and appraiser rows, though they still appear only for
        // appraisal vehicles.
        setVehicle(vehicle,true);
    }

    public void setAuctionVehicle(AuctionVehicle auctionVehicle) {
        // The vehicle field is left as it is, and getUserPermissionHelper uses the vehicle
        // whenever it is non-null, so auctionVehicle is used only if no Vehicle was set before.
        this.auctionVehicle = auctionVehicle;
        setThumbnail(auctionVehicle.getMediaList());
        setAuctionVehicleTitle(auctionVehicle);
        setVehicleHeaderStyle(auctionVehicle);
        setOdometerOrStockNumber(auctionVehicle);

        setVin(auctionVehicle);
    }

    public void setThumbnail(List<Media> mediaList) {
        ImageViewTarget thumbnail = ui.getImageViewTarget(R.id.vehicle_thumbnail);
        // Only the first media item is rendered. A null or empty list falls back to a camera icon
        // whose colour depends on whether the user may modify media.
        if (mediaList != null && mediaList.size() > 0) {
            Media media = mediaList.get(0);
            media.render(thumbnail, 95);

        } else {
            UserPermissionHelper userPermissionHelper = getUserPermissionHelper();
            if (userPermissionHelper.userCanModifyMedia(context, isAppraisalVehicle)) {
                thumbnail.setImageResource(R.drawable.camera_header_icon_active);
                // The tag records which placeholder is showing, so other code can tell the two
                // icons apart.
                thumbnail.setTag("green_icon");

            } else {
                thumbnail.setImageResource(R.drawable.camera_header_icon_inactive);
                thumbnail.setTag("gray_icon");
            }
        }
    }

    private void setMakeModelYear() {
        ui.getTextView(R.id.vehicleYearMakeModel).setText(vehicle.getTitle());
    }

    private void setAuctionVehicleTitle(AuctionVehicle auctionVehicle) {
        ui.getTextView(R.id.vehicleYearMakeModel).setText(auctionVehicle.getTitle());
    }

    private void setVehicleHeaderStyle(Vehicle vehicle) {
        TextView vehicleStyleView = ui.getTextView(R.id.vehicleHeaderStyle);
        String vehicleStyle = vehicle.getStyle();
        // The style line is hidden for null, empty or any case of "n/a", for example "N/A".
        if (vehicleStyle == null || vehicleStyle.isEmpty() || vehicleStyle.equalsIgnoreCase("n/a")) {
            vehicleStyleView.setVisibility(GONE);
        } else {
            vehicleStyleView.setVisibility(VISIBLE);
            vehicleStyleView.setText(vehicleStyle);
        }
    }

    private void setVehicleHeaderStyle(AuctionVehicle auctionVehicle) {
        TextView vehicleStyleView = ui.getTextView(R.id.vehicleHeaderStyle);
        String vehicleStyle = auctionVehicle.getStyle();
        if (vehicleStyle == null || vehicleStyle.isEmpty() || vehicleStyle.equalsIgnoreCase("n/a")) {
            vehicleStyleView.setVisibility(GONE);
        } else {
            vehicleStyleView.setVisibility(VISIBLE);
            vehicleStyleView.setText(vehicleStyle);
        }
    }

    private void setOdometerOrStockNumber(Vehicle vehicle) {
        TextView textView = ui.getTextView(R.id.vehicleHeaderOdometerOrStockNumber);
        // Appraisal vehicles show only the mileage, and inventory vehicles show the stock number
        // plus the mileage. Any other Vehicle subtype leaves the text as it was.
        if (vehicle instanceof AppraisalVehicle) {
            String mileage = vehicle.getMileageDisplay();
            String formatString = context.getString(R.string.header_odometer_format);
            textView.setText(String.format(formatString, mileage));

        } else if (vehicle instanceof InventoryVehicle) {
            String stockNumber = ((InventoryVehicle) vehicle).getStockNumberDisplay();
            String mileage = vehicle.getMileageDisplay();
            String formatString = context.getString(R.string.header_inventory_stock_and_odometer_format);
            textView.setText(String.format(formatString, stockNumber, mileage));
        }
    }

    private void setOdometerOrStockNumber(AuctionVehicle auctionVehicle) {
        TextView textView = ui.getTextView(R.id.vehicleHeaderOdometerOrStockNumber);
        // The mileage is formatted without a unit and then " mi" is added, so it can be put into
        // the same odometer format used for appraisal vehicles.
        String mileage = StringFormatHelper.formatMileageWithoutUnit(auctionVehicle.getMileage());
        mileage = String.format("%s mi", mileage);
        String formatString = context.getString(R.string.header_odometer_format);
        textView.setText(String.format(formatString, mileage));
    }

    public void setCountryFlag(Vehicle vehicle) {
        countryFlag = ui.getImageView(R.id.countryFlag);
        updateFlag(vehicle);
        countryFlag.setVisibility(View.VISIBLE);
    }

    public void updateFlag(Vehicle vehicle) {
        // Picks the Canadian flag when the application reports the vehicle as Canadian, and the US
        // flag otherwise.
        countryFlag.setImageDrawable(Utils.getDrawable(context, app.isCanadianVehicle(vehicle) ? R.drawable.canada_flag : R.drawable.usa_flag));
    }

    public void setFlagVisibility(boolean isVisible) {
        if (isVisible) {
            countryFlag.setVisibility(VISIBLE);
        } else {
            countryFlag.setVisibility(GONE);
        }
    }

    private void setVin(Vehicle vehicle) {
        TextView textView = ui.getTextView(R.id.vehicleHeaderVin);
        // The localized VIN label gets " %s" added, so the VIN is printed after a single space.
        String formatString = context.getString(R.string.vehicle_header_vin) + " %s";
        textView.setText(String.format(formatString, vehicle.getVinDisplay()));
    }

    private void setVin(AuctionVehicle auctionVehicle) {
        TextView textView = ui.getTextView(R.id.vehicleHeaderVin);
        String formatString = context.getString(R.string.vehicle_header_vin) + " %s";
        textView.setText(String.format(formatString, auctionVehicle.getVin()));
    }

    private void setAppraiser(Vehicle vehicle) {
        TextView textView = ui.getTextView(R.id.appraiser);
        // The view is looked up first, but it is left unchanged for non-appraisal vehicles.
        if (!isAppraisalVehicle) {
            return; // do nothing
        }
        textView.setVisibility(VISIBLE);
        String appraiserNn = vehicle.getAppraiserNickname();
        String appraiserUn = vehicle.getAppraiserUsername();
        // A blank nickname such as "  " falls through to the username. The username is only
        // checked for null, so an empty username is still shown. With neither one, the row is
        // hidden.
        if (appraiserNn != null && appraiserNn.trim().length() > 0) {
            String formatString = context.getString(R.string.header_appraiser_name_format);
            textView.setText(String.format(formatString, appraiserNn));
        } else if (appraiserUn != null) {
            String formatString = context.getString(R.string.header_appraiser_name_format);
            textView.setText(String.format(formatString, appraiserUn));
        } else {
            textView.setVisibility(GONE);
        }
    }

    public void setCentralAppraisal(Vehicle vehicle) {
        // If the user lacks advanced appraisal access, the method returns before changing the
        // status view, so that view keeps its previous visibility.
        app = (TrueTargetApplication) context.getApplicationContext();
        if (!app.getUser_2().canAccessAppraisalAdvanced()) {
            return;
        }
        AppraisalCentralStatusView appraisalCentralStatusView = (AppraisalCentralStatusView) ui.getView(R.id.appraisal_central_status_view);
        if (vehicle instanceof AppraisalVehicle) {
            AppraisalVehicle appraisalVehicle = (AppraisalVehicle) vehicle;

            if (appraisalVehicle.getCentralAppraisal() != null) {
                // The view is shown only for an AppraisalVehicle whose central appraisal exists
                // and whose state is not NONE. Every other case reaches the GONE below.
                if (appraisalVehicle.getCentralAppraisal().getCentralAppraisalState() != CentralAppraisalState.NONE) {
                    appraisalCentralStatusView.setVisibility(VISIBLE);
                    appraisalCentralStatusView.setVehicle(appraisalVehicle);
                    return;
                }

            }
        }

        appraisalCentralStatusView.setVisibility(GONE);

    }


    private void setCreator(Vehicle vehicle) {
        TextView textView = ui.getTextView(R.id.creator);
        // This follows the same rules as setAppraiser: only appraisal vehicles, a non-blank
        // nickname is preferred, then a non-null username, and otherwise the row is hidden.
        if (!isAppraisalVehicle) {
            return; // do nothing
        }
        textView.setVisibility(VISIBLE);
        String creatorNn = vehicle.getCreatorNickname();
        if (creatorNn != null && creatorNn.trim().length() > 0) {
            String formatString = context.getString(R.string.header_creator_name_format);
            textView.setText(String.format(formatString, creatorNn));
        } else if (vehicle.getCreatorUsername() != null) {
            String formatString = context.getString(R.string.header_creator_name_format);
            textView.setText(String.format(formatString, vehicle.getCreatorUsername()));
        } else {
            textView.setVisibility(GONE);
        }
    }

    public ViewHolder getUi() {
        return ui;
    }

    /**
     * Builds a new helper on every call from the current user and the dealer looked up by dealer
     * EID. Either setVehicle or setAuctionVehicle must have run first.
     */
    public UserPermissionHelper getUserPermissionHelper() {
        DealerHelper dealerHelper = new DealerHelper(app);

        if (vehicle != null) {
            Vehicle openedVehicle = vehicle;
            return new UserPermissionHelper(app.getUser_2(), openedVehicle, dealerHelper.getDealer(openedVehicle.getDealerEid()));

        } else {
            // An auction vehicle has no Vehicle object, so the helper gets null for it and only
            // the dealer comes from the auction data.
            return new UserPermissionHelper(app.getUser_2(), null, dealerHelper.getDealer(auctionVehicle.getDealerEid()));
        }
    }

}
