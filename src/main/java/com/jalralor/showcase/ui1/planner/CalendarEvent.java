/*
 * Holds one agenda event's calendar id, title, location, start and end times, color and agenda
 * key, all fixed at construction.
 */
package com.jalralor.showcase.ui1.planner;

import java.util.Calendar;

/**
 * A personal agenda event as the agenda shows it.
 */
public class CalendarEvent {
    /**
     * A boxed Long, so the calendar id can be null.
     */
    private final Long calendarId;
    private final String title;
    private final String location;
    private final Calendar start;
    private final Calendar end;
    private final int color;
    private final String agendaKeyId;

    public CalendarEvent(Long calendarId, String title, String location, Calendar start, Calendar end, int color, String agendaKeyId) {
        this.calendarId = calendarId;
        this.title = title;
        this.location = location;
        this.start = start;
        this.end = end;
        this.color = color;
        this.agendaKeyId = agendaKeyId;
    }
}
