/*
 * Declares local storage of OriginalDataSource records. Records are looked up by name, by name and
 * time period, or by eid, saved from a list with a success flag, and deleted.
 */
package com.privebex.android.truetarget.repository;

import com.privebex.android.truetarget.domain.OriginalDataSource;

import java.util.List;

public interface LocalOriginalDataSourceRepository {

    public OriginalDataSource getOriginalDataSourceByName(String name);

    public OriginalDataSource getOriginalDataSourceByNameAndTimePeriod(String name, String timePeriod);

    public OriginalDataSource getOriginalDataSourceByEid(String eid);

    public void deleteOriginalDataSources();

    public boolean saveOriginalDataSource(List<OriginalDataSource> originalDataSources);

}
