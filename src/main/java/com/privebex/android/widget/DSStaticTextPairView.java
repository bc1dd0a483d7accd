/*
 * Builds a label-and-value row from a left TextView, a right EditText and an optional extra
 * EditText, set up from the view's styleable attributes. handleAttributes sets colors, alignment,
 * editability and the extra field's visibility. It also attaches a watcher that routes every
 * change in the right field back through setRightText, so with dollar formatting on, both typed
 * input and programmatic text are reformatted. The formatRightAsDollar flag is the shared state
 * that decides how setRightText and getUnformattedRightText treat the right text.
 */
package com.privebex.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.privebex.android.helper.Utils;
import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.viewholder.ViewHolder;

public class DSStaticTextPairView extends RelativeLayout
{
    private Context mContext;
    private ViewHolder ui;
    private TextView mLeftTV;
    private EditText mRightET;
    private EditText mRightExtraET;
    /**
     * When true, setRightText formats text through Utils.formatToDollars and
     * getUnformattedRightText parses it back. Change it through setFormatRightAsDollar so the
     * input type follows.
     */
    private boolean formatRightAsDollar = false;

    public DSStaticTextPairView(Context context)
    {
        super(context);
        init(context, null);
    }

    public DSStaticTextPairView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public DSStaticTextPairView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs)
    {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.ds_static_text_pair_view, this, true);

        ui = new ViewHolder(this);

        mLeftTV = ui.getTextView(R.id.left_tv);
        mRightET = ui.getEditText(R.id.right_tv);
        mRightExtraET = ui.getEditText(R.id.right_extra_tv);

        handleAttributes(attrs);
    }

    private void handleAttributes(AttributeSet attrs)
    {
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.DSStaticTextPairView);
        // Each value is read by its fixed index in the DSStaticTextPairView styleable array, so
        // these indices must stay in step with that array's attribute order.
        String leftText = typedArray.getString(7);
        String rightText = typedArray.getString(8);
        String hint = typedArray.getString(5);
        int hintColor = typedArray.getColor(4, Color.GRAY);
        int leftTextColor = typedArray.getColor(1, Color.BLACK);
        int rightTextColor = typedArray.getColor(2, Color.BLACK);
        boolean formatRightAsDollar = typedArray.getBoolean(9, false);
        // The default of 3 matches none of the branches below, so the gravities from the layout
        // stay untouched.
        int gravity = typedArray.getInt(6, 3);
        boolean editable = typedArray.getBoolean(3, false);
        boolean hasExtraText = typedArray.getBoolean(0, false);
        typedArray.recycle();

        mLeftTV.setTextColor(leftTextColor);
        mRightET.setTextColor(rightTextColor);
        setFormatRightAsDollar(formatRightAsDollar);

        // Worked cases: 0 left-aligns both right fields, 1 right-aligns only the left label, and 2
        // does both.
        if (gravity == 0) {//left left
            mRightET.setGravity(Gravity.LEFT);
            mRightExtraET.setGravity(Gravity.LEFT);
        }
        else if (gravity == 1)//right, however the right is always right
        {
            mLeftTV.setGravity(Gravity.RIGHT);
        }
        else if (gravity == 2) {
            mRightET.setGravity(Gravity.LEFT);
            mRightExtraET.setGravity(Gravity.LEFT);
            mLeftTV.setGravity(Gravity.RIGHT);
        }

        // Drops the movement method on both fields. The editable branch below then turns click,
        // cursor and focus on; without that branch these stay as the layout defines them.
        mRightET.setMovementMethod(null);
        mRightExtraET.setMovementMethod(null);

        if (editable)
        {
            mRightET.setClickable(true);
            mRightET.setCursorVisible(true);
            mRightET.setFocusable(true);
            mRightET.setFocusableInTouchMode(true);

            mRightExtraET.setClickable(true);
            mRightExtraET.setCursorVisible(true);
            mRightExtraET.setFocusable(true);
            mRightExtraET.setFocusableInTouchMode(true);
        }

        // The extra field is GONE unless requested, so otherwise it takes no space in the layout.
        if (hasExtraText)
        {
            mRightExtraET.setVisibility(VISIBLE);
        }
        else
        {
            mRightExtraET.setVisibility(GONE);
        }

        mRightET.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // setRightText calls setText, which would fire this watcher again. Detaching the
                // watcher first stops the recursion, and re-adding it afterwards keeps later edits
                // formatted.
                mRightET.removeTextChangedListener(this);
                setRightText(String.valueOf(s), true);
                mRightET.addTextChangedListener(this);
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        // The watcher is attached before the right text is set, so text from XML also passes
        // through setRightText and is formatted.
        mLeftTV.setText(leftText);
        mRightET.setText(rightText);
        mRightET.setHint(hint);
        mRightET.setHintTextColor(hintColor);
    }

    public TextView getLeftTV()
    {
        return mLeftTV;
    }

    public TextView getRightExtraTV()
    {
        // Returns the extra EditText typed as a TextView.
        return mRightExtraET;
    }

    public EditText getRightET() {
        return mRightET;
    }

    public void setRightText(CharSequence text)
    {
        setRightText(text, false);
    }

    /**
     * With acceptInput true, the cursor moves to the end of the newly formatted text. For example,
     * when a keystroke is reformatted and the text grows, typing continues at the end.
     */
    public void setRightText(CharSequence text, boolean acceptInput) {
        CharSequence formattedText;
        if (formatRightAsDollar)
        {
            formattedText = Utils.formatToDollars(text);
        }
        else
        {
            formattedText = text;
        }
        mRightET.setText(formattedText);

        if (acceptInput)
            Selection.setSelection(mRightET.getText(), formattedText.length());
    }

    public void allowEditing(boolean shouldEdit)
    {
        // Editable text uses the link color and disabled text is black, so the color shows whether
        // the value can be changed.
        mRightET.setTextColor(ContextCompat.getColor(mContext, shouldEdit ? R.color.ds_link_color : R.color.black));
        mRightET.setEnabled(shouldEdit);
    }

    public String getRightText() {
        return mRightET.getText().toString();
    }

    public void setMultilineRightText()
    {
        mRightET.setSingleLine(false);
    }

    public void setFormatRightAsDollar(boolean formatRightAsDollar)
    {
        this.formatRightAsDollar = formatRightAsDollar;
        // Switches the input type to numbers only when the flag is enabled; turning the flag off
        // leaves the current input type as it is.
        if (formatRightAsDollar)
            mRightET.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    public long getUnformattedRightText()
    {
        // Without dollar formatting this returns 0 whatever the text holds. Otherwise it parses
        // the shown text through Utils.formatToNumbers, with 0L as the second argument.
        if (formatRightAsDollar)
            return Utils.formatToNumbers(getRightText(), 0L);
        else
            return 0L;
    }
}
