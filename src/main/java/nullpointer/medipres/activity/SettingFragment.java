/*
 * Drives the settings tab. Three medicine times live in the "medi_time" preferences under
 * medi_time1 to medi_time3, defaulting to 09:00 AM, 02:00 PM and 09:00 PM. Tapping a slot opens a
 * 12-hour time picker through showTimeDialog, which formats the choice, shows it and commits it.
 * Three header rows expand or collapse their sections. A popup asks for the word yes before
 * erasing all three databases. deleteDir is a static recursive file-deletion helper that reports
 * success as a boolean.
 */
package nullpointer.medipres.activity;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.meetic.marypopup.MaryPopup;

import info.hoang8f.widget.FButton;

import java.io.File;
import java.util.Calendar;

import nullpointer.medipres.R;
import nullpointer.medipres.database.HomeListDatabaseHelper;
import nullpointer.medipres.database.MedicineRemindDatabase;
import nullpointer.medipres.database.ReminderListDatabase;

public class SettingFragment extends Fragment {

    LinearLayout lay1, lay2, lay3;
    TextView time_unit1, time_unit2, time_unit3;
    SharedPreferences pref;
    /**
     * One editor is reused for every time slot; each change is written by commit in
     * showTimeDialog.
     */
    SharedPreferences.Editor editor;
    /**
     * Seeded with the current time before a picker opens, then overwritten with the picked value.
     */
    int hour, minute;

    LinearLayout linear_routine, linear_routine_holder, linear_help, linear_help_holder;
    LinearLayout linear_privicy, linear_privicy_holder;

    ReminderListDatabase medicineDatabaseHelper;
    HomeListDatabaseHelper homeListDatabaseHelper;
    MedicineRemindDatabase medicineRemindDatabase;
    TextView txtCash;
    private MaryPopup popup;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_setting, container, false);

        // The file name and keys here must match wherever else the medicine times are read.
        pref = rootView.getContext().getSharedPreferences("medi_time", Context.MODE_PRIVATE);
        editor = pref.edit();

        homeListDatabaseHelper = new HomeListDatabaseHelper(rootView.getContext());
        medicineDatabaseHelper = new ReminderListDatabase(rootView.getContext());
        medicineRemindDatabase = new MedicineRemindDatabase(rootView.getContext());

        lay1 = (LinearLayout) rootView.findViewById(R.id.time_lay1);
        lay2 = (LinearLayout) rootView.findViewById(R.id.time_lay2);
        lay3 = (LinearLayout) rootView.findViewById(R.id.time_lay3);
        linear_routine = (LinearLayout) rootView.findViewById(R.id.linear_routine);
        linear_routine_holder = (LinearLayout) rootView.findViewById(R.id.linear_routine_holder);
        linear_help = (LinearLayout) rootView.findViewById(R.id.linear_help);
        linear_help_holder = (LinearLayout) rootView.findViewById(R.id.linear_help_holder);
        linear_privicy = (LinearLayout) rootView.findViewById(R.id.linear_privicy);
        linear_privicy_holder = (LinearLayout) rootView.findViewById(R.id.linear_privicy_holder);
        time_unit1 = (TextView) rootView.findViewById(R.id.time_unit1);
        time_unit2 = (TextView) rootView.findViewById(R.id.time_unit2);
        time_unit3 = (TextView) rootView.findViewById(R.id.time_unit3);

        // Concatenating with "" turns whatever getString returns into text before display.
        time_unit1.setText("" + pref.getString("medi_time1", "09:00 AM"));
        time_unit2.setText("" + pref.getString("medi_time2", "02:00 PM"));
        time_unit3.setText("" + pref.getString("medi_time3", "09:00 PM"));

        lay1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeDialog(1, rootView);
            }
        });

        lay2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeDialog(2, rootView);
            }
        });

        lay3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeDialog(3, rootView);
            }
        });

        // This Menu Down Collapse
        linear_routine_holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each header flips its section between GONE and VISIBLE, so repeated taps
                // alternate; any other visibility state is treated as shown and becomes GONE.
                if (linear_routine.getVisibility() == View.GONE) {
                    linear_routine.setVisibility(View.VISIBLE);
                } else {
                    linear_routine.setVisibility(View.GONE);
                }
            }
        });
        // This Menu Down Collapse
        linear_help_holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (linear_help.getVisibility() == View.GONE) {
                    linear_help.setVisibility(View.VISIBLE);
                } else {
                    linear_help.setVisibility(View.GONE);
                }
            }
        });
        // This Menu Down Collapse
        linear_privicy_holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (linear_privicy.getVisibility() == View.GONE) {
                    linear_privicy.setVisibility(View.VISIBLE);
                } else {
                    linear_privicy.setVisibility(View.GONE);
                }
            }
        });

        //Pop up clear memory

        final View conveView = inflater.inflate(R.layout.popup_edittext, null, true);

        FButton fb_done = (FButton) conveView.findViewById(R.id.fb_done);
        // The popup view is inflated once per onCreateView and reused for every opening, so its
        // text field keeps what was typed between openings.
        fb_done.setButtonColor(Color.parseColor("#7646FF"));

        final EditText editText = (EditText) conveView.findViewById(R.id.editYesNo);
        // The context is cast to Activity, so this fragment must be hosted by an Activity; only
        // styling is set here, and the content is attached on each tap at txtCash.
        popup = MaryPopup.with((Activity) rootView.getContext())
                .cancellable(true)
                .draggable(true)
                .center(true)
                .scaleDownDragging(true)
                .fadeOutDragging(true)
                .blackOverlayColor(Color.parseColor("#DD444444"))
                .backgroundColor(Color.parseColor("#EFF4F5"))
                .width(ViewGroup.LayoutParams.WRAP_CONTENT);

        fb_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lower-casing first accepts "YES" or "Yes", but "yes " with a trailing space or
                // any other word gets the "Wrong" error.
                if (editText.getText().toString().toLowerCase().compareTo("yes") == 0) {
                    editText.setError(null);
                    // The three databases are cleared in order; if one throws, the later ones are
                    // skipped, the popup stays open and only a log line is written.
                    try {
                        homeListDatabaseHelper.deleteAllData();
                        medicineDatabaseHelper.deleteAllData();
                        medicineRemindDatabase.deleteAllData();
                        popup.close(true);
                        Snackbar.make(rootView, "Deleting all data is Done!", Snackbar.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                        Log.e("---clear databese-", "" + ex.getMessage());
                    }

                } else {
                    editText.setError("Wrong");
                }
            }
        });

        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getCompoundDrawables returns left, top, right, bottom, so index 2 is the
                // right-hand drawable.
                final int DRAWABLE_RIGHT = 2;

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A tap on the right-hand drawable clears the field
                    if (event.getX() >= (editText.getWidth() - editText.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        editText.setText("");
                        return true;
                    }
                }
                return false;
            }
        });

        txtCash = (TextView) rootView.findViewById(R.id.txtCash);
        txtCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Attaches the shared popup view and animates the popup out from the whole
                // fragment view.
                popup.content(conveView).from(rootView).show();
            }
        });

        return rootView;
    }

    /**
     * Opens a 12-hour picker starting at the current time; on confirmation it builds an "hh:mm
     * AM/PM" string, shows it in the slot's TextView and commits it under that slot's key.
     */
    private void showTimeDialog(final int timeSlot, final View convertView){
        Calendar mcurrentTime = Calendar.getInstance();
        hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        minute = mcurrentTime.get(Calendar.MINUTE);
        TimePickerDialog mTimePicker = new TimePickerDialog(convertView.getContext(), new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                String selectTime = "";
                hour = selectedHour;
                minute = selectedMinute;
                boolean AM_PM = false;

                // Worked cases: 13:07 becomes 1 PM and prints "01:07 PM"; 12:30 becomes 0, then
                // 12, giving "12:30 PM"; 00:05 stays AM, becomes 12 and gives "12:05 AM".
                if (selectedHour >= 12) {
                    AM_PM = true;
                    selectedHour = (selectedHour - 12);
                }

                if (selectedHour == 0)
                    selectedHour = 12;
                if (selectedHour < 10)
                    selectTime += "0";
                selectTime += selectedHour + ":";

                if (selectedMinute < 10)
                    selectTime += "0";
                selectTime += selectedMinute + " ";

                if (AM_PM != true)
                    selectTime += "AM";
                else
                    selectTime += "PM";

                // Only slots 1 to 3 store anything; another value still reaches commit, but with
                // nothing new to write.
                if (timeSlot == 1) {
                    time_unit1.setText(selectTime);
                    editor.putString("medi_time1", "" + selectTime);
                } else if (timeSlot == 2) {
                    time_unit2.setText(selectTime);
                    editor.putString("medi_time2", "" + selectTime);
                } else if (timeSlot == 3) {
                    time_unit3.setText(selectTime);
                    editor.putString("medi_time3", "" + selectTime);
                }
                // commit writes to storage before returning, so the saved time is on disk once the
                // dialog closes.
                editor.commit();
            }
        }, hour, minute, false);
        mTimePicker.setTitle("Select Time");
        mTimePicker.show();
    }

    /**
     * Returns true only when the file, or the directory and all of its contents, was deleted. It
     * returns false for null or a path that is neither a file nor a directory. When a child fails,
     * it returns false at once, leaving the remaining children and the directory itself in place.
     */
    public static boolean deleteDir(File dir) {
        boolean has=false;
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return has;
                }
            }
            return dir.delete();
        } else if(dir!= null && dir.isFile()) {
            has=dir.delete();
        } else {
            has = false;
        }
        return has;
    }

}
