/*
 * Lists three inventory states, each paired with a numeric id and a display name, and maps either
 * key back to its constant by a linear search over values(). The nested Deserializer turns a JSON
 * number into a constant through that same id lookup.
 */
package com.privebex.android.truetarget.domain;

import com.privebex.android.truetarget.web.JsonNodeDeserializer;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.Serializable;

public enum InventoryStatus implements Serializable {

    ACTIVE(1, "Active"),
    INPROGRESS(0, "In Progress"),
    WHOLESALE(-1, "Wholesale");

    private final int id;
    private final String nameId;

    private InventoryStatus(int id, String nameId) {
        this.id = id;
        this.nameId = nameId;
    }

    public int getId() {
        return id;
    }

    public String getNameId() {
        return nameId;
    }

    /**
     * Fills the array in declaration order, so the result is {1, 0, -1}.
     */
    public static int[] ids() {
        int[] ids = new int[values().length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = values()[i].getId();
        }
        return ids;
    }

    public static String[] nameIds() {
        String[] nameIds = new String[values().length];
        // The loop bound ids().length equals values().length, so every slot is filled. It does
        // rebuild the id array each time the bound is checked.
        for (int i = 0; i < ids().length; i++) {
            nameIds[i] = values()[i].getNameId();
        }
        return nameIds;
    }

    /**
     * Any id other than 1, 0 or -1, for example 2, finds no match and returns null rather than
     * throwing.
     */
    public static InventoryStatus getValueOfId(int idToFind) {
        for (InventoryStatus status : values()) {
            if (status.id == idToFind) {
                return status;
            }
        }
        return null;
    }

    /**
     * The match ignores case, so "in progress" gives INPROGRESS. A null or unknown name finds no
     * match and returns null.
     */
    public static InventoryStatus getValueOfNameId(String nameIdToFind) {
        for (InventoryStatus status : values()) {
            if (status.nameId.equalsIgnoreCase(nameIdToFind)) {
                return status;
            }
        }
        return null;
    }

    public static class Deserializer extends JsonNodeDeserializer<InventoryStatus> {

        @Override
        protected InventoryStatus deserialize(JsonNode node, ObjectMapper mapper) throws IOException, JsonProcessingException {
            // The node's integer value goes through getValueOfId, so an id outside the three known
            // values deserializes to null.
            return getValueOfId(node.intValue());
        }
    }
}
