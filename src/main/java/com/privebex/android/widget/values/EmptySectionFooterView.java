/*
 * A section footer whose center link view is hidden after construction, leaving the inherited
 * left, center and right label slots in place.
 */
package com.privebex.android.widget.values;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.privebex.android.truetarget.R;

public class EmptySectionFooterView extends SectionFooterView {
	
	public EmptySectionFooterView(Context context) {
		super(context);
		init(context, null);
	}
	
	public EmptySectionFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	public EmptySectionFooterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	
	/**
	 * Runs after the superclass constructor has already run SectionFooterView's own init. Both
	 * methods are private, so neither overrides the other and both run. This one sets the
	 * inherited protected context field.
	 */
	private void init(Context context, AttributeSet attrs) {
		this.context = context;
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.section_footer, this, true);
        
        findViewById(R.id.section_footer_center_link).setVisibility(View.GONE);
	}
	
}
