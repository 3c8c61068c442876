/*
 * Writes a user's period and note history to a dated text file in the export directory, reporting
 * progress to a Handler. exportHistory walks the stored period range in chunks of about 300 days
 * and calls buildCellMap and then writeRecords for each chunk. buildCellMap loads the period and
 * note rows whose dates fall in the chunk and merges them into one Cell per formatted date.
 * writeRecords sorts those dates and writes one tab-separated, CRLF-terminated line per fact. The
 * chunk's map is cleared before the next chunk, so one chunk is held in memory at a time.
 */
package com.jalravia.period.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.database.CycleCalculator;
import com.jalravia.period.database.DatabaseUtils;
import com.jalravia.period.model.Cell;
import com.jalravia.period.model_compat.NoteCompat;
import com.jalravia.period.model_compat.PeriodCompat;
import com.jalravia.period.view.CellDefinitionLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryExporter {

    /**
     * Returns the file path even when writing fails: IO errors are reported through
     * AnalyticsHelper with codes 0 to 2 and only printed, so the caller can get the path of a
     * partial or empty file.
     */
    public String exportHistory(Context context, CycleCalculator calculator, DatabaseUtils historyDb, Locale locale, Handler handler) {

        // The name is the export directory, the app-name string, the current date as formatted by
        // the calculator, and ".txt", so two exports on the same day write to the same path.
        String basePath = BackupManager.getInstance().getExportDir(context) + "/" + context.getString(R.string.pc_name) + "-" + calculator.formatDate(System.currentTimeMillis()) + ".txt";
        FileOutputStream outputStream = null;
        try {
            File exf = new File(basePath);
            if (!exf.exists()) {
                exf.createNewFile();
            }
            // Opening without append mode truncates any existing file of that name, so a same-day
            // export replaces the earlier one.
            outputStream = new FileOutputStream(exf);

            // Index 0 is used as the first chunk's start and index 1 as the limit that ends the
            // loop.
            long[] periodRange = historyDb.getPeriodRange(context);
            float percent = 0;
            // three progress steps for every 300-day chunk
            float unite = 100.0F / (((periodRange[1] - periodRange[0])
                    / 25920000000L + 1) * 3.0F);

            // The loop has no condition of its own. It always runs at least one chunk and exits
            // from the test at the bottom.
            for (long startTime = periodRange[0], endTime = startTime; ; ) {
                percent += unite;
                sendProgress(handler, (int) percent);
                // The chunk end comes from the calculator and is not simply start plus a fixed
                // span, so the number of chunks can differ from the estimate used for unite.
                endTime = calculator.getNextChunkStart(startTime, 300);
                percent += unite;
                sendProgress(handler, (int) percent);
                // startTime still holds the old chunk start here. It must not move to endTime
                // until the map is built, or the query would cover an empty range.
                HashMap<String, Cell> cellMap = buildCellMap(context, calculator, historyDb, startTime, endTime);
                startTime = endTime;
                writeRecords(context, calculator, outputStream, cellMap, locale);
                percent += unite;
                sendProgress(handler, (int) percent);
                cellMap.clear();
                // The exit test uses the chunk end, not the start, so the chunk that passes
                // periodRange[1] is still written before the loop stops.
                if (endTime > periodRange[1]) {
                    break;
                }
            }
        } catch (FileNotFoundException e) {
            AnalyticsHelper.getInstance().reportError(context, "HistoryUtils", 0, e, "");
            e.printStackTrace();
        } catch (IOException e) {
            AnalyticsHelper.getInstance().reportError(context, "HistoryUtils", 1, e, "");
            e.printStackTrace();
        } finally {
            // Flush and close run on every path, including after an exception part way through, so
            // whatever chunks were already written stay in the file.
            if (outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                    AnalyticsHelper.getInstance().reportError(context, "HistoryUtils", 2, e, "");
                    e.printStackTrace();
                }
            }
        }
        return basePath;
    }

    /**
     * Each call posts a new Message with what set to 4 and the percentage in arg1. The handler
     * must not be null, because sendMessage is called on it directly.
     */
    private void sendProgress(Handler handler, int progress) {
        Message message = Message.obtain();
        message.arg1 = progress;
        message.what = 4;
        handler.sendMessage(message);
    }

    /**
     * Both queries take dates in the range from startTime up to but not including endTime. Since
     * the next chunk starts at this endTime, a record on a boundary is read by one chunk only.
     */
    private HashMap<String, Cell> buildCellMap(Context context, CycleCalculator calculator, DatabaseUtils historyDb, long startTime, long endTime) {
        ArrayList<PeriodCompat> metricsList = historyDb.queryPeriods(context, "uid = " + AppSettings.getUserId(context) + " and menses_start >= " + startTime + " and menses_start< " + endTime, "", true);
        ArrayList<NoteCompat> noteList = historyDb.queryNotesWhere(context, "uid = " + AppSettings.getUserId(context) + " and date >= " + startTime + " and date< " + endTime);
        HashMap<String, Cell> cellMap = new HashMap<>();

        for (PeriodCompat metrics : metricsList) {
            Cell cell = new Cell();
            // A predicted row marks its start date with setPrenancy, and marks the date |length|
            // days later with setPrediction. If that later date already has a cell, the flag is
            // added to it instead of creating a new one.
            if (metrics.isPredicted()) {
                cell.setPrenancy(true);
                cellMap.put(calculator.formatDate(metrics.getStartDate()), cell);
                // The offset date can fall outside the chunk's range. It is still stored under its
                // own date key, so it is written with this chunk.
                String key = calculator.formatDateOffset(metrics.getStartDate(), Math.abs(metrics.getPeriodLength()));
                if (cellMap.containsKey(key)) {
                    cellMap.get(key).setPrediction(true);
                } else {
                    cell = new Cell();
                    cell.setPrediction(true);
                    cellMap.put(key, cell);
                }
            } else {
                cell.setMensesStart(true);
                cellMap.put(calculator.formatDate(metrics.getStartDate()), cell);
                // getPeriodLength(true) can be negative. Its absolute value is used for the
                // offset, so for a start on day D and a length of -5 the end key is D+5.
                String key = calculator.formatDateOffset(metrics.getStartDate(), Math.abs(metrics.getPeriodLength(true)));
                // Today is rounded to a whole day by formatting and parsing it again, so it can be
                // compared with the end key, which was also parsed from a formatted date.
                long todayTime = calculator.parseDate(calculator.formatDate(System.currentTimeMillis()));
                // An end marker is left out only when both hold: the length is negative and the
                // computed end is today or later. A negative length whose end is already in the
                // past still gets its marker.
                if (metrics.getPeriodLength(true) < 0 && calculator.parseDate(key) >= todayTime) {
                    // the period is still open and its end lies ahead: no end marker
                } else if (cellMap.containsKey(key)) {
                    cellMap.get(key).setMensesEnd(true);
                } else {
                    cell = new Cell();
                    cell.setMensesEnd(true);
                    cellMap.put(key, cell);
                }
            }
        }

        metricsList.clear();

        // Notes are merged after the periods, so a note on a start or end date is attached to that
        // date's existing cell and not put in a cell of its own.
        for (NoteCompat note : noteList) {
            String key = calculator.formatDate(note.getDate());
            if (cellMap.containsKey(key)) {
                HashMap<String, Cell> t = cellMap;
                t.get(key).setNote(note);
            } else {
                Cell cell = new Cell();
                cell.setNote(note);
                cellMap.put(key, cell);
            }
        }
        noteList.clear();

        return cellMap;
    }

    private void writeRecords(Context context, CycleCalculator calculator, FileOutputStream outputStream, HashMap<String, Cell> cellHashMap, Locale locale) {
        // The keys of a HashMap come out in no fixed order. Sorting them by their parsed
        // timestamps puts the file's lines in date order within each chunk.
        Object[] keys = cellHashMap.keySet().toArray();
        Arrays.sort(keys, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                // The comparator compares with explicit tests, not by subtracting longs, so very
                // far-apart dates cannot overflow the result.
                long v1 = calculator.parseDate(o1.toString());
                long v2 = calculator.parseDate(o2.toString());
                if (v1 > v2) {
                    return 1;
                }
                if (v1 == v2) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });

        StringBuffer records = new StringBuffer();
        for (Object k : keys) {
            Cell cell = cellHashMap.get(k);
            // Each key is parsed back to a timestamp and formatted for display with the given
            // locale. Every line for the day starts with this text and a tab.
            String dayRecord = calculator.formatDisplayDate(context, calculator.parseDate(k.toString()), locale);
            if (cell.isMensesStart()) {
                records.append(dayRecord).append("\t").append(context.getString(R.string.main_period_start)).append("\r\n");
            }
            if (cell.isMensesEnd()) {
                records.append(dayRecord).append("\t").append(context.getString(R.string.main_period_end)).append("\r\n");
            }
            if (cell.isPrenancy()) {
                records.append(dayRecord).append("\t").append(context.getString(R.string.i_now_pregnancy)).append("\r\n");
            }
            if (cell.isPrediction()) {
                records.append(dayRecord).append("\t").append(context.getString(R.string.pregnancy_over)).append("\r\n");
            }
            // The ovulation result is written only when the note has a non-null title. A value
            // below zero prints the negative label, above zero the positive label, and zero prints
            // nothing.
            if (cell.getNote().getTitle() != null) {
                if (cell.getNote().getOvulationTest() < 0) {
                    records.append(dayRecord).append("\t").append(context.getResources().getString(R.string.notelist_ovulation_test)).append(":").append(context.getResources().getString(R.string.result_negative)).append("\r\n");
                } else if (cell.getNote().getOvulationTest() > 0) {
                    records.append(dayRecord).append("\t").append(context.getResources().getString(R.string.notelist_ovulation_test)).append(":").append(context.getResources().getString(R.string.result_position)).append("\r\n");
                }
            }
            if (cell.getNote().getTitle() != null && !cell.getNote().getTitle().equals("")) {
                records.append(dayRecord).append("\t").append(context.getResources().getString(R.string.notelist_note)).append(":").append(cell.getNote().getTitle()).append("\r\n");
            }
            if (cell.getNote().getContent() != null && !cell.getNote().getContent().equals("")) {
                records.append(dayRecord).append("\t").append(context.getResources().getString(R.string.notelist_pill)).append(":").append(cell.getNote().getContent()).append("\r\n");
            }
            if (cell.getNote().getCategory() != null && !cell.getNote().getCategory().equals("")) {
                LinkedHashMap<Integer, HashMap<String, Integer>> map;
                // The symptom map is loaded again for each cell that has a category. Each entry
                // maps a symptom id to a map whose "name" value is used as a string resource id.
                CellDefinitionLoader mClendarDefinition = new CellDefinitionLoader(context);
                map = mClendarDefinition.loadSymptomMap();

                String noteSymptom = cell.getNote().getCategory();
                // The category holds records split by "#", each "id:level". For "3:2#7:4", id 3
                // goes to level 2 and id 7 to level 4. Levels outside 1 to 4 are skipped.
                StringTokenizer st = new StringTokenizer(noteSymptom, "#");
                StringBuffer sb1 = new StringBuffer();
                StringBuffer sb2 = new StringBuffer();
                StringBuffer sb3 = new StringBuffer();
                StringBuffer sb4 = new StringBuffer();

                String customSymptomJson = AppSettings.getSymptomRenameJson(context);
                // An empty rename setting means every symptom uses its resource name. Otherwise
                // the JSON's "symp_rename_list" is searched first.
                if (customSymptomJson.equals("")) {
                    while (st.hasMoreElements()) {
                        String record = st.nextElement() + "";
                        int sympId = Integer.valueOf(record.substring(0, record.lastIndexOf(":")));
                        int feedLevel = Integer.valueOf(record.substring(record.lastIndexOf(":") + 1));
                        switch (feedLevel) {
                            case 1:
                                sb1.append(context.getResources().getString(map.get(sympId).get("name"))).append(",");
                                break;
                            case 2:
                                sb2.append(context.getResources().getString(map.get(sympId).get("name"))).append(",");
                                break;
                            case 3:
                                sb3.append(context.getResources().getString(map.get(sympId).get("name"))).append(",");
                                break;
                            case 4:
                                sb4.append(context.getResources().getString(map.get(sympId).get("name"))).append(",");
                                break;
                            default:
                                break;
                        }
                    }

                } else {
                    try {
                        JSONObject customObj = new JSONObject(customSymptomJson);
                        JSONArray customArr = customObj.getJSONArray("symp_rename_list");
                        boolean renamedId = false;
                        while (st.hasMoreElements()) {
                            String record = st.nextElement() + "";
                            int sympId = Integer.valueOf(record.substring(0, record.lastIndexOf(":")));
                            int feedLevel = Integer.valueOf(record.substring(record.lastIndexOf(":") + 1));
                            // The first list entry that has the symptom id as a key supplies the
                            // name, and the search stops there. Ids with no entry fall back to the
                            // resource name below.
                            for (int i = 0; i < customArr.length(); i++) {
                                JSONObject temp = customArr.getJSONObject(i);
                                if (temp.has("" + sympId)) {
                                    switch (feedLevel) {
                                        case 1:
                                            sb1.append(temp.get(sympId + "").toString()).append(",");
                                            break;
                                        case 2:
                                            sb2.append(temp.get(sympId + "").toString()).append(",");
                                            break;
                                        case 3:
                                            sb3.append(temp.get(sympId + "").toString()).append(",");
                                            break;
                                        case 4:
                                            sb4.append(temp.get(sympId + "").toString()).append(",");
                                            break;
                                        default:
                                            break;
                                    }
                                    renamedId = true;
                                    break;
                                }
                            }
                            if (!renamedId) {
                                switch (feedLevel) {
                                    case 1:
                                        sb1.append(context.getResources().getString(map.get(sympId).get("name"))).append(",");
                                        break;
                                    case 2:
                                        sb2.append(context.getResources().getString(map.get(sympId).get("name"))).append(",");
                                        break;
                                    case 3:
                                        sb3.append(context.getResources().getString(map.get(sympId).get("name"))).append(",");
                                        break;
                                    case 4:
                                        sb4.append(context.getResources().getString(map.get(sympId).get("name"))).append(",");
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                // The flag is reset after each renamed record, so the next record
                                // starts its own search.
                                renamedId = false;
                            }
                        }
                    } catch (JSONException e) {
                        AnalyticsHelper.getInstance().reportError(context, "HistoryUtils", 3, e, "");
                        e.printStackTrace();
                    }
                }

                // Levels are written from highest to lowest, each prefixed by as many "+" as its
                // level, with the trailing comma removed. For example
                // "Symptom:++++Cramps;++Headache;" followed by CRLF.
                records.append(dayRecord + "\t" + context.getResources().getString(R.string.notelist_symptom) + ":");
                if (sb4.length() > 0) {
                    records.append("++++").append(sb4.substring(0, sb4.length() - 1)).append(";");
                }
                if (sb3.length() > 0) {
                    records.append("+++").append(sb3.substring(0, sb3.length() - 1)).append(";");
                }
                if (sb2.length() > 0) {
                    records.append("++").append(sb2.substring(0, sb2.length() - 1)).append(";");
                }
                if (sb1.length() > 0) {
                    records.append("+").append(sb1.substring(0, sb1.length() - 1)).append(";");
                }
                records.append("\r\n");
            }
            // A ratio of zero means no weight. With unit 0 the stored value is printed as pounds.
            // Otherwise it is converted to kilograms, so 150 becomes 68.0388555, rounded to 68.04.
            if (cell.getNote().getRatio() != 0) {
                int weightUnit = AppSettings.getWeightUnit(context);
                if (weightUnit == 0) {
                    BigDecimal big = new BigDecimal(cell.getNote().getRatio());
                    big = big.setScale(2, BigDecimal.ROUND_HALF_UP);
                    records.append(dayRecord).append("\t").append(context.getString(R.string.notelist_weight)).append(":").append(big.doubleValue()).append(context.getString(R.string.lb)).append("\r\n");
                } else {
                    BigDecimal multiplicand = new BigDecimal(cell.getNote().getRatio());
                    BigDecimal bigMultiplicand = multiplicand.multiply(new BigDecimal(0.45359237));
                    bigMultiplicand = bigMultiplicand.setScale(2, BigDecimal.ROUND_HALF_UP);
                    records.append(dayRecord).append("\t").append(context.getString(R.string.notelist_weight)).append(":").append(bigMultiplicand.doubleValue()).append(context.getString(R.string.kg)).append("\r\n");
                }

            }
            // An amount of zero means no temperature. With unit 0 the stored value is printed as
            // Celsius. Otherwise it is converted with C × 9 / 5 + 32, so 36.6 becomes 97.88 °F.
            if (cell.getNote().getAmount() != 0) {
                int tempUnit = AppSettings.getTempUnit(context);
                BigDecimal c = new BigDecimal(cell.getNote().getAmount());
                if (tempUnit == 0) {
                    c = c.setScale(2, BigDecimal.ROUND_HALF_UP);
                    records.append(dayRecord).append("\t").append(context.getString(R.string.notelist_temp)).append(":").append(c.doubleValue()).append("\u2103").append("\r\n");
                } else {
                    BigDecimal f = c.multiply(new BigDecimal(9));
                    // The division keeps five decimal places before 32 is added, and the final
                    // setScale rounds the result half-up to two places.
                    f = f.divide(new BigDecimal(5), 5, BigDecimal.ROUND_HALF_UP);
                    f = f.add(new BigDecimal(32));
                    f = f.setScale(2, BigDecimal.ROUND_HALF_UP);
                    records.append(dayRecord).append("\t").append(context.getString(R.string.notelist_temp)).append(":").append(f.doubleValue()).append("\u2109").append("\r\n");
                }
            }
            // A remark that starts with "#" selects the with-condom label, and any other remark
            // selects the no-condom label. getRemark must not be null when isReminded is true.
            if (cell.getNote().isReminded()) {
                if (cell.getNote().getRemark().startsWith("#")) {
                    records.append(dayRecord).append("\t").append(context.getString(R.string.notelist_intercourse)).append("(").append(context.getString(R.string.notelist_with_condom)).append(")").append("\r\n");
                } else {
                    records.append(dayRecord).append("\t").append(context.getString(R.string.notelist_intercourse)).append("(").append(context.getString(R.string.notelist_no_condom)).append(")").append("\r\n");
                }
            }
        }
        try {
            // The whole chunk goes out in one write, using the platform's default charset. A
            // failure here is reported with code 5, and that chunk's lines are lost while the
            // export loop goes on.
            outputStream.write(records.toString().getBytes());
        } catch (IOException e) {
            AnalyticsHelper.getInstance().reportError(context, "HistoryUtils", 5, e, "");
            e.printStackTrace();
        }
    }
}
