/*
 * Holds one price-history point of a comparable vehicle. Date and price come from parsing, while
 * comparableVehicleId and source have setters so the caller attaches the parent comparable and its
 * listing source afterwards. comparableVehicleId, source and date are together the @SyncKey fields
 * of the row.
 */
package com.privebex.android.truetarget.domain.pricing;

import com.privebex.android.database.annotation.ForeignKey;
import com.privebex.android.database.annotation.PrimaryKey;
import com.privebex.android.database.annotation.SyncKey;
import com.privebex.android.database.annotation.Table;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;

/**
 * One entry of a comparable's price history on one listing source.
 */
@Table("comparable_price_change")
@JsonIgnoreProperties(ignoreUnknown = true)
public class ComparablePriceChange implements Serializable {

	@PrimaryKey
	private Long id;

	@ForeignKey
	@SyncKey
	private Long comparableVehicleId;

	@SyncKey
	private String source;

	@SyncKey
	private Date date;

	/**
	 * An int, so an entry that carried no price reads as 0.
	 */
	private int price;

	public void setComparableVehicleId(Long comparableVehicleId) {
		this.comparableVehicleId = comparableVehicleId;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public Date getDate() {
		return date;
	}

	public int getPrice() {
		return price;
	}
}
