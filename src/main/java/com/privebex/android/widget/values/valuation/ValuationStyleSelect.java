/*
 * Clickable style row for a valuation that shows either a prompt or the current drill-down
 * description and attaches one of two click listeners. One listener opens the drill-down picker
 * with the valuation's drill-down list; the other opens the option filter screen. Both start
 * activities for a result, so the view's context must be an Activity. An optional auction vehicle,
 * if one is set, is forwarded with either request.
 */
package com.privebex.android.widget.values.valuation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.privebex.android.helper.Alerts;
import com.privebex.android.helper.ViewUtils;
import com.privebex.android.truetarget.DrillDownActivity;
import com.privebex.android.truetarget.FilterBookEvaluationActivity;
import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.domain.book.dtv.BookDrillDown;
import com.privebex.android.truetarget.domain.book.dtv.Valuation;
import com.privebex.android.widget.values.SectionStyleSelect;

import java.io.Serializable;
import java.util.List;

public class ValuationStyleSelect extends SectionStyleSelect {
	/**
	 * Read when a click happens, not when setValuation runs, so setting it later still reaches the
	 * launched screen.
	 */
	private AuctionVehicle auctionVehicle;
	
	public ValuationStyleSelect(Context context) {
		super(context);
	}

	public ValuationStyleSelect(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ValuationStyleSelect(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setValuation(final Valuation valuation){
		setValuation(valuation, false);
	}
	
	public void setValuation(final Valuation valuation, final boolean isFromExchange){
		
        setVisibility(View.VISIBLE);
		String styleLabel = null; 
		List<BookDrillDown> drilldown = valuation.getDrilldown();
        
		// When drill-down entries are present, a missing style wins over missing equipment, and
		// with neither missing styleLabel stays null. An empty or null list always gets the
		// no-data prompt.
		if (drilldown != null && valuation.getDrilldown().size() > 0) {				
			if (valuation.isMissingStyle()) {
				styleLabel = getContext().getString(R.string.select_book_style); 
			} else if (valuation.isMissingEquipment()) {
				styleLabel = getContext().getString(R.string.select_book_equipment); 
			}
		} else {
			styleLabel = getContext().getString(R.string.no_drilldown_data_available); 
			setOnClickListener(null);
		}
		
		OnClickListener onDrilldownClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// A null list and an empty list give different toasts: an empty list shows the
				// no-data message, while a null list shows the only-one-style message.
				if (valuation.getDrilldown() == null || valuation.getDrilldown().isEmpty()) {
					
					if(valuation.getDrilldown() != null && valuation.getDrilldown().isEmpty()) {
						Toast.makeText(context, context.getString(R.string.no_drilldown_data_available), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, context.getString(R.string.only_one_style_available), Toast.LENGTH_SHORT).show();
					}
					
				} else {
					if (ViewUtils.isNotNetworkConnected(context)) {
						return;
					}
					
					Bundle b = new Bundle();
					// The cast requires the list object to be Serializable; a list type that is
					// not Serializable would throw here.
					b.putSerializable("LIST" , (Serializable) valuation.getDrilldown()); 
					b.putString("source", valuation.getSource()); 
					Intent intent = new Intent(context, DrillDownActivity.class);
					intent.putExtra("DRILL_DOWN_LIST", b);
					if (getAuctionVehicle() != null) {
						intent.putExtra("auction_object", getAuctionVehicle());
					}
					((Activity) context).startActivityForResult(intent, 14);
				}
			}
		};
		
        OnClickListener onOptionsClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if (ViewUtils.isNotNetworkConnected(context)) {
					return;
				}
				
				// The alert is shown only when all four option groups are null; any one group
				// being present is enough to open the filter screen.
				if(valuation.getDrivetrains() == null
				&& valuation.getEngines() == null
				&& valuation.getTransmissions() == null
				&& valuation.getOptions() == null) {
					Alerts.showAlert(getContext().getString(R.string.unable_to_select_options),
				                     getContext().getString(R.string.options_are_not_available),
				                     context);
				} else {
					Intent intent = new Intent(context, FilterBookEvaluationActivity.class);

					intent.putExtra("source", valuation.getSource());
					intent.putExtra("isFromExchange", isFromExchange);
					
					AuctionVehicle auctionObject = getAuctionVehicle();
					
					if (auctionObject != null) {
						intent.putExtra("auction_object", auctionObject);
						intent.putExtra("auction_valuation", auctionObject.getValuationJson(valuation.getSource()));
					}
					
					((Activity)context).startActivityForResult(intent, 12);
				}
            }
		};
		
		// The prompt is shown only when style or equipment is missing; otherwise the drill-down
		// string is shown, even when the list is empty and styleLabel holds the no-data text.
		setStyleLabel((valuation.isMissingStyle() || valuation.isMissingEquipment()) ? styleLabel : valuation.getDrillDownString());
		
		// The listener choice rests on the label text: only a label containing "Equipment", which
		// depends on the resolved string resource, gets the options listener, and a null label
		// gets the drill-down listener.
		if (styleLabel != null && styleLabel.contains("Equipment")) {
			setOnClickListener(onOptionsClickListener);
		} else {
			setOnClickListener(onDrilldownClickListener);
		}
	}

	public AuctionVehicle getAuctionVehicle() {
		return auctionVehicle;
	}

	public void setAuctionVehicle(AuctionVehicle auctionVehicle) {
		this.auctionVehicle = auctionVehicle;
	}
	
}
