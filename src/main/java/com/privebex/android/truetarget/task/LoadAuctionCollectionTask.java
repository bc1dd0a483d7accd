/*
 * For each dealer given, reads that dealer's local auction vehicles, requests media for every
 * vehicle, and collects the lists in a map keyed by dealer name. The map orders names without
 * regard to case, so iteration runs alphabetically whatever the capitalization. Repositories are
 * created lazily and reused for every dealer in the loop.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.domain.Dealer;
import com.privebex.android.truetarget.domain.Page;
import com.privebex.android.truetarget.repository.LocalMediaRepository;
import com.privebex.android.truetarget.repository.LocalVehicleRepository;
import com.privebex.android.truetarget.repository.Repository;

import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

public class LoadAuctionCollectionTask extends BackgroundAsyncTask<Dealer, Void, TreeMap<String, List<AuctionVehicle>>> {
    private LocalVehicleRepository localVehicleRepository;
    private LocalMediaRepository localMediaRepository;

    public LoadAuctionCollectionTask() {
        TAG = "LoadAuctionCollectionTask";
    }

    public void call(Dealer... dealers) {
        execute(dealers);
    }

    @Override
    protected TreeMap<String, List<AuctionVehicle>> doInBackground(Dealer... params) {
        Log.v(TAG, "doInBackground");

        Dealer[] dealers = params;

        TreeMap<String, List<AuctionVehicle>> dealerMap = getTreeMap();

        // With no dealers the loop is skipped and an empty map is returned.
        for(Dealer dealer : dealers) {
            Page<AuctionVehicle> auctionPage = getLocalVehicleRepository().getAuctionVehiclePage(dealer.getEid());
            // The page is used without a null check, so the repository has to return a page for
            // every dealer.
            List<AuctionVehicle> auctionsList = auctionPage.getResults();

            for (final AuctionVehicle auctionVehicle : auctionsList) {
                // Get Media for each of the page objects
                getLocalMediaRepository().getMediaList(auctionVehicle);
            }

            // The comparator ignores case, so names that differ only in case, such as Acme and
            // ACME, share one key, and the later dealer's list replaces the earlier one.
            dealerMap.put(dealer.getName(), auctionsList);
        }

        return dealerMap;
    }

    private TreeMap<String,List<AuctionVehicle>> getTreeMap() {
        return new TreeMap<String, List<AuctionVehicle>>(new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                // Both names are lowercased with the default locale before comparing; a null name
                // throws NullPointerException here.
                return s1.toLowerCase().compareTo(s2.toLowerCase());
            }
        });
    }

    protected LocalVehicleRepository getLocalVehicleRepository() {
        if (localVehicleRepository == null) {
            localVehicleRepository =
                    Repository.getInstance(LocalVehicleRepository.class, TrueTargetApplication.getContext());
        }
        return localVehicleRepository;
    }

    protected LocalMediaRepository getLocalMediaRepository() {
        if (localMediaRepository == null) {
            localMediaRepository =
                    Repository.getInstance(LocalMediaRepository.class, TrueTargetApplication.getContext());
        }
        return localMediaRepository;
    }
}
