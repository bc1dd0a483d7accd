/*
 * Maps a report response onto a stored row. Jackson fills the fields annotated with JSON property
 * names and skips unknown properties. The database annotations name the table, mark id as the
 * primary key and mark vin as the sync key. Only id and vin have setters; every other field has
 * just a getter, so it is written only during deserialization.
 */
package com.privebex.android.truetarget.domain.carfax;

import com.privebex.android.database.annotation.PrimaryKey;
import com.privebex.android.database.annotation.SyncKey;
import com.privebex.android.database.annotation.Table;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@Table("CarfaxReport")
@JsonIgnoreProperties(ignoreUnknown = true)
public class CarfaxReport {
    @PrimaryKey
    private Long id;
    @SyncKey
    private String vin;
    @JsonProperty("success")
    private boolean success;
    @JsonProperty("displayableErrorMessage")
    private String displayableErrorMessage;
    @JsonProperty("errorCode")
    private String errorCode;
    @JsonProperty("classification")
    private String classification ;
    @JsonProperty("url")
    private CarfaxLink url;
    @JsonProperty("snapshotKey")
    private String snapshotKey;
    @JsonProperty("expiresAt")
    private CarfaxExpiresAt expiresAt;
    @JsonProperty("carfaxLink")
    private CarfaxLink carfaxLink;
    @JsonProperty("fourPillars")
    private FourPillar fourPillars;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getDisplayableErrorMessage() {
        return displayableErrorMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getClassification() {
        return classification;
    }

    public CarfaxLink getUrl() {
        return url;
    }

    public String getSnapshotKey() {
        return snapshotKey;
    }

    public CarfaxExpiresAt getExpiresAt() {
        return expiresAt;
    }

    public CarfaxLink getCarfaxLink() {
        return carfaxLink;
    }

    public FourPillar getFourPillars() {
        return fourPillars;
    }
}
