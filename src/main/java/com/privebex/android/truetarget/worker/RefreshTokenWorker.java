/*
 * Runs as a WorkManager background job: doWork calls WebService.loginToMaintainSession with the
 * context given at construction, then reports success unless that call throws.
 */
package com.privebex.android.truetarget.worker;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.privebex.android.truetarget.web.WebService;

// Simple Workmanager worker for running a simple session persistence related background task.
public class RefreshTokenWorker extends Worker {
    /**
     * Kept so doWork can pass it to the session call.
     */
    private final Context context;
    public RefreshTokenWorker(final Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @Override
    public Result doWork() {
        WebService.loginToMaintainSession(context);
        return Result.success();
    }
}
