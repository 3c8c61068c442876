/*
 * Holds the state of one calendar day for display: the menses, ovulation, fertile, prediction and
 * pregnancy flags, the day number, the day's note and its period, and a pregnancy-chance level.
 * getPregnancy_chance works out its answer from the flags and the note first, and returns the
 * stored level only when neither decides it.
 */
package com.jalravia.period.model;

import com.jalravia.period.model_compat.NoteCompat;
import com.jalravia.period.model_compat.PeriodCompat;

import java.io.Serializable;

public class Cell implements Serializable {
	/**
	 * Kept fixed so that cells serialized earlier stay readable after compatible field changes.
	 */
	private static final long	serialVersionUID	= -7761494436201058638L;

	/**
	 * These are the levels getPregnancy_chance returns. -1 means no chance is shown, and a stored
	 * level that was never set reads as 0, the low level.
	 */
	public static final int		PREGNANCY_CHANCE_NULL = -1;
	public static final int		PREGNANCY_CHANCE_LOW = 0;
	public static final int		PREGNANCY_CHANCE_MEDIUM = 1;
	public static final int		PREGNANCY_CHANCE_HIGH = 2;

	private boolean				isMensesStart;
	private boolean				isMensesDay;
	private boolean				isMensesEnd;
	private boolean				isOvulation;
	private boolean				isFertile;
	private boolean				isPrediction;
	private boolean			    isPrenancy;
	private int					day;
	private NoteCompat				note;
	private PeriodCompat				period;
	private int pregnancy_chance;

	public Cell() {
		// Only this constructor guarantees a note; the other one stores whatever note it receives,
		// including null.
		note = new NoteCompat();
	}
	
	public Cell (boolean isMensesDay, boolean isOvulation, boolean isFertile, NoteCompat note, PeriodCompat period) {
		this.isMensesDay = isMensesDay;
		this.isOvulation = isOvulation;
		this.isFertile = isFertile;
		this.note = note;
		this.period = period;
	}

	public boolean isMensesStart() {
		return isMensesStart;
	}

	public void setMensesStart(boolean isMensesStart) {
		this.isMensesStart = isMensesStart;
	}

	public boolean isMensesDay() {
		return isMensesDay;
	}

	public void setMensesDay(boolean isMensesDay) {
		this.isMensesDay = isMensesDay;
	}

	public boolean isMensesEnd() {
		return isMensesEnd;
	}

	public void setMensesEnd(boolean isMensesEnd) {
		this.isMensesEnd = isMensesEnd;
	}

	public boolean isOvulation() {
		return isOvulation;
	}

	public void setOvulation(boolean isOvulation) {
		this.isOvulation = isOvulation;
	}

	public boolean isFertile() {
		return isFertile;
	}

	public void setFertile(boolean isFertile) {
		this.isFertile = isFertile;
	}

	public boolean isPrediction() {
		return isPrediction;
	}

	public void setPrediction(boolean isPrediction) {
		this.isPrediction = isPrediction;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public NoteCompat getNote() {
		return note;
	}

	public void setNote(NoteCompat note) {
		this.note = note;
	}

	public boolean isPrenancy() {
		return isPrenancy;
	}

	public void setPrenancy(boolean isPrenancy) {
		this.isPrenancy = isPrenancy;
	}

	public PeriodCompat getPeriod() {
		return period;
	}

	public void setPeriod(PeriodCompat period) {
		this.period = period;
	}

	public int getPregnancy_chance() {
		// Menses or pregnancy overrides everything and yields -1. Otherwise an ovulation test
		// value of 1 forces the high level, so a day with stored level 0 and ovulationTest 1
		// returns 2. The note may be null when the cell was built with the five-argument
		// constructor.
		if (isMensesDay || isPrenancy) return PREGNANCY_CHANCE_NULL;
		if (note != null && note.getOvulationTest() == 1) {
			return PREGNANCY_CHANCE_HIGH;
		}
		return pregnancy_chance;
	}

	public void setPregnancy_chance(int pregnancy_chance) {
		this.pregnancy_chance = pregnancy_chance;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
