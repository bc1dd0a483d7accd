package com.privebex.android.truetarget;

/**
 * Interface for screens that can be refreshed.
 */
public interface Refreshable {
    /**
     * Method used to refresh the UI
     */
    void refresh();

    /**
     * Called when data must be synced.
     */
    void sync();

    /**
     * Starts indicating to the user that a long running operation is in progress.
     */
    void startProgressIndicator();

    /**
     * Stops indicating that a long running operation is in progress.
     */
    void stopProgressIndicator();
}
