/*
 * Builds an input row from an EditText with an icon image beside it, by inflating a layout into
 * this RelativeLayout. Every constructor funnels into init, which inflates the layout, looks up
 * the two child views through ViewHolder and then applies the standard text and hint XML
 * attributes. Because of that order, the public setters and getters can all assume both child
 * fields are set.
 */
package com.privebex.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.viewholder.ViewHolder;

public class DSEditTextView extends RelativeLayout
{
    private Context mContext;
    private ViewHolder ui;
    private EditText mEditText;
    private ImageView mImageView;

    public DSEditTextView(Context context)
    {
        super(context);
        init(context, null);
    }

    public DSEditTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public DSEditTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs)
    {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this with true attaches the inflated views as children of this layout, so the id
        // lookups below find them under this view.
        inflater.inflate(R.layout.ds_edit_text_view, this, true);

        ui = new ViewHolder(this);

        mEditText = ui.getEditText(R.id.text_input_et);
        mImageView = ui.getImageView(R.id.icon_iv);

        handleAttributes(attrs);
    }

    private void handleAttributes(AttributeSet attrs)
    {
        // Index 0 of the returned TypedArray holds android:text and index 1 holds android:hint,
        // following the order of this array; the getString calls below depend on that order.
        int[] attrsArray = new int[] {
                android.R.attr.text,
                android.R.attr.hint
        };

        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, attrsArray);
        String text = typedArray.getString(0);
        String hint = typedArray.getString(1);
        typedArray.recycle();

        setText(text);
        setHint(hint);
    }

    public void setText(String text)
    {
        mEditText.setText(text);
    }

    public String getText()
    {
        // Copies the current Editable into a String, so later edits do not change the returned
        // value.
        return mEditText.getText().toString();
    }

    public EditText getEditText()
    {
        return mEditText;
    }

    public void setHint(String hint)
    {
        mEditText.setHint(hint);
    }

    public void setIcon(int rid)
    {
        // The icon is set as the image view's background, not its image source, so it is drawn to
        // the view's full bounds.
        mImageView.setBackgroundResource(rid);
    }

    public void setIcon(Drawable icon)
    {
        mImageView.setBackground(icon);
    }

    public void setOnImageClickListener(View.OnClickListener listener)
    {
        mImageView.setOnClickListener(listener);
    }
}
