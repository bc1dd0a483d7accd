/*
 * Builds view pieces in code: rectangle backgrounds with selected corners rounded, colors and
 * drawables with fallbacks, dp-to-pixel conversion, circle bitmaps, display sizes and a network
 * check. Each shape method passes four corner flags to getCornerRadii, which fills the eight-value
 * radius array that GradientDrawable takes. The corner radius is 4dp, converted once through
 * dpToPx with the first caller's context and then cached for later calls.
 */
package com.privebex.android.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.privebex.android.truetarget.TrueTargetApplication;

/**
 * A utility class to programmatically generate view stuff
 */
public class ViewUtils {

    /**
     * Pixel value of 4dp, computed on first use and reused afterwards without being recomputed for
     * a different context.
     */
    private static Integer cornerRadius;

    private static GradientDrawable createGradientDrawable(float[] radii) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadii(radii);
        return gradientDrawable;
    }

    public static GradientDrawable getSquaredRectangle(Context context) {
        return createGradientDrawable(getCornerRadii(context, false, false, false, false));
    }

    public static GradientDrawable getTopRoundedRectangle(Context context) {
        return createGradientDrawable(getCornerRadii(context, true, true, false, false));
    }

    public static GradientDrawable getBottomRoundedRectangle(Context context) {
        return createGradientDrawable(getCornerRadii(context, false, false, true, true));
    }

    public static GradientDrawable getLeftRoundedRectangle(Context context) {
        return createGradientDrawable(getCornerRadii(context, true, false, false, true));
    }

    public static GradientDrawable getTopLeftRoundedRectangle(Context context) {
        return createGradientDrawable(getCornerRadii(context, true, false, false, false));
    }

    public static GradientDrawable getRightRoundedRectangle(Context context) {
        return createGradientDrawable(getCornerRadii(context, false, true, true, false));
    }

    public static GradientDrawable getTopRightRoundedRectangle(Context context) {
        return createGradientDrawable(getCornerRadii(context, false, true, false, false));
    }

    /**
     * Flags run clockwise from the top-left corner.
     */
    private static float[] getCornerRadii(Context context,
                                          boolean topLeft,
                                          boolean topRight,
                                          boolean bottomRight,
                                          boolean bottomLeft) {
        if (cornerRadius == null) {
            cornerRadius = dpToPx(context, 4);
        }
        // GradientDrawable takes an x and y radius per corner in the order top-left, top-right,
        // bottom-right, bottom-left, so each flag fills two slots. For example,
        // getLeftRoundedRectangle at density 2.0 gives {8,8,0,0,0,0,8,8}.
        return new float[] { topLeft ? cornerRadius : 0, topLeft ? cornerRadius : 0, topRight ? cornerRadius : 0, topRight ? cornerRadius : 0,
                bottomRight ? cornerRadius : 0, bottomRight ? cornerRadius : 0, bottomLeft ? cornerRadius : 0, bottomLeft ? cornerRadius : 0 };
    }

    public static int getColor(Context context,
                               int colorId) {
        // Falls back to white when there is no context or no resources.
        return context != null && context.getResources() != null ? context.getResources().getColor(colorId) : Color.WHITE;
    }

    public static Drawable getDrawable(Context context,
                                       int drawableId) {
        // Returns null when there is no context or no resources, so callers must handle a missing
        // drawable.
        return context != null && context.getResources() != null ? context.getResources().getDrawable(drawableId) : null;
    }

    public static int dpToPx(Context context, int dp) {
        // applyDimension multiplies dp by the screen density and the cast truncates: 4dp at
        // density 2.625 is 10.5, giving 10 pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getDisplayMetrics(context));
    }

    public static boolean isNotNetworkConnected(Context context) {
        // Returns false when the context is null, and true only when the app reports no
        // connection; the application context is cast to TrueTargetApplication.
        return context != null && context.getApplicationContext() != null && !((TrueTargetApplication) context.getApplicationContext()).isNetworkConnected();
    }

    public static Bitmap createCircleBitmap(Context context, int diameter, Paint paint) {
        // The diameter is given in dp; integer halving means an odd pixel size such as 11 gives
        // radius 5, leaving the last pixel row and column empty.
        int size = dpToPx(context, diameter);
        int radius = size / 2;
        Bitmap circleBitmap = Bitmap.createBitmap(size,size,Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circleBitmap);
        canvas.drawCircle(radius, radius, radius, paint);
        return circleBitmap;
    }

    public static BitmapDrawable createCircleBitmapDrawable(Context context, int diameter, Paint paint) {
        return new BitmapDrawable(createCircleBitmap(context, diameter, paint));
    }

    /**
     * No null check here, so dpToPx and the display size methods need a non-null context.
     */
    private static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getDisplayWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    public static int getDisplayHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }
}
