/*
 * Plain data holder for a sliding-menu entry: its id, name, icon resource id kept as a string, and
 * the class to open.
 */
package com.privebex.android.truetarget;

public class SlidingMenuListItem {

	public int Id;
	public String Name;
	public String IconResourceId;
	public Class destinationClass;

	public SlidingMenuListItem() {
	}

	public SlidingMenuListItem(int id, String name, String iconResourceId,
			Class destintationClass) {
		this.Id = id;
		this.Name = name;
		this.IconResourceId = iconResourceId;
		this.destinationClass = destintationClass;
	}

}
