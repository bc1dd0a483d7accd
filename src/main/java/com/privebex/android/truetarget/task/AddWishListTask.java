/*
 * Creates a wish-list entry through the web repository from five strings. The resulting item goes
 * to onPostExecute on the main thread.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.WishListItem;
import com.privebex.android.truetarget.repository.web.WebWishListRepository;

public class AddWishListTask extends BackgroundAsyncTask<String, Void, WishListItem> {

    public AddWishListTask() {
        TAG = "AddWishListTask";
    }

    /**
     * The order is significant: doInBackground passes params[0] to params[4] positionally to
     * createWishList in this same order.
     */
    public void call(String vinHash, String vehicleTrim, String rgcBodyID, String year, String make) {
        execute(vinHash, vehicleTrim, rgcBodyID, year, make);
    }

    @Override
    protected WishListItem doInBackground(String... params) {
        Log.v(TAG, "doInBackground");

        // A new repository is built on every run instead of being cached in a field.
        WebWishListRepository webWishListRepository = new WebWishListRepository(TrueTargetApplication.getContext());
        return webWishListRepository.createWishList(params[0], params[1], params[2], params[3], params[4]);
    }
}
