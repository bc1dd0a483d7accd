/*
 * Reuses the equipment-group adapter's binding and selection rules and replaces only the step that
 * runs after a change, so that the filter activity recomputes its total.
 */
package com.privebex.android.truetarget.adapter;

import com.privebex.android.truetarget.FilterBookEvaluationActivity;
import com.privebex.android.truetarget.domain.book.dtv.BookOptionAdjustmentDTV;

import java.util.List;

/**
 * The book equipment groups of FilterBookEvaluationActivity: each change recalculates its total price.
 */
public class AddDeductsListAdapter extends BookOptionAdjustmentAdapter {

    private final FilterBookEvaluationActivity activity;

    public AddDeductsListAdapter(FilterBookEvaluationActivity activity, List<BookOptionAdjustmentDTV> adjustments) {
        super(activity, adjustments);
        this.activity = activity;
    }

    @Override
    protected void changed() {
        // select() calls this after updating the selection and before redrawing, so the total
        // already sees the new choice.
        activity.calculateTotalPrice();
    }
}
