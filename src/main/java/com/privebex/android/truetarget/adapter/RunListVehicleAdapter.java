/*
 * Binds a list of run-list vehicles into RecyclerView cells. Each cell shows a photo, two vehicle
 * text lines, a location-and-sale-date line and a lane/run line. The holder caches the cell's
 * views once, and onBindViewHolder fills them from the vehicle at that position. A click anywhere
 * on the cell goes to the shared item listener along with the bound vehicle. resetData swaps the
 * backing list and redraws every cell; the list passed in is kept by reference.
 */
package com.privebex.android.truetarget.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privebex.android.helper.OnItemEventListener;
import com.privebex.android.helper.StringFormatHelper;
import com.privebex.android.helper.Utils;
import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.RunListVehicle;
import com.privebex.android.widget.SquareImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RunListVehicleAdapter extends RecyclerView.Adapter<RunListVehicleAdapter.ViewHolder> {

    /**
     * getItemCount and onBindViewHolder read this list directly, so it must not be null.
     */
    private ArrayList<RunListVehicle> runListVehicles;
    private Context context;
    private OnItemEventListener<RunListVehicle> onItemEventListener ;

    public RunListVehicleAdapter(Context context, ArrayList<RunListVehicle> data,
                                 OnItemEventListener<RunListVehicle> onItemEventListener) {
        this.context = context;
        this.runListVehicles = data;
        this.onItemEventListener = onItemEventListener;
    }

    /**
     * Replaces the list and asks for a full redraw, since no per-item change information is
     * available here.
     */
    public void resetData(ArrayList<RunListVehicle> data) {
        this.runListVehicles = data;
        this.notifyDataSetChanged();
    }

    /**
     * The click handler reads this field only when a click happens, so a listener set after
     * binding still receives clicks from cells already on screen.
     */
    public void setOnItemEventListener(OnItemEventListener<RunListVehicle> onItemEventListener) {
        this.onItemEventListener = onItemEventListener;
    }

    public  class ViewHolder extends RecyclerView.ViewHolder {
        SquareImageView photoIV;
        TextView ymmTV, mileageColorTV, locationDateTV, laneRunTV;
        View rootView;

        /**
         * Looks up each child view once per inflated cell, so recycled holders skip repeated
         * findViewById calls.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            photoIV = itemView.findViewById(R.id.photo_iv);
            ymmTV = itemView.findViewById(R.id.first_tv);
            mileageColorTV = itemView.findViewById(R.id.second_tv);
            locationDateTV = itemView.findViewById(R.id.location_date_tv);
            laneRunTV = itemView.findViewById(R.id.lane_run_tv);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            
        // attachToRoot is false because RecyclerView adds the cell itself; parent is still passed
        // so the cell's layout params are resolved against it.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.run_list_vehicle_cell, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {

        final RunListVehicle runListVehicle = runListVehicles.get(i);

        // Photo
        Drawable placeHolderPhoto = Utils.getDrawable(context, R.drawable.default_vehicle_image);
        String photoUrl = runListVehicle.getPhysicalAuction().getVehicleImageUrl();
        // With a usable URL, Picasso shows the default image while loading and again if the load
        // fails. Otherwise the default image is set directly, which also clears a photo left over
        // from the holder's previous vehicle.
        if (photoUrl != null && !photoUrl.isEmpty()) {
            Picasso.with(context)
                    .load(photoUrl)
                    .error(placeHolderPhoto)
                    .placeholder(placeHolderPhoto)
                    .into(viewHolder.photoIV);
        } else {
            viewHolder.photoIV.setImageDrawable(placeHolderPhoto);
        }
        viewHolder.ymmTV.setText(runListVehicle.getVehicle().getTitle());
        viewHolder.mileageColorTV.setText(runListVehicle.getVehicle().getMileageColor());

        // location and date
        StringBuilder sb = new StringBuilder();
        // Builds text of the form "location - formatted sale date".
        sb.append(runListVehicle.getPhysicalAuction().getAuctionLocation())
                .append(" - ")
                .append(StringFormatHelper.formatDate(context, runListVehicle.getPhysicalAuction().getSaleDate()));
        viewHolder.locationDateTV.setText(sb);

        sb = new StringBuilder();
        // Produces text like "Lane 12  Run 34"; a null or empty lane or run number is replaced by
        // the not-available string resource.
        sb.append("Lane ")
                .append(getLaneRunNum(runListVehicle.getPhysicalAuction().getLaneNumber()))
                .append("  Run ")
                .append(getLaneRunNum(runListVehicle.getPhysicalAuction().getRunNumber()));
        viewHolder.laneRunTV.setText(sb);

        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemEventListener != null) {
                    // The position argument is always -1 here, so the listener has to identify the
                    // cell by the vehicle object passed with it.
                    onItemEventListener.onItemClick(view,
                            -1, runListVehicle);
                }
            }
        });

    }

    /**
     * Returns the not-available string resource for null or empty input, and the input unchanged
     * otherwise.
     */
    private String getLaneRunNum(String num) {
        if ((num == null) || (num.isEmpty())) {
            return context.getString(R.string.na);
        } else {
            return num;
        }
    }

    @Override
    public int getItemCount() {
        return runListVehicles.size();
    }
}
