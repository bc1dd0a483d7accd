/*
 * Holds one page of results from either paging style: Jackson fills the counters and results, and
 * a caller uses the matching isLast check to decide whether to fetch another page. Legacy
 * endpoints set start and count, V1 endpoints set page, page_size and count, so only the check
 * that matches the endpoint gives a meaningful answer.
 */
package com.privebex.android.truetarget.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One page of results. Legacy lists page by start/limit, V1 lists by page/page_size; both give the
 * total count.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Page<T> {

    private int start;
    private int limit;
    private int count;
    private int page;
    @JsonProperty("page_size")
    private int pageSize;
    @JsonProperty("server_time")
    private Date serverTime;
    /**
     * Starts as an empty list so that size() and isLast work on a Page built with the no-argument
     * constructor.
     */
    private List<T> results = new ArrayList<T>();

    public Page() {
    }

    public Page(List<T> results) {
        this.results = results;
    }

    /**
     * Legacy paging: this page reaches the total count.
     */
    public boolean isLast() {
        // Example: start 40, 20 results and count 60 give 60 >= 60, so this is the last page; with
        // count 0 every page counts as last.
        return start + size() >= count;
    }

    /**
     * V1 paging: the pages up to this one cover the total count.
     */
    public boolean isLastV1() {
        // Example: page 3, page_size 20 and count 55 give 60 >= 55, so this is the last page,
        // while page 2 gives 40 and another fetch is needed. The number of results actually held
        // plays no part here.
        return page * pageSize >= count;
    }

    public int size() {
        return results.size();
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public Date getServerTime() {
        return serverTime;
    }

    public void setServerTime(Date serverTime) {
        this.serverTime = serverTime;
    }

    public List<T> getResults() {
        return results;
    }

    public void setResults(List<T> results) {
        this.results = results;
    }
}
