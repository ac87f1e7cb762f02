/*
 * Formats, parses and converts date-time values between strings, epoch-millisecond timestamps,
 * Date objects and time zones, and also strips hyphens from ids and markup from HTML. Integer
 * format codes select a SimpleDateFormat pattern, either through the switch in formatDateTime or
 * through getDateFormat and getFormattedDate. Most parsers return null on bad input, and the
 * string formatters return "error". Several helpers chain into each other:
 * convertTimeStampToLocalTimeZone and getHowManyMinsBefore format a Date to a zoned string and
 * then parse it back with convertStringToDate or formatDateTime. Every method is static, and each
 * call builds its own SimpleDateFormat, so no formatter instance is shared between calls.
 */
package com.jalralor.showcase.utils;

import android.text.Html;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Formatter {


    /**
     * Format codes passed to formatDateTime, getDateFormat, getFormattedDate,
     * convertStringToDateCustom and convertNewAgendaDate. Each switch handles only some codes and
     * maps any other code to "yyyy-MM-dd HH:mm:ss". YEAR_MONTH_DAY_HOUR_MIN_SECS and
     * DATE_TIME_PICKER reach that default in formatDateTime.
     */
    public final static int FULL_HOURS_TWELVE = 0;
    public final static int FULL_HOURS_TWENTY_FOUR = 1;
    public final static int DAY_OF_WEEK_FULL = 2;
    public final static int DAY_OF_WEEK_THREE = 3;
    public final static int YEAR_MONTH_DAY_IN_NUM = 4;
    public final static int EEEE_MMM_d_yyyy = 5;
    public final static int JUST_MONTH_THREE_LETTERS = 7;
    public final static int ONLY_DAY = 8;
    public final static int MONTH_DAY_YEAR = 9;
    public final static int ONLY_YEAR = 10;
    public final static int MONTH_DAY_NO_YEAR = 11;
    public final static int STRIPPED = 12;
    public final static int YEAR_MONTH_DAY_HOUR_MIN_SECS = 13;
    public final static int EEEE_MMM_d = 14;
    public final static int ONLY_MONTH_YEAR = 15;
    public final static int EEE_MMM_d = 16;
    public final static int EEE_MMM_d_yyyy = 17;
    public final static int CALENDAR = 18;
    public final static int ONLY_MONTH = 19;
    public final static int DATE_TIME_PICKER = 20;
    public final static int DB_DATE = 21;

    /**
     * Removes every hyphen, so "ab-cd-ef" becomes "abcdef"; a null id gives an empty string
     * instead of throwing.
     */
    public static String strippedKeyID(String keyID) {
        return keyID != null ? keyID.replace("-", "") : "";
    }

    /**
     * Returns "error" when the input is null, empty or unparsable, and never returns null.
     */
    public static String formatDateTime(String date, int format) {
        if (date != null && date.length() != 0) {
            SimpleDateFormat dateFormat;
            Date dateFormatted = null;
            try {
                // Used only as a test for whether the string is numeric. A numeric string such as
                // "0" is read as epoch milliseconds; any other string must match "yyyy-MM-dd
                // HH:mm:ss" in the default time zone.
                Long.parseLong(date);
                dateFormatted = convertTimeStampToDate(date);
            } catch (NumberFormatException e) {
                // Not a numeric timestamp, parse as a date string
                dateFormatted = convertStringToDate(date);
            }

            switch (format) {
                case FULL_HOURS_TWELVE:
                    dateFormat = new SimpleDateFormat("h:mm a", Locale.US);
                    break;
                case FULL_HOURS_TWENTY_FOUR:
                    dateFormat = new SimpleDateFormat("HH:mm", Locale.US);
                    break;
                case DAY_OF_WEEK_FULL:
                    dateFormat = new SimpleDateFormat("EEEE", Locale.US);
                    break;
                case DAY_OF_WEEK_THREE:
                    dateFormat = new SimpleDateFormat("EEE", Locale.US);
                    break;
                case YEAR_MONTH_DAY_IN_NUM:
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    break;
                case EEEE_MMM_d_yyyy:
                    dateFormat = new SimpleDateFormat("EEEE, MMM. d, yyyy", Locale.US);
                    break;
                case JUST_MONTH_THREE_LETTERS:
                    dateFormat = new SimpleDateFormat("MMM", Locale.US);
                    break;
                case ONLY_DAY:
                    dateFormat = new SimpleDateFormat("dd", Locale.US);
                    break;
                case MONTH_DAY_YEAR:
                    dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
                    break;
                case ONLY_YEAR:
                    dateFormat = new SimpleDateFormat("yyyy", Locale.US);
                    break;
                case MONTH_DAY_NO_YEAR:
                    dateFormat = new SimpleDateFormat("MMM dd", Locale.US);
                    break;
                case STRIPPED:
                    dateFormat = new SimpleDateFormat("yy-MM-dd-HH-mm", Locale.US);
                    break;
                case EEEE_MMM_d:
                    dateFormat = new SimpleDateFormat("EEEE, MMM. d", Locale.US);
                    break;
                case ONLY_MONTH_YEAR:
                    dateFormat = new SimpleDateFormat("MMMM, yyyy", Locale.US);
                    break;
                case EEE_MMM_d:
                    dateFormat = new SimpleDateFormat("EEE, MMM d", Locale.US);
                    break;
                case EEE_MMM_d_yyyy:
                    dateFormat = new SimpleDateFormat("EEE, MMM d, yyyy", Locale.US);
                    break;
                case CALENDAR:
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    break;
                case DB_DATE:
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
                    break;
                case ONLY_MONTH:
                    dateFormat = new SimpleDateFormat("MM", Locale.US);
                    break;
                default:
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    break;
            }

            // A non-numeric string that does not parse leaves dateFormatted null and falls through
            // to "error". An input ending in 15:04:05 with FULL_HOURS_TWELVE gives "3:04 PM".
            if (dateFormatted != null) {
                return dateFormat.format(dateFormatted);
            }
        }
        return "error";
    }

    /**
     * Uses the default locale and time zone; on a ParseException it prints the stack trace and
     * returns null.
     */
    public static Date parseDate(String date, String format) {
        SimpleDateFormat input = new SimpleDateFormat(format);
        Date finalDate = null;
        try {
            finalDate = input.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return finalDate;
    }


    /**
     * The pattern comes from getFormattedDate, which also maps FULL_HOURS_TWELVE to "h:mm a".
     * Fields missing from the pattern take SimpleDateFormat defaults, so a time-only pattern
     * yields that time on the epoch day. A null or unparsable string gives null.
     */
    public static Date convertStringToDateCustom(String date, int format) {
        String selectedFormat = "h:mm a";
        if (format != FULL_HOURS_TWELVE) {
            selectedFormat = getFormattedDate(format);
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(selectedFormat, Locale.US);
        Date parsed = null;
        if (date != null) {
            try {
                parsed = dateFormat.parse(date);
            } catch (ParseException e) {

            }
        }
        return parsed;
    }

    /**
     * Throws NumberFormatException for non-numeric input; formatDateTime checks for this before
     * calling it.
     */
    public static Date convertTimeStampToDate(String timeStamp) {
        return new Date(Long.parseLong(timeStamp));
    }


    /**
     * Reads the text in the default locale and time zone. parse(String) stops after the pattern is
     * matched, so trailing text such as fractional seconds is ignored; formatDateTime and
     * getHowManyMinsBefore rely on this when they reparse zoned strings.
     */
    public static Date convertStringToDate(String date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date parsed = null;
        if (date != null) {
            try {
                parsed = dateFormat.parse(date);
            } catch (ParseException e) {

            }
        }
        return parsed;
    }

    /**
     * Reads the wall-clock text as a time in the named zone. TimeZone.getTimeZone falls back to
     * GMT for an unknown id, and a failed parse prints the trace and returns null.
     */
    public static Date convertStringToDateTimeZone(String date, String timeZone) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone(timeZone));
        if (date != null) {
            try {
                return dateFormat.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Reads a full month name, a day, a year and a time in the default locale, then re-emits the
     * same instant as a run of digits (year, month, day, hours, minutes, seconds) with no
     * separators. Unparsable or null input gives "error".
     */
    public static String convertStringToDateImage(String date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMMMM, dd yyyy HH:mm:ss");
        Date parsed = null;
        if (date != null) {
            try {
                parsed = dateFormat.parse(date);
            } catch (ParseException e) {

            }
        }

        SimpleDateFormat storedDate = new SimpleDateFormat("yyyyMMddHHmmss");

        if (parsed != null) {
            return storedDate.format(parsed);
        }
        return "error";
    }

    /**
     * Html.fromHtml turns tags and entities into a Spanned, and toString keeps only its text.
     */
    public static String stripHtml(String html) {
        return Html.fromHtml(html).toString();
    }

    /**
     * Whole days from startDate to endDate. Integer division truncates toward zero, so 36 hours
     * gives 1 and minus 36 hours gives -1. 1000 * 60 * 60 * 24 = 86,400,000, which still fits in
     * an int.
     */
    public static long printDifference(Date startDate, Date endDate) {

        long different = endDate.getTime() - startDate.getTime();

        long daysInMilli = 1000 * 60 * 60 * 24;

        return different / daysInMilli;
    }

    /**
     * Renders the instant as GMT wall-clock text, whatever the device zone is.
     */
    public static String gmtDateConvert(Date date) {
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.format(date);
    }

    /**
     * Same parsing as the one-argument overload, but the pattern and the zone the text is read in
     * are chosen by the caller; null or unparsable input gives null.
     */
    public static Date convertStringToDate(String date, TimeZone timeZone, String format) {

        SimpleDateFormat dateFormat = new SimpleDateFormat(format);

        dateFormat.setTimeZone(timeZone);
        Date parsed = null;
        if (date != null) {
            try {
                parsed = dateFormat.parse(date);
            } catch (ParseException e) {
            }
        }
        return parsed;
    }

    /**
     * Renders the instant in the device's default zone at the time of the call.
     */
    public static String convertDateToLocalTimeZone(Date date) {
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss", Locale.US);
        TimeZone tz = TimeZone.getDefault();
        sdf.setTimeZone(tz);
        return sdf.format(date);
    }

    public static String convertDateToTimeZone(Date date, TimeZone timeZone) {
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss", Locale.US);
        sdf.setTimeZone(timeZone);
        return sdf.format(date);
    }

    /**
     * Reads "yyyy-MM-dd HH:mm:ss" as GMT (getDateFormat maps code 13 to its default), re-renders
     * it in the local zone, then hands that string to formatDateTime, which keeps only the "h:mm
     * a" part. A GMT time of 15:04:05 on a device at UTC+2 gives "5:04 PM".
     */
    public static String convertTimeStampToLocalTimeZone(String currentDate) {
        String finalDate = "error";
        try {
            String format = getDateFormat(YEAR_MONTH_DAY_HOUR_MIN_SECS);
            finalDate = convertDateToLocalTimeZone(convertStringToDate(currentDate, TimeZone.getTimeZone("GMT"), format));
            finalDate = formatDateTime(finalDate, FULL_HOURS_TWELVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return finalDate;
    }

    /**
     * Builds a relative label such as "3m", "2h", "Yesterday" or a "MMM dd, yyyy" date. If oldDate
     * is null or does not parse, Date1 is never set, the difference stays 0 and the result is
     * "Just a moment ago".
     */
    public static String getHowManyMinsBefore(String oldDate) {
        // Current time
        Calendar datePast = Calendar.getInstance();

        // Dates to compare
        Date Date1 = null;
        Date Date2 = null;

        // setting date format
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            // Parse the given date
            Date2 = sdf.parse(oldDate);

            // Getting current date
            Date1 = datePast.getTime();

            // Converting date to local time zone
            String createdLocalDate = Formatter.convertDateToLocalTimeZone(Date2);

            // Both dates pass through the same local-zone string and reparse, so any zone shift
            // cancels in the subtraction. The reparse also drops sub-second precision.
            String currentLocalDate = Formatter.convertDateToLocalTimeZone(Date1);

            // Converting back again to the date format declared
            Date2 = Formatter.convertStringToDate(createdLocalDate);
            Date1 = Formatter.convertStringToDate(currentLocalDate);

        } catch (Exception e) {
            e.printStackTrace();
        }

        long different = 0;
        if (Date1 != null) {
            different = Date1.getTime() - Date2.getTime();
            Log.d("NOTIFICATION", "DIFF: " + different);
        }


        long secondsSince = 0;
        long minutesSince = 0;
        long hoursSince = 0;
        long daysSince = 0;


        // Splits the difference into units that each wrap at the next unit. 3,723,000 ms gives 3
        // seconds, 2 minutes, 1 hour and 0 days.
        secondsSince = different / 1000 % 60;
        minutesSince = different / (60 * 1000) % 60;
        hoursSince = different / (60 * 60 * 1000) % 24;
        daysSince = different / (24 * 60 * 60 * 1000);


        String timeStamp = "";

        // The checks run in order and each later match overwrites the label, so the finest
        // non-zero unit of a same-day difference decides it. The 3,723,000 ms example ends as
        // "1h".
        if (daysSince > 1) {
            timeStamp = Formatter.formatDateTime(oldDate, MONTH_DAY_YEAR);
        } else {
            timeStamp = "Just Now";
        }

        if (daysSince == 1) {
            timeStamp = "Yesterday";
        }

        if (daysSince == 0 && hoursSince > 0) {
            timeStamp = hoursSince + "h";
        }

        // Reached only when days and hours are both zero, so 125 seconds gives "2m" and drops the
        // seconds.
        if (daysSince == 0 && hoursSince == 0 && minutesSince > 0) {
            timeStamp = minutesSince + "m";
        }
        if (daysSince == 0 && hoursSince == 0 && minutesSince == 0 && secondsSince > 5) {
            timeStamp = secondsSince + "s";
        } else if (daysSince == 0 && hoursSince == 0 && minutesSince == 0 && secondsSince < 5) {
            timeStamp = "Just a moment ago";
        }

        return timeStamp;
    }

    /**
     * Parses with the getFormattedDate pattern for the code and re-emits "yyyy-MM-dd hh:mm a".
     * Fields the source pattern lacks take SimpleDateFormat's epoch defaults, and a ParseException
     * only prints its trace.
     */
    public static String convertNewAgendaDate(String date, int format) {
        DateFormat dateFormat = new SimpleDateFormat(getFormattedDate(format), Locale.US);
        Date dateFormatted = null;
        DateFormat destinationFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.US);
        try {
            dateFormatted = dateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return destinationFormat.format(dateFormatted);
    }

    /**
     * Covers codes 0 to 5 and 7 to 12 only. Every other code, including 13, gets "yyyy-MM-dd
     * HH:mm:ss".
     */
    public static String getDateFormat(int format) {
        String selectedFormat;
        switch (format) {
            case FULL_HOURS_TWELVE:
                selectedFormat = "h:mm a";
                break;
            case FULL_HOURS_TWENTY_FOUR:
                selectedFormat = "HH:mm";
                break;
            case DAY_OF_WEEK_FULL:
                selectedFormat = "EEEE";
                break;
            case DAY_OF_WEEK_THREE:
                selectedFormat = "EEE";
                break;
            case YEAR_MONTH_DAY_IN_NUM:
                selectedFormat = "yyyy-MM-dd";
                break;
            case EEEE_MMM_d_yyyy:
                selectedFormat = "EEEE, MMM. d, yyyy";
                break;
            case JUST_MONTH_THREE_LETTERS:
                selectedFormat = "MMM";
                break;
            case ONLY_DAY:
                selectedFormat = "dd";
                break;
            case MONTH_DAY_YEAR:
                selectedFormat = "MMM dd, yyyy";
                break;
            case ONLY_YEAR:
                selectedFormat = "yyyy";
                break;
            case MONTH_DAY_NO_YEAR:
                selectedFormat = "MMM dd";
                break;
            case STRIPPED:
                selectedFormat = "yy-MM-dd-HH-mm";
                break;
            default:
                selectedFormat = "yyyy-MM-dd HH:mm:ss";
                break;
        }
        return selectedFormat;
    }

    /**
     * Covers everything getDateFormat does, plus EEEE_MMM_d, ONLY_MONTH_YEAR, EEE_MMM_d,
     * EEE_MMM_d_yyyy and DATE_TIME_PICKER. The last of these matches the text that Date.toString
     * produces.
     */
    public static String getFormattedDate(int format) {
        String selectedFormat;
        switch (format) {
            case FULL_HOURS_TWELVE:
                selectedFormat = "h:mm a";
                break;
            case FULL_HOURS_TWENTY_FOUR:
                selectedFormat = "HH:mm";
                break;
            case DAY_OF_WEEK_FULL:
                selectedFormat = "EEEE";
                break;
            case DAY_OF_WEEK_THREE:
                selectedFormat = "EEE";
                break;
            case YEAR_MONTH_DAY_IN_NUM:
                selectedFormat = "yyyy-MM-dd";
                break;
            case EEEE_MMM_d_yyyy:
                selectedFormat = "EEEE, MMM. d, yyyy";
                break;
            case JUST_MONTH_THREE_LETTERS:
                selectedFormat = "MMM";
                break;
            case ONLY_DAY:
                selectedFormat = "dd";
                break;
            case MONTH_DAY_YEAR:
                selectedFormat = "MMM dd, yyyy";
                break;
            case ONLY_YEAR:
                selectedFormat = "yyyy";
                break;
            case MONTH_DAY_NO_YEAR:
                selectedFormat = "MMM dd";
                break;
            case STRIPPED:
                selectedFormat = "yy-MM-dd-HH-mm";
                break;
            case EEEE_MMM_d:
                selectedFormat = "EEEE, MMM. d";
                break;
            case ONLY_MONTH_YEAR:
                selectedFormat = "MMMM, yyyy";
                break;
            case EEE_MMM_d:
                selectedFormat = "EEE, MMM d";
                break;
            case EEE_MMM_d_yyyy:
                selectedFormat = "EEE, MMM d, yyyy";
                break;
            case DATE_TIME_PICKER:
                selectedFormat = "EEE MMM dd HH:mm:ss z yyyy";
                break;
            default:
                selectedFormat = "yyyy-MM-dd HH:mm:ss";
                break;
        }
        return selectedFormat;
    }


}
