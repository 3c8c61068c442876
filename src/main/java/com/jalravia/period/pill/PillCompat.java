/*
 * Base for per-type settings objects that wrap one Pill and serialize their settings as JSON text.
 */
package com.jalravia.period.pill;

import java.io.Serializable;

public abstract class PillCompat implements Serializable {

    private Pill pill;

    public Pill getPill() {
        return pill;
    }

    public void setPill(Pill pill) {
        this.pill = pill;
    }

    public abstract String toJson();
}
