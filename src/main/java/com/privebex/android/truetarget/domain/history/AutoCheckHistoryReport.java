/*
 * Holds an AutoCheck vehicle history report read from JSON: scores, owner and accident counts, and
 * lists of positive and negative factor texts. getItems turns these into a flat list of
 * icon-tagged lines, and the two HTML methods render the report through named templates. The
 * summary shown for a vehicle is always the fixed type "SCORE" and the numeric score, whatever
 * vehicle is passed.
 */
package com.privebex.android.truetarget.domain.history;

import android.content.Context;

import com.privebex.android.helper.TemplateBuilder;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.web.WebService;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=true)
public class AutoCheckHistoryReport extends HistoryReport implements Serializable {
    /**
     * The simple class name marks the report type stored in the inherited type field.
     */
    public static final String TYPE = AutoCheckHistoryReport.class.getSimpleName();

    @JsonProperty("accident_count")
    private int accidentCount;
    private int age;

    @JsonProperty("high_end_score")
    private int highEndScore;
    @JsonProperty("low_end_score")
    private int lowEndScore;

    @JsonProperty("owner_count")
    private int ownerCount;

    @JsonProperty("pos_factors")
    private List<String> positiveFactors;
    @JsonProperty("neg_factors")
    private List<String> negativeFactors;
    private int score;
    private String uri;

    public AutoCheckHistoryReport() {
        this.type = TYPE;
        // Empty lists let getItems run when the JSON has no factor lists.
        this.positiveFactors = Collections.emptyList();
        this.negativeFactors = Collections.emptyList();
    }

    @Override
    public String getLogo() {
        return "auto_check_logo";
    }

    /**
     * The vehicle argument is ignored.
     */
    @Override
    public String getSummaryType(Vehicle vehicle) {
        return getSummaryType();
    }

    public String getSummaryType() {
        return "SCORE";
    }

    @Override
    public CharSequence getSummaryValue(Vehicle vehicle) {
        return getSummaryValue();
    }

    public CharSequence getSummaryValue() {
        // A score of 87 gives "87".
        return String.valueOf(score);
    }

    @Override
    public List<? extends HistoryReportItem> getItems() {
        // The capacity counts the four fixed summary lines plus every factor.
        List<AutoCheckFactor> factors = new ArrayList<AutoCheckFactor>(positiveFactors.size() + negativeFactors.size() + 4);

        // The four neutral lines come first. For example, lowEndScore 70 and highEndScore 85 give
        // "Similar Vehicles Score: 70 - 85".
        factors.add(new AutoCheckFactor(AutoCheckFactor.NEUTRAL, String.format("Similar Vehicles Score: %d - %d", lowEndScore, highEndScore)));
        factors.add(new AutoCheckFactor(AutoCheckFactor.NEUTRAL, String.format("Vehicle Age: %d year(s)", age)));
        factors.add(new AutoCheckFactor(AutoCheckFactor.NEUTRAL, String.format("Calculated Owners: %d", ownerCount)));
        factors.add(new AutoCheckFactor(AutoCheckFactor.NEUTRAL, String.format("Reported Accidents: %d", accidentCount)));

        // Negative factors are listed before positive ones.
        for (String text : negativeFactors) {
            factors.add(new AutoCheckFactor(AutoCheckFactor.NEGATIVE, text));
        }

        for (String text : positiveFactors) {
            factors.add(new AutoCheckFactor(AutoCheckFactor.POSITIVE, text));
        }

        return factors;
    }

    /**
     * Renders the short template with the web service host and this report as template values;
     * toHtml does the same with the full template.
     */
    public String toSimpleHtml(Context context) {
        return new TemplateBuilder(context, "autocheck_msg_simple")
            .put("host", WebService.URL_HOST)
            .put("report", this)
            .build()
            .toString();
    }

    public String toHtml(Context context) {
        return new TemplateBuilder(context, "autocheck_msg")
            .put("host", WebService.URL_HOST)
            .put("report", this)
            .build()
            .toString();
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getOwnerCount() {
        return ownerCount;
    }

    public void setOwnerCount(int ownerCount) {
        this.ownerCount = ownerCount;
    }

    public int getAccidentCount() {
        return accidentCount;
    }

    public void setAccidentCount(int accidentCount) {
        this.accidentCount = accidentCount;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getLowEndScore() {
        return lowEndScore;
    }

    public void setLowEndScore(int lowEndScore) {
        this.lowEndScore = lowEndScore;
    }

    public int getHighEndScore() {
        return highEndScore;
    }

    public void setHighEndScore(int highEndScore) {
        this.highEndScore = highEndScore;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public List<String> getPositiveFactors() {
        return positiveFactors;
    }

    /**
     * getItems iterates both factor lists, so neither may be set to null.
     */
    public void setPositiveFactors(List<String> positiveFactors) {
        this.positiveFactors = positiveFactors;
    }

    public List<String> getNegativeFactors() {
        return negativeFactors;
    }

    public void setNegativeFactors(List<String> negativeFactors) {
        this.negativeFactors = negativeFactors;
    }
}
