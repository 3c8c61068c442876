/*
 * Seven boolean flags, each with a getter and setter that only store or return its value; active
 * and reminder start true, the other five false. No flag depends on another, and the getters use
 * the get prefix rather than is.
 */
package com.jalravia.period.model_compat;

public class DisplayFlags {

    private boolean visible;

    private boolean locked;

    private boolean active = true;

    private boolean synced;

    private boolean reminder = true;

    /**
     * Its getter and setter are separated by the enabled pair, but both still touch only this
     * field.
     */
    private boolean shown;

    private boolean enabled;

    public boolean getVisible() {
        return this.visible;
    }

    public void setVisible(final boolean visible) {
        this.visible = visible;
    }

    public boolean getLocked() {
        return this.locked;
    }

    public void setLocked(final boolean locked) {
        this.locked = locked;
    }

    public boolean getActive() {
        return this.active;
    }

    public void setActive(final boolean active) {
        this.active = active;
    }

    public boolean getSynced() {
        return this.synced;
    }

    public void setSynced(final boolean synced) {
        this.synced = synced;
    }

    public boolean getReminder() {
        return this.reminder;
    }

    public void setReminder(final boolean reminder) {
        this.reminder = reminder;
    }

    public boolean getShown() {
        return this.shown;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return this.enabled;
    }

    public void setShown(final boolean shown) {
        this.shown = shown;
    }
}
