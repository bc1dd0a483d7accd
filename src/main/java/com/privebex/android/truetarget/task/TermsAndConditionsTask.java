/*
 * Records a user's acceptance of the terms and conditions. It reads the locally stored user and
 * sends the acceptance for the given user id to the web repository. It then copies the
 * acknowledged value from the returned user into the local user and saves it. The result is true
 * only when all of these steps have the data they need.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.User;
import com.privebex.android.truetarget.repository.db.LocalUserRepository;
import com.privebex.android.truetarget.repository.web.WebTermsAndConditionsRepository;

public class TermsAndConditionsTask extends BackgroundAsyncTask<String, Void, Boolean> {

    public TermsAndConditionsTask() { TAG = TermsAndConditionsTask.class.getSimpleName(); }
    
    public void call(String userId) { execute(userId); }
    
    @Override
    protected Boolean doInBackground(String... params) {
        Log.v(TAG, "doInBackground");
        String userId = params[0];

        // Both repositories are built fresh on each run rather than cached in fields.
        LocalUserRepository localUserRepository = new LocalUserRepository(TrueTargetApplication.getContext());
        User localUser = localUserRepository.getUser();

        WebTermsAndConditionsRepository webTermsAndConditionsRepository = new WebTermsAndConditionsRepository(TrueTargetApplication.getContext());
        User remoteUser = webTermsAndConditionsRepository.acceptTermsAndConditions(userId);

        // The remote acceptance is sent even when no local user exists. In that case nothing is
        // stored locally and the result is false.
        if (localUser == null || remoteUser == null || remoteUser.getTermsAcknowledged() == null) {
            return false;
        }

        localUser.setTermsAcknowledged(remoteUser.getTermsAcknowledged());
        localUserRepository.saveUser(localUser);

        return true;
    }
}
