/*
 * Loads a dealer's buy/sell list from the local store when a recent sync already covered that
 * dealer, and otherwise from the remote repository, saving any non-null remote list locally. Sync
 * state is kept in shared preferences as a last-sync timestamp plus a comma-joined string of the
 * dealer entity ids synced since then. A remote load rewrites both preference entries even when
 * the remote list is null, so the next call for that dealer within a day takes the local path.
 */
package com.privebex.android.truetarget.task;

import android.content.SharedPreferences;
import android.util.Log;

import com.privebex.android.helper.DateUtils;
import com.privebex.android.helper.Prefs;
import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.BuySellItem;
import com.privebex.android.truetarget.repository.LocalBuySellRepository;
import com.privebex.android.truetarget.repository.RemoteBuySellRepository;
import com.privebex.android.truetarget.repository.Repository;

import java.util.Date;
import java.util.List;

public class LoadBuySellTask extends BackgroundAsyncTask<Object, Void, List<BuySellItem>> {
    private LocalBuySellRepository localBuySellRepository;
    private RemoteBuySellRepository remoteBuySellRepository;

    public LoadBuySellTask() {
        TAG = "LoadBuySellTask";
    }

    public void call(String dealerEid, boolean downloadImages) {
        execute(dealerEid, downloadImages);
    }

    @Override
    protected List<BuySellItem> doInBackground(Object... params) {
        Log.v(TAG, "doInBackground");

        List<BuySellItem> buySellItems;
        String dealerEid = (String) params[0];
        boolean downloadImages = (Boolean) params[1];
        SharedPreferences preferences = Prefs.get(TrueTargetApplication.getContext());
        // A missing timestamp reads as 0, the epoch, which is more than a day old and so forces
        // the remote path.
        Date buySellSyncDate = new Date(Prefs.get(TrueTargetApplication.getContext()).getLong("buysell.sync_date", 0));
        String syncDealers = null;

        if (buySellSyncDate.equals(0)) {
            preferences.edit().putString("buysell.synced_dealers", null).apply();
        }
        else {
            syncDealers = Prefs.get(TrueTargetApplication.getContext()).getString("buysell.synced_dealers", null);
        }

        // The local path needs all three: no image download requested, a last sync within the past
        // day, and dealerEid found as a whole entry of the comma-joined synced-dealers string.
        if (!downloadImages && !buySellSyncDate.before(DateUtils.daysAgo(1)) && syncDealers != null && ("," + syncDealers + ",").contains("," + dealerEid + ",")) {
            buySellItems = getLocalBuySellRepository().getBuySellList(dealerEid);
        }
        else {
            // This branch is reached when images are requested, when the last sync is more than a
            // day old, or when the dealer is not yet in the synced list.
            buySellItems = getRemoteBuySellRepository().getBuySellList(dealerEid);

            if (buySellItems != null) {
                // Only a non-null list is saved, but the preferences below are updated either way.
                getLocalBuySellRepository().saveBuySellList(buySellItems);
            }

            // The date checked here is the one read before this write. With a sync less than a day
            // old, for example a synced list A,B and dealer C, the stored string becomes C,A,B;
            // after an older sync the previous entries are discarded. The new timestamp restarts
            // the one-day window.
            preferences
                    .edit()
                    .putLong("buysell.sync_date", new Date().getTime())
                    .putString("buysell.synced_dealers", dealerEid + "," + (buySellSyncDate.before(DateUtils.daysAgo(1)) ? null : syncDealers))
                    .apply();
        }

        return buySellItems;
    }

    /**
     * Created only when the remote branch runs, then reused for the rest of the task.
     */
    protected RemoteBuySellRepository getRemoteBuySellRepository() {
        if (remoteBuySellRepository == null) {
            remoteBuySellRepository = Repository.getInstance(RemoteBuySellRepository.class,
                    TrueTargetApplication.getContext());
        }

        return remoteBuySellRepository;
    }

    protected LocalBuySellRepository getLocalBuySellRepository() {
        if (localBuySellRepository == null) {
            localBuySellRepository = Repository.getInstance(LocalBuySellRepository.class,
                    TrueTargetApplication.getContext());
        }

        return localBuySellRepository;
    }
}
