/*
 * Pairs a name with a byte array and returns the same array reference it was given.
 */
package com.evrebex.liblink.model;

public class NamedBytes {
	String name;
	byte[] data;
	public NamedBytes(String name, byte[] data){
		this.name = name;
		this.data = data;
	}
	public String getName(){
		return this.name;
	}

	public byte[] getData(){
		return this.data;
	}
}
