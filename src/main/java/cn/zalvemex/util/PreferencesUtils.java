package cn.zalvemex.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Chart settings (the MACD periods "MACD_S", "MACD_L", "MACD_M").
 */
public class PreferencesUtils {

    private static final String NAME = "chart_settings";

    /**
     * The stored value, or -1 when the key was never set.
     */
    public static int getInt(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        return preferences.getInt(key, -1);
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        preferences.edit().putInt(key, value).commit();
    }
}
