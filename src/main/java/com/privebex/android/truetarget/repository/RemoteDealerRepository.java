/*
 * Declares two lookups that return String-to-String maps: dealer groups for an auth token, and the
 * dealers in a group id.
 */
package com.privebex.android.truetarget.repository;

import java.util.Map;

public interface RemoteDealerRepository {

    Map<String,String> getDealerGroups(String authToken);

    Map<String,String> getGroupDealers(String groupId);

}
