/*
 * Builds an expandable list with one group per book source. Each group header shows the source's
 * current price, its booked state and a book/unbook button, and the children are the rows of that
 * source's merge adapter. Groups are mapped to sources by the key order of sourceAndAdapter, and
 * bookedOut is read by the same position, so the two must stay aligned. Prices are the original
 * price worked out in the constructor plus the options selected now.
 */
package com.privebex.android.truetarget.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;

import com.commonsware.cwac.merge.MergeAdapter;
import com.privebex.android.helper.NumberParser;
import com.privebex.android.helper.StringFormatHelper;
import com.privebex.android.truetarget.BookoutActivity;
import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.book.dtv.Valuation;
import com.privebex.android.truetarget.viewholder.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One group per book source that has adjustments: the source name, its total price with the
 * options as now selected, its booked state and a button that books it out or unbooks it. The
 * children are the rows of the source's merge adapter (group headers and option rows).
 */
public class BookoutAdapter extends BaseExpandableListAdapter {

    private final BookoutActivity activity;
    private final BookoutActivity.BookValues bookValues;
    private final Vehicle vehicle;
    /** Each source's valuation total less the adjustments selected when the list was built. */
    private final Map<String, Double> originalPrices = new HashMap<>();

    public BookoutAdapter(BookoutActivity activity, BookoutActivity.BookValues bookValues, Vehicle vehicle) {
        this.activity = activity;
        this.bookValues = bookValues;
        this.vehicle = vehicle;
        // For example, a total of 20000 with selected adjustments adding 1500 stores 18500. Every
        // source shown as a group needs an entry here, because getGroupView unboxes the stored
        // value.
        for (String source : bookValues.bookAndAdjustments.keySet()) {
            originalPrices.put(source, NumberParser.parseDouble(vehicle.getValuation(source).getTotalPrice())
                    - activity.getTotalOptionsPrice(bookValues.bookAndAdjustments.get(source)));
        }
    }

    private List<String> getSources() {
        // A new list from the map's key order on every call; group positions are indexes into that
        // order.
        return new ArrayList<>(bookValues.sourceAndAdapter.keySet());
    }

    private MergeAdapter getMergeAdapter(int groupPosition) {
        return bookValues.sourceAndAdapter.get(getSources().get(groupPosition));
    }

    @Override
    public int getGroupCount() {
        return bookValues.sourceAndAdapter.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return getMergeAdapter(groupPosition).getCount();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getSources().get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getMergeAdapter(groupPosition).getItem(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, which matches hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.bookout_group_item, null);
            convertView.setTag(new ViewHolder(convertView));
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        final String source = getSources().get(groupPosition);
        final boolean bookedOut = bookValues.bookedOut.get(groupPosition);
        Valuation valuation = vehicle.getValuation(source);

        holder.getTextView(R.id.sectionHeaderImg).setText(vehicle.getDisplayText(source));
        // As BookoutActivity.calculateTotalPrice(): the options as now selected on top of a positive original price.
        double originalPrice = originalPrices.get(source);
        // With an original price of 18500 and options now adding 2000, the header shows 20500.
        // When the original is 0 or negative, the valuation's own total is shown instead.
        holder.getMyTextView(R.id.bookout_status).setText(originalPrice > 0 ? StringFormatHelper.formatPriceWithNAForZero(
                originalPrice + activity.getTotalOptionsPrice(bookValues.bookAndAdjustments.get(source)))
                : StringFormatHelper.formatPriceWithNAForZero(valuation.getTotalPrice()));
        // The alert marks a source that isn't booked out yet.
        holder.getImageView(R.id.bookout_alert).setVisibility(bookedOut ? View.GONE : View.VISIBLE);
        holder.getImageView(R.id.expand_book).setRotation(isExpanded ? 180 : 0);

        Button bookoutButton = holder.getButton(R.id.bookout_button);
        bookoutButton.setText(bookedOut ? R.string.bookout_unbook : R.string.bookout_title);
        // Booking is blocked while the valuation's style is missing.
        bookoutButton.setEnabled(!valuation.isMissingStyle());
        bookoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.setResult(source);
                // Sends "0" to unbook a source that is booked and "1" to book one that isn't,
                // using the flag captured when this header was bound.
                activity.saveBookOutStatus(source, bookValues.bookAndAdjustments.get(source), bookedOut ? "0" : "1", true);
            }
        });
        return convertView;
    }

    /**
     * Rows come from different adapters of the merge adapter, so none is recycled.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return getMergeAdapter(groupPosition).getView(childPosition, null, parent);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Option rows handle their own clicks through their check boxes, so no child is selectable
        // in the list.
        return false;
    }
}
