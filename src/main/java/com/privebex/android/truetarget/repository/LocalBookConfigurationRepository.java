package com.privebex.android.truetarget.repository;

import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.domain.book.dtv.BookConfiguration;

import java.util.List;

/**
 * Database store for auction vehicle book configurations. The bulk save takes only the vehicle.
 * Delete takes just the configuration, without its vehicle.
 */
public interface LocalBookConfigurationRepository {

    /**
     * Gets book configuration from database for vehicle
     *
     * @param vehicle
     */
    List<BookConfiguration> getVehicleBookConfigurations(AuctionVehicle vehicle);

    /**
     * Saves book configuration to database
     *
     * @param vehicle
     * @param configuration
     */
    boolean saveVehicleBookConfiguration(AuctionVehicle vehicle, BookConfiguration configuration);

    /**
     * Saves book configurations for a vehicle
     *
     * @param vehicle
     */
    boolean saveVehicleBookConfigurations(AuctionVehicle vehicle);

    /**
     * Deletes book configuration for a vehicle
     *
     * @param configuration
     */
    void deleteVehicleBookConfiguration(BookConfiguration configuration);
}
