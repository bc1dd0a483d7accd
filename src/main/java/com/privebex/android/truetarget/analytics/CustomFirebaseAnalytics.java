/*
 * Reports analytics events to Firebase Analytics, logging each one under the event name
 * inventory_plus_mobile with a Bundle whose keys are built from the base-class constants. Most
 * start methods just record a time; completions compute elapsed milliseconds from that time and
 * log it. Task groups are opened by timedTaskGroupStart, drained by completeTaskInTaskGroup, and
 * closed automatically when their pending set becomes empty.
 */
package com.privebex.android.truetarget.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.common.collect.Lists;
import com.google.firebase.analytics.FirebaseAnalytics;

public class CustomFirebaseAnalytics extends AnalyticsBase implements AnalyticsInterface {

    private FirebaseAnalytics mFirebaseAnalytics;

    public CustomFirebaseAnalytics(Context context) {
        super(context);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    @Override
    public void vinScanStart() {
        timedUserActionStart(VIN_SCAN);
    }

    @Override
    public void vinScanComplete() {
        timedUserActionComplete(VIN_SCAN);
    }

    @Override
    public void timedUserActionStart(String screenName) {
        Bundle bundle = new Bundle();
        // The key is "user_action_start". The start time is recorded after logging and keyed by
        // the action name.
        final String f = USER_ACTION + "_" + START;
        bundle.putString(f, screenName);
        mFirebaseAnalytics.logEvent(ANALYTICS_EVENT_NAME, bundle);
        addStartTime(screenName);
    }

    @Override
    public void timedUserActionComplete(String screenName) {
        Bundle bundle = new Bundle();
        final String f = USER_ACTION + "_" + COMPLETE;
        String action_time = Long.toString(getElapsedTimeInMilliseconds(screenName));
        // Logged as a two-element list under "user_action_complete", for example ["vin_scan",
        // "3200"].
        bundle.putStringArrayList(f, Lists.newArrayList(screenName, action_time));
        mFirebaseAnalytics.logEvent(ANALYTICS_EVENT_NAME, bundle);
    }

    @Override
    public void timedTaskStart(String taskName) {
        addStartTime(taskName);
    }


    @Override
    public void timedTaskComplete(String taskName, Integer count) {
        Bundle bundle = new Bundle();
        bundle.putString(TASK, taskName);
        final String g = TASK + "_" + COMPLETE + "_" + TIME;
        String task_time = Long.toString(getElapsedTimeInMilliseconds(taskName));
        bundle.putStringArrayList(g, Lists.newArrayList(taskName, task_time));

        final String h = TASK + "_" + COMPLETE + "_" + COUNT;
        // Null and zero both become an empty string. Any other value, negatives included, is
        // logged as text, so 12 gives "12".
        String task_count = count != null && count != 0 ? count.toString() : "";
        bundle.putString(h, task_count);

        mFirebaseAnalytics.logEvent(ANALYTICS_EVENT_NAME, bundle);
    }

    @Override
    public void timedTaskGroupStart(String taskGroupName) {
        addStartTime(taskGroupName);
        addTaskGroup(taskGroupName);
    }

    @Override
    public void timedTaskGroupComplete(String taskGroupName) {
        // The group is untracked before logging, but its start time stays in the map, so the
        // elapsed time can still be read. Untracking first also stops later task completions from
        // closing the group again.
        removeTaskGroup(taskGroupName);
        Bundle bundle = new Bundle();
        bundle.putString(TASK_GROUP, taskGroupName);
        final String g = TASK_GROUP + "_" + COMPLETE + "_" + TIME;
        String time = Long.toString(getElapsedTimeInMilliseconds(taskGroupName));
        bundle.putStringArrayList(g, Lists.newArrayList(taskGroupName, time));

        mFirebaseAnalytics.logEvent(ANALYTICS_EVENT_NAME, bundle);
    }

    @Override
    public void startTaskInTaskGroup(String taskGroupName, String taskName) {
        super.addTaskToTaskGroup(taskGroupName, taskName);
    }

    @Override
    public void completeTaskInTaskGroup(String taskGroupName, String taskName) {
        super.taskInTaskGroupIsComplete(taskGroupName, taskName);
        // This is also true when the set was already empty, so completing any task in an open
        // group with no pending tasks closes it.
        if (taskGroupIsEmpty(taskGroupName)) {
            timedTaskGroupComplete(taskGroupName);
        }
    }

    @Override
    public void logZeroByteImageEvent() {
        mFirebaseAnalytics.logEvent("zero_byte_image", new Bundle());
    }
}
