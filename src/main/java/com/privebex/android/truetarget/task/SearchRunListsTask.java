/*
 * Searches run-list vehicles through the web run-list repository on a background thread, using a
 * token, user id, zip code and community passed by position. The results of the last page fetched
 * are wrapped in a SearchResult.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.Page;
import com.privebex.android.truetarget.domain.RunListVehicle;
import com.privebex.android.truetarget.domain.SearchResult;
import com.privebex.android.truetarget.repository.web.WebRunListRepository;

public class SearchRunListsTask extends
		BackgroundAsyncTask<String, Void, SearchResult<RunListVehicle>> {
	
	public SearchRunListsTask() {
		super();
		TAG = SearchRunListsTask.class.getSimpleName();
	}
	
	public void call(String token, String userId, String zipCode, String community ) {
		execute(token, userId, zipCode, community);
	}

	@Override
	protected SearchResult<RunListVehicle> doInBackground(String... params) {
		Log.i(TAG, "doInBackground");
		
		String token = params[ 0 ];
		String userId = params[ 1 ];
		String zipCode = params[ 2 ];
		String community = params[ 3 ];
		
		SearchResult<RunListVehicle> searchResults = new SearchResult<>();
		
		Page<RunListVehicle> page = new Page<>();
		// The page size comes from an integer resource and the search starts at page 1. Each
		// search then replaces the page object with the one it returns.
		page.setPageSize( TrueTargetApplication.getContext().getResources().getInteger( R.integer.buyer_recommendation_page_size ) );
		page.setPage( 1 );
		
		// Always search once, then keep searching while the returned page reports more results
		boolean retrieveRunLists = true;
		// After the first pass, the loop runs while the count exceeds the number of results before
		// the current page. With page size 20, page 3 gives a bound of 40, so a count of 45
		// continues and a count of 40 stops.
		while( retrieveRunLists || page.getCount() > ( (page.getPage() - 1) * page.getPageSize() ) ) {
			WebRunListRepository webRunListRepository = new WebRunListRepository(TrueTargetApplication.getContext());
			page = webRunListRepository.searchRunListVehicles(token, userId, zipCode, community, page);
			
			retrieveRunLists = false;
		}
		searchResults.setVehicles( page.getResults() );
		
		return searchResults;
	}
}
