/*
 * Shows a titled group of radio buttons whose options are supplied at run time. The title comes
 * from the view's styleable XML attribute. setRadioButtons replaces the buttons with one per
 * string and stores the array and the listener. The change listener installed in init then reads
 * both to report each selection as a position plus its label. Because each button's id is its
 * array index, ids, positions and indexes into values all line up.
 */
package com.privebex.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privebex.android.helper.OnRadioButtonSelectListener;
import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.viewholder.ViewHolder;

public class DSRadioButtonsView extends RelativeLayout
{
    private Context mContext;
    private ViewHolder ui;
    private TextView mTitleTV;
    private RadioGroup mRadioGroup;
    private String[] values;
    private OnRadioButtonSelectListener onRadioButtonSelectListener;

    public DSRadioButtonsView(Context context)
    {
        super(context);
        init(context, null);
    }

    public DSRadioButtonsView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public DSRadioButtonsView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs)
    {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.ds_radio_buttons_view, this, true);

        ui = new ViewHolder(this);

        mTitleTV = ui.getTextView(R.id.title_tv);
        mRadioGroup = (RadioGroup) ui.getView(R.id.radio_group);

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // The listener field is null until setRadioButtons runs, so changes before then
                // are not reported; checkedId is used directly as an index into values.
                if (onRadioButtonSelectListener != null)
                    onRadioButtonSelectListener.onItemSelected(checkedId, values[checkedId]);
            }
        });

        handleAttributes(attrs);
    }

    private void handleAttributes(AttributeSet attrs)
    {
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.DSRadioButtonsView);
        // Reads the first attribute of the DSRadioButtonsView styleable as the title; a missing
        // attribute gives null, which leaves the title empty.
        String title = typedArray.getString(0);
        typedArray.recycle();

        setTitle(title);
    }

    public TextView getTitleTV()
    {
        return mTitleTV;
    }

    public void setTitle(String title)
    {
        mTitleTV.setText(title);
    }

    public void setRadioButtons(String[] values, OnRadioButtonSelectListener onRadioButtonSelectListener)
    {
        this.values = values;
        this.onRadioButtonSelectListener = onRadioButtonSelectListener;

        // Clears earlier buttons, so repeated calls replace the options rather than append to
        // them.
        mRadioGroup.removeAllViews();
        for (int i = 0; i < values.length; i++)
        {
            RadioButton radioButton = new RadioButton(mContext);
            radioButton.setText(values[i]);
            // The id equals the index. For example, values {"A","B","C"} gives buttons with ids 0,
            // 1 and 2, so selecting "C" reports 2 together with values[2].
            radioButton.setId(i);
            // Only the first button starts checked; an empty array leaves the group with no
            // buttons.
            radioButton.setChecked((i == 0));
            mRadioGroup.addView(radioButton);
        }
    }

    public void setSelectedRadioButton(int position)
    {
        // Positions at or beyond the number of buttons are ignored; checking a button makes the
        // RadioGroup uncheck the previously checked one.
        if (position < mRadioGroup.getChildCount())
        {
            RadioButton radioButton = (RadioButton) mRadioGroup.getChildAt(position);
            radioButton.setChecked(true);
        }
    }

    public int getSelectedId()
    {
        // Returns the checked button's id, which equals its position, or -1 when nothing is
        // checked.
        return mRadioGroup.getCheckedRadioButtonId();
    }
}
