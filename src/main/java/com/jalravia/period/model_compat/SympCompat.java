/*
 * Serializable record of a symptom entry: name, type, level and status, start and end times,
 * create, update and sync times, a user id, and six maps keyed by integer. It has no logic, and
 * each setter stores the reference it is given. It declares no serialVersionUID, so serialization
 * computes one from the class shape; adding or changing fields stops objects serialized earlier
 * from being read back.
 */
package com.jalravia.period.model_compat;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class SympCompat implements Serializable {

    private String name;
    private int type;
    private int level;

    private int status;
    private long startTime;
    private long endTime;

    private long createTime;
    private long updateTime;
    private long syncTime;
    private long userId;

    /**
     * These three maps start null until set, while the three below start as empty maps, so only
     * values, notes and levels need null checks.
     */
    private LinkedHashMap<Integer, Integer> symptomValues;
    private LinkedHashMap<Integer, Integer> symptomNotes;
    private LinkedHashMap<Integer, Integer> symptomLevels;
    private LinkedHashMap<Integer, Integer> symptomCounts = new LinkedHashMap<Integer, Integer>();
    private LinkedHashMap<Integer, Integer> symptomTags = new LinkedHashMap<Integer, Integer>();
    private LinkedHashMap<Integer, Integer> symptomExtras = new LinkedHashMap<Integer, Integer>();

    public String getName() {
        return this.name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public int getType() {
        return this.type;
    }

    public void setType(final int type) {
        this.type = type;
    }

    public int getLevel() {
        return this.level;
    }

    public void setLevel(final int level) {
        this.level = level;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(final int status) {
        this.status = status;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public void setStartTime(final long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public void setEndTime(final long endTime) {
        this.endTime = endTime;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(final long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    public void setUpdateTime(final long updateTime) {
        this.updateTime = updateTime;
    }

    public long getSyncTime() {
        return this.syncTime;
    }

    public void setSyncTime(final long syncTime) {
        this.syncTime = syncTime;
    }

    public long getUserId() {
        return this.userId;
    }

    public void setUserId(final long userId) {
        this.userId = userId;
    }

    /**
     * Declared to return HashMap though the field is a LinkedHashMap; the returned map still
     * iterates in insertion order, but callers see only the HashMap type.
     */
    public HashMap<Integer, Integer> getSymptomValues() {
        return this.symptomValues;
    }

    /**
     * Taking LinkedHashMap keeps insertion order for whatever is stored.
     */
    public void setSymptomValues(final LinkedHashMap<Integer, Integer> symptomValues) {
        this.symptomValues = symptomValues;
    }

    public HashMap<Integer, Integer> getSymptomNotes() {
        return this.symptomNotes;
    }

    public void setSymptomNotes(final LinkedHashMap<Integer, Integer> symptomNotes) {
        this.symptomNotes = symptomNotes;
    }

    public HashMap<Integer, Integer> getSymptomLevels() {
        return this.symptomLevels;
    }

    public void setSymptomLevels(final LinkedHashMap<Integer, Integer> symptomLevels) {
        this.symptomLevels = symptomLevels;
    }

    /**
     * Returns the live map, so edits through it change this object.
     */
    public LinkedHashMap<Integer, Integer> getSymptomCounts() {
        return symptomCounts;
    }

    public void setSymptomCounts(final LinkedHashMap<Integer, Integer> symptomCounts) {
        this.symptomCounts = symptomCounts;
    }

    public LinkedHashMap<Integer, Integer> getSymptomTags() {
        return symptomTags;
    }

    public void setSymptomTags(final LinkedHashMap<Integer, Integer> symptomTags) {
        this.symptomTags = symptomTags;
    }

    public LinkedHashMap<Integer, Integer> getSymptomExtras() {
        return symptomExtras;
    }

    public void setSymptomExtras(final LinkedHashMap<Integer, Integer> symptomExtras) {
        this.symptomExtras = symptomExtras;
    }
}
