/*
 * Extends Note with fertility tests, cervical fluid and cervix readings, pill entries and intimacy
 * counts, and converts a note to and from two JSON forms. toJsonObject and the JSONObject
 * constructor make a full record that also maps the base fields to their own keys. toJsonString
 * and loadFromJson carry only the extra fields, and that compact form is what the id constructor
 * takes as its json argument. The overridden setDate keeps time equal to the date, and the symptom
 * helpers parse and rewrite the category string as key:value# tokens.
 */
package com.jalravia.period.model_compat;

import com.dralavia.periodcalendar.model.Note;
import com.jalravia.period.database.AppSettings.DateUtils;
import com.jalravia.period.pill.Pill;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteCompat extends Note {
	
	private double height;
	private int ovulationTest;
	private int fertilityTest;
	private int pregnancyTest;

	//for CervicalMucus
    private String cervicalFluid = "0,0,0,0,0,0,";
    private int cervicalFluid1;
    private int cervicalFluid2;
    private int cervicalFluid3;
    private int cervicalFluid4;
    private int cervicalFluid5;
    private int cervicalFluid6;
    /**
     * Each of these three defaults to 0:0, and their getters turn an empty value back into it.
     */
    private String lastTestInput = "0:0";
    private String lastCMInput = "0:0";
    private String lastCMSympInput = "0:0";
    
	//for cervix
	private int cervicalPosition;
	private int cervicalTexture;
	private int cervix;
	
	private int type2;
	/**
	 * This is separate from the reminded flag, which is what the JSON key intimate reads and
	 * writes. This field is never serialized here.
	 */
	private boolean intimate = false;
	private String pillNew = "";
    /**
     * Defaults to 1, and both readers use 1 when sextimes is missing.
     */
    private int sexTimes = 1;//sex times
    private int orgasmCount = 0;
    /**
     * Follows the base date through the constructors and the setDate override; setTime can still
     * set it to a different value.
     */
    private long time = 0;
    /**
     * Stays -1 unless set by the id constructor or setId.
     */
    private long id = -1;
    /**
     * True only after loadFromJson has found a date_str value.
     */
    private boolean dateStrSet = false;
	
	public NoteCompat () {
	
	}
	
	public NoteCompat(int type, long date, boolean reminded, String name, String content,
			double amount, double ratio, String category, String remark) {
		super(type, date, reminded, name, content, amount, ratio, category, remark);
		this.time = date;
	}
	
	public NoteCompat(long id, int type, long date, boolean reminded, String name, String content,
			double amount, double ratio, String category, String remark, String json) {
		// id and time are set before loadFromJson, so a date_str in the json replaces the passed
		// date, and through setDate it replaces time as well.
		super(type, date, reminded, name, content, amount, ratio, category, remark);
		this.id = id;
		this.time = date;
		loadFromJson(json);
	}
	
	public NoteCompat(JSONObject obj) {
		try {
			// check is date string exist
			String date_str = obj.optString("date_str", "");
			if (!date_str.equals("")) {
				setDate(DateUtils.parseDate(date_str));
			}
			else {
				setDate(DateUtils.formatDateWithHour(obj.optLong("date"), 12));
			}
			// The intimate key feeds the base reminded flag, not the intimate field.
			setReminded(obj.optBoolean("intimate"));
			String mood = obj.optString("mood");
			// A true condom flag is stored as a # prefix on the mood text. Unlike the opt calls,
			// getBoolean throws when condom is missing or not a boolean, and the catch then leaves
			// this field and every later one at its default.
			if (obj.getBoolean("condom")) {
				mood = "#" + mood;
			}
			setRemark(mood);
			setTitle(obj.optString("note"));
			setContent(obj.optString("pill"));
			setCategory(obj.optString("symptom"));
			setAmount(obj.optDouble("temperature", 0));
			setType(obj.optInt("uid"));
			setRatio(obj.optDouble("weight", 0));
			setHeight(obj.optDouble("height", 0));
			setOvulationTest(obj.optInt("ovulation_test"));
			setFertilityTest(obj.optInt("fertilityTest"));
			setPregnancyTest(obj.optInt("pregnancyTest"));
			setCervicalFluid(obj.optString("cervicalFluid", "0,0,0,0,0,0,"));
			setLastCMInput(obj.optString("lastCMInput", "0:0"));
			setLastCMSympInput(obj.optString("lastCMSympInput", "0:0"));
			setLastTestInput(obj.optString("lastTestInput", "0:0"));
			setCervicalPosition(obj.optInt("cervicalPosition"));
			setCervicalTexture(obj.optInt("cervicalTexture"));
			setCervix(obj.optInt("cervix"));
			setPillNew(obj.optString("pill_new", ""));
			setSexTimes(obj.optInt("sextimes", 1));
			setOrgasmCount(obj.optInt("organsm"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public JSONObject toJsonObject() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("date", getDate());
			obj.put("height", getHeight());
			obj.put("temperature", getAmount());
			obj.put("uid", getType());
			obj.put("weight", getRatio());
			
			String mood = getRemark();
			// Reverses the # prefix: #calm writes mood calm with condom true, and a bare # writes
			// an empty mood.
			if (mood.startsWith("#")) {
				mood = mood.length()>1 ? mood.substring(1) : "";
				obj.put("condom", true);
			}
			else {
				obj.put("condom", false);
			}
			obj.put("mood", mood);
			
			obj.put("note", getTitle());
			obj.put("pill", getContent());
			obj.put("symptom", getCategory());
			obj.put("intimate", isReminded());
			obj.put("ovulation_test", ovulationTest);
			obj.put("fertilityTest", fertilityTest);
			obj.put("pregnancyTest", pregnancyTest);
			obj.put("cervicalFluid", getCervicalFluid());
			obj.put("lastCMInput", lastCMInput);
			obj.put("lastCMSympInput", lastCMSympInput);
			obj.put("lastTestInput", lastTestInput);
			obj.put("cervicalPosition", cervicalPosition);
			obj.put("cervicalTexture", cervicalTexture);
			obj.put("cervix", cervix);
			obj.put("pill_new", pillNew);
			obj.put("sextimes", sexTimes);
			obj.put("organsm", orgasmCount);
			
			obj.put("date_str", DateUtils.formatDate(getDate()));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	public void loadFromJson(String json) {
		// Null, an empty string or the literal text null leave every field unchanged.
		if (json == null || json.equals("") || json.equals("null")) return;
		try {
			JSONObject obj = new JSONObject(json);
			setHeight(obj.optDouble("height", 0));
			setOvulationTest((obj.optInt("ovulation_test", 0)));
			setFertilityTest((obj.optInt("fertilityTest", 0)));
			setPregnancyTest((obj.optInt("pregnancyTest", 0)));
			setCervicalFluid(obj.optString("cervicalFluid", "0,0,0,0,0,0,"));
			setLastCMInput(obj.optString("lastCMInput", "0:0"));
			setLastCMSympInput(obj.optString("lastCMSympInput", "0:0"));
			setLastTestInput(obj.optString("lastTestInput", "0:0"));
			setCervicalPosition(obj.optInt("cervicalPosition", 0));
			setCervicalTexture(obj.optInt("cervicalTexture", 0));
			setCervix(obj.optInt("cervix", 0));
			// The key type here fills type2, not the base type, which the full form reads from
			// uid.
			setType2(obj.optInt("type", 0));
			setPillNew(obj.optString("pill_new", ""));
			setSexTimes(obj.optInt("sextimes", 1));
			setOrgasmCount(obj.optInt("organsm", 0));
			String date_str = obj.optString("date_str", "");
			if (!date_str.equals("")) {
				dateStrSet = true;
				setDate(DateUtils.parseDate(date_str));
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String toJsonString() {
		JSONObject obj = new JSONObject();
		try {
            obj.put("date_str", DateUtils.formatDate(getDate()));
			// Zero values, and a NaN height, are left out. loadFromJson reads a missing key as 0,
			// so these values come back unchanged. The cervical fluid and the three input strings
			// are always written.
			if (!(Double.isNaN(height)) && height != 0) {
				obj.put("height", height);
			}
			if (ovulationTest != 0) {
				obj.put("ovulation_test", ovulationTest);
			}
			if (fertilityTest != 0) {
				obj.put("fertilityTest", fertilityTest);
			}
			if (pregnancyTest != 0) {
				obj.put("pregnancyTest", pregnancyTest);
			}
			obj.put("cervicalFluid", getCervicalFluid());
			obj.put("lastTestInput", lastTestInput);
			obj.put("lastCMInput", lastCMInput);
			obj.put("lastCMSympInput", lastCMSympInput);
			if (cervicalPosition != 0) {
			    obj.put("cervicalPosition", cervicalPosition);
			}
			if (cervicalTexture != 0) {
			    obj.put("cervicalTexture", cervicalTexture);
			}
			if (cervix != 0) {
			    obj.put("cervix", cervix);
			}
			obj.put("type", type2);
			obj.put("pill_new", pillNew);
			obj.put("sextimes",sexTimes);
			obj.put("organsm", orgasmCount);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
	
	public String joinPillNames() {
		// Each name is followed by a comma, so pills A and B give A,B, and no pills give an empty
		// string.
		StringBuilder builder = new StringBuilder();
		ArrayList<Pill> pills = getPills();
		for (int i = 0; i < pills.size(); i ++) {
			builder.append(pills.get(i).getName()).append(",");
		}
		return builder.toString();
	}
	
	public ArrayList<Pill> getPills() {
		ArrayList<Pill> list = new ArrayList<Pill>();

		// A null, empty or [] pill_new falls back to the legacy comma list in the content text,
		// trimmed, with each pill given id 0: content A, B gives pills A and B. A non-empty value
		// that is not bracketed yields an empty list.
		if (getPillNew() == null || getPillNew().equals("") || getPillNew().equals("[]")) {
			StringTokenizer token = new StringTokenizer(getContent(), ",");
			while (token.hasMoreElements()) {
				Pill p = new Pill();
				p.setName(String.valueOf(token.nextElement().toString().trim()));
				p.setId(0);
				list.add(p);
			}
			return list;
		}

		if (getPillNew().startsWith("[") && getPillNew().endsWith("]")) {
			try {
				// Each object supplies pill_name, an id that defaults to -1, and input_time, which
				// is kept as extra.
				JSONArray array = new JSONArray(getPillNew());
				for (int i = 0; i < array.length(); i ++) {
					JSONObject obj = array.getJSONObject(i);
					Pill p = new Pill();
					p.setName(obj.optString("pill_name", "").trim());
					p.setId(obj.optLong("id", -1));
					p.setExtra(obj.optString("input_time", ""));
					list.add(p);
				}
			} catch (Exception e) {
				e.printStackTrace();
				StringTokenizer token = new StringTokenizer(getContent(), ",");
				while (token.hasMoreElements()) {
					Pill p = new Pill();
					p.setName(String.valueOf(token.nextElement().toString().trim()));
					p.setId(0);
					list.add(p);
				}
			}
		}
		return list;

	}
	
	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	public int getOvulationTest() {
		return ovulationTest;
	}

	public void setOvulationTest(int ovulationTest) {
		this.ovulationTest = ovulationTest;
	}

	public int getFertilityTest() {
		return fertilityTest;
	}

	public void setFertilityTest(int fertilityTest) {
		this.fertilityTest = fertilityTest;
	}

	public int getPregnancyTest() {
		return pregnancyTest;
	}

	public void setPregnancyTest(int pregnancyTest) {
		this.pregnancyTest = pregnancyTest;
	}

	public int getType2() {
		return type2;
	}

	public void setType2(int type2) {
		this.type2 = type2;
	}

	public boolean isIntimate() {
		return intimate;
	}

	public void setIntimate(boolean intimate) {
		this.intimate = intimate;
	}

	public String getPillNew() {
		return pillNew;
	}

	public void setPillNew(String pillNew) {
		this.pillNew = pillNew;
	}

    public int getOrgasmCount() {
        return orgasmCount;
    }

    public void setOrgasmCount(int orgasmCount) {
        this.orgasmCount = orgasmCount;
    }

    public int getSexTimes() {
        return sexTimes;
    }

    public void setSexTimes(int sexTimes) {
        this.sexTimes = sexTimes;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public void setDate(long date) {
        super.setDate(date);
        this.time = date;
    }

    public boolean isDateStrSet() {
        return dateStrSet;
    }

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

    public String getCervicalFluid() {
        // Rebuilt from the six ints on every call and stored back, so the values 1,0,2,0,0,0 give
        // the text 1,0,2,0,0,0, with its trailing comma.
        cervicalFluid = cervicalFluid1 + "," + cervicalFluid2 + "," + cervicalFluid3
                + "," + cervicalFluid4 + "," + cervicalFluid5 + "," + cervicalFluid6 + ",";
        return cervicalFluid;
    }

    public void setCervicalFluid(String cervicalFluid) {
        // The raw text is kept only until the next getCervicalFluid call. split drops the trailing
        // empty piece, which leaves six parts for six values. With fewer parts or a non-number,
        // the values before the failing one are set and the rest keep their old values.
        this.cervicalFluid = cervicalFluid;
        try {
            setCervicalFluid1(Integer.parseInt(cervicalFluid.split(",")[0]));
            setCervicalFluid2(Integer.parseInt(cervicalFluid.split(",")[1]));
            setCervicalFluid3(Integer.parseInt(cervicalFluid.split(",")[2]));
            setCervicalFluid4(Integer.parseInt(cervicalFluid.split(",")[3]));
            setCervicalFluid5(Integer.parseInt(cervicalFluid.split(",")[4]));
            setCervicalFluid6(Integer.parseInt(cervicalFluid.split(",")[5]));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public String getLastTestInput() {
        if (lastTestInput.equals("")) lastTestInput = "0:0";
        return lastTestInput;
    }

    public void setLastTestInput(String lastTestInput) {
        this.lastTestInput = lastTestInput;
    }

    public String getLastCMInput() {
        if (lastCMInput.equals("")) lastCMInput = "0:0";
        return lastCMInput;
    }

    public void setLastCMInput(String lastCMInput) {
        this.lastCMInput = lastCMInput;
    }

    public String getLastCMSympInput() {
        if (lastCMSympInput.equals("")) lastCMSympInput = "0:0";
        return lastCMSympInput;
    }

    public void setLastCMSympInput(String lastCMSympInput) {
        this.lastCMSympInput = lastCMSympInput;
    }

    public int getCervicalFluid1() {
        return cervicalFluid1;
    }

    public void setCervicalFluid1(int t) {
        cervicalFluid1 = t;
    }

    public int getCervicalFluid2() {
        return cervicalFluid2;
    }

    public void setCervicalFluid2(int t) {
        cervicalFluid2 = t;
    }

    public int getCervicalFluid3() {
        return cervicalFluid3;
    }

    public void setCervicalFluid3(int t) {
        cervicalFluid3 = t;
    }

    public int getCervicalFluid4() {
        return cervicalFluid4;
    }

    public void setCervicalFluid4(int t) {
        cervicalFluid4 = t;
    }

    public int getCervicalFluid5() {
        return cervicalFluid5;
    }

    public void setCervicalFluid5(int t) {
        cervicalFluid5 = t;
    }

    public int getCervicalFluid6() {
        return cervicalFluid6;
    }

    public void setCervicalFluid6(int t) {
        cervicalFluid6 = t;
    }

    public int getCervicalPosition() {
        return cervicalPosition;
    }

    public void setCervicalPosition(int cervicalPosition) {
        this.cervicalPosition = cervicalPosition;
    }

    public int getCervicalTexture() {
        return cervicalTexture;
    }

    public void setCervicalTexture(int cervicalTexture) {
        this.cervicalTexture = cervicalTexture;
    }

    public int getCervix() {
        return cervix;
    }

    public void setCervix(int cervix) {
        this.cervix = cervix;
    }

    // symptoms are stored as "key:value#" entries; key 24 holds the level
    public int getSymptomLevel() {
        // Tokens are split at the last colon, so 3:1#24:2# gives level 2, and a category without
        // key 24 gives 0. Each token must be integer:integer, because a NumberFormatException is
        // not caught here.
        String remark = getCategory();
        if (remark != null) {
            StringTokenizer token = new StringTokenizer(remark, "#");
            while (token.hasMoreElements()) {
                String str = token.nextElement().toString();
                int key = Integer.valueOf(str.substring(0, str.lastIndexOf(":")));
                if (key == 24) {
                    return Integer.valueOf(str.substring(str.lastIndexOf(":") + 1));
                }
            }
        }
        return 0;
    }

    public void setSymptomLevel(int newLevel) {
        String remark = getCategory();
        if (remark != null && !remark.equals("")) {
            // Rebuilding through a HashMap keeps the last value of a repeated key and writes the
            // entries back in the map's iteration order, not their original order.
            HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
            StringTokenizer token = new StringTokenizer(remark, "#");
            while (token.hasMoreElements()) {
                String str = token.nextElement().toString();
                int key = Integer.valueOf(str.substring(0, str.lastIndexOf(":")));
                int value = Integer.valueOf(str.substring(str.lastIndexOf(":") + 1));
                map.put(key, value);
            }
            // Level 0 removes key 24; if that was the only entry, the category becomes empty.
            if (newLevel == 0) {
                map.remove(Integer.valueOf(24));
            } else {
                map.put(24, newLevel);
            }
            String result = "";
            for (int key : map.keySet()) {
                String str = key + ":" + map.get(key) + "#";
                result += str;
            }
            setCategory(result);
        } else {
            // With an empty category, level 0 leaves it as it is, and any other level starts it as
            // 24:level#.
            if (newLevel != 0) {
                setCategory("24:" + newLevel + "#");
            }
        }
    }

    public boolean hasAnyData() {
        // && binds tighter than ||, so a remark counts only when it is neither empty nor a bare #,
        // the marker of a condom flag with no mood. Any one of the other listed values being set
        // is enough. Fertility, pregnancy, cervical and pill fields are not checked.
        if (!getRemark().equals("") && !getRemark().equals("#") || !getCategory().equals("") || getAmount()
                != 0 || getRatio() != 0 || !getTitle().equals("") || getOvulationTest() != 0) {
            return true;
        }
        return false;
    }

}
