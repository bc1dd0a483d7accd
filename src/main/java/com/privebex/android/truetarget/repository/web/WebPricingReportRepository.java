/*
 * Fetches pricing comparables and price histories for vehicles and updates the VIN and dealer
 * watch lists. getPricingReportForSource maps a data source to a service path.
 * getPricingComparables then adds filter, distance and zip parameters taken from the vehicle's
 * settings and the signed-in user's preferences. buildPricingReport turns the response into a
 * RetailPricingReport or a WholesalePricingReport with its comparables attached, and the report
 * and updated settings are stored back on the vehicle. getPriceHistories separately fills
 * per-source price histories on a single retail comparable.
 */
package com.privebex.android.truetarget.repository.web;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.privebex.android.helper.Prefs;
import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.ComparableVehicleSource;
import com.privebex.android.truetarget.domain.PricingDataSource;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.pricing.ComparablePriceChange;
import com.privebex.android.truetarget.domain.pricing.ComparableVehicle;
import com.privebex.android.truetarget.domain.pricing.PricingReport;
import com.privebex.android.truetarget.domain.pricing.PricingReportFilter;
import com.privebex.android.truetarget.domain.pricing.PricingReportSettings;
import com.privebex.android.truetarget.domain.pricing.RetailComparableVehicle;
import com.privebex.android.truetarget.domain.pricing.RetailPricingReport;
import com.privebex.android.truetarget.domain.pricing.WholesaleComparableVehicle;
import com.privebex.android.truetarget.domain.pricing.WholesalePricingReport;
import com.privebex.android.truetarget.repository.RemotePricingReportRepository;
import com.privebex.android.truetarget.web.Json;
import com.privebex.android.truetarget.web.WebServiceRequest;
import com.privebex.android.truetarget.web.WebServiceResponse;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WebPricingReportRepository extends WebRepository implements RemotePricingReportRepository {

    /**
     * Application object, used to find the signed-in user whose preferences supply the zip code.
     */
    private TrueTargetApplication app;

    private static final String TAG = "WebPricingReportRepo";
    /**
     * Top-level response property that holds the AutoTrader retail comparables; both
     * buildPricingReport and the filter lookup read from it.
     */
    private static final String AUTOTRADER_CARS_TOP_PROPERTY = "local_retail_comparables";
    private static final String EBAY_TOP_PROPERTY = "ebay_comparables";

    public WebPricingReportRepository(Context context) {
        super(context);
        app = (TrueTargetApplication)context.getApplicationContext();
    }

    /**
     * Walks the top-level fields of the response object. Each field other than olap and history is
     * matched case-insensitively against the comparable's source names, and an array value is
     * parsed into that source's price history. Returns true whenever the content is a JSON object,
     * even if no source matched.
     */
    @Override
    public boolean getPriceHistories(RetailComparableVehicle comparableVehicle) {
        WebServiceRequest request = new WebServiceRequest("analytic/price_history");

        // Each dimension id is sent only when present, so a comparable with neither id sends no
        // parameters.
        if (comparableVehicle.getStyleDimensionId() != null) {
            request.addParams("analytic_style_dimension_id",
                    comparableVehicle.getStyleDimensionId());
        }

        if (comparableVehicle.getVehicleDimensionId() != null) {
            request.addParams("analytic_vehicle_dimension_id",
                    comparableVehicle.getVehicleDimensionId());
        }

        WebServiceResponse response = webService.get(request);

        if (response != null && response.getContent() != null && response.getContent().isObject()) {

            Iterator<Map.Entry<String, JsonNode>> fields = response.getContent().fields();

            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> field = fields.next();

                // olap and history are not source names, so they are skipped.
                if (!field.getKey().equalsIgnoreCase("olap") && !field.getKey().equalsIgnoreCase("history")) {

                    for (ComparableVehicleSource vehicleSource : comparableVehicle.getVehicleSources()) {

                        try {

                            // After the first matching source the loop breaks, even when the value
                            // is not an array. Each field therefore fills at most one source.
                            if (vehicleSource.getSourceName().equalsIgnoreCase(field.getKey())) {

                                if (field.getValue() != null && field.getValue().isArray()) {
                                    // The node is turned back into JSON text and re-read with the
                                    // shared mapper so it binds to the typed list.
                                    List<ComparablePriceChange> priceHistory = Json.getMapper().readValue(field.getValue().toString(), new TypeReference<List<ComparablePriceChange>>() {
                                    });

                                    for (ComparablePriceChange price : priceHistory) {
                                        // Each entry is tagged with the comparable's id and the
                                        // source name it came under.
                                        price.setComparableVehicleId(comparableVehicle.getId());
                                        price.setSource(vehicleSource.getSourceName());
                                    }

                                    vehicleSource.setPriceHistory(priceHistory);

                                }
                                break;
                            }

                        } catch (IOException e) {
                            // A parse failure is printed and the loop moves on to the next source.
                            e.printStackTrace();
                        }
                    }
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Picks the add or remove endpoint from the flag. Any non-null response counts as success.
     */
    @Override
    public boolean setVinWatched(RetailComparableVehicle vehicle, boolean watched) {
        String service = watched ? "watch_list_vin/add" : "watch_list_vin/remove";

        WebServiceRequest request = new WebServiceRequest(service)
                .addParams("_submitted", "1", "vin", vehicle.getVin());

        WebServiceResponse response = webService.get(request);

        return response != null;
    }

    @Override
    public boolean setDealerWatched(RetailComparableVehicle vehicle, boolean watched) {

        // Sends one parameter per source that has both a dealer key and a dealer id, keyed by that
        // source's dealer key. The keys are autotrader_dealer_id or ebay_id, as set in
        // buildPricingReport. For example, an AutoTrader source with dealer id "123" adds
        // autotrader_dealer_id=123.
        String service = watched ? "watch_list_dealer/add" : "watch_list_dealer/remove";

        WebServiceRequest request = new WebServiceRequest(service);

        request.addParams("_submitted", "1");

        for(ComparableVehicleSource source : vehicle.getVehicleSources()) {
            if(source.getDealerId() != null && source.getDealerKeyId() != null) {
                request.addParams(source.getDealerKeyId(), source.getDealerId());
            }
        }

        WebServiceResponse response = webService.get(request);

        return response != null;
    }


    /**
     * Stamps each comparable with the report's vehicle id as its pricing report id and with the
     * report's source, then attaches the list. A null or empty list leaves the report untouched.
     */
    protected <T extends ComparableVehicle> void attachComparables(
            PricingReport<T> report,
            List<T> comparables) {

        if(report != null && comparables != null && comparables.size() > 0) {

            Long vehicleId = report.getVehicleId();
            PricingDataSource source = report.getSource();

            for(T comparable : comparables) {
                comparable.setPricingReportId(vehicleId);
                comparable.setSource(source);
            }

            report.setComparables(comparables);

        }
    }


    /**
     * Only AutoTrader, AuctionNet and eBay have a path; any other source returns false without a
     * request. For an inventory vehicle with eid "2014/Honda/sl" and source EBAY, the path is
     * "vehicle/2014%2FHonda%2Fsl/ebay/comparables".
     */
    @Override
    public boolean getPricingReportForSource(
            PricingDataSource source,
            Vehicle vehicle,
            String priceArbitrator,
            boolean initialRequest) {

        String requestString = null;

        switch(source) {
            case AUTOTRADER_CARS:
                requestString = getVehiclePath(
                        vehicle,
                        encodeEid(vehicle.getEid()) + "/local_retail/comparables");
                break;
            case AUCTION_NET:
                requestString = getVehiclePath(
                        vehicle,
                        encodeEid(vehicle.getEid()) + "/auction_net/comparables");
                break;
            case EBAY:
                requestString = getVehiclePath(
                        vehicle,
                        encodeEid(vehicle.getEid()) + "/ebay/comparables");
                break;
            default:
                break;
        }

        if (requestString == null) {
            return false;
        }

        return getPricingComparables(requestString,
                vehicle, priceArbitrator, initialRequest);
    }



    /**
     * The source used to parse the response comes from priceArbitrator, not from requestString, so
     * the caller has to pass an arbitrator that matches the path.
     */
    public boolean getPricingComparables(String requestString,
                                         Vehicle vehicle,
                                         String priceArbitrator,
                                         boolean initialRequest) {

        WebServiceRequest request = new WebServiceRequest(requestString);
		request.setIsNewUrlVersion(true);

        PricingReportSettings settings = vehicle.getPricingReportSettings();
        PricingDataSource source = PricingDataSource.valueOfEid(priceArbitrator);

        if(settings != null) {

            // The filter and local_distance are sent only on the initial request. The filter is
            // sent only for AutoTrader and eBay, and local_distance only for AutoTrader.
            if(initialRequest && source != null) {

                if( source.equals(PricingDataSource.AUTOTRADER_CARS) ||
                    source.equals(PricingDataSource.EBAY))
                {
                    request.addParams("filter", settings.getFilterDefinition());
                }


                if (source.equals(PricingDataSource.AUTOTRADER_CARS)
                        && settings.getLocalDistance() != null) {

                    request.addParams(
                            "local_distance",
                            settings.getLocalDistance());

                }
            }

            // Both the preferences file name and the key carry the user's eid, so each user has
            // their own zip setting. The stored value "Default" means no zip_code parameter is
            // sent.
            if(app != null && app.getUser_2() != null && app.getUser_2().getEid() != null){
                SharedPreferences pricePrefZipCode = context.getSharedPreferences(
                        "SettingsActivity"+app.getUser_2().getEid(),
                        Context.MODE_PRIVATE);
                String zip = pricePrefZipCode.getString(
                        "zipcode.region"+app.getUser_2().getEid(),
                        Prefs.DEFAULT_ZIPCODE_REGION);
                if( zip != null &&
                        !zip.equals("Default"))
                {
                    request.addParams("zip_code", zip);
                }
            }
        }


        WebServiceResponse response = webService.get(request,true);

        if (response != null) {

            PricingReportSettings myPricingReportSettings =
                    vehicle.getPricingReportSettings();

            // A vehicle without settings gets new ones, so the distance and filters read below
            // have somewhere to go.
            if (myPricingReportSettings == null) {
                myPricingReportSettings = new PricingReportSettings();
            }

            PricingReport report = buildPricingReport(vehicle, response, source);


            if (report != null) {

                // Retail reports are filtered by the feature settings. Any other report is treated
                // as wholesale and filtered by the region held in the context.
                if(report instanceof RetailPricingReport) {
                    ((RetailPricingReport)report).filterByFeature(settings);
                } else {
                    ((WholesalePricingReport)report).filterByRegionInContext(context);
                }

                // source is not null here, because buildPricingReport returns null for a null
                // source. For AuctionNet, top stays empty.
                String top = "";
                if (source.equals(PricingDataSource.AUTOTRADER_CARS)) {
                    top = AUTOTRADER_CARS_TOP_PROPERTY;

                    myPricingReportSettings.setLocalDistance(report.getDistance());
                }
                else if (source.equals(PricingDataSource.EBAY)) {
                    top = EBAY_TOP_PROPERTY;

                    myPricingReportSettings.setEbayDistance(report.getDistance());
                }

                //Apply filter attributes for the services that supports filtering
                if(response.get(top.concat(".args.pricing_report_filter")) != null) {
                    myPricingReportSettings.setFilters(response
                            .get(top.concat(".args.pricing_report_filter")
                                    , new TypeReference<List<PricingReportFilter>>() { }));
                }

                vehicle.setPricingReportSettings(myPricingReportSettings);

                // The report is stored under its source, so each source keeps its own report on
                // the vehicle.
                vehicle.setPricingReport(source, report);
            }

            // Any non-null response counts as success, even if no report could be built.
            return true;
        }

        return false;
    }

    /**
     * Retail sources try <top>.filtered_pricing_report first and fall back to
     * reports.<name>.report. Wholesale sources try auction_net_comparables.pricing_report and then
     * reports.auction_net.report. Returns null if neither path yields a report.
     */
    private PricingReport buildPricingReport(Vehicle vehicle, WebServiceResponse response,
                                             PricingDataSource source) {

        if (source == null || response == null) {
            return null;
        }

		PricingReport report = null;

        String name = source.getName();
        String top = "";
        String distance_top = "";

        // For a retail source other than AutoTrader or eBay, top and distance_top stay empty, so
        // the first lookup path is ".filtered_pricing_report".
        if (!PricingDataSource.wholesaleSet().contains(source)) {

			if (source.equals(PricingDataSource.AUTOTRADER_CARS)) {

                top = AUTOTRADER_CARS_TOP_PROPERTY;
                distance_top = ".args.local_distance";

			} else if (source.equals(PricingDataSource.EBAY)) {

                top = EBAY_TOP_PROPERTY;
                distance_top = ".args.ebay_distance";
			}

            RetailPricingReport pricingReport = response.get(
                    top.concat(".filtered_pricing_report"), RetailPricingReport.class, null);

            if(pricingReport != null) {

                pricingReport.setVehicleId(vehicle.getId());
                pricingReport.setDataSource(source);
                report = pricingReport;

				List<RetailComparableVehicle> comparables = new ArrayList<RetailComparableVehicle>();

				JsonNode carsNode = response.get(top.concat(".cars"));

				if( carsNode != null && carsNode.isArray() ){

					ArrayNode carsNodeArray = (ArrayNode)carsNode;

					// Each car is read twice: as a typed object by path, and as a raw node for the
					// source-specific fields. For example, i = 2 for AutoTrader gives the path
					// "local_retail_comparables.cars.2".
					for (int i = 0; i < carsNodeArray.size(); i++) {

						String carsJPath = top.concat(".cars.").concat(Integer.toString(i));

						RetailComparableVehicle comparable = response.get(
								carsJPath,
								new TypeReference<RetailComparableVehicle>() { },
								null);

						if (comparable != null) {

							// Non-eBay retail cars get one source for each other listing plus an
							// AutoTrader source. eBay cars get a single eBay source.
							if (!source.equals(PricingDataSource.EBAY)) {

								JsonNode otherLinksNode= carsNodeArray.get(i).get("other_listing_urls");

								if(otherLinksNode != null) {

									ArrayNode otherLinksNodeArray=(ArrayNode)otherLinksNode;

									// Iterate over every element in the json array
									for (JsonNode url : otherLinksNodeArray) {
										ComparableVehicleSource otherSource = new ComparableVehicleSource();
										otherSource.setSourceName(url.get("source_name").textValue());
										otherSource.setUrl(url.get("link_url").textValue());
										otherSource.setDaysInStock(url.get("days_in_stock").intValue());
										otherSource.setComparableVehicleId(pricingReport.getId());

										comparable.addVehicleSource(otherSource);
									}
								}

								// The AutoTrader source is added even when its fields are missing.
								// Missing numbers become 0, a missing URL or dealer id becomes
								// null, and a missing dealership name becomes "".
								ComparableVehicleSource source1 = new ComparableVehicleSource();
								source1.setSourceName("AutoTrader");

								JsonNode link = carsNodeArray.get(i).get("autotrader_link_url");
								source1.setUrl(link == null ? null : link.textValue());

								JsonNode days = carsNodeArray.get(i).get("autotrader_days_in_stock");
								source1.setDaysInStock(days == null ? 0 : days.intValue());

								JsonNode price = carsNodeArray.get(i).get("autotrader_price");
								source1.setPrice(price == null ? 0 : price.intValue());

								// Try autotrader attribute first, if it isn't there look for another source
								JsonNode name1 = carsNodeArray.get(i).get("autotrader_dealership_name");
								if(name1 == null) name1 = carsNodeArray.get(i).get("other_dealership_name");
								source1.setDealershipName(name1 == null ? "" : name1.textValue());

								JsonNode id = carsNodeArray.get(i).get("autotrader_dealership_id");
								source1.setDealerId(id == null ? null : id.textValue());

								source1.setComparableVehicleId(pricingReport.getId());
								// The dealer key must match the parameter name setDealerWatched
								// sends for this source.
								source1.setDealerKeyId("autotrader_dealer_id");

								comparable.addVehicleSource(source1);


							} else {

								ComparableVehicleSource source1 = new ComparableVehicleSource();

								source1.setSourceName("Ebay");
								JsonNode ebayL=carsNodeArray.get(i).get("ebay_link_url");
								source1.setUrl(ebayL==null?null:ebayL.textValue());
								JsonNode ebayDaysInStock=carsNodeArray.get(i).get("ebay_days_in_stock");
								source1.setDaysInStock(ebayDaysInStock==null?0:ebayDaysInStock.intValue());
								JsonNode ebayPrice=carsNodeArray.get(i).get("ebay_price");
								source1.setPrice(ebayPrice==null?0:ebayPrice.intValue());
								// Try ebay attribute first, if it isn't there look for another source
								JsonNode name1 = carsNodeArray.get(i).get("ebay_dealership_name");
								if(name1 == null) name1 = carsNodeArray.get(i).get("other_dealership_name");
								source1.setDealershipName(name1 == null ? "" : name1.textValue());

								JsonNode ebayDealerId = carsNodeArray.get(i).get("ebay_dealership_id");
								source1.setDealerId(ebayDealerId == null ? null : ebayDealerId.textValue());

								source1.setComparableVehicleId(pricingReport.getId());
								// Same as the AutoTrader branch: ebay_id becomes the parameter key
								// in setDealerWatched.
								source1.setDealerKeyId("ebay_id");

								comparable.addVehicleSource(source1);
							}

							// Only comparables that end up with at least one source are kept.
							if(comparable.getVehicleSources().size() > 0) {
								comparables.add(comparable);
							}
						}


					}


					// Comparables are attached only when the cars node is an array. Otherwise the
					// report keeps none from this branch.
					attachComparables(pricingReport, comparables);

					// The distance is set only when the response has it, so an existing value is
					// not overwritten with the default 0.
					if (response.get(top.concat(distance_top)) != null) {
						pricingReport.setDistance(
								response.get(
										top.concat(distance_top),
										Integer.class, Integer.valueOf(0)));
					}

				}



			} else {

				// Fall back to the generic reports section for this source
				String reportsTop = "reports." + name;

				// The fallback report takes its comparables from reports.<name>.comparables, with
				// an empty list as the default.
				pricingReport = response.get(
						reportsTop + ".report", RetailPricingReport.class, null);

				if(pricingReport != null) {

					pricingReport.setVehicleId(vehicle.getId());
					pricingReport.setDataSource(source);
					report = pricingReport;

					List<RetailComparableVehicle> comparables = Collections.emptyList();

					comparables = response.get(
							reportsTop + ".comparables",
							new TypeReference<List<RetailComparableVehicle>>() { },
							comparables);

					attachComparables(pricingReport, comparables);

				} else {
					Log.e(TAG, "PricingReport " + source.getLabel() + " is not available.");
				}
			}

		} else {

			// Wholesale reports always use the auction_net paths, whatever the source's name.
			WholesalePricingReport pricingReport =
					response.get("auction_net_comparables.pricing_report", WholesalePricingReport.class, null);

			if(pricingReport != null) {

                    pricingReport.setVehicleId(vehicle.getId());
                    pricingReport.setDataSource(source);
                    report = pricingReport;

					List<WholesaleComparableVehicle> comparables = Collections.emptyList();

					comparables = response.get(
							"auction_net_comparables.cars",
							new TypeReference<List<WholesaleComparableVehicle>>() { },
							comparables);

					attachComparables(pricingReport, comparables);

					// Unlike the retail branch, the radius is always written, defaulting to 0 when
					// absent.
					pricingReport.setDistance(
							response.get("auction_net_comparables.radius",
									Integer.class, Integer.valueOf(0)));
			} else {
					// Fallback to the generic reports section for AuctionNet.
					pricingReport =
						response.get(
								"reports.auction_net.report",
								WholesalePricingReport.class, null);

                if(pricingReport != null) {

                    pricingReport.setVehicleId(vehicle.getId());
                    pricingReport.setDataSource(source);
                    report = pricingReport;

						List<WholesaleComparableVehicle> comparables = Collections
								.emptyList();

						comparables = response.get(
								"reports.auction_net.comparables",
								new TypeReference<List<WholesaleComparableVehicle>>() { },
								comparables);

                    attachComparables(pricingReport, comparables);

                } else {
                    Log.e(TAG, "PricingReport " + source.getLabel() + " is not available");
				}

			}

		}

		return report;
	}
}
