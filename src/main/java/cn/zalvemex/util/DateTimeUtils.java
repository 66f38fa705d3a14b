package cn.zalvemex.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtils {

    /**
     * Reads date with sourcePattern and writes it with targetPattern; null when it does not parse.
     */
    public static String dateFormat(String date, String sourcePattern, String targetPattern) {
        if (date == null) {
            return null;
        }
        try {
            Date d = new SimpleDateFormat(sourcePattern, Locale.getDefault()).parse(date);
            return new SimpleDateFormat(targetPattern, Locale.getDefault()).format(d);
        } catch (ParseException e) {
            return null;
        }
    }
}
