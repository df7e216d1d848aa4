/*
 * Records a method's owner, file, signature text and line.
 */
package com.evrebex.liblink.model;

public class MethodEntry {
	public String owner;
	public String file;
	public String signature;
	public int line;
	
	public MethodEntry(String o, String f, String s, int l) {
		owner = o;
		file = f;
		signature = s;
		line = l;
	}
	
	
	/**
	 * Returns the text before the first parenthesis minus trailing spaces, so "run (int x)" gives
	 * "run"; with no parenthesis, or one at index 0, the whole signature comes back.
	 */
	public String getMethodName() {
		int idx = signature.indexOf("(");
		if (idx <= 0) return signature;
		while (idx > 0 && signature.charAt(idx - 1) == ' ') idx--;
		return signature.substring(0, idx);
	}
}
