/*
 * Reads public static fields by name through reflection from configuration classes that are loaded
 * by name. readPayConstant uses the class named by defaultClassName and caches it in stringClass.
 * readInt, readBoolean and readString share the class named by configClassName and cache it in
 * mainClass. Every reader returns the field's value, or logs and returns the caller's default on
 * any exception.
 */
package app.helper;

import java.lang.reflect.Field;
import java.util.Locale;

import app.analytics2.ToastUtils;

public class PayConfigReader {
    /**
     * Must name the config class before the first successful read; once mainClass is cached, later
     * changes to this name have no effect.
     */
    public static String configClassName  = "";
    public static Class<?> mainClass;
    public static String defaultClassName = "com.pay.PayConstant";
    public static Class<?> stringClass;

    /**
     * The second parameter is ignored. Any failure (class not found, no public field named key, or
     * a value that is not a String) shows a warning toast naming the key and returns defaultValue.
     */
    public static String readPayConstant(String key, String unused, String defaultValue) {
        try {
            if (stringClass == null) {
                stringClass = Class.forName(defaultClassName);
            }
            Field field = stringClass.getField(key);
            return (String) field.get(stringClass);
        } catch (Exception e ) {
            ToastUtils.getInstance().showToastShortDefault(String.format(Locale.ENGLISH, "警告，PayConstant不存在%s变量，此包不能发布！！！", key));
            UserAppHelper.logWithTag(PayConfigReader.class.getName(), String.format(Locale.ENGLISH, "", defaultValue));
            return defaultValue;
        }
    }

    public static int readInt(String key, int defaultValue) {
        try {
            if (mainClass == null) {
                mainClass = Class.forName(configClassName);
            }
            Field field = mainClass.getField(key);
            // The cast unboxes an Integer. A field of another type throws ClassCastException, and
            // a null value throws NullPointerException; both are caught below, so the default is
            // returned.
            return (int) field.get(mainClass);
        } catch (Exception e ) {
            UserAppHelper.logWithTag(PayConfigReader.class.getName(), String.format(Locale.ENGLISH, "", key));
        }
        return defaultValue;
    }

    public static boolean readBoolean(String key, boolean defaultValue) {
        try {
            if (mainClass == null) {
                mainClass = Class.forName(configClassName);
            }
            Field field = mainClass.getField(key);
            return (boolean) field.get(mainClass);
        } catch (Exception e ) {
            UserAppHelper.logWithTag(PayConfigReader.class.getName(), String.format(Locale.ENGLISH, "", key));
        }
        return defaultValue;
    }

    public static String readString(String key, String defaultValue) {
        try {
            if (mainClass == null) {
                mainClass = Class.forName(configClassName);
            }
            Field field = mainClass.getField(key);
            return (String) field.get(mainClass);
        } catch (Exception e ) {
            UserAppHelper.logWithTag(PayConfigReader.class.getName(), String.format(Locale.ENGLISH, "", key));
        }
        return defaultValue;
    }
}
