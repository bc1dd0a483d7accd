/*
 * Declares one no-argument call that returns a list of OriginalDataSource entries; Repository maps
 * it to WebOriginalDataSourceRepository.
 */
package com.privebex.android.truetarget.repository;

import com.privebex.android.truetarget.domain.OriginalDataSource;

import java.util.List;

public interface RemoteOriginalDataSourceRepository {

    List<OriginalDataSource> getOriginalDataSource();
}
