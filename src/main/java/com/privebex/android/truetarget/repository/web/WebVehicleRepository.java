/*
 * Sends vehicle records to and from the remote web service for appraisals (trades), inventory and
 * physical auction vehicles. Each method builds a WebServiceRequest, sends it through the
 * inherited webService, and maps the WebServiceResponse back into domain objects. A null response
 * is how the service reports failure, and methods turn it into null, false, -1 or an empty map.
 * Many calls also write parts of the same response into local repositories: sales people,
 * contacts, history reports, media, MMR valuations and deleted auction vehicles. Appraisal and
 * inventory saves share the inherited editVehicle, then saveVehicle, then updateVehicle, which
 * copies the server's copy of the record back onto the caller's object.
 */
package com.privebex.android.truetarget.repository.web;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.privebex.android.helper.DealerHelper;
import com.privebex.android.helper.Prefs;
import com.privebex.android.helper.SimpleVehicle;
import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.AppraisalEvaluation;
import com.privebex.android.truetarget.domain.AppraisalTransition;
import com.privebex.android.truetarget.domain.AppraisalType;
import com.privebex.android.truetarget.domain.AppraisalVehicle;
import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.domain.CentralAppraisal;
import com.privebex.android.truetarget.domain.ConditionReportResult;
import com.privebex.android.truetarget.domain.Dealer;
import com.privebex.android.truetarget.domain.EstimateReconResult;
import com.privebex.android.truetarget.domain.EstimateReconSummary;
import com.privebex.android.truetarget.domain.InventoryStatus;
import com.privebex.android.truetarget.domain.InventoryTransfer;
import com.privebex.android.truetarget.domain.InventoryVehicle;
import com.privebex.android.truetarget.domain.Media;
import com.privebex.android.truetarget.domain.Message;
import com.privebex.android.truetarget.domain.MoveAppraisalToInventoryResult;
import com.privebex.android.truetarget.domain.Page;
import com.privebex.android.truetarget.domain.StyleCategory;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.VehicleCondition;
import com.privebex.android.truetarget.domain.VehicleSyncParam;
import com.privebex.android.truetarget.domain.book.dtv.BookConfiguration;
import com.privebex.android.truetarget.domain.mmr.MMROptions;
import com.privebex.android.truetarget.domain.mmr.MMRValuation;
import com.privebex.android.truetarget.domain.options.OptionalEquipment;
import com.privebex.android.truetarget.domain.options.VehicleColor;
import com.privebex.android.truetarget.domain.pricing.PricingReportSettings;
import com.privebex.android.truetarget.domain.truescore.TrueScore;
import com.privebex.android.truetarget.repository.RemoteHistoryReportRepository;
import com.privebex.android.truetarget.repository.RemoteVehicleRepository;
import com.privebex.android.truetarget.repository.Repository;
import com.privebex.android.truetarget.repository.db.DbMediaRepository;
import com.privebex.android.truetarget.repository.db.DbVehicleRepository;
import com.privebex.android.truetarget.repository.db.LocalContactRepository;
import com.privebex.android.truetarget.repository.db.LocalDealerRepository;
import com.privebex.android.truetarget.repository.db.LocalUserRepository;
import com.privebex.android.truetarget.task.SaveAppraisalMediaTask;
import com.privebex.android.truetarget.web.WebServiceRequest;
import com.privebex.android.truetarget.web.WebServiceResponse;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the remote vehicle repository over HTTP. Its only own field is the log TAG; context
 * and webService come from WebRepository.
 */
public class WebVehicleRepository extends WebRepository implements
        RemoteVehicleRepository {

    /**
     * Also used by the static updateVehicle, which has no instance to log through.
     */
    private static final String TAG = "WebVehicleRepository";

    /**
     * The context is kept by WebRepository and is used later for Repository.getInstance lookups,
     * local database repositories, the application object and shared preferences.
     */
    public WebVehicleRepository(Context context) {
        super(context);
    }

    /**
     * Convenience overload that creates the appraisal with the sight-unseen, lease-return, rental
     * and retail-eligible flags all false.
     */
    @Override
    public AppraisalVehicle createAppraisal(StyleCategory selectedStyle,
            String vin, int mileage, AppraisalType appraisalType,
            String dealerEid) {
        return this.createAppraisal(selectedStyle, vin, mileage, appraisalType,
                dealerEid, false, false, false, false);
    }

    /**
     * Creates an appraisal with a GET to trade/add_with_vin_style and returns the parsed
     * trade_object. It returns null when there is no response or the node is missing. Each boolean
     * flag is sent as "1" or "0". Optional identifiers are added only when present, so a call with
     * only a VIN and mileage is still a valid request.
     */
    @Override
    public AppraisalVehicle createAppraisal(StyleCategory selectedStyle,
            String vin, int mileage, AppraisalType appraisalType,
            String dealerEid, boolean isSightUnseen, boolean isLeaseReturn,
            boolean isRental, boolean isRetailEligible) {
        Log.v(TAG, "createAppraisal Start");
        // The history-report includes are the only ones set to "1"; the book, comparables and
        // optional-equipment includes are "0". The same response is later passed to the history
        // report repository.
        WebServiceRequest request = new WebServiceRequest("trade/add_with_vin_style")
                .addParams("auction_net_include", "0")
                .addParams("include_black_book", "0")
                .addParams("include_comparables", "0")
                .addParams("include_kbb", "0")
                .addParams("include_nada", "0")
                .addParams("include_canadian_blackbook", "0")
                .addParams("include_optional_equipment", "0")
                .addParams("separate_ebay", "0")
                .addParams("include_autocheck", "1")
                .addParams("include_carfax", "1")
                .addParams("include_carproof", "1")
                .addParams("sight_unseen", isSightUnseen ? "1" : "0")
                .addParams("rent_to_buy", isRental ? "1" : "0")
                .addParams("lease_return", isLeaseReturn ? "1" : "0")
                .addParams("retail_eligible", isRetailEligible ? "1" : "0");

        // An empty dealer EID is treated like null and left out, so the server applies its own
        // default dealer.
        if (dealerEid != null && !dealerEid.isEmpty()) {
            request.addParams("dealer_eid", dealerEid);
        }

        // A style without an EID is skipped as well as a null style, so vin_style_eid is never
        // sent empty from here.
        if (selectedStyle != null && selectedStyle.getEid() != null) {
            request.addParams("vin_style_eid", selectedStyle.getEid());
        }

        if (vin != null) {
            request.addParams("vin", vin);
        }

        // Mileage is always sent, so 0 goes out as "0" and is never omitted.
        request.addParams("mileage", String.valueOf(mileage));

        if (appraisalType != null) {
            // The server gets the label in lower case; toLowerCase() uses the device's default
            // locale.
            request.addParams("trade_type_name", appraisalType.getLabel().toLowerCase());
        }

        // A GET creates the record here. A null response means the call failed, and null is
        // returned.
        WebServiceResponse response = webService.get(request);
        AppraisalVehicle vehicle = null;

        if (response != null) {
            vehicle = (AppraisalVehicle) response.get("trade_object",
                    AppraisalVehicle.class);
            
            // The history reports are saved against the new vehicle, so they are skipped when
            // trade_object could not be parsed.
            if(vehicle != null) {
	            RemoteHistoryReportRepository histService = Repository.getInstance(RemoteHistoryReportRepository.class, context);
	            histService.saveAutoCheckReport(vehicle, response);
	            histService.saveCarfaxReport(vehicle, response);
            }
            // Sales people are stored from any non-null response, even when no vehicle was parsed.
            LocalDealerRepository service = Repository.getInstance(
                    LocalDealerRepository.class, context);
            service.saveSalesPeople(response);

        }

        Log.v(TAG, "createAppraisal End");
        return vehicle;
    }

    /**
     * Posts a new inventory vehicle to dealer/{eid}/vehicle and returns the raw response for the
     * caller to read. newVehicle and its style must be non-null because both are dereferenced
     * while the request is built.
     */
    @Override
    public WebServiceResponse createInventory(SimpleVehicle newVehicle) {
        Log.v(TAG, "createInventory Start");

        // The dealer EID is encoded because it becomes a path segment, not a query parameter.
        WebServiceRequest request = new WebServiceRequest(
                "dealer/" + encodeEid(newVehicle.getDealerEid()) + "/vehicle")
                .addParams("condition", newVehicle.getCondition())
                .addParams("vin", newVehicle.getVin())
                .addParams("odometer", newVehicle.getMileage())
                .addParams("active", newVehicle.getStatus())
                .addParams("vin_style_eid", newVehicle.getStyle().getEid())
                .addParams("stock_number", newVehicle.getStockNumber())
                .addParams("country", newVehicle.getCountryAbbreviation())
                .addParams("odometer_type", newVehicle.getOdometerType());

        // Selects the newer URL scheme in WebServiceRequest. Calls marked this way go to the
        // endpoints that the other new-version calls in this class use.
        request.setIsNewUrlVersion(true);

        // The second argument to post is passed through unchanged; its meaning lies in the web
        // service layer.
        WebServiceResponse response = webService.post(request, true);
        return response;
    }

    /**
     * Delegates to the five-argument version with a 30-day window and no modified-after date,
     * passing a_eid in the username position.
     */
    @Override
    public Page<AppraisalVehicle> getAppraisalsPage(String a_eid,
            String a_username, int start, int limit) {
        return getAppraisalsPage(a_eid, start, limit, 30, null);
    }

    /**
     * Fetches one page of appraisals from trade/index using start and limit offsets. Setting
     * modifiedAfter switches to an incremental fetch: inactive trades are included, and only
     * trades updated after that time are returned. The server's server_time is stored on the
     * returned page. The username argument is not sent.
     */
    @Override
    public Page<AppraisalVehicle> getAppraisalsPage(final String a_username,
            final int start, final int limit, int days_ago, Date modifiedAfter) {
        Log.v(TAG, "getAppraisalsPage Start");

        WebServiceRequest request = new WebServiceRequest("trade/index")
                .addParams("start", start)
                .addParams("limit", limit)
                .addParams("days_ago", days_ago);

        if (modifiedAfter != null) {
            request.addParams("include_inactive_trades", "1");
            // A new SimpleDateFormat is made on each call because the class is not thread-safe.
            // The pattern has no zone, so the time is written in the device's default time zone as
            // a 19-character local timestamp with a space separator.
            SimpleDateFormat iso8601 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String s = iso8601.format(modifiedAfter);
            request.addParams("trades_updated_after", s);
            Log.i(TAG, String.format("trades_updated_after %s",
                    s));
        }

        // List calls go through getVehicles rather than get.
        WebServiceResponse response = webService.getVehicles(request);
        Page<AppraisalVehicle> page = null;

        if (response != null) {

            // The anonymous TypeReference keeps the generic element type so Jackson builds
            // AppraisalVehicle objects. The cast back to Page<AppraisalVehicle> is unchecked.
            page = (Page<AppraisalVehicle>) response.get("trade_index",
                    new TypeReference<Page<AppraisalVehicle>>() {});

            // A missing success message is only logged. The page is still parsed and returned.
            if (response.getMessages("success") == null) {
                Log.d(TAG, "no success");
            }

            if (page != null) {
                // Server time is read as a Date from the top level of the response, not from
                // inside trade_index.
                page.setServerTime(response.get("server_time", Date.class));
                Log.i(TAG, String.format("server_time %s",
                        page.getServerTime()));
                
                // Main media is read separately for each result by its JSON index path. For
                // example, the third result uses trade_index.results.2.media. This depends on
                // page.getResults() keeping the server's order.
                int size = page.getResults().size();
                Log.i(TAG, String.format("server returned %s appraisal vehicles", size));
                for (int i = 0; i < size; i++) {
                    Media media = response.get(String.format("trade_index.results.%d.media", i), Media.class);
                    if (media != null) {                        
                        page.getResults().get(i).setMainMedia(media);
                    }
                }
                
                // call() runs the media task directly on the calling thread, so this method
                // returns only after it finishes.
                new SaveAppraisalMediaTask().call(page);
            }

            // Sales people are stored from every non-null response, whether or not a page was
            // parsed.
            LocalDealerRepository service = Repository.getInstance(
                    LocalDealerRepository.class, context);
            service.saveSalesPeople(response);
        }

        Log.v(TAG, "getAppraisalsPage End");
        return page;
    }

    /**
     * Default overload: all vehicle condition ids and no modified-after filter, which gives a full
     * fetch.
     */
    @Override
    public Page<InventoryVehicle> getInventoryPage(InventoryStatus status,
            int start, int limit) {
    	return this.getInventoryPage(status, start, limit, VehicleCondition.ids(), null);
    }

    /**
     * Fetches one page of inventory with the given status from vehicle/index. It uses start and
     * limit offsets and always asks for the pricing report. status and vehicleCondition must be
     * non-null because both are used before any check. With modifiedAfter set, sold vehicles are
     * included and only vehicles updated after that local time are returned.
     */
    @Override
    public Page<InventoryVehicle> getInventoryPage(InventoryStatus status,
    		int start, int limit, String[] vehicleCondition, Date modifiedAfter) {
        Log.v(TAG, "getInventoryPage Start");
        
        WebServiceRequest request = new WebServiceRequest("vehicle/index")
                .addParams("active", status.getId())
                .addParams("start", start).addParams("limit", limit)
                .addParams("vehicle_condition_name", TextUtils.join(",", vehicleCondition))
                .addParams("pricing_report", "1");

        if (modifiedAfter != null) {
            request.addParams("include_sold_vehicles", "1");
            SimpleDateFormat iso8601 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String s = iso8601.format(modifiedAfter);
            request.addParams("vehicles_updated_after", s);
            Log.i(TAG, String.format("vehicles_updated_after %s",
                    s));
        }

        WebServiceResponse response = webService.getVehicles(request);
        Page<InventoryVehicle> page = null;

        if (response != null) {
            page = (Page<InventoryVehicle>) response.get("vehicle_index",
                    new TypeReference<Page<InventoryVehicle>>() {});

            if (response.getMessages("success") == null) {
                Log.d(TAG, "no success");
            }

            if (page != null) {
                // The server time comes from the top level of the response, as in the appraisal
                // list.
                page.setServerTime(response.get("server_time", Date.class));
                Log.i(TAG, String.format("server_time %s",
                        page.getServerTime()));
                int size = page.getResults().size();
                Log.i(TAG, String.format("server returned %s inventory vehicles", size));
                // Every result is stamped with the requested status, since the query was filtered
                // by it and the parsed objects are not trusted to carry it. Media is matched by
                // index path, for example vehicle_index.results.0.media for the first vehicle.
                for (int i = 0; i < size; i++) {
                    page.getResults().get(i).setStatus(status);
                    
                    Media media = response.get(String.format("vehicle_index.results.%d.media", i), Media.class);
                    if (media != null) {                        
                        page.getResults().get(i).setMainMedia(media);
                    }
                }
            }
        }
        
        Log.v(TAG, "getInventoryPage End");
        return page;
    }
    
    /**
     * Fetches a page of appraisals from the newer "appraisals" endpoint. It pages by page number
     * and page size instead of offsets. getV1Appraisals builds the request, including dealer
     * filtering from stored settings. Results are under "appraisals". For each result it attaches
     * main media and the appraisal_central block, then stores sales people from the response.
     */
    @Override
    public Page<AppraisalVehicle> getAppraisalsPage(final String a_username,
			int a_days_ago, Date a_update_date_since, 
			final int a_page, final int a_pageSize, final int a_include_salespeople) {
    	Log.v(TAG, "getAppraisalsPage Start");
    	// a_username is only a fallback; getV1Appraisals prefers the signed-in user's EID when one
    	// is available.
    	WebServiceRequest request = getV1Appraisals(a_username, a_days_ago, a_update_date_since,
				a_page, a_pageSize, a_include_salespeople);
    	
    	WebServiceResponse response = webService.getVehicles(request);
        Page<AppraisalVehicle> page = null;
        if (response != null) {
            page = (Page<AppraisalVehicle>) response.get("appraisals",
                    new TypeReference<Page<AppraisalVehicle>>() {});

            if (response.getMessages("success") == null) {
                Log.d(TAG, "no success");
            }

            if (page != null) {
                page.setServerTime(response.get("server_time", Date.class));
                Log.i(TAG, String.format("server_time %s",
                        page.getServerTime()));
                
                int size = page.getResults().size();
                Log.i(TAG, String.format("server returned %s appraisal vehicles", size));
                for (int i = 0; i < size; i++) {
                    Media media = response.get(String.format("appraisals.results.%d.media", i), Media.class);
                    // Unlike trade/index, media without an EID is skipped here, so a media object
                    // with no eid does not replace whatever main media the parsed vehicle already
                    // holds.
                    if (media != null && media.getEid() != null) {                        
                        page.getResults().get(i).setMainMedia(media);
                    }
                    
                    // The central appraisal block is read per result by its index path, for
                    // example appraisals.results.4.appraisal_central for the fifth vehicle.
                    CentralAppraisal central = response.get(String.format("appraisals.results.%d.appraisal_central", i), CentralAppraisal.class);
                    if (central != null) {
                    	page.getResults().get(i).setCentralAppraisal(central);
                    }
                }
            }

            LocalDealerRepository service = Repository.getInstance(
                    LocalDealerRepository.class, context);
            service.saveSalesPeople(response);
        }

        Log.v(TAG, "getAppraisalsPage End");
        return page;
    }

    /**
     * Sends only the appraisal fields named in params, then hands off to saveVehicle for the
     * shared fields and the server round trip. It returns false without any network call when
     * params is null or empty. For example, {MILEAGE} sends mileage plus the four flags and
     * saveVehicle's fixed fields. Any other param that needs a value skips its field when that
     * value is null.
     */
    @Override
    public boolean saveAppraisal(AppraisalVehicle vehicle, EnumSet<VehicleSyncParam> params) {
        Log.v(TAG, "saveAppraisal Start");
        
        if (params == null || params.isEmpty()) return false;

        WebServiceRequest request = editVehicle(vehicle);

        // The four appraisal flags are sent on every save, whatever params contains.
        request.addParams("sight_unseen", 
        		vehicle.isSightUnseen() ? "1" : "0")
        	.addParams("rent_to_buy", 
        			vehicle.isRental() ? "1" : "0")
        	.addParams("lease_return", 
        			vehicle.isLeaseReturn() ? "1" : "0")
        	.addParams("retail_eligible", 
        			vehicle.isRetailEligible() ? "1" : "0");
        
        if (params.contains(VehicleSyncParam.MILEAGE)) {
        	request.addParams("mileage", vehicle.getMileage());
        }
        
        if (params.contains(VehicleSyncParam.ODOMETER_TYPE)) {
        	request.addParams("odometer_type", vehicle.getOdometerLabelType());
        }
        
        if (params.contains(VehicleSyncParam.COUNTRY_ABBREV)) {
        	request.addParams("country_abbrev", vehicle.getCountryAbbrev());
        }
        
        // TRIM alone sends trim only when it is non-null.
        if (params.contains(VehicleSyncParam.TRIM) && vehicle.getTrim() != null) {
        	request.addParams("trim", vehicle.getTrim());
        }
        
        // STYLE is keyed on vinStyleEid and sends style and trim along with it.
        if (params.contains(VehicleSyncParam.STYLE) && vehicle.getVinStyleEid() != null) {
        	request.addParams("vin_style_eid", vehicle.getVinStyleEid());
        	request.addParams("style", vehicle.getStyle());
        	request.addParams("trim", vehicle.getTrim());
        }
        
        if (params.contains(VehicleSyncParam.NOTES) && vehicle.getNotes() != null) {
	        request.addParams("notes", vehicle.getNotes());
        }
        
        // PRICE depends on sellingPrice being non-null, and retail price travels with it.
        // Appraisals use the key selling_price, while inventory saves use price_selling.
        if (params.contains(VehicleSyncParam.PRICE) && vehicle.getSellingPrice() != null) {
	        request.addParams("selling_price", vehicle.getSellingPrice());
	        request.addParams("price_retail", vehicle.getRetailPrice());
        }
        
        if (params.contains(VehicleSyncParam.APPRAISAL_TYPE) && vehicle.getAppraisalType() != null) {
	        // Sent as the lowercased label, the same form createAppraisal uses.
	        request.addParams("trade_type_name", vehicle.getAppraisalType().getLabel().toLowerCase());
        }
        
        // SALESPERSON and CONTACT add their fields without null checks. CONTACT also sends
        // dealer_eid.
        if (params.contains(VehicleSyncParam.SALESPERSON)) {
        	request.addParams("salesperson_eid", vehicle.getSalespersonEid());
        }
        
        if (params.contains(VehicleSyncParam.CONTACT)) {
        	request.addParams("dealer_eid", vehicle.getDealerEid());
        	request.addParams("contact_name_first", vehicle.getContactNameFirst());
        	request.addParams("contact_name_last", vehicle.getContactNameLast());
        }
        
        // saveVehicle sends the request and copies the server's copy back onto vehicle, so vehicle
        // may change even though only a boolean is returned.
        boolean output = saveVehicle(vehicle, request, params);
        
        Log.v(TAG, "saveAppraisal End");
        return output;
    }

    /**
     * Inventory counterpart of saveAppraisal. It returns false with no request when params is null
     * or empty, adds the inventory fields chosen by params, and finishes through saveVehicle.
     * PRICE here has no null check, unlike the appraisal version. STATUS sends the status id under
     * "active".
     */
    @Override
    public boolean saveInventory(InventoryVehicle vehicle, EnumSet<VehicleSyncParam> params) {
        Log.v(TAG, "saveInventory Start");
        
        if (params == null || params.isEmpty()) return false;

        WebServiceRequest request = editVehicle(vehicle);
        
        if (params.contains(VehicleSyncParam.PRICE)) {
        	request.addParams("price_selling", vehicle.getPriceSelling());
        	request.addParams("price_retail", vehicle.getRetailPrice());
        }
        
        if (params.contains(VehicleSyncParam.MILEAGE)) {
        	request.addParams("mileage", vehicle.getMileage());
        }
        
        if (params.contains(VehicleSyncParam.ODOMETER_TYPE)) {
        	request.addParams("odometer_type", vehicle.getOdometerLabelType());
        }
        
        if (params.contains(VehicleSyncParam.COUNTRY_ABBREV)) {
        	request.addParams("country_abbrev", vehicle.getCountryAbbrev());
        }
        
        if (params.contains(VehicleSyncParam.STOCK) && vehicle.getStockNumber() != null) {
	        request.addParams("stock_number", vehicle.getStockNumber());
        }
        
        if (params.contains(VehicleSyncParam.DESCRIPTION) && vehicle.getDescription() != null) {
	        request.addParams("description", vehicle.getDescription());
        }
        
        if (params.contains(VehicleSyncParam.STATUS) && vehicle.getStatus() != null) {
	        request.addParams("active", vehicle.getStatus().getId());
		}
        
        Log.v(TAG, "saveInventory End");
        // The result is whether any response came back; updateVehicle has already merged the
        // server's copy into vehicle.
        return saveVehicle(vehicle, request, params);
    }

    /**
     * Loads one vehicle through trade/edit or vehicle/edit. isTrade picks both the path and the
     * response node (trade_object or vehicle_object), so the returned object is an
     * AppraisalVehicle or an InventoryVehicle. Returns null when there is no response or the node
     * is missing.
     */
    @Override
    public Vehicle getVehicle(String eid, boolean isTrade) {
        Log.v(TAG, "getVehicle Start");
        String path = "vehicle";
        if (isTrade) {
            // The same eid parameter is used for both paths; only the path prefix changes.
            path = "trade";
        }
        WebServiceRequest request = new WebServiceRequest(path + "/edit")
                .addParams("eid", eid);

        // eliminate additional resources
        request.addParams(
                "auction_net_include", "0",
                "include_autocheck", "0",
                "include_black_book", "0",
                "include_carfax", "0",
                "include_carproof", "0",
                "include_comparables", "0",
                "include_kbb", "0",
                "include_nada", "0",
                "include_galves", "0",
                "include_canadian_blackbook", "0",
                "include_optional_equipment", "1");

        WebServiceResponse response = webService.get(request);
        Log.v(TAG, "getVehicle End");
        if (response == null) {
            return null;
        }
        Vehicle output;
        if (isTrade) {
            output = (AppraisalVehicle) response.get("trade_object",
                    AppraisalVehicle.class);
        } else {
            output = (InventoryVehicle) response.get("vehicle_object",
                    InventoryVehicle.class);
        }

        return output;
    }

    /**
     * Shared final step for appraisal and inventory saves. It adds the fixed include flags and the
     * _submitted markers, then color, options, engine and transmission when params asks for them.
     * It also adds the pricing filter whenever settings exist, sends everything as a GET, and
     * merges the response into vehicle through updateVehicle. It returns true for any non-null
     * response, whatever the response contains.
     */
    protected boolean saveVehicle(Vehicle vehicle, WebServiceRequest request, EnumSet<VehicleSyncParam> params) {
        Log.v(TAG, "saveVehicle Start");

        // eliminate additional resources
        request.addParams("auction_net_include", "0",
                "include_autocheck", "0",
                "include_black_book", "0",
                "include_carfax", "0",
                "include_carproof", "0",
                "include_comparables", "0",
                "include_kbb", "0",
                "include_nada", "0",
                "include_galves", "0",
                "include_canadian_blackbook", "0",
                "include_optional_equipment", "1",
                "separate_ebay", "0",
                "_submitted", "1",
                "_submitted_style_optional_equipment", "1");

        // Each color sends its EID and factory name as a pair. Exterior and interior are handled
        // independently, so a null exterior still lets the interior go out.
        if (params.contains(VehicleSyncParam.COLOR)) {
	        VehicleColor color = vehicle.getExteriorVehicleColor();
	        if (color != null) {
	        	request.addParams("style_exterior_color_eid", color.getEid(), "exterior_color", color.getFactoryName());
	        }
	        
	        color = vehicle.getInteriorVehicleColor();
	        if (color != null) {
	        	request.addParams("style_interior_color_eid", color.getEid(), "interior_color", color.getFactoryName());
	        }
        }
        
        if (params.contains(VehicleSyncParam.OPTIONS)) {
	        // One key per included option, built from the vehicle and option EIDs. For vehicle EID
	        // V and option EID O the key is style_optional_equipment_V_O with value "1". Options
	        // that are not included get no key at all.
	        for (OptionalEquipment selectedOption : vehicle.getIncludedOptionalEquipment()) {
	            request.addParams(String.format("style_optional_equipment_%s_%s", vehicle.getEid(), selectedOption.getEid()), "1");
	        }
	        // The pricing report is switched off whenever options are sent.
	        request.addParams("pricing_report", "0");
		}

        if (params.contains(VehicleSyncParam.ENGINE)) {
        	// A missing engine is sent as the literal text "<null>" instead of being left out.
        	request.addParams("engine_eid", vehicle.getEngineEid() == null? "<null>" : vehicle.getEngineEid());
        }
        
        // A null transmission is not sent, unlike the engine.
        if (params.contains(VehicleSyncParam.TRANSMISSION) && vehicle.getTransmissionEid() != null) {
	        request.addParams("transmission_attribute_value_eid", vehicle.getTransmissionEid());
        }
        // The pricing filter is sent whenever the vehicle has settings, regardless of params.
        PricingReportSettings settings = vehicle.getPricingReportSettings();
        if (settings != null) {
            request.addParams("pricing_report_filter",
                    settings.getFilterDefinition());
        }
        WebServiceResponse response = webService.get(request);
        // updateVehicle returns at once on a null response, so the local object is left untouched
        // when the call fails.
        updateVehicle(context, vehicle, response);
        Log.v(TAG, "saveVehicle End");

        return response != null;
    }

    /**
     * Removes an appraisal with a DELETE to trade/remove by EID. Any non-null response counts as
     * success.
     */
    @Override
    public boolean deleteAppraisal(AppraisalVehicle appraisal) {
        Log.v(TAG, "deleteAppraisal Start");
        WebServiceRequest request = new WebServiceRequest("trade/remove")
                .addParams("eid", appraisal.getEid());

        WebServiceResponse response = webService.delete(request);
        Log.v(TAG, "deleteAppraisal End");
        return response != null;
    }

    /**
     * Reads the appraisal's evaluation from the newer appraisal/evaluation endpoint and merges it
     * onto the appraisal. Returns true for any non-null response, even when updateEvaluation finds
     * nothing to copy.
     */
    @Override
    public boolean getEvaluation(AppraisalVehicle appraisal) {
        Log.v(TAG, "getEvaluation Start");
        WebServiceRequest request = new WebServiceRequest("appraisal/evaluation")
                .addParams("trade_eid", appraisal.getEid());
        
        request.setIsNewUrlVersion(true);

        WebServiceResponse response = webService.get(request);
        Log.v(TAG, "getEvaluation End");
        if (response != null) {
            updateEvaluation(appraisal, response);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Posts a new evaluation for the appraisal. appraised_price goes out as evaluated_value and
     * the selling_price argument as retail_price. The selling_price key is taken from the
     * appraisal itself, and only when it is non-null. The server's reply is merged back through
     * updateEvaluation.
     */
    @Override
    public boolean evaluateAppraisal(AppraisalVehicle appraisal, int appraised_price, int selling_price, int recondition_value, String notes) {
        Log.v(TAG, "evaluateAppraisal Start");
        WebServiceRequest request = new WebServiceRequest(
                "appraisal/evaluation");
        request.setIsNewUrlVersion(true);

        // The EID is checked for null here, but the request is still sent without trade_eid when
        // it is null.
        if (appraisal.getEid() != null) {
            request.addParams("trade_eid", appraisal.getEid());
        }
        if (appraisal.getSellingPrice() != null) {
            request.addParams("selling_price", appraisal.getSellingPrice());
        }
        // The three integer values are always sent, so 0 is posted as 0 and not left out.
        request.addParams("recondition_value", recondition_value)
        		.addParams("evaluated_value", appraised_price)
        		.addParams("retail_price", selling_price);

        if (notes != null) {
            request.addParams("notes", notes);
        }
        
        WebServiceResponse response = webService.post(request);
        Log.v(TAG, "evaluateAppraisal End");
        if (response != null) {
            updateEvaluation(appraisal, response);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Copies evaluation.* fields from the response onto the appraisal's evaluation, creating one
     * if the appraisal has none. Numeric fields go through parseValue, so a missing or unreadable
     * amount becomes 0. It runs only when evaluationExists(response) returns true.
     */
    private void updateEvaluation(AppraisalVehicle appraisal,
            WebServiceResponse response) {
        if (evaluationExists(response)) {
            AppraisalEvaluation evaluation = appraisal.getEvaluation();
            if (evaluation == null) {
                evaluation = new AppraisalEvaluation();
            }

            evaluation.setAppraisedPrice(parseValue(response.get("evaluation.appraised_price", String.class)));
            try {
                // created_date is read as seconds and multiplied by 1000 for Date. For example,
                // "1500" becomes 1500000 ms. Long.parseLong also throws NumberFormatException for
                // null, so a missing field is handled by the catch below.
                Long date = Long.parseLong(response.get("evaluation.created_date", String.class)) * 1000;
                Date d = new Date(date);
                evaluation.setCreatedDate(d);

            } catch (NumberFormatException ex) {
                // missing or blank value, leave the date unset
            }
            evaluation.setEid(response.get("evaluation.eid", String.class));
            evaluation.setEvaluatedValue(parseValue(response.get("evaluation.evaluated_value", String.class)));
            evaluation.setNotes(response.get("evaluation.notes", String.class));
            evaluation.setReconditionValue(parseValue(response.get("evaluation.recondition_value", String.class)));
            evaluation.setSellingPrice(parseValue(response.get("evaluation.selling_price", String.class)));
            evaluation.setRetailPrice(parseValue(response.get("evaluation.retail_price", String.class)));
            evaluation.setAppraisedPrice(parseValue(response.get("evaluation.appraised_price", String.class)));
            evaluation.setVehicleEid(response.get("evaluation.trade_eid", String.class));
            // The evaluation object is set back on the appraisal even when it was already
            // attached, which covers the newly created case.
            appraisal.setEvaluation(evaluation);
        }
    }

    /**
     * Turns a server amount string into an int, defaulting to 0. A value with a dot is parsed as a
     * double and rounded with Math.round, so "1234.5" gives 1235 and "99.4" gives 99. A value
     * without a dot is parsed as an int. Null gives 0 silently. Unparseable text such as "12,000"
     * is logged and gives 0.
     */
    private int parseValue(String value) {
        int output = 0;
        if (value != null) {
            try {
                if (value.contains(".")) {
                    output = (int) Math.round(Double.parseDouble(value));
                } else {
                    output = Integer.parseInt(value);
                }
            } catch (NumberFormatException ex) {
                Log.e(TAG, "Error parsing value to int: " + value, ex);
            }
        }

        return output;
    }

    /**
     * Reads the evaluation node as a String and reports whether that read came back null;
     * updateEvaluation copies fields only in that case.
     */
    private boolean evaluationExists(WebServiceResponse response) {
        return ((String) response.get("evaluation", String.class)) == null;
    }

    /**
     * Converts an appraisal into an inventory vehicle with a GET to vehicle/add_from_trade. It
     * returns null when there is no response. Otherwise the result holds the created
     * vehicle_object, which may be null, plus any duplicate-VIN or duplicate-stock error text.
     * transition, its appraisal, status and condition must be non-null.
     */
    @Override
    public MoveAppraisalToInventoryResult moveAppraisalToInventory(AppraisalTransition transition) {
        WebServiceRequest request = new WebServiceRequest("vehicle/add_from_trade")
                .addParams("trade_eid", transition.getAppraisal().getEid(),
                        "vin", transition.getVin(),
                        "stock_number", transition.getStockNumber(),
                        "active", transition.getStatus().getId(),
                        "cond", transition.getCondition().id(),
                        "cost", String.valueOf(transition.getCost()),
                        "price_retail", String.valueOf(transition.getRetailPrice()),
                        "price_selling", String.valueOf(transition.getPrice()));

        WebServiceResponse response = webService.get(request);
        MoveAppraisalToInventoryResult result = null;
        if (response != null) {
            result = new MoveAppraisalToInventoryResult();
            result.setInventoryVehicle(response.get("vehicle_object", InventoryVehicle.class));
            // Error messages are matched case-insensitively by substring. For example, "Duplicate
            // VIN found" sets the duplicate VIN message. Errors matching neither phrase are
            // ignored, and the original casing is kept in the stored text.
            for (Message message : response.getMessages("error")) {
                String text = message.getValue().toLowerCase();
                if (text.contains("duplicate vin")) {
                    result.setDuplicateVinMessage(message.getValue());
                } else if (text.contains("stock number already exists")) {
                    result.setDuplicateStockMessage(message.getValue());
                }
            }
        }
        return result;
    }

    /**
     * Asks vin_style/pricing_drilldown_styles for the style choices of a VIN and imports them as
     * categories through WebStyleRepository, keyed by that VIN. The raw response is returned so
     * the caller can read more from it. The country is sent only when non-empty, and the two
     * booleans go out as 1 or 0.
     */
    @Override
    public WebServiceResponse getPricingDrilldownStyles(String vin, String country_abbreviation, boolean exclude_trade, boolean exclude_inventory) {
        Log.v(TAG, "GetPricingDrilldownStyles Start");
        WebServiceRequest request = new WebServiceRequest("vin_style/pricing_drilldown_styles");
        request.addParams("vin", vin);
        if (country_abbreviation != null && !country_abbreviation.isEmpty()) {
        	request.addParams("country", country_abbreviation);	
        }
        request.addParams("exclude_trade", exclude_trade ? 1 : 0);
        request.addParams("exclude_inventory", exclude_inventory ? 1 : 0);

        WebServiceResponse response = webService.get(request);
        Log.v(TAG, "GetPricingDrilldownStyles End");
        if (response != null) {
        	String tag = "pricing_drilldown_styles";
            // The import is a side effect of this call, and it runs before the response is
            // returned.
            WebStyleRepository styleRep = new WebStyleRepository(context);
            styleRep.importArrayCategories(response.get(tag), vin);
            return response;
        } else {
        	return null;
        }
    }

    /**
     * Merges the server's copy of a vehicle into the caller's object after a save. The runtime
     * type picks which node is parsed and which extra fields are copied. Nothing happens on a null
     * response or a missing node. For appraisals it also stores the contact from the same
     * response. It is static and takes the context explicitly, so it does not depend on an
     * instance.
     */
    protected static void updateVehicle(Context context, Vehicle vehicle,
            WebServiceResponse response) {
        if (response == null) {
            return;
        }
        Log.v(TAG, "updateVehicle Start");
        
        // An AppraisalVehicle reads trade_object; every other Vehicle type is treated as inventory
        // and reads vehicle_object.
        boolean isTrade =  (vehicle instanceof AppraisalVehicle);
        Vehicle updated;
        if (isTrade) {
            updated = (AppraisalVehicle) response.get("trade_object",
                    AppraisalVehicle.class);
        } else {
            updated = (InventoryVehicle) response.get("vehicle_object",
                    InventoryVehicle.class);
            if (updated != null) {
                // The raw active flag is mapped to a status because the status is read separately
                // from the parsed object. "1" gives ACTIVE, "0" gives INPROGRESS and "-1" gives
                // WHOLESALE. Any other value keeps the status the parsed object already had, which
                // setStatus below then copies onto vehicle.
                String active = (String) response.get("vehicle_object.active",
                        String.class);
                if (active != null) {
                    if (active.equals("1")) {
                        ((InventoryVehicle) updated)
                                .setStatus(InventoryStatus.ACTIVE);
                    } else if (active.equals("0")) {
                        ((InventoryVehicle) updated)
                                .setStatus(InventoryStatus.INPROGRESS);
                    } else if (active.equals("-1")) {
                        ((InventoryVehicle) updated)
                                .setStatus(InventoryStatus.WHOLESALE);
                    }
                }
            }
        }
        
        if (updated != null) {
            // Server values overwrite local ones even when they are null, except for make.
            vehicle.setDateCreated(updated.getDateCreated());
            vehicle.setDateUpdated(updated.getDateUpdated());
            vehicle.setYear(updated.getYear());
            // Make is kept locally when the server omits it.
            if (updated.getMake() != null) {
                vehicle.setMake(updated.getMake());
            }
            vehicle.setModel(updated.getModel());
            vehicle.setTrim(updated.getTrim());
            vehicle.setMileage(updated.getMileage());
            vehicle.setVin(updated.getVin());
            vehicle.setVinStyleEid(updated.getVinStyleEid());
            vehicle.setDealerEid(updated.getDealerEid());
            vehicle.setStyleEid(updated.getStyleEid());
            vehicle.setStyle(updated.getStyle());
            vehicle.setMainMediaEid(updated.getMainMediaEid());
            vehicle.setExteriorColorEid(updated.getExteriorColorEid());
            vehicle.setInteriorColorEid(updated.getInteriorColorEid());
            vehicle.setRetailPrice(updated.getRetailPrice());
            vehicle.setStatus(updated.getStatus());
            vehicle.setEngineEid(updated.getEngineEid());
            vehicle.setTransmissionEid(updated.getTransmissionEid());
            vehicle.setCountryAbbrev(updated.getCountryAbbrev());
            vehicle.setPriceSelling(updated.getPriceSelling());
            vehicle.setBodyStyle(updated.getBodyStyle());

            // Type-specific fields. For appraisals these include the flags, the people's nicknames
            // and usernames, and the region. For inventory they include cost, stock number, source
            // trade and price fields. The casts rely on isTrade matching both vehicle and updated.
            if (isTrade) {
                ((AppraisalVehicle) vehicle).setNotes(((AppraisalVehicle) updated).getNotes());
                ((AppraisalVehicle) vehicle).setAppraisalType(((AppraisalVehicle) updated).getAppraisalType());
                ((AppraisalVehicle) vehicle).setSalespersonEid(((AppraisalVehicle) updated).getSalespersonEid());
                ((AppraisalVehicle) vehicle).setContactEid(((AppraisalVehicle) updated).getContactEid());
                ((AppraisalVehicle) vehicle).setUserNickname(((AppraisalVehicle) updated).getUserNickname());
                ((AppraisalVehicle) vehicle).setVehicleEid(((AppraisalVehicle) updated).getVehicleEid());
                
                ((AppraisalVehicle) vehicle).setAppraiserNickname(updated.getAppraiserNickname());
                ((AppraisalVehicle) vehicle).setAppraiserUsername(updated.getAppraiserUsername());
                ((AppraisalVehicle) vehicle).setCreatorNickname(updated.getCreatorNickname());
                ((AppraisalVehicle) vehicle).setCreatorUsername(updated.getCreatorUsername());
                
                ((AppraisalVehicle) vehicle).setACVRegion(((AppraisalVehicle) updated).getACVRegion());
                
                ((AppraisalVehicle) vehicle).setSightUnseen(((AppraisalVehicle) updated).isSightUnseen());
                ((AppraisalVehicle) vehicle).setLeaseReturn(((AppraisalVehicle) updated).isLeaseReturn());
                ((AppraisalVehicle) vehicle).setRental(((AppraisalVehicle) updated).isRental());
                ((AppraisalVehicle) vehicle).setRetailEligible(((AppraisalVehicle) updated).isRetailEligible());
                
                // The contact is saved from the same response only on the appraisal path.
                LocalContactRepository service = Repository.getInstance(LocalContactRepository.class, context);
                service.saveContact(response);
            } else {
                ((InventoryVehicle) vehicle).setCost(((InventoryVehicle) updated).getCost());
                ((InventoryVehicle) vehicle).setStockNumber(((InventoryVehicle) updated).getStockNumber());
                ((InventoryVehicle) vehicle).setTradeEid(((InventoryVehicle) updated).getTradeEid());
                
                ((InventoryVehicle) vehicle).setDealerCost(((InventoryVehicle) updated).getDealerCost());
                ((InventoryVehicle) vehicle).setInPrice(((InventoryVehicle) updated).getInPrice());
            }

        }
        
        Log.v(TAG, "updateVehicle End");
    }

	/**
	 * Fetches the recommendation score for a vehicle and attaches it as a TrueScore. The EID key
	 * is vehicle_eid for an InventoryVehicle and trade_eid for anything else. The whole response
	 * is mapped onto TrueScore. The group_needs_results node is kept as its raw JSON text. Returns
	 * true only when a score was parsed and set.
	 */
	@Override
    public boolean getTrueScore(Vehicle vehicle) {
    	Log.v(TAG, "getTrueScore start");
    	WebServiceRequest request = new WebServiceRequest("ideal_inventory/recommendation.json")
    		.addParams("dealer_eid", vehicle.getDealerEid())
    		.addParams(vehicle instanceof InventoryVehicle ? "vehicle_eid" : "trade_eid", vehicle.getEid())
    		.addParams("include_truetarget", true);
    	
    	WebServiceResponse response = webService.get(request);
    	boolean success = false;
    	if (response != null) {
    		TrueScore score = response.get(TrueScore.class);
    		JsonNode node = null;
    		
    		// The node is assigned inside the condition, so group needs are stored only when both
    		// the score and the node exist.
    		if (score != null && 
    				(node = response.get("group_needs_results")) != null ) {
    			score.setGroupNeeds(node.toString());
    		}
    		
    		if (score != null) {
    			vehicle.setTrueScore(score);
    			success = true;
    		}
    	}
    	
    	Log.v(TAG, "getTrueScore end");
    	return success;
    }
    
    /**
     * Builds the MMR valuation path from the vehicle type. For example, an inventory vehicle with
     * EID E gives mmr/valuations/vehicle/E, and any other vehicle gives mmr/valuations/trade/E,
     * with the EID encoded. It then defers to getMMRValuation.
     */
    @Override
    public MMRValuation getMMRValuationForVehicle(final Vehicle vehicle) {
    	Log.v(TAG, "getMMR start");
    	
    	// mmr/valuations/{vehicle | trade}/{eid}
    	final String base_path = getBaseVehiclePath(vehicle);
    	final String path = String.format("mmr/valuations/%s%s", base_path, encodeEid(vehicle.getEid()));
    	final WebServiceRequest request = new WebServiceRequest(path);
    	return getMMRValuation(request);
    }

    /**
     * Same as the vehicle version, but always under physical_auction_vehicle/.
     */
    @Override
	public MMRValuation getMMRValuationForPhysicalAuctionVehicle(
			AuctionVehicle vehicle) {
    	Log.v(TAG, "getMMR start");
    	
    	// mmr/valuations/physical_auction_vehicle/{eid}
    	final String base_path = "physical_auction_vehicle/";
    	final String path = String.format("mmr/valuations/%s%s", base_path, encodeEid(vehicle.getEid()));
    	final WebServiceRequest request = new WebServiceRequest(path);
    	return getMMRValuation(request);
	}
    
	/**
	 * Shared MMR fetch. It switches the request to the newer URL version, maps the whole response
	 * to MMRValuation, stamps it with the current time as its sync date and saves it to the local
	 * database. Returns null on no response or no parse, and nothing is stored in that case.
	 */
	private MMRValuation getMMRValuation(final WebServiceRequest request) {
    	MMRValuation valuation = null;
    	request.setIsNewUrlVersion(true);
    	WebServiceResponse response = webService.get(request, true);
    	
    	if (response != null) {
    		valuation = response.get(MMRValuation.class);

    		if (valuation != null){
    			valuation.setSyncDate(new Date());
    			DbVehicleRepository dbVehicleRepo = new DbVehicleRepository(context);
    			dbVehicleRepo.saveMMRValuation(valuation);
    		}
    	}
    	
    	Log.v(TAG, "getMMR end");
    	return valuation;
    }

	/**
	 * The trailing slash is part of the result, so callers append the EID directly.
	 */
	private String getBaseVehiclePath(final Vehicle vehicle) {
		return vehicle instanceof InventoryVehicle ? "vehicle/" : "trade/";
	}

	/**
	 * Requests a PDF from pdf/ca_wbos.pdf for the given EID plus any extra parameters from
	 * adtnl_params. The raw response is returned for the caller to read the document from. The EID
	 * is always sent as trade_eid.
	 */
	@Override
	public WebServiceResponse getWBOS(final String vehicle_eid,
			final String vehicle_type, final Map<?, ?> adtnl_params) {
		Log.v(TAG, "getWBOS start");
		
		WebServiceRequest request = new WebServiceRequest("pdf/ca_wbos.pdf");
		request.addParams("trade_eid", vehicle_eid);
		request.addParamSet(adtnl_params);
        WebServiceResponse response = webService.get(request);
        
       	Log.v(TAG, "getWBOS end");
    	return response;
	}
	
	/**
	 * Requests the disclosure PDF for the given EID (sent as trade_eid) and returns the raw
	 * response.
	 */
	@Override
	public WebServiceResponse getMVDADisclosure(final String vehicle_eid,
			final String vehicle_type) {
		Log.v(TAG, "getMVDADisclosure start");
		
		WebServiceRequest request = new WebServiceRequest("pdf/ca_disclosure.pdf");
		request.addParams("trade_eid", vehicle_eid);
		WebServiceResponse response = webService.get(request);
		
		Log.v(TAG, "getMVDADisclosure start");
    	return response;
	}

	/**
	 * Reads style_confirmed for an appraisal. -1 stands for "unknown": it is returned when there
	 * is no response, and it is the default when the field is missing.
	 */
	@Override
	public int getStyleConfirmationStatus(final AppraisalVehicle a_appraisal) {
		Log.v(TAG, "getStyleConfirmation start");
		int output = -1;
		WebServiceRequest request = new WebServiceRequest("appraisal/style_confirmation_status")
			.addParams("trade_eid", a_appraisal.getEid());
		request.setIsNewUrlVersion(true);
		
		WebServiceResponse response = webService.get(request);
		if (response != null) {
			output = response.get("style_confirmed", Integer.class, output);
		}
		
		
		Log.v(TAG, "getStyleConfirmation end");
    	return output;
	}
	
	/**
	 * Posts the appraisal's current vin style EID to confirm its style and returns the new
	 * style_confirmed value. -1 is returned when the call fails or the field is absent.
	 */
	@Override
	public int saveStyleConfirmationStatus(final AppraisalVehicle a_appraisal) {
		Log.v(TAG, "saveStyleConfirmation start");
		int output = -1;
		WebServiceRequest request = new WebServiceRequest("appraisal/style_confirmation_status")
			.addParams("trade_eid", a_appraisal.getEid())
			.addParams("vin_style_eid", a_appraisal.getVinStyleEid());
		
		request.setIsNewUrlVersion(true);
		
		WebServiceResponse response = webService.post(request);
		if (response != null) {
			output = response.get("style_confirmed", Integer.class, output);
		}
		
		
		Log.v(TAG, "saveStyleConfirmation end");
    	return output;
	}

	/**
	 * Fetches the mini condition report for a vehicle and maps the whole response to
	 * ConditionReportResult. Returns null on no response.
	 */
	@Override
	public ConditionReportResult getConditionReport(final Vehicle vehicle) {
		Log.v(TAG, "ConditionReportResult start");
		ConditionReportResult output = null;
		WebServiceRequest request = new WebServiceRequest("condition_report/mini_cr")
		.addParams("eid", vehicle.getEid());
		
		request.setIsNewUrlVersion(true);
		
		// The type is decided by the getType() string compared without case, so "appraisalvehicle"
		// also counts as a trade. Every other type is sent as vehicle.
		if (vehicle.getType().equalsIgnoreCase("AppraisalVehicle")) {
			request.addParams("eid_type", "trade");
		}
		else {
			request.addParams("eid_type", "vehicle");
		}
		
		WebServiceResponse response = webService.get(request);
		if (response != null) {
			output = response.get(ConditionReportResult.class);
		}
		
		
		Log.v(TAG, "ConditionReportResult end");
		return output;
	}

	/**
	 * The caller builds the whole request; this method only posts it and maps the whole response
	 * to ConditionReportResult, or returns null.
	 */
	@Override
	public ConditionReportResult saveConditionReport(WebServiceRequest request) {
		ConditionReportResult output = null;
		WebServiceResponse response = webService.post(request);
		
		if (response != null) {
			output = response.get(ConditionReportResult.class);
		}
		
		return output;
	}

	/**
	 * Fetches a reconditioning estimate, always keyed as trade_eid whatever the vehicle type, and
	 * maps the whole response. Returns null on no response.
	 */
	@Override
	public EstimateReconResult getEstimateRecon(final Vehicle vehicle) {
		Log.v(TAG, "EstimateReconResult start");
		EstimateReconResult output = null;
		WebServiceRequest request = new WebServiceRequest("recondition/estimate.json")
		.addParams("trade_eid", vehicle.getEid());

		WebServiceResponse response = webService.get(request);
		if (response != null) {
			output = response.get(EstimateReconResult.class);
		}
		
		
		Log.v(TAG, "EstimateReconResult end");
		return output;
	}
	
	
	/**
	 * Fetches the reconditioning summary and, when one is parsed, also stores it on the appraisal.
	 * A null result leaves any earlier summary in place.
	 */
	@Override
	public EstimateReconSummary getEstimateReconSummary(final AppraisalVehicle appraisal) {
		Log.v(TAG, "EstimateReconSummary start");
		EstimateReconSummary output = null;
		WebServiceRequest request = new WebServiceRequest("recondition/estimate/summary").addParams("trade_eid", appraisal.getEid());
		WebServiceResponse response = webService.get(request);
		if (response != null) {
			output = response.get("estimate_recon_summary", EstimateReconSummary.class);
			if (output != null) {
				appraisal.setEstimateReconSummary(output);
			}
		}
		
		
		Log.v(TAG, "EstimateReconSummary end");
		return output;
	}

	/**
	 * Posts a caller-built estimate request and maps the whole response to EstimateReconResult, or
	 * returns null.
	 */
	@Override
	public EstimateReconResult saveEstimateReconResult(WebServiceRequest request) {
		EstimateReconResult output = null;
		WebServiceResponse response = webService.post(request);
		
		if (response != null) {
			output = response.get(EstimateReconResult.class);
		}
		
		return output;
	}

	/**
	 * Builds the newer appraisals request with page-number paging and the salespeople flag. It
	 * adds dealer_eids from the user's sync settings and, for incremental fetches, the update
	 * cut-off in seconds.
	 */
	private WebServiceRequest getV1Appraisals(final String a_username,
			int a_days_ago, Date a_update_date_since, final int a_page,
			final int a_pageSize, final int a_include_salespeople) {
		WebServiceRequest request = new WebServiceRequest("appraisals")
                .addParams("page", a_page)
                .addParams("page_size", a_pageSize)
                .addParams("days_ago", a_days_ago)
                .addParams("include_salespeople", a_include_salespeople);

		request.setIsNewUrlVersion(true);

		// Username lookup order: the application's user EID if one is set, then the locally stored
		// user's EID, and finally the a_username argument.
		String username = a_username;

		if (context != null) {

			TrueTargetApplication app = (TrueTargetApplication) context
					.getApplicationContext();

			if (app != null
					&& app.getUser_2() != null) {
				username = app.getUser_2().getEid();
			} else {
				LocalUserRepository request_user = new LocalUserRepository(
						context);
				if (request_user.getUser() != null) {
					username = request_user.getUser().getEid();
				}
			}
		}

		// The username is part of both the preferences file name and the key. For user EID U these
		// are file "SettingsActivityU" and key "sync.dealersU", so each user keeps separate dealer
		// settings.
		SharedPreferences preferences = context
				.getSharedPreferences(
						"SettingsActivity"
								+ username,
						Context.MODE_PRIVATE);
		String dealerEids = preferences.getString(
				"sync.dealers" + username,
				Prefs.DEFAULT_SYNC_DEALERS);
		DealerHelper dealerHelper = new DealerHelper(
				context);

		// Default all to my dealers if not set
		if (dealerEids == null) {
			// Only reached when both the stored value and Prefs.DEFAULT_SYNC_DEALERS are null. All
			// of the user's dealers are then used. If there are none, dealer_eids is not sent at
			// all.
			List<Dealer> mydealers = dealerHelper
					.getDealers();
			if (mydealers != null && !mydealers.isEmpty()) {
				// The first EID is appended before the loop so commas go only between items. For
				// example, dealers A, B and C give "A,B,C", and a single dealer gives just "A".
				StringBuilder sb = new StringBuilder();
				sb.append(mydealers.get(0).getEid());
				for (int i = 1; i < mydealers.size(); i++) {
					sb.append(",")
							.append(mydealers.get(i)
									.getEid());
				}
				dealerEids = sb.toString();
				request.addParams("dealer_eids",
						dealerEids);
			}
		} else {
			request.addParams("dealer_eids",
					dealerEids);
		}

		// Setting a cut-off also asks for inactive trades.
		if (a_update_date_since != null) {
			request.addParams("include_inactive_trades", "1");
		    // Sent as whole epoch seconds by integer division. For example, 1700999 ms becomes
		    // 1700.
		    request.addParams("trades_updated_after", a_update_date_since.getTime()/1000);
		}
		
		return request;
	}

	/**
	 * Fetches one page of physical auction vehicles for the given dealers. It returns null with no
	 * request when no dealer EIDs are given, and null when there is no response. A non-null
	 * response returns the parsed page, which may still be null if parsing failed. Each result
	 * gets its media and book configurations, then inactive vehicles are removed from the page and
	 * from the local database.
	 */
	@Override
	public Page<AuctionVehicle> getAuctionsPage(final String[] dealer_eids,
			final int a_days_ago, Date since_date, final int a_page,
			final int a_pageSize) {
		Log.v(TAG, "getAuctionsPage Start");
		if (dealer_eids == null || dealer_eids.length == 0) {
			Log.v(TAG, "getAuctionsPage No DealerEids");
    		return null;
    	}
    	
		// Dealer EIDs are comma-joined, for example {"A", "B"} becomes "A,B".
		final String dealerEids = TextUtils.join(",", dealer_eids);
		WebServiceRequest request = new WebServiceRequest("physical_auction_vehicle")
			.addParams("dealer_eids", dealerEids)
			.addParams("days_ago", a_days_ago)
			.addParams("page", a_page)
			.addParams("page_size", a_pageSize);
		request.setIsNewUrlVersion(true);
		if (since_date != null) {
			// With since_date set, inactive vehicles are requested too and the cut-off is sent as
			// epoch seconds under server_time. The inactive ones are what
			// removeInactiveAuctionVehicles then deletes locally.
			request.addParams("include_inactive", "1");
			request.addParams("server_time", since_date.getTime()/1000);
		}
        Page<AuctionVehicle> page = null;
        WebServiceResponse response = webService.get(request, true, true);
        if (response != null) {
            // The page is the response root here, with no wrapper node, so result paths below
            // start at "results".
            page = (Page<AuctionVehicle>) response.get(new TypeReference<Page<AuctionVehicle>>() {});

            if (page != null) {
                Log.i(TAG, String.format("server returned %s appraisal vehicles", page.getResults().size()));
                for (int i = 0; i < page.getResults().size(); i++) {
                    Media media = response.get(String.format("results.%d.media", i), Media.class);
                    // Media is attached only when it has both an EID and photos. It is tagged with
                    // the vehicle's EID and marked as auction media, then set as a one-element
                    // list from Collections.singletonList, which cannot be added to.
                    if (media != null && media.getEid() != null && media.getPhotos() != null) {      
                    	media.setVehicleEid(page.getResults().get(i).getEid());
                    	media.setIsAuctionVehicle(true);
                        page.getResults().get(i).setMediaList(Collections.singletonList(media));
                    }
                    
                    // Valuation configurations are read per result by index. An empty or missing
                    // list leaves the vehicle's book configurations unchanged.
                    List<BookConfiguration> bookConfigurationList = (List<BookConfiguration>) response.get(String.format("results.%d.valuation_configurations", i), new TypeReference<List<BookConfiguration>>(){});
                    if (bookConfigurationList != null && bookConfigurationList.size() > 0) {
                    	page.getResults().get(i).setBookConfigurations(bookConfigurationList);
                    }
                }
                
                // drop inactive auction vehicles from the page and the local database
                removeInactiveAuctionVehicles(page);
            }
            return page;
        }
        
        Log.v(TAG, "getAuctionsPage End");
		return null;
	}


	
	/**
	 * Removes every inactive vehicle from the page's result list and deletes it from the local
	 * database. The count is then reset to the number left. The loop runs backwards so each
	 * removal does not shift items not yet visited. For example, with [a, b(inactive), c], i=2
	 * keeps c, i=1 removes b and i=0 keeps a. The list from getResults is changed in place, so it
	 * must support remove.
	 */
	private void removeInactiveAuctionVehicles(Page<AuctionVehicle> page) {
		DbVehicleRepository dbVehicleRepository = new DbVehicleRepository(context);
		List<AuctionVehicle> vehicles = page.getResults();
		for (int i = vehicles.size() - 1; i >= 0; i--) {
			AuctionVehicle vehicle = page.getResults().get(i);
			if (!vehicle.isActive()) {
				dbVehicleRepository.deleteAuctionVehicle(vehicle);
				vehicles.remove(i);
			}
		}
		page.setResults(vehicles);
		// After this the count is the size of the filtered page, not the server's total.
		page.setCount(vehicles.size());
	}

	/**
	 * Soft-deletes an auction vehicle with a PUT that sets active to 0. It also resends the
	 * dealer, VIN and style alongside the change. Any non-null response counts as success; the
	 * local copy is not touched here.
	 */
	@Override
	public boolean deleteAuctionVehicle(AuctionVehicle vehicle) {
		Log.v(TAG, "deleteAuctionVehicle Start");

		WebServiceRequest request = new WebServiceRequest("physical_auction_vehicle/" + encodeEid(vehicle.getEid()));
		request.setIsNewUrlVersion(true);
		request.addParams("dealer_eid", vehicle.getDealerEid())
				.addParams("active", 0)
				.addParams("vin", vehicle.getVin())
                .addParams("vin_style_eid", vehicle.getVinStyleEid());

		WebServiceResponse response = webService.put(request, true);
		Log.v(TAG, "deleteAuctionVehicle End");
		
		return (response != null);
	}

	/**
	 * Converts an auction vehicle into an appraisal, and into inventory too when a_isInventory is
	 * set, with a POST to its /appraisal sub-resource. Returns a map with trade_eid and
	 * vehicle_eid for whichever of them came back non-empty. A failed call gives an empty map,
	 * never null.
	 */
	@Override
	public Map<String, String> moveAuctionVehicle(AuctionVehicle auction_vehicle,
			boolean a_isInventory, String stockNumber, int status,
			String condition) {
		Log.v(TAG, "moveAuctionVehicle Start");

		WebServiceRequest request = new WebServiceRequest("physical_auction_vehicle/" + encodeEid(auction_vehicle.getEid()) + "/appraisal");
		request.setIsNewUrlVersion(true);

		if(a_isInventory)
		{
			// Stock number, status and condition are sent only for a move into inventory; a plain
			// appraisal move posts no parameters.
			request.addParams("move_to_inventory", 1)
			       .addParams("stock_number", stockNumber)
			       .addParams("status", status)
			       .addParams("condition", condition);
		}

		WebServiceResponse response = webService.post(request, true);
		Log.v(TAG, "moveAuctionVehicle End");

		Map<String, String> map = new HashMap<String, String>();
		if(response != null)
		{
			String tradeEid = response.get("trade_eid", String.class);
			String vehicleEid = response.get("vehicle_eid", String.class);			
			
			if(tradeEid != null && tradeEid.length() > 0)
				map.put("trade_eid", tradeEid);
			
			if(vehicleEid != null &&  vehicleEid.length() > 0)
				map.put("vehicle_eid", vehicleEid);
		}

		return map;
	}

	/**
	 * Posts an inventory transfer between dealers with the origin and destination dealers,
	 * statuses, costs, fees and notes from inventoryTransfer. Any non-null response counts as
	 * success.
	 */
	@Override
	public boolean moveInventoryVehicle(InventoryTransfer inventoryTransfer) {
		Log.v(TAG, "moveInventoryVehicle Start");

		WebServiceRequest request = new WebServiceRequest("vehicle/" + encodeEid(inventoryTransfer.getInventoryEid()) + "/transfer");
		request.setIsNewUrlVersion(true);

		request.addParams("originating_dealer_eid", inventoryTransfer.getCurrentDealerEid())
				.addParams("receiving_dealer_eid", inventoryTransfer.getNewDealerEid())
				.addParams("outbound_status", inventoryTransfer.getOutboundStatus())
				.addParams("inbound_status", inventoryTransfer.getInboundStatus())
				.addParams("vehicle_eid", inventoryTransfer.getInventoryEid())
				.addParams("user_eid", inventoryTransfer.getUserEid())
				.addParams("advertised_price", inventoryTransfer.getAdvertisedPrice())
				.addParams("transfer_cost", inventoryTransfer.getTransferCost())
				.addParams("transportation_cost", inventoryTransfer.getTransportationCost())
				.addParams("seller_fees", inventoryTransfer.getSellerFees())
				.addParams("buyer_fees", inventoryTransfer.getBuyerFees())
				.addParams("transfer_notes", inventoryTransfer.getTransferNotes());

		WebServiceResponse response = webService.post(request, true);
		Log.v(TAG, "moveInventoryVehicle End");

		return (response != null);
	}

	/**
	 * Fetches the MMR option ranges and maps the whole response to MMROptions, or returns null on
	 * no response.
	 */
	@Override
	public MMROptions getMMROptions() {
		Log.v(TAG, "getMMROptions Start");
		MMROptions options = null;
		
		final WebServiceRequest request = new WebServiceRequest("mmr/valuations/ranges");
		request.setIsNewUrlVersion(true);
		WebServiceResponse response = webService.get(request, true);
		
		if (response != null) {
			options = response.get(MMROptions.class);
		}
    	
    	Log.v(TAG, "getMMROptions end");
    	return options;
	}

	/**
	 * Saves an MMR configuration under appraisal/{eid}/mmr for an AppraisalVehicle, or
	 * vehicle/{eid}/mmr for anything else. The valuation reads use trade/ for the same appraisal.
	 */
	@Override
	public boolean saveMMRConfigurationForVehicle(String request_body,
			String eid_type, Vehicle vehicle) {
		Log.v(TAG, "saveMMRConfiguration Start");
		
		final boolean is_appraisal = vehicle instanceof AppraisalVehicle;
		final WebServiceRequest request = new WebServiceRequest(getBaseMMRConfigPath(is_appraisal) + encodeEid(vehicle.getEid()) + "/mmr");
		
		return saveMMRConfiguration(request, request_body, eid_type);
	}
	
	/**
	 * Auction version of the MMR configuration save, always under
	 * physical_auction_vehicle/{eid}/mmr.
	 */
	@Override
	public boolean saveMMRConfigurationForPhysicalAuctionVehicle(
			String request_body, String eid_type, AuctionVehicle vehicle) {
		Log.v(TAG, "saveMMRConfiguration Start");
		
		final WebServiceRequest request = new WebServiceRequest("physical_auction_vehicle/" + encodeEid(vehicle.getEid()) + "/mmr");
		
		return saveMMRConfiguration(request, request_body, eid_type);
	}
	
	/**
	 * Shared MMR configuration save. It switches to the newer URL version, adds request_body and
	 * eid_type as one parameter and sends a PUT. Any non-null response counts as success.
	 */
	private boolean saveMMRConfiguration(final WebServiceRequest request, final String request_body,
			final String eid_type) {
		boolean output;
		request.setIsNewUrlVersion(true);
				
		request.addParams(request_body, eid_type);

		WebServiceResponse response = webService.put(request, true);
		output = (response != null);
		
		Log.v(TAG, "saveMMRConfiguration End");
		return output;
	}

	private String getBaseMMRConfigPath(final boolean ia_appraisal) {
		return ia_appraisal ? "appraisal/" : "vehicle/";
	}

	/**
	 * Posts a caller-built disclosure request and discards the response, so the caller gets no
	 * signal of success.
	 */
	@Override
	public void saveAppraisalDisclosures(final WebServiceRequest request) {
		webService.post(request);
	}

	/**
	 * Fetches the disclosure data for a vehicle, keyed as trade_eid, and returns the raw
	 * disclosure node. Returns null when there is no response or the node is absent.
	 */
	@Override
	public JsonNode getAppraisalDisclosures(final Vehicle vehicle) {
		Log.v(TAG, "getAppraisalDisclosures start");

		WebServiceRequest request = new WebServiceRequest("appraisal/ca_disclosure")
		.addParams("trade_eid", vehicle.getEid());
		
		WebServiceResponse response = webService.get(request);
		
		if (response != null) {
			return response.get("disclosure");
		}
		
		Log.v(TAG, "getAppraisalDisclosures end");
    	return null;
	}

	/**
	 * Loads one auction vehicle by EID from the newer endpoint and parses its
	 * physical_auction_vehicle node. Returns null on no response or a missing node.
	 */
	@Override
	public AuctionVehicle getAuctionVehicle(String vehicleEid) {
		Log.v(TAG, "getAuctionVehicleByVinAndDealer Start");

		WebServiceRequest request = new WebServiceRequest("physical_auction_vehicle/" + vehicleEid);
		request.setIsNewUrlVersion(true);

		WebServiceResponse response = webService.get(request, true);
		if (response != null) {
			AuctionVehicle auctionVehicle = response.get("physical_auction_vehicle", AuctionVehicle.class);
			return auctionVehicle;
		} else {
			return null;
		}
	}

	/**
	 * Creates or updates an auction vehicle and returns the server's copy. It returns null without
	 * any request when the dealer EID, vin style EID or VIN is null or empty. A vehicle with no
	 * EID is POSTed as new; one with an EID is PUT to its own path. Fields go out as JSON
	 * parameters, and null notes are sent as an empty string.
	 */
	@Override
	public AuctionVehicle saveAuctionVehicle(AuctionVehicle auctionVehicle) {
		Log.v(TAG, "saveAuctionVehicle Start");

		if (auctionVehicle.getDealerEid() == null
				|| auctionVehicle.getDealerEid().length() == 0
				|| auctionVehicle.getVinStyleEid() == null
				|| auctionVehicle.getVinStyleEid().length() == 0
				|| auctionVehicle.getVin() == null
				|| auctionVehicle.getVin().length() == 0) {
			
			Log.v(TAG, "saveAuctionVehicle Bad DealerEid, VinStyleEid or Vin");
			return null;
		}

		int media_to_upload = 0;
		WebServiceRequest request;
		WebServiceResponse response;
		// An empty EID counts as new, the same as null.
		boolean is_new_vehicle = (auctionVehicle.getEid() == null || auctionVehicle.getEid().length() == 0);

		DbMediaRepository mediaRepo = new DbMediaRepository(context);
		// Counts local media still waiting to upload for this vehicle; the count decides below
		// whether media order may be sent.
		if (auctionVehicle.getEid() != null) {
			media_to_upload = mediaRepo.getLocalMediaToUploadForVehicle(auctionVehicle.getEid()).size();
		}

		final String api_location = "physical_auction_vehicle";
		if (is_new_vehicle) {
			request = new WebServiceRequest(encodeEid(api_location));
		} else {
			request = new WebServiceRequest(api_location + "/" + auctionVehicle.getEid());

			//don't send album order if uploading photos
			if (auctionVehicle.getMediaList() != null
					&& auctionVehicle.getMediaList().size() > 0
					&& media_to_upload == 0) {
				request.addJSONParam("media_order", auctionVehicle.getMediaEidJSONArray());
			}
		}

		request.setIsNewUrlVersion(true);
		request.addJSONParam("dealer_eid", auctionVehicle.getDealerEid())
				.addJSONParam("vin_style_eid", auctionVehicle.getVinStyleEid())
				.addJSONParam("vin", auctionVehicle.getVin())
				.addJSONParam("odometer_type", auctionVehicle.getOdometerLabelType())
				.addJSONParam("odometer", auctionVehicle.getMileage())
				.addJSONParam("generic_exterior_color_eid", auctionVehicle.getGenericExteriorColorEid())
				.addJSONParam("notes", auctionVehicle.getNotes() != null ? auctionVehicle.getNotes() : "")
				.addJSONParam("selling_price", auctionVehicle.getAdvertisedPrice())
				.addJSONParam("price_retail", auctionVehicle.getRetailPrice())
				.addJSONParam("cost", auctionVehicle.getCost())
				.addJSONParam("auction_location", auctionVehicle.getAuctionLocation())
				.addJSONParam("odometer_type", auctionVehicle.getOdometerLabelType());

		// The method matches the resource: POST to the collection for a new vehicle, PUT to the
		// item path for an existing one.
		if (is_new_vehicle) {
			response = webService.post(request, true);
		} else {
			response = webService.put(request, true);
		}

		Log.v(TAG, "saveAuctionVehicle End");
		// The three-argument get returns its default (null) when the node is missing, so a failed
		// call and a missing node look the same to the caller.
		return response == null ? null : response.get("physical_auction_vehicle", AuctionVehicle.class, null);
	}

	@Override
	public Page<AppraisalVehicle> getAppraisalsPage(String a_eid,
			String a_username, int start, int limit, int days_ago,
			Date modifiedAfter) {
		return null;
	}
}
