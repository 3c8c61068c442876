/*
 * Holds a selected position and a list of PeriodCompat values for a period list. The constructor
 * keeps only the list and ignores context and cycleCalculator. The position stays 0 until
 * setPosition is called.
 */
package com.jalravia.period.adapter;

import android.content.Context;

import com.jalravia.period.database.CycleCalculator;
import com.jalravia.period.model_compat.PeriodCompat;

import java.util.ArrayList;

public class PeriodListState {
    private int position;
    private ArrayList<PeriodCompat> periods;
    public PeriodListState(Context context, CycleCalculator cycleCalculator, ArrayList<PeriodCompat> periods){
        this.periods = periods;
    }
    public void setPosition(int position){
        this.position = position;
    }
    public int getPosition(){
        return position;
    }
    public void setPeriods(ArrayList<PeriodCompat> periods){
        this.periods = periods;
    }
    public ArrayList<PeriodCompat> getPeriods(){
        return periods;
    }
}
