package com.jalralor.showcase.obj;

/**
 * A person working an exhibitor's booth; shown with the attendee detail screen.
 */
public class BoothStaff extends Attendee {
}
