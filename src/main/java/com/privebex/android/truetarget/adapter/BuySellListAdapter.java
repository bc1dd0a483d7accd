/*
 * Binds buy/sell recommendation rows from BuySellItem fields that arrive as strings. Text fields
 * are copied or prefixed with a label string, and average profit is parsed to an integer and
 * formatted as a price. The signed buy value chooses the count, its color, the label and the
 * arrow. Views are reused through a ViewHolder stored as each row's tag.
 */
package com.privebex.android.truetarget.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privebex.android.helper.StringFormatHelper;
import com.privebex.android.helper.ViewUtils;
import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.BuySellItem;
import com.privebex.android.truetarget.viewholder.ViewHolder;

import java.util.List;

public class BuySellListAdapter extends ArrayAdapter<BuySellItem>{
    private Context context;
    private TrueTargetApplication app;
    private List<BuySellItem> buySellList;
    /**
     * Holds whichever row was bound last; getView reassigns it at the start of every call before
     * using it.
     */
    private ViewHolder holder;

    public BuySellListAdapter(Context context, List<BuySellItem> values) {
        super(context, R.layout.buy_sell_item, values);
        this.context = context;
        this.buySellList = values;
        app = (TrueTargetApplication) context.getApplicationContext();
    }
    
    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
    	
        if (rowView == null) {
            rowView = View.inflate(context, R.layout.buy_sell_item, null);
            rowView.setTag(new ViewHolder(rowView));  
		}
        
        holder = (ViewHolder) rowView.getTag();
        
        BuySellItem buySellItem = buySellList.get(position);
        
        TextView yearsMakeModel = holder.getTextView(R.id.yearsMakeModel);
        TextView avgProfit = holder.getTextView(R.id.avgProfit);
        TextView daysOfSupply = holder.getTextView(R.id.daysOfSupply);
        TextView stockCount = holder.getTextView(R.id.stockCount);
        TextView buySellCount = holder.getTextView(R.id.buySellCount);
        TextView buySellText = holder.getTextView(R.id.buySellText);
        ImageView rowArrow = holder.getImageView(R.id.click_arrow);
        
        
        if(buySellItem.getYears_make_model() != null) {
        	yearsMakeModel.setText(buySellItem.getYears_make_model());
        } else {
        	yearsMakeModel.setText("");
        }
        
        if(buySellItem.getAvg_profit() != null) {
        	// Integer.valueOf parses the average profit, so it must be integer text. The
        	// R.string.avg_profit label comes first, then the formatted price.
        	SpannableStringBuilder avgPriceStr = new SpannableStringBuilder()
			.append(context.getString(R.string.avg_profit)).append(StringFormatHelper.formatPrice(Integer.valueOf(buySellItem.getAvg_profit())));
		
        	avgProfit.setText(avgPriceStr);
        	
        } else {
        	avgProfit.setText("");
        }
        
        if(buySellItem.getDays_supply() != null) {
        	// The label string is joined directly to the raw value, with no separator added here.
        	daysOfSupply.setText(context.getString(R.string.days_supply) + buySellItem.getDays_supply());
        } else {
        	daysOfSupply.setText("");
        }
        
        if(buySellItem.getIn_stock() != null) {
        	stockCount.setText(buySellItem.getIn_stock());
        } else {
        	stockCount.setText("");
        } 
        
		// Negative buy means sell: red, absolute count, arrow shown. Positive means buy: green,
		// arrow hidden. Zero clears count and label and hides the arrow.
		if (buySellCount != null) {
			
			if(buySellItem.getBuy() != null) {    			
				// For example, "-3" shows a red 3 under the sell label, while "5" shows a green 5
				// under the buy label.
				if(Integer.parseInt(buySellItem.getBuy()) < 0) {
					buySellCount.setTextColor(ViewUtils.getColor(context, R.color.buy_sell_red));
					buySellCount.setText(""+Math.abs(Integer.parseInt(buySellItem.getBuy())));
					buySellText.setText(context.getString(R.string.sell));
					rowArrow.setVisibility(View.VISIBLE);
				} else if(Integer.parseInt(buySellItem.getBuy()) > 0){
					buySellCount.setTextColor(ViewUtils.getColor(context, R.color.dt_green));
					buySellCount.setText(buySellItem.getBuy());
					buySellText.setText(context.getString(R.string.buy));
					rowArrow.setVisibility(View.GONE);
				} else {
					buySellCount.setText("");
					buySellText.setText("");
					rowArrow.setVisibility(View.GONE);
				}
				
			}
			else {
				buySellCount.setText("");
			}	
		}
        
        return rowView;
    }

}
