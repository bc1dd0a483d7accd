/*
 * Holds one vehicle plus a list of RestfulMessage entries, with getters that narrow the stored
 * vehicle to a concrete subtype.
 */
package com.privebex.android.truetarget;

import com.privebex.android.truetarget.domain.AppraisalVehicle;
import com.privebex.android.truetarget.domain.InventoryVehicle;
import com.privebex.android.truetarget.domain.RestfulMessage;
import com.privebex.android.truetarget.domain.Vehicle;

import java.util.List;

public class SimpleVehicleResponse {
	private Vehicle vehicle;
	private List<RestfulMessage> messages;

	public Vehicle getVehicle() {
		return this.vehicle;
	}

	/**
	 * Returns null when the vehicle is null or a different subtype; for example, an
	 * AppraisalVehicle stored here yields null from this method.
	 */
	public InventoryVehicle getInventoryVehicle() {
		if (this.vehicle instanceof InventoryVehicle) {
			return (InventoryVehicle) this.vehicle;
		} else
			return null;
	}

	public AppraisalVehicle getAppraisalVehicle() {
		if (this.vehicle instanceof AppraisalVehicle) {
			return (AppraisalVehicle) this.vehicle;
		} else
			return null;
	}

	public void setVehicle(Vehicle vehicle) {
		this.vehicle = vehicle;
	}

	public List<RestfulMessage> getMessages() {
		return this.messages;
	}

	public void setMessages(List<RestfulMessage> messages) {
		this.messages = messages;
	}
}
