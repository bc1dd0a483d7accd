/*
 * Maps the three appraisal kinds to labels and back, and deserializes JSON text through that
 * reverse lookup.
 */
package com.privebex.android.truetarget.domain;

import com.privebex.android.truetarget.web.JsonNodeDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public enum AppraisalType {

	TRADE("Trade"), PURCHASE("Purchase"), CONSUMER("Consumer");
	
	private String label;
	
	private AppraisalType(String label) {
		this.label = label;
	}
	
	public String getLabel() {
		return label;
	}
	
	/**
	 * Built in declaration order, so labels[i] is the label of values()[i].
	 */
	public static String[] getLabels() {
		String[] labels = new String[AppraisalType.values().length];
		int i = 0;
		
		for (AppraisalType type : AppraisalType.values()) {
			labels[i++] = type.label;
		}
		
		return labels;
	}
	
	/**
	 * Matches case-insensitively, so "purchase" gives PURCHASE; no match, including a null label,
	 * returns null.
	 */
	public static AppraisalType getValueOfLabel(String label) {
		for (AppraisalType type : AppraisalType.values()) {
			if (type.label.equalsIgnoreCase(label)) {
				return type;
			}
		}
		
		return null;
	}
	
	public static class Deserializer extends JsonNodeDeserializer<AppraisalType> {
		
		@Override
		protected AppraisalType deserialize(JsonNode node, ObjectMapper codec)
				throws IOException {
			// Unknown text, or a non-text node whose textValue() is null, falls back to TRADE.
			AppraisalType type = getValueOfLabel(node.textValue());
			return type == null ? TRADE :type;
		}
		
	}
	
}
