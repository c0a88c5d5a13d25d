/*
 * Builds and posts a notification when doReminderWork receives an alarm intent carrying the "_id"
 * and "_mood" extras set by ReminderManager. Mode 0 loads the reminder row for the id, shows its
 * title and detail, opens MainActivity on tap, and then marks the row inactive. Mode 1 shows fixed
 * text and opens TodayMedicineActivity. Any other mode posts nothing. Both branches use
 * notification id 1, so a new notification replaces one that is still showing.
 */
package nullpointer.medipres.model;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;

import nullpointer.medipres.R;
import nullpointer.medipres.activity.MainActivity;
import nullpointer.medipres.activity.TodayMedicineActivity;
import nullpointer.medipres.database.MedicineRemindDatabase;
import nullpointer.medipres.database.ReminderListDatabase;

//Our service extends upon the WakeReminderIntentService class
public class ReminderService extends WakeReminderIntentService {

    private ReminderListDatabase mDbHelper;
    private MedicineRemindDatabase mMediDbHelper;
    /**
     * Holds the default notification sound, looked up again on every call of doReminderWork.
     */
    private Uri sound;

    public ReminderService() {
        super("ReminderService");
    }

    //This is where our task will happen
    //This method will be executed when the intent received and the phone is awake
    @Override
    void doReminderWork(Intent intent) {

        sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // getExtras() is assumed to be non-null here; an intent with no extras would fail at this
        // line.
        String rowId = intent.getExtras().getString("_id");
        // Bundle.getInt returns 0 when the key is absent, so an intent without "_mood" takes the
        // one-off branch.
        int mood = intent.getExtras().getInt("_mood");

        // Fresh database helpers are created on each call, with the service as their context.
        mDbHelper = new ReminderListDatabase(this);
        mMediDbHelper = new MedicineRemindDatabase(this);

        if(mood==0) {
            Intent openIntent = new Intent(getApplicationContext(), MainActivity.class);
            PendingIntent pIntent = PendingIntent.getActivity(this, 0, openIntent, 0);

            // The row id is the taskId that ReminderManager stored in the "_id" extra; the result
            // is used without a null check.
            ReminderBase mReminderBase = mDbHelper.getReminder(rowId);
            Notification mNotify = new Notification.Builder(this)
                    .setContentTitle(mReminderBase.getTitle())
                    .setContentText(mReminderBase.getDetail())
                    .setSmallIcon(R.drawable.ic_launcher_white)
                    .setLargeIcon(
                            BitmapFactory.decodeResource(
                                    getResources(),
                                    R.drawable.ic_launcher_mid))
                    .setContentIntent(pIntent)
                    .setSound(sound)
                    .addAction(0, "Click to Open MediPres App!", pIntent).build();
            // Auto-cancel removes the notification from the shade once the user taps it.
            mNotify.flags |= Notification.FLAG_AUTO_CANCEL;
            mNM.notify(1, mNotify);

            // A one-off alarm will not fire again, so the row is marked inactive with the string
            // "false" once the notification is posted.
            mDbHelper.updateActive(rowId, "false");
        }else if(mood==1){
            // Daily medicine reminders carry no row data, so the text is fixed and a tap opens
            // TodayMedicineActivity.
            Intent openIntent = new Intent(getApplicationContext(), TodayMedicineActivity.class);
            PendingIntent pIntent = PendingIntent.getActivity(this, 0, openIntent, 0);

            Notification mNotify = new Notification.Builder(this)
                    .setContentTitle("Time for take Medicine")
                    .setContentText("To know more about medicine detail.")
                    .setSmallIcon(R.drawable.ic_launcher_white)
                    .setLargeIcon(
                            BitmapFactory.decodeResource(
                                    getResources(),
                                    R.drawable.ic_launcher_mid))
                    .setContentIntent(pIntent)
                    .setSound(sound)
                    .addAction(0, "Click to Open MediPres App!", pIntent).build();
            mNotify.flags |= Notification.FLAG_AUTO_CANCEL;
            // There is no database update here because the daily alarm keeps repeating.
            mNM.notify(1, mNotify);
        }
    }
}
