/*
 * Keeps a set of permission keys and lowercases each one on add and on lookup, so checks ignore
 * case. The nested Deserializer builds a set from a JSON object by adding each field name.
 * toString joins the stored keys with commas.
 */
package com.privebex.android.truetarget.domain;

import android.text.TextUtils;

import com.privebex.android.truetarget.web.JsonNodeDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class PermissionSet {

	private Set<String> permissions = new HashSet<String>();
	
    /**
     * Matches the four appraisal workflow keys regardless of case; permission must not be null,
     * because toLowerCase is called on it first.
     */
    public static boolean isAppraisalWorkflowPermission(String permission) {
        String p = permission.toLowerCase();
        return p.equalsIgnoreCase(Permission.AccessAppraisalValue)
                || p.equalsIgnoreCase(Permission.AccessAppraisalFullList)
                || p.equalsIgnoreCase(Permission.AccessAppraisalAdvanced)
                || p.equalsIgnoreCase(Permission.ModifyAppraisalValue);
    }
    
	public boolean contains(String key) {
		return permissions.contains(key.toLowerCase());
	}

	
	public boolean isEmpty() {
		return permissions.isEmpty();
	}
	
	public void addPermission(String key) {
		permissions.add(key.toLowerCase());
	}
	
	public static class Deserializer extends JsonNodeDeserializer<PermissionSet> {
		@Override
		public PermissionSet deserialize(JsonNode node, ObjectMapper mapper) throws IOException {
			// Only field names are read, so for {"access_media": true} or {"access_media": false}
			// the set holds access_media either way.
			if (!node.isObject()) {
				throw new JsonMappingException("permissions must be an object");
			}
			
			PermissionSet permissions = new PermissionSet();
			Iterator<String> names = node.fieldNames();
			while (names.hasNext()) {
				permissions.addPermission(names.next());
			}
			
			return permissions;
		}
	}
	
	@Override
	public String toString() {
		// The order follows HashSet iteration, so it need not match the order in which keys were
		// added.
		return TextUtils.join(",", permissions.toArray());
	}
	

}
