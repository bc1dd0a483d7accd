/*
 * Shows one editable, swipe-to-delete list of recondition line items (key text plus amount) for
 * either deductions or additions, and keeps a single blank row at the end for new entry. getView
 * binds each row to its ReconditionEstimateItem, and the text watchers write each edit straight
 * back into that item. When the last row stops being blank, addCandidate appends a fresh one, up
 * to maxReconItems, and records which row should take focus next. Every edit, focus change or
 * delete also reports to the vehicle listener and closes any open swipe rows.
 */
package com.privebex.android.truetarget.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.ArraySwipeAdapter;
import com.daimajia.swipe.implments.SwipeItemAdapterMangerImpl;
import com.privebex.android.helper.OnVehicleItemEventListener;
import com.privebex.android.helper.StringFormatHelper;
import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.OnValueChangedListener;
import com.privebex.android.truetarget.domain.ReconditionEstimateItem;
import com.privebex.android.truetarget.viewholder.ViewHolder;
import com.privebex.android.widget.MyEditView;

import java.util.ArrayList;
import java.util.Currency;
import java.util.Locale;

public class EstimateReconListAdapter extends ArraySwipeAdapter<ReconditionEstimateItem> {

    private static final String ZERO_VALUE = "0";
    private Context context;
    private ArrayList<ReconditionEstimateItem> listItems;
    private String itemType;
    /**
     * Upper bound on rows, the blank candidate row included; addCandidate adds nothing once the
     * list reaches this size.
     */
    private int maxReconItems;
    /**
     * Static, so every instance of this adapter shares it: the deductions list and the additions
     * list read the same value, and isFocusDeductions says which list it belongs to.
     */
    private static int focusPosition;
    private static boolean isFocusDeductions;
    private OnValueChangedListener valueChangedListener;
    private OnVehicleItemEventListener onVehicleItemEventListener;
    private static final int MAX_LENGTH = 8;
    static final int POSITION_0  = 0;

    /**
     * Gates focus in getView: while false, the row matching focusPosition has its focus cleared
     * instead of requested. Nothing in this class sets it to true.
     */
    public boolean isInitialized = false;

    /**
     * Tracks which swipe rows are open, so closeAllItems can shut them all and recycled views keep
     * the right open state.
     */
    private SwipeItemAdapterMangerImpl swipeItemAdapterManger = new SwipeItemAdapterMangerImpl(this);

    public EstimateReconListAdapter(Context context, ArrayList<ReconditionEstimateItem> items, int resourceId, String listType,int maxReconItems, int quantity, OnVehicleItemEventListener onVehicleItemEventListener) {
        super(context, resourceId, items);

        this.context = context;
        this.listItems = items;
        this.itemType = listType;
        this.maxReconItems = maxReconItems;
        this.onVehicleItemEventListener = onVehicleItemEventListener;

        // getItem and getCount read listItems rather than the superclass's copy, so a null list is
        // replaced with an empty one here.
        if(listItems == null){
            listItems = new ArrayList<ReconditionEstimateItem>();
        }
        // Only deduction and addition lists get a starting blank row when empty; any other list
        // type starts with zero rows.
        if(listType.equals(context.getResources().getString(R.string.recon_type_deduction)) || listType.equals(context.getResources().getString(R.string.recon_type_addition))) {
            if (listItems != null && listItems.size() == 0) {
                addCandidate(POSITION_0);
            }
        }

        isInitialized = false;
    }

    @Override
    public ReconditionEstimateItem getItem(int position) {
        return listItems.get(position);
    }

    private SwipeLayout.SwipeListener swipeListener = new SwipeLayout.SwipeListener() {
        @Override
        public void onStartOpen(SwipeLayout swipeLayout) {
            // Any swipe that begins tells the vehicle listener, passing this adapter, before the
            // row opens.
            onVehicleItemEventListener.onItemSwipeOpen(EstimateReconListAdapter.this);
        }

        @Override
        public void onOpen(SwipeLayout swipeLayout) {

        }

        @Override
        public void onStartClose(SwipeLayout swipeLayout) {

        }

        @Override
        public void onClose(SwipeLayout swipeLayout) {

        }

        @Override
        public void onUpdate(SwipeLayout swipeLayout, int i, int i1) {

        }

        @Override
        public void onHandRelease(SwipeLayout swipeLayout, float v, float v1) {

        }
    };

    @Override
    public int getSwipeLayoutResourceId(int i) {
        return R.id.swipe_view;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The item type is appended to each accessibility description, so deduction and addition
        // views have different descriptions.
        parent.setContentDescription(context.getString(R.string.list_item_content_description) + itemType);
        final ReconditionEstimateItem lineItem = getItem(position);
        View view = null;
        final SwipeLayout swipeLayout;

        // A new row gets its swipe setup once: the drawer lies under the content and opens from
        // the right edge to reveal bottom_wrapper, which holds the delete button. A recycled row
        // only has its swipe state rebound to the new position.
        if (convertView == null) {
            view = View.inflate(context, R.layout.estimate_recon_list_layout, null);
            view.setTag(new ViewHolder(view));
            swipeLayout = (SwipeLayout) view.findViewById(R.id.swipe_view);
            swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            swipeLayout.addDrag(SwipeLayout.DragEdge.Right, view.findViewById(R.id.bottom_wrapper));
            swipeLayout.addSwipeListener(swipeListener);

            swipeItemAdapterManger.initialize(view, position);
        } else {
            view = convertView;
            swipeLayout = (SwipeLayout) convertView.findViewById(R.id.swipe_view);
            swipeItemAdapterManger.updateConvertView(view, position);
        }

        final ViewHolder holder = (ViewHolder) view.getTag();

        final MyEditView keyTextView = holder.getMyEditText(R.id.est_key_text);
        final MyEditView valueTextView;

        // Watchers are added again on every bind, so the old ones are cleared first; otherwise a
        // recycled row's watchers, which captured another position's lineItem, would keep writing
        // into that item.
        keyTextView.clearTextChangedListeners();
        keyTextView.setContentDescription(context.getString(R.string.estimate_key_content_description) + itemType);

        valueTextView = holder.getMyEditText(R.id.est_value_text);
        valueTextView.clearTextChangedListeners();
        valueTextView.setContentDescription(context.getString(R.string.estimate_value_content_description) + itemType);

        final TextView reconTitle = holder.getTextView(R.id.est_item_title);
        // Any type other than the deduction string is titled as additions.
        if (getItemType().equals(context.getResources().getString(R.string.recon_type_deduction))) {
            reconTitle.setText(R.string.recon_title_deductions);
        } else {
            reconTitle.setText(R.string.recon_title_additions);
        }

        String currencySymbol = "";
        // The symbol is looked up from the default locale on every bind.
        try {
            Currency currency = Currency.getInstance(Locale.getDefault());
            currencySymbol = currency.getSymbol();
        } catch (IllegalArgumentException e) {
            // No country in the default locale, so no symbol is shown.
        }
        holder.getMyTextView(R.id.currency).setText(currencySymbol);
        // Only the first row shows the section title, and the additions title gets 30 px of top
        // padding to separate it from the list above.
        if(position == POSITION_0) {
            reconTitle.setVisibility(View.VISIBLE);
            if (reconTitle.getText().equals(context.getResources().getString(R.string.recon_title_additions))) {
                reconTitle.setPadding(0, 30, 0, 0);
            }
        } else {
            reconTitle.setVisibility(View.GONE);
        }

        // Gaining or losing focus in either field reports to the listener and closes every open
        // swipe row.
        View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onVehicleItemEventListener.onItemSwipeOpen(EstimateReconListAdapter.this);
                closeAllItems();
            }
        };

        keyTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                lineItem.setKey(keyTextView.getText().toString());
                // Typing into the blank last row makes it non-blank, so a new blank row is
                // appended. The argument is the old last index, which becomes focusPosition; for
                // example, with rows 0..2 it is 2, the row being edited.
                if(!lastEmptyItemExists()) {
                    addCandidate(listItems.size() - 1);
                }
                // Swiping is allowed only while the row has text in either field, so a blank row
                // cannot be swiped open to reveal delete.
                swipeLayout.setRightSwipeEnabled(keyTextView.length() > 0 || valueTextView.length() > 0);
                onVehicleItemEventListener.onItemSwipeOpen(EstimateReconListAdapter.this);
                closeAllItems();
            }
        });

        keyTextView.setOnFocusChangeListener(onFocusChangeListener);
        valueTextView.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The value field is capped at 8 characters. The filter is set on each change, so
                // it applies from the first edit after binding.
                valueTextView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH)});
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The raw text is stored as is; any formatting happens when the row is bound,
                // through removeTrailingFraction.
                lineItem.setValue(valueTextView.getText().toString());
                if (!lastEmptyItemExists()) {
                    addCandidate(listItems.size()-1);
                }
                if (valueChangedListener != null) {
                    valueChangedListener.onValueChanged();
                }
                swipeLayout.setRightSwipeEnabled(keyTextView.length() > 0 || valueTextView.length() > 0);
                onVehicleItemEventListener.onItemSwipeOpen(EstimateReconListAdapter.this);
                closeAllItems();
            }
        });

        valueTextView.setOnFocusChangeListener(onFocusChangeListener);
        swipeLayout.setRightSwipeEnabled(keyTextView.length() > 0 || valueTextView.length() > 0);

        // position is captured when the row is bound. Deleting removes that index, then re-adds a
        // blank row if the list no longer ends with one, for instance after deleting the only
        // blank row, and moves focus to the deleted slot.
        holder.getButton(R.id.est_item_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listItems.remove(position);
                if(!lastEmptyItemExists()) {
                    addCandidate(position);
                }
                notifyDataSetChanged();
                closeAllItems();
            }
        });

        // The watchers are already attached, so these setText calls fire afterTextChanged during
        // binding. That writes the shown text back into lineItem and can append a candidate row.
        keyTextView.setText(lineItem.getKey());
        String value = null;
        if(lineItem.getValue() != null) {
            value = StringFormatHelper.removeTrailingFraction(lineItem.getValue());
            // A formatted value that contains the not_a_number string is shown as "0". A null
            // value leaves the field empty.
            if(value.contains(context.getString(R.string.not_a_number))){
                value = ZERO_VALUE;
            }
        }

        valueTextView.setText(value);
        // && binds tighter than ||, so this holds when the row is at focusPosition and the shared
        // flag matches this list's type: true for deductions, false for additions.
        if(getItemType().equals(context.getResources().getString(R.string.recon_type_deduction)) && position == focusPosition && isFocusDeductions ||
                getItemType().equals(context.getResources().getString(R.string.recon_type_addition)) && position == focusPosition && !isFocusDeductions ) {
            if(isInitialized) {
                keyTextView.requestFocus();
                // The cursor is put at the end of the existing key text.
                keyTextView.setSelection(keyTextView.getText().length());
            }else{
                keyTextView.clearFocus();
            }
        }

        return view;
    }

    /**
     * True when the last row has a blank key and a blank value, where null or whitespace only both
     * count as blank. For example, key "  " with value null counts as empty.
     */
    private boolean lastEmptyItemExists() {
        // An empty list has no blank candidate row yet
        if (listItems.isEmpty()) {
            return false;
        }
        ReconditionEstimateItem lastItem = getItem(listItems.size()-1);
        return (lastItem.getKey() == null || lastItem.getKey().trim().length() < 1) && (lastItem.getValue() == null || lastItem.getValue().trim().length() < 1);

    }

    public void addCandidate(int position){
        // At the cap, nothing is added, focus is unchanged and no refresh happens.
        if(listItems.size() < maxReconItems) {
            ReconditionEstimateItem new_item = new ReconditionEstimateItem();
            new_item.setKey("");
            // The new row always goes at the end. The position argument only sets which row takes
            // focus, not where the row is inserted.
            listItems.add(listItems.size(), new_item);
            focusPosition = position;
            if (getItemType().equals(context.getResources().getString(R.string.recon_type_deduction))) {
                isFocusDeductions = true;
            } else {
                isFocusDeductions = false;
            }
            notifyDataSetChanged();
        }
    }
    
    /**
     * Returns the live backing list; changes made by callers show up in the adapter.
     */
    public ArrayList<ReconditionEstimateItem> getValues() {
        return listItems;
    }

    public String getItemType() {
        return itemType;
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    public void setValueChangedListener(OnValueChangedListener valueChangedListener) {
        this.valueChangedListener = valueChangedListener;
    }

     @Override
     public void closeAllItems() {
         swipeItemAdapterManger.closeAllItems();
     }

}
