/*
 * Formats durations and timestamps as display text. It produces a countdown in the largest fitting
 * unit, a full day-to-second breakdown, short "time since" labels from epoch seconds, and dates in
 * the device locale and time zone. Every method is static and stateless, and each call builds its
 * own SimpleDateFormat.
 */
package com.jalralor.showcase.utils;

import android.app.Activity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DisplayTime {


    /**
     * Picks one unit by the size of millis and shows it with the next smaller unit. For example,
     * 90,000 ms gives "01:30 Minute" and 3,725,000 ms gives "01:02 Hour". The plural "s" is added
     * only when the leading count exceeds 1, so 0 ms gives "00 Second".
     */
    public static String countDown(long millis){

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        long elapsedDays = millis / daysInMilli;

        // Each remainder strips the larger units first, so only the part below that unit is
        // counted.
        long elapsedHours = millis % daysInMilli / hoursInMilli;

        long elapsedMinutes = millis % hoursInMilli / minutesInMilli;

        long elapsedSeconds = millis % minutesInMilli / secondsInMilli;
        String displayFormat;

        if(millis < minutesInMilli){
            displayFormat = String.format(Locale.ENGLISH,"%02d", elapsedSeconds);
            displayFormat += " Second";
            if(elapsedSeconds > 1){
                displayFormat += "s";
            }
        }else if(millis < hoursInMilli){
            displayFormat = String.format(Locale.ENGLISH,"%02d:%02d", elapsedMinutes, elapsedSeconds) + " Minute";
            if(elapsedMinutes > 1){
                displayFormat += "s";
            }
        }else if(millis < daysInMilli){
            displayFormat = String.format(Locale.ENGLISH,"%02d:%02d", elapsedHours, elapsedMinutes) + " Hour";
            if(elapsedHours > 1){
                displayFormat += "s";
            }
        }else{
            // Days are padded to two digits, so 3 days shows "03 Days".
            displayFormat = String.format(Locale.ENGLISH,"%02d", elapsedDays)+ " Day";
            if(elapsedDays > 1){
                displayFormat += "s";
            }
        }

        return displayFormat;
    }

    /**
     * Breaks a duration in milliseconds into days, hours, minutes and seconds.
     * With hideIfLong, returns empty for durations of a day or more, or of 5 hours or more.
     */
    public static String getDurationBreakdown(long ms, boolean hideIfLong)
    {
        // Zero is accepted; only negative input throws.
        if(ms < 0)
        {
            throw new IllegalArgumentException("Duration must be greater than zero!");
        }

        // Each unit is subtracted from ms before the next is taken. For example, 90,061,000 ms
        // gives 1 day, 1 hour, 1 minute and 1 second.
        long days = TimeUnit.MILLISECONDS.toDays(ms);

        ms -= TimeUnit.DAYS.toMillis(days);

        long hours = TimeUnit.MILLISECONDS.toHours(ms);

        ms -= TimeUnit.HOURS.toMillis(hours);

        long minutes = TimeUnit.MILLISECONDS.toMinutes(ms);

        ms -= TimeUnit.MINUTES.toMillis(minutes);

        long seconds = TimeUnit.MILLISECONDS.toSeconds(ms);

        StringBuilder sb = new StringBuilder(64);

        boolean dayExists = days > 0;
        if (dayExists)
        {
            sb.append(days);
            sb.append(" Days ");
        }

        // Once a larger unit appears, every smaller unit is printed too, even at zero. So
        // 3,600,000 ms gives "1 Hours 0 Minutes 0 Seconds", and 0 ms gives an empty string.
        boolean hourExists = dayExists || hours > 0;
        if (hourExists)
        {
            sb.append(hours);
            sb.append(" Hours ");
        }

        boolean minutesExists = hourExists || minutes > 0;
        if (minutesExists)
        {
            sb.append(minutes);
            sb.append(" Minutes ");
        }

        boolean secondsExists = minutesExists || seconds > 0;
        if (secondsExists)
        {
            sb.append(seconds);
            sb.append(" Seconds");
        }

        // hours is the remainder after whole days. So 5 h 0 m returns empty, while 4 h 59 m is
        // still shown.
        if (hideIfLong)
        {
            if (dayExists)
            {
                return "";
            }
            if (hours >= 5)
            {
                return "";
            }

        }

        return (sb.toString());
    }

    /*
     * return the time since a created time
     */
    public static String sinceCreated(long time){



        // time is in epoch seconds, so the current time is converted to seconds before
        // subtracting.
        long mSeconds =  System.currentTimeMillis() / 1000;

        long differenceTime = mSeconds - time;

        String createdValue = "";

        // Thresholds are strict and results truncate. So 7,200 s gives "2h", exactly 86,400 s
        // gives "24h", and 60 s or less, including future times, gives "Now".
        if(differenceTime > 86400){
            createdValue = (differenceTime / 86400) + "d";
        }else if(differenceTime > 3600){
            createdValue = (differenceTime / 3600)  + "h";
        }else if(differenceTime > 60){
            createdValue = (differenceTime / 60) + "m";
        }else{
            createdValue = "Now";
        }

        return createdValue;
    }

    /*
     * return the time since a created time
     */
    public static String sinceCreatedThreeChar(long time){

        long mSeconds =  System.currentTimeMillis() / 1000;

        long differenceTime = mSeconds - time;

        String createdValue = "";

        // For example, 200,000 s gives "2days", 90,000 s gives "1day", 3,700 s gives "1hr", and
        // anything up to 60 s gives "0min".
        if(differenceTime > 86400){
            createdValue = (differenceTime / 86400) + "";

            // The day count is parsed back from its string only to choose between "day" and
            // "days".
            int day = Integer.parseInt(createdValue);

            if(day > 1)
                createdValue = createdValue + "days";
            else
                createdValue = createdValue + "day";

        }else if(differenceTime > 3600){
            createdValue = (differenceTime / 3600)  + "hr";
        }else if(differenceTime > 60){
            createdValue = (differenceTime / 60) + "min";
        }else{
            createdValue = "0min";
        }

        return createdValue;
    }


    /**
     * Uses a 24-hour pattern when the device is set to 24-hour time, and otherwise a 12-hour
     * pattern with an AM/PM marker. Month and day come first, in the default locale and time zone.
     */
    public static String hourOfDay(Activity mActivity, long timeMillis) {

        Date date = new Date(timeMillis);
        SimpleDateFormat sdf;

        if (android.text.format.DateFormat.is24HourFormat(mActivity.getApplicationContext())) {
            sdf = new SimpleDateFormat("MMM dd, HH:mm", Locale.getDefault());
        } else {
            sdf = new SimpleDateFormat("MMM dd, hh:mm a", Locale.getDefault());
        }
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(date);
    }

    /**
     * The pattern gives the full weekday name, then the month number, then the day of the month,
     * in the default locale and time zone.
     */
    public static String dayOfTheMonth(Date inputDateTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE MM, dd", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(inputDateTime);
    }



}
