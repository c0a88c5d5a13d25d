/*
 * Robolectric tests that run the medicine reminder app end to end. Saving a prescription schedules
 * daily repeating alarms, which are read back from the shadow AlarmManager, and the today screen
 * groups the stored doses by time. With nothing stored, that screen shows a placeholder instead. A
 * fired alarm is then followed from receiver to service to notification.
 */
package nullpointer.medipres.model;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import nullpointer.medipres.R;
import nullpointer.medipres.activity.AddMedicineActivity;
import nullpointer.medipres.activity.TodayMedicineActivity;

import static nullpointer.medipres.TestSupport.addMedicine;
import static nullpointer.medipres.TestSupport.openAddMedicine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DoseReminderTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads back every alarm set through the app's AlarmManager. The list is empty until some code
     * schedules one.
     */
    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /**
     * Each row here is a plain view, so this helper pulls a label's text by id without keeping the
     * view.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void savingAPrescriptionSetsADailyAlarmForEachUsedSlotAndTodayListsTheDosesByTime() {
        // The preference is written before the activity opens, so that this slot reads as 12:00
        // PM. The other alarms land at 9:00 without any stored time.
        app.getSharedPreferences("medi_time", Context.MODE_PRIVATE).edit().putString("medi_time2", "12:00 PM").commit();
        AddMedicineActivity activity = openAddMedicine("NULL");
        ((EditText) activity.findViewById(R.id.editTitle)).setText("Cold");
        addMedicine(activity, "Panadol", "2", "1", "");
        addMedicine(activity, "Zyrtec", "1", "", "");
        shadowOf(activity).clickMenuItem(R.id.action_done);

        List<Integer> hours = new ArrayList<>();
        for (ScheduledAlarm alarm : alarms()) {
            // Every alarm must repeat once a day, not just fire once.
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            // Each time is packed as hour*100+minute, so 12:00 becomes 1200 and 9:05 becomes 905.
            // This lets plain integer sorting order the times.
            hours.add(at.get(Calendar.HOUR_OF_DAY) * 100 + at.get(Calendar.MINUTE));
        }
        // The order in which the alarms were scheduled is not asserted, so the list is sorted
        // before it is compared.
        hours.sort(null);
        assertEquals(List.of(900, 900, 1200), hours);

        TodayMedicineActivity today = Robolectric.buildActivity(TodayMedicineActivity.class).setup().get();
        ListView groups = (ListView) today.findViewById(R.id.reminderlist);
        // The three alarms fall into two groups, 09:00 and 12:00, so the outer list has two rows.
        assertEquals(2, groups.getAdapter().getCount());

        // Passing null as the convertView makes the adapter build a fresh row. Index 0 is the
        // earliest group.
        View nine = groups.getAdapter().getView(0, null, groups);
        assertEquals("09:00 AM", text(nine, R.id.mediGetTime));
        ListView doses = (ListView) nine.findViewById(R.id.reminderlist);
        assertEquals(2, doses.getAdapter().getCount());
        // Zyrtec comes first within the 09:00 group, ahead of the second 09:00 dose.
        View dose = doses.getAdapter().getView(0, null, doses);
        assertEquals("Zyrtec", text(dose, R.id.txtMediName));
        assertEquals("1 Piece", text(dose, R.id.timeQue));
        assertEquals("(Before Eating)", text(dose, R.id.mediGetTime));

        View noon = groups.getAdapter().getView(1, null, groups);
        assertEquals("12:00 PM", text(noon, R.id.mediGetTime));
        ListView noonDoses = (ListView) noon.findViewById(R.id.reminderlist);
        assertEquals("Panadol", text(noonDoses.getAdapter().getView(0, null, noonDoses), R.id.txtMediName));
    }

    @Test
    public void todayShowsItsPlaceholderWhenNothingIsStored() {
        TodayMedicineActivity today = Robolectric.buildActivity(TodayMedicineActivity.class).setup().get();
        assertEquals(View.VISIBLE, today.findViewById(R.id.linerEmpty).getVisibility());
        assertEquals(View.GONE, today.findViewById(R.id.listScroll).getVisibility());
    }

    @Test
    public void doseAlarmStartsReminderServiceWhoseNotificationOpensTodaysMedicines() {
        new ReminderManager(app).setReminder("dose1", Calendar.getInstance(), 1);
        // This is the intent the alarm's PendingIntent would deliver. Handing it to the receiver
        // stands for the alarm going off.
        Intent fired = shadowOf(alarms().get(0).operation).getSavedIntent();

        new OnAlarmReceiver().onReceive(app, fired);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ReminderService.class.getName(), service.getComponent().getClassName());
        // The third argument to setReminder comes back as the "_mood" extra, and -1 is returned
        // only if the extra is missing.
        assertEquals(1, service.getIntExtra("_mood", -1));
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // The receiver takes a wake lock before the service runs.
        assertTrue(lock.isHeld());

        // handleIntent runs the service's work at once on this thread. The lock is therefore
        // released before the next assertion checks it.
        Robolectric.buildIntentService(ReminderService.class, service).create().handleIntent();
        assertFalse(lock.isHeld());
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("Time for take Medicine", notification.extras.getString(Notification.EXTRA_TITLE));
        // Tapping the notification opens the today screen.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(TodayMedicineActivity.class.getName(), open.getComponent().getClassName());
    }
}
