/*
 * Holds a link value with a note and mode, plus helpers that add or strip surrounding double
 * quotes.
 */
package com.evrebex.liblink.model;

public class LinkEntry {
	public int order;
	public String value;
	public String note;
	public String mode;
	
	public int rank;
	
	public LinkEntry (String v, String m, String n) {
		value = v;
		// Mode "1" maps to order 2, "2" to order 1, and anything else, null included, to 0.
		if ("1".equals(m)) order = 2;
		else if ("2".equals(m)) order = 1;
		else order = 0;
		note = n;
		mode = m;
		rank = -1;
	}
	
	public static String unquote(String str) {
		if (str == null) return null;
		int len = str.length();
		// Strips only when the length is at least two and both ends are quotes, so a lone quote
		// stays.
		if (len > 1 && str.charAt(0) == '"' && str.charAt(len - 1) == '"') str = str.substring(1, len - 1);
		return str;
	}
	
	public static String quote(String str) {
		if (str == null) return null;
		return "\"" + str + "\"";
	}
}
