package com.privebex.android.widget.values;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.privebex.android.helper.Prefs;
import com.privebex.android.helper.ViewUtils;
import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.valuesprovider.valuation.ValuesProvider;
import com.privebex.android.truetarget.viewholder.ViewHolder;

/**
 * Horizontal pager of values with page indicator dots. The page the user settles on is forwarded
 * to the values provider.
 */
public class SectionValuesView extends LinearLayout {

	private ViewHolder ui;
	protected Context context;
	protected ValuesProvider valuesProvider;
	protected SharedPreferences prefs;

	public SectionValuesView(Context context) {
		super(context);
		init(context, null);
	}
	
	public SectionValuesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	public SectionValuesView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	
	private void init(Context context, AttributeSet attrs) {
		this.context = context;
		
		// Shared Preferences
		prefs = Prefs.get(context);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.section_values, this, true);
        ui = new ViewHolder(this);
        
        // Style
        setBackgroundColor(ViewUtils.getColor(context, R.color.valuation_values_background));
        // Leaves a 12dp gap between pages.
        getViewPager().setPageMargin(ViewUtils.dpToPx(context, 12));
        // Keeps two pages on each side of the current one alive.
        getViewPager().setOffscreenPageLimit(2);
        
        getViewPager().setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageSelected(int pos) {
				// setValuesProvider must be called before the first page change, since
				// setSelectedPageIndex dereferences the provider.
				setSelectedPageIndex(pos);
			}
        	
        });
        
        // Handle a touch listener on the scroller view.
        getViewPager().setOnTouchListener(new View.OnTouchListener() {
    		// Number of pixels the user must move before we restrict touches to allow a swipe of the slider.
    		int threshold = 30;
    		
    		// Touch-down X position
			int downX;
			
    		// Touch-down Y position
    		int downY;
    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
    			switch(event.getAction()) {
    			case MotionEvent.ACTION_DOWN:
    				// Raw screen coordinates keep the reference point fixed while the pager
    				// content moves.
    				downX = (int)event.getRawX();
    				downY = (int)event.getRawY();
    				break;
    			case MotionEvent.ACTION_MOVE:
    				
    				// Differences in X and Y.  This is how you tell whether the user is swiping left/right or up/down.
    				int diffX = Math.abs((int)event.getRawX() - downX);
    				int diffY = Math.abs((int)event.getRawY() - downY);
    				// If the user is swiping up and down, and it is past a threshold, allow the touch to be passed up to the parent.
    				// Otherwise, we intercept the touch so the slider works properly.
    				if(diffY > diffX && diffY > threshold) {
    					getViewPager().getParent().requestDisallowInterceptTouchEvent(false);
    				}
    				else if(diffX > diffY && diffX > threshold) {
    					// A horizontal move past the threshold keeps the parent from taking the
    					// gesture. For example, 40px right and 10px down stays in the pager.
    					getViewPager().getParent().requestDisallowInterceptTouchEvent(true);	
    				}
  
    				break;
    			case MotionEvent.ACTION_UP:
    				// Releasing the finger lets the parent intercept again on the next gesture.
    				getViewPager().getParent().requestDisallowInterceptTouchEvent(false);
    				break;
    			}
    			// Returning false lets the pager still handle every event itself.
    			return false;
    		}
    		
        	
        });
	}
	
	protected ViewPager getViewPager() {
		return ui.getViewPager(R.id.section_values_view_pager);
	}
	
	protected void displayValues(boolean display) {
		final int vis = display ? View.VISIBLE : View.GONE;
		ui.getView(R.id.section_values_container).setVisibility(vis);
		// The pager is toggled together with its container, so both always share the same
		// visibility.
		ui.getViewPager(R.id.section_values_view_pager).setVisibility(vis);
	}

	protected void setNumberOfPages(int numPages) {
		ui.getPageIndicatorDots(R.id.section_values_dots).setNumPages(numPages);
	}
	
	protected void setSelectedPageIndex(int index) {
		// valuesProvider must already be set when this is called.
		valuesProvider.setSelectedPageIndex(index);
		ui.getPageIndicatorDots(R.id.section_values_dots).setSelectedPage(index);
	}

	public ValuesProvider getValuesProvider() {
		return valuesProvider;
	}

	public void setValuesProvider(ValuesProvider valuesProvider) {
		this.valuesProvider = valuesProvider;
	}
	
}
