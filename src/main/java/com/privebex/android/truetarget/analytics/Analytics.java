/*
 * Fans each analytics event out to every registered AnalyticsInterface sink, so callers report
 * once and each backend handles it its own way. Sinks are registered with addInterface, and each
 * event method then loops over them in HashSet order, which is unspecified.
 * startTrackingIfApplicable and stopTrackingIfApplicable look up the task name in the
 * AnalyticsReports singleton and turn it into timed-task calls, task-group calls, or both. Task
 * groups must first be opened with timedTaskGroupStart, because both shown sinks ignore tasks for
 * groups they are not tracking.
 */
package com.privebex.android.truetarget.analytics;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Analytics implements AnalyticsInterface {
    /**
     * Registered sinks. Because this is a set, adding an instance equal to one already present has
     * no effect, so each sink receives an event at most once per call.
     */
    private Set<AnalyticsInterface> interfaces = null;

    public Analytics() {
        interfaces = new HashSet<>();
    }

    public void addInterface(AnalyticsInterface analytics) { interfaces.add(analytics); }

    @Override
    public void vinScanStart() {
        for(AnalyticsInterface analytics : interfaces) {
            analytics.vinScanStart();
        }
    }

    @Override
    public void vinScanComplete() {
        for(AnalyticsInterface analytics : interfaces) {
            analytics.vinScanComplete();
        }
    }

    @Override
    public void timedUserActionStart(String userAction) {
        for(AnalyticsInterface analytics : interfaces) {
            analytics.timedUserActionStart(userAction);
        }
    }

    @Override
    public void timedUserActionComplete(String userAction) {
        for(AnalyticsInterface analytics : interfaces) {
            analytics.timedUserActionComplete(userAction);
        }
    }

    @Override
    public void timedTaskStart(String taskName) {
        for(AnalyticsInterface analytics : interfaces) {
            analytics.timedTaskStart(taskName);
        }
    }

    @Override
    public void timedTaskComplete(String taskName, Integer count) {
        for(AnalyticsInterface analytics: interfaces) {
            analytics.timedTaskComplete(taskName, count);
        }
    }

    @Override
    public void timedTaskGroupStart(String taskGroupName) {
        for(AnalyticsInterface analytics : interfaces) {
            analytics.timedTaskGroupStart(taskGroupName);
        }
    }

    @Override
    public void timedTaskGroupComplete(String taskGroupName) {
        for(AnalyticsInterface analytics : interfaces) {
            analytics.timedTaskGroupComplete(taskGroupName);
        }
    }

    @Override
    public void startTaskInTaskGroup(String taskGroupName, String taskName) {
        for(AnalyticsInterface analytics : interfaces) {
            analytics.startTaskInTaskGroup(taskGroupName, taskName);
        }
    }

    @Override
    public void completeTaskInTaskGroup(String taskGroupName, String taskName) {
        for(AnalyticsInterface analytics : interfaces) {
            analytics.completeTaskInTaskGroup(taskGroupName, taskName);
        }
    }

    @Override
    public void logZeroByteImageEvent() {
        for (AnalyticsInterface analytics : interfaces) {
            analytics.logZeroByteImageEvent();
        }
    }

    public void startTrackingIfApplicable(String taskName) {
        startOrStopTracking(taskName, true, null);
    }

    /**
     * The count reaches timedTaskComplete only; the task-group calls do not use it.
     */
    public void stopTrackingIfApplicable(String taskName, Integer count) {
        startOrStopTracking(taskName, false, count);
    }

    /**
     * The two checks run independently, so a name that is both a timed task and a group member
     * gets both kinds of calls. For example, "LoadAppraisalCollectionTask" is only timed, so a
     * start calls timedTaskStart. "SyncOptionsTask" is only in add_appraisal_task_group, so a stop
     * calls completeTaskInTaskGroup("add_appraisal_task_group", "SyncOptionsTask"). A name in
     * neither list produces no calls.
     */
    private void startOrStopTracking(String taskName, boolean start, Integer count) {
        AnalyticsReports reports = AnalyticsReports.getInstance();

        if(reports.isTimedTask(taskName)) {
            if (start) {
                timedTaskStart(taskName);
            }
            else {
                timedTaskComplete(taskName, count);
            }
        }

        if(reports.isInTaskGroup(taskName)) {
            List<String> groups = reports.belongsToTaskGroups(taskName);
            for(String group : groups) {
                if(start) {
                    startTaskInTaskGroup(group, taskName);
                }
                else {
                    completeTaskInTaskGroup(group, taskName);
                }
            }
        }
    }
}
