/*
 * Reads an Android system property by calling the static get(String) of
 * android.os.SystemProperties through reflection. If the class or method cannot be found or
 * called, the error is printed and the fixed default string is returned instead.
 */
package com.jalravia.period.permission;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SystemPropertyHelper {
    public static String getSystemProperty(String key) {
        String value = "1.29.27";
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getDeclaredMethod("get", String.class);
            // The receiver argument is ignored because get is static.
            value = (String) method.invoke(clazz, key);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return value;
    }
}
