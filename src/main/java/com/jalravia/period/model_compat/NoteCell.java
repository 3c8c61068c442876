/*
 * Builds the mood id lists for one calendar cell at construction, reading settings strings and the
 * mood image map through the given context; afterwards it is only public fields. Id strings are
 * comma separated and parsed with StringTokenizer and Integer.valueOf, so any token that is not a
 * plain integer throws NumberFormatException out of the constructor.
 */
package com.jalravia.period.model_compat;

import android.content.Context;

import com.jalravia.period.database.AppSettings;
import com.jalravia.period.model.Cell;
import com.jalravia.period.view.MoodImageMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;

/**
 * Mood ids for one day's note and for the user's mood order, split into all, visible, unused
 * and excluded.
 */
public class NoteCell {

    public Cell                       cell;
    public LinkedHashMap<Integer, HashMap<String, Integer>> symptomMap;
    public String                     excludedIds;
    public String                     pinnedIds;
    public ArrayList<Integer>         unusedIds;
    public ArrayList<Integer>         visibleIds;
    public ArrayList<Integer>         allIds;
    public ArrayList<Integer>         noteIds;
    /**
     * True when the cell's remark began with '#'; the marker is removed before the ids are parsed.
     */
    public boolean                    hashed;

    public NoteCell( Context context , Cell cellData ) {
        this.cell = cellData;
        this.excludedIds = AppSettings.getExcludedIds( context );
        this.pinnedIds = AppSettings.getPinnedIds( context );

        this.noteIds = new ArrayList<Integer>();
        String noteCsv = cellData.getNote().getRemark();
        // A null remark counts as empty, giving no note ids.
        if ( noteCsv == null ) { noteCsv = ""; }

        if ( noteCsv.startsWith( "#" ) ) {
            this.hashed = true;
            // A remark of just '#' gives no ids.
            noteCsv = noteCsv.length() > 1 ? noteCsv.substring( 1 ) : "";
        }

        // StringTokenizer skips empty tokens, so ",3,,5," yields 3 and 5.
        StringTokenizer tokenizer = new StringTokenizer( noteCsv , "," );
        while ( tokenizer.hasMoreElements() ) {
            this.noteIds.add( Integer.valueOf( tokenizer.nextElement().toString() ) );
        }

        String symptomCsv = AppSettings.getMoodIds( context );
        this.allIds = new ArrayList<Integer>();
        this.visibleIds = new ArrayList<Integer>();
        tokenizer = new StringTokenizer( symptomCsv , "," );

        // at most 8 ids that are not excluded become visible
        int added = 0;
        while ( tokenizer.hasMoreElements() ) {
            Integer symptomId = Integer.valueOf( tokenizer.nextElement().toString() );
            this.allIds.add( symptomId );
            // excludedIds is matched as text with commas on both sides of each id, so it must hold
            // leading and trailing commas, as in ",3,12,"; that keeps 3 from matching inside
            // ",13,".
            if ( added < 8 && ! this.excludedIds.contains( "," + symptomId + "," ) ) {
                this.visibleIds.add( symptomId );
                added++;
            }
        }

        this.symptomMap = new MoodImageMap( context ).getImageMap();
        Iterator<Integer> iterator = this.symptomMap.keySet().iterator();
        this.unusedIds = new ArrayList<Integer>();

        // Takes every image-map key that is not excluded, in the map's order, whether or not it
        // appears in the user's mood order.
        while ( iterator.hasNext() ) {
            Integer symptomId = iterator.next();
            if ( this.excludedIds.contains( "," + symptomId.intValue() + "," ) ) { continue; }
            this.unusedIds.add( symptomId );
        }
    }
}
