/*
 * Enumerates the five price bands from VERY_LOW to VERY_HIGH, plus NONE, each with a string id, a
 * label string resource and an icon drawable resource. valueOfId maps an id back to a constant,
 * and the nested Deserializer uses it to read a JSON text node. The declaration order is relied on
 * elsewhere: PricingReport offsets prices by ordinal() - 2, so VERY_LOW through VERY_HIGH must
 * stay at ordinals 0 to 4, with TARGET at 2.
 */
package com.privebex.android.truetarget.domain.pricing;

import android.content.Context;

import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.web.JsonNodeDeserializer;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.Serializable;

public enum PricingRegion implements Serializable {

	/**
	 * NONE sits last so that it does not shift the ordinals of the five bands, and it carries 0 as
	 * its icon.
	 */
	VERY_LOW("-2", R.string.very_low, R.drawable.tt_arrow_down_purple), LOW(
			"-1", R.string.low, R.drawable.tt_arrow_down_blue), TARGET("0",
			R.string.target, R.drawable.tt_bullseye_green), HIGH("1",
			R.string.high, R.drawable.tt_arrow_up_yellow), VERY_HIGH("2",
			R.string.very_high, R.drawable.tt_arrow_up_red), NONE("-3",
			R.string.na,  0);

	private final String id;
	private final int label;
	private final int icon;

	private PricingRegion(final String id, final int label, final int icon) {
		this.id = id;
		this.label = label;
		this.icon = icon;
	}

	public String id() {
		return id;
	}

	public int label() {
		return label;
	}

	public String label(Context context) {
		return context.getString(label);
	}

	public int icon() {
		return icon;
	}

	/**
	 * The comparison ignores case. An id that matches no constant, such as "5", or a null id
	 * (equalsIgnoreCase(null) is false) yields NONE, never null.
	 */
	public static PricingRegion valueOfId(String id) {
		for (PricingRegion region : values()) {
			if (region.id.equalsIgnoreCase(id)) {
				return region;
			}
		}

		return PricingRegion.NONE;
	}

	
	public static class Deserializer extends JsonNodeDeserializer<PricingRegion> {
		@Override
		protected PricingRegion deserialize(JsonNode json, ObjectMapper mapper)
				throws IOException, JsonProcessingException {
			
			// textValue() gives null for a JSON node that is not text, such as the number -2, so
			// such input also maps to NONE.
			return PricingRegion.valueOfId(json.textValue());
		}
	}
	
}
