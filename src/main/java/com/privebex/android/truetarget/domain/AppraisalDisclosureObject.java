/*
 * Holds one appraisal disclosure entry as read from JSON, with a text per jurisdiction (Ontario,
 * Manitoba, Generic), a web-service parameter, UI text and a type. UserInput nests further entries
 * of the same type, forming a tree. isOptionSelected and value carry selection state and have no
 * explicit JSON name. The class is Serializable, so instances can be passed whole between
 * components.
 */
package com.privebex.android.truetarget.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * Unknown JSON keys are ignored rather than failing the read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppraisalDisclosureObject implements Serializable {

    /**
     * The capitalized field names match the JSON keys exactly.
     */
    @JsonProperty("VarName")
    protected String VarName;

    @JsonProperty("Ontario")
    protected String Ontario;

    @JsonProperty("Generic")
    protected String Generic;

    @JsonProperty("Manitoba")
    protected String Manitoba;

    @JsonProperty("WSParam")
    protected String WSParam;

    @JsonProperty("UIText")
    protected String UIText;

    @JsonProperty("Type")
    protected String Type;

    /**
     * The nested entries use this same class, so any depth of sub-inputs is read recursively.
     */
    @JsonProperty("UserInput")
    protected List<AppraisalDisclosureObject> userInput;

    /**
     * Selection state is held locally and set only through setIsOptionSelected.
     */
    protected boolean isOptionSelected;

    /**
     * value holds the entry's current value, separate from the per-jurisdiction texts.
     */
    protected String value;

    public String getVarName() {
        return VarName;
    }

    public void setVarName(String varName) {
        // The parameter differs in case from the field, so the assignment needs no "this".
        VarName = varName;
    }

    public String getOntario() {
        return Ontario;
    }

    public void setOntario(String ontario) {
        Ontario = ontario;
    }

    public String getGeneric() {
        return Generic;
    }

    public void setGeneric(String generic) {
        Generic = generic;
    }

    public String getManitoba() {
        return Manitoba;
    }

    public void setManitoba(String manitoba) {
        Manitoba = manitoba;
    }

    public String getWSParam() {
        return WSParam;
    }

    public void setWSParam(String WSParam) {
        // Here the parameter shares the field's name, so "this" is required or the field stays
        // unchanged.
        this.WSParam = WSParam;
    }

    public String getUIText() {
        return UIText;
    }

    public void setUIText(String UIText) {
        this.UIText = UIText;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        this.Type = type;
    }

    public List<AppraisalDisclosureObject> getUserInput() {
        return userInput;
    }

    public void setUserInput(List<AppraisalDisclosureObject> userInput) {
        this.userInput = userInput;
    }

    public boolean isOptionSelected() {
        return isOptionSelected;
    }

    public void setIsOptionSelected(boolean isOptionSelected) {
        this.isOptionSelected = isOptionSelected;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
