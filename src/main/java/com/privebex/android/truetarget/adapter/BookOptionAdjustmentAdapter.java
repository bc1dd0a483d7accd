/*
 * Binds one equipment group's adjustments to check box rows that show a name and a whole-number
 * value. A user click changes the selection on the shared adjustment objects, calls changed() so
 * the owning screen can react, and then redraws the group. OPTIONS items toggle on their own; any
 * other group behaves like radio buttons over this adapter's list.
 */
package com.privebex.android.truetarget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.privebex.android.helper.NumberParser;
import com.privebex.android.helper.StringFormatHelper;
import com.privebex.android.truetarget.BookoutActivity;
import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.book.dtv.BookOptionAdjustmentDTV;
import com.privebex.android.truetarget.viewholder.ViewHolder;

import java.util.List;

/**
 * One group of one book source's equipment (drivetrain, engine, transmission or options) with its
 * add/deduct values. Drivetrain, engine and transmission are single choice within the group;
 * options toggle. Disabled items can't be changed. Each change redraws the bookout list (or, in a subclass, what changed() does).
 */
public class BookOptionAdjustmentAdapter extends ArrayAdapter<BookOptionAdjustmentDTV> {

    private final Context activity;
    private final List<BookOptionAdjustmentDTV> adjustments;

    public BookOptionAdjustmentAdapter(BookoutActivity activity, List<BookOptionAdjustmentDTV> adjustments, String source) {
        // The cast selects the protected constructor; the source argument is not kept.
        this((Context) activity, adjustments);
    }

    protected BookOptionAdjustmentAdapter(Context activity, List<BookOptionAdjustmentDTV> adjustments) {
        super(activity, R.layout.book_option_adjustment_item, adjustments);
        this.activity = activity;
        this.adjustments = adjustments;
    }

    /**
     * Default reaction to a selection change; subclasses override it to update their own screen.
     */
    protected void changed() {
        BookoutActivity.refreshAdapter();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.book_option_adjustment_item, null);
            convertView.setTag(new ViewHolder(convertView));
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        final BookOptionAdjustmentDTV adjustment = adjustments.get(position);

        CheckBox checkBox = holder.getCheckBox(R.id.book_option_checkbox);
        // Checked and enabled come only from the adjustment, so a recycled row shows the state of
        // its new item.
        checkBox.setChecked(adjustment.isSelected());
        checkBox.setEnabled(adjustment.isEnabled());
        // A click listener rather than a checked-change listener, so the setChecked calls made
        // while binding trigger no selection.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(adjustment);
            }
        });
        holder.getTextView(R.id.book_option_name).setText(adjustment.getName());
        // The value text is parsed as a double and truncated toward zero, so "-150.75" shows as an
        // adjustment of -150.
        holder.getTextView(R.id.book_option_value).setText(StringFormatHelper.formatAdjust(NumberParser.parseDouble(adjustment.getValue()).intValue()));
        return convertView;
    }

    private void select(BookOptionAdjustmentDTV adjustment) {
        if ("OPTIONS".equals(adjustment.getOptionsName())) {
            adjustment.setSelected(!adjustment.isSelected());
        } else {
            for (BookOptionAdjustmentDTV item : adjustments) {
                // Compares by identity, so exactly the clicked item ends up selected and all
                // others in the group are cleared, including one already selected.
                item.setSelected(item == adjustment);
            }
        }
        // changed() runs before the redraw, so any recalculation sees the new selection.
        changed();
        notifyDataSetChanged();
    }
}
