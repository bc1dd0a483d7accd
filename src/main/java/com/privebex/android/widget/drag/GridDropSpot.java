/*
 * Adds no drawing, measuring or state to View. It only provides the three standard constructors,
 * so it can be built in code or from layout XML, with or without a default style attribute.
 */
package com.privebex.android.widget.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Empty cell of the photo grid that marks where a dragged photo can be dropped.
 */
public class GridDropSpot extends View {
    public GridDropSpot(Context context) {
        super(context);
    }

    public GridDropSpot(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridDropSpot(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
