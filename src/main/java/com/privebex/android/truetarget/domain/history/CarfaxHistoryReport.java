/*
 * Holds a Carfax report read from JSON: whether a report exists, a status flag and text, a link
 * and a list of highlights. The status flag drives the summary icon name, the text color and
 * whether an alert view shows. The highlights serve as the report's items. Both HTML methods fill
 * a named template with this report alone and ignore the vehicle.
 */
package com.privebex.android.truetarget.domain.history;

import android.content.Context;
import android.view.View;

import com.privebex.android.helper.TemplateBuilder;
import com.privebex.android.helper.ViewUtils;
import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.Vehicle;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=true)
public class CarfaxHistoryReport extends HistoryReport implements Serializable {
    public static final String TYPE = CarfaxHistoryReport.class.getSimpleName();

    /**
     * These flag values match those of CarfaxHighlight, 0 to 4.
     */
    public static final int DEFAULT = 0;
    public static final int CHECKMARK = 1;
    public static final int FYI = 2;
    public static final int CAUTION = 3;
    public static final int ALERT = 4;

    @JsonProperty("has_carfax")
    private boolean available;

    @JsonProperty("status_flag")
    private int statusFlag;

    @JsonProperty("status_text")
    private String statusText;

    private String url;
    private List<CarfaxHighlight> highlights;

    public CarfaxHistoryReport() {
        super();

        this.type = TYPE;
        // An empty list keeps getItems from returning null when the JSON has no highlights.
        this.highlights = Collections.emptyList();
    }

    @Override
    public String getLogo() {
        return "carfax_logo";
    }

    @Override
    public String getSummaryType(Vehicle vehicle) {
        // A missing status text shows as an empty string.
        return statusText == null ? "" : statusText;
    }

    @Override
    public CharSequence getSummaryValue(Vehicle vehicle) {
        // Returns an icon resource name rather than a value. FYI shares the checkmark icon, and
        // DEFAULT or an unknown flag gives null.
        switch(statusFlag) {
            case CAUTION:
                return "carfax_summary_caution_icon";
            case ALERT:
                return "carfax_summary_alert_icon";
            case FYI:
            case CHECKMARK:
                return "carfax_summary_checkmark_icon";
            default:
                return null;
        }
    }

    public int getCarfaxTextColor(Context context) {
        // FYI, CAUTION and ALERT use the red alert color; CHECKMARK, DEFAULT and any unknown flag
        // get the link color.
        switch (statusFlag) {
            case FYI:
            case CAUTION:
            case ALERT:
                return ViewUtils.getColor(context, R.color.carfax_red_alert);
            case CHECKMARK:
            case DEFAULT:
                return ViewUtils.getColor(context, R.color.ds_link_color);
        }

        return ViewUtils.getColor(context, R.color.ds_link_color);
    }

    public int getCarfaxAlertVisibility() {
        // The same grouping decides visibility: the alert view is shown only for FYI, CAUTION and
        // ALERT.
        switch (statusFlag) {
            case FYI:
            case CAUTION:
            case ALERT:
                return View.VISIBLE;
            case CHECKMARK:
            case DEFAULT:
                return View.GONE;
        }
        return View.GONE;
    }

    @Override
    public List<? extends HistoryReportItem> getItems() {
        // Returns the stored list itself, not a copy.
        return highlights;
    }

    @Override
    public String toSimpleHtml(Context context, Vehicle vehicle) {
        return new TemplateBuilder(context, "carfax_msg_simple")
            .put("report", this)
            .build()
            .toString();
    }

    @Override
    public String toHtml(Context context, Vehicle vehicle) {
        return new TemplateBuilder(context, "carfax_msg")
            .put("report", this)
            .build()
            .toString();
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public int getStatusFlag() {
        return statusFlag;
    }

    public void setStatusFlag(int statusFlag) {
        this.statusFlag = statusFlag;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<CarfaxHighlight> getHighlights() {
        return highlights;
    }

    public void setHighlights(List<CarfaxHighlight> highlights) {
        this.highlights = highlights;
    }
}
