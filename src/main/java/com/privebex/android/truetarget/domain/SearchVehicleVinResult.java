/*
 * Holds the result of a VIN search as read by Jackson: a page of appraisal vehicles from
 * "trade_index", a page of inventory vehicles from "vehicle_index" and a list of drill-down
 * styles. getUnsoldInventoryVehicleList builds a new page from getInventoryResults, so a missing
 * inventory page gives an empty page instead of failing.
 */
package com.privebex.android.truetarget.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchVehicleVinResult implements Serializable {

	@JsonProperty("trade_index")
	private Page<AppraisalVehicle> appraisalVehicleList;

	@JsonProperty("vehicle_index")
	private Page<InventoryVehicle> inventoryVehicleList;

	/**
	 * Package-private, but still mapped by Jackson through the annotation and the getVins and
	 * setVins accessors.
	 */
	@JsonProperty("pricing_drilldown_styles")
	List<DrillDownStyles> vins;

	public Page<AppraisalVehicle> getAppraisalVehicleList() {
		return appraisalVehicleList;
	}

	public void setAppraisalVehicleList(Page<AppraisalVehicle> appraisalVehicleList) {
		this.appraisalVehicleList = appraisalVehicleList;
	}

	public Page<InventoryVehicle> getInventoryVehicleList() {
		return inventoryVehicleList;
	}

	/**
	 * Keeps only the vehicles whose sold date is null and sets the count to the filtered size: 5
	 * results with 2 sold give a page with count 3. Other page fields keep their defaults from the
	 * Page constructor.
	 */
	public Page<InventoryVehicle> getUnsoldInventoryVehicleList() {
		Page<InventoryVehicle> inventoryVehicleListOut = new Page<InventoryVehicle>();
		List<InventoryVehicle> inventoryVehicles = new ArrayList<InventoryVehicle>();
		for (InventoryVehicle inventoryVehicle : getInventoryResults()) {
			if (inventoryVehicle.getDateSold() == null) {
				inventoryVehicles.add(inventoryVehicle);
			}
		}
		inventoryVehicleListOut.setResults(inventoryVehicles);
		inventoryVehicleListOut.setCount(inventoryVehicles.size());
		return inventoryVehicleListOut;
	}

	public void setInventoryVehicleList(Page<InventoryVehicle> inventoryVehicleList) {
		this.inventoryVehicleList = inventoryVehicleList;
	}

	public List<InventoryVehicle> getInventoryResults(){
		// Returns a new empty list when no inventory page was received.
		return inventoryVehicleList != null ? inventoryVehicleList.getResults() : new ArrayList<>();
	}

	public List<DrillDownStyles> getVins() {
		return vins;
	}

	public void setVins(List<DrillDownStyles> vins) {
		this.vins = vins;
	}
	
	
}
