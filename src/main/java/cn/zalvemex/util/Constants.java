package cn.zalvemex.util;

import android.os.Environment;

/**
 * App-wide constants.
 */
public class Constants {

    /**
     * Server address, with a trailing "/". Set with the system property "zalvemex.base.url";
     * by default the backend on this machine.
     */
    public static final String BASE_URL = System.getProperty("zalvemex.base.url", "http://127.0.0.1:4013/");

    /**
     * The app's folder on external storage, without a trailing "/". The path has no "." because
     * callers take the image type from the text after the first "." of a file path.
     */
    public static final String PATH_ZSCJ = Environment.getExternalStorageDirectory().getPath() + "/zalvemex";

    /**
     * Image folder, with a trailing "/".
     */
    public static final String PATH_ZSCJ_IMAGE = PATH_ZSCJ + "/image/";

    public static final String TOAST_MSG = "没有更多数据了";

    // Keys of the chart crosshair values; 5 and 6 are also SharedPreferences keys.
    public static final String LineShare2 = "LineShare2";
    public static final String LineShare3 = "LineShare3";
    public static final String LineShare5 = "LineShare5";
    public static final String LineShare6 = "LineShare6";
    public static final String LineShare7 = "LineShare7";
    public static final String LineShare8 = "LineShare8";
}
