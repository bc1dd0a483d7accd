/*
 * Binds one row per dealer result, formatting median profit, monthly volume, dealer score, stock
 * and buy or sell deficiency from it, then adds a market score found in a second list. The dealer
 * list is indexed by row position, while the market list is searched by name through
 * getMarketScore, so the two lists need not share order or length. Values that are null or
 * rejected by Utils.isNumeric are blanked, except stock, which shows "0", and market score, which
 * shows "-".
 */
package com.privebex.android.truetarget.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.privebex.android.helper.StringFormatHelper;
import com.privebex.android.helper.Utils;
import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.iim.IIMResult;
import com.privebex.android.truetarget.viewholder.ViewHolder;

import java.util.List;

public class BuySell2ListAdapter extends ArrayAdapter<IIMResult>{
	
	private final Context context;
	
	/**
	 * The same list is passed to the superclass, so it sets the row count.
	 */
	private final List<IIMResult> buySellDealerList;
	
	/**
	 * May be null, in which case every row shows "-" for market score.
	 */
	private final List<IIMResult> buySellMarketList;


    public BuySell2ListAdapter(Context context, List<IIMResult> values, List<IIMResult> buySellMarketList) {
        super(context, R.layout.buy_sell_2_item, values);
        this.context = context;
        this.buySellDealerList = values;
        this.buySellMarketList = buySellMarketList;
    }
    
    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
    	
        if (rowView == null) {
			rowView = View.inflate(context, R.layout.buy_sell_2_item, null);
			rowView.setTag(new ViewHolder(rowView));
		}

		ViewHolder holder = (ViewHolder) rowView.getTag();
		
		TextView makeModelBodyStyle = holder.getTextView(R.id.makeModelBodyStyle);
		TextView medianProfit = holder.getTextView(R.id.medianProfit);
		TextView avgVolume = holder.getTextView(R.id.avgVolume);
		TextView marketScore = holder.getTextView(R.id.marketScore);
		TextView dealerScore = holder.getTextView(R.id.dealerScore);
		TextView stockCount = holder.getTextView(R.id.stockCount);
		TextView buySellCount = holder.getTextView(R.id.buySellCount);
		TextView buySellText = holder.getTextView(R.id.buySellText);
		
		
		if (buySellDealerList != null) {
			IIMResult dealer = buySellDealerList.get(position);
			
			if (dealer != null) {
				makeModelBodyStyle.setText(dealer.getName());
				
				String medianProfitValue = dealer.getMedianProfit();
				
				// On a view's first bind, stores its original text colors under its own id. Later
				// binds can then restore them after a negative value turned the text red; without
				// this, a recycled row would keep the red.
				if (medianProfit.getTag(R.id.medianProfit) == null) {
					medianProfit.setTag(R.id.medianProfit, medianProfit.getTextColors());
				}
				
				// Null or non-numeric values clear the view. Formatting runs only on
				// values Utils.isNumeric accepts.
				if (medianProfitValue != null && Utils.isNumeric(medianProfitValue)) {
					medianProfitValue = Utils.formatToInt(dealer.getMedianProfit());
					
					medianProfit.setText(StringFormatHelper.formatProfit(medianProfitValue));
					
					// The sign is checked on the formatted string. Negative values get
					// buy_sell_red, and all others get the cached default colors back.
					if(Utils.isNegativeNumber(medianProfitValue)) {
						medianProfit.setTextColor(Utils.getColor(context, R.color.buy_sell_red));
					} else {
						medianProfit.setTextColor((ColorStateList) medianProfit.getTag(R.id.medianProfit));
					}
				} else {
					medianProfit.setText("");
				}
				
				String avgVolumeValue = dealer.getVolPerMonth();
				
				if (avgVolumeValue != null && Utils.isNumeric(avgVolumeValue)) {
					avgVolume.setText(Utils.formatToInt(avgVolumeValue));
				} else {
					avgVolume.setText("");
				}
				
				String dealerScoreValue = dealer.getScore();
				
				if (dealerScoreValue != null && Utils.isNumeric(dealerScoreValue)) {
					dealerScore.setText(Utils.formatToFloatRequiredDecimal(dealerScoreValue));
				} else {
					dealerScore.setText("");
				}
				
				// The buy flag chooses both this label and, further down, the count color: green
				// for buy, red for sell.
				if (dealer.isBuyItem()) {
					buySellText.setText(context.getResources().getString(R.string.buy));
				} else {
					buySellText.setText(context.getResources().getString(R.string.sell));
				}
				
				String stockCountValue = dealer.getInStock();
				
				if (stockCountValue != null && Utils.isNumeric(stockCountValue)) {
					stockCountValue = Utils.formatToInt(stockCountValue);
					
					stockCount.setText(stockCountValue);
				} else {
					stockCount.setText("0");
				}
				
				String buySellCountValue = dealer.getTargetDeficiency();
				
				if (buySellCountValue != null && Utils.isNumeric(buySellCountValue)) {
					// Removes every minus sign so the deficiency shows as a magnitude, with
					// direction carried by the label and color. For example, "-12" becomes "12"
					// before Utils.formatToInt formats it.
					buySellCountValue = buySellCountValue.replace("-", "");	
					buySellCountValue = Utils.formatToInt(buySellCountValue);
					
					buySellCount.setText(buySellCountValue);
					
					if(dealer.isBuyItem()) {
						buySellCount.setTextColor(Utils.getColor(context, R.color.buy_sell_green));
					} else {
						buySellCount.setTextColor(Utils.getColor(context, R.color.buy_sell_red));
					}
				} else {
					buySellCount.setText("");
				}
				
				
				String marketScoreValue = getMarketScore(dealer.getName());
				
				if (getMarketScore(dealer.getName()) != null && Utils.isNumeric(marketScoreValue)) {
					marketScore.setText(Utils.formatToFloatRequiredDecimal(marketScoreValue));
				} 
				
				else {
					marketScore.setText("-");
				}
			}
		}
        

        return rowView;
    } 
    
    /**
     * Returns the score of the first market entry whose name equals key, skipping null entries.
     * Returns null when the market list is null or has no match.
     */
    protected String getMarketScore(String key) {
    	if (this.buySellMarketList != null) {
    		/** Looks up the market score by name in the market data, not by the dealer data's index */
    		for (IIMResult o : this.buySellMarketList) {
    			if (o != null) {
    				if (o.getName().equals(key)) {
    					return o.getScore(); 
    				}
    			}
    		}
    	}
    	return null;
    }
}
