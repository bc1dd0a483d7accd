/*
 * Report settings read from JSON: local and eBay search distances, an expand flag and the list of
 * active PricingReportFilter rules. applyFilter adds, updates or removes a rule, using getFilter
 * to find an existing one by type and feature name ignoring case. getFilterDefinition joins each
 * rule's text form with commas.
 */
package com.privebex.android.truetarget.domain.pricing;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=true)
public class PricingReportSettings implements Serializable {

	// --------------------------------------------------------
	// Member variables
	// --------------------------------------------------------
	private static final long serialVersionUID = 1L;

	@JsonProperty("local_distance")
	private Integer localDistance;
	
	@JsonProperty("ebay_distance")
	private Integer ebayDistance;
	
	private Boolean expand;
	
	@JsonProperty("pricing_report_filter")
	private List<PricingReportFilter> filters;
	
	// --------------------------------------------------------
	// Constructors
	// --------------------------------------------------------
	
	public PricingReportSettings() {
		filters = new ArrayList<PricingReportFilter>();
	}
	
	// --------------------------------------------------------
	// Public methods and properties
	// --------------------------------------------------------
	
	public String getFilterDefinition() {
		
		// For example, a BASIC "Leather" rule of 1 and a DRIVETRAIN "AWD" rule of -1 join to
		// "Leather:1,Drivetrain AWD:-1".
		List<String> defs = new ArrayList<String>(filters.size());
		
		for (PricingReportFilter filter : filters) {
			defs.add(filter.getDefinition());
		}
		
		return TextUtils.join(",", defs);
	}
	
	public PricingReportFilter getFilter(int type, String name) {
		
		for (PricingReportFilter filter : filters) {
			// Returns the first filter with the same type whose feature matches ignoring case, or
			// null when there is none.
			if (filter.getType() == type && filter.getFeature().equalsIgnoreCase(name)) {
				return filter;
			}
		}
		
		return null;
		
	}
	
	/**
	 * Calling applyFilter(TRIM, "LX", 1) adds a rule. A later call with -1 updates that same rule,
	 * and a call with 0 removes it. Passing 0 when no rule exists changes nothing.
	 */
	public void applyFilter(int type, String name, int value) {
		
		PricingReportFilter filter = getFilter(type, name);
		
		// create a new filter
		if (filter == null) {
			
			// don't save a filter if value == 0
			if (value != 0) {
				filter = new PricingReportFilter(type, name, value);
				filters.add(filter);
			}
		} else {
			
			// modify existing filter
			if (value == 0) {
				// PricingReportFilter does not override equals, so this removes the exact instance
				// getFilter returned.
				filters.remove(filter);
			} else {
				filter.setValue(value);
			}
		}
	}
	
	public Integer getLocalDistance() {
		return localDistance;
	}

	public void setLocalDistance(Integer distance) {
		this.localDistance = distance;
	}

	public Integer getEbayDistance() {
		return ebayDistance;
	}

	public void setEbayDistance(Integer distance) {
		this.ebayDistance = distance;
	}
	
	public Boolean getExpand() {
		return expand;
	}

	public void setExpand(Boolean expand) {
		this.expand = expand;
	}
	
	/**
	 * Returns the live list, so changes made through it change these settings.
	 */
	public List<PricingReportFilter> getFilters() {
		return filters;
	}

	public void setFilters(List<PricingReportFilter> filters) {
		this.filters = filters;
	}
	
}
