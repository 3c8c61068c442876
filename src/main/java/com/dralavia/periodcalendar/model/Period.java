/*
 * Serializable description of one cycle: a start date as a long, a cycle length, a period length,
 * a flow level and a flag named predicted. Plain getters and setters expose each value.
 */
package com.dralavia.periodcalendar.model;

import java.io.Serializable;

public class Period implements Serializable{
	private long startDate;
	private int cycleLength;
	private int periodLength;
	private int flowLevel;
	private boolean predicted;



	/**
	 * Stores all five values as given, with no range check linking periodLength to cycleLength.
	 */
	public Period(long startDate, int cycleLength, int periodLength, int flowLevel, boolean predicted) {
        this.startDate = startDate;
        this.cycleLength = cycleLength;
        this.periodLength = periodLength;
        this.flowLevel = flowLevel;
        this.predicted = predicted;
    }

	/**
	 * Leaves every field at its Java default: 0 for the numbers and false for predicted.
	 */
	public Period() {
    }

	public long getStartDate() {
		return startDate;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	public int getCycleLength() {
		return cycleLength;
	}

	public void setCycleLength(int cycleLength) {
		this.cycleLength = cycleLength;
	}

	public int getPeriodLength() {
		return periodLength;
	}

	public void setPeriodLength(int periodLength) {
		this.periodLength = periodLength;
	}

	public int getFlowLevel() {
		return flowLevel;
	}

	public void setFlowLevel(int flowLevel) {
		this.flowLevel = flowLevel;
	}

	/**
	 * @return the predicted
	 */
	public boolean isPredicted() {
		return predicted;
	}

	/**
	 * @param predicted the predicted to set
	 */
	public void setPredicted(boolean predicted) {
		this.predicted = predicted;
	}


}
