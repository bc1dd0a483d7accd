/*
 * A plain holder built through setters, with no JSON binding. The flags and the three
 * related-option lists are set by whoever builds the adjustment, and nothing here keeps them
 * consistent with each other; for example, selected can be true while enabled is false.
 */
package com.privebex.android.truetarget.domain.book.dtv;

import java.util.ArrayList;
import java.util.List;

/**
 * One adjustable book choice (drivetrain, engine, transmission or option) shown for a bookout:
 * its name, group, value and selection state, plus the options it conflicts with or requires.
 */
public class BookOptionAdjustmentDTV {

	private String name;
	private String optionsName;
	/**
	 * The value is kept as the text it was given and is not parsed to a number here.
	 */
	private String value;
	private String vehicleBookKey;
	/**
	 * All three flags start false, so a new adjustment is neither enabled, selected nor included
	 * until the matching setters are called.
	 */
	private boolean enabled;
	private boolean selected;
	private boolean included;
	/**
	 * These lists are null until set, not empty, so callers check them before iterating. The
	 * conflicting options are held as an ArrayList, while the other two lists accept any List.
	 */
	private ArrayList<BookDTVConflictingOptions> conflictingOptions;
	private List<RequiredByOptionsDTV> requiredByOptions;
	private List<RequiredOptions> requiredOptions;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOptionsName() {
		return optionsName;
	}

	public void setOptionsName(String optionsName) {
		this.optionsName = optionsName;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getVehicleBookKey() {
		return vehicleBookKey;
	}

	public void setVehicleBookKey(String vehicleBookKey) {
		this.vehicleBookKey = vehicleBookKey;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isIncluded() {
		return included;
	}

	public void setIncluded(boolean included) {
		this.included = included;
	}

	public ArrayList<BookDTVConflictingOptions> getConflictingOptions() {
		return conflictingOptions;
	}

	public void setConflictingOptions(ArrayList<BookDTVConflictingOptions> conflictingOptions) {
		this.conflictingOptions = conflictingOptions;
	}

	public List<RequiredByOptionsDTV> getRequiredByOptions() {
		return requiredByOptions;
	}

	public void setRequiredByOptions(List<RequiredByOptionsDTV> requiredByOptions) {
		this.requiredByOptions = requiredByOptions;
	}

	public List<RequiredOptions> getRequiredOptions() {
		return requiredOptions;
	}

	public void setRequiredOptions(List<RequiredOptions> requiredOptions) {
		this.requiredOptions = requiredOptions;
	}
}
