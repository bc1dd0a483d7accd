/*
 * Deletes a wish list identified by dean and programEid through a new WebWishListRepository built
 * on each run, returning nothing.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.repository.web.WebWishListRepository;

public class DeleteWishListTask extends BackgroundAsyncTask<String, Void, Void> {
  public DeleteWishListTask() {
    TAG = "DeleteWishListTask";
  }

  public void call(String dean, String programEid) {
    // Order matters: doInBackground reads dean at index 0 and programEid at index 1.
    execute(dean, programEid);
  }

  @Override
  protected Void doInBackground(String... params) {
    Log.v(TAG, "doInBackground");

    String dean = params[0];
    String programEid = params[1];

    new WebWishListRepository(TrueTargetApplication.getContext()).deleteWishList(dean, programEid);

    return null;
  }
}
