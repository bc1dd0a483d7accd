/*
 * AppCompatTextView subclass that adds only the code and layout-XML constructors, so it behaves
 * exactly as its parent.
 */
package com.privebex.android.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MyTextView extends AppCompatTextView {
    public MyTextView(Context context) {
        super(context);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
