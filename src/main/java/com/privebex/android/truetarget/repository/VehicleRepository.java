/*
 * Declares paged vehicle queries and deletions. Appraisals are paged by dealerEid and search term,
 * and inventory by InventoryStatus. Each query takes a page number and page size and returns a
 * Page. Deleting an auction vehicle or an appraisal reports success as a boolean.
 */
package com.privebex.android.truetarget.repository;

import com.privebex.android.truetarget.domain.AppraisalVehicle;
import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.domain.InventoryStatus;
import com.privebex.android.truetarget.domain.InventoryVehicle;
import com.privebex.android.truetarget.domain.Page;

/**
 * Repository interface for vehicle operations.
 */
public interface VehicleRepository {
	public Page<AppraisalVehicle> getAppraisalsPage(String dealerEid,
			String searchTerm, int page, int pageSize);

	public Page<InventoryVehicle> getInventoryPage(InventoryStatus status,
			int page, int pageSize);

	public boolean deleteAuctionVehicle(AuctionVehicle auctionVehicle);

	public boolean deleteAppraisal(AppraisalVehicle appraisalVehicle);

}
