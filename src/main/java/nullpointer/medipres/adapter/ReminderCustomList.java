/*
 * Shows reminders as list rows built from five parallel string lists (ids, titles, details,
 * date-times and active flags), one row per index. getView inflates a new row on every call, turns
 * the 24-hour time in the date-time string into a 12-hour display, and dims rows whose flag is not
 * "true". Each row's drop-down opens a popup with edit and delete. Edit opens ReminderEditActivity
 * with the row's id. Delete cancels the reminder, removes it from the database and removes the
 * same index from all five lists before refreshing. The lists are held by reference from the
 * caller, so they must stay the same length and in step.
 */
package nullpointer.medipres.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import nullpointer.medipres.R;
import nullpointer.medipres.activity.ReminderEditActivity;
import nullpointer.medipres.database.ReminderListDatabase;
import nullpointer.medipres.model.MedicineListTime;
import nullpointer.medipres.model.ReminderManager;

public class ReminderCustomList extends ArrayAdapter<String> {
    /**
     * These empty lists are replaced by the constructor's arguments, and all five are read by the
     * same row position.
     */
    private List<String> id = new ArrayList<>();
    private List<String> titel = new ArrayList<>();
    private List<String> detail = new ArrayList<>();
    private List<String> date_time = new ArrayList<>();
    private List<String> active = new ArrayList<>();

    /**
     * Scratch values for the time formatting in getView, set again for each row before use, so
     * nothing carries over between rows.
     */
    int selectedHour;
    boolean AM_PM;
    String selectTime = "";
    String[] dateTime, time;


    ArrayAdapter<MedicineListTime> adapter;

    /**
     * Created once per adapter and used only by the delete action.
     */
    ReminderListDatabase db;

    private final Activity context;

    public ReminderCustomList(Activity context,List<String> id, List<String> titel, List<String> detail,
                      List<String> date_time, List<String> active) {
        // The id list backs the base adapter, so its size gives the row count, and removing from
        // it in the delete handler shrinks the list shown.
        super(context, R.layout.fragment_reminder_item, id);
        db = new ReminderListDatabase(context);

        this.context = context;
        this.id = id;
        this.titel = titel;
        this.detail = detail;
        this.date_time = date_time;
        this.active = active;
    }


    /**
     * A new holder is filled for every row and is not attached to the view, so it only groups the
     * lookups below.
     */
    static class ViewHolder {
        protected TextView txtTitle;
        protected TextView txtDetail;
        protected TextView txtDate;
        protected TextView txtTime;
        protected ImageButton listDropDown;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        final View rowView;
        LayoutInflater inflater = context.getLayoutInflater();
        // A new row is inflated on every call and the recycled view is ignored, so no state from
        // an earlier row can show through.
        rowView = inflater.inflate(R.layout.fragment_reminder_item, null, true);

        // configure view holder
        final ViewHolder viewHolder = new ViewHolder();
        viewHolder.txtTitle = (TextView) rowView.findViewById(R.id.txtTitle);
        viewHolder.txtDetail = (TextView) rowView.findViewById(R.id.txtDetail);
        viewHolder.txtDate = (TextView) rowView.findViewById(R.id.txtDate);
        viewHolder.txtTime = (TextView) rowView.findViewById(R.id.txtTime);
        viewHolder.listDropDown = (ImageButton) rowView.findViewById(R.id.listDropDown);

        // Assign data
        viewHolder.txtTitle.setText(titel.get(position));
        viewHolder.txtDetail.setText(detail.get(position));

        try{
            // Expects "<date> <time>" with a 24-hour "HH:mm:ss" time. For example, a time part of
            // 14:05:09 shows as 02:05:09 PM, 12:00:00 as 12:00:00 PM and 00:30:00 as 12:30:00 AM.
            dateTime = date_time.get(position).split(" ");

            // dateTime[1] is the text after the first space. A value with no space, or a time with
            // fewer than three parts, throws inside this try. The failure is logged, and the date
            // and time views keep the layout's text.
            time = dateTime[1].split(":");
            selectedHour = Integer.parseInt(time[0]);
            AM_PM = false;
            selectTime = "";
            if (selectedHour >= 12) {
                AM_PM = true;
                selectedHour -= 12;
            }
            if (selectedHour == 0){
                selectedHour = 12;
            }
            if (selectedHour < 10){
                selectTime += "0";
            }
            selectTime += selectedHour;
            // Only the hour is converted, while the minutes and seconds parts are copied through
            // as they were stored.
            if(AM_PM){
                viewHolder.txtTime.setText(selectTime+":"+time[1]+":"+time[2]+" PM");
            }else{
                viewHolder.txtTime.setText(selectTime+":"+time[1]+":"+time[2]+" AM");
            }
            viewHolder.txtDate.setText(dateTime[0]);
        }catch (Exception ex){
            Log.d("-reminder custom time", ""+ex.getMessage());
        }
        // Only the exact string "true" counts as active, and any other value, including "True" or
        // an empty string, shows the row at half opacity.
        if(active.get(position).compareTo("true") == 0){
            rowView.setAlpha(1.0f);
        }
        else{
            rowView.setAlpha(0.5f);
        }

        viewHolder.listDropDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(rowView.getContext(),v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.list_drop_down_menu,popup.getMenu());
                // Must run before show so the popup is built with icons enabled, if the reflection
                // in setForceShowIcon succeeds.
                setForceShowIcon(popup);
                popup.show();

                // The activate and deactivate entries are hidden, so only edit, delete and any
                // other items in the menu can be chosen here.
                popup.getMenu().findItem(R.id.menuInActive).setVisible(false);
                popup.getMenu().findItem(R.id.menuActive).setVisible(false);

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()){
                            case R.id.menuEdit:
                                Intent intent = new Intent(rowView.getContext(), ReminderEditActivity.class);
                                // The edit screen receives the row id under the extra key "_id".
                                intent.putExtra("_id", id.get(position));
                                rowView.getContext().startActivity(intent);
                                break;
                            case R.id.menuDelete:
                                // The positive button is labelled No and the negative button Yes,
                                // so deletion runs in the negative-button handler.
                                new AlertDialog.Builder(rowView.getContext())
                                        .setMessage("Are you sure you want to delete?")
                                        .setPositiveButton("No", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                            }
                                        })
                                        .setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The alarm is cancelled and the database row
                                                // deleted while id.get(position) still refers to
                                                // this row. The same index is then removed from
                                                // every list so the five lists stay aligned.
                                                try {

                                                    // Cancel Reminder
                                                    ReminderManager reminderManager = new ReminderManager(context);
                                                    reminderManager.cancelReminder(id.get(position));

                                                    // Delete From database
                                                    db.deleteReminder(id.get(position));
                                                    id.remove(position);
                                                    titel.remove(position);
                                                    detail.remove(position);
                                                    date_time.remove(position);
                                                    active.remove(position);

                                                    // Refresh list
                                                    notifyDataSetChanged();

                                                } catch (Exception ex) {
                                                    Log.e("-----Delete row--", ""+ex.getMessage());
                                                }
                                            }
                                        })
                                        .show();

                                break;
                        }
                        // Returning true reports every item click as handled, including items that
                        // match no case.
                        return true;
                    }
                });
            }
        });
        return rowView;
    }

    /**
     * Uses reflection to look for a declared field named mPopup on the menu's runtime class and
     * calls the public setForceShowIcon(true) on the object it holds. If no such field exists the
     * loop ends and nothing changes. Any reflective failure is caught and its stack trace printed,
     * and the popup is shown without forced icons.
     */
    public static void setForceShowIcon(PopupMenu popupMenu) {
        try {
            Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


}
