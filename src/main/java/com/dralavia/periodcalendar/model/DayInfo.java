/*
 * Holds the display and selection state for one day cell: three text fields, a count, position,
 * day and week indices, a level, flags for selection, lock, visibility and enablement, and three
 * callback slots. Callers store values through the setters and read them back. The class never
 * calls its own listeners, so whoever holds a StateListener, ClickListener or Callback must call
 * it. The no-argument constructor starts each instance with empty strings, count 0, level 1,
 * visible true, and selected, locked and enabled false.
 */
package com.dralavia.periodcalendar.model;

public class DayInfo {

    private int count;

    private int dayIndex;
    private StateListener listener;
    private ClickListener header;
    private Callback footer;
    private String title;
    private String subtitle;
    private String hint;
    private int position;
    private boolean selected;
    private int level;
    /**
     * locked and visible get field initialisers that the constructor then repeats, so both start
     * the same way either way.
     */
    private boolean locked = false;
    private boolean visible = true;
    private boolean enabled;
    private int weekIndex;

    public DayInfo(){
        count = 0;
        title = "";
        subtitle = "";
        hint = "";
        selected = false;
        level = 1;
        locked = false;
        visible = true;
        enabled = false;
    }

    public int getDayIndex() {
        return dayIndex;
    }

    public void setDayIndex(int dayIndex) {
        this.dayIndex = dayIndex;
    }

    public ClickListener getHeader(){
        return header;
    }

    public void setHeader(ClickListener header) {
        this.header = header;
    }

    public Callback getFooter(){
        return footer;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    public StateListener getListener() {
        return listener;
    }

    public void setListener(StateListener listener) {
        this.listener = listener;
    }

    public int getWeekIndex() {
        return weekIndex;
    }

    public void setWeekIndex(int weekIndex) {
        this.weekIndex = weekIndex;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getHint() {
        return hint;
    }

    /**
     * Single-method callback kept in the header field; no code in this class calls onClick.
     */
    public interface ClickListener{
        public void onClick();
    }

    /**
     * Passes the new selection flag together with the day it concerns, so one listener can serve
     * many DayInfo objects.
     */
    public interface StateListener {
        public void onStateChanged(boolean selected, DayInfo dayInfo);
    }

    /**
     * Callback type stored in the footer field and returned by getFooter.
     */
    public interface Callback{
        public void onComplete();
    }
}
