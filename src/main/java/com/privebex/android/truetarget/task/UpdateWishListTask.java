/*
 * Sends a wish-list update for an appraisal to the web wish-list repository off the UI thread.
 * Whatever WishListItem the repository produces is returned as the task result. All five inputs
 * travel as strings.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.WishListItem;
import com.privebex.android.truetarget.repository.web.WebWishListRepository;

public class UpdateWishListTask extends BackgroundAsyncTask<String, Void, WishListItem> {

    public UpdateWishListTask() { TAG = UpdateWishListTask.class.getSimpleName(); }

    /**
     * The five strings are stored in this order and read back by index 0 to 4. Swapping two
     * arguments here would silently swap the fields sent.
     */
    public void call(String appraisalEid, String grade, String mileageRangeId, String regionId, String userId) {
        execute(appraisalEid, grade, mileageRangeId, regionId, userId);
    }

    @Override
    protected WishListItem doInBackground(String... params) {
        Log.v(TAG, "doInBackground");
        String appraisalEid = params[0];
        String grade = params[1];
        String mileageRangeId = params[2];
        String regionId = params[3];
        String userId = params[4];
        // A new web repository is built on each run; the task keeps no state between runs.
        WebWishListRepository webWishListRepository = new WebWishListRepository(TrueTargetApplication.getContext());
        return webWishListRepository.updateWishList(appraisalEid, grade, mileageRangeId, regionId, userId);
    }
}
