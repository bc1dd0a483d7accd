/*
 * Section heading for the stocking block. setVehicle ignores its argument, null included, and
 * always sets the same fixed title. The constructors only pass through to SectionTitleView.
 */
package com.privebex.android.widget.values.stockingValues;

import android.content.Context;
import android.util.AttributeSet;

import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.widget.values.SectionTitleView;

public class StockingTitleView extends SectionTitleView {

  public StockingTitleView(Context context) {
    super(context);
  }

  public StockingTitleView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public StockingTitleView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void setVehicle(Vehicle vehicle) {
    setTitle("STOCKING INFORMATION");
  }
}
