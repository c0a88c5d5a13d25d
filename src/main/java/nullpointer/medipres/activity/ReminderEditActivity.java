/*
 * Edits one reminder through a form. onCreate fills the title, detail and a shared Calendar,
 * either from the stored row or from the present time. The date and time pickers change that
 * Calendar in place, and the done action writes it back through ReminderListDatabase and sets the
 * alarm with ReminderManager. currentId stays null until the first save, which is how the save
 * step tells a new reminder from an edit.
 */
package nullpointer.medipres.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import info.hoang8f.widget.FButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import nullpointer.medipres.R;
import nullpointer.medipres.database.ReminderListDatabase;
import nullpointer.medipres.model.ReminderBase;
import nullpointer.medipres.model.ReminderManager;

/**
 * Makes a new one-off reminder, or edits the one named by the extra "_id", and sets its alarm.
 */
public class ReminderEditActivity extends AppCompatActivity {

    // The date part holds no space: ReminderCustomList splits the text at the space.
    private static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private Toolbar toolbar;
    private EditText editTitle;
    private EditText editDetail;
    private FButton mDateButton, mTimeButton;

    ReminderListDatabase db;
    /**
     * Null for a new reminder; after insertData it holds the new row id, so the alarm and any
     * later save use that id.
     */
    String currentId;
    /**
     * The single source of the chosen date and time, read by showDateTime, the pickers and the
     * save step.
     */
    private Calendar mCalendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder_edit);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        editTitle = (EditText) findViewById(R.id.editTitle);
        editDetail = (EditText) findViewById(R.id.editDetail);
        mDateButton = (FButton) findViewById(R.id.reminder_date);
        mTimeButton = (FButton) findViewById(R.id.reminder_time);
        db = new ReminderListDatabase(this);

        toolbar.setTitle("Reminder");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mCalendar = Calendar.getInstance();
        // Seconds and milliseconds are cleared so a new reminder lands on the minute and the
        // stored text ends in :00.
        mCalendar.set(Calendar.SECOND, 0);
        mCalendar.set(Calendar.MILLISECOND, 0);

        //Load the reminder to edit
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.getString("_id") != null) {
            currentId = bundle.getString("_id");
            ReminderBase reminder = db.getReminder(currentId);
            editTitle.setText(reminder.getTitle());
            editDetail.setText(reminder.getDetail());
            try {
                // On a parse failure the Calendar keeps the present time with seconds cleared, and
                // the form still opens.
                mCalendar.setTime(DATE_TIME_FORMAT.parse(reminder.getDateTime()));
            } catch (ParseException e) {
                Log.e("--reminder date--", "" + e.getMessage());
            }
        }
        showDateTime();

        mDateButton.setButtonColor(Color.parseColor("#7646FF"));
        mDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(ReminderEditActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Only year, month and day change here; the hour and minute already chosen
                        // are kept.
                        mCalendar.set(year, monthOfYear, dayOfMonth);
                        showDateTime();
                    }
                }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        mTimeButton.setButtonColor(Color.parseColor("#7646FF"));
        mTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The final false opens the time picker in 12-hour mode, matching the hh:mm a text
                // of the time button.
                new TimePickerDialog(ReminderEditActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        mCalendar.set(Calendar.HOUR_OF_DAY, selectedHour);
                        mCalendar.set(Calendar.MINUTE, selectedMinute);
                        showDateTime();
                    }
                }, mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE), false).show();
            }
        });
    }

    /**
     * Refreshes both buttons from mCalendar; for 14:05 the time button reads 02:05 PM in an
     * English locale.
     */
    private void showDateTime() {
        mDateButton.setText(new SimpleDateFormat("dd MMM yyyy").format(mCalendar.getTime()));
        mTimeButton.setText(new SimpleDateFormat("hh:mm a").format(mCalendar.getTime()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_new_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Nothing is saved when leaving this way.
                NavUtils.navigateUpFromSameTask(this);
                finish();
                return true;
            case R.id.action_done:
                // A reminder needs a title; without one the error is shown and the screen stays
                // open.
                if (editTitle.getText().length() > 0) {
                    // Active is always saved as "true", so editing a switched-off reminder
                    // switches it back on.
                    ReminderBase reminder = new ReminderBase(currentId, editTitle.getText().toString(),
                            editDetail.getText().toString(), DATE_TIME_FORMAT.format(mCalendar.getTime()), "true");
                    // insertData ignores the null id in the object and gives back the new one;
                    // editData rewrites the row with the current id.
                    if (currentId == null) currentId = db.insertData(reminder);
                    else db.editData(reminder);

                    // The alarm is set on every save, new or edited, under the reminder's id with
                    // last argument 0; MedicineRemindDatabase sets its dose alarms with 1.
                    new ReminderManager(this).setReminder(currentId, mCalendar, 0);

                    NavUtils.navigateUpFromSameTask(this);
                    finish();
                } else editTitle.setError("Set a title");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
