// Stand-in for the ad library's network ids of its first ad network (the ids the request lists carry).
package com.obrobex.a;

public class a_2 {
    public static final String a = "a-banner";
    public static final String b = "a-native";
    public static final String c = "a-card";
    public static final String d = "a-interstitial";
}
