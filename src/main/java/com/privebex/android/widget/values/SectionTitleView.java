/*
 * A section header bar with a tinted square background, an upper-cased title and a progress
 * indicator that callers start and stop around loading.
 */
package com.privebex.android.widget.values;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.privebex.android.helper.ViewUtils;
import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.viewholder.ViewHolder;

public class SectionTitleView extends LinearLayout {

	private ViewHolder ui;
	protected Context context;

	public SectionTitleView(Context context) {
		super(context);
		init(context, null);
	}
	
	public SectionTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	public SectionTitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	
	private void init(Context context, AttributeSet attrs) {
		this.context = context;
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.section_title, this, true);
        ui = new ViewHolder(this);
        
		// Style
        GradientDrawable gradientDrawable = ViewUtils.getSquaredRectangle(context);
        // Fills the squared rectangle with the section_title color to make the header background.
        gradientDrawable.setColor(ViewUtils.getColor(context, R.color.section_title));
        this.setBackgroundDrawable(gradientDrawable);
	}
		
	/**
	 * A null title is ignored and the previous text stays. The exact lowercase value kbb is shown
	 * as KELLEY BLUE BOOK. Any other title is upper-cased, so values becomes VALUES.
	 */
	public void setTitle(String title){
		
		if (title != null){
			
			//Handle case where we are using KBB, spell out the full name
			if (title.equals("kbb")){
				ui.getTextView(R.id.section_title_label).setText("KELLEY BLUE BOOK");
				
			//Otherwise, just upper case string as usual
			}else{
				// toUpperCase uses the device's default locale.
				ui.getTextView(R.id.section_title_label).setText(title.toUpperCase());	
			}
			
		}
	}
	
	/**
	 * Indeterminate mode shows ongoing activity without a progress amount.
	 */
	public void startProgressIndicator(){
		ProgressBar indicator = ui.getProgressBar(R.id.section_title_progress_indicator);
		indicator.setVisibility(View.VISIBLE);
		indicator.setIndeterminate(true);
	}
	
	/**
	 * GONE removes the indicator from layout, so it takes no space until it is started again.
	 */
	public void stopProgressIndicator(){
		ProgressBar indicator = ui.getProgressBar(R.id.section_title_progress_indicator);
		indicator.setVisibility(View.GONE);
	}
	
}
