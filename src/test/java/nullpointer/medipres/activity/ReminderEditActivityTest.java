/*
 * Exercises the reminder editor together with the alarm it schedules, the Reminder tab list and
 * the service that runs when the alarm fires. Tests create reminders through the screen with
 * makeReminder or by inserting them into the database. They then check the stored row, the alarms
 * the shadow alarm manager has recorded and the list rows. Row actions go through openRowMenu,
 * which opens the Reminder tab on a fresh launch first.
 */
package nullpointer.medipres.activity;

import android.app.AlarmManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Calendar;
import java.util.List;

import nullpointer.medipres.R;
import nullpointer.medipres.database.ReminderListDatabase;
import nullpointer.medipres.model.ReminderBase;
import nullpointer.medipres.model.ReminderService;

import static android.os.Looper.getMainLooper;
import static nullpointer.medipres.TestSupport.listOf;
import static nullpointer.medipres.TestSupport.openTab;
import static nullpointer.medipres.TestSupport.pickTime;
import static nullpointer.medipres.TestSupport.pressDialogButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReminderEditActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ReminderListDatabase db = new ReminderListDatabase(app);

    private ReminderEditActivity open(Intent intent) {
        return Robolectric.buildActivity(ReminderEditActivity.class, intent).setup().get();
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Gives local-time epoch milliseconds, with months counted from zero as Calendar.JANUARY is.
     * Milliseconds are cleared because getInstance starts from the current time, which would
     * otherwise leave up to 999 ms and break equality with an alarm's trigger time.
     */
    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day, hour, minute, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** Makes a reminder on the screen, on 15 Jan 2030 at 12:05. */
    private ReminderEditActivity makeReminder(String title) {
        // Passing no intent is how these tests open the editor for a new reminder.
        ReminderEditActivity activity = open(null);
        ((EditText) activity.findViewById(R.id.editTitle)).setText(title);
        ((EditText) activity.findViewById(R.id.editDetail)).setText("Ask about the X-ray");
        activity.findViewById(R.id.reminder_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2030, Calendar.JANUARY, 15);
        // The date dialog's OK applies the date; the time then goes through the shared helper,
        // which also runs pending main-thread work.
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        activity.findViewById(R.id.reminder_time).performClick();
        pickTime(12, 5);
        // Saves through the done action; the activity is returned so callers can check whether it
        // finished.
        shadowOf(activity).clickMenuItem(R.id.action_done);
        return activity;
    }

    private View openRowMenu(int item) throws Exception {
        // Tab 1 is the Reminder tab; the list is returned so callers can check its adapter after
        // the action.
        ListView list = listOf(openTab(1), R.id.reminderlist);
        View row = list.getChildAt(0);
        row.findViewById(R.id.listDropDown).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        shadowOf(getMainLooper()).idle();
        return list;
    }

    @Test
    public void newReminderIsStoredWithAOneShotAlarmAndListed() throws Exception {
        ReminderEditActivity activity = makeReminder("Dentist");
        assertTrue(activity.isFinishing());

        ReminderBase stored = db.getAllData().get(0);
        assertEquals("Dentist", stored.getTitle());
        // Date and time are stored as one 24-hour text, while the list below shows the same 12:05
        // as "12:05:00 PM".
        assertEquals("2030-01-15 12:05:00", stored.getDateTime());
        assertEquals("true", stored.getActive());
        // Exactly one alarm, at the picked local time, with interval 0, which the shadow reports
        // for an alarm that does not repeat.
        assertEquals(1, alarms().size());
        assertEquals(at(2030, Calendar.JANUARY, 15, 12, 5), alarms().get(0).getTriggerAtMs());
        assertEquals(0, alarms().get(0).getIntervalMs());

        View row = listOf(openTab(1), R.id.reminderlist).getChildAt(0);
        assertEquals("Dentist", text(row, R.id.txtTitle));
        assertEquals("2030-01-15", text(row, R.id.txtDate));
        assertEquals("12:05:00 PM", text(row, R.id.txtTime));
        // Full opacity marks an active reminder; inactive ones show at 0.5.
        assertEquals(1f, row.getAlpha(), 0f);
    }

    @Test
    public void emptyTitleIsRefused() {
        ReminderEditActivity activity = open(null);
        shadowOf(activity).clickMenuItem(R.id.action_done);
        // With no title the editor sets an error, stays open and stores neither a row nor an
        // alarm.
        assertEquals("Set a title", ((EditText) activity.findViewById(R.id.editTitle)).getError().toString());
        assertFalse(activity.isFinishing());
        assertTrue(db.getAllData().isEmpty());
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void editLoadsTheReminderAndStoresTheNewTitleAndTime() throws Exception {
        makeReminder("Dentist");
        openRowMenu(R.id.menuEdit);
        ReminderEditActivity activity = open(shadowOf(app).getNextStartedActivity());
        EditText title = (EditText) activity.findViewById(R.id.editTitle);
        assertEquals("Dentist", title.getText().toString());
        // The editor shows the stored date as "15 Jan 2030", a different form from the stored one.
        assertEquals("15 Jan 2030", text(activity.getWindow().getDecorView(), R.id.reminder_date));

        title.setText("Dentist, second visit");
        activity.findViewById(R.id.reminder_time).performClick();
        // 0:40 is stored as "00:40:00" and the alarm moves to that time; one alarm remains, so
        // editing replaces the old alarm instead of adding a second.
        pickTime(0, 40);
        shadowOf(activity).clickMenuItem(R.id.action_done);

        ReminderBase stored = db.getAllData().get(0);
        assertEquals(1, db.getAllData().size());
        assertEquals("Dentist, second visit", stored.getTitle());
        assertEquals("2030-01-15 00:40:00", stored.getDateTime());
        assertEquals(1, alarms().size());
        assertEquals(at(2030, Calendar.JANUARY, 15, 0, 40), alarms().get(0).getTriggerAtMs());
    }

    @Test
    public void deleteAndYesCancelsTheAlarmAndRemovesTheRow() throws Exception {
        makeReminder("Dentist");
        ListView list = (ListView) openRowMenu(R.id.menuDelete);
        // The test expects this press to finish the delete: the alarm cancelled, and the row gone
        // from the database and from the list returned by openRowMenu.
        pressDialogButton(DialogInterface.BUTTON_NEGATIVE);

        assertTrue(alarms().isEmpty());
        assertTrue(db.getAllData().isEmpty());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void firedReminderNotifiesWithItsTextOpensTheAppAndTurnsInactive() throws Exception {
        // insertData returns the new row's id, which the fired intent carries under "_id".
        String id = db.insertData(new ReminderBase(null, "Dentist", "Ask about the X-ray", "2030-01-15 12:05:00", "true"));
        Intent fired = new Intent(app, ReminderService.class).putExtra("_id", id).putExtra("_mood", 0);
        // Runs the service's intent handling directly on this thread, so its effects are in place
        // when the next lines read them.
        Robolectric.buildIntentService(ReminderService.class, fired).create().handleIntent();

        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("Dentist", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ask about the X-ray", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // After firing, the reminder is stored inactive and its row on the Reminder tab is dimmed
        // to 0.5.
        assertEquals("false", db.getReminder(id).getActive());
        assertEquals(0.5f, listOf(openTab(1), R.id.reminderlist).getChildAt(0).getAlpha(), 0f);
    }
}
