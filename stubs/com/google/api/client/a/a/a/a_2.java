// Stand-in for the Google API client's Android HTTP transport; the stand-in Drive service keeps its files locally and sends nothing.
package com.google.api.client.a.a.a;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    /**
     * The transport for the Drive service builder.
     */
    public static a_2 a() {
        return INSTANCE;
    }
}
