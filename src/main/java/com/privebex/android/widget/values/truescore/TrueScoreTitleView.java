/*
 * Section heading for the performance block. setVehicle ignores its argument, null included, and
 * always sets one fixed title. The constructors only delegate to SectionTitleView.
 */
package com.privebex.android.widget.values.truescore;

import android.content.Context;
import android.util.AttributeSet;

import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.widget.values.SectionTitleView;

public class TrueScoreTitleView extends SectionTitleView {

  public TrueScoreTitleView(Context context) {
    super(context);
  }

  public TrueScoreTitleView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public TrueScoreTitleView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void setVehicle(Vehicle vehicle) {
    setTitle("Vehicle Performance");
  }

}
