/*
 * Reads the user's appointment bookings with one exhibitor from the database. It also carries each
 * booking, paired with its other party, as a MyAppointmentData row for the adapters. The
 * QueryLibrary query string already contains the exhibitor's key, so rawQuery gets no bind
 * arguments.
 */
package com.jalralor.showcase.ui1.exhibitor.feature;

import android.app.Activity;
import android.database.Cursor;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.obj.Attendee;
import com.jalralor.showcase.obj.Exhibitor;
import com.jalralor.showcase.querylibrary.QueryLibrary;
import com.jalralor.showcase.ui1.planner.AppointmentBooking;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's confirmed or pending appointments with one exhibitor, from the planner.
 */
public class AppointmentFeature {
    private final Activity activity;

    public AppointmentFeature(Activity activity) {
        this.activity = activity;
    }

    public List<AppointmentBooking> getAppointmentBookingForThisExhibitor(Exhibitor exhibitor) {
        List<AppointmentBooking> bookings = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Columns are looked up by name. A missing one makes getColumnIndex return -1 and the
            // read throw; the catch prints it and the bookings read so far are returned.
            cursor = DatabaseHelper.getInstance(activity.getApplicationContext()).db.rawQuery(
                    QueryLibrary.UserDb.with(activity.getApplicationContext()).findAppointments(exhibitor.getKeyId()), null);
            while (cursor.moveToNext()) {
                bookings.add(new AppointmentBooking(
                        cursor.getString(cursor.getColumnIndex("key_id")),
                        cursor.getString(cursor.getColumnIndex("appointee_key")),
                        cursor.getString(cursor.getColumnIndex("start_date")),
                        cursor.getString(cursor.getColumnIndex("end_date")),
                        cursor.getInt(cursor.getColumnIndex("confirmed"))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed in finally so the cursor is released on both success and failure.
            if (cursor != null) cursor.close();
        }
        return bookings;
    }

    /**
     * An appointment row with the other party, an exhibitor or an attendee.
     */
    public static class MyAppointmentData {
        private final AppointmentBooking appointmentBooking;
        private final Exhibitor exhibitor;
        private final Attendee attendee;
        /**
         * Set by whoever builds the list, for example true only for the final row in
         * v6AppointmentAdapter.updateData.
         */
        private final boolean lastItem;

        /**
         * The role follows from which of exhibitor and attendee is non-null. Nothing here checks
         * that exactly one is given, so isExhibitor and isAttendee could both be true or both
         * false.
         */
        public MyAppointmentData(AppointmentBooking appointmentBooking, Exhibitor exhibitor, Attendee attendee, boolean lastItem) {
            this.appointmentBooking = appointmentBooking;
            this.exhibitor = exhibitor;
            this.attendee = attendee;
            this.lastItem = lastItem;
        }

        public AppointmentBooking getAppointmentBooking() {
            return appointmentBooking;
        }

        public boolean isExhibitor() {
            return exhibitor != null;
        }

        public boolean isAttendee() {
            return attendee != null;
        }

        public Exhibitor getAppointmentInfoAsExhibitor() {
            return exhibitor;
        }

        public Attendee getAppointmentInfoAsAttendee() {
            return attendee;
        }

        public boolean isLastItem() {
            return lastItem;
        }
    }
}
