// Stand-in for the Google API client's JSON factory; the stand-in Drive service keeps its files locally and parses no JSON.
package com.google.api.client.json.a;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    /**
     * The JSON factory for the Drive service builder.
     */
    public static a_2 a() {
        return INSTANCE;
    }
}
