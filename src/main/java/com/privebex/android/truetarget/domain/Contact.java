/*
 * A contact record mapped both to JSON and to the local "contact" table. It carries a local id, a
 * sync key read from JSON, and first and last names, from which it builds a display name.
 */
package com.privebex.android.truetarget.domain;

import com.privebex.android.database.annotation.PrimaryKey;
import com.privebex.android.database.annotation.SyncKey;
import com.privebex.android.database.annotation.Table;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Customer contact of an appraisal ("contact_object"), stored by eid.
 */
@Table("contact")
@JsonIgnoreProperties(ignoreUnknown = true)
public class Contact implements Serializable {

    /**
     * Local database key only; it has no JSON mapping.
     */
    @PrimaryKey
    private Long id;

    /**
     * Read from JSON and marked as the key used to sync records.
     */
    @SyncKey
    @JsonProperty("eid")
    private String eid;

    @JsonProperty("name_first")
    private String nameFirst;

    @JsonProperty("name_last")
    private String nameLast;

    public String getNameFirst() {
        return nameFirst;
    }

    public String getNameLast() {
        return nameLast;
    }

    /**
     * First and last name joined by a space; a missing part is left out.
     */
    public String getContactName() {
        // Both parts are trimmed: " Ann " and null give "Ann", null and "Lee" give "Lee", both
        // null give an empty string.
        StringBuilder name = new StringBuilder();
        if (nameFirst != null) {
            name.append(nameFirst.trim());
        }
        if (nameLast != null) {
            // The space is added only when the first name left text after trimming, so a blank
            // first name never leads to a leading space.
            if (name.length() > 0) {
                name.append(' ');
            }
            name.append(nameLast.trim());
        }
        return name.toString();
    }
}
