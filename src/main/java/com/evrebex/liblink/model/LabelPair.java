/*
 * Holds a mutable key and value pair of strings.
 */
package com.evrebex.liblink.model;

public class LabelPair {
    public LabelPair(String key, String value) {
        this.key = key;
        this.value = value;
    }
    public String key;
    public String value;
}
