/*
 * Looks up a user's email address in the background from a username, dealer eid and customer eid,
 * through the user repository obtained from Repository.getInstance.
 */
package com.privebex.android.truetarget.task;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.repository.Repository;
import com.privebex.android.truetarget.repository.UserRepository;

public class GetEmailTask extends BackgroundAsyncTask<String, Void, String> {

    //region Constructors

    public GetEmailTask() {
        TAG = GetEmailTask.class.getSimpleName();
    }

    //endregion

    //region Public Methods

    public void call(String username, String dealerEid, String customerEid) {
        execute(username, dealerEid, customerEid);
    }

    //endregion

    //region BackgroundAsyncTask Methods

    @Override
    protected String doInBackground(String... params) {
        // With fewer than three arguments no lookup is made and the result is null; call always
        // passes three.
        if (params.length >= 3) {

            final String username = params[0];
            final String dealerEid = params[1];
            final String customerEid = params[2];

            // Only the username is checked; the two eids are passed on without a null check.
            if (username == null)
                throw new IllegalArgumentException("username cannot be null");

            return getUserRepository().getUserMail(username, dealerEid, customerEid);
        }

        return null;
    }

    //endregion

    //region Protected Methods

    protected UserRepository getUserRepository() {
        // Fetched from Repository.getInstance on each call rather than kept in a field.
        return Repository.getInstance(UserRepository.class, TrueTargetApplication.getContext());
    }

    //endregion
}
