/*
 * Lets Picasso load straight into an image view used as its Target. A loaded bitmap goes through
 * setImageBitmap, which subclasses such as RoundedImageView can override. A failed load shows the
 * photo_loading drawable, and the placeholder callback leaves the current image unchanged.
 */
package com.privebex.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.privebex.android.truetarget.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class ImageViewTarget extends AppCompatImageView implements Target {

    public ImageViewTarget(Context context) {
        super(context);
    }

    public ImageViewTarget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ImageViewTarget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBitmapLoaded (Bitmap bitmap, Picasso.LoadedFrom from) {
        setImageBitmap(bitmap);
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        setImageResource(R.drawable.photo_loading);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        //do nothing
    }
}
