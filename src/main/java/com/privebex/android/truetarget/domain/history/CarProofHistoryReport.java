/*
 * Holds a CarProof history record parsed from JSON: when it was last checked, when it expires, its
 * report link and a report type. It supplies no logo, summary or items, since each of those
 * overrides returns null, so code showing history reports must handle null from them.
 */
package com.privebex.android.truetarget.domain.history;

import com.privebex.android.database.annotation.SyncKey;
import com.privebex.android.truetarget.domain.Vehicle;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=true)
public class CarProofHistoryReport extends HistoryReport implements Serializable {
    public static final String TYPE = CarProofHistoryReport.class.getSimpleName();

    @JsonProperty("last_checked")
    private Date dateLastChecked;

    /**
     * reportType carries no JSON name of its own and is tagged with SyncKey.
     */
    @SyncKey
    private String reportType;

    @JsonProperty("expiration_date")
    private Date expirationDate;

    /**
     * The JSON "report" field fills url.
     */
    @JsonProperty("report")
    private String url;

    public CarProofHistoryReport() {
        super();

        // Sets the inherited type marker to the simple class name.
        this.type = TYPE;
    }

    @Override
    public String getLogo() {
        return null;
    }

    @Override
    public String getSummaryType(Vehicle vehicle) {
        return null;
    }

    @Override
    public CharSequence getSummaryValue(Vehicle vehicle) {
        return null;
    }

    @Override
    public List<? extends HistoryReportItem> getItems() {
        return null;
    }

    public Date getDateLastChecked() {
        return dateLastChecked;
    }

    public void setDateLastChecked(Date dateLastChecked) {
        this.dateLastChecked = dateLastChecked;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }

    public String getReportType() {
        return reportType;
    }
}
