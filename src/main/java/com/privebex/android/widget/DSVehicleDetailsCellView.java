/*
 * Shows a vehicle as a cell with a square photo and three lines of text, inflated from a layout
 * into this LinearLayout. The photo can come from a URL loaded through Picasso, from a drawable or
 * from a resource id. init sets a default icon as the photo view's background, and each setImage
 * variant sets the image content on top of it, so that icon stays behind whatever is loaded.
 */
package com.privebex.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.viewholder.ViewHolder;
import com.squareup.picasso.Picasso;

public class DSVehicleDetailsCellView extends LinearLayout
{
    private Context mContext;
    private ViewHolder ui;
    private SquareImageView mPhotoIV;
    private TextView mFirstTV;
    private TextView mSecondTV;
    private TextView mThirdTV;
    /**
     * init applies this as the photo's background, not as its image.
     */
    private int DEFAULT_IMAGE_ID = R.drawable.camera_header_icon_active;

    public DSVehicleDetailsCellView(Context context)
    {
        super(context);
        init(context, null);
    }

    public DSVehicleDetailsCellView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public DSVehicleDetailsCellView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs)
    {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.vehicle_details_cell, this, true);

        ui = new ViewHolder(this);

        mPhotoIV = (SquareImageView) ui.getView(R.id.photo_iv);
        mFirstTV = ui.getTextView(R.id.first_tv);
        mSecondTV = ui.getTextView(R.id.second_tv);
        mThirdTV = ui.getTextView(R.id.third_tv);

        mPhotoIV.setBackgroundResource(DEFAULT_IMAGE_ID);
    }

    public void setText(String firstText, String secondText, CharSequence thirdText)
    {
        mFirstTV.setText(firstText);
        mSecondTV.setText(secondText);
        mThirdTV.setText(thirdText);
    }

    public void setImage(String url, Drawable defaultPlaceholder)
    {
        // A null or empty URL skips loading and shows the placeholder directly; for example, url
        // "" sets defaultPlaceholder as the image drawable.
        if (url == null || url.length() == 0)
        {
            setImage(defaultPlaceholder);
        }
        else {
            // fit() waits for the view's measured size and resizes the image to it, and
            // centerInside scales the image within those bounds without cropping. The same
            // placeholder shows while loading and if loading fails.
            Picasso.with(mContext)
                    .load(url)
                    .fit()
                    .centerInside()
                    .error(defaultPlaceholder)
                    .placeholder(defaultPlaceholder)
                    .into(mPhotoIV);
        }
    }

    public void setImage(String url)
    {
        // Shows the inactive camera icon while loading; unlike the two-argument version, no error
        // image is given.
        Picasso.with(mContext)
                .load(url)
                .fit()
                .centerInside()
                .placeholder(R.drawable.camera_header_icon_inactive)
                .into(mPhotoIV);
    }

    public void setImage(Drawable resID)
    {
        mPhotoIV.setImageDrawable(resID);
    }

    public void setImage(int resID)
    {
        mPhotoIV.setImageResource(resID);
    }

    public void setOnImageClickListener(View.OnClickListener listener)
    {
        mPhotoIV.setOnClickListener(listener);
    }
}
