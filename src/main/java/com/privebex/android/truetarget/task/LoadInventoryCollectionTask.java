/*
 * Collects every active inventory vehicle from the local repository, starting at a given offset
 * and reading pages of the given size. It stops when the repository marks a page as last or
 * returns null, and returns all the vehicles in one linked list.
 */
package com.privebex.android.truetarget.task;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.InventoryStatus;
import com.privebex.android.truetarget.domain.InventoryVehicle;
import com.privebex.android.truetarget.domain.Page;
import com.privebex.android.truetarget.repository.LocalVehicleRepository;
import com.privebex.android.truetarget.repository.Repository;

import java.util.LinkedList;
import java.util.List;

public class LoadInventoryCollectionTask extends BackgroundAsyncTask<Integer, Void, List<InventoryVehicle>> {
    private LocalVehicleRepository localVehicleRepository;

    public LoadInventoryCollectionTask() {
        TAG = "LoadInventoryCollectionTask";
    }

    public void call(Integer offset, Integer limit) {
        execute(offset, limit);
    }

    /**
     * Unlike the other tasks, this one logs nothing when it starts.
     */
    @Override
    protected List<InventoryVehicle> doInBackground(Integer... params) {
        Integer offset = params[0];
        Integer limit = params[1];

        List<InventoryVehicle> results = new LinkedList<InventoryVehicle>();
        Page<InventoryVehicle> page;

        // Each pass advances the offset by the number of results actually returned. For example,
        // offset 0 and limit 20 with pages of 20, 20 and 5, where the third page is marked last,
        // reads at 0, 20 and 40 and then stops.
        do {
            page = getLocalVehicleRepository().getInventoryPage(InventoryStatus.ACTIVE, offset, limit);

            // A null page ends the loop but keeps what was already gathered, so the result may be
            // partial or empty but is never null.
            if (page != null) {
                results.addAll(page.getResults());
                offset += page.getResults().size();
            }
        } while (page != null && !page.isLast());

        return results;
    }

    protected LocalVehicleRepository getLocalVehicleRepository() {
        if (localVehicleRepository == null) {
            localVehicleRepository = Repository.getInstance(LocalVehicleRepository.class,
                    TrueTargetApplication.getContext());
        }
        return localVehicleRepository;
    }
}
