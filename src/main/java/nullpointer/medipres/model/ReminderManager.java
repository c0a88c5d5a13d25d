/*
 * Schedules and cancels broadcasts to OnAlarmReceiver through the system AlarmManager, and the
 * task id placed in the intent action identifies each alarm. setReminder stores the id and a mode
 * flag as extras. Mode 0 fires once, and any other mode repeats daily. cancelReminder rebuilds an
 * intent with the same action and request code 0 so the platform matches it to the scheduled
 * PendingIntent.
 */
package nullpointer.medipres.model;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class ReminderManager {
    private Context mContext;
    private AlarmManager mAlarmManager;

    public ReminderManager(Context context) {
        mContext = context;
        mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    }

    public void setReminder(String taskId, Calendar when, int mood){
        Intent i = new Intent(mContext, OnAlarmReceiver.class);
        // Request code 0 is shared by every alarm and extras are ignored when PendingIntents are
        // matched, so this action is what keeps one task's alarm apart from another's.
        i.setAction(taskId);
        i.putExtra("_id", taskId);
        if(mood==0){
            i.putExtra("_mood", 0);
            // Scheduling the same taskId again matches the existing PendingIntent, so its extras
            // are updated and the earlier alarm is replaced.
            PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            mAlarmManager.set(AlarmManager.RTC_WAKEUP, when.getTimeInMillis(),pi);
        }else{
            i.putExtra("_mood", 1);
            PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            // The first trigger is at the given time, then once every day after it; for example,
            // 08:00 today and then 08:00 each following day.
            mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, when.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
        }

    }

    public void cancelReminder(String taskId){
        //Same work of setReminder() here but instead of setting we cancel it
        Intent i = new Intent(mContext, OnAlarmReceiver.class);
        i.setAction(taskId);
        // Flags 0 are enough for cancelling because matching looks at the component and action,
        // not the extras.
        PendingIntent displayIntent = PendingIntent.getBroadcast(mContext, 0, i, 0);
        mAlarmManager.cancel(displayIntent);

    }
}
