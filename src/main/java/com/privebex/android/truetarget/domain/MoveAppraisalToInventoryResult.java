/*
 * Carries the result of moving an appraisal into inventory: the resulting inventory vehicle, plus
 * optional messages for a duplicate stock number and a duplicate VIN.
 */
package com.privebex.android.truetarget.domain;

public class MoveAppraisalToInventoryResult {

	private InventoryVehicle inventoryVehicle;
	
	private String duplicateStockMessage;
	private String duplicateVinMessage;
	
	public MoveAppraisalToInventoryResult() {
		super();
	}
	
	public InventoryVehicle getInventoryVehicle() {
		return inventoryVehicle;
	}
	public void setInventoryVehicle(InventoryVehicle inventoryVehicle) {
		this.inventoryVehicle = inventoryVehicle;
	}
	/**
	 * A duplicate is reported only when its message is non-null and non-empty. A message made only
	 * of spaces, such as " ", still counts as a duplicate.
	 */
	public boolean isDuplicateVin() {
		return getDuplicateVinMessage() != null  && !(getDuplicateVinMessage().equals("")) ;
	}

	public String getDuplicateVinMessage() {
		return duplicateVinMessage;
	}
	public void setDuplicateVinMessage(String duplicateVinMessage) {
		this.duplicateVinMessage = duplicateVinMessage;
	}
	/**
	 * Applies the same rule as isDuplicateVin to the stock-number message.
	 */
	public boolean isDuplicateStock() {
		return getDuplicateStockMessage() != null &&  !(getDuplicateStockMessage().equals(""));
	}
	public String getDuplicateStockMessage() {
		return duplicateStockMessage;
	}
	public void setDuplicateStockMessage(String duplicateStockMessage) {
		this.duplicateStockMessage = duplicateStockMessage;
	}
}
