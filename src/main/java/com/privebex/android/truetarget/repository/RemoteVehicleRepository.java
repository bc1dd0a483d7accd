/*
 * Extends VehicleRepository with the remote vehicle calls. These cover paged listings of
 * appraisals, auctions and inventory, and saving or moving auction, appraisal and inventory
 * vehicles. They also cover condition reports and recon estimates, MMR configuration and
 * valuation, appraisal evaluation and creation, and several raw WebServiceResponse lookups. Return
 * types vary by method: Page, domain objects, boolean, int, JsonNode or WebServiceResponse.
 * Repository maps this interface to WebVehicleRepository.
 */
package com.privebex.android.truetarget.repository;

import com.privebex.android.helper.SimpleVehicle;
import com.privebex.android.truetarget.domain.AppraisalTransition;
import com.privebex.android.truetarget.domain.AppraisalType;
import com.privebex.android.truetarget.domain.AppraisalVehicle;
import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.domain.ConditionReportResult;
import com.privebex.android.truetarget.domain.EstimateReconResult;
import com.privebex.android.truetarget.domain.EstimateReconSummary;
import com.privebex.android.truetarget.domain.InventoryStatus;
import com.privebex.android.truetarget.domain.InventoryTransfer;
import com.privebex.android.truetarget.domain.InventoryVehicle;
import com.privebex.android.truetarget.domain.MoveAppraisalToInventoryResult;
import com.privebex.android.truetarget.domain.Page;
import com.privebex.android.truetarget.domain.StyleCategory;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.VehicleSyncParam;
import com.privebex.android.truetarget.domain.mmr.MMROptions;
import com.privebex.android.truetarget.domain.mmr.MMRValuation;
import com.privebex.android.truetarget.web.WebServiceRequest;
import com.privebex.android.truetarget.web.WebServiceResponse;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Date;
import java.util.EnumSet;
import java.util.Map;

public interface RemoteVehicleRepository extends VehicleRepository {

    AuctionVehicle saveAuctionVehicle(AuctionVehicle auctionVehicle);

    /**
     * Takes the target run list and lane number as separate arguments, along with a save flag and
     * a note, and returns a String-to-String map rather than a boolean.
     */
    Map<String, String> moveAuctionVehicle(AuctionVehicle auctionVehicle, boolean save, String currentRunList, int laneNumber, String note);

    /**
     * The three overloads are told apart by argument types. A call such as (query, 50, 0, 20,
     * cutoff) resolves here. A call with a String second resolves to the fullName form, and one
     * with a Date third resolves to the sortOrder form.
     */
    Page<AppraisalVehicle> getAppraisalsPage(String query, int limit, int offset, int pageSize, Date appraisalDateCutoff);

    Page<AppraisalVehicle> getAppraisalsPage(String query, String fullName,
                                             int limit,
                                             int offset,
                                             int pageSize,
                                             Date appraisalDateCutoff);

    /**
     * Here the Date comes third, in the slot named queryParams, and the trailing int is a sort
     * order.
     */
    Page<AppraisalVehicle> getAppraisalsPage(String query, int limit, Date queryParams, int offset, int pageSize, int sortOrder);

    /**
     * Run list names are passed as an array. An int sortOrder comes before the Date argument,
     * which is named limit.
     */
    Page<AuctionVehicle> getAuctionsPage(String[] runListNames, int sortOrder, Date limit, int offset, int pageSize);

    AuctionVehicle getAuctionVehicle(String vin);

    boolean saveAppraisal(AppraisalVehicle vehicle, EnumSet<VehicleSyncParam> params);

    /**
     * Both the save and get forms of style confirmation status return an int rather than a
     * boolean.
     */
    int saveStyleConfirmationStatus(AppraisalVehicle vehicle);

    int getStyleConfirmationStatus(AppraisalVehicle vehicle);

    /**
     * Disclosures are read back as a raw JsonNode, but are saved through a WebServiceRequest, so
     * the caller builds that request itself.
     */
    JsonNode getAppraisalDisclosures(Vehicle vehicle);

    void saveAppraisalDisclosures(WebServiceRequest webServiceRequest);

    /**
     * The sort columns are a String array, and the Date argument sits in the slot named sortOrder.
     */
    Page<InventoryVehicle> getInventoryPage(InventoryStatus status, int limit, int offset, String[] sortColumn, Date sortOrder);

    boolean moveInventoryVehicle(InventoryTransfer transfer);

    boolean saveInventory(InventoryVehicle vehicle, EnumSet<VehicleSyncParam> params);

    /**
     * Condition report and recon reads take a Vehicle, while their save counterparts take a
     * prepared WebServiceRequest and return the same result types.
     */
    ConditionReportResult getConditionReport(Vehicle vehicle);

    EstimateReconResult getEstimateRecon(Vehicle vehicle);

    EstimateReconSummary getEstimateReconSummary(AppraisalVehicle vehicle);

    ConditionReportResult saveConditionReport(WebServiceRequest webServiceRequest);

    EstimateReconResult saveEstimateReconResult(WebServiceRequest webServiceRequest);

    /**
     * MMR configuration and valuation each have a physical-auction form taking AuctionVehicle and
     * a general form taking Vehicle. The save forms also take the VIN and trim as separate
     * strings.
     */
    boolean saveMMRConfigurationForPhysicalAuctionVehicle(String vin, String trim, AuctionVehicle vehicle);

    boolean saveMMRConfigurationForVehicle(String vin, String trim, Vehicle vehicle);

    MMROptions getMMROptions();

    MMRValuation getMMRValuationForPhysicalAuctionVehicle(AuctionVehicle vehicle);

    MMRValuation getMMRValuationForVehicle(Vehicle vehicle);

    boolean getEvaluation(AppraisalVehicle vehicle);

    /**
     * Star count, setting and transport provider are plain ints, followed by free-text notes.
     */
    boolean evaluateAppraisal(
            AppraisalVehicle vehicle,
            int numberOfStars,
            int setting,
            int transportProvider,
            String notes
    );

    /**
     * The short overload takes style, VIN, original mileage, appraisal type and book id. The long
     * one takes the same five arguments in the same order, then adds four boolean flags.
     */
    AppraisalVehicle createAppraisal(StyleCategory style, String vin, int originalMileage, AppraisalType type, String bookId);

    AppraisalVehicle createAppraisal(StyleCategory style,
                                     String vin,
                                     int originalMileage,
                                     AppraisalType type,
                                     String bookId,
                                     boolean appFILoaded,
                                     boolean logSaved,
                                     boolean disclLoaded,
                                     boolean disclSaved
    );

    /**
     * Builds from a SimpleVehicle in the helper package and returns the raw WebServiceResponse
     * rather than an InventoryVehicle.
     */
    WebServiceResponse createInventory(SimpleVehicle simpleVehicle);

    WebServiceResponse getMVDADisclosure(String state, String token);

    WebServiceResponse getPricingDrilldownStyles(String year, String make, boolean useUpHierarchy, boolean isNew);

    MoveAppraisalToInventoryResult moveAppraisalToInventory(AppraisalTransition transition);

    /**
     * One id string plus the isVin flag select the vehicle to return.
     */
    Vehicle getVehicle(String id, boolean isVin);

    /**
     * Equipment is typed Map<?, ?>, so any key and value types compile at the call site.
     */
    WebServiceResponse getWBOS(String bookId, String zip, Map<?, ?> equipment);

    boolean getTrueScore(Vehicle vehicle);
}
