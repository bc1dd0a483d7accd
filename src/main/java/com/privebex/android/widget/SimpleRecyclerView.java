/*
 * Every constructor calls init, so a LinearLayoutManager is installed whether the view is built in
 * code or inflated from XML. Callers only need to set an adapter.
 */
package com.privebex.android.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that lays its items out in a vertical list.
 */
public class SimpleRecyclerView extends RecyclerView {
    public SimpleRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public SimpleRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SimpleRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // LinearLayoutManager built from a Context alone uses vertical orientation.
        setLayoutManager(new LinearLayoutManager(context));
    }
}
