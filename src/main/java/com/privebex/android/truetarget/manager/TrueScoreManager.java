/*
 * Fills a score view in the current Activity's content with market and dealer valuations for one
 * vehicle. syncTrueScore first resolves a Location for the dealer. On success it requests the
 * market valuation for that location; otherwise it shows an empty market result. In both cases it
 * then requests the dealer valuation. The progress indicator is shown before the location lookup
 * and hidden only when the dealer request finishes or is cancelled, so the market result may
 * arrive before or after that point.
 */
package com.privebex.android.truetarget.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.Dealer;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.iim.IIMResult;
import com.privebex.android.truetarget.domain.iim.TrueScoreValuation;
import com.privebex.android.truetarget.domain.location.Location;
import com.privebex.android.truetarget.task.SyncLocationTask;
import com.privebex.android.truetarget.task.SyncTrueScore2Task;
import com.privebex.android.truetarget.viewholder.ViewHolder;

import java.math.BigDecimal;
import java.util.List;

public class TrueScoreManager {

    private Activity activity;
    private ViewHolder ui;

    private Vehicle vehicle;
    private Dealer dealer;

    public TrueScoreManager(Context context, Vehicle vehicle, Dealer dealer) {
        // The context must be an Activity. The view holder wraps the Activity's root content view,
        // so the score and progress views looked up later must be in its layout.
        activity = (Activity) context;
        this.vehicle = vehicle;
        this.dealer = dealer;
        ui = new ViewHolder(activity.findViewById(android.R.id.content));
    }

    public void syncTrueScore(boolean reSync) {
        final boolean reSyncFinal = reSync;
        SyncLocationTask syncLocationTask = new SyncLocationTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                ui.getView(R.id.true_score_values_progress).setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(Location result) {
                super.onPostExecute(result);
                if (result != null) {
                    syncTrueScoreMarketData(result, reSyncFinal);
                } else {
                    // is error handling required in case of location lookup failure?
                    ui.getTrueScore2View(R.id.true_score_2).setTrueScoreMarketValuation(new IIMResult(), vehicle.getMakeModel());
                }
                // Called after either branch, so the dealer valuation is still fetched when the
                // location lookup fails.
                syncTrueScoreDealerData(reSyncFinal);
            }
        };
        // Inject class above with dealer info at start. Background task takes over from there.
        syncLocationTask.call(dealer, reSyncFinal);
    }

    private void syncTrueScoreMarketData(Location location, boolean reSync) {
        SyncTrueScore2Task syncTrueScore2Task = new SyncTrueScore2Task() {
            @Override
            protected void onPostExecute(TrueScoreValuation trueScoreValuation) {
                super.onPostExecute(trueScoreValuation);
                if (trueScoreValuation != null) {
                    ui.getTrueScore2View(R.id.true_score_2).
                            setTrueScoreMarketValuation(getTrueScoreResult(trueScoreValuation.getResults()), vehicle.getMakeModel());
                }
            }
        };
        // The market and dealer requests share SyncTrueScore2Task and differ in the second
        // argument: a Location here, the Dealer below.
        syncTrueScore2Task.call(vehicle, location, reSync);
    }

    private void syncTrueScoreDealerData(boolean reSync) {
        SyncTrueScore2Task syncTrueScore2Task = new SyncTrueScore2Task() {
            @Override
            protected void onPostExecute(TrueScoreValuation trueScoreValuation) {
                super.onPostExecute(trueScoreValuation);
                // Hidden before the null check, so a failed dealer request still clears the
                // progress view.
                ui.getView(R.id.true_score_values_progress).setVisibility(View.GONE);
                if (trueScoreValuation != null) {
                    ui.getTrueScore2View(R.id.true_score_2).
                            setTrueScoreDealerValuation(getTrueScoreResult(trueScoreValuation.getResults()), dealer.getName());
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                ui.getView(R.id.true_score_values_progress).setVisibility(View.GONE);
            }
        };
        syncTrueScore2Task.call(vehicle, dealer, reSync);
    }

    /**
     * Returns the first result whose score parses to a positive number, otherwise the first
     * element; for example, scores "", "0" and "72.5" pick the third. Null or empty input gives
     * null. A score that is not numeric makes BigDecimal throw NumberFormatException.
     */
    protected IIMResult getTrueScoreResult(List<IIMResult> iims) {
        if (iims != null && iims.size() > 0) {
            for (IIMResult iim : iims) {
                if (!TextUtils.isEmpty(iim.getScore()) && new BigDecimal(iim.getScore()).floatValue() > 0) {
                    return iim;
                }
            }
            return iims.get(0);
        }
        return null;
    }
}
