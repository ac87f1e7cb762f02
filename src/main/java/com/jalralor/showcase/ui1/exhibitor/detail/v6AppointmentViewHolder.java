/*
 * Fills one appointment row in a RecyclerView, and the type given at construction decides which
 * fields it shows. bind reads the show's payment method from the local database and formats the
 * booking's start time to match the device's 12- or 24-hour setting. For the personal list types
 * it also formats the end time. It then fills the status, the confirmation text or the other
 * party's details, and tints the side bar by whether the appointment is with an exhibitor or an
 * attendee. Taps on the row, the info icon and the message icon go to the adapter's callback.
 */
package com.jalralor.showcase.ui1.exhibitor.detail;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.obj.Attendee;
import com.jalralor.showcase.obj.Exhibitor;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.ui1.exhibitor.feature.AppointmentFeature;
import com.jalralor.showcase.utils.TextViewUtilsKt;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class v6AppointmentViewHolder extends RecyclerView.ViewHolder {

    /**
     * One of the three constants below. E_OR_A_APPOINTMENT shows confirmation text and hides the
     * icons, while the other two show the other party's name, details, icons and a start-end
     * range.
     */
    private final int type;
    private final ImageView appointmentBar;
    private final TextView appointmentTime, appointmentStatus, appointmentConfirmation, appointmentDetail, appointmentStartEnd;
    private final ImageView emptySpace, infoIcon, messageIcon;

    public static final int E_OR_A_APPOINTMENT = 1;
    public static final int MY_APPOINTMENT_REQUESTED = 2;
    public static final int MY_APPOINTMENT_UPCOMING = 3;

    public v6AppointmentViewHolder(@NonNull View itemView, int type) {
        super(itemView);
        this.type = type;

        appointmentBar = itemView.findViewById(R.id.appointment_type);
        appointmentTime = itemView.findViewById(R.id.appointment_time);
        appointmentStatus = itemView.findViewById(R.id.appointment_status);
        appointmentConfirmation = itemView.findViewById(R.id.appointment_confirmation);
        appointmentDetail = itemView.findViewById(R.id.appointment_detail);
        appointmentStartEnd = itemView.findViewById(R.id.appointment_start_end_time);
        emptySpace = itemView.findViewById(R.id.my_appointments_empty_space);
        infoIcon = itemView.findViewById(R.id.appointment_info_icon);
        messageIcon = itemView.findViewById(R.id.appointment_message_icon);
    }

    public void bind(Context context, AppointmentFeature.MyAppointmentData myAppointment, v6AppointmentAdapter.onItemClickCallBack listener) {
        // The listener is replaced on every bind, so a recycled row reports its current item.
        itemView.setOnClickListener(v -> listener.onItemClick(myAppointment));

        //get payment method
        String paymentMethod = "";
        // If the query fails or finds no row, paymentMethod stays empty. It is appended after the
        // time either way, leaving a trailing space such as "14:30 ".
        String selectPaymentMethodQuery = "select payment_method from SHOW_DB.con_parent where key_id = '" + KeyKeeper.getInstance(context).getShowKey() + "'";

        Cursor cursor = null;

        try {
            cursor = DatabaseHelper.getInstance(context).db.rawQuery(selectPaymentMethodQuery, null);

            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    paymentMethod = cursor.getString(cursor.getColumnIndex("payment_method"));
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed even when the query or the read throws.
            if(cursor != null) cursor.close();
        }

        //SET UP TIME

        List<String> preStartArray = Arrays.asList(myAppointment.getAppointmentBooking().getStartDate().split(" "));
        // The start date is split at spaces, and the second piece is split at colons. For example,
        // a time piece of 14:30:00 gives 14:30. If there is no space or no colon, this throws.
        List<String> preStartTimeArray = Arrays.asList(preStartArray.get(1).split(":"));
        String startTime = preStartTimeArray.get(0) + ":" + preStartTimeArray.get(1);

        try {
            // On a 12-hour device the time is parsed as HH:mm and reformatted with an English
            // AM/PM marker, so 14:30 becomes 02:30 PM. If parsing fails, the 24-hour text is kept.
            if (!DateFormat.is24HourFormat(context)) {
                SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm", Locale.US);
                SimpleDateFormat _12HourSDF = new SimpleDateFormat("hh:mm a", Locale.US);
                Date _24HourDt = _24HourSDF.parse(startTime);
                startTime = _24HourDt != null ? _12HourSDF.format(_24HourDt) : "N/A";
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        TextViewUtilsKt.displayIfNotNull(startTime + " " + paymentMethod, appointmentTime);
        TextViewUtilsKt.displayIfNotNull(myAppointment.getAppointmentBooking().getApptStatus(), appointmentStatus);

        if (type == E_OR_A_APPOINTMENT) {
            //confirmation is int, 3: confirmed, 2: pending, -1: rejected
            if (myAppointment.getAppointmentBooking().getConfirmation() == 3) {
                TextViewUtilsKt.displayIfNotNull("Confirmed Confirmation", appointmentConfirmation);
            } else if (myAppointment.getAppointmentBooking().getConfirmation() == 2) {
                TextViewUtilsKt.displayIfNotNull("Pending Confirmation", appointmentConfirmation);
            } else if (myAppointment.getAppointmentBooking().getConfirmation() == -1) {
                TextViewUtilsKt.displayIfNotNull("Rejected Confirmation", appointmentConfirmation);
            } else {
                // Any confirmation value other than the three listed ones shows Error.
                TextViewUtilsKt.displayIfNotNull("Error", appointmentConfirmation);
            }

            // These rows have no info or message actions.
            infoIcon.setVisibility(View.GONE);
            messageIcon.setVisibility(View.GONE);
        } else if (type == MY_APPOINTMENT_REQUESTED || type == MY_APPOINTMENT_UPCOMING) {
            if (myAppointment.isExhibitor()) {
                Exhibitor exhibitor = myAppointment.getAppointmentInfoAsExhibitor();

                TextViewUtilsKt.displayIfNotNull(exhibitor.getName(), appointmentConfirmation);

                // The detail line is shown when there is a booth and hidden otherwise, so a
                // recycled row does not keep a detail line from an earlier item.
                if (!exhibitor.isEmptyBooth()) {
                    appointmentDetail.setVisibility(View.VISIBLE);
                    TextViewUtilsKt.displayIfNotNull("Booth: " + exhibitor.getBooth(), appointmentDetail);
                } else {
                    appointmentDetail.setVisibility(View.GONE);
                }
            } else if (myAppointment.isAttendee()) {
                Attendee attendee = myAppointment.getAppointmentInfoAsAttendee();

                TextViewUtilsKt.displayIfNotNull(attendee.getDisplayName(), appointmentConfirmation);

                // The job title line follows the same show-or-hide rule as the booth line, so a
                // recycled row does not keep an earlier title.
                if (attendee.getJobTitle().length() > 0) {
                    appointmentDetail.setVisibility(View.VISIBLE);
                    TextViewUtilsKt.displayIfNotNull(attendee.getJobTitle(), appointmentDetail);
                } else {
                    appointmentDetail.setVisibility(View.GONE);
                }
            }

            infoIcon.setVisibility(View.VISIBLE);
            // Both icon listeners are set on each bind so they refer to the current appointment.
            infoIcon.setOnClickListener(v -> listener.onInfoClick(myAppointment));

            messageIcon.setVisibility(View.VISIBLE);
            messageIcon.setOnClickListener(v -> listener.onMessageClick(myAppointment));


            //END TIME
            List<String> preEndArray = Arrays.asList(myAppointment.getAppointmentBooking().getEndDate().split(" "));
            // The end time goes through the same split and 12-hour conversion. Together with the
            // start time it is shown as, for example, "02:30 PM - 03:00 PM" followed by the
            // payment method.
            List<String> preEndTimeArray = Arrays.asList(preEndArray.get(1).split(":"));
            String endTime = preEndTimeArray.get(0) + ":" + preEndTimeArray.get(1);

            try {
                if (!DateFormat.is24HourFormat(context)) {
                    SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm", Locale.US);
                    SimpleDateFormat _12HourSDF = new SimpleDateFormat("hh:mm a", Locale.US);

                    Date _24HourDt = _24HourSDF.parse(endTime);

                    endTime = _24HourDt != null ? _12HourSDF.format(_24HourDt) : "N/A";
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            TextViewUtilsKt.displayIfNotNull(startTime + " - " + endTime + " " + paymentMethod, appointmentStartEnd);
        }

        if (myAppointment.isExhibitor()) {
            // The bar's drawable is multiplied by green for exhibitor appointments and by blue for
            // attendee appointments. If neither flag is set, the tint is left unchanged.
            appointmentBar.getDrawable().setColorFilter(Color.GREEN, PorterDuff.Mode.MULTIPLY);
        } else if (myAppointment.isAttendee()) {
            appointmentBar.getDrawable().setColorFilter(Color.BLUE, PorterDuff.Mode.MULTIPLY);
        }

        // Only the last item shows the bottom spacer. Both branches set the visibility, so
        // recycled rows are reset.
        if (myAppointment.isLastItem()) {
            emptySpace.setVisibility(View.VISIBLE);
        } else {
            emptySpace.setVisibility(View.GONE);
        }
    }


    /**
     * The row is inflated without attaching it to the parent, because RecyclerView attaches item
     * views itself.
     */
    public static View easyInflater(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.view_holder_v6_appointment, parent, false);
    }
}
