/*
 * Loads the optional equipment, colors, engines and transmissions for one vehicle from the web
 * service and stores them on that vehicle. getOptions builds the request through the inherited
 * editVehicle and asks only for optional equipment among the include flags it sends. It then marks
 * each available option as included when its eid appears in the vehicle's selected list. The
 * private helpers read typed lists from the response by path, passing an empty list as the
 * default. Finally the same response goes to WebVehicleRepository.updateVehicle so the rest of the
 * vehicle record is refreshed from one call.
 */
package com.privebex.android.truetarget.repository.web;

import android.content.Context;
import android.util.Log;

import com.privebex.android.truetarget.domain.AppraisalVehicle;
import com.privebex.android.truetarget.domain.InventoryVehicle;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.options.ColorType;
import com.privebex.android.truetarget.domain.options.OptionalEquipment;
import com.privebex.android.truetarget.domain.options.VehicleColor;
import com.privebex.android.truetarget.domain.options.VehicleEngine;
import com.privebex.android.truetarget.domain.options.VehicleTransmission;
import com.privebex.android.truetarget.repository.RemoteOptionsRepository;
import com.privebex.android.truetarget.web.WebServiceRequest;
import com.privebex.android.truetarget.web.WebServiceResponse;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class WebOptionsRepository extends WebRepository implements RemoteOptionsRepository {

	private static final String TAG = "WebOptionsRepository";

	public WebOptionsRepository(Context context) {
		super(context);
	}

	/**
	 * Fills the vehicle in place and returns true when a response arrives; returns false for a
	 * null vehicle or a null response.
	 */
	@Override
	public boolean getOptions(Vehicle vehicle) {

		Log.v(TAG, "getOptions Start");

		// This check has to stay ahead of editVehicle, which calls vehicle.getEid().
		if(vehicle == null) {
			return false;
		}
		
		// Every include flag is "0" except include_optional_equipment, so this call asks for
		// equipment data rather than the listed pricing sections.
		WebServiceRequest request = editVehicle(vehicle).addParams(
				"auction_net_include", "0",
                "include_autocheck", "0",
                "include_black_book","0",
				"include_carfax","0",
				"include_carproof","0",
                "include_comparables", "0",
                "include_kbb", "0", 
                "include_nada","0",
				"include_canadian_blackbook","0",
				"include_optional_equipment","1",
                "separate_ebay","0");
		
		request.addParams("_submitted", 0);

		WebServiceResponse response = webService.get(request);

		if (response != null) {
			
			// The empty list is passed as the default value for the lookup.
			List<OptionalEquipment> options = Collections.emptyList();
			//List all equipment options available for this vehicle
			options = response.get("style_optional_equipment_index.results", 
					new TypeReference<List<OptionalEquipment>>() {},
					options);

			List<OptionalEquipment> selectedOptions = Collections.emptyList();

			// Appraisal vehicles read their selection from the trade_ key and all others from the
			// vehicle_ key, the same split that getVehiclePath uses for trade/ and vehicle/.
			if(vehicle.getType().equals(AppraisalVehicle.TYPE)) {
				selectedOptions = response.get("trade_style_optional_equipment",
						new TypeReference<List<OptionalEquipment>>() {},
						selectedOptions);
			} else {
				selectedOptions = response.get("vehicle_style_optional_equipment",
						new TypeReference<List<OptionalEquipment>>() {},
						selectedOptions);
			}
			
			// Only eids matter for matching, so duplicates collapse. For example, selected eids
			// {A, C} against available options A, B, C give included = true, false, true.
			Set<String> selectedOptionsEid = new HashSet<String>();
			//Iterate to get Included Equipment
			for (OptionalEquipment equipment : selectedOptions) {
				selectedOptionsEid.add(equipment.getEid());
			}
			
			//Iterate all of the equipment option available for this vehicle
			for (OptionalEquipment equipment : options) {
				
				// Each available option is set explicitly, so an option missing from the selected
				// list becomes false rather than keeping an earlier value.
				equipment.setIncluded( selectedOptionsEid.contains(equipment.getEid()) );
				
			}
			
			vehicle.setOptionalEquipmentList(options);

			vehicle.setExteriorColorList(getColorList(response,
					"style_exterior_color_index.results",
					ColorType.EXTERIOR));

			vehicle.setInteriorColorList(getColorList(response,
					"style_interior_color_index.results",
					ColorType.INTERIOR));

			List<VehicleEngine> engines = getEngineList(response,
					"style_engine_index.results");
			vehicle.setEngineList(engines);
			
			// The list is read back from the vehicle only to log each engine name.
			List<VehicleEngine> engines2 = vehicle.getEngineList();
						
			Iterator<VehicleEngine> engineIterator = engines2.iterator();
			
			while (engineIterator.hasNext()){
				VehicleEngine e = (VehicleEngine)engineIterator.next();
				Log.v(TAG, "engine: " + e.getName());
			}
			
			// Unlike the other lookups, this path has no ".results" suffix.
			List<VehicleTransmission> transmissions = getTrasmissionList(
					response, "transmission_index");
			vehicle.setTransmissionList(transmissions);

			// Only an InventoryVehicle takes a description from vehicle_object.
			if (vehicle instanceof InventoryVehicle) {
				((InventoryVehicle) vehicle).setDescription(response.get(
						"vehicle_object.description", String.class));
			}

			// Runs after the option lists are set and reuses the same response.
			WebVehicleRepository.updateVehicle(context, vehicle, response);

			Log.v(TAG, "getOptions End");

			return true;
		}

		return false;
	}

	/**
	 * Reads a color list at the given path and stamps every entry with the given ColorType, so
	 * each color records whether it is interior or exterior.
	 */
	private List<VehicleColor> getColorList(WebServiceResponse response,
			String prefix, ColorType type) {
		
		List<VehicleColor> colors = Collections.emptyList();
		colors = response.get(prefix, 
				new TypeReference<List<VehicleColor>>() {},
				colors);

		for (VehicleColor color : colors) {
			color.setType(type);
		}

		return colors;
	}

	/**
	 * Reads the engine list at the given path, with an empty list as the default.
	 */
	private List<VehicleEngine> getEngineList(WebServiceResponse response,
			String prefix) {

		List<VehicleEngine> engines = Collections.emptyList();
		
		engines = response.get(prefix, 
				new TypeReference<List<VehicleEngine>>() {},
				engines);	
		return engines;
	}

	/**
	 * Reads the transmission list at the given path, with an empty list as the default.
	 */
	private List<VehicleTransmission> getTrasmissionList(
			WebServiceResponse response, String prefix) {

		List<VehicleTransmission> transmissions = Collections.emptyList();
		transmissions = response.get(prefix, 
				new TypeReference<List<VehicleTransmission>>() {},
				transmissions);
		return transmissions;

	}
}
