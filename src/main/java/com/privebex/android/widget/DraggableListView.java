package com.privebex.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * This {@link ListView} adds long press and drag with drop support to the
 * standard Android list presentation.
 */
public class DraggableListView extends ListView {

	/**
	 * Receives a finished drag. `from` is the adapter position the drag started at. `to` is the
	 * target position, or the last adapter position when the item was dropped below the last row.
	 * `direction` is the sign of `to - from`.
	 */
	public interface DropListener {
		public void drop(int from, int to, int direction, ListAdapter adapter);
	}

	private static final String LOG_TAG = "DraggableListView";
	
	/**
	 * Representation of the position indicating that the hover position was
	 * off the end of the list.
	 */
	private static final int END_OF_LIST_POSITION = -2;
	
    /**
     * The same cap limits both the height of the drag bitmap and the extra space opened in the
     * list.
     */
    public static final int MAX_PREVIEW_HEIGHT = 900; //cap height at 900 pixels
    
    public static final int DIRECTION_UP = -1;
    public static final int DIRECTION_NONE = 0;
    public static final int DIRECTION_DOWN = 1;
    
	private DropListener dropListener;
	
	/**
	 * The position (within the list adapter) of the item that the draggable
	 * item is currently hovering over.
	 */
	private int draggingItemHoverPosition;
	
	/**
	 * The position (within the list adapter) of the item that was originally
	 * being dragged.  Set when the original selection is first pressed and held.
	 */
	private int dragStartPosition;
	
	private Dragging dragging;
	
	/**
	 * Our detector of long presses.
	 */
	private GestureDetector longPressDetector;
	
	/**
     * The slop to accept scroll intent over XY in pixels.
     */
    private int touchSlop;
    
	private int upperBound;
	private int lowerBound;
	
    public DraggableListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public DraggableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        
        // Dragging starts on the show-press callback, which fires after a short hold, earlier than
        // a long press.
        longPressDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        	/* Note: onLongPress() not called.  I'm overriding onShowPress()
        	 * instead, which is okay since touch events are inhibited from
        	 * being passed up the window stack once they're on a draggable
        	 * item.  */
        	@Override
        	public void onShowPress(MotionEvent e) {
        		int x = (int) e.getX();
        		int y = (int) e.getY();
        		int itemNumber = pointToPosition(x, y);
        		if (itemNumber == AdapterView.INVALID_POSITION) {
        			return;
        		}
 
        		// Any earlier overlay window must be removed before a new one is added, or it
        		// would stay on screen.
        		if (dragging != null) {
        			// Shouldn't be necessary but let's rather be safe.
        			dragging.stop();
        			dragging = null;
        		}
        		
				// `pointToPosition()` returns an adapter position, but `getChildAt()` needs an
				// index among the visible children.
				View itemView = getChildAt(itemNumber - getFirstVisiblePosition());
				if (itemView != null) {
					itemView.setPressed(false);  // Can't leave the item in the pressed state.
					dragging = new Dragging(getContext());
					// `getRawY() - y` is the offset from view to screen coordinates, which the
					// overlay window needs.
					dragging.start((int)y, (int)e.getRawY()-y, itemView);
					draggingItemHoverPosition = itemNumber;
					dragStartPosition = draggingItemHoverPosition;
				}

				// Set up upper and lower bounds for scrolling.
			    int height = getHeight();
			    int lowerScrollZone = height * 2 / 3;
				int upperScrollZone = height / 3;
                // The scroll zones are the outer thirds, widened so that the press point plus the
                // touch slop does not scroll at once. For example, with height 900, slop 24 and y
                // 200: upperBound = min(176, 300) = 176.
                upperBound = Math.min(y - touchSlop, upperScrollZone);
                lowerBound = Math.max(y + touchSlop, lowerScrollZone);
        	}
		});
        
        /* Item long clicks are consumed here without doing anything; dragging
         * is started from onShowPress() instead.  */
        setOnItemLongClickListener(new OnItemLongClickListener() {

			// Returning true marks every long click as handled, so the list's own long-click
			// handling never runs.
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return true;
			}
        });	
    }

	/**
	 * Return the position that should be hit by the point (x, y).
	 * <p/>
	 * Unlike {@link #pointToPosition(int, int)}, this adds a special case for
	 * when the (x, y) point is below the last child view in the list.
	 * 
	 * @param x  the relative x position of the point that should be hit
	 * @param y  the relative y position of the point that should be hit
	 * @return  the position within the list, {@link #END_OF_LIST_POSITION} if the
	 * point is below the last child view, or {@link AdapterView#INVALID_POSITION}
	 * if the point maps to space not belonging to a list child view
	 */
	private int myPointToPosition(int x, int y) {
		// Any point above the list counts as hovering over the first visible item.
		if (y < 0) return getFirstVisiblePosition();  // One policy is to hover over whatever is on top.

		View childView = null;
		Rect frame = new Rect();
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			childView = getChildAt(i);
			if (childView != null) {
				childView.getHitRect(frame);
				if (frame.contains(x, y)) {
					return getFirstVisiblePosition() + i;
				}
			}
		}
		
		// After the loop, `frame` holds the rect of the last child. A point under it, within its
		// width, means past the end. With no children the rect is empty and this test fails.
		if (x >= frame.left && x < frame.right && y >= frame.bottom) {
			return END_OF_LIST_POSITION;
		}
		return INVALID_POSITION;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean gestureProcessed = false;
		// When the detector reports an event as handled, the list's own touch handling is skipped.
		gestureProcessed = longPressDetector.onTouchEvent(ev);
		
		if (gestureProcessed) return true;

		/* The longPressDetector always consumes all events after
		 * starting.  This is a nice simple way to get all the events
		 * we need.  */
		if (dragging!=null && dropListener!=null) {
			int action = ev.getAction();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				{
					int x = (int) ev.getX();
					int y = (int) ev.getY();
					dragging.drag(x, y);
					/* On ACTION_DOWN the expansion is always redone, even if
					 * the hover position did not change.  */
					int itemNumber = dragging.calculateHoverPosition();
					// A point between children (INVALID_POSITION) keeps the previous hover and
					// expansion and does no scrolling.
					if (itemNumber != AdapterView.INVALID_POSITION) {
						if (action==MotionEvent.ACTION_DOWN || itemNumber!=draggingItemHoverPosition) {
							draggingItemHoverPosition = itemNumber;
							doExpansion();
						}
						scrollList(y);
					}
				}
				break;
			// ACTION_CANCEL drops at the current hover position exactly as ACTION_UP does.
			case MotionEvent.ACTION_CANCEL:  // Fall through to end.
			case MotionEvent.ACTION_UP:
				dragging.stop();
				dragging = null;
				if (dropListener != null) {
					if (draggingItemHoverPosition == END_OF_LIST_POSITION) {
						// Past the end maps to the last adapter position. For example, with count
						// 10 and start 3, the call is drop(3, 9, 1).
						int direction = (int) Math.signum (getCount()-1 - dragStartPosition);
						dropListener.drop(dragStartPosition, getCount()-1, direction, getAdapter());
					} else if (draggingItemHoverPosition != AdapterView.INVALID_POSITION) {
						int direction = (int) Math.signum (draggingItemHoverPosition - dragStartPosition);
						dropListener.drop(dragStartPosition, draggingItemHoverPosition, direction, getAdapter());
					}
				}
				resetViews();
				break;
			default:
				break;
			}
			// While a drag is active every event is consumed, so the list does not scroll or
			// select on its own.
			return true;
		}
		
		return super.onTouchEvent(ev);
	}

	/**
	 * Expand the proper divider position to create space for the dragging
	 * item to be dropped into.
	 */
	private void doExpansion() {
		// This is the index of the visible child that grows to show the gap. At or below the start
		// position, the gap opens under the hovered row, because the dragged row is collapsed.
		// With first visible 0 and start 2: hover 5 grows child 6, and hover 1 grows child 1.
		int itemNumber = draggingItemHoverPosition - getFirstVisiblePosition();
		if (draggingItemHoverPosition >= dragStartPosition) itemNumber++;
		
		Log.v(LOG_TAG, "Dragging item hovers over position " + draggingItemHoverPosition + ", expand item at index " + itemNumber);
		
		// This is null when the start row is scrolled off screen; then no row collapses.
		View draggingView = getChildAt(dragStartPosition - getFirstVisiblePosition());
		// The loop ends at the first index with no child.
		for (int i = 0; ; i++) {
			View view = getChildAt(i);
			if (view == null) break;
			
			ViewGroup.LayoutParams params = view.getLayoutParams();
			if (params != null) {
				// -2 is `WRAP_CONTENT`, so every row not touched below returns to its natural
				// height.
				int newHeight = -2;
				if (view.equals(draggingView)) {
					// The dragged row shrinks to one pixel while its image follows the finger.
					newHeight = 1;
				} else if (i == itemNumber) {
					newHeight = view.getHeight() + dragging.getDraggingItemHeight(); 
				}
				params.height = newHeight;
				view.setLayoutParams(params);
			}
		}
	}
	
	/**
	 * Return all collaspable views back to their natural sizes.  Should be called
	 * when dragging an item ends.
	 */
	private void resetViews() {
		// When the children run out, the list is laid out once and the same index is tried again.
		// Children added by that pass are reset too.
		for (int i = 0; ; i++) {
			View view = getChildAt(i);
			if (view == null) {
				layoutChildren();
				view = getChildAt(i);
				if (view == null) {
					break;
				}
			}
			
			ViewGroup.LayoutParams params = view.getLayoutParams();
			if (params != null) {
				params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				view.setLayoutParams(params);
			}
		}
	}

	/**
	 * Once the finger moves into the middle third, each bound snaps back to its plain third. The
	 * widened start margins therefore last only until then. For example, with height 900 and y
	 * 400: upperBound 300, lowerBound 600.
	 */
	private void resetScrollBounds(int y) {
		int height = getHeight();
		int lowerScrollZone = height * 2 / 3;
		int upperScrollZone = height / 3;
		if (y >= upperScrollZone) upperBound = upperScrollZone;
		if (y <= lowerScrollZone) lowerBound = lowerScrollZone;
	}

	/**
	 * Handle for scrolling the list if/when the user's press drifts off the
	 * top or bottom of the list.
	 * 
	 * @param y  the Y coordinate of the ListView where its drag event occurred
	 */
	private void scrollList(int y) {
		resetScrollBounds(y);
		
		int scrollDistance = 0;
		
		int height = getHeight();
		// The list scrolls 4 px per move inside a zone, and 16 px past its midpoint. For example,
		// with height 900 and lowerBound 600: the ceiling is 750, y 700 scrolls 4 and y 800
		// scrolls 16.
		if (y > lowerBound) {
			int ceiling = (lowerBound + height) / 2;
			scrollDistance = y > ceiling ? 16 : 4;
		} else if (y < upperBound) {
			int floor = upperBound / 2;
			scrollDistance = y < floor ? -16 : -4;
		}
		
		if (scrollDistance != 0) {
			/* Count on having an item anchored to the center of
			 * the screen */
			int itemIndex = pointToPosition(0, height/2);
			if (itemIndex == AdapterView.INVALID_POSITION) {
				itemIndex = pointToPosition(0, height/2 + getDividerHeight() +64);
			}
			// If both probes fail, the index is out of range, `getChildAt()` returns null, and
			// nothing scrolls.
			View anchorItem = getChildAt(itemIndex - getFirstVisiblePosition());
			if (anchorItem != null ) {
				// A positive distance moves the anchor up, revealing rows below.
				setSelectionFromTop(itemIndex, anchorItem.getTop() - scrollDistance);
			}
		}
	}

	public void setDropListener(DropListener dropListener) {
		this.dropListener = dropListener;
	}
	
	/**
	 * Helper class to encapsulate the array of utility variables and
	 * methods that support a dragging event.
	 */
	class Dragging {
		private Context context;
		
		/**
		 * The most recent Y coordinate of the drag.
		 */
        private int y;
        private int x;
        private int lastY;
        private int mDragPoint; // at what offset inside the item did the user grab it
        
        /**
         * Direction in which this device was dragged, determined by
         * {@link Math#signum(float)} on the last two Y coordinates.
         */
        private int direction;
       
		private int coordOffset;
		private int draggingItemHeight;
		
    	private ImageView mDragView;
    	private Bitmap mDragBitmap;
    	
    	private WindowManager windowManager;
    	private WindowManager.LayoutParams mWindowParams;
    	
    	/**
    	 * "window" is the `WindowManager` service name. The overlay is a separate window above the
    	 * list.
    	 */
    	public Dragging(Context activityContext) {
    		this.context = activityContext;
    		windowManager = (WindowManager)context.getSystemService("window");
    	}
    	
    	/**
    	 * 
    	 * @param y  the numeric Y coordinate where the press that started the drag occurred
    	 * @param coordOffset  offset between raw screen and view Y coordinates
    	 * @param anchorItem  the list item view being dragged
    	 */
    	public void start(int y, int coordOffset, View anchorItem) {
    		direction = DraggableListView.DIRECTION_NONE;
    		this.y = y;
    		lastY = y;
    		this.coordOffset = coordOffset;
    		// This keeps the image at the same offset under the finger for the whole drag.
    		mDragPoint = y - anchorItem.getTop();
    		draggingItemHeight= anchorItem.getHeight()<MAX_PREVIEW_HEIGHT?anchorItem.getHeight():MAX_PREVIEW_HEIGHT;
    		
    		// Create a new dragging view
    		mDragView = new ImageView(context);
            mDragView.setBackgroundResource(android.R.drawable.alert_light_frame);
            anchorItem.setDrawingCacheEnabled(true);

            anchorItem.layout(0, 0, anchorItem.getMeasuredWidth(), anchorItem.getMeasuredHeight());
            anchorItem.buildDrawingCache(true);
            mDragBitmap = Bitmap.createBitmap(loadBitmapFromView(anchorItem));//we want to instantiate a different bitmap, so the one we pass in remains untouched
            anchorItem.setDrawingCacheEnabled(false);
            mDragView.setImageBitmap(mDragBitmap);

            // Define the layout for the dragging view.
            mWindowParams = new WindowManager.LayoutParams();
            mWindowParams.gravity = Gravity.TOP;
            mWindowParams.x = 0;
            // This gives the item's top in screen coordinates. For example: press at view y 250 on
            // an item whose top is 200 gives mDragPoint 50. With raw y 400 the offset is 150, so
            // the window y is 350.
            mWindowParams.y = y - mDragPoint + this.coordOffset;

            mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            mWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            // `FLAG_NOT_TOUCHABLE` lets touches pass through the overlay to the list underneath,
            // which keeps receiving the drag.
            mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
    				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
			        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            
            mWindowParams.format = PixelFormat.TRANSLUCENT;
            mWindowParams.windowAnimations = 0;

            // This window stays until `stop()` removes it.
            windowManager.addView(mDragView, mWindowParams);
            
            anchorItem.destroyDrawingCache();
    	}
    	
    	public Bitmap loadBitmapFromView(View viewToRender) {
    		int height = viewToRender.getHeight()<MAX_PREVIEW_HEIGHT?viewToRender.getHeight():MAX_PREVIEW_HEIGHT;
    		// Only the height is capped; the width is the view's own. A zero width or height makes
    		// `createBitmap` throw.
    		Bitmap b = Bitmap.createBitmap(viewToRender.getWidth(), height, Bitmap.Config.ARGB_8888);
    		Canvas c = new Canvas(b);
    		 viewToRender.layout(0, 0, viewToRender.getWidth(), height);
    		 viewToRender.draw(c);
    		 return b;
    	}
    	
    	public void drag(int x, int y) {
    		// The direction comes from the two Y values before this call, so it trails the current
    		// move by one event.
    		direction = (int) Math.signum(lastY - this.y);
    		lastY = this.y;
    		this.x = x;
    		this.y = y;
    		
            // Only the vertical position follows the finger. `x` is stored, but the window stays
            // at x 0.
            mWindowParams.y = y - mDragPoint + coordOffset;
            windowManager.updateViewLayout(mDragView, mWindowParams);
    	}
    	
    	/**
    	 * Calling this twice is harmless: each field is nulled after release.
    	 */
    	public void stop() {
    		if (mDragView != null) {
                windowManager.removeView(mDragView);
                mDragView.setImageDrawable(null);
                mDragView = null;
            }
            if (mDragBitmap != null) {
                mDragBitmap.recycle();
                mDragBitmap = null;
            }
    	}
    	
    	public int getDraggingItemHeight() {
    		return this.draggingItemHeight;
    	}
    	
    	/**
    	 * Calculate the position (within this view's {@link ListView}) that the
    	 * dragged list item is currently hovering over.
    	 *
    	 * @return the list position that is below the mid-point of the dragging
    	 * representation, or the {@link DraggableListView#END_OF_LIST_POSITION} constant,
    	 * or {@link ListView#INVALID_POSITION} if the position cannot be calculated
    	 */
    	public int calculateHoverPosition() {
    		/* The probe point sits half, one or one and a half item heights below
    		 * the top of the dragging item, for upward, no or downward movement.  */
    		float scale = Math.signum(y - lastY) + 2.0f;
    		// For example, with item height 100, mDragPoint 30 and y 500 moving down (scale 3):
    		// 470 + 150 = 620.
    		int adjustedY = (int) (y - mDragPoint + scale * draggingItemHeight / 2.0f);
			Log.v(LOG_TAG, "calculateHoverPosition(): lastY=" + lastY + ", y=" + y + ", adjustedY=" + adjustedY);

			int hoverPositionInclusive = myPointToPosition(0, adjustedY);
			// Negative results (END_OF_LIST_POSITION, INVALID_POSITION) pass through unchanged.
			// Positions at or after the start shift back by one, because the dragged row leaves
			// its slot.
			if (hoverPositionInclusive < 0 || hoverPositionInclusive < dragStartPosition) {
				return hoverPositionInclusive;
			}
			return hoverPositionInclusive - 1;
    	}
    	
    	/**
    	 * @return  {@link DraggableListView#DIRECTION_UP}, {@link DraggableListView#DIRECTION_NONE},
    	 * or {@link DraggableListView#DIRECTION_DOWN}
    	 */
    	public int getLastDirectionDrag() {
    		return direction;
    	}
    }
}
