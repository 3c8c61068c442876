// Stand-in for the ad library's network ids of its "s" fallback network (the ids the request lists carry).
package com.obrobex.d;

public class b {
    public static final String a = "s-native";
    public static final String b = "s-card";
}
