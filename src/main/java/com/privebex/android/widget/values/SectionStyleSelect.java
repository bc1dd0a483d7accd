/*
 * A LinearLayout that inflates the section_style_select layout into itself and gives subclasses
 * one protected setter for its label text.
 */
package com.privebex.android.widget.values;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.viewholder.ViewHolder;

public class SectionStyleSelect extends LinearLayout {

	private ViewHolder ui;
	protected Context context;

	public SectionStyleSelect(Context context) {
		super(context);
		init(context, null);
	}
	
	public SectionStyleSelect(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	public SectionStyleSelect(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	
	/**
	 * The ViewHolder is built after inflation so the label id can be found. attrs is accepted but
	 * not read.
	 */
	private void init(Context context, AttributeSet attrs) {
		this.context = context;
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.section_style_select, this, true);
        ui = new ViewHolder(this);
	}
	
	/**
	 * Replaces the label text on each call. Nothing else in the layout changes.
	 */
	protected void setStyleLabel(String text) {
		ui.getTextView(R.id.section_style_select_label).setText(text);
	}
	
}
