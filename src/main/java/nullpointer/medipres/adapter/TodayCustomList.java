/*
 * Shows today's medicine schedule, with one row per clock time. Each entry in result is a JSON
 * array of reminders, which getView parses with Gson. The time shown is taken from the first
 * reminder, and all the reminders are passed to a new TodayCustomListChild that fills the nested
 * list in the row.
 */
package nullpointer.medipres.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import nullpointer.medipres.R;
import nullpointer.medipres.model.MediReminderBase;
import nullpointer.medipres.model.MedicineListTime;

public class TodayCustomList extends ArrayAdapter<String> {

    List<String> result = new ArrayList<>();
    ArrayAdapter<MedicineListTime> adapter;
    private final Activity context;
    String singleRow;


    public TodayCustomList(Activity context, List<String> result) {
        super(context, R.layout.activity_today_medicine_item, result);
        this.context = context;
        this.result = result;
    }

    /**
     * Scratch values for getTimeString, overwritten on every call.
     */
    int hour;
    int minute;


    static class ViewHolder {
        protected TextView mediGetTime;
        protected ListView reminderlist;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        final View rowView;
        LayoutInflater inflater = context.getLayoutInflater();
        rowView = inflater.inflate(R.layout.activity_today_medicine_item, null, true);

        // configure view holder
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.mediGetTime = (TextView) rowView.findViewById(R.id.mediGetTime);
        viewHolder.reminderlist = (ListView) rowView.findViewById(R.id.reminderlist);

        // Assign data
        Gson gson = new Gson();
        Type type = new TypeToken<List<MediReminderBase>>() {
        }.getType();
        // The row's JSON must be a non-empty array, because reminders.get(0) supplies the one time
        // shown for the whole row.
        List<MediReminderBase> reminders = gson.fromJson(result.get(position), type);
        viewHolder.mediGetTime.setText(getTimeString(reminders.get(0).getCalendar()));

        List<String> id = new ArrayList<>();
        for (MediReminderBase reminder : reminders) {
            // Ids are inserted at the front, so this list is reversed relative to reminders. The
            // child adapter only takes its row count from it and reads row contents from reminders
            // by position.
            id.add(0,reminder.getId());
        }

        // A new child adapter is created every time the row is bound.
        TodayCustomListChild adapter = new TodayCustomListChild(context, id, reminders);
        viewHolder.reminderlist.setAdapter(adapter);

        return rowView;
    }

    //Get clock time
    private String getTimeString(Calendar mcurrentTime) {
        // Builds a zero-padded 12-hour "hh:mm AM/PM" string. For example, 13:07 becomes hour 1,
        // PM, giving "01:07 PM", and 0:45 becomes hour 12, AM, giving "12:45 AM".
        hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        minute = mcurrentTime.get(Calendar.MINUTE);
        String selectTime = "";
        boolean AM_PM = false;
        if (hour >= 12) {
            AM_PM = true;
            hour -= 12;
        }
        if (hour == 0) {
            hour = 12;
        }
        if (hour < 10) {
            selectTime += "0";
        }
        selectTime += hour + ":";
        if (minute < 10) {
            selectTime += "0";
        }
        selectTime += minute + " ";
        if (!AM_PM) {
            selectTime += "AM";
        } else {
            selectTime += "PM";
        }

        return selectTime;
    }
}
