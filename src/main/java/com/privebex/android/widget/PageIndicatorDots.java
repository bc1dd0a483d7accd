/*
 * Draws a centered row of page-indicator dots and highlights the selected page. The dot drawables
 * and the dot layout params are static, so every instance shares them. Each drawable is rebuilt
 * only when an instance's color differs from the color it was last built with. setNumPages hides
 * the view for one page or fewer and otherwise builds the dots. setSelectedPage repaints them. The
 * dot images are created on the first redraw using numPages at that moment, so the count should be
 * set before the first selection.
 */
package com.privebex.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.privebex.android.helper.ViewUtils;
import com.privebex.android.truetarget.R;

import java.util.ArrayList;

public class PageIndicatorDots extends LinearLayout {
    /**
     * Shared by all instances; lastActiveDotColor and lastInactiveDotColor record the colors these
     * drawables were built with.
     */
    private static BitmapDrawable dot;
    private static BitmapDrawable selectedDot;
    /**
     * Built once, using the context of the first instance that gets here, and reused by all dots
     * in all instances.
     */
    private static LayoutParams layoutParams;
    private static int lastActiveDotColor;
    private static int lastInactiveDotColor;
    private ArrayList<ImageView> dotImages;
    private Context context;
    private int numPages = 0;
    private int selectedPage = 0;
    private int activeDotColor;
    private int inactiveDotColor;

    public PageIndicatorDots(Context context) {
        super(context);
        init(context, null);
    }

    public PageIndicatorDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }
    public PageIndicatorDots(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        setGravity(Gravity.CENTER);
        // Falls back to the color resources when the attributes are not set
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PageIndicatorDots);
        // Styleable index 0 is the active color and index 1 the inactive color; missing attributes
        // fall back to the color resources.
        activeDotColor  = typedArray.getColor(0, getResources().getColor(R.color.widget_active_dot));
        inactiveDotColor = typedArray.getColor(1, getResources().getColor(R.color.widget_inactive_dot));
        drawDots();
    }

    public void drawDots() {
        /*Recreate the shared dot drawables when missing or when the colors changed*/
        if( dot == null || lastInactiveDotColor != inactiveDotColor) {
            dot = createDotBitmapDrawable(false);
        }
        if(selectedDot == null || lastActiveDotColor != activeDotColor) {
            selectedDot = createDotBitmapDrawable(true);
        }
        drawLayout();
    }

    private void drawLayout() {
        if( layoutParams == null) {
            layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);

            // Dots sit at the bottom of the row, with 2dp on each side and 6dp below.
            layoutParams.gravity = Gravity.BOTTOM;
            int left = ViewUtils.dpToPx(context, 2);
            int top = 0;
            int right = ViewUtils.dpToPx(context, 2);
            int bottom = ViewUtils.dpToPx(context, 6);
            layoutParams.setMargins(left, top, right, bottom);
        }
    }

    private BitmapDrawable createDotBitmapDrawable(boolean isAlternate){
        Paint paint = new Paint();
        if(isAlternate){
            // The flag picks the active or inactive color and records it, so drawDots can tell
            // later whether the shared drawable still matches.
            paint.setColor(activeDotColor);
            lastActiveDotColor = activeDotColor;
        }else{
            paint.setColor(inactiveDotColor);
            lastInactiveDotColor = inactiveDotColor;
        }
        return ViewUtils.createCircleBitmapDrawable(context, 18, paint);
    }

    public void setNumPages(int numPages){
        this.numPages = numPages;
        // Zero or one page hides the whole indicator; nothing in this method makes it visible
        // again.
        if(numPages > 1){
            redraw();
        }else{
            setVisibility(GONE);
        }
    }

    public void setSelectedPage(int selectedPage){
        this.selectedPage = selectedPage;
        redraw();
    }

    private void redraw(){
        // The images are made only once, so later redraws reuse the images created for the page
        // count at that first redraw.
        if(dotImages == null){
            dotImages = new ArrayList<ImageView>();

            for(int i = 0; i < numPages; i++){
                ImageView dotImage = new ImageView(context);
                dotImage.setLayoutParams(layoutParams);
                dotImages.add(dotImage);
                addView(dotImage);
            }
        }
        for(int i = 0; i < numPages; i++){
            // For example, with 3 pages and selectedPage 1, the second dot gets the selected
            // drawable. A selectedPage outside 0 to numPages-1 leaves every dot inactive.
            dotImages.get(i).setBackgroundDrawable((i == selectedPage ? selectedDot : dot));
        }
    }
}
