/*
 * The screen holds two Calendar fields, startCalendar and endCalendar, which stay null until a
 * time is loaded or picked. The button listeners call back into the package-private methods below.
 * Save first checks the input in confirmDelete, then asks for confirmation, and only a confirmed
 * answer reaches sendBeaconMessages, which writes the fields and hands the appointment on. Cancel,
 * and the up button, go through a confirmation dialog as well.
 */
package com.telrerix.eventsential.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telrerix.eventsential.Appointment;
import com.telrerix.eventsential.R;
import com.telrerix.eventsential.dialogs.ConfirmCallback;
import com.telrerix.eventsential.dialogs.ConfirmDialogFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

/**
 * Creates a personal appointment, or edits or deletes the one named by the "AppointmentID" extra.
 * It is stored locally and sent to the server through ApplicationManager.saveAppointment and
 * deactivateAppointment. Start and end are picked with a date then a time dialog, in the event's
 * time zone.
 */
public class AppointmentEditActivity extends InnerActivity {
    /**
     * A template set to the event's time zone. The start and end calendars are cloned from it so
     * that both share that zone.
     */
    Calendar calendar;
    /**
     * null means no time has been set. Save validation relies on this null.
     */
    Calendar startCalendar = null;
    Calendar endCalendar = null;
    TextView startTimeText;
    TextView endTimeText;
    private EditText nameText;
    private EditText locationText;
    private EditText detailsText;
    private Appointment appointment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointmentedit);

        if (eventLoadFailed) {
            finish();
        } else {
            nameText = (EditText) findViewById(R.id.appointmentName);
            locationText = (EditText) findViewById(R.id.appointmentLocation);
            detailsText = (EditText) findViewById(R.id.appointmentDetails);
            startTimeText = (TextView) findViewById(R.id.appointmentStartTime);
            endTimeText = (TextView) findViewById(R.id.appointmentEndTime);
            Button saveButton = (Button) findViewById(R.id.save);
            Button cancelButton = (Button) findViewById(R.id.cancel);
            Button deleteButton = (Button) findViewById(R.id.delete);

            int toolbarColor = ContextCompat.getColor(this, R.color.ESBlue);
            // The default blue is used unless the selected event has a branding colour.
            if (getSessionId().getSelectedEvent().getBrandingColor() != null) {
                toolbarColor = getSessionId().getSelectedEvent().getBrandingColor();
            }
            ActionBar actionBar = setupToolbar((Toolbar) findViewById(R.id.toolbar), toolbarColor, true);

            // Uses the event's time zone when it has one, and the device's default zone otherwise.
            calendar = Calendar.getInstance(getSessionId().getSelectedEvent().getTimeZone() != null
                    ? getSessionId().getSelectedEvent().getTimeZone() : java.util.TimeZone.getDefault());
            // Clones of the template start with zero seconds and milliseconds. setTime on a loaded
            // appointment replaces the whole instant, so those values come from the stored time
            // instead.
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            // An id of 0 means a new appointment. An id that loads nothing also leaves appointment
            // null, so the screen behaves as a create screen.
            long appointmentId = getIntent().getLongExtra("AppointmentID", 0);
            if (appointmentId != 0) {
                appointment = getSessionId().getDaoSession().getAppointmentDao().load(appointmentId);
            }

            // Medium date and short time, formatted in the calendar's zone so the text matches the
            // event zone, not the device zone.
            DateFormat format = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.SHORT);
            format.setTimeZone(calendar.getTimeZone());
            if (appointment != null) {
                nameText.setText(appointment.getName());
                locationText.setText(appointment.getLocation());
                detailsText.setText(appointment.getDetails());
                if (appointment.getStartTime() != null) {
                    // A clone, so the start time gets its own Calendar in the event zone instead
                    // of changing the template.
                    startCalendar = (Calendar) calendar.clone();
                    startCalendar.setTime(appointment.getStartTime());
                    startTimeText.setText(format.format(appointment.getStartTime()));
                }
                if (appointment.getEndTime() != null) {
                    endCalendar = (Calendar) calendar.clone();
                    endCalendar.setTime(appointment.getEndTime());
                    endTimeText.setText(format.format(appointment.getEndTime()));
                }
                // Delete is offered only when an existing appointment was loaded.
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setVisibility(View.GONE);
            }
            if (actionBar != null) {
                actionBar.setTitle(appointment != null ? R.string.AppointmentEditTitle : R.string.AppointmentNewTitle);
            }

            startTimeText.setOnClickListener(new AppointmentStartDateClickListener(this));
            endTimeText.setOnClickListener(new AppointmentEndDateClickListener(this));
            saveButton.setOnClickListener(new AppointmentEditSaveClickListener(this));
            cancelButton.setOnClickListener(new AppointmentEditCancelClickListener(this));
            deleteButton.setOnClickListener(new AppointmentEditDetailsClickListener(this));
        }
    }

    /** Cancel: asks whether to leave without saving; confirming closes the screen. */
    void reprocessKnownRegions() {
        // Nothing is discarded until the user confirms. The dialog's listener closes the screen.
        showConfirmDialog(R.string.AppointmentDiscardTitle, R.string.AppointmentDiscardMessage,
                new AppointmentEditFinishDialogListener(this));
    }

    /** Delete: cancels the stored appointment and closes the screen. */
    void launchAnnouncements() {
        // With no stored appointment this does nothing, and the screen stays open.
        if (appointment != null) {
            getSessionId().deactivateAppointment(appointment);
            // RESULT_OK tells the calling screen that the stored appointments changed.
            setResult(RESULT_OK);
            finish();
        }
    }

    /** Save: checks the input, then asks for confirmation before storing. */
    void confirmDelete() {
        // The checks run in order: a non-blank name, then both times set, then end strictly after
        // start. For example, a start and end both at 10:00 fail the last check, because after()
        // is false for equal times.
        if (TextUtils.isEmpty(nameText.getText().toString().trim())) {
            Toast.makeText(this, R.string.AppointmentErrorNoName, Toast.LENGTH_SHORT).show();
        } else if (startCalendar == null || endCalendar == null) {
            Toast.makeText(this, R.string.AppointmentErrorNoTime, Toast.LENGTH_SHORT).show();
        } else if (!endCalendar.after(startCalendar)) {
            Toast.makeText(this, R.string.AppointmentErrorEndBeforeStart, Toast.LENGTH_SHORT).show();
        } else {
            // Storing happens only from this dialog's listener, after the checks above have
            // passed.
            showConfirmDialog(R.string.AppointmentSaveTitle, R.string.AppointmentSaveMessage,
                    new AppointmentEditSaveDialogListener(this));
        }
    }

    /** Stores the appointment locally, sends it to the server and closes the screen. */
    void sendBeaconMessages() {
        // One timestamp is used both as the creation time of a new appointment and as updatedOn,
        // so the two match.
        Date now = new Date();
        if (appointment == null) {
            // A new appointment gets a fresh random UUID string as its second argument and the
            // selected event's id as its fourth. The remaining values are given here or set just
            // below.
            appointment = new Appointment(null, UUID.randomUUID().toString(), null,
                    getSessionId().getSelectedEvent().getId(), null, null, null, null, null, null, null,
                    true, now, true);
        }
        // Name and location are trimmed. Details are kept exactly as typed.
        appointment.setName(nameText.getText().toString().trim());
        appointment.setLocation(locationText.getText().toString().trim());
        appointment.setDetails(detailsText.getText().toString());
        // Both calendars must be non-null here. confirmDelete guarantees this, but calling this
        // method directly without times throws NullPointerException.
        appointment.setStartTime(startCalendar.getTime());
        appointment.setEndTime(endCalendar.getTime());
        // Set on every save, so saving an existing appointment also marks it active and modified
        // again.
        appointment.setIsActive(true);
        appointment.setIsModified(true);
        appointment.setUpdatedOn(now);
        getSessionId().saveAppointment(appointment);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Every confirmation on this screen uses this builder: no icon, Yes and No buttons, and the
     * given callback receives the answer.
     */
    private void showConfirmDialog(int titleId, int messageId, ConfirmCallback callback) {
        ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance();
        Bundle args = new Bundle();
        args.putInt("iconId", 0);
        args.putString("title", getString(titleId));
        args.putString("message", getString(messageId));
        args.putString("yesButtonText", getString(R.string.Yes));
        args.putString("noButtonText", getString(R.string.No));
        dialog.setArguments(args);
        dialog.setListener(callback);
        dialog.show(getSupportFragmentManager(), "YesNoDialogFragment");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The up button behaves like Cancel, asking before the screen closes.
        if (menuItem.getItemId() == android.R.id.home) {
            reprocessKnownRegions();
            return true;
        }
        // Any other item is handled by the parent class.
        return super.onOptionsItemSelected(menuItem);
    }
}
