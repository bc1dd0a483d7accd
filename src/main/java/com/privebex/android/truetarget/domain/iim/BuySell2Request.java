/*
 * Adds paging and sort settings to the base IIM request, set by callers before it is sent. Nothing
 * here checks the values, so a limit of 0 or a null sortBy passes through as is. The sortBy field
 * takes a whole IIMAggregation, so the sort key names a data set, metric and aggregation rather
 * than a single column.
 */
package com.privebex.android.truetarget.domain.iim;

import com.privebex.android.truetarget.domain.IIMBaseRequest;

/**
 * IIM request with paging and sorting; start and limit stay 0 and the sort fields null until set.
 */
public class BuySell2Request extends IIMBaseRequest {
    private int start;
    private int limit;
    private IIMAggregation sortBy;
    private String sortOrder;

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public IIMAggregation getSortBy() {
        return sortBy;
    }

    public void setSortBy(IIMAggregation sortBy) {
        this.sortBy = sortBy;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }
}
