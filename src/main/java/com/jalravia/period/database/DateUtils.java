package com.jalravia.period.database;

/**
 * The date helpers under the name the loggers and AppSettings.DateUtils use: the same static
 * methods as CycleCalculator.
 */
public class DateUtils extends CycleCalculator {
}
