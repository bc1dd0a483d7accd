package com.privebex.android.truetarget.repository;

import com.privebex.android.truetarget.domain.AppraisalFilterResult;
import com.privebex.android.truetarget.domain.AppraisalVehicle;
import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.domain.InventoryStatus;
import com.privebex.android.truetarget.domain.InventoryVehicle;
import com.privebex.android.truetarget.domain.Page;
import com.privebex.android.truetarget.domain.SearchParams;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.mmr.MMROptions;
import com.privebex.android.truetarget.domain.mmr.MMRValuation;

import java.util.List;

/**
 * Local vehicle store. It covers exchange (auction) vehicles, inventory and appraisals, each saved
 * singly or by page. Page saves take an overwrite flag, and inventory pages also take a status
 * filter. Inventory can be deleted all at once or by eid. Appraisals can be found by their own eid
 * or by vehicle eid. The store also keeps true score data, MMR valuations and MMR options. VIN and
 * stock number searches return lists, since more than one vehicle can match.
 */
public interface LocalVehicleRepository extends VehicleRepository {

    /**
     * Gets a page of exchange vehicles for a dealer
     *
     * @param eid
     */
    public Page<AuctionVehicle> getAuctionVehiclePage(String eid);

    /**
     * Saves a page of exchange vehicles for a dealer
     *
     * @param page
     * @param overwrite
     */
    public boolean saveAuctionVehiclesPage(Page<AuctionVehicle> page, boolean overwrite);

    /**
     * Gets a exchange vehicle based on eid
     *
     * @param eid
     */
    public AuctionVehicle getAuctionVehicleByEid(String eid);

    /**
     * Gets a exchange vehicle based on VIN and dealer
     *
     * @param vin
     * @param dealerId
     */
    public AuctionVehicle getAuctionVehicleByVinAndDealer(String vin, String dealerId);

    /**
     * Saves a exchange vehicle to local store
     *
     * @param vehicle
     */
    public boolean saveAuctionVehicle(AuctionVehicle vehicle);

    /**
     * Deletes all exchange vehicles from the database
     */
    public void deleteAuctionVehicles();

    /**
     * Saves a page of inventory vehicles to local store
     *
     * @param page
     * @param filter
     * @param overwrite
     */
    public boolean saveInventoryPage(Page<InventoryVehicle> page,
                                     InventoryStatus filter, boolean overwrite);

    /**
     * Saves a inventory vehicle to local store
     *
     * @param vehicle
     */
    public boolean saveInventory(InventoryVehicle vehicle);

    /**
     * Gets a inventory vehicle based on eid
     *
     * @param eid
     */
    public InventoryVehicle getInventoryVehicleByEid(String eid);

    /**
     * Deletes all inventory from the database
     */
    public void deleteInventory();

    /**
     * Deletes a inventory vehicle from the database
     */
    public boolean deleteInventory(String eid);

    /**
     * Saves a page of appraisals to local store
     *
     * @param page
     * @param overwrite
     */
    public boolean saveAppraisalsPage(Page<AppraisalVehicle> page, boolean overwrite);

    /**
     * Deletes all appraisals from the database
     */
    public void deleteAppraisals();

    /**
     * Gets an appraisal based on eid
     *
     * @param eid
     */
    public AppraisalVehicle getAppraisalVehicleByEid(String eid);

    /**
     * Saves an appraisal to local store
     *
     * @param vehicle
     */
    public boolean saveAppraisal(AppraisalVehicle vehicle);


    /**
     * Saves evaluation data to local store
     *
     * @param vehicle
     */
    public boolean saveAppraisalEvaluation(AppraisalVehicle vehicle);

    /**
     * Gets an appraisal based on vehicle eid
     *
     * @param vehicleEid
     */
    public AppraisalVehicle getAppraisalByVehicleEid(String vehicleEid);

    /**
     * Gets true score data for a vehicle
     *
     * @param vehicle
     */
    public boolean getTrueScore(Vehicle vehicle);

    /**
     * Saves true score data to local DB
     *
     * @param vehicle
     */
    public boolean saveTrueScore(Vehicle vehicle);

    /**
     * Searches for an inventory vehicle by vin
     *
     * @param vin
     */
    public List<InventoryVehicle> getInventoryVehicleByVin(String vin);

    /**
     * Searches for an inventory vehicle by stock number
     *
     * @param stockNumber
     */
    public List<InventoryVehicle> getInventoryVehicleByStockNumber(String stockNumber);

    /**
     * Deletes all central appraisal from the database
     */
    public void deleteCentralAppraisal();

    /**
     * Gets the MMR valuation for the specified vehicle
     *
     * @param vehicleEid
     */
    public MMRValuation getMMRValuationForVehicle(String vehicleEid);

    /**
     * Saves an MMR valuation object with children
     *
     * @param mmrValuation
     */
    public boolean saveMMRValuation(MMRValuation mmrValuation);

    /**
     * Deletes MMR valuation for the specified vehicle
     *
     * @param vehicleEid
     */
    public void deleteMMRValuationForVehicle(String vehicleEid);

    /**
     * Searches for local appraisals
     *
     * @param searchParams search parameters
     */
    public List<AppraisalVehicle> searchAppraisals(SearchParams searchParams);

    /**
     * Searches for inventory vehicles
     *
     * @param searchParams search parameters
     */
    public List<InventoryVehicle> searchInventory(SearchParams searchParams);

    /**
     * Gets evaluation data from local store
     *
     * @param vehicle
     */
    public boolean getAppraisalEvaluation(AppraisalVehicle vehicle);

    /**
     * Saves MMR option responses to local store
     *
     * @param options
     */
    public boolean saveMMROptions(MMROptions options);

    /**
     * Gets MMR option responses from local store
     */
    public MMROptions getMMROptions();

    /**
     * Gets the appraisal count for the given filter
     */
    AppraisalFilterResult getAppraisalsCount(final String url, final String paramString, final String name, final int count, final int offset);
}
