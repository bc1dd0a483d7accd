/*
 * Writes task and task-group timings to the Android verbose log under the tag LocalAnalytics; the
 * VIN-scan and user-action methods do nothing. It uses the start-time and group bookkeeping of
 * AnalyticsBase, logs elapsed seconds at completion, and logs device details when the
 * add-appraisal group finishes.
 */
package com.privebex.android.truetarget.analytics;

import android.content.Context;
import android.util.Log;

import com.privebex.android.helper.DeviceInfoHelper;

/**
 * This class handles writing analytics to the Android system log.
 */
public class LocalAnalytics extends AnalyticsBase implements AnalyticsInterface {
    private static final String TAG = "LocalAnalytics";

    public LocalAnalytics(Context context) {
        super(context);
    }

    @Override
    public void vinScanStart() {
    }

    @Override
    public void vinScanComplete() {
    }

    @Override
    public void timedUserActionStart(String userAction) {
    }

    @Override
    public void timedUserActionComplete(String userAction) {
    }

    @Override
    public void timedTaskStart(String taskName) {
        addStartTime(taskName);
    }

    @Override
    public void timedTaskComplete(String taskName, Integer count) {
        // Elapsed seconds are formatted to two decimals using the default locale, for example
        // "SyncInventoryCollectionTask completed in 2.50 seconds, 12 vehicles". Only positive
        // counts are appended, whereas the Firebase sink also reports negative counts.
        String msg = String.format("%s completed in %.2f seconds", taskName, getElapsedTimeInSeconds(taskName));
        if(count != null && count > 0) {
            msg = String.format("%s, %d vehicles", msg, count);
        }
        Log.v(TAG, msg);
    }

    @Override
    public void timedTaskGroupStart(String taskGroupName) {
        Log.v(TAG, String.format("timedTaskGroupStart(%s)", taskGroupName));
        addStartTime(taskGroupName);
        addTaskGroup(taskGroupName);
    }

    @Override
    public void timedTaskGroupComplete(String taskGroupName) {
        Log.v(TAG, String.format("%s completed in %.2f seconds", taskGroupName, getElapsedTimeInSeconds(taskGroupName)));
        // Environment, app version and network name are logged only for the add-appraisal group.
        if(taskGroupName.equals(AnalyticsReports.ADD_APPRAISAL_TASK_GROUP)) {
            DeviceInfoHelper deviceInfoHelper = new DeviceInfoHelper(context);
            Log.v(TAG, String.format("Environment: %s", deviceInfoHelper.getEnvironment()));
            Log.v(TAG, String.format("App version: %s", deviceInfoHelper.getAppVersionDotFormat()));
            Log.v(TAG, String.format("Network: %s", deviceInfoHelper.getConnectedNetworkName()));
        }
        // Removal comes last, after the logs. A later completion of a task in this group then
        // finds it untracked and logs nothing.
        removeTaskGroup(taskGroupName);
    }

    @Override
    public void startTaskInTaskGroup(String taskGroupName, String taskName) {
        // Unlike the Firebase sink, this logs nothing for a group that is not open.
        if(isTrackingTaskGroup(taskGroupName)) {
            Log.v(TAG, String.format("startTaskInTaskGroup(%s, %s)", taskGroupName, taskName));
            super.addTaskToTaskGroup(taskGroupName, taskName);
        }
    }

    @Override
    public void completeTaskInTaskGroup(String taskGroupName, String taskName) {
        if(isTrackingTaskGroup(taskGroupName)) {
            Log.v(TAG, String.format("completeTaskInTaskGroup(%s, %s)", taskGroupName, taskName));
            super.taskInTaskGroupIsComplete(taskGroupName, taskName);
            // This is also true when no task was pending, so completing any task in an open, empty
            // group closes it.
            if (taskGroupIsEmpty(taskGroupName)) {
                timedTaskGroupComplete(taskGroupName);
            }
        }
    }

    @Override
    public void logZeroByteImageEvent() {
        Log.v(TAG, "Found Zero Byte image. Removing from upload queue");
    }
}
