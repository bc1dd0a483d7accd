/*
 * Binds comparable retail vehicles for a pricing report: mileage, data source, price, VIN,
 * optional color and seller, certified and watched markers, and a target icon the report chooses
 * from the vehicle's mileage and price. Rows are reused through a ViewHolder tag, so each branch
 * sets visibility or background both ways to undo what the previous vehicle left. A null entry
 * returns the row unchanged.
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
import com.privebex.android.truetarget.domain.pricing.RetailComparableVehicle;
import com.privebex.android.truetarget.viewholder.ViewHolder;

import java.util.List;

public class ComparableAdapter extends ArrayAdapter<RetailComparableVehicle>{
    private Context context;
    private List<RetailComparableVehicle> comparables;
    /**
     * The layout inflated for new rows; the same id is given to the superclass.
     */
    private int resourceId;
    /**
     * Supplies the pricing region that picks each row's target icon.
     */
    private PricingReport priceReport;

    public ComparableAdapter(Context context, int idTextViewResource, List<RetailComparableVehicle> values, PricingReport priceReport) {
        super(context, idTextViewResource, values);
        this.context = context;
        this.comparables = values;
        this.resourceId = idTextViewResource;
        this.priceReport = priceReport;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        if (convertView == null) {
            convertView = View.inflate(context, resourceId, null);
            convertView.setTag(new ViewHolder(convertView));
        }
        
        ViewHolder holder = (ViewHolder) convertView.getTag();
        
        RetailComparableVehicle vehicle = comparables.get(position);
        
        if (vehicle != null) {
            
            // Stored under a key separate from the ViewHolder tag, so code holding the row view
            // can get its vehicle back without disturbing the holder.
            convertView.setTag(R.string.compvehicle, vehicle);

            TextView compVin = holder.getTextView(R.id.compVin);
            TextView certifiedImg = holder.getTextView(R.id.certifiedImg);
            ImageView watchedImg = holder.getImageView(R.id.watchedImg);
            TextView compColor = holder.getTextView(R.id.compColor);
            TextView compSeller = holder.getTextView(R.id.compSeller);
            TextView compPrice = holder.getTextView(R.id.compPrice);
            ImageView compTarget = holder.getImageView(R.id.compTarget);
            TextView compMiles = holder.getTextView(R.id.compMiles);
            TextView compSource = holder.getTextView(R.id.compSource);

            compMiles.setText(StringFormatHelper.formatMileage(vehicle.getMileage()));
            compSource.setText(vehicle.getDataSource(context));
            compPrice.setText(StringFormatHelper.formatPrice(vehicle.getPrice()));
            
            PricingRegion pricingRegion = priceReport
                .getPricingRegion(vehicle.getMileage(), vehicle.getPrice());
            // An icon id of 0 means the region has no icon, so the target view is removed from the
            // layout.
            if (pricingRegion.icon() != 0) {
                compTarget.setImageDrawable(Utils.getDrawable(context, pricingRegion.icon()));
                compTarget.setVisibility(View.VISIBLE);
            } else {
                compTarget.setVisibility(View.GONE);
            }
            
            if (vehicle.getColor() != null && vehicle.getColor().length() > 0) {
                compColor.setVisibility(View.VISIBLE);
                compColor.setText(vehicle.getColor());          
            } else {
                // INVISIBLE keeps the color view's space in the layout, while the certified and
                // watched markers below use GONE and collapse.
                compColor.setVisibility(View.INVISIBLE);
            }
            
            if (vehicle.getPrimaryDealershipName().length() > 0) {
                compSeller.setVisibility(View.VISIBLE);
                compSeller.setText(vehicle.getPrimaryDealershipName());           
            } else {
                compSeller.setVisibility(View.INVISIBLE);
            }
            
            if (vehicle.isCertified()) {
                certifiedImg.setVisibility(View.VISIBLE);
            } else {
                certifiedImg.setVisibility(View.GONE);                
            }
            
            if (vehicle.isWatched()) {
                watchedImg.setVisibility(View.VISIBLE); 
            } else {
                watchedImg.setVisibility(View.GONE);
            }
            
            
            compVin.setText(vehicle.getVin());
            
            // Vehicles already in inventory get a light green background. All others are set
            // transparent explicitly, so a recycled row loses the green.
            if (vehicle.isInInventory()) {
                convertView.setBackgroundResource(R.color.light_green);
            } else {
                convertView.setBackgroundResource(android.R.color.transparent);
            }
            
        }
        return convertView;
    }
}
