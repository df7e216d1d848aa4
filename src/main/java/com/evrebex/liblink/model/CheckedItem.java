/*
 * Holds a label with a checked flag and a visibility flag that starts true.
 */
package com.evrebex.liblink.model;

public class CheckedItem {
	public String label;
	public boolean checked;
	public boolean visible;
	
	public CheckedItem(String label, boolean checked) {
		this.label = label;
		this.checked = checked;
		this.visible = true;
	}
}
