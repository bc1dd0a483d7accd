/*
 * Stores one book valuation as raw JSON text tied to a vehicle through the app's database
 * annotations: table valuation_json, id as primary key, vehicleId as foreign key, and vehicleId
 * with source as sync keys. getValuation turns the stored text back into a Valuation through the
 * shared mapper from Json.getMapper.
 */
package com.privebex.android.truetarget.domain.book.dtv;

import com.privebex.android.database.annotation.ForeignKey;
import com.privebex.android.database.annotation.PrimaryKey;
import com.privebex.android.database.annotation.SyncKey;
import com.privebex.android.database.annotation.Table;
import com.privebex.android.truetarget.web.Json;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;
import java.io.Serializable;

@Table("valuation_json")
//JsonIgnoreProperties says to ignore any properties we don't care about
@JsonIgnoreProperties(ignoreUnknown = true)
public class ValuationJson implements Serializable
{
	@PrimaryKey
	private Long id;
	
	@SyncKey
	@ForeignKey
	private Long vehicleId;
	
	@SyncKey
	@JsonProperty("source")
	private String source;
	
	private String json;
	
	public ValuationJson() {
		
	}

	public ValuationJson(String source, String json) {
		this.source = source;
		this.json = json;
	}

	public Long getVehicleId() {
		return vehicleId;
	}

	public void setVehicleId(Long vehicleId) {
		this.vehicleId = vehicleId;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}
	
	/**
	 * Parses the text again on every call and returns null for null or empty text, or after
	 * printing the stack trace when Jackson throws, so callers must handle null.
	 */
	public Valuation getValuation() {
		if (json != null && json.length() > 0) {
			try {
				return Json.getMapper().readValue(json, Valuation.class);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
