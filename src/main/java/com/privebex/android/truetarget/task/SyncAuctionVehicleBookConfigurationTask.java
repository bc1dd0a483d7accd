/*
 * Links a book configuration chosen for an auction vehicle to a local original data source, syncs
 * it with the server and stores the server's version locally. The source is looked up by name, and
 * for black book also by the dealer's time period, and its eid is written onto the configuration.
 * That eid, compared with the vehicle's stored configurations, decides whether the remote call
 * treats the configuration as new. Repositories are fetched lazily through getters and kept in
 * fields.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.helper.DealerHelper;
import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.domain.Dealer;
import com.privebex.android.truetarget.domain.OriginalDataSource;
import com.privebex.android.truetarget.domain.book.dtv.BookConfiguration;
import com.privebex.android.truetarget.repository.LocalBookConfigurationRepository;
import com.privebex.android.truetarget.repository.LocalOriginalDataSourceRepository;
import com.privebex.android.truetarget.repository.RemoteBookConfigurationRepository;
import com.privebex.android.truetarget.repository.Repository;

import java.util.List;

public class SyncAuctionVehicleBookConfigurationTask extends BackgroundAsyncTask<Object, Void, Boolean> {

    private LocalBookConfigurationRepository localBookConfigurationRepository;
    private LocalOriginalDataSourceRepository localOriginalDataSourceRepository;
    private RemoteBookConfigurationRepository remoteBookConfigurationRepository;

    public SyncAuctionVehicleBookConfigurationTask() {

        super();
        TAG = "SyncAuctionVehicleBookConfigurationTask";
    }

    /**
     * Arguments are positional: doInBackground casts index 0 to the vehicle and index 1 to the
     * configuration, so this order must not change.
     */
    public void call(AuctionVehicle auctionVehicle, BookConfiguration bookConfiguration) {

        execute(auctionVehicle, bookConfiguration);
    }

    protected Boolean doInBackground(Object... objects) {

        Log.v(TAG, "doInBackground");

        DealerHelper dealerHelper = new DealerHelper(TrueTargetApplication.getContext());

        Boolean result = false;
        AuctionVehicle auctionVehicle = (AuctionVehicle) objects[0];
        BookConfiguration bookConfiguration = (BookConfiguration) objects[1];
        OriginalDataSource originalDataSource;

        // A null argument ends the task with false before any repository is touched.
        if (auctionVehicle == null || bookConfiguration == null) {
            return result;
        }

        Dealer dealer = dealerHelper.getDealer(auctionVehicle.getDealerEid());

        // The source name is compared case-insensitively. The dealer period "CurrentWeek" is
        // mapped to the stored period "current_week", and any other period is only lower-cased,
        // e.g. "LastMonth" becomes "lastmonth".
        if (bookConfiguration.getSource().equalsIgnoreCase("blackbook")) {
            if (dealer.getBlackBookTimePeriod().equals("CurrentWeek")) {
                originalDataSource = getLocalOriginalDataSourceRepository().getOriginalDataSourceByNameAndTimePeriod(
                        bookConfiguration.getSource(), "current_week");
            } else {
                originalDataSource = getLocalOriginalDataSourceRepository().getOriginalDataSourceByNameAndTimePeriod(
                        bookConfiguration.getSource(), dealer.getBlackBookTimePeriod().toLowerCase());
            }
        } else {
            originalDataSource = getLocalOriginalDataSourceRepository().getOriginalDataSourceByName(
                    bookConfiguration.getSource());
        }

        // Without a matching data source there is no eid to attach, so nothing is synced and the
        // result stays false.
        if (originalDataSource == null) {
            return result;
        }

        bookConfiguration.setOriginalDataSourceEid(originalDataSource.getEid());

        // The configuration counts as new unless a stored configuration for the vehicle has the
        // same data source eid. The loaded list also replaces the vehicle's configurations before
        // the remote call.
        boolean isNewConfiguration = true;
        List<BookConfiguration> localBookConfigurations = getLocalBookConfigurationRepository().getVehicleBookConfigurations(
                auctionVehicle);
        if (localBookConfigurations != null) {
            auctionVehicle.setBookConfigurations(localBookConfigurations);
            for (BookConfiguration localConfiguration : auctionVehicle.getBookConfigurations()) {
                if (localConfiguration.getOriginalDataSourceEid().equals(
                        bookConfiguration.getOriginalDataSourceEid())) {
                    isNewConfiguration = false;
                    break;
                }
            }
        }

        // The local variable now holds what the remote repository returned. A null return skips
        // the save and leaves the result false.
        bookConfiguration = getRemoteBookConfigurationRepository().syncBookConfigurations(auctionVehicle,
                bookConfiguration, isNewConfiguration);
        if (bookConfiguration != null) {
            // The source name is read from the caller's object at objects[1] because the variable
            // was reassigned above. The vehicle id ties the saved configuration to the vehicle.
            bookConfiguration.setSource(((BookConfiguration) objects[1]).getSource());
            bookConfiguration.setVehicleId(auctionVehicle.getId());
            result = getLocalBookConfigurationRepository().saveVehicleBookConfiguration(auctionVehicle,
                    bookConfiguration);
        }

        return result;
    }

    /**
     * Created through Repository.getInstance on first use and reused afterwards. The other getters
     * follow the same pattern and are protected, so a subclass can supply its own repositories.
     */
    protected LocalOriginalDataSourceRepository getLocalOriginalDataSourceRepository() {

        if (localOriginalDataSourceRepository == null) {
            localOriginalDataSourceRepository = Repository.getInstance(LocalOriginalDataSourceRepository.class, TrueTargetApplication.getContext());
        }

        return localOriginalDataSourceRepository;
    }

    protected LocalBookConfigurationRepository getLocalBookConfigurationRepository() {

        if (localBookConfigurationRepository == null) {
            localBookConfigurationRepository = Repository.getInstance(LocalBookConfigurationRepository.class, TrueTargetApplication.getContext());
        }

        return localBookConfigurationRepository;
    }

    protected RemoteBookConfigurationRepository getRemoteBookConfigurationRepository() {

        if (remoteBookConfigurationRepository == null) {
            remoteBookConfigurationRepository = Repository.getInstance(RemoteBookConfigurationRepository.class, TrueTargetApplication.getContext());
        }

        return remoteBookConfigurationRepository;
    }
}
