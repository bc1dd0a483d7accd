/*
 * Immutable pair of an active flag and a long counter, both fixed at construction and read through
 * getters.
 */
package com.privebex.android.truetarget.domain;

public class ReviewData {

    private final boolean isActive;

    private final long counter;

    public ReviewData(boolean isActive, long counter) {
        this.isActive = isActive;
        this.counter = counter;
    }

    public boolean isActive() {
        return isActive;
    }

    public long getCounter() {
        return counter;
    }
}
