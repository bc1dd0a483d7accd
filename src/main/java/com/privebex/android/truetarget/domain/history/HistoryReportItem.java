/*
 * Common shape of a history report line: an icon name and its text.
 */
package com.privebex.android.truetarget.domain.history;

public abstract class HistoryReportItem {
    public abstract String getIcon();
    public abstract String getText();
}
