// Stand-in for the AndroidSwipeLayout library (com.daimajia.swipe), whose served build needs the old Support Library.
package com.daimajia.swipe.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.daimajia.swipe.util.Attributes;

import java.util.List;

/**
 * An ArrayAdapter whose rows hold a SwipeLayout (id from getSwipeLayoutResourceId); its mode is read
 * by the SwipeItemAdapterMangerImpl made for it.
 */
public abstract class ArraySwipeAdapter<T> extends ArrayAdapter<T> {

    private Attributes.Mode mode = Attributes.Mode.Multiple;

    public ArraySwipeAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }

    public abstract int getSwipeLayoutResourceId(int position);

    /**
     * Left abstract here, while the library's adapter implements it by handing the call to its own
     * item manager.
     */
    public abstract void closeAllItems();

    public Attributes.Mode getMode() {
        return mode;
    }

    public void setMode(Attributes.Mode mode) {
        this.mode = mode;
    }
}
