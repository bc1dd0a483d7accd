// Stand-in for the AndroidSwipeLayout library (com.daimajia.swipe), whose served build needs the old Support Library.
package com.daimajia.swipe.util;

public class Attributes {

    /**
     * Single: opening one row closes the others. Multiple: rows open independently.
     */
    public enum Mode {
        Single, Multiple
    }
}
