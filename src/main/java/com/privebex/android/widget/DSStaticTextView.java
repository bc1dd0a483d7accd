/*
 * Shows a read-only row with a text view and an icon image, inflated from a layout into this
 * RelativeLayout. It reads no XML attributes. Callers set the hint, the icon and separate click
 * listeners for text and icon through the public methods, and getTextView exposes the label for
 * anything else, such as setting its text.
 */
package com.privebex.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.viewholder.ViewHolder;

public class DSStaticTextView extends RelativeLayout
{
    private Context mContext;
    private ViewHolder ui;
    private TextView mTextView;
    private ImageView mImageView;

    public DSStaticTextView(Context context)
    {
        super(context);
        init(context, null);
    }

    public DSStaticTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public DSStaticTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * attrs is accepted for the constructor chain but is not used here. The layout is inflated and
     * both child views are looked up once, so every public method can use them directly.
     */
    private void init(Context context, AttributeSet attrs)
    {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.ds_static_text_view, this, true);

        ui = new ViewHolder(this);
        mTextView = ui.getTextView(R.id.text_view);
        mImageView = ui.getImageView(R.id.icon_iv);
    }

    public TextView getTextView()
    {
        return mTextView;
    }

    public void setHint(String hint)
    {
        mTextView.setHint(hint);
    }

    public void setIcon(int rid)
    {
        // Sets the icon as a background, so it is drawn stretched to the image view's bounds
        // rather than scaled as an image source.
        mImageView.setBackgroundResource(rid);
    }

    public void setIcon(Drawable icon)
    {
        mImageView.setBackground(icon);
    }

    public void setOnTextClickListener(View.OnClickListener listener)
    {
        // Text and icon have separate listeners, so a row can react differently to a tap on each.
        mTextView.setOnClickListener(listener);
    }

    public void setOnImageClickListener(View.OnClickListener listener)
    {
        mImageView.setOnClickListener(listener);
    }
}
