/*
 * Wraps one string read from the JSON key "i:nil". The colon cannot appear in a Java identifier,
 * so the explicit @JsonProperty name is required.
 */
package com.privebex.android.truetarget.domain.book.dtv;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NameIfNotselected {

	@JsonProperty("i:nil")
	private String i_nil;

	public String getI_nil() {
		return i_nil;
	}

	public void setI_nil(String i_nil) {
		this.i_nil = i_nil;
	}

}
