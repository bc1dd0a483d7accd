/*
 * Contract that every analytics sink implements: start and complete pairs for the VIN scan, user
 * actions, timed tasks and task groups, plus a one-off zero-byte image event. Analytics also
 * implements it so it can forward calls.
 */
package com.privebex.android.truetarget.analytics;

public interface AnalyticsInterface {
    public void vinScanStart();
    public void vinScanComplete();
    public void timedUserActionStart(String screenName);
    public void timedUserActionComplete(String screenName);
    public void timedTaskStart(String taskName);
    public void timedTaskComplete(String taskName, Integer count);
    public void timedTaskGroupStart(String taskGroupName);
    public void timedTaskGroupComplete(String taskGroupName);
    public void startTaskInTaskGroup(String taskGroupName, String taskName);
    public void completeTaskInTaskGroup(String taskGroupName, String taskName);
    public void logZeroByteImageEvent();
}
