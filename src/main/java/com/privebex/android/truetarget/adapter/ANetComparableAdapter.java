/*
 * Binds each wholesale comparable to a row view that is reused when recycled. Text fields are
 * filled from the vehicle and optional views are shown or hidden. The pricing report places the
 * vehicle's mileage and price into a pricing region, and that region's icon marks the row. A
 * ViewHolder stored as the view's tag caches the child views, so a recycled row is only rebound,
 * never inflated again.
 */
package com.privebex.android.truetarget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privebex.android.helper.StringFormatHelper;
import com.privebex.android.helper.Utils;
import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.pricing.PricingRegion;
import com.privebex.android.truetarget.domain.pricing.PricingReport;
import com.privebex.android.truetarget.domain.pricing.WholesaleComparableVehicle;
import com.privebex.android.truetarget.viewholder.ViewHolder;

import java.util.List;

/**
 * Lists AuctionNet (wholesale) comparables in the comparable row layout: price, mileage, sale
 * type, sale date and region, with the pricing-region icon taken from the report.
 */
public class ANetComparableAdapter extends ArrayAdapter<WholesaleComparableVehicle> {
    private Context context;
    /**
     * The same list handed to the superclass; getView reads it directly by position.
     */
    private List<WholesaleComparableVehicle> comparables;
    private int resourceId;
    private PricingReport priceReport;

    public ANetComparableAdapter(Context context, int resourceId, List<WholesaleComparableVehicle> values, PricingReport priceReport) {
        super(context, resourceId, values);
        this.context = context;
        this.comparables = values;
        this.resourceId = resourceId;
        this.priceReport = priceReport;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated only when there is no recycled view; a recycled view already carries its
        // ViewHolder tag.
        if (convertView == null) {
            convertView = View.inflate(context, resourceId, null);
            convertView.setTag(new ViewHolder(convertView));
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        WholesaleComparableVehicle vehicle = comparables.get(position);

        // Stored under a keyed tag so the untyped tag keeps holding the ViewHolder; code that has
        // the row view can read the vehicle back from it.
        convertView.setTag(R.string.compvehicle, vehicle);

        holder.getTextView(R.id.compVin).setText(vehicle.getVin());
        holder.getTextView(R.id.compPrice).setText(StringFormatHelper.formatPrice(vehicle.getPrice()));
        holder.getTextView(R.id.compMiles).setText(StringFormatHelper.formatMileage(vehicle.getMileage()));
        holder.getTextView(R.id.compSeller).setText(vehicle.getSaleType());
        holder.getTextView(R.id.compSource).setText(StringFormatHelper.formatDate(context, vehicle.getDateSold()));

        TextView compColor = holder.getTextView(R.id.compColor);
        // An empty or missing region makes the view INVISIBLE rather than GONE, so it keeps its
        // space and the row layout doesn't shift.
        if (vehicle.getRegion() != null && vehicle.getRegion().length() > 0) {
            compColor.setVisibility(View.VISIBLE);
            compColor.setText(vehicle.getRegion());
        } else {
            compColor.setVisibility(View.INVISIBLE);
        }

        ImageView compTarget = holder.getImageView(R.id.compTarget);
        // An icon id of 0 means the region has no icon, and the image is removed from the layout
        // with GONE.
        PricingRegion pricingRegion = priceReport.getPricingRegion(vehicle.getMileage(), vehicle.getPrice());
        if (pricingRegion.icon() != 0) {
            compTarget.setImageDrawable(Utils.getDrawable(context, pricingRegion.icon()));
            compTarget.setVisibility(View.VISIBLE);
        } else {
            compTarget.setVisibility(View.GONE);
        }

        holder.getTextView(R.id.certifiedImg).setVisibility(vehicle.isCertified() ? View.VISIBLE : View.GONE);
        // The watched marker is hidden on every row of this list.
        holder.getImageView(R.id.watchedImg).setVisibility(View.GONE);
        // Every branch sets a background, so a recycled row never keeps the green from a previous
        // inventory vehicle.
        convertView.setBackgroundResource(vehicle.isInInventory() ? R.color.light_green : android.R.color.transparent);
        return convertView;
    }
}
