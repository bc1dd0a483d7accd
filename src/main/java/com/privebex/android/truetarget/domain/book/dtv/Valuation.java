/*
 * Models one vehicle valuation from a single pricing book, bound from JSON by Jackson, and answers
 * display questions about it. The source string drives everything: static predicates match it
 * case-insensitively against five book names, and per-source tables give the page types, the price
 * types on each page and the drill-down and equipment choices that must be made. The chosen page
 * is kept in SharedPreferences as an index into getPageTypes, under a source-specific key. Page
 * lookups go from a page name through getPageIndex to getSelectedPage, whose page feeds
 * getPriceTypeValuesMap and getBreakdownValues, keyed by the short labels from convertPriceType.
 */
package com.privebex.android.truetarget.domain.book.dtv;

import android.content.SharedPreferences;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//JsonIgnoreProperties says to ignore any properties we don't care about
@JsonIgnoreProperties(ignoreUnknown = true)
public class Valuation
{
	@JsonProperty("source")
	private String source;
	
	@JsonProperty("dealer_eid")
	private String dealerEid;
	
	@JsonProperty("vehicle_eid")
	private String vehicleEid;
	
	@JsonProperty("date_display")
	private String dateDisplay;
	
	@JsonProperty("vin")
	private String vin;
	
	@JsonProperty("time_period")
	private String timePeriod;
	
	@JsonProperty("start_date")
	private String startDate;
	
	@JsonProperty("booked")
	private String booked;
	
	@JsonProperty("series_key")
	private String seriesKey;
	
	@JsonProperty("expiration_date")
	private String expirationDate;
	
	@JsonProperty("style_key")
	private String styleKey;
	
	@JsonProperty("make_key")
	private String makeKey;
	
	@JsonProperty("year_key")
	private String yearKey;
	
	@JsonProperty("model_key")
	private String modelKey;
	
	@JsonProperty("trade_eid")
	private String tradeEid;
	
	@JsonProperty("odometer")
	private String odometer;
	
	@JsonProperty("pages")
	private transient List<BookValuationPageDTV> pages;
	
	@JsonProperty("options")
	private transient List<BookOption> options;
	
	@JsonProperty("drilldown")
	private transient List<BookDrillDown> drilldown;
	
	@JsonProperty("engines")
	private transient List<BookOptionEngines> engines;
	
	@JsonProperty("region")
	private Region region;
	
	@JsonProperty("messages")
	private transient List<Messages> messages;
	
	@JsonProperty("is_valid")
	private String isValid; 
	
	@JsonProperty("drivetrains")
	private transient List<BookDriveTrain> drivetrains;
	
	@JsonProperty("transmissions")
	private transient List<BookTransmission> transmissions;
	
	@JsonProperty("drivetrain_key")
	private String drivetrainKey;
	
	@JsonProperty("engine_key")
	private String engineKey;
	
	@JsonProperty("transmission_key")
	private String transmissionKey;
	
	@JsonProperty("trim_key")
	private String trimKey;
	
	@JsonProperty("end_date")
	private String endDate;
	
	/**
	 * totalPrice and pricetype carry no JsonProperty, so they are filled only through their
	 * setters.
	 */
	private transient String totalPrice;
	
	private transient String pricetype;
	
	/**
	 * Each call builds a new fixed-size list from Arrays.asList, so callers cannot add or remove
	 * elements.
	 */
	public static List<String> allSources() {
		return Arrays.asList(new String[] { "blackbook", "galves", "kbb", "nada", "canadian_blackbook" });
	}
	
	//Equipment list
	public static List<String> equipmentTypes() {
		return Arrays.asList(new String[] { "Drivetrain", "Engine", "Transmission", "Options" });
	}

	/**
	 * equalsIgnoreCase returns false for a null argument, so a null source matches none of these
	 * predicates and falls to each method's default branch.
	 */
	public static boolean isBlackbook(String src) {
		return "blackbook".equalsIgnoreCase(src);
	}

	public static boolean isCanadianBlackbook(String src) {
		return "canadian_blackbook".equalsIgnoreCase(src);
	}
	
	public static boolean isGalves(String src) {
		return "galves".equalsIgnoreCase(src);
	}
	
	public static boolean isKbb(String src) {
		return "kbb".equalsIgnoreCase(src);
	}
	
	public static boolean isNada(String src) {
		return "nada".equalsIgnoreCase(src);
	}

	/**
	 * Drill-down value types that getDrillDownString compares case-insensitively to pick the name
	 * it shows.
	 */
	private static final String MODEL_KEY = "Model_Key";
	private static final String SERIES_KEY = "Series_Key";
	private static final String STYLE_KEY = "Style_Key";
	private static final String TRIM_KEY = "Trim_Key";
	
	/**
	 * Preference key holding the default page index for this source; every source outside the five
	 * shares the final branch's key, so their saved indexes overwrite one another.
	 */
	private String getDefaultPagePreference() {
		return isBlackbook(source) ? "blackbook.default_page" : 
				isGalves(source) ? "galves.default_page" :
				isKbb(source) ? "kbb.default_page" :
				isNada(source) ? "nada.default_page" :
				isCanadianBlackbook(source) ? "canadian_blackbook.default_page" :
				"";
	}

	/**
	 * These keys are separate from the default_page keys, and canadian_blackbook has no branch
	 * here, so it gets the same key as any unknown source.
	 */
	public static String getExpandedPreference(String src) {
		return isBlackbook(src) ? "black_book.expanded" : 
			isGalves(src) ? "galves.expanded" :
			isKbb(src) ? "kbb.expanded" :
			isNada(src) ? "nada.expanded" : 
			"";
	}
	
	/**
	 * Cycles the stored index one step through the source's page list: with kbb's four pages,
	 * index 3 becomes 0 and index 1 becomes 2. The source must be one of the five books, because
	 * an empty page list makes the modulo divide by zero and throw ArithmeticException. apply
	 * updates the in-memory preferences at once and writes to disk in the background.
	 */
	public void setNextPageAsDefault(SharedPreferences preferences) {
		List<String> pages = getPageTypes(getSource());
		int pageIndex = getDefaultPage(preferences);
		pageIndex = (pageIndex+1) % pages.size();
		preferences.edit().putInt(getDefaultPagePreference(), pageIndex).apply();
	}
	
	/**
	 * Returns 0 when nothing is stored; the value is not range-checked here, so getSelectedPage
	 * guards it against the page list size.
	 */
	public int getDefaultPage(SharedPreferences preferences) {
        return preferences.getInt(getDefaultPagePreference(), 0);
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getDealerEid() {
		return dealerEid;
	}

	public void setDealerEid(String dealerEid) {
		this.dealerEid = dealerEid;
	}

	public String getVehicleEid() {
		return vehicleEid;
	}

	public void setVehicleEid(String vehicleEid) {
		this.vehicleEid = vehicleEid;
	}

	public String getDateDisplay() {
		return dateDisplay;
	}

	public void setDateDisplay(String dateDisplay) {
		this.dateDisplay = dateDisplay;
	}

	public String getVin() {
		return vin;
	}

	public void setVin(String vin) {
		this.vin = vin;
	}

	public String getTimePeriod() {
		return timePeriod;
	}

	public void setTimePeriod(String timePeriod) {
		this.timePeriod = timePeriod;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getBooked() {
		return booked;
	}

	public void setBooked(String booked) {
		this.booked = booked;
	}
	
	public String getSeriesKey() {
		return seriesKey;
	}

	public void setSeriesKey(String seriesKey) {
		this.seriesKey = seriesKey;
	}
	
	public String getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
	}
	
	public String getStyleKey() {
		return styleKey;
	}

	public void setStyleKey(String styleKey) {
		this.styleKey = styleKey;
	}
	
	public String getMakeKey() {
		return makeKey;
	}

	public void setMakeKey(String makeKey) {
		this.makeKey = makeKey;
	}
	
	public String getYearKey() {
		return yearKey;
	}

	public void setYearKey(String yearKey) {
		this.yearKey = yearKey;
	}
	
	public String getModelKey() {
		return modelKey;
	}

	public void setModelKey(String modelKey) {
		this.modelKey = modelKey;
	}
	
	public String getTradeEid() {
		return tradeEid;
	}

	public void setTradeEid(String tradeEid) {
		this.tradeEid = tradeEid;
	}
	
	public String getOdometer() {
		return odometer;
	}

	public void setOdometer(String odometer) {
		this.odometer = odometer;
	}
	
	public boolean hasPageValues() {
		return pages != null && pages.size() > 0;
	}
	
	public List<BookValuationPageDTV> getPages() {
		return pages;
	}

	public void setPages(List<BookValuationPageDTV> pages) {
		this.pages = pages;
	}
	
	public List<BookOption> getOptions() {
		return options;
	}

	public void setOptions(List<BookOption> options) {
		this.options = options;
	}
	
	public List<BookDrillDown> getDrilldown() {
		return drilldown;
	}

	public void setDrilldown(List<BookDrillDown> drilldown) {
		this.drilldown = drilldown;
	}
	
	public List<BookOptionEngines> getEngines() {
		return engines;
	}

	public void setEngines(List<BookOptionEngines> engines) {
		this.engines = engines;
	}	
	
	public Region getRegion() {
		return region;
	}

	public void setRegion(Region region) {
		this.region = region;
	}
	
	public List<Messages> getMessages() {
		return messages;
	}

	public void setMessages(List<Messages> messages) {
		this.messages = messages;
	}
	
	public String getIsValid() {
		return isValid;
	}

	public void setIsValid(String isValid) {
		this.isValid = isValid;
	}
	
	public List<BookDriveTrain> getDrivetrains() {
		return drivetrains;
	}
	
	public void setDrivetrains(List<BookDriveTrain> drivetrains) {
		this.drivetrains = drivetrains;
	}
	
	public List<BookTransmission> getTransmissions() {
		return transmissions;
	}
	
	public void setTransmissions(List<BookTransmission> transmissions) {
		this.transmissions = transmissions;
	}
	
	public String getDrivetrainKey() {
		return drivetrainKey;
	}
	
	public void setDrivetrainKey(String drivetrainKey) {
		this.drivetrainKey = drivetrainKey;
	}
	
	public String getEngineKey() {
		return engineKey;
	}
	
	public void setEngineKey(String engineKey) {
		this.engineKey = engineKey;
	}
	
	public String getTransmissionKey() {
		return transmissionKey;
	}
	
	public void setTransmissionKey(String transmissionKey) {
		this.transmissionKey = transmissionKey;
	}
	
	public String getTrimKey() {
		return trimKey;
	}
	
	public void setTrimKey(String trimKey) {
		this.trimKey = trimKey;
	}
	
	public String getEndDate() {
		return endDate;
	}
	
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	
	/**
	 * A price never set reads as "0" rather than null, so callers can show or parse it without a
	 * null check.
	 */
	public String getTotalPrice() {
		return totalPrice == null ? "0" : totalPrice;
	}
	
	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}
	
	public String getPricetype() {
		return pricetype;
	}

	public void setPricetype(String pricetype) {
		this.pricetype = pricetype;
	}
	
	/**
	 * Reports whether any drill-down level still lacks a selection. Each required key type for the
	 * source starts as false, then every drilldown entry overwrites its type with whether its
	 * selected key is non-empty; entries of other types also join the map, and the last entry of a
	 * repeated type wins. Example: galves with year, make and model selected but no style entry
	 * leaves style false, so the result is true. An unknown source with no drilldowns gives an
	 * empty map and false.
	 */
	public boolean isMissingStyle() {
		List<String> keys = new ArrayList<String>();
		String src = getSource();
		if (isBlackbook(src) || isCanadianBlackbook(src)) {
			keys = Arrays.asList(new String[] { "year", "make", "model", "series", "style" } );
		} else if (isGalves(src)) {
			keys = Arrays.asList(new String[] { "year", "make", "model", "style" } );
		} else if (isKbb(src)) {
			keys = Arrays.asList(new String[] { "year", "make", "model", "trim" } );
		} else if (isNada(src)) {
			keys = Arrays.asList(new String[] { "year", "make", "series", "style" } );
		}
		HashMap<String,Boolean> answers = new HashMap<String,Boolean>();
		for (String key : keys) {
			answers.put(key, false);
		}
		
		List<BookDrillDown> drillDowns = getDrilldown();
		if (drillDowns != null) {
			for (BookDrillDown drillDown : drillDowns) {
				String selectedKey = drillDown.getSelectedKey();
				boolean answer = (selectedKey != null && selectedKey.length() > 0);
				// HashMap keys are case-sensitive, so getKeyType must return the lowercase names
				// above to clear a required entry.
				answers.put(drillDown.getKeyType(), answer);
			}
		}
		return answers.values().contains(false);
	}
	
	/**
	 * Only galves and kbb require equipment; every other source returns false. A required item
	 * counts as chosen when at least one element of its list has isSelected equal to "true"
	 * ignoring case, and a null list leaves it unchosen. Example: kbb with an engine and a
	 * transmission selected but no drivetrain selected returns true.
	 */
	public boolean isMissingEquipment() {
		List<String> keys = new ArrayList<String>();
		String src = getSource();
		if (isGalves(src)) {
			keys = Arrays.asList(new String[] { "engine" } );
		} else if (isKbb(src)) {
			keys = Arrays.asList(new String[] { "engine", "transmission", "drivetrain" } );
		}
		
		if (keys.size() > 0) {
			
			HashMap<String,Boolean> answers = new HashMap<String,Boolean>();
			for (String key : keys) {
				answers.put(key, false);
			}
			
			for (String key : keys) {
				
				if (key.equalsIgnoreCase("drivetrain")) {
					
					List<BookDriveTrain> bookDrivetrains = getDrivetrains();
					if (bookDrivetrains != null) {
						for (BookDriveTrain bookDrivetrain : bookDrivetrains) {
							// getIsSelected is dereferenced directly, so each element needs a
							// non-null flag or this throws NullPointerException.
							if (bookDrivetrain.getIsSelected().equalsIgnoreCase("true")) {
								answers.put("drivetrain", true);
							}
						}
					}

				} else if (key.equalsIgnoreCase("engine")) {
					List<BookOptionEngines> bookEngines = getEngines();
					if (bookEngines != null) {
						for (BookOptionEngines bookEngine : bookEngines) {
							if (bookEngine.getIsSelected().equalsIgnoreCase("true")) {
								answers.put("engine", true);
							}

						}
					}

				} else if (key.equalsIgnoreCase("transmission")) {
					List<BookTransmission> bookTransmissions = getTransmissions();
					if (bookTransmissions != null) {
						for (BookTransmission bookTransmission : bookTransmissions) {
							if (bookTransmission.getIsSelected().equalsIgnoreCase("true")) {
								answers.put("transmission", true);
							}

						}
					}
				}

			}

			return answers.values().contains(false);
			
		} else {
			return false;
		}
	}

	/**
	 * Order matters: the saved default page is an index into this list, so reordering it changes
	 * which page a stored index selects. Unknown sources get an empty, modifiable list.
	 */
	public List<String> getPageTypes(String src) {
		if (isBlackbook(src)) {
			return Arrays.asList(new String[] {"Trade", "Finance", "Retail", "Whole"});
		} else if (isGalves(src)) {
			return Arrays.asList(new String[] {"Trade"});
		} else if (isKbb(src)) {
			return Arrays.asList(new String[] {"Trade", "Retail", "Wholesale", "Private"});
		} else if (isNada(src)) {
			return Arrays.asList(new String[] {"Trade", "Retail"});
		} else if (isCanadianBlackbook(src)) {
			return Arrays.asList(new String[] {"Trade", "Finance", "Retail", "Whole"});
		}
		return new ArrayList<String>();
	}
	
	/**
	 * Page names must match the spelling in getPageTypes, such as "Whole" for the blackbook
	 * sources and "Wholesale" for kbb; an unmatched source or page returns an empty list. A null
	 * page throws when the source is one of the five.
	 */
	public List<String> getPagePriceTypes(String src, String page) {

		if (isBlackbook(src)) {
			if (page.equalsIgnoreCase("Retail")) {
				return Arrays.asList(new String[] { "RetailExtraClean", "RetailClean", "RetailAverage", "RetailRough" });
			} else if (page.equalsIgnoreCase("Trade")) {
				return Arrays.asList(new String[] { "TradeInClean", "TradeInAverage", "TradeInRough" });
			} else if (page.equalsIgnoreCase("Finance")) {
				return Arrays.asList(new String[] { "FinanceAdvance" });
			} else if (page.equalsIgnoreCase("Whole")) {
				return Arrays.asList(new String[] { "WholesaleExtraClean", "WholesaleClean", "WholesaleAverage", "WholesaleRough" });
			}
		} else if (isGalves(src)) {
			if (page.equalsIgnoreCase("Trade")) {
				return Arrays.asList(new String[] { "Trade", "MarketReady" });
			}
		} else if (isKbb(src)) {
			if (page.equalsIgnoreCase("Retail")) {
				return Arrays.asList(new String[] { "Retail", "CertifiedPreOwned" } );
			} else if (page.equalsIgnoreCase("Trade")) {
				return Arrays.asList(new String[] { "TradeInExcellent", "TradeInVeryGood", "TradeInGood", "TradeInFair" } );
			} else if (page.equalsIgnoreCase("Wholesale")) {
				return Arrays.asList(new String[] { "Wholesale" } );
			} else if (page.equalsIgnoreCase("Private")) {
				return Arrays.asList(new String[] { "PrivatePartyExcellent", "PrivatePartyVeryGood", "PrivatePartyGood", "PrivatePartyFair" } );
			}
		} else if (isNada(src)) {
			if (page.equalsIgnoreCase("Retail")) {
				return Arrays.asList(new String[] { "Loan", "Retail" } );
			} else if (page.equalsIgnoreCase("Trade")) {
				return Arrays.asList(new String[] { "TradeInClean", "TradeInAverage", "TradeInRough" } );
			}
		} else if (isCanadianBlackbook(src)) {
			if (page.equalsIgnoreCase("Retail")) {
				return Arrays.asList(new String[] { "RetailExtraClean", "RetailClean", "RetailAverage", "RetailRough" } );
			} else if (page.equalsIgnoreCase("Trade")) {
				return Arrays.asList(new String[] { "TradeInClean", "TradeInAverage", "TradeInRough" } );
			} else if (page.equalsIgnoreCase("Finance")) {
				return Arrays.asList(new String[] { "FinanceAdvance" } );
			} else if (page.equalsIgnoreCase("Whole")) {
				return Arrays.asList(new String[] { "WholesaleExtraClean", "WholesaleClean", "WholesaleAverage", "WholesaleRough" } );
			}
		}

		return new ArrayList<String>();
	}
	
	/**
	 * Resolves the stored index to a page name and returns the first page whose overview value
	 * type contains that name as a substring, so page order in the JSON decides ties. Example:
	 * blackbook index 3 gives "Whole", which also matches a type containing "Wholesale". Returns
	 * null when the index is past the list, there are no pages or none match.
	 */
	public BookValuationPageDTV getSelectedPage(SharedPreferences preferences) {
		int defaultPageIndex = getDefaultPage(preferences);
		BookValuationPageDTV page = null;
		if (defaultPageIndex < getPageTypes(source).size()) {
			String defaultPage = getPageTypes(source).get(defaultPageIndex);
			if (this.hasPageValues()) {
				for (BookValuationPageDTV curPage : getPages()) {
					if (curPage.getOverviewValueType() != null && curPage.getOverviewValueType().contains(defaultPage)) {
						page = curPage;
						break;
					}
				}
			}
		}
		return page;
	}
	
	/**
	 * Same search as the preference-based overload, but the index comes from getPageIndex, whose
	 * -1 for an unknown name fails the lower bound check.
	 */
	public BookValuationPageDTV getSelectedPage(String pageType) {
		int pageIndex = getPageIndex(pageType);
		BookValuationPageDTV page = null;
		if (pageIndex >= 0 && pageIndex < getPageTypes(source).size()) {
			String defaultPage = getPageTypes(source).get(pageIndex);
			if (this.hasPageValues()) {
				for (BookValuationPageDTV curPage : getPages()) {
					if (curPage.getOverviewValueType() != null && curPage.getOverviewValueType().contains(defaultPage)) {
						page = curPage;
						break;
					}
				}
			}
		}
		return page;
	}
	
    /**
     * Case-insensitive position of a page name in getPageTypes, or -1 if absent; source must be
     * non-null. Example: kbb with "private" returns 3.
     */
    private int getPageIndex(String page) {
		// The blackbook sources call their wholesale page "Whole", so a caller's "wholesale" is
		// mapped to it before the search.
		if((source.equalsIgnoreCase("blackbook") ||
				source.equalsIgnoreCase("canadian_blackbook")) 
				&& page.equalsIgnoreCase("wholesale")){
        	page = "whole";
		}
		
        int pageIndex = 0;
        for(String type : getPageTypes(source)){
            if(type.equalsIgnoreCase(page)){
                return pageIndex;
            }
            pageIndex++;
        }
        return -1;
    }

	/**
	 * pageType must name a page of this source, since a -1 index makes get throw
	 * IndexOutOfBoundsException before any null check. Each page value is stored under the label
	 * of the first price type it matches, so values of unlisted types are skipped and a later
	 * value with the same label overwrites an earlier one. Example: a nada Trade value of type
	 * "tradeinclean" totalling "9000" becomes "Clean" to "9000".
	 */
	public Map<String, String> getPriceTypeValuesMap(String pageType) {
		int pageIndex = getPageIndex(pageType);
		String defaultPage = getPageTypes(source).get(pageIndex);
		
		BookValuationPageDTV selectedPage = getSelectedPage(pageType);
		if (selectedPage != null) {
			List<String> pagePriceTypes = getPagePriceTypes(source, defaultPage);
			Map<String,String> values = new HashMap<String,String>();
			for (BookPageValueDTV pageValue : selectedPage.getPageValues()) {
				for (String priceType : pagePriceTypes) {
					if (pageValue.getValueType() != null && pageValue.getValueType().equalsIgnoreCase(priceType)) {
						values.put(convertPriceType(priceType), pageValue.getTotalValue());
						break;
					}
				}
			}
			
			// With no page values every label maps to "N/A", so each price type still appears;
			// both branches return the same map.
			if (selectedPage.getPageValues().size() <=0 ){
				for (String priceType : pagePriceTypes) {
					values.put(convertPriceType(priceType), "N/A");
				}
			}else{
				return values;
			}
			
			return values;
		} else {
			return null;
		}
	}
	
	/**
	 * Same matching as getPriceTypeValuesMap but keeps the whole page value object; with no page
	 * values each label maps to null, which keeps the key present.
	 */
	public Map<String, BookPageValueDTV> getBreakdownValues(String pageType) {
		int pageIndex = getPageIndex(pageType);
		String defaultPage = getPageTypes(source).get(pageIndex);
		
		BookValuationPageDTV selectedPage = getSelectedPage(pageType);
		if (selectedPage != null) {
			List<String> pagePriceTypes = getPagePriceTypes(source, defaultPage);
			Map<String,BookPageValueDTV> values = new HashMap<String,BookPageValueDTV>();
			for (BookPageValueDTV pageValue : selectedPage.getPageValues()) {
				for (String priceType : pagePriceTypes) {
					if (pageValue.getValueType() != null && pageValue.getValueType().equalsIgnoreCase(priceType)) {
						values.put(convertPriceType(priceType), pageValue);
						break;
					}
				}
			}
			
			if (selectedPage.getPageValues().size() <=0 ){
				for (String priceType : pagePriceTypes) {
					values.put(convertPriceType(priceType), null);
				}
			}else{
				return values;
			}
			
			return values;
		} else {
			return null;
		}
	}
	
	/**
	 * Turns a price-type name into a short label, returning unmatched names unchanged. For kbb
	 * trade-in types, "TradeInVeryGood" gives "Very Good" and "TradeInGood" gives "Good"; other
	 * kbb types map to a scale, so "PrivatePartyVeryGood" gives "Above", "PrivatePartyGood"
	 * "Average", "PrivatePartyFair" "Below", while "PrivatePartyExcellent" stays as is. The "very"
	 * test sits inside the "good" test because "VeryGood" also contains "good".
	 */
	private String convertPriceType(String priceType) {
		String lowerPriceType = priceType.toLowerCase();
		if (source.equalsIgnoreCase("kbb")) {
			if (lowerPriceType.contains("tradein")) {
				if (lowerPriceType.contains("good")) {
					return lowerPriceType.contains("very") ? "Very Good" : "Good";
				} else if (lowerPriceType.contains("fair")) {
					return "Fair";
				} else if (lowerPriceType.contains("excellent")) {
					return "Excellent";
				}
			} else {
				if (lowerPriceType.contains("good")) {
					return lowerPriceType.contains("very") ? "Above" : "Average";
				} else if (lowerPriceType.contains("fair")) {
					return "Below";
				}
			}
		} else {
			// Excluding "extra" keeps "RetailExtraClean" as its own label; otherwise it and
			// "RetailClean" would both become "Clean" and overwrite each other in the value maps.
			// Example: "WholesaleAverage" gives "Avg".
			if (lowerPriceType.contains("clean") && !lowerPriceType.contains("extra")) {
				return "Clean";
			} else if (lowerPriceType.contains("average")) {
				return "Avg";
			} else if (lowerPriceType.contains("rough")) {
				return "Rough";
			}
		}
		return priceType;
	}

	/**
	 * Builds the vehicle description for the drill-down, starting from a single space when nothing
	 * qualifies. For each drilldown with a selected key, the value whose book key equals it
	 * supplies its name if its type is trim, series or model, or style when that drilldown offers
	 * more than one value. Later drilldowns overwrite earlier results, so the last qualifying one
	 * wins. Example: model "Sedan" then a three-value style "Base" gives "Base"; with a single
	 * style value the result stays "Sedan".
	 */
	public String getDrillDownString() {
		String result = " ";
		List<BookDrillDown> drillDowns = getDrilldown();
		if (drillDowns != null) {
			for (BookDrillDown drillDown : getDrilldown()) {
				String selectedKey = drillDown.getSelectedKey();
				boolean isDDSelected = selectedKey != null && selectedKey.length() > 0;
				
				if (isDDSelected) {
					List<BookDrillDownValue> drillDownValues = drillDown.getBookValues();
					for (BookDrillDownValue drillDownValue: drillDownValues) {
						if (drillDownValue.getVehicleBookKey().equals(drillDown.getSelectedKey())) {
							String drilldownType = drillDownValue.getType();
							if (drillDownValue.getName() != null) {
								// A one-choice style adds nothing, so the earlier model, series or
								// trim name stays; break stops scanning this drilldown once a
								// style name is taken.
								if (drilldownType.equalsIgnoreCase("Style_Key") && drillDown.getBookValues().size() > 1) {
									result = drillDownValue.getName();
									break;
								} else if (drilldownType.equalsIgnoreCase(Valuation.TRIM_KEY) || 
										drilldownType.equalsIgnoreCase(Valuation.SERIES_KEY) || 
										drilldownType.equalsIgnoreCase(Valuation.MODEL_KEY)) {
									result = drillDownValue.getName();
								}
							}
						}
					}
				}
			}
		}
		return result;
	}
}
