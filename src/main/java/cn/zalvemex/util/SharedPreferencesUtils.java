package cn.zalvemex.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String settings of the app (login token, launch image date, bound phone, last prices...).
 */
public class SharedPreferencesUtils {

    private static final String NAME = "zalvemex";
    private static SharedPreferencesUtils instance;

    private SharedPreferencesUtils() {
    }

    public static synchronized SharedPreferencesUtils getInstance() {
        if (instance == null) {
            instance = new SharedPreferencesUtils();
        }
        return instance;
    }

    public void setSharedPreferences(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        preferences.edit().putString(key, value).commit();
    }

    /**
     * The stored value, or null when the key was never set.
     */
    public String getSharedPreferences(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        return preferences.getString(key, null);
    }
}
