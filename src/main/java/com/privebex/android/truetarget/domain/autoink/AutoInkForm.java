package com.privebex.android.truetarget.domain.autoink;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Model for the AutoInkForm made available when a vehicle is selected.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AutoInkForm implements Serializable {

    /**
     * The getter replaces a null here with an empty AutoInkVoice and keeps it. Callers of
     * getAutoInkDefaultVoices therefore never see null.
     */
    @JsonProperty(value = "default_voice")
    private AutoInkVoice autoInkDefaultVoices;
    /**
     * The lists start as immutable empty lists, so iterating works when the JSON key is absent,
     * but adding to them throws.
     */
    @JsonProperty(value = "voices")
    private List<AutoInkVoice> autoInkVoices = Collections.emptyList();
    @JsonProperty(value = "has_outro")
    private boolean descEnding;
    @JsonProperty(value = "has_intro")
    private boolean descIntro;
    /**
     * transient excludes these from Java serialization, so they are null after Java
     * deserialization.
     */
    @JsonProperty(value = "vehicle")
    private transient Set<String> vehicle;
    @JsonProperty(value = "default_settings")
    private transient Set<String> defaultIntro;
    @JsonProperty(value = "selectable_triggers")
    private List<AutoInkTrigger> selectableTriggerList = Collections.emptyList();
    @JsonProperty(value = "activated_triggers")
    private List<AutoInkTrigger> activatedTriggerList = Collections.emptyList();

    private List<String> includedFeaturesList;

    /**
     * @return the selectableTriggerList
     */
    public List<AutoInkTrigger> getSelectableTriggerList() {
        return this.selectableTriggerList;
    }

    /**
     * @param selectableTriggerList the selectableTriggerList to set
     */
    public void setSelectableTriggerList(final List<AutoInkTrigger> selectableTriggerList) {
        this.selectableTriggerList = selectableTriggerList;
    }

    /**
     * @return the activatedTriggerList
     */
    public List<AutoInkTrigger> getActivatedTriggerList() {
        return this.activatedTriggerList;
    }

    /**
     * @param activatedTriggerList the activatedTriggerList to set
     */
    public void setActivatedTriggerList(final List<AutoInkTrigger> activatedTriggerList) {
        this.activatedTriggerList = activatedTriggerList;
    }

    /**
     * @return the autoInkDefaultVoices
     */
    public AutoInkVoice getAutoInkDefaultVoices() {
        // The default is stored, so later reads, including getSelectedVoice, see the same object.
        if (autoInkDefaultVoices == null) {
            autoInkDefaultVoices = new AutoInkVoice();
        }
        return this.autoInkDefaultVoices;
    }

    /**
     * @param autoInkDefaultVoices the autoInkDefaultVoices to set
     */
    public void setAutoInkDefaultVoices(final AutoInkVoice autoInkDefaultVoices) {
        this.autoInkDefaultVoices = autoInkDefaultVoices;
    }

    /**
     * @return the autoInkVoices
     */
    public List<AutoInkVoice> getAutoInkVoices() {
        return this.autoInkVoices;
    }

    /**
     * @param autoInkVoices the autoInkVoices to set
     */
    public void setAutoInkVoices(final List<AutoInkVoice> autoInkVoices) {
        this.autoInkVoices = autoInkVoices;
    }

    /**
     * @return the ending
     */
    public boolean isDescEnding() {
        return this.descEnding;
    }

    /**
     * @param ending the ending to set
     */
    public void setDescEnding(final boolean ending) {
        this.descEnding = ending;
    }

    /**
     * @return the intro
     */
    public boolean isDescIntro() {
        return this.descIntro;
    }

    /**
     * @param intro the intro to set
     */
    public void setDescIntro(final boolean intro) {
        this.descIntro = intro;
    }

    /**
     * This reads the voice through getAutoInkDefaultVoices, so a missing default voice is
     * replaced with an empty one.
     */
    public String getSelectedVoice() {
        return getAutoInkDefaultVoices().getName();
    }

    /**
     * The list is built once and cached, from the names of activated triggers only. Selectable
     * triggers affect only the size check and add no names. Later changes to the trigger lists are
     * not reflected.
     */
    public List<String> getIncludedFeaturesList() {
        if (includedFeaturesList == null) {
            includedFeaturesList = new ArrayList<String>();
            if (activatedTriggerList.size() > 0 || selectableTriggerList.size() > 0) {
                for (AutoInkTrigger trigger : activatedTriggerList) {
                    includedFeaturesList.add(trigger.getName());
                }
            }
        }
        return includedFeaturesList;
    }

    /**
     * Does nothing until getIncludedFeaturesList has built the list. Duplicates are kept.
     */
    public void addIncludedFeature(final String feature) {
        if (includedFeaturesList != null) {
            includedFeaturesList.add(feature);
        }
    }

    /**
     * Removes only the first equal entry, and only once the list exists.
     */
    public void removeIncludedFeature(final String feature) {
        if (includedFeaturesList != null) {
            includedFeaturesList.remove(feature);
        }
    }

}
