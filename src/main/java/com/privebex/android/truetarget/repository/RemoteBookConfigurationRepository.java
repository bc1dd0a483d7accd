/*
 * Declares one sync call that takes an auction vehicle and a BookConfiguration and returns a
 * BookConfiguration, with a boolean store flag whose effect is left to the implementation.
 */
package com.privebex.android.truetarget.repository;

import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.domain.book.dtv.BookConfiguration;

public interface RemoteBookConfigurationRepository {

    BookConfiguration syncBookConfigurations(AuctionVehicle vehicle, BookConfiguration bookConfiguration,
                                             boolean store);

}
