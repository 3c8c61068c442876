package com.dralavia.periodcalendar.model_compat;

/**
 * Plain holder, so a new config is disabled with a count and interval of zero.
 */
public class ReminderConfig {

	private int count;
	private long interval;
	private boolean enabled;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public long getInterval() {
		return interval;
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

}
