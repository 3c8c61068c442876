// Stand-in for Gson's JsonObject (renamed package): builds a JSON object text.
package com.google.gson;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObject {
    private final JSONObject object = new JSONObject();

    public void addProperty(String property, Number value) {
        try {
            object.put(property, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public String toString() {
        return object.toString();
    }
}
