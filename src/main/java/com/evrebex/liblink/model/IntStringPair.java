/*
 * Holds a pairing of an integer id with a title, both fixed by the constructor.
 */
package com.evrebex.liblink.model;

public class IntStringPair {
	private int id;
	private String title;

	public IntStringPair(int id, String title) {
		this.id = id;
		this.title = title;
	}
	
	public int getId() {
		return id;
	}
	
	public String getTitle() {
		return title;
	}
}
