/*
 * Builds the symptom view for one cell. The constructor first turns the note's symptom string into
 * id-to-value pairs and fills in ids 51 to 55 from the note's own fields. It then reads the saved
 * symptom order and the hidden-id list from settings to decide which ids are listed and which are
 * shown. Last, it loads the cell definitions and sorts each visible definition id into one of six
 * lists by its type. All of this work happens in the constructor, and the results are left in
 * public fields for callers to read.
 */
package com.jalravia.period.model_compat;

import android.content.Context;

import com.jalravia.period.database.AppSettings;
import com.jalravia.period.model.Cell;
import com.jalravia.period.view.CellDefinitionLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;

public class CellSymptomState
{
    public ArrayList<Integer> allIds;
    public ArrayList<Integer> shownIds;
    /**
     * An id counts as hidden only when ",id," occurs in this string, so every stored id needs a
     * comma on both sides to be found.
     */
    public String hiddenIds;
    public String pendingHiddenIds;
    
    public ArrayList<Integer> typeOneIds;
    public ArrayList<Integer> typeTwoIds;
    public ArrayList<Integer> typeThreeIds;
    public ArrayList<Integer> typeFourIds;
    public ArrayList<Integer> typeFiveIds;
    public ArrayList<Integer> typeSixIds;
    
    public LinkedHashMap<Integer, HashMap<String, Integer> > cellDefinitions;
    /**
     * Maps a symptom id to its recorded value, in the order the entries were parsed; if an id
     * appears twice, the later value wins.
     */
    public LinkedHashMap<Integer, Integer> noteValues;
    
    public Cell cell;
    
    public CellSymptomState(Context paramContext, Cell paramCell)
    {
        this.hiddenIds = AppSettings.getHiddenIds(paramContext);
        this.pendingHiddenIds = AppSettings.getPendingHiddenIds(paramContext);
        
        this.cell = paramCell;
        this.noteValues = new LinkedHashMap();
        
        int i = 0;
        // A null category is treated as empty, so no entries are parsed and only the fallback
        // values below can be added.
        String symptomDataStr = paramCell.getNote().getCategory();
        if(symptomDataStr == null){
            symptomDataStr = "";
        }
        
        // Symptom data is a "#"-separated list of "id:value" entries
        StringTokenizer localStringTokenizer = new StringTokenizer(symptomDataStr, "#");
        // Each pass parses one entry. Once the tokens run out, the branch below does all the
        // remaining setup and leaves through the break, so that setup runs once, after parsing.
        for(;;)
        {
            if (!localStringTokenizer.hasMoreElements()) 
            {
                // Fall back to the note's own values for ids 51-55 when the symptom data lacks them
                if ((!this.noteValues.containsKey(51)) && (paramCell.getNote().getCervicalFluid1() != 0))
                {
                    this.noteValues.put(51, paramCell.getNote().getCervicalFluid1());
                };
                
                if ((!this.noteValues.containsKey(52)) && (paramCell.getNote().getCervicalFluid2() != 0))
                {
                    this.noteValues.put(52, paramCell.getNote().getCervicalFluid2());
                };
                
                if ((!this.noteValues.containsKey(53)) && (paramCell.getNote().getCervicalFluid3() != 0))
                {
                    this.noteValues.put(53, paramCell.getNote().getCervicalFluid3());
                };
                
                if ((!this.noteValues.containsKey(54)) && (paramCell.getNote().getCervicalFluid4() != 0))
                {
                    this.noteValues.put(54, paramCell.getNote().getCervicalFluid4());
                };
                
                if ((!this.noteValues.containsKey(55)) && (paramCell.getNote().getCervicalFluid5() != 0))
                {
                    this.noteValues.put(55, paramCell.getNote().getCervicalFluid5());
                };
                
                String str3 = AppSettings.getSymptomOrder(paramContext);
                this.shownIds = new ArrayList();
                this.allIds = new ArrayList();
                
                // The order is a comma-separated list of ids. For example, order "3,7,9" with
                // hidden string ",7," gives allIds [3, 7, 9] and shownIds [3, 9]; allIds keeps
                // hidden ids too.
                for (StringTokenizer localStringTokenizer2 = new StringTokenizer(str3, ","); localStringTokenizer2.hasMoreElements();)
                {
                    Integer localInteger2 = Integer.valueOf(localStringTokenizer2.nextElement().toString());
                    this.allIds.add(localInteger2);
                
                    // At most eight visible ids are shown
                    if ((i <= 7) && (!this.hiddenIds.contains("," + localInteger2 + ",")))
                    {
                        this.shownIds.add(localInteger2);
                
                        // Only shown ids increment i, so hidden ids do not use up any of the eight
                        // slots.
                        i++;
                    }
                }
                break;
            }
            String str1 = "" + localStringTokenizer.nextElement();
            // The entry is split at its last colon, so "12:3" gives id 12 and value 3. An entry
            // with no colon, or with a non-numeric part, makes the constructor throw.
            this.noteValues.put(Integer.valueOf(str1.substring(0, str1.lastIndexOf(":"))), Integer.valueOf(str1.substring(1 + str1.lastIndexOf(":"))));
        }
        
        CellDefinitionLoader cellDefinitionLoader = new CellDefinitionLoader(paramContext);
        this.cellDefinitions = cellDefinitionLoader.loadDefinitions();
        
        Iterator<Integer> defsIds = this.cellDefinitions.keySet().iterator();
        this.typeOneIds = new ArrayList();
        this.typeTwoIds = new ArrayList();
        this.typeThreeIds = new ArrayList();
        this.typeFourIds = new ArrayList();
        this.typeFiveIds = new ArrayList();
        this.typeSixIds = new ArrayList();
        
        while (defsIds.hasNext())
        {
            int id = defsIds.next().intValue();
            // Hidden definitions are left out of all six type lists, even though they stay in
            // cellDefinitions.
            if (this.hiddenIds.contains("," + id + ","))
            {
               continue;
            }
            
            // A type outside 1 to 6 matches no case, so that id lands in no list. Because the map
            // is linked, each list keeps the definitions' insertion order.
            switch (cellDefinitions.get(id).get("type"))
            {
                case 1:
                    this.typeOneIds.add(id);
                    break;
                case 2:
                    this.typeTwoIds.add(id);
                    break;
                case 3:
                    this.typeThreeIds.add(id);
                    break;
                case 4:
                    this.typeFourIds.add(id);
                    break;
                case 5:
                    this.typeFiveIds.add(id);
                    break;
                case 6:
                    this.typeSixIds.add(id);
                    break;
            }
        }
    }
}
