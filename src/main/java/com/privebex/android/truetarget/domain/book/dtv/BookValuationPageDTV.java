/*
 * Represents one named valuation page: an overview value type plus a list of BookPageValueDTV
 * lines parsed from the values key.
 */
package com.privebex.android.truetarget.domain.book.dtv;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BookValuationPageDTV {

	@JsonProperty("overview_value_type")
	private String overviewValueType;
	@JsonProperty("name")
	private String name;

	/**
	 * The JSON key is values, but code reaches it through getPageValues and setPageValues. It is
	 * null when the key is absent.
	 */
	@JsonProperty("values")
	private List<BookPageValueDTV> values = null;

	public String getOverviewValueType() {
		return overviewValueType;
	}

	public void setOverviewValueType(String overviewValueType) {
		this.overviewValueType = overviewValueType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<BookPageValueDTV> getPageValues() {
		return values;
	}

	public void setPageValues(List<BookPageValueDTV> values) {
		this.values = values;
	}

}
