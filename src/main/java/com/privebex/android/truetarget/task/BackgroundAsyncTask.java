package com.privebex.android.truetarget.task;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.analytics.Analytics;
import com.privebex.android.truetarget.analytics.AnalyticsReports;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each execute call runs doInBackground on a new single-thread executor and posts the result to
 * the main looper. Subclasses set TAG in their constructor; it serves both as the log tag and as
 * the analytics report name.
 */
public abstract class BackgroundAsyncTask<Params, Progress, Result> {
    protected Boolean sendGoogleAnalytics = false;
    protected Integer numberOfResults = 0;

    private ExecutorService executorService;
    private Handler handler;
    private Analytics analytics = null;

    protected String TAG;

    /* Get those parameters and spawn a background thread where all long-running tasks take place */
    protected void execute(Params... params) {
        Log.i(TAG, "execute");
        // A subclass must set sendGoogleAnalytics before execute. Otherwise analytics stays null
        // and the tracking hooks do nothing.
        if (sendGoogleAnalytics) {
            sendGoogleAnalytics();
        }

        executorService = Executors.newSingleThreadExecutor();
        handler = new Handler(Looper.getMainLooper());

        // Runs on the calling thread before the work is submitted, so tracking starts before
        // doInBackground.
        onPreExecute();

        /* Spawn a new background thread */
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                /* Run all our background computing */
                final Result result = doInBackground(params);

                /* Post the result back to the main thread */
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (executorService.isShutdown()) {
                            return;
                        }
                        onPostExecute(result);
                        // Shut down only after onPostExecute, so isShutdown() becomes true once
                        // the result is delivered or cancel() has run.
                        executorService.shutdown();
                    }
                });
            }
        });
    }

    /* Call this method to cancel the background thread */
    public void cancel() {
        Log.i(TAG, "cancel");
        // shutdownNow interrupts the worker thread, and onCancelled then runs on the caller's
        // thread.
        executorService.shutdownNow();
        onCancelled();
    }

    /* A flag indicating if the background thread can no longer submit work to be executed */
    public boolean isShutdown() {
        return executorService.isShutdown();
    }

    /* Runs on the calling thread prior to calling the main execution method on the background thread. */
    protected void onPreExecute() {
        Log.i(TAG, "onPreExecute");
        if (analytics != null) {
            Log.i(TAG, "startTrackingIfApplicable");
            analytics.startTrackingIfApplicable(TAG);
        }
    }

    /* Override this method to perform a computation on a background thread. */
    protected abstract Result doInBackground(Params... params);

    /* Posts the given values to onProgressUpdate(Progress) on the UI thread.
     * Can be called from a background thread.
     */
    protected final void publishProgress(final Progress... progress) {
        Log.i(TAG, "publishProgress");
        // handler is created in execute, so this must only be called after execute.
        handler.post(new Runnable() {
            @Override
            public void run() {
                onProgressUpdate(progress);
            }
        });
    }

    /* Runs on the UI thread after publishProgress(Progress)) */
    protected void onProgressUpdate(Progress... progress) {
        Log.i(TAG, "onProgressUpdate");
    }

    /* Runs on the UI thread after our background process is complete */
    protected void onPostExecute(Result result) {
        Log.i(TAG, "onPostExecute");
        if (analytics != null) {
            Log.i(TAG, "stopTrackingIfApplicable");
            // numberOfResults is reported as the subclass left it; it defaults to 0.
            analytics.stopTrackingIfApplicable(TAG, numberOfResults);
        }
    }

    /* Runs after cancel() is invoked */
    protected void onCancelled() {
        Log.i(TAG, "onCancelled");
    }

    private void sendGoogleAnalytics() {
        Log.i(TAG, "sendGoogleAnalytics");
        // Only tasks whose TAG is in the analytics report get an Analytics instance, and it is
        // fetched at most once per task.
        if (AnalyticsReports.getInstance().isInReport(TAG) && null == analytics) {
            if (TrueTargetApplication.getContext().getApplicationContext() != null) {
                try {
                    // If the application context is not a TrueTargetApplication, analytics stays
                    // null and tracking is skipped.
                    analytics = ((TrueTargetApplication) (TrueTargetApplication.getContext().getApplicationContext())).getAnalytics();
                } catch (ClassCastException e) {
                }
            }
        }
    }
}
