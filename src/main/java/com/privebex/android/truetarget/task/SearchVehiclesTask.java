/*
 * Runs a local vehicle search off the calling thread and returns the matches wrapped in a
 * SearchResult. The element type given to the constructor picks one of two paths. Appraisal
 * searches load each match's central appraisal, and inventory searches load each match's media
 * list. The three repositories come through lazy getters and are reused for the rest of the task.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.AppraisalVehicle;
import com.privebex.android.truetarget.domain.SearchParams;
import com.privebex.android.truetarget.domain.SearchResult;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.repository.LocalAppraisalCentralRepository;
import com.privebex.android.truetarget.repository.LocalMediaRepository;
import com.privebex.android.truetarget.repository.LocalVehicleRepository;
import com.privebex.android.truetarget.repository.Repository;

import java.util.List;

public class SearchVehiclesTask<T extends Vehicle> extends BackgroundAsyncTask<SearchParams, Void, SearchResult<T>> {

    private LocalVehicleRepository localVehicleRepository;
    private LocalAppraisalCentralRepository localAppraisalCentralRepository;
    private LocalMediaRepository localMediaRepository;
    /**
     * Fixed at construction; it selects both the search query and the follow-up call made for each
     * item in doInBackground.
     */
    private final boolean isAppraisal;

    public SearchVehiclesTask(Class<T> clazz) {
        TAG = "SearchVehiclesTask";
        // isAssignableFrom is true when clazz is AppraisalVehicle or any type it extends or
        // implements. For example, AppraisalVehicle.class gives true, and a Vehicle subclass
        // unrelated to AppraisalVehicle gives false.
        isAppraisal = clazz.isAssignableFrom(AppraisalVehicle.class);
    }

    public void call(SearchParams params) {
        execute(params);
    }

    @Override
    protected SearchResult<T> doInBackground(SearchParams... params) {
        Log.i(TAG, "doInBackground");
        SearchParams searchParams = params[0];
        SearchResult<T> searchResult = new SearchResult<>();
        List<T> searchList = null;

        if(isAppraisal) {
            searchList = (List<T>)getLocalVehicleRepository().searchAppraisals(searchParams);
        } else {
            searchList = (List<T>)getLocalVehicleRepository().searchInventory(searchParams);
        }

        // Each match gets one extra repository call, and that call's return value is not used.
        for(T searchItem : searchList) {
            if(isAppraisal) {
                getLocalAppraisalCentralRepository().getCentralAppraisal((AppraisalVehicle)searchItem);
            } else {
                getLocalMediaRepository().getMediaList(searchItem);
            }
        }

        searchResult.setVehicles(searchList);

        return searchResult;
    }

    /**
     * The repository is created on the first call and cached in the field, so all later calls in
     * this task share one instance; the other two getters follow the same pattern.
     */
    protected LocalVehicleRepository getLocalVehicleRepository() {
        if(localVehicleRepository == null) {
            localVehicleRepository = Repository.getInstance(LocalVehicleRepository.class, TrueTargetApplication.getContext());
        }
        return localVehicleRepository;
    }

    protected LocalAppraisalCentralRepository getLocalAppraisalCentralRepository() {
        if(localAppraisalCentralRepository == null) {
            localAppraisalCentralRepository = Repository.getInstance(LocalAppraisalCentralRepository.class, TrueTargetApplication.getContext());
        }
        return localAppraisalCentralRepository;
    }

    protected  LocalMediaRepository getLocalMediaRepository() {
        if(localMediaRepository == null) {
            localMediaRepository = Repository.getInstance(LocalMediaRepository.class, TrueTargetApplication.getContext());
        }
        return localMediaRepository;
    }
}
