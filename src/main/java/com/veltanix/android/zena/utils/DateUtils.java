package com.veltanix.android.zena.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date conversions. The API takes "yyyy-MM-dd"; screens show Indonesian day and month names.
 */
public class DateUtils {

    private static final Locale INDONESIA = new Locale("id", "ID");

    /**
     * The start of the current day.
     */
    public static Date today() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static Date longToDate(long ms) {
        return new Date(ms);
    }

    public static long dateToLong(Date date) {
        return date.getTime();
    }

    /**
     * A missing date, or one before today, becomes today.
     */
    public static Date checkDate(Date date) {
        if (date == null || date.before(today())) {
            return today();
        }
        return date;
    }

    /**
     * The label of the date card, e.g. "Jum, 18 Des 2026".
     */
    public static String getDateFormatCard(Date date) {
        return getStringDate("EEE, dd MMM yyyy", date);
    }

    public static String getStringDate(Date date) {
        return getStringDate("yyyy-MM-dd", date);
    }

    public static String getStringDate(String pattern, Date date) {
        return new SimpleDateFormat(pattern, INDONESIA).format(date);
    }

    /**
     * A "yyyy-MM-dd" date as display text, e.g. "2026-12-18" gives "18 Desember 2026".
     */
    public static String getStringDate(String date) {
        return reformat(date, "yyyy-MM-dd", "dd MMMM yyyy");
    }

    /**
     * A date and time in the given pattern as display text, e.g. "18 Desember 2026 14:30".
     */
    public static String getStringDate(String value, String pattern) {
        return reformat(value, pattern, "dd MMMM yyyy HH:mm");
    }

    /**
     * Text that does not match the pattern is shown as it came.
     */
    private static String reformat(String value, String from, String to) {
        try {
            return getStringDate(to, new SimpleDateFormat(from, INDONESIA).parse(value));
        } catch (ParseException e) {
            return value;
        }
    }

    /**
     * Short day names indexed by Calendar.DAY_OF_WEEK, as CalendarPickerView takes them.
     */
    public static String[] weekDayLabelsShort() {
        return new String[]{"", "Min", "Sen", "Sel", "Rab", "Kam", "Jum", "Sab"};
    }
}
