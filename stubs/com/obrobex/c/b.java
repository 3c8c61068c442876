// Stand-in for the ad library's network ids of its "vk" ad network (the ids the request lists carry).
package com.obrobex.c;

public class b {
    public static final String a = "vk-card";
    public static final String b = "vk-native";
    public static final String c = "vk-interstitial";
}
