/*
 * A horizontal, centered bar holding an indeterminate spinner and a message, created hidden (GONE)
 * so callers choose when to show it. setText and getText go straight to the inner TextView.
 */
package com.privebex.android.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privebex.android.helper.Utils;
import com.privebex.android.truetarget.R;

public class LoadingHeaderView extends LinearLayout {

    private TextView textView;

    public LoadingHeaderView(Context context) {
        super(context);
        initView(context);
    }

    public LoadingHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        Resources resources = context.getResources();
        float density = resources.getDisplayMetrics().density;
        setGravity(Gravity.CENTER);
        setBackgroundColor(Utils.getColor(context, R.color.color_selection_background_light_gray));
        setOrientation(HORIZONTAL);
        setVisibility(View.GONE);
        // One dp in pixels, truncated. On a density of 2.75 this gives 2 px, and on 1.5 it gives 1
        // px.
        int padding = (int) (1 * density);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        // The spinner is a 24dp square; at density 3 that is 72 px on each side.
        int progressBarWidth = (int)(24 * density);
        progressBar.setLayoutParams(new LayoutParams(progressBarWidth, progressBarWidth));
        // The top padding is twice the others, which shifts the spinner down slightly inside its
        // square.
        progressBar.setPadding(padding, padding * 2, padding, padding);
        addView(progressBar);

        textView = new TextView(context);
        addView(textView);
        textView.setTextColor(resources.getColor(R.color.black));
        textView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textView.setPadding(padding, padding, padding, padding);

    }

    public void setText(String message) {
        textView.setText(message);
    }

    public CharSequence getText() {
        return textView.getText();
    }
}
