/*
 * Section heading view whose only addition to SectionTitleView is a vehicle setter that fills in
 * the title.
 */
package com.privebex.android.widget.values.truetarget;

import android.content.Context;
import android.util.AttributeSet;

import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.widget.values.SectionTitleView;

public class TrueTargetTitleView extends SectionTitleView {
	public TrueTargetTitleView(Context context) {
		super(context);
	}

	public TrueTargetTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TrueTargetTitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * The title comes from a fixed string resource, so every vehicle, null included, yields the
	 * same heading.
	 */
	public void setVehicle(Vehicle vehicle) {
		setTitle(getContext().getString(R.string.true_target));
	}
	
}
