package nullpointer.medipres.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarms that ReminderManager sets and hands them to ReminderService, holding the
 * wake lock until the service has done its work.
 */
public class OnAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        WakeReminderIntentService.acquireStaticLock(context);

        Intent i = new Intent(context, ReminderService.class);
        i.putExtra("_id", intent.getExtras().getString("_id"));
        i.putExtra("_mood", intent.getExtras().getInt("_mood"));
        context.startService(i);
    }
}
