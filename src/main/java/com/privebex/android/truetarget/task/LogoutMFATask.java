package com.privebex.android.truetarget.task;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.repository.Repository;
import com.privebex.android.truetarget.repository.UserRepository;

/**
 * Logs the user out through the given logout URL. This class performs this
 * work on a background thread.
 */
public class LogoutMFATask extends BackgroundAsyncTask<String, Void, Boolean> {

    /*
     * Constructor
     */
    public LogoutMFATask() {
        super();
        TAG = LogoutMFATask.class.getSimpleName();
    }

    /*
     * Method called by caller to start the async task[UI Thread]
     */
    public void call(final String logoutUrl) {
        this.execute(logoutUrl);
    }

    /*
     * Perform work on a background thread
     */
    @Override
    protected Boolean doInBackground(final String... params) {
        // With no argument, nothing is sent and the task reports success. A null URL is rejected
        // rather than skipped.
        if (params.length >= 1) {
            String logoutUrl = params[0];
            if (logoutUrl == null) {
                throw new IllegalArgumentException("logoutUrl cannot be null");
            }
            return getUserRepository().logout(logoutUrl);
        }
        return true;
    }

    /*
     * Returns the repository used to store user data
     */
    protected UserRepository getUserRepository() {
        // Unlike the other tasks, the repository is looked up on every call and not kept in a
        // field.
        return Repository.getInstance(UserRepository.class, TrueTargetApplication.getContext());
    }
}
