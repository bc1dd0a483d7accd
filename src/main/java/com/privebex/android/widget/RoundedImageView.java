/*
 * An image view that rounds the corners of every bitmap passed to setImageBitmap, including
 * bitmaps Picasso delivers through ImageViewTarget. Each bitmap is drawn through a shader into a
 * new ARGB_8888 bitmap of the same size, with corners of radius cornerRadius. A null bitmap is
 * ignored and the current image stays. An error while copying shows photo_loading instead.
 */
package com.privebex.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;

import com.privebex.android.truetarget.R;

public class RoundedImageView extends ImageViewTarget {
    private static final String TAG = "RoundedImageView";
    /**
     * Measured in the bitmap's own pixels, so the rounding on screen grows or shrinks as the view
     * scales the image. A value of 0 gives a square-cornered copy.
     */
    private float cornerRadius = 0f;

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        if(bm != null) {
            try {
                int bmWidth = bm.getWidth();
                int bmHeight = bm.getHeight();

                // CLAMP maps the bitmap at its own size, and the rectangle matches that size, so
                // the whole image is drawn once.
                BitmapShader shader = new BitmapShader(bm, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setShader(shader);

                RectF rect = new RectF(0.0f, 0.0f, bmWidth, bmHeight);

                // A new bitmap the size of the source is allocated for each image, which is where
                // memory can run out.
                Bitmap localBitmap = Bitmap.createBitmap(bmWidth, bmHeight, Bitmap.Config.ARGB_8888);
                Canvas localCanvas = new Canvas(localBitmap);
                localCanvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
                super.setImageBitmap(localBitmap);
            } catch (OutOfMemoryError e) {
                Log.e(TAG, "OutOfMemoryError: " + e);
                if(getResources() != null) {
                    super.setImageDrawable(getResources().getDrawable(R.drawable.photo_loading));
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e);
                if(getResources() != null) {
                    super.setImageDrawable(getResources().getDrawable(R.drawable.photo_loading));
                }
            }
        }
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    /**
     * A new radius only affects bitmaps set after this call; the image already shown is not
     * redrawn.
     */
    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }
}
