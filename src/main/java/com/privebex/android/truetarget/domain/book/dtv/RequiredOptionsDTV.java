/*
 * Wraps the array under the JSON key option as a list of RequiredOptions. For
 * {"option":[{...},{...}]} it holds two entries, and it is null when the key is absent.
 */
package com.privebex.android.truetarget.domain.book.dtv;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RequiredOptionsDTV implements Serializable{

	@JsonProperty("option")
	private List<RequiredOptions> bookOptionsList = null;

	public List<RequiredOptions> getBookOptionsList() {
		return bookOptionsList;
	}

	public void setBookOptionsList(List<RequiredOptions> bookOptionsList) {
		this.bookOptionsList = bookOptionsList;
	}

}
