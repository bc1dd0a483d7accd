/*
 * Shows one book valuation, picked by a source id, for either a plain vehicle or an auction
 * vehicle. Construction inflates the layout and wraps it in a view holder. Each setValuation call
 * inflates the stub on first use and looks up the valuation. It hides the whole view when that
 * valuation is absent or its book is not selected in settings; otherwise it fills the title, style
 * selector, values and footer. The last vehicle and source are stored so refresh can replay the
 * same path.
 */
package com.privebex.android.widget.values.valuation;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;

import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.Refreshable;
import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.domain.ReorderValuationBookSourcesList;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.book.dtv.BookConfiguration;
import com.privebex.android.truetarget.domain.book.dtv.Valuation;
import com.privebex.android.truetarget.viewholder.ViewHolder;

import java.util.List;

public class ValuationView extends LinearLayout implements Refreshable {
    /**
     * Kept for reading styled attributes and for reaching the application object that decides the
     * dealer country.
     */
    private Context context;
    /**
     * Resolves child views by id, so it is created only after the layout is inflated into this
     * view.
     */
    private ViewHolder ui;

    /**
     * Last plain vehicle passed in; setting an auction vehicle does not clear it, and refresh
     * prefers it when both are set.
     */
    private Vehicle vehicle;
    private String source;
	
	private AuctionVehicle auctionVehicle;

    public ValuationView(Context context) {
        super(context);
        init(context, null);
    }
    
    public ValuationView(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	init(context, attrs);
    }

    public ValuationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view lets the view holder find the children by id beneath it.
        inflater.inflate(R.layout.valuation_view_stub, this, true);
        ui = new ViewHolder(this);

        // Must run after ui is built, because it writes the title into the section title child.
        applyCustomAttributes(attrs);
    }

    private void applyCustomAttributes(AttributeSet attrs) {
        if (attrs != null) {
            // Reads the title from index 0 of the SectionTitleView styleable set.
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SectionTitleView);
            if (ta != null) {
                ui.getValuationTitleView(R.id.section_title).setTitle(ta.getString(0));
                // The typed array is recycled right after use, as TypedArray requires.
                ta.recycle();
            }
        }
    }
	
    public void setValuation(Vehicle v, String id) {
    	setValuation(v, id, false);
    }
    
	public void setValuation(Vehicle v, String id, boolean defaultStyle) {
		vehicle = v;
		source = id;
		
        // A ViewStub is removed from its parent once inflated, so later calls find no stub and
        // skip inflating again.
        if (((ViewStub)this.findViewById(R.id.valuation_view_stub)) != null) {
            ((ViewStub)this.findViewById(R.id.valuation_view_stub)).inflate();
        }
		Valuation valuation = (v).getValuation(id);
		// GONE makes the view take no layout space, for both a missing valuation and a deselected
		// book.
		if (valuation == null || !isSelectedInBooksSettings(id)) {
			setVisibility(View.GONE);
		} else {
			setVisibility(View.VISIBLE);
			setTitle(valuation);
            setStyleList(valuation, defaultStyle);
			setValuationValues(valuation);
			setFooter(valuation);
		}
	}
	
	public void setValuation(AuctionVehicle v, String id) {
		auctionVehicle = v;
		source = id;
		
        if (this.findViewById(R.id.valuation_view_stub) != null) {
            ((ViewStub)findViewById(R.id.valuation_view_stub)).inflate();
        }
		
		Valuation valuation = v.getValuation(id);
		
		if (valuation == null || !isSelectedInBooksSettings(id)) {
			setVisibility(View.GONE);
		} else {
			// Copy the keys of the matching book configuration into the valuation
			for (BookConfiguration bc : auctionVehicle.getBookConfigurations()) {
				// Sources match case-insensitively, and the break keeps only the first match; the
				// keys are written into the valuation object the auction vehicle returned.
				if (bc.getSource().equalsIgnoreCase(valuation.getSource())) {
					valuation.setVin(bc.getVin());
					valuation.setEngineKey(bc.getEngineKey());
					valuation.setDrivetrainKey(bc.getDrivetrainKey());
					valuation.setSeriesKey(bc.getSeriesKey());
					valuation.setTransmissionKey(bc.getTransmissionKey());
					valuation.getRegion().setRegionKey(bc.getRegion());
					valuation.setStyleKey(bc.getStyleKey());
					valuation.setTrimKey(bc.getTrimKey());
					valuation.setOdometer(bc.getOdometer());
					break;
				}
			}
			
			setVisibility(View.VISIBLE);
			setTitle(valuation);
			// The auction vehicle goes to the style selector before the valuation does.
			setAuctionStyleList(valuation, auctionVehicle);
			setValuationValues(valuation);
			setFooter(valuation);
		}
	}
    
	/**
	 * Returns true when any book for the dealer's country has a name containing id and is
	 * selected. The match is by substring, so id "AB" matches a book named "ABC".
	 */
	public boolean isSelectedInBooksSettings(String id){
		ReorderValuationBookSourcesList.DealerCountry dealerCountry = ((TrueTargetApplication)context.getApplicationContext()).isCanadianDealer() ? ReorderValuationBookSourcesList.DealerCountry.DEALER_COUNTRY_CANADA : ReorderValuationBookSourcesList.DealerCountry.DEALER_COUNTRY_USA;
		
		List<ReorderValuationBookSourcesList> booksList = ReorderValuationBookSourcesList.getBooksObjectsInOrder(dealerCountry);
		for(int i =0; i < booksList.size(); i++){
			if(booksList.get(i).getName().contains(id) && booksList.get(i).isSelected()){
				return true;
			}
		}
			
		return false;
	}

	private void setTitle(Valuation valuation) {
		ui.getValuationTitleView(R.id.section_title).setValuation(valuation);
		
		// Only a booked flag equal to "1", ignoring case, shows the booked-out marker. INVISIBLE
		// still keeps the marker's space in the layout.
		if (valuation.getBooked() != null && valuation.getBooked().equalsIgnoreCase("1"))
			ui.getValuationTitleView(R.id.section_title).findViewById(R.id.bookedout_view).setVisibility(View.VISIBLE);
		else
			ui.getValuationTitleView(R.id.section_title).findViewById(R.id.bookedout_view).setVisibility(View.INVISIBLE);
	}
	
	private void setStyleList(Valuation valuation, boolean defaultStyle) {
        ui.getValuationStyleSelect(R.id.valuation_style_select).setValuation(valuation, defaultStyle);
	}
	
	
	private void setAuctionStyleList(Valuation valuation, AuctionVehicle auctionVehicle) {
		ui.getValuationStyleSelect(R.id.valuation_style_select).setAuctionVehicle(auctionVehicle);
		ui.getValuationStyleSelect(R.id.valuation_style_select).setValuation(valuation);
	}
	
	private void setValuationValues(Valuation valuation) {
        ui.getValuationValuesView(R.id.valuation_values).setValuation(valuation);
	}
	
	private void setFooter(Valuation valuation) {
        ui.getValuationFooterView(R.id.section_footer).setValuation(valuation);
	}

    @Override
    public void refresh() {
        // The auction path is taken only when no plain vehicle has been stored.
        if (vehicle == null && auctionVehicle != null) {
            setValuation(auctionVehicle, source);
            return;
        }
        setValuation(vehicle, source);
    }

    @Override
    public void startProgressIndicator() {
        // The progress display lives in the section title child.
        ui.getValuationTitleView(R.id.section_title).startProgressIndicator();
    }

    @Override
    public void stopProgressIndicator() {
        ui.getValuationTitleView(R.id.section_title).stopProgressIndicator();
    }

    @Override
    public void sync() {
    }
    
    /**
     * Returns the last auction vehicle passed in, or null if none has been.
     */
    public AuctionVehicle getAuctionVehicle(){
    	return auctionVehicle;
    }
}
