// Stand-in for the ad library's network ids of its second ad network (the ids the request lists carry).
package com.obrobex.b;

public class a_2 {
    public static final String a = "f-banner";
    public static final String b = "f-native";
    public static final String c = "f-card";
    public static final String d = "f-interstitial";
}
