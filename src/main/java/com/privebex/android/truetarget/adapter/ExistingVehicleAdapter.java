/*
 * Binds each entry of a vehicle list to a row of the existing-vehicle list, filling one reused
 * layout in two ways: one for an AppraisalVehicle and another for every other entry, which is
 * treated as an InventoryVehicle. Rows are inflated once and cached with a ViewHolder tag, so
 * getView must reset every label whose text or visibility either kind of vehicle changes. Dealer
 * names are looked up through the hosting OnlineActivity, so the adapter only works when its
 * context is that activity.
 */
package com.privebex.android.truetarget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.privebex.android.helper.StringFormatHelper;
import com.privebex.android.truetarget.OnlineActivity;
import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.AppraisalVehicle;
import com.privebex.android.truetarget.domain.InventoryVehicle;
import com.privebex.android.truetarget.domain.User;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.viewholder.ViewHolder;

import java.util.Date;
import java.util.List;

/**
 * @className: ExistingVehicleAdapter
 * @description: WE are the adapter for the existing vehicle list.
 */
public class ExistingVehicleAdapter extends ArrayAdapter<Vehicle> {

    private User user;
    private Context context;
    private List<Vehicle> vehicleList;

    /**
     * The list is handed to ArrayAdapter, which uses it for the row count, and is also kept here
     * so getView can read entries by position.
     */
    public ExistingVehicleAdapter(Context context, User user, List<Vehicle> vehicleList) {

        super(context, R.layout.existing_vehicle_item, R.id.vehicle_info_label, vehicleList);
        this.context = context;
        this.vehicleList = vehicleList;
        this.user = user;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Vehicle vehicle = vehicleList.get(position);

        // A row is inflated and given a ViewHolder only when no recycled view is passed in; a
        // recycled row keeps its old holder, so everything below overwrites its previous content.
        View row = convertView;
        if (row == null) {
            row = View.inflate(context, R.layout.existing_vehicle_item, null);
            row.setTag(new ViewHolder(row));
        }

        ViewHolder viewHolder = (ViewHolder) row.getTag();
        // A null entry skips all binding, and the row is returned unchanged.
        if (vehicle != null) {
            // The keyed tag keeps the bound vehicle on the row alongside the untagged ViewHolder,
            // so code holding the row can read the vehicle back under this key.
            row.setTag(R.string.Appvehicle, vehicle);

            if (vehicle instanceof AppraisalVehicle) {
                AppraisalVehicle appraisalVehicle = (AppraisalVehicle) vehicle;
                String vin = vehicle.getVin();
                viewHolder.getTextView(R.id.vehicle_info_label).setText(String.format(context.getResources().getString(R.string.existing_appraisal_vin) + " %s", vin));

                // A missing creation date shows as N/A and never reaches the date formatter.
                String dateCreated = appraisalVehicle.getDateCreated() != null ? StringFormatHelper.formatDateStringWithYear(appraisalVehicle.getDateCreated()) : "N/A";
                String dealerName = "N/A";
                // If getDealer returns null for the dealer id, the name stays N/A.
                if (((OnlineActivity) context).getDealer(appraisalVehicle.getDealerEid()) != null) {
                    dealerName = ((OnlineActivity) context).getDealer(appraisalVehicle.getDealerEid()).getName();
                }

                viewHolder.getTextView(R.id.created_time_label).setText(String.format(context.getString(R.string.existing_appraisal_created) + " %s", dateCreated));

                String appraiserNickname = appraisalVehicle.getAppraiserNickname();
                String appraiserUsername = appraisalVehicle.getAppraiserUsername();
                // An empty or all-blank nickname falls back to the username, so a nickname made
                // only of spaces shows the username instead.
                if (appraiserNickname != null && appraiserNickname.trim().length() > 0) {
                } else {
                    appraiserNickname = appraiserUsername;
                }

                // The appraiser line is hidden when neither name has non-blank text, and is made
                // visible again otherwise because an earlier bind may have hidden it.
                if (appraiserNickname != null && appraiserNickname.trim().length() > 0) {
                    viewHolder.getTextView(R.id.appraiser_label).setVisibility(View.VISIBLE);
                    viewHolder.getTextView(R.id.appraiser_label).setText(String.format(context.getString(R.string.existing_appraisal_appraiser) + " %s", appraiserNickname == null ? " " : appraiserNickname));
                } else {
                    viewHolder.getTextView(R.id.appraiser_label).setVisibility(View.GONE);
                }
                String creatorNickname = appraisalVehicle.getCreatorNickname();
                String creatorUsername = appraisalVehicle.getCreatorUsername();
                // Creator names use the same fallback as the appraiser, but the creator line
                // always stays visible and shows a single space when both names are null.
                if (creatorNickname != null && creatorNickname.trim().length() > 0) {
                } else {
                    creatorNickname = creatorUsername;
                }
                // Recycled rows may have been hidden by an inventory vehicle
                viewHolder.getTextView(R.id.creator_label).setVisibility(View.VISIBLE);
                viewHolder.getTextView(R.id.creator_label).setText(String.format(context.getString(R.string.existing_appraisal_creator) + " %s", creatorNickname != null ? creatorNickname : " "));

                viewHolder.getTextView(R.id.dealarname_label).setText(String.format(context.getString(R.string.existing_appraisal_dealer) + " %s", dealerName));

                // The last-updated date falls back to the creation date, so a never-updated
                // appraisal shows its created date on both lines.
                Date dateUpdated = appraisalVehicle.getDateUpdated() != null ? appraisalVehicle.getDateUpdated() : appraisalVehicle.getDateCreated();
                String updatedTime = (dateUpdated != null) ? StringFormatHelper.formatDateStringWithYear(dateUpdated) : null;
                viewHolder.getTextView(R.id.last_updated_label).setVisibility(View.VISIBLE);
                viewHolder.getTextView(R.id.last_updated_label).setText(String.format(context.getString(R.string.existing_appraisal_last_updated) + " %s", updatedTime));
            } else {
                // Any vehicle that is not an AppraisalVehicle is cast to InventoryVehicle, so the
                // list must hold only these two kinds.
                InventoryVehicle inventoryVehicle = (InventoryVehicle) vehicle;
                String dealerName = "N/A";
                if (((OnlineActivity) context).getDealer(vehicle.getDealerEid()) != null) {
                    dealerName = ((OnlineActivity) context).getDealer(vehicle.getDealerEid()).getName();
                }
                // Inventory rows reuse the VIN and created-time labels for the stock number and
                // the age in days, with fixed English prefixes instead of string resources.
                viewHolder.getTextView(R.id.vehicle_info_label).setText(String.format("Stock#: %s", inventoryVehicle.getStockNumber()));

                viewHolder.getTextView(R.id.created_time_label).setText(String.format("Days: %s", String.valueOf(inventoryVehicle.getAge())));
                viewHolder.getTextView(R.id.dealarname_label).setText(String.format(context.getString(R.string.existing_appraisal_dealer) + " %s", dealerName));
                // Hiding these three labels keeps appraisal-only lines left on a recycled row out
                // of inventory rows; the appraisal branch turns them back on.
                viewHolder.getTextView(R.id.creator_label).setVisibility(View.GONE);
                viewHolder.getTextView(R.id.appraiser_label).setVisibility(View.GONE);
                viewHolder.getTextView(R.id.last_updated_label).setVisibility(View.GONE);
            }
        }
        return row;
    }
}
