/*
 * Logs a user in on a background thread and then keeps that user's settings in SharedPreferences
 * in line with their dealers. call passes the ID token, eid and disDr as a three-value array, and
 * doInBackground reads them back by position. It then clears web cookies and hands the values to
 * the user repository, whose Authorization becomes the task result. The three public settings
 * methods read the user through getUser_2 without a null check, so a user must already be set
 * before they run. They write to a preferences file named "SettingsActivity" plus the user's eid,
 * and each key also ends in that eid, so each user's settings stay apart.
 */
package com.privebex.android.truetarget.task;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.privebex.android.helper.Prefs;
import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.Authorization;
import com.privebex.android.truetarget.domain.Dealer;
import com.privebex.android.truetarget.domain.Region;
import com.privebex.android.truetarget.repository.Repository;
import com.privebex.android.truetarget.repository.UserRepository;
import com.privebex.android.truetarget.web.WebService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Supports login into the True Target system. This class performs this work on
 * a background thread.
 */
public class LoginTask extends BackgroundAsyncTask<String, Void, Authorization> {

    /*
     * Repository used to retrieve data
     */
    private UserRepository userRepository;

    /*
     * Constructor
     */
    public LoginTask() {
        super();
        TAG = LoginTask.class.getSimpleName();
    }

    /*
     * Method called by caller to start the async task[UI Thread]
     */
    @SuppressWarnings("unchecked")
    public void call(final String idToken, final String eid, final String disDr) {
        // The order matters: doInBackground takes idToken from position 0, eid from 1 and disDr
        // from 2.
        this.execute(idToken, eid, disDr);
    }

    /*
     * Perform work on a background thread
     */
    @Override
    protected Authorization doInBackground(final String... params) {
        String idToken = null;
        String eid = null;
        String disDr = null;

        // Only the count is checked here; eid and disDr may still be null, and only idToken is
        // tested below.
        if (params.length < 3) {
            throw new IllegalArgumentException("unable to login due to incorrect parameters");
        }

        idToken = params[0];
        eid = params[1];
        disDr = params[2];

        // Cookies are cleared before idToken is checked, so a call rejected for a null token still
        // drops the existing cookies.
        WebService.clearCookies();

        if (idToken == null) {
            throw new IllegalArgumentException("idToken cannot be null");
        }

        return getUserRepository().login(idToken, eid, disDr);
    }

    /*
     * Returns the repository used to retrieve user data
     */
    protected UserRepository getUserRepository() {
        // The repository is fetched on first use and kept in the field, so later calls on this
        // task reuse the same instance.
        if (userRepository == null) {
            userRepository = Repository.getInstance(UserRepository.class,
                    TrueTargetApplication.getContext());
        }

        return userRepository;
    }

    /**
     * Update the region settings in the shared preferences.
     * 
     * @param application
     * @return true if the user has dealers
     */
    public boolean updateRegionSettings(TrueTargetApplication application) {
        // Returns false and writes nothing when the dealer list is null or empty.
        List<Dealer> dealers = application.getUser_2().getDealers();

        if (dealers != null && dealers.size() > 0) {
            // Only the first dealer's AuctionNet region eid is consulted, whatever regions the
            // other dealers have.
            String auctionNetRegionEid = dealers.get(0).getAuctionNetRegionEid();
            String autionNetAbbreviation = null;

            if (auctionNetRegionEid != null && auctionNetRegionEid.trim().length() > 0) {
                // A blank or whitespace eid skips the lookup, and an eid that Region cannot map
                // leaves the abbreviation null, so no region default is written.
                Region region = Region.valueOfAuctionNetEid(auctionNetRegionEid);

                if (region != null) {
                    autionNetAbbreviation = region.label();
                }
            }

            SharedPreferences prefs = application.getApplicationContext().getSharedPreferences(
                    "SettingsActivity" + application.getUser_2().getEid(), 0);
            String prefKey = "auction_net.region" + application.getUser_2().getEid();
            String prefValue = prefs.getString(prefKey, null);

            // A region the user already chose is never overwritten; the derived label is stored
            // only when the key is missing and the label is not blank.
            if (prefValue == null && autionNetAbbreviation != null
                    && autionNetAbbreviation.trim().length() > 0) {
                prefs.edit().putString(prefKey, autionNetAbbreviation).apply();
            }
            
            String zipcodePrefKey = "zipcode.region" + application.getUser_2().getEid();
            String zipcodePrefValue = prefs.getString(zipcodePrefKey, null);
            // The zip code region key gets "Default" only when it has no value yet, even if the
            // region default above was not written.
            if(zipcodePrefValue == null){
            	prefs.edit().putString(zipcodePrefKey, "Default").apply();
            }

            // True means the user has dealers, not that any preference changed.
            return true;
        } else {
            return false;
        }
    }

    /**
     * Removes dealers that the user no longer has permission to access from the
     * dealer sync settings. If none remain, the setting is removed.
     * 
     * @param application
     * @return true if the settings were checked or cleared
     */
    public boolean updateDealerSyncSettings(TrueTargetApplication application) {

        List<Dealer> dealers = application.getUser_2().getDealers();
        String prefKey = "sync.dealers"
                + application.getUser_2().getEid();

        SharedPreferences prefs = application.getApplicationContext().getSharedPreferences(
                "SettingsActivity" + application.getUser_2().getEid(), 0);

        if (dealers != null && dealers.size() > 0) {
            // The stored value is a comma-separated list of dealer eids; a missing key falls back
            // to Prefs.DEFAULT_SYNC_DEALERS.
            String dealersSettingsString = prefs.getString(prefKey, Prefs.DEFAULT_SYNC_DEALERS);
            if (dealersSettingsString != null) {
                Set<String> userDealerEids = new HashSet<String>();
                for (Dealer dealer : dealers) {
                    userDealerEids.add(dealer.getEid());
                }

                List<String> syncDealerEids = new ArrayList<String>();
                // Stored entries the user can no longer access are dropped, e.g. stored "A,B,C"
                // with user dealers {A, C} gives [A, C].
                for (String eid : dealersSettingsString.split(",")) {
                    if (userDealerEids.contains(eid)) {
                        syncDealerEids.add(eid);
                    }
                }

                final int syncCount = syncDealerEids.size();
                // With no entries left, the key is removed. If the count shrank, as with 2 of 3 in
                // the example, the list is rewritten as "A,C". If every entry survived, nothing is
                // written.
                if (syncCount == 0) {
                    prefs.edit().remove(prefKey).apply();
                } else if (syncCount != dealersSettingsString.split(",").length) {
                    prefs.edit().putString(prefKey, TextUtils.join(",", syncDealerEids)).apply();
                }
            }
            return true;
        } else {
            // the user has no dealers, so remove the sync setting
            if (prefs != null) {
                prefs.edit().remove(prefKey).apply();
                return true;
            }
            return false;
        }
    }

    /**
     * Sets the dealers to synchronize to all dealers the user has.
     * 
     * @param application
     */
    public void setDefaultSyncDealers(TrueTargetApplication application) {
        // Uses the same file name and key as updateDealerSyncSettings, so it overwrites whatever
        // selection that method maintains.
        SharedPreferences prefs = application.getSharedPreferences("SettingsActivity"
                + application.getUser_2().getEid(), 0);
        String prefKey = "sync.dealers"
                + application.getUser_2().getEid();

        List<Dealer> dealers = application.getUser_2().getDealers();
        if (dealers != null && !dealers.isEmpty()) {
            // Joins every dealer eid in list order, e.g. dealers D1, D2, D3 give "D1,D2,D3". A
            // null or empty dealer list leaves the preference untouched.
            String dealerEids = dealers.get(0).getEid();
            for (int i = 1; i < dealers.size(); i++) {
                dealerEids = dealerEids.concat("," + dealers.get(i).getEid());
            }
            prefs.edit().putString(prefKey, dealerEids).apply();
        }
    }
}
