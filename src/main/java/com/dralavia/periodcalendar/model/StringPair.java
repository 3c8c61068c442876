/*
 * Mutable key/value pair of strings, with both starting empty instead of null.
 */
package com.dralavia.periodcalendar.model;

public class StringPair {
    public String key;
    public String value;

    public StringPair() {
        key = "";
        value = "";
    }
}
