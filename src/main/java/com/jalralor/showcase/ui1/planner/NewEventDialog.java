/*
 * Runs a form dialog that creates or edits an agenda event, saves it as a UserAgenda record and
 * hands a matching CalendarEvent to the caller's callback. The constructor inflates the layout,
 * wires the listeners on each field and button, and in UPDATE_EVENT mode loads the stored record
 * by key into the fields. build() must be called before any path that calls dismiss(), because
 * only build() assigns the dialog that dismiss() closes. Start and end times come from
 * CustomDateTimeDialog, which reports back through onDateTimeSelected; that method fills startDate
 * and endDate, which the save handler formats and stores. Per-field "loaded" flags let the first
 * change to each field pass without setting changesMade, and the cancel button reads changesMade
 * to decide whether to ask for confirmation.
 */
package com.jalralor.showcase.ui1.planner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.drawable.DrawableCompat;

import com.jalralor.showcase.R;
import com.jalralor.showcase.persistent.Theme;
import com.jalralor.showcase.ui1.dialogs.CustomCancelDialog;
import com.jalralor.showcase.ui1.dialogs.CustomDateTimeDialog;
import com.jalralor.showcase.ui1.dialogs.CustomOkDialog;
import com.jalralor.showcase.utils.ColorUtilsKt;
import com.jalralor.showcase.utils.Formatter;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Objects;

/**
 * Registers itself as the callback of every date-time picker it opens, so picked values return
 * through onDateTimeSelected on this same object.
 */
public class NewEventDialog implements CustomDateTimeDialog.onDateTimeCallback {
    private final NewEventDialogCallback mCB;
    private final AlertDialog.Builder builder;
    private final Activity activity;
    /**
     * dialogId modes, compared in the delete, cancel and save handlers and in the constructor's
     * loading step.
     */
    public static final int NEW_EVENT = 937;
    public static final int UPDATE_EVENT = 585;
    /**
     * Field tags passed into CustomDateTimeDialog and handed back unchanged, so onDateTimeSelected
     * knows which field the picked value belongs to.
     */
    public static final int START_TEXT_FIELD = 1;
    public static final int END_TEXT_FIELD = 2;
    /**
     * Both are read by the save handler, so both must be set before a save passes validation. They
     * are filled by the picker callback or, when updating, parsed from the stored record; picking
     * a new start sets endDate back to null.
     */
    private Date startDate;
    private Date endDate;
    /**
     * Loaded only in UPDATE_EVENT mode; the delete handler and the update branch of save act on
     * this record.
     */
    private UserAgenda updateUserAgenda;
    /**
     * Set by any field change after that field's first one; only the cancel handler in
     * UPDATE_EVENT mode reads it.
     */
    private boolean changesMade = false;
    private final TextInputEditText titleEditText;
    private final TextInputEditText locationEditText;
    private final TextInputEditText startEditText;
    private final TextInputEditText endEditText;
    private final Switch alertSwitch;
    private final TextInputEditText notesEditText;
    /**
     * Holds the most recently shown confirmation or error dialog. The yes/no callbacks close it
     * through this field, so it is assigned from build() before show() is called.
     */
    private AlertDialog cancelAlertDialog;
    private AlertDialog newEventAlertDialog;
    /**
     * One flag per field. The first change event to a field only sets its flag; every later one
     * sets changesMade.
     */
    private boolean titleLoaded = false;
    private boolean locationLoaded = false;
    private boolean startDateLoaded = false;
    private boolean endDateLoaded = false;
    private boolean switchLoaded = false;
    private boolean notesLoaded = false;
    /**
     * Captured from the fields at save time and passed into the CalendarEvent sent to the
     * callback.
     */
    private String title;
    private String location;


    /**
     * calendarId is copied into every CalendarEvent this dialog produces; keyId is read only in
     * UPDATE_EVENT mode, to look up the record to edit.
     */
    @SuppressLint({"SetTextI18n", "UseCompatLoadingForDrawables"})
    public NewEventDialog(NewEventDialog.NewEventDialogCallback callback, Activity activity, int dialogId, Long calendarId, String keyId) {
        this.activity = activity;
        mCB = callback;
        builder = new AlertDialog.Builder(activity);
        View inflaterView = activity.getLayoutInflater().inflate
                (R.layout.dialog_new_event, null);
        getBuilder().setView(inflaterView);

        titleEditText = (TextInputEditText) inflaterView.findViewById(R.id.title_field2);
        // Clears the "cannot be empty" error set by a failed save as soon as the user returns to
        // the field.
        titleEditText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                titleEditText.setError(null);
            }
        });
        titleEditText.setOnClickListener(v -> titleEditText.setError(null));
        titleEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // In update mode the constructor's setText produces the first change and only sets
                // the flag. For example, loading "Lunch" sets titleLoaded, and typing one more
                // character then sets changesMade.
                if (titleLoaded) {
                    changesMade = true;
                } else {
                    titleLoaded = true;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        locationEditText = (TextInputEditText) inflaterView.findViewById(R.id.location_field2);
        locationEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (locationLoaded) {
                    changesMade = true;
                } else {
                    locationLoaded = true;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        startEditText = (TextInputEditText) inflaterView.findViewById(R.id.start_time_field2);
        // Focusing the start field opens the picker at once. Both errors are cleared because a new
        // start also resets the end field.
        startEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    startEditText.setError(null);
                    endEditText.setError(null);
                    getDateAndTimePicker(START_TEXT_FIELD);
                }
            }
        });
        // Also listens for clicks: a tap on a field that already has focus fires no focus change,
        // so without this a second tap would not reopen the picker.
        startEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startEditText.setError(null);
                endEditText.setError(null);
                getDateAndTimePicker(START_TEXT_FIELD);
            }
        });
        startEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (startDateLoaded) {
                    changesMade = true;
                } else {
                    startDateLoaded = true;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        endEditText = (TextInputEditText) inflaterView.findViewById(R.id.end_time_field2);
        endEditText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                // The end picker is only offered once start text exists, because isEndDateCorrect
                // reads startDate and onDateTimeSelected takes the end's date from the start
                // field's text.
                if (Objects.requireNonNull(startEditText.getText()).toString().length() == 0) {
                    endEditText.setError("Choose start date first");
                } else {
                    endEditText.setError(null);
                    getDateAndTimePicker(END_TEXT_FIELD);
                }
            }
        });
        endEditText.setOnClickListener(v -> {
            if (Objects.requireNonNull(startEditText.getText()).toString().length() == 0) {
                endEditText.setError("Choose start date first");
            } else {
                endEditText.setError(null);
                getDateAndTimePicker(END_TEXT_FIELD);
            }
        });
        endEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (endDateLoaded) {
                    changesMade = true;
                } else {
                    endDateLoaded = true;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        alertSwitch = (Switch) inflaterView.findViewById(R.id.new_event_switch);
        alertSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The first check change counts as loading. On a new event the first real toggle is
            // therefore not recorded; new events use areAllFieldsEmpty instead.
            if (switchLoaded) {
                changesMade = true;
            } else {
                switchLoaded = true;
            }
        });
        notesEditText = (TextInputEditText) inflaterView.findViewById(R.id.new_event_notes2);
        notesEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (notesLoaded) {
                    changesMade = true;
                } else {
                    notesLoaded = true;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        TextView deleteEventButton = (TextView) inflaterView.findViewById(R.id.delete_event);
        // In update mode, asks for confirmation, then deletes the stored record and asks the
        // caller to refresh. In new mode nothing is stored yet, so the dialog just closes.
        deleteEventButton.setOnClickListener(v -> {
            if (dialogId == UPDATE_EVENT) {
                CustomCancelDialog customCancelDialog = new CustomCancelDialog(activity,
                        "Deleting the event will remove it from MyAgenda page. " +
                                "Are you sure you want to continue?");
                customCancelDialog.setOnYesNoClickCallBack(which -> {
                    if (which == CustomCancelDialog.YES) {
                        updateUserAgenda.removeFromDb(activity);
                        NewEventDialog.this.mCB.refreshMyAgenda();
                        dismiss();
                    }
                    // Runs for either answer, so the confirmation always closes; on YES the editor
                    // dialog is closed first.
                    cancelAlertDialog.dismiss();
                });
                cancelAlertDialog = customCancelDialog.build();
                cancelAlertDialog.show();
            } else {
                dismiss();
            }
        });
        MaterialButton cancelButton = (MaterialButton) inflaterView.findViewById(
                R.id.new_event_cancel_button);
        cancelButton.setOnClickListener(view -> {
            // A new event asks for confirmation if any text field has content, for example only a
            // title typed. An edited event asks only when changesMade is set, so reopening and
            // cancelling without edits closes at once.
            if (dialogId == NEW_EVENT && !areAllFieldsEmpty()) {
                displayCancelDialog();
            } else if (dialogId == UPDATE_EVENT && changesMade) {
                displayCancelDialog();
            } else {
                dismiss();
            }
        });

        MaterialButton saveEventButton = (MaterialButton) inflaterView.findViewById(R.id.new_event_save_button);

        // Tints the save button with the theme's top color. The drawable is wrapped and mutated
        // first so the tint does not carry over to other views that share the same background
        // resource.
        Drawable drawable = saveEventButton.getBackground();
        drawable = DrawableCompat.wrap(drawable);
        drawable.mutate();
        DrawableCompat.setTint(drawable, Theme.getInstance(this.activity.getApplicationContext()).getThemeColorTop());
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // White label text keeps it readable on a dark tint; on a light tint the button's default
        // text color stays.
        if (ColorUtilsKt.isColorDark(Theme.getInstance(this.activity.getApplicationContext()).getThemeColorTop())) {
            saveEventButton.setTextColor(Color.WHITE);
        }

        saveEventButton.setOnClickListener(view -> {
            // Title, start and end are required. Each empty one gets its own error in the same
            // pass instead of stopping at the first, and the dialog stays open.
            if (Objects.requireNonNull(titleEditText.getText()).length() == 0 ||
                    Objects.requireNonNull(startEditText.getText()).length() == 0 ||
                    Objects.requireNonNull(endEditText.getText()).length() == 0) {
                if (Objects.requireNonNull(titleEditText.getText()).length() == 0) {
                    titleEditText.setError("Title field cannot be empty");
                }
                if (Objects.requireNonNull(startEditText.getText()).length() == 0) {
                    startEditText.setError("Starts field cannot be empty");
                }
                if (Objects.requireNonNull(endEditText.getText()).length() == 0) {
                    endEditText.setError("Ends field cannot be empty");
                }
            } else {
                if (Objects.requireNonNull(locationEditText.getText()).length() == 0) {
                    locationEditText.setText("");
                }
                if (Objects.requireNonNull(notesEditText.getText()).length() == 0) {
                    notesEditText.setText("");
                }

                // Initialize title and location fields
                title = Objects.requireNonNull(titleEditText.getText()).toString();
                location = Objects.requireNonNull(locationEditText.getText()).toString();


                if (dialogId == NEW_EVENT) {
                    // Save a UserAgenda object to the database
                    UserAgenda userAgenda = new UserAgenda();
                    userAgenda.setTitle(titleEditText.getText().toString());
                    userAgenda.setLocation(locationEditText.getText().toString());
                    // Dates are stored as strings in a fixed US-locale, 24-hour pattern, so 3:30
                    // PM is written as 15:30:00. The same strings are parsed back by getCalendar,
                    // so the record and the CalendarEvent carry the same values.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss", Locale.US);
                    String formattedStartDate = simpleDateFormat.format(startDate);
                    String formattedEndDate = simpleDateFormat.format(endDate);

                    Calendar startCalendar = getCalendar(formattedStartDate);
                    Calendar endCalendar = getCalendar(formattedEndDate);


                    userAgenda.setStartDate(formattedStartDate);
                    userAgenda.setEndDate(formattedEndDate);

                    userAgenda.setLocalAlert(alertSwitch.isChecked());
                    userAgenda.setDescription(Objects.requireNonNull(notesEditText.getText()).toString());

                    // insertToDb returns the new record's key. The CalendarEvent carries this key,
                    // which links it to the stored record.
                    String agendaKeyId = userAgenda.insertToDb(activity.getApplicationContext());

                    // Pass the new calendar event to the callback
                    CalendarEvent calendarEvent = new CalendarEvent(calendarId, title, location, startCalendar, endCalendar, -256, agendaKeyId);
                    NewEventDialog.this.mCB.updateEventList(calendarEvent);
                } else if (dialogId == UPDATE_EVENT) {
                    // Update UserAgenda object
                    updateUserAgenda.setTitle(titleEditText.getText().toString());
                    updateUserAgenda.setLocation(locationEditText.getText().toString());
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss", Locale.US);

                    String formattedStartDate = simpleDateFormat.format(startDate);
                    String formattedEndDate = simpleDateFormat.format(endDate);
                    Calendar startCalendar = getCalendar(formattedStartDate);
                    Calendar endCalendar = getCalendar(formattedEndDate);

                    updateUserAgenda.setStartDate(formattedStartDate);
                    updateUserAgenda.setEndDate(formattedEndDate);

                    updateUserAgenda.setLocalAlert(alertSwitch.isChecked());
                    updateUserAgenda.setDescription(notesEditText.getText().toString());
                    // Writes changes back into the record loaded in the constructor, so the
                    // CalendarEvent reuses that record's existing key rather than getting a new
                    // one.
                    updateUserAgenda.updateToDb(activity.getApplicationContext());

                    CalendarEvent calendarEvent = new CalendarEvent(calendarId, title, location, startCalendar, endCalendar, -256, updateUserAgenda.getKeyId());
                    NewEventDialog.this.mCB.updateEventList(calendarEvent);
                }
                // Reached only after a valid save in either mode.
                dismiss();
            }
        });

        // Loads the stored record into the fields. Each setText here fires that field's first
        // change event, which only sets its loaded flag, so just the user's later edits count as
        // changes.
        if (dialogId == UPDATE_EVENT) {
            deleteEventButton.setVisibility(View.VISIBLE);
            updateUserAgenda = UserAgenda.findUserAgendaInDbByKeyId(activity.getApplicationContext(), keyId);
            titleEditText.setText(updateUserAgenda.getTitle());
            locationEditText.setText(updateUserAgenda.getLocation());

            // The start field shows the whole converted string. The end field shows only tokens 1
            // and 2 of its space-split form, so the converted end string must contain at least
            // three space-separated parts.
            String newStartDate = Formatter.convertNewAgendaDate(updateUserAgenda.getStartDate(),
                    18);
            String newEndDate = (Formatter.convertNewAgendaDate(updateUserAgenda.getEndDate(),
                    18));
            String[] splitedNewEndDate = newEndDate.split(" ");
            String newEndTime = splitedNewEndDate[1] + " " + splitedNewEndDate[2];

            startEditText.setText(newStartDate);
            endEditText.setText(newEndTime);

            alertSwitch.setChecked(updateUserAgenda.isLocalAlert());
            // Set by hand because setChecked calls the listener only when the checked state
            // actually changes. When the stored alert is off, no event fires, and without this
            // line the user's first toggle would not be recorded.
            switchLoaded = true;
            notesEditText.setText(updateUserAgenda.getDescription());
            // Parsed from the stored strings so a save without picking new times still has both
            // dates, and so isEndDateCorrect has a start time to compare against.
            startDate = Formatter.parseDate(updateUserAgenda.getStartDate(), "yyyy-MM-dd HH:mm:ss");
            endDate = Formatter.parseDate(updateUserAgenda.getEndDate(), "yyyy-MM-dd HH:mm:ss");

        }
    }

    public AlertDialog.Builder getBuilder() {
        return builder;
    }


    /**
     * Back presses and outside touches cannot close the dialog, so closing goes through the
     * cancel, delete or save handlers. The transparent window background lets the layout's own
     * background show.
     */
    public AlertDialog build() {
        newEventAlertDialog = builder.create();
        newEventAlertDialog.setCancelable(false);
        Objects.requireNonNull(newEventAlertDialog.getWindow()).setBackgroundDrawableResource(R.color.transparent);
        return newEventAlertDialog;
    }

    public void dismiss() {
        newEventAlertDialog.dismiss();
    }

    /**
     * Parses a string produced by the save handler's pattern into a Calendar in the default zone.
     * The pattern stops at seconds, so any milliseconds in the original Date are dropped by this
     * round trip.
     */
    private Calendar getCalendar(String formattedDate) {
        Date date = Formatter.parseDate(formattedDate, "yyyy-MM-dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * Returns true only when all five text fields are empty; the alert switch is not checked.
     */
    private boolean areAllFieldsEmpty() {
        if (TextUtils.isEmpty(titleEditText.getText()) &&
                TextUtils.isEmpty(locationEditText.getText()) &&
                TextUtils.isEmpty(startEditText.getText()) &&
                TextUtils.isEmpty(endEditText.getText()) &&
                TextUtils.isEmpty(notesEditText.getText())) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Creates a new picker on each call and passes startOrEnd through, so the result is routed
     * back to the right field.
     */
    private void getDateAndTimePicker(int startOrEnd) {

        CustomDateTimeDialog customDateTimeDialog = new CustomDateTimeDialog(
                activity, startOrEnd);
        customDateTimeDialog.setOnDateTimeSelectedCallBack(this);
        customDateTimeDialog.build().show();
    }

    /**
     * Compares only the hour and minute of the day and ignores dates, since onDateTimeSelected
     * gives the end the start's date. With a start of 09:00 (540 minutes): an end of 08:50 (530)
     * fails as earlier, 09:05 (545) fails as shorter than 10 minutes, and 09:10 (550) passes. Any
     * error is shown in a dialog stored in cancelAlertDialog.
     */
    private boolean isEndDateCorrect(Date date) {

        Calendar startCalendar = GregorianCalendar.getInstance();
        startCalendar.setTime(startDate);
        int startHour = startCalendar.get(Calendar.HOUR_OF_DAY);
        int startMinute = startCalendar.get(Calendar.MINUTE);

        Calendar endCalendar = GregorianCalendar.getInstance();
        endCalendar.setTime(date);
        int endHour = endCalendar.get(Calendar.HOUR_OF_DAY);
        int endMinute = endCalendar.get(Calendar.MINUTE);

        int startTimeInMinutes = (startHour * 60) + startMinute;
        int endTimeInMinutes = (endHour * 60) + endMinute;

        if (startTimeInMinutes > endTimeInMinutes) {
            cancelAlertDialog = new CustomOkDialog(activity,
                    "Your start time must be before your end time").build();
            cancelAlertDialog.show();
            return false;
        } else if (endTimeInMinutes - startTimeInMinutes < 10) {
            cancelAlertDialog = new CustomOkDialog(activity,
                    "Your event must be at least 10 minutes long").build();
            cancelAlertDialog.show();
            return false;
        } else {
            return true;
        }

    }

    /**
     * Asks before dropping unsaved input; on YES the editor closes as well as the confirmation.
     */
    private void displayCancelDialog() {
        CustomCancelDialog customCancelDialog = new CustomCancelDialog(activity,
                "Cancelling the event will not save any changes that you have made. " +
                        "Are you sure you want to continue?");
        customCancelDialog.setOnYesNoClickCallBack(which -> {
            if (which == CustomCancelDialog.YES) {
                dismiss();
            }
            cancelAlertDialog.dismiss();
        });
        cancelAlertDialog = customCancelDialog.build();
        cancelAlertDialog.show();
    }

    /**
     * updateEventList receives the event after each successful save; refreshMyAgenda is called
     * only after a delete.
     */
    public interface NewEventDialogCallback {
        void updateEventList(CalendarEvent calendarEvent);

        void refreshMyAgenda();
    }

    /**
     * The startDate parameter hides the field of the same name and holds the picked value's
     * display text for whichever field was picked; date holds the picked instant.
     */
    @SuppressLint("SimpleDateFormat")
    @Override
    public void onDateTimeSelected(String startDate, Date date, int startOrEnd) {
        if (startOrEnd == START_TEXT_FIELD) {
            // Setting a new start clears the end, so the end must be picked again for the new
            // start.
            startEditText.setText(startDate);
            this.startDate = date;
            endEditText.setText("");
            // A previous end may not suit the new start, so it is cleared and must be picked
            // again.
            this.endDate = null;
        } else if (startOrEnd == END_TEXT_FIELD) {
            // A rejected end leaves the end field and endDate unchanged.
            if (isEndDateCorrect(date)) {
                // Builds the end from the start field's first token (its date) and the picked
                // text's tokens 1 and 2 (time and marker). For example, a start field of "D 09:00
                // AM" and a pick of "X 10:30 AM" give an end field of "10:30 AM" and a string to
                // parse of "D 10:30 AM".
                String[] startDateArray = Objects.requireNonNull(startEditText.getText()).toString()
                        .split(" ");
                String[] endDateArray = startDate.split(" ");
                String endDateText = startDateArray[0] + " " + endDateArray[1] + " " + endDateArray[2];
                String endDateTimeText = endDateArray[1] + " " + endDateArray[2];
                this.endEditText.setText(endDateTimeText);

                // The date part may be in either of two layouts, depending on whether the start
                // field was filled by the picker or by the update-mode loader. The slash form is
                // tried first, then the dashed form; if both fail, endDate ends up null.
                SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);

                Date myEndDate = null;

                try {
                    myEndDate = formatter.parse(endDateText);
                } catch (ParseException e) {
                    e.printStackTrace();
                    formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.US);
                    try {
                        myEndDate = formatter.parse(endDateText);
                    } catch (ParseException ex) {
                        ex.printStackTrace();
                    }
                }
                this.endDate = myEndDate;

            }
        }
    }
}
