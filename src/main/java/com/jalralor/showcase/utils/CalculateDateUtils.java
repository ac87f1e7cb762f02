/*
 * Turns date strings into relative labels, appointment states and epoch milliseconds. Each string
 * is parsed with SimpleDateFormat in the US locale and compared against the current time from
 * Calendar. getTimeStamp picks its pattern from the TWITTER or NOTIFICATION constant, while the
 * other helpers use "yyyy-MM-d HH:mm:ss" read in the default time zone.
 */
package com.jalralor.showcase.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalculateDateUtils {


    /**
     * TWITTER and NOTIFICATION select, in getTimeStamp, both the parse pattern and how labels
     * older than a week are formatted.
     */
    public static final int TWITTER = 1;
    public static final int NOTIFICATION = 2;

    public static String getTimeStamp(String date, int type){

        String calculatedDate = "";

        Date finalDate = null;
        Calendar cal = Calendar.getInstance();

        SimpleDateFormat df = null;


        switch (type){
            case TWITTER:
                df = new SimpleDateFormat("EEE MMM d HH:mm:ss z yyyy", Locale.US);
                break;

            case NOTIFICATION:
                df = new SimpleDateFormat("yyyy-MM-d HH:mm:ss", Locale.US);
                break;
        }
        Date newDate = null;
        try {
            // If parsing fails, finalDate stays null, diff stays 0 and the result falls through to
            // "Just Now".
            newDate = df.parse(date);
            finalDate = cal.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        long diff = 0;

        if(finalDate != null) {
            diff = finalDate.getTime() - newDate.getTime();
        }


        // Splits the elapsed milliseconds into whole days plus the remaining hours, minutes and
        // seconds. For example, 90,000 ms gives 0 d, 0 h, 1 m and 30 s, which yields "1m".
        long diffSeconds = diff / 1000 % 60;
        long diffMinutes = diff / (60 * 1000) % 60;
        long diffHours = diff / (60 * 60 * 1000) % 24;
        long diffDays = diff / (24 * 60 * 60 * 1000);


        // Branches are tried in order. Five seconds or less, and any future date (whose parts are
        // negative), reach the final "Just Now".
        if(diffDays == 0 && diffHours == 0 && diffMinutes == 0 && diffSeconds > 5){
            calculatedDate = diffSeconds + "s";
        }else if(diffDays == 0 && diffHours == 0 && diffMinutes > 0){
            calculatedDate = diffMinutes + "m";
        }else if(diffHours > 0 && diffDays == 0){
            calculatedDate = diffHours + "h";
        }else if(diffDays == 1){
            calculatedDate = "Yesterday";
        }else if(diffDays >1 && diffDays < 7){
            calculatedDate = diffDays + " days";
        }else if(diffDays == 7){
            calculatedDate = "A Week ago";
        } else if(diffDays > 7){

            switch (type){
                case TWITTER:
                    // For TWITTER, tokens 1 and 2 of the original string are the month and day
                    // that follow the "EEE MMM d" prefix.
                    List<String> items = Arrays.asList(date.split(" "));
                    calculatedDate = items.get(1) + " " + items.get(2);
                    break;
            }

            switch (type){
                case NOTIFICATION:
                    // For NOTIFICATION, Date.toString gives "EEE MMM dd HH:mm:ss zzz yyyy", so
                    // tokens 0, 1, 2 and 5 build the weekday, month, day and year.
                    List<String> items = Arrays.asList(newDate.toString().split(" "));
                    calculatedDate = items.get(0) + " " + items.get(1) + " " + items.get(2) + ", " + items.get(5);
                    break;
            }
        } else {
            calculatedDate = "Just Now";
        }

        return calculatedDate;
    }


    /**
     * Returns "In progress" from 15 minutes before the start until 5 minutes after the end, "Not
     * started" before that window and "Completed" after it. A parse failure returns "Not started".
     */
    public static String getAppointmentStatus(String startTime, String endTime){

        String appointmentStatus = "Not started";
        Date startDate = null;
        Date endDate = null;
        Date finalDate = null;

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-d HH:mm:ss",Locale.US);
        Calendar cal = Calendar.getInstance();
        try {
            startDate = dateFormat.parse(startTime);
            endDate = dateFormat.parse(endTime);
            finalDate = cal.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return appointmentStatus;
        }

        long startDiff = finalDate.getTime() - startDate.getTime();
        long endDiff = finalDate.getTime() - endDate.getTime();

        //get difference in minutes
        long minutesFromStart = startDiff / (60 * 1000);
        long minutesFromEnd = endDiff / (60 * 1000);


        // Minute counts truncate toward zero. So 15 min 50 s before the start still gives -15 and
        // counts as in progress, and 5 min 59 s past the end gives 5, which is also in progress.
        if(minutesFromStart >= -15 && minutesFromEnd <= 5 ){
            appointmentStatus = "In progress";
        }else if(minutesFromStart < -15) {
            appointmentStatus = "Not started";
        }else{
            appointmentStatus = "Completed";
        }

        return appointmentStatus;
    }


    /**
     * Parses in the default time zone. A bad string throws IllegalArgumentException wrapping the
     * ParseException, rather than returning a sentinel value.
     */
    public static long getTimeInMilliseconds(String timeString){

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-d HH:mm:ss",Locale.US);
        Date finalDate = null;
        try {
            finalDate = dateFormat.parse(timeString);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Unparseable time: " + timeString, e);
        }

        return finalDate.getTime();
    }

    //todo to implement
    public static boolean isSameDay(String day1, String day2){
       day2.equals("");
       return true;
    }

}
