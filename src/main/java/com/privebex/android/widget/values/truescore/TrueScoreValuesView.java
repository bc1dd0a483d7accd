/*
 * Fills a grid of dealer and market figures from a vehicle's score. Days supply is shown with
 * range limits, profit per day as the supplied text, and the two scores as numbers colored by
 * band. A null vehicle or a missing score hides the view instead.
 */
package com.privebex.android.widget.values.truescore;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.truescore.TrueScore;
import com.privebex.android.truetarget.viewholder.ViewHolder;

public class TrueScoreValuesView extends LinearLayout {

  private Context context;

  private ViewHolder ui;

  public TrueScoreValuesView(Context context) {
    super(context);
    init(context, null);
  }

  public TrueScoreValuesView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public TrueScoreValuesView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context, attrs);
  }

  private void init(Context context, AttributeSet attrs) {
    this.context = context;
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.truescore_values_view, this, true);
    ui = new ViewHolder(this);
  }

  public void setVehicle(Vehicle vehicle) {
    if ((vehicle != null) && (vehicle.getTrueScore() != null)) {
      TrueScore trueScore = vehicle.getTrueScore();
      setVisibility(VISIBLE);
      ui.getTextView(R.id.market_days_supply).setText(formatDaysSupply(trueScore.getMarketDaysSupply()));
      ui.getTextView(R.id.dealer_days_supply).setText(formatDaysSupply(trueScore.getDealerDaysSupply()));
      ui.getTextView(R.id.market_profit_per_day).setText(trueScore.getMarketProfitPerDay());
      ui.getTextView(R.id.dealer_profit_per_day).setText(trueScore.getDealerProfitPerDay());
      
	  // Both scores go through the same text and background helpers, so a rule change there
	  // applies to dealer and market alike.
	  int dealerScore = trueScore.getDealerScore();
	  int marketScore = trueScore.getMarketScore();
	  
	  TextView dealerTextView = ui.getTextView(R.id.dealer_score_textView);
      TextView marketTextView = ui.getTextView(R.id.market_score_textview);
      
      dealerTextView.setText(String.valueOf(dealerScore));
      dealerTextView.setTextColor(getScoreTextColor(dealerScore));
      dealerTextView.setBackgroundColor(getScoreBackgroundColor(dealerScore));
      
      marketTextView.setText(String.valueOf(marketScore));
      marketTextView.setTextColor(getScoreTextColor(marketScore));
      marketTextView.setBackgroundColor(getScoreBackgroundColor(marketScore));
      
    } else {
      setVisibility(GONE);
    }
  }
  
  /**
   * Positive scores get one text color and zero or negative scores get another, matching the split
   * the background helper uses.
   */
  private int getScoreTextColor(int score){
	  if (score > 0) {
		  return Color.argb(255, 255, 255, 255);
	      }
	      else {
	    	  return Color.argb(255, 35, 31, 32);
	      }
	  }

/**
 * Uses three bands: 1 to 40 inclusive, above 40, and zero or below. For example, 40 falls in the
 * lower positive band and 41 in the upper one.
 */
private int getScoreBackgroundColor(int score){
	  if (score > 0) {
		  if (score <= 40)
		  {
			  return Color.argb(255, 216, 42, 40);
		  }else {
			  return Color.argb(255, 49, 174, 89);
	      }
		  }
	      else {
	    	  return Color.argb(255, 188, 192, 191);
	      }
	  }

  /**
   * Zero or negative days show the R.string.na string, and 200 or more show the count_200_plus
   * string. Anything in between is the plain number, e.g. 150 gives "150".
   */
  private String formatDaysSupply(int daysSupply) {
    if (daysSupply <= 0) {
      return context.getString(R.string.na);
    } else if (daysSupply >= 200) {
      return context.getString(R.string.count_200_plus);
    }
    return String.valueOf(daysSupply);
  }
}
