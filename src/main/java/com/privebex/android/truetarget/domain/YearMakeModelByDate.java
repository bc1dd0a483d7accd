/*
 * Jackson builds one year entry together with its "makes_models" list, where each element is a
 * MakesModels holding a make and that make's model names.
 */
package com.privebex.android.truetarget.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * Run list vehicles of one year, grouped by make with the models of each make.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class YearMakeModelByDate {

    @JsonProperty("year")
    private String year;

    @JsonProperty("makes_models")
    private ArrayList<MakesModels> makesModels;

    public String getYear() {
        return year;
    }

    public ArrayList<MakesModels> getMakesModels() {
        return makesModels;
    }

    /**
     * Static so that Jackson can create it without an enclosing YearMakeModelByDate instance;
     * unknown keys in each make entry are ignored as well.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class MakesModels {

        @JsonProperty("make")
        private String make;

        /**
         * Model names as plain strings; null when the JSON omits "models".
         */
        @JsonProperty("models")
        private ArrayList<String> models;

        public String getMake() {
            return make;
        }

        public ArrayList<String> getModels() {
            return models;
        }
    }
}
