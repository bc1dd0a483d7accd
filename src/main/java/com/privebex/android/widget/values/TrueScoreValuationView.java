/*
 * Renders two score panels, dealer and market, from IIMResult data inside the true_score_view
 * layout. Each panel setter looks up its sub-layout and lets setCommonData colour the status bar
 * and score text. It then fills a name line, a make-model or warning line, and several aggregation
 * lines, each built as a label, a space and a value. A missing result or field becomes "-" for a
 * value, "--" for the score and a not-enough-data warning, and a negative profit has its value
 * drawn in red. The dealer panel uses four aggregation lines starting with in-stock; the market
 * panel hides the fourth and moves profit, turn rate and volume up.
 */
package com.privebex.android.widget.values;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.privebex.android.helper.StringFormatHelper;
import com.privebex.android.helper.Utils;
import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.iim.IIMResult;
import com.privebex.android.truetarget.viewholder.ViewHolder;

public class TrueScoreValuationView extends LinearLayout {
	private Context context;
	private ViewHolder ui;
	
    public TrueScoreValuationView(Context context) {
        super(context);
        init(context, null);
    }

    public TrueScoreValuationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TrueScoreValuationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
    	this.context = context;
    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.true_score_view, this, true);
		ui = new ViewHolder(this);
    }
    
    /**
     * Fills the dealer panel. dealerResult may be null, in which case every line falls back to its
     * placeholder and the warning is shown.
     */
    public void setTrueScoreDealerValuation(IIMResult dealerResult, String dealerLabel) {
    	LinearLayout dealerLayout = (LinearLayout) ui.getView(R.id.true_score_dealer);
    	this.setCommonData(dealerLayout, dealerResult);
    	dealerLayout.findViewById(R.id.true_score_values_layout).setVisibility(View.VISIBLE);
    	TextView nameText = (TextView) dealerLayout.findViewById(R.id.name);
    	TextView makeModelText = (TextView) dealerLayout.findViewById(R.id.make_model);
    	ImageView warningImage = (ImageView) dealerLayout.findViewById(R.id.true_score_warning_image);
    	TextView aggregationText1 = (TextView) dealerLayout.findViewById(R.id.aggregation_1);
    	TextView aggregationText2 = (TextView) dealerLayout.findViewById(R.id.aggregation_2);
    	TextView aggregationText3 = (TextView) dealerLayout.findViewById(R.id.aggregation_3);
    	TextView aggregationText4 = (TextView) dealerLayout.findViewById(R.id.aggregation_4);
    	nameText.setText(dealerLabel);
    	// A null score covers both a null result and a result without a score, so the type check
    	// below only runs on a non-null result. For example, a result with score 4.0 and a type
    	// other than make_model shows the based-on warning with its name.
    	if (this.getScore(dealerResult) == null){
    		makeModelText.setText(getDefaultWarning());
    		makeModelText.setTextColor(ContextCompat.getColor(context, R.color.true_score_warning_color));
    		warningImage.setVisibility(View.VISIBLE);
    	}else if (!dealerResult.getType().equals("make_model")){
    		makeModelText.setText(getWarningName(dealerResult));
    		makeModelText.setTextColor(ContextCompat.getColor(context, R.color.true_score_warning_color));
    		warningImage.setVisibility(View.VISIBLE);
    	}else{
    		makeModelText.setText(getResultName(dealerResult));
    		// Only the exact make_model type shows the plain result name with the warning image
    		// hidden.
    		warningImage.setVisibility(View.GONE);
    	}
    	// The in-stock line appears only on the dealer panel.
    	aggregationText1.setText(getInStock(dealerResult));  
    	// The null check guards isNegativeProfit, while the text getters handle null on their own.
    	if (dealerResult != null && dealerResult.isNegativeProfit()) {
    		setNegativeProfit(aggregationText2, dealerResult);
    	}else{
    		aggregationText2.setText(getProfitPerDay(dealerResult));
    	}
    	aggregationText3.setText(getTurnRate(dealerResult));
    	aggregationText4.setText(getVolPerMonth(dealerResult));
    }

	/**
	 * Builds the same label-space-value text as getProfitPerDay, but as a Spannable. The span
	 * starts at the label length, so it also covers the separating space: with a 10-character
	 * label it runs from index 10 to the end. EXCLUSIVE_EXCLUSIVE leaves text inserted at either
	 * edge uncoloured.
	 */
	private void setNegativeProfit(TextView aggregationText,
			IIMResult result) {
		
		String profitPerDayLabel = context.getResources().getString(R.string.profit_per_day);
		String outputText = String.format("%s %s", profitPerDayLabel, 
				this.getProfitPerDayValue(result));
		Spannable word = new SpannableString(outputText);
		// Only the value after the label is shown in red
		ForegroundColorSpan negativeColorSpan = new ForegroundColorSpan(Color.RED);
		word.setSpan(negativeColorSpan, profitPerDayLabel.length(), 
				  outputText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		aggregationText.setText(word, TextView.BufferType.SPANNABLE);
		
	}

    
    /**
     * Fills the market panel. The name line shows the result name, or the na string when
     * marketResult is null. The make-model line shows marketLabel unless the score is missing, and
     * no type check is made here, unlike the dealer panel.
     */
    public void setTrueScoreMarketValuation(IIMResult marketResult, String marketLabel){
    	LinearLayout marketLayout = (LinearLayout) ui.getView(R.id.true_score_market);
    	this.setCommonData(marketLayout, marketResult);
    	marketLayout.findViewById(R.id.true_score_values_layout).setVisibility(View.VISIBLE);
    	TextView nameText = (TextView) marketLayout.findViewById(R.id.name);
    	TextView makeModelText = (TextView) marketLayout.findViewById(R.id.make_model);
    	ImageView warningImage = (ImageView) marketLayout.findViewById(R.id.true_score_warning_image);
    	TextView aggregationText1 = (TextView) marketLayout.findViewById(R.id.aggregation_1);
    	TextView aggregationText2 = (TextView) marketLayout.findViewById(R.id.aggregation_2);
    	TextView aggregationText3 = (TextView) marketLayout.findViewById(R.id.aggregation_3);
    	// The market panel has no in-stock value, so only three aggregation lines are used.
    	marketLayout.findViewById(R.id.aggregation_4).setVisibility(GONE);
    	nameText.setText(this.getResultName(marketResult));
    	if (this.getScore(marketResult) == null){
    		makeModelText.setText(getDefaultWarning());
    		makeModelText.setTextColor(ContextCompat.getColor(context, R.color.true_score_warning_color));
    		warningImage.setVisibility(View.VISIBLE);
    	}else{
    		makeModelText.setText(marketLabel);
    	}
    	if (marketResult != null && marketResult.isNegativeProfit()) {
    		setNegativeProfit(aggregationText1, marketResult);
    	}else{
    		aggregationText1.setText(getProfitPerDay(marketResult));
    	}
    	aggregationText2.setText(getTurnRate(marketResult));
    	aggregationText3.setText(getVolPerMonth(marketResult));
    }
    
    /**
     * Shared by both panels. A present score picks one colour for both the status bar and the
     * score text, while a missing score shows "--" with both in border gray.
     */
    public void setCommonData(LinearLayout linearLayout, IIMResult result) {
    	View statusBar = linearLayout.findViewById(R.id.status_bar);
    	TextView scoreText = (TextView) linearLayout.findViewById(R.id.score);
    	
    	String score = this.getScore(result);
    	if (score != null) {
    		int scoreColor = this.getStatusColor(score);
    		// Passing a colour resource id to getDrawable yields a drawable filled with that
    		// colour.
    		statusBar.setBackground(getResources().getDrawable(scoreColor));
    		scoreText.setText(score);
    		scoreText.setTextColor(ContextCompat.getColor(context, scoreColor));
    	} else {
    		statusBar.setBackground(getResources().getDrawable(R.color.border_gray));
    		scoreText.setText("--");
            scoreText.setTextColor(ContextCompat.getColor(context, R.color.border_gray));
    	}
    }
    
    private int getStatusColor(String score) {
        // Parses the formatted score back to a float, with 3.5 and above counting as green: "3.5"
        // is green and "3.4" is amber. The score text must be parseable by Float.valueOf.
        return (Float.valueOf(score) >= 3.5) ? R.color.true_score_green : R.color.true_score_amber;
    }

    /**
     * Returns null when the result or its score is null, which callers treat as not enough data.
     * Otherwise the score is formatted with Utils.formatToFloatRequiredDecimal.
     */
    public String getScore(IIMResult result) {
        if (result != null) {
            if (result.getScore() != null) {
                return Utils.formatToFloatRequiredDecimal(result.getScore());
            }
        }
        return null;
    }
    
    /**
     * Falls back to the na string only for a null result; a result whose name is null yields null.
     */
    public String getResultName(IIMResult result) {
        String resultName = getResources().getString(R.string.na);
        if (result != null) {
            resultName = result.getName();
        } 
        
        return resultName;
    }
    
    /**
     * With a result, fills the based-on template with the result name through
     * getFormattedNameValue. Without one, returns the not-enough-data warning.
     */
    public String getWarningName(IIMResult result) {
        if (result != null) {
            String template = context.getResources().getString(R.string.true_score_score_based_on);
            return this.getFormattedNameValue(template, result.getName());
        } else {
            return this.getDefaultWarning();
        }
    }
    
    private String getDefaultWarning() {
        return context.getResources().getString(R.string.true_score_not_enough_data);
    }    
        
        
    /**
     * Yields the profit label, a space and the value, with "-" when the result or its profit is
     * missing.
     */
    public String getProfitPerDay(IIMResult result) {
        String template = context.getResources().getString(R.string.profit_per_day);
        String profitPerDay = this.getProfitPerDayValue(result);
        return this.getFormattedNameValue(template, profitPerDay);
    }
    
    /**
     * The profit is converted with Utils.formatToInt, passed to StringFormatHelper.formatProfit
     * and turned into a String. setNegativeProfit uses this same value.
     */
    public String getProfitPerDayValue(IIMResult result) {
        String profitPerDay = "-";
        if (result != null) {
            if (result.getProfitPerDay() != null) {
                profitPerDay  = StringFormatHelper.formatProfit(Utils.formatToInt(result.getProfitPerDay())).toString();
            }
        }
        return profitPerDay;
    }
    
    /**
     * The in-stock and volume lines follow one pattern: a "-" default, replaced by the
     * integer-formatted field when it is present.
     */
    public String getInStock(IIMResult result) {
        String template = context.getResources().getString(R.string.in_stock);
        String inStock = "-";
        if (result != null) {
            if (result.getInStock() != null) {
                inStock = Utils.formatToInt(result.getInStock());
            }
        }
        return this.getFormattedNameValue(template, inStock);
    }
    
    public String getVolPerMonth(IIMResult result) {
        String template = context.getResources().getString(R.string.volume_per_month);
        String volPerMonth = "-";
        if (result != null) {
            if (result.getVolPerMonth() != null) {
                volPerMonth = Utils.formatToInt(result.getVolPerMonth());
            }
        }
        return this.getFormattedNameValue(template, volPerMonth);
    }
    
    /**
     * Turn rate is formatted with formatToFloatOptionalDecimal rather than formatToInt, unlike
     * in-stock and volume.
     */
    public String getTurnRate(IIMResult result) {
        String template = context.getResources().getString(R.string.turn_rate);
        String turnRate = "-";
        if (result != null) {
            if (result.getTurnRate() != null) {
                turnRate = Utils.formatToFloatOptionalDecimal(result.getTurnRate());
            }
        }
        return this.getFormattedNameValue(template, turnRate);
    }
    
    /**
     * Joins name and value with a single space. setNegativeProfit relies on this shape, since its
     * red span starts right after the label.
     */
    public String getFormattedNameValue(String name, String value) {
        return String.format("%s %s", name, value);
    }
}
