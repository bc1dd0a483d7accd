/*
 * Holds the fixed lists of task names that are timed on their own and task names that belong to
 * named task groups, and answers membership questions about them. It is a lazily built singleton,
 * and Analytics consults it to decide which tracking calls a task name triggers.
 */
package com.privebex.android.truetarget.analytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AnalyticsReports {
    public static final String ADD_APPRAISAL_TASK_GROUP = "add_appraisal_task_group";

    private static AnalyticsReports instance;
    private Set<String> timedTasks;
    /**
     * Maps each group name to its member task names; one task may appear in several groups.
     */
    private Map<String, Set<String>> taskGroups;

    private AnalyticsReports() {
        initTimedTasks();
        initTaskGroups();
    }

    public static AnalyticsReports getInstance() {
        if(instance == null) {
            instance = new AnalyticsReports();
        }
        return instance;
    }

    /**
     * True if the name triggers any tracking at all.
     */
    public boolean isInReport(String taskName) {
        return (isTimedTask(taskName) || isInTaskGroup(taskName));
    }

    private void initTimedTasks() {
        timedTasks = new HashSet<>(Arrays.asList(
            "LoadAppraisalCollectionTask",
            "LoadInventoryCollectionTask",
            "SyncAppraisalCollectionTask",
            "SyncInventoryCollectionTask"
       ));
    }

    public boolean isTimedTask(String taskName) {
        return timedTasks.contains(taskName);
    }

    private void initTaskGroups() {
        taskGroups = new HashMap<>();
        taskGroups.put(ADD_APPRAISAL_TASK_GROUP, new HashSet<>(Arrays.asList(
            "SyncMediaCollectionTask",
            "SyncPricingReportForSourceTask",
            "SyncValuationsTask",
            "SyncHistoryReportsTask",
            "SyncOptionsTask"
        )));
    }

    public boolean isInTaskGroup(String taskName) {
        for(Set<String> set : taskGroups.values()) {
            if (set.contains(taskName))
                return true;
        }
        return false;
    }

    /**
     * Returns a new list of every group that contains the name, empty when there are none, in
     * HashMap iteration order. For example, "SyncValuationsTask" gives [add_appraisal_task_group].
     */
    public List<String> belongsToTaskGroups(String taskName) {
        List<String> groups = new ArrayList<>();
        for(Map.Entry<String, Set<String>> kv : taskGroups.entrySet()) {
            if(kv.getValue().contains(taskName)) {
                groups.add(kv.getKey());
            }
        }
        return groups;
    }
}
