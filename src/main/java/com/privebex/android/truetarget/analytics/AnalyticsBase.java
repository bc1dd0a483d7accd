/*
 * Shared bookkeeping for analytics sinks: it remembers when each named task or group was started
 * and which tasks are still pending in each open group. Subclasses call addStartTime when
 * something starts and the elapsed-time getters when it completes. Groups are opened with
 * addTaskGroup, filled and drained with addTaskToTaskGroup and taskInTaskGroupIsComplete, and
 * closed with removeTaskGroup once taskGroupIsEmpty reports true.
 */
package com.privebex.android.truetarget.analytics;

import android.content.Context;

import com.privebex.android.helper.DateUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AnalyticsBase {
    protected Context context;
    protected final String ANALYTICS_EVENT_NAME = "inventory_plus_mobile";
    protected final String ZERO_BYTE_ANALYTICS_EVENT_NAME = "zero_byte_image";
    protected final String TASK = "task";
    protected final String SCREEN_NAME = "screen_name";
    protected final String TASK_GROUP = "task_group";
    protected final String USER_ACTION = "user_action";
    protected final String START = "start";
    protected final String COMPLETE = "complete";
    protected final String TIME = "time";
    protected final String COUNT = "count";
    protected final String VIN_SCAN = "vin_scan";

    /**
     * Start times keyed by name. Task names and group names share this map, and a repeated start
     * overwrites the earlier time. The map is created on first use, so reads must allow for it
     * being null.
     */
    private Map<String, Date> startTimes;
    private Map<String, Set<String>> taskGroups;

    public AnalyticsBase(Context context) {
        this.context = context;
    }

    protected void addStartTime(String taskName) {
        if(startTimes == null) {
            startTimes = new HashMap<>();
        }
        startTimes.put(taskName, new Date());
    }

    /**
     * Returns null for a name that was never started.
     */
    protected Date getStartTime(String taskName) {
        return startTimes != null ? startTimes.get(taskName) : null;
    }

    protected long getElapsedTimeInMilliseconds(String taskName) {
        return DateUtils.elapsedTimeInMillisecondsSince(getStartTime(taskName));
    }

    protected float getElapsedTimeInSeconds(String taskName) {
        long millisec = getElapsedTimeInMilliseconds(taskName);
        // Float division, so 2500 ms gives 2.5 seconds.
        return (millisec / 1000.0f);
    }

    protected void addTaskGroup(String taskGroupName) {
        if(taskGroups == null) {
            taskGroups = new HashMap<>();
        }
        // Reopening a group replaces its pending set with an empty one, dropping any tasks still
        // recorded.
        taskGroups.put(taskGroupName, new HashSet<String>());
    }

    protected boolean isTrackingTaskGroup(String taskGroupName) {
        return taskGroups != null && taskGroups.containsKey(taskGroupName);
    }

    protected void removeTaskGroup(String taskGroupName) {
        if(isTrackingTaskGroup(taskGroupName)) {
            taskGroups.remove(taskGroupName);
        }
    }

    protected void addTaskToTaskGroup(String taskGroupName, String taskName) {
        if (isTrackingTaskGroup(taskGroupName)) {
            // A task for a group that is not open is silently dropped.
            taskGroups.get(taskGroupName).add(taskName);
        }
    }

    protected void taskInTaskGroupIsComplete(String taskGroupName, String taskName) {
        if (isTrackingTaskGroup(taskGroupName)) {
            taskGroups.get(taskGroupName).remove(taskName);
        }
    }

    /**
     * False for a group that is not open, so a removed group never reads as empty.
     */
    protected boolean taskGroupIsEmpty(String taskGroupName) {
        return isTrackingTaskGroup(taskGroupName) && taskGroups.get(taskGroupName).isEmpty();
    }
}
