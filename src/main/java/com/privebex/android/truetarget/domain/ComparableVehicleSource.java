/*
 * Describes one listing source for a comparable vehicle, stored in the comparable_vehicle_source
 * table and tied to its vehicle by comparableVehicleId. It records the source name, dealer
 * identifiers, days in stock, price, link and an optional price history. It is Serializable, but
 * the price history is transient and is therefore dropped when an instance goes through Java
 * serialization.
 */
package com.privebex.android.truetarget.domain;

import com.privebex.android.database.annotation.ForeignKey;
import com.privebex.android.database.annotation.PrimaryKey;
import com.privebex.android.database.annotation.Table;
import com.privebex.android.truetarget.domain.pricing.ComparablePriceChange;

import java.io.Serializable;
import java.util.List;

@Table("comparable_vehicle_source")
public class ComparableVehicleSource implements Serializable {

	// Known source names
	public static final String AUTOTRADER_NAME = "AutoTrader";
	public static final String EBAY_NAME = "Ebay";

	@PrimaryKey
	private Long id;

	@ForeignKey
	private Long comparableVehicleId;

	/**
	 * Any string is accepted here; the name constants above only label two known values and are
	 * not checked against this field.
	 */
	private String sourceName;
	private String dealerId;
	private String dealerKeyId;
	private String dealershipName;
	private int daysInStock;
	private int price;
	private String url;
	/**
	 * Starts null on a new instance, and because it is transient it is null again after Java
	 * deserialization.
	 */
	private transient List<ComparablePriceChange> priceHistory;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getComparableVehicleId() {
		return comparableVehicleId;
	}

	public void setComparableVehicleId(Long comparableVehicleId) {
		this.comparableVehicleId = comparableVehicleId;
	}

	public String getSourceName() {
		return sourceName;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public String getDealerId() {
		return dealerId;
	}

	public void setDealerId(String dealerId) {
		this.dealerId = dealerId;
	}

	public String getDealerKeyId() {
		return dealerKeyId;
	}

	public void setDealerKeyId(String dealerKeyId) {
		this.dealerKeyId = dealerKeyId;
	}

	public String getDealershipName() {
		return dealershipName;
	}

	public void setDealershipName(String dealershipName) {
		this.dealershipName = dealershipName;
	}

	public int getDaysInStock() {
		return daysInStock;
	}

	public void setDaysInStock(int daysInStock) {
		this.daysInStock = daysInStock;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public List<ComparablePriceChange> getPriceHistory() {
		return priceHistory;
	}
	
	public void setPriceHistory(List<ComparablePriceChange> priceHistory) {
		this.priceHistory = priceHistory;
	}
	
	/**
	 * Appends to the list already held, so setPriceHistory must supply a mutable list first; on
	 * the default null field this throws NullPointerException, and an unmodifiable list throws
	 * UnsupportedOperationException.
	 */
	public void addPriceHistory(ComparablePriceChange priceHistory) {
		this.priceHistory.add(priceHistory);
	}
}
