/*
 * Inflates the section_header layout into itself and keeps the TextView found under the id
 * sectionHeaderImg, which setText writes to. Both constructors run init before any setText, so
 * titleView is set before use.
 */
package com.privebex.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privebex.android.truetarget.R;

/**
 * Section header row (the section_header layout) whose title is set in code.
 */
public class SectionHeaderView extends LinearLayout {
    private TextView titleView;

    public SectionHeaderView(Context context, String title) {
        super(context);
        init(context);
        setText(title);
    }

    public SectionHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Passing true attaches the inflated views to this LinearLayout, so findViewById on the
        // next line searches them.
        LayoutInflater.from(context).inflate(R.layout.section_header, this, true);
        titleView = findViewById(R.id.sectionHeaderImg);
    }

    public void setText(String title) {
        titleView.setText(title);
    }
}
