/*
 * Binds a JSON message object made of a detail text and a message_type string. Unknown keys are
 * ignored, and either field is null when its key is missing.
 */
package com.privebex.android.truetarget.domain.book.dtv;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Messages {

	@JsonProperty("detail")
	private String detail;
	@JsonProperty("message_type")
	private String messageType;

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

}
