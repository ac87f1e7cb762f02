/*
 * Builds the picker dialog in the constructor; callers register the callback, call build and show
 * the result. On OK, the pickers' values are combined into a Date and formatted text, which go to
 * the callback together with the startOrEnd code, so one callback can serve several fields.
 */
package com.jalralor.showcase.ui1.dialogs;

import android.app.Activity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import com.jalralor.showcase.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Picks a day and a time for a field of the agenda event dialog; the end field (2) picks the time
 * only. The result text is "MM/dd/yyyy hh:mm a".
 */
public class CustomDateTimeDialog {
    private static final int END_TEXT_FIELD = 2;

    private final AlertDialog.Builder builder;
    private final int startOrEnd;
    private final DatePicker datePicker;
    private final TimePicker timePicker;
    private onDateTimeCallback callback;

    public CustomDateTimeDialog(Activity activity, int startOrEnd) {
        this.startOrEnd = startOrEnd;
        builder = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_date_time, null);
        datePicker = view.findViewById(R.id.date_time_date_picker);
        timePicker = view.findViewById(R.id.date_time_time_picker);
        // For the end field the date picker is only hidden, so the date it still holds, by default
        // the current day, goes into the result.
        if (startOrEnd == END_TEXT_FIELD) {
            datePicker.setVisibility(View.GONE);
        }
        builder.setView(view);
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            // Starts from the current moment and overwrites every field down to seconds;
            // milliseconds are zeroed too, so a picked 14:05 formats as "02:05 PM" with that day's
            // date in front.
            Calendar calendar = Calendar.getInstance();
            calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                    timePicker.getHour(), timePicker.getMinute(), 0);
            calendar.set(Calendar.MILLISECOND, 0);
            Date date = calendar.getTime();
            // Locale.US keeps the AM/PM marker and the digits in English whatever the device
            // locale is.
            String text = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US).format(date);
            // With no callback registered, OK only closes the dialog.
            if (callback != null) {
                callback.onDateTimeSelected(text, date, this.startOrEnd);
            }
        });
        // A null listener means Cancel only dismisses.
        builder.setNegativeButton(android.R.string.cancel, null);
    }

    public void setOnDateTimeSelectedCallBack(onDateTimeCallback callback) {
        this.callback = callback;
    }

    public AlertDialog build() {
        return builder.create();
    }

    public interface onDateTimeCallback {
        void onDateTimeSelected(String text, Date date, int startOrEnd);
    }
}
