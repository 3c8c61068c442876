/*
 * Adds a label to the inherited key/value pair, with all three strings starting empty.
 */
package com.dralavia.periodcalendar.model;

public class LabeledText extends StringPair {
    public String label;
    public LabeledText() {
        super();
        label = "";
    }

}
