/*
 * Fetches vehicle history reports from the web service and stores them on vehicle objects. Each
 * run method sends one GET, then hands the whole response to a save method. That method reads one
 * field (autocheck, carfax or carproof.reports.<id>) and sets either the parsed report or null
 * plus the first error message on the vehicle. getHistoryReports asks for all three kinds at once
 * and runs the three saves on the same response. AuctionVehicle has its own save overloads with
 * the same logic as the Vehicle ones.
 */
package com.privebex.android.truetarget.repository.web;

import android.content.Context;
import android.util.Log;

import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.domain.CarProofReportType;
import com.privebex.android.truetarget.domain.Message;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.history.AutoCheckHistoryReport;
import com.privebex.android.truetarget.domain.history.CarProofHistoryReport;
import com.privebex.android.truetarget.domain.history.CarfaxHistoryReport;
import com.privebex.android.truetarget.repository.RemoteHistoryReportRepository;
import com.privebex.android.truetarget.web.WebServiceRequest;
import com.privebex.android.truetarget.web.WebServiceResponse;

import java.util.ArrayList;
import java.util.List;

public class WebHistoryReportRepository extends WebRepository
		implements RemoteHistoryReportRepository {

	private static final String TAG = "WebHistoryReportRepository";

	public WebHistoryReportRepository(Context context) {
		super(context);
	}

	@Override
	public boolean getHistoryReports(Vehicle vehicle) {
		Log.v(TAG, "getHistoryReports Start");
		// Starts from the request editVehicle builds for this vehicle and turns on only AutoCheck,
		// Carfax and CarProof; every other include flag is sent as 0.
		WebServiceRequest webServiceRequest = editVehicle(vehicle)
				.addParams(
						"auction_net_include", "0",
						"include_autocheck", "1",
						"include_black_book", "0",
						"include_carfax", "1",
						"include_carproof", "1",
						"include_comparables", "0",
						"include_kbb", "0",
						"include_canadian_blackbook", "0",
						"include_nada", "0",
						"include_optional_equipment", "0",
						"separate_ebay", "0");
		WebServiceResponse webServiceResponse = webService.get(webServiceRequest);
		// Only a missing response gives false. A response with no usable report still returns true
		// and leaves that report null on the vehicle.
		if (webServiceResponse == null) {
			return false;
		}

		// Each save reads its own field from the same response, so their order does not change the
		// result.
		saveAutoCheckReport(vehicle, webServiceResponse);
		saveCarfaxReport(vehicle, webServiceResponse);
		saveCarProofReport(vehicle, webServiceResponse);
		Log.v(TAG, "getHistoryReports End");
		return true;
	}

	@Override
	public boolean runAutoCheckReport(Vehicle vehicle) {
		Log.v(TAG, "runAutoCheckReport Start");
		// getVehiclePath builds the path from this vehicle and the action name, and the eid is
		// also sent as a parameter.
		WebServiceRequest webServiceRequest = new WebServiceRequest(
				getVehiclePath(vehicle, "run_autocheck")).addParams("eid",
				vehicle.getEid());

		WebServiceResponse webServiceResponse = webService
				.get(webServiceRequest);
		Log.v(TAG, "runAutoCheckReport End");
		if (webServiceResponse != null) {
			saveAutoCheckReport(vehicle, webServiceResponse);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean runCarfaxReport(Vehicle vehicle) {
		Log.v(TAG, "runCarfaxReport Start");
		WebServiceRequest webServiceRequest = new WebServiceRequest(
				getVehiclePath(vehicle, "run_carfax")).addParams("eid",
				vehicle.getEid());

		WebServiceResponse webServiceResponse = webService.get(webServiceRequest);
		Log.v(TAG, "runCarfaxReport End");
		if (webServiceResponse != null) {
			saveCarfaxReport(vehicle, webServiceResponse);
			return true;
		} else {
			return false;
		}
	}

    @Override
    public boolean runAutoCheckForAuctionVehicle(AuctionVehicle vehicle) {
		Log.v(TAG, "runAutoCheckForAuctionVehicle Start");
        // Auction vehicles use a different endpoint keyed by dealer eid and VIN instead of a
        // vehicle path and eid.
        WebServiceRequest webServiceRequest = new WebServiceRequest("vehiclehistory/autocheck")
                .addParams("dealer_eid", vehicle.getDealerEid())
                .addParams("vin", vehicle.getVin());


		WebServiceResponse webServiceResponse = webService
				.get(webServiceRequest);
		Log.v(TAG, "runAutoCheckForAuctionVehicle End");
		if (webServiceResponse != null) {
			// Because vehicle is an AuctionVehicle, this call resolves to the AuctionVehicle
			// overload of saveAutoCheckReport.
			saveAutoCheckReport(vehicle, webServiceResponse);
			return true;
		} else {
			return false;
		}
	}

    @Override
    public boolean runCarfaxForAuctionVehicle(AuctionVehicle vehicle) {
        Log.v(TAG, "runCarfaxReport Start");
        WebServiceRequest webServiceRequest = new WebServiceRequest("vehiclehistory/carfax")
                .addParams("dealer_eid", vehicle.getDealerEid())
                .addParams("vin", vehicle.getVin());

        WebServiceResponse webServiceResponse = webService
                .get(webServiceRequest);
        Log.v(TAG, "runCarfaxReport End");
        if (webServiceResponse != null) {
            saveCarfaxReport(vehicle, webServiceResponse);
            return true;
        } else {
            return false;
        }
	}

	@Override
	public boolean runCarProofReport(Vehicle vehicle, CarProofReportType type) {
		Log.v(TAG, "runCarProofReport type: " + type.toString() + " Start");
		// The report type is sent by its numeric id as a string, so a type with id 2 sends
		// report=2.
		WebServiceRequest webServiceRequest = new WebServiceRequest(
				getVehiclePath(vehicle, "run_carproof")).addParams("eid",
				vehicle.getEid(), "report", Integer.toString(type.getTypeId()));

		WebServiceResponse webServiceResponse = webService.get(webServiceRequest);
		Log.v(TAG, "runCarProofReport type: " + type.toString() + " End");
		if (webServiceResponse != null) {
			// The save rebuilds the CarProof list for every report type, not only the one
			// requested. Types missing from this response therefore become empty placeholders.
			saveCarProofReport(vehicle, webServiceResponse);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void saveAutoCheckReport(Vehicle vehicle,
			WebServiceResponse webServiceResponse) {
		Log.v(TAG, "saveAutoCheckReport Start");
		AutoCheckHistoryReport report = webServiceResponse.get("autocheck",
				AutoCheckHistoryReport.class);
		// A report with an empty URI is handled like a missing one.
		if (report == null || report.getUri().isEmpty()) {
			List<Message> messages = webServiceResponse.getMessages("error");
			// Only the first error message is kept. When there is none, the vehicle's earlier
			// message is left unchanged, but the report is still cleared.
			if (messages.size() > 0) {
				vehicle.setAutoCheckResponseMessage(messages.get(0).getValue());
			}
			vehicle.setAutoCheckReport(null);
		} else {
			vehicle.setAutoCheckReport(report);
		}
		Log.v(TAG, "saveAutoCheckReport End");
	}

	@Override
	public void saveCarfaxReport(Vehicle vehicle,
			WebServiceResponse webServiceResponse) {
		Log.v(TAG, "saveCarfaxReport Start");
		CarfaxHistoryReport report = webServiceResponse.get("carfax",
				CarfaxHistoryReport.class);
		// Carfax decides whether a report is usable from its isAvailable flag instead of a URI
		// check.
		if (report == null || !report.isAvailable()) {
			List<Message> messages = webServiceResponse.getMessages("error");
			if (messages.size() > 0) {
				vehicle.setCarfaxResponseMessage(messages.get(0).getValue());
			}
			vehicle.setCarfaxReport(null);
		} else {
			vehicle.setCarfaxReport(report);
		}
		Log.v(TAG, "saveCarfaxReport End");

	}

    /**
     * Same logic as the Vehicle overload above, applied to an AuctionVehicle; keep the two in step
     * when editing either.
     */
    public void saveAutoCheckReport(AuctionVehicle vehicle, WebServiceResponse webServiceResponse) {
        Log.v(TAG, "saveAutoCheckReport Start");
        AutoCheckHistoryReport report = webServiceResponse.get("autocheck",
                AutoCheckHistoryReport.class);
        if (report == null || report.getUri().isEmpty()) {
            List<Message> messages = webServiceResponse.getMessages("error");
            if (messages.size() > 0) {
                vehicle.setAutoCheckResponseMessage(messages.get(0).getValue());
            }
            vehicle.setAutoCheckReport(null);
        } else {
            vehicle.setAutoCheckReport(report);
        }
        Log.v(TAG, "saveAutoCheckReport End");
    }

    /**
     * Mirrors saveCarfaxReport for Vehicle, including the first-error-message rule.
     */
    public void saveCarfaxReport(AuctionVehicle vehicle, WebServiceResponse webServiceResponse) {
        Log.v(TAG, "saveCarfaxReport Start");
        CarfaxHistoryReport report = webServiceResponse.get("carfax",
                CarfaxHistoryReport.class);
        if (report == null || !report.isAvailable()) {
            List<Message> messages = webServiceResponse.getMessages("error");
            if (messages.size() > 0) {
                vehicle.setCarfaxResponseMessage(messages.get(0).getValue());
            }
            vehicle.setCarfaxReport(null);
        } else {
            vehicle.setCarfaxReport(report);
        }
        Log.v(TAG, "saveCarfaxReport End");
	}

	@Override
	public void saveCarProofReport(Vehicle vehicle,
			WebServiceResponse webServiceResponse) {
		Log.v(TAG, "saveCarProofReport Start");

		List<CarProofHistoryReport> carProofReportList = new ArrayList<CarProofHistoryReport>();

		// Builds one entry per CarProofReportType constant in enum order, so the list has one
		// entry per type whether or not the response holds it.
		for (CarProofReportType type : CarProofReportType.values()) {
			// Each report is read from a nested path built from the type id, so id 1 reads
			// carproof.reports.1.
			CarProofHistoryReport carProofHistoryReport = webServiceResponse
					.get("carproof.reports." + Integer.toString(type.getTypeId()),
							CarProofHistoryReport.class);

			// A missing report becomes an empty CarProofHistoryReport, so that type still appears
			// in the list.
			if (carProofHistoryReport == null) {
				carProofHistoryReport = new CarProofHistoryReport();
			}

			// Type name and vehicle id are set on every entry, placeholders included, so each
			// entry carries its type and vehicle.
			carProofHistoryReport.setReportType(type.toString());
			carProofHistoryReport.setVehicleId(vehicle.getId());
			carProofReportList.add(carProofHistoryReport);
		}
		// Replaces the vehicle's whole CarProof list rather than merging into it.
		vehicle.setCarProofReportList(carProofReportList);
		Log.v(TAG, "saveCarProofReport End");
	}
}
