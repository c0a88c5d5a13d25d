/*
 * Turns a list of MedicineListTime entries into rows that show a medicine's name, when it is taken
 * relative to eating, and up to three dose slots, each with a time, quantity and unit. getView
 * builds a fresh row and a separate edit form for each position, fills both from the same list
 * entry, and wires the row's edit button to open that form in a MaryPopup. The form's update
 * button writes every field back into the entry and calls notifyDataSetChanged so the rows redraw.
 * Times travel between Calendar and "hh:mm AM/PM" text: getTimeString and the time-picker callback
 * produce that text, and convertTimeInt parses it back into a 24-hour hour and minute. The
 * constructor loads name suggestions from MedicineDatabase for the form's autocomplete field.
 */
package nullpointer.medipres.adapter;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.meetic.marypopup.MaryPopup;

import info.hoang8f.widget.FButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import nullpointer.medipres.R;
import nullpointer.medipres.database.MedicineDatabase;
import nullpointer.medipres.model.MedicineListTime;

public class AddMedicineCustomList extends ArrayAdapter<MedicineListTime> {
    private final Activity context;
    /**
     * Same list object handed to super, so removing or editing an entry here changes what this
     * adapter and its caller both see.
     */
    private List<MedicineListTime> list;
    private AutoCompleteTextView editMediName;
    /**
     * Static, so one suggestion adapter is shared by every instance, and each new construction
     * replaces it.
     */
    static ArrayAdapter<String> autoCompleteAdapter;
    /**
     * Scratch values written by getTimeString, showTimeDialog and the picker callback; no method
     * reads them as input from an earlier call.
     */
    int hour, minute;

    public AddMedicineCustomList(Activity context, List<MedicineListTime> list) {
        super(context, R.layout.activity_add_medicine_item, list);
        this.context = context;
        this.list = list;
        // If the database lookup throws, the error is only logged and autoCompleteAdapter keeps
        // whatever value it already had.
        try {
            MedicineDatabase dbBackend = new MedicineDatabase(context);
            String[] terms = dbBackend.dictionaryWords();
            autoCompleteAdapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_item, terms);

        } catch (Exception e) {
            Log.e("--error name load---",""+e.getMessage());
        }
    }

    /**
     * Holds the looked-up views of one row; a new holder is filled on every getView call and is
     * not stored on the view.
     */
    static class ViewHolder {
        protected TextView txtMediName;
        protected TextView txtTime1;
        protected TextView txtTime2;
        protected TextView txtTime3;
        protected TextView timeUnit1;
        protected TextView timeUnit2;
        protected TextView timeUnit3;
        protected TextView time_Que1;
        protected TextView time_Que2;
        protected TextView time_Que3;
        protected TextView mediGetTime;
        protected LinearLayout linear_time;
        protected ImageButton mediListDelete,mediListEdit;
        protected ImageView imageView_time1;
        protected ImageView imageView_time2;
        protected ImageView imageView_time3;
    }

    private TextView time_mediE1,time_mediE2,time_mediE3;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // The passed convertView is not reused, so every call inflates a complete new row.
        View convertView1 = inflater.inflate(R.layout.activity_add_medicine_item, null, true);

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.mediListDelete = (ImageButton) convertView1.findViewById(R.id.mediItemDelete);
        viewHolder.mediListEdit = (ImageButton) convertView1.findViewById(R.id.mediItemEdit);
        viewHolder.txtMediName = (TextView) convertView1.findViewById(R.id.txtMediName);
        viewHolder.txtTime1 = (TextView) convertView1.findViewById(R.id.time_medi1);
        viewHolder.txtTime2 = (TextView) convertView1.findViewById(R.id.time_medi2);
        viewHolder.txtTime3 = (TextView) convertView1.findViewById(R.id.time_medi3);
        viewHolder.time_Que1 = (TextView) convertView1.findViewById(R.id.time_Que1);
        viewHolder.time_Que2 = (TextView) convertView1.findViewById(R.id.time_Que2);
        viewHolder.time_Que3 = (TextView) convertView1.findViewById(R.id.time_Que3);
        viewHolder.timeUnit1 = (TextView) convertView1.findViewById(R.id.time_unit1);
        viewHolder.timeUnit2 = (TextView) convertView1.findViewById(R.id.time_unit2);
        viewHolder.timeUnit3 = (TextView) convertView1.findViewById(R.id.time_unit3);
        viewHolder.mediGetTime = (TextView) convertView1.findViewById(R.id.mediGetTime);
        viewHolder.linear_time = (LinearLayout) convertView1.findViewById(R.id.linear_time);
        viewHolder.imageView_time1 = (ImageView) convertView1.findViewById(R.id.imageView_time1);
        viewHolder.imageView_time2 = (ImageView) convertView1.findViewById(R.id.imageView_time2);
        viewHolder.imageView_time3 = (ImageView) convertView1.findViewById(R.id.imageView_time3);


        // Wraps the eating instruction in parentheses, for example "(Before Eating)".
        viewHolder.mediGetTime.setText("(" + list.get(position).getMediGetTime() + ")");
        viewHolder.txtMediName.setText("" + list.get(position).getName());
        // An empty quantity string marks a dose slot as unused: its time, quantity and unit show
        // "-" and its icon is removed from the layout. The other two slots follow the same rule.
        if(list.get(position).getMedicineQu1().compareTo("")==0){
            viewHolder.txtTime1.setText("-");
            viewHolder.time_Que1.setText("-");
            viewHolder.timeUnit1.setText("-");
            viewHolder.imageView_time1.setVisibility(View.GONE);
        } else {
            viewHolder.txtTime1.setText("" + getTimeString(list.get(position).getMedicineTime1()));
            viewHolder.time_Que1.setText("" + list.get(position).getMedicineQu1());
            viewHolder.timeUnit1.setText("" + list.get(position).getMedicineUnit1());
            viewHolder.imageView_time1.setVisibility(View.VISIBLE);
        }
        if(list.get(position).getMedicineQu2().compareTo("")==0){
            viewHolder.txtTime2.setText("-");
            viewHolder.timeUnit2.setText("-");
            viewHolder.time_Que2.setText("-");
            viewHolder.imageView_time2.setVisibility(View.GONE);
        } else {
            viewHolder.txtTime2.setText("" + getTimeString(list.get(position).getMedicineTime2()));
            viewHolder.timeUnit2.setText("" + list.get(position).getMedicineUnit2());
            viewHolder.time_Que2.setText("" + list.get(position).getMedicineQu2());
            viewHolder.imageView_time2.setVisibility(View.VISIBLE);
        }
        if(list.get(position).getMedicineQu3().compareTo("")==0){
            viewHolder.txtTime3.setText("-");
            viewHolder.time_Que3.setText("-");
            viewHolder.timeUnit3.setText("-");
            viewHolder.imageView_time3.setVisibility(View.GONE);
        } else {
            viewHolder.txtTime3.setText("" + getTimeString(list.get(position).getMedicineTime3()));
            viewHolder.time_Que3.setText("" + list.get(position).getMedicineQu3());
            viewHolder.timeUnit3.setText("" + list.get(position).getMedicineUnit3());
            viewHolder.imageView_time3.setVisibility(View.VISIBLE);
        }


        viewHolder.mediListDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the entry at the position captured when this row was built;
                // notifyDataSetChanged then rebuilds the rows so later rows get their new
                // positions.
                list.remove(position);
                notifyDataSetChanged();
            }
        });

        // The edit form for this row is inflated now but only appears when the popup shows it; the
        // listeners below capture its views directly.
        final View conveView = inflater.inflate(R.layout.activity_add_medicine_item_update, null, true);
        final TextView time_mediE1 = (TextView) conveView.findViewById(R.id.time_medi1);
        final TextView time_mediE2 = (TextView) conveView.findViewById(R.id.time_medi2);
        final TextView time_mediE3 = (TextView) conveView.findViewById(R.id.time_medi3);
        FButton fb_update = (FButton) conveView.findViewById(R.id.fb_update);
        final EditText textSrc1 = (EditText) conveView.findViewById(R.id.textSrc1);
        final EditText textSrc2 = (EditText) conveView.findViewById(R.id.textSrc2);
        final EditText textSrc3 = (EditText) conveView.findViewById(R.id.textSrc3);
        final Spinner spinnerUnit1 = (Spinner) conveView.findViewById(R.id.spinnerUnit1);
        final Spinner spinnerUnit2 = (Spinner) conveView.findViewById(R.id.spinnerUnit2);
        final Spinner spinnerUnit3 = (Spinner) conveView.findViewById(R.id.spinnerUnit3);
        final RadioGroup radio_eat = (RadioGroup) conveView.findViewById(R.id.radio_eat);
        RelativeLayout relative_time1 = (RelativeLayout) conveView.findViewById(R.id.relative_time1);
        RelativeLayout relative_time2 = (RelativeLayout) conveView.findViewById(R.id.relative_time2);
        RelativeLayout relative_time3 = (RelativeLayout) conveView.findViewById(R.id.relative_time3);
        final AutoCompleteTextView editMediName = (AutoCompleteTextView) conveView.findViewById(R.id.editMediName);

        // Only the exact text "Before Eating" selects the group's first child; any other value
        // selects the second, so this depends on the child order in the layout.
        if(list.get(position).getMediGetTime().compareTo("Before Eating")==0){
            radio_eat.check(radio_eat.getChildAt(0).getId());
        } else {
            radio_eat.check(radio_eat.getChildAt(1).getId());
        }
        editMediName.setText(list.get(position).getName());
        editMediName.setAdapter(autoCompleteAdapter);
        editMediName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of getCompoundDrawables is the right-hand drawable, the order being
                // left, top, right, bottom.
                final int DRAWABLE_RIGHT = 2;

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A touch released within the right drawable's width of the field's right edge
                    // clears the name and consumes the event; any other touch returns false so the
                    // field handles it normally.
                    if (event.getX() >= (editMediName.getWidth() - editMediName.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        editMediName.setText("");
                        return true;
                    }
                }
                return false;
            }
        });

        // Each time area opens the picker with its slot number and this form's view, so the chosen
        // time lands on this row's form labels.
        relative_time1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimeDialog(1, conveView);
            }
        });
        relative_time2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimeDialog(2, conveView);
            }
        });
        relative_time3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimeDialog(3, conveView);
            }
        });
        fb_update.setButtonColor(Color.parseColor("#7646FF"));
        // This order fixes each unit's spinner position; the stored units are later found in it by
        // exact text, and a unit not in the list gives getPosition -1.
        List<String> categories1 = new ArrayList<String>();
        categories1.add("Piece");
        categories1.add("Spoon");
        categories1.add("Drop");
        categories1.add("mg");
        categories1.add("mml");

        // One adapter backs all three spinners, so they offer the same choices at the same
        // positions.
        ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(convertView1.getContext(), android.R.layout.simple_spinner_item, categories1);
        dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerUnit1.setAdapter(dataAdapter1);
        spinnerUnit2.setAdapter(dataAdapter1);
        spinnerUnit3.setAdapter(dataAdapter1);

        // Choosing a unit in any spinner moves the other two to the same position, so the three
        // dose slots are kept on one unit.
        spinnerUnit1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                spinnerUnit2.setSelection(spinnerUnit1.getSelectedItemPosition());
                spinnerUnit3.setSelection(spinnerUnit1.getSelectedItemPosition());
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinnerUnit2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                spinnerUnit1.setSelection(spinnerUnit2.getSelectedItemPosition());
                spinnerUnit3.setSelection(spinnerUnit2.getSelectedItemPosition());
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinnerUnit3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                spinnerUnit1.setSelection(spinnerUnit3.getSelectedItemPosition());
                spinnerUnit2.setSelection(spinnerUnit3.getSelectedItemPosition());
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Loads each slot's stored unit into its spinner, in slot order, after the mirroring
        // listeners are attached.
        int spinnerPosition = dataAdapter1.getPosition(list.get(position).getMedicineUnit1());
        spinnerUnit1.setSelection(spinnerPosition);
        spinnerPosition = dataAdapter1.getPosition(list.get(position).getMedicineUnit2());
        spinnerUnit2.setSelection(spinnerPosition);
        spinnerPosition = dataAdapter1.getPosition(list.get(position).getMedicineUnit3());
        spinnerUnit3.setSelection(spinnerPosition);

        // Copies the entry's current quantities and formatted times into the form so the popup
        // opens showing the saved values.
        textSrc1.setText(list.get(position).getMedicineQu1());
        textSrc2.setText(list.get(position).getMedicineQu2());
        textSrc3.setText(list.get(position).getMedicineQu3());
        time_mediE1.setText(getTimeString(list.get(position).getMedicineTime1()));
        time_mediE2.setText(getTimeString(list.get(position).getMedicineTime2()));
        time_mediE3.setText(getTimeString(list.get(position).getMedicineTime3()));


        final View finalConvertView = convertView1;
        // One popup per row, configured to be cancellable, draggable and centred, with a dark
        // overlay behind it and a light background.
        final MaryPopup popup = MaryPopup.with(context).cancellable(true).draggable(true).center(true).
                scaleDownDragging(true).fadeOutDragging(true).blackOverlayColor(Color.parseColor("#DD444444")).backgroundColor(Color.parseColor("#EFF4F5")).width(ViewGroup.LayoutParams.WRAP_CONTENT);
        fb_update.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Finds the checked radio button so its label can be stored as the eating
                // instruction.
                RadioButton rb = (RadioButton) radio_eat.findViewById(radio_eat.getCheckedRadioButtonId());
                list.get(position).setName(editMediName.getText().toString());
                // Each label is parsed back to 24-hour numbers, for example "07:30 PM" to {19,
                // 30}, and only hour and minute are set on the Calendar the entry returns, so its
                // other fields stay as they were before it is set back.
                int time[] = convertTimeInt(time_mediE1.getText().toString());
                Calendar mCalendar = list.get(position).getMedicineTime1();
                mCalendar.set(Calendar.HOUR_OF_DAY, time[0]);
                mCalendar.set(Calendar.MINUTE, time[1]);
                list.get(position).setMedicineTime1(mCalendar);

                time = convertTimeInt(time_mediE2.getText().toString());
                mCalendar = list.get(position).getMedicineTime2();
                mCalendar.set(Calendar.HOUR_OF_DAY, time[0]);
                mCalendar.set(Calendar.MINUTE, time[1]);
                list.get(position).setMedicineTime2(mCalendar);

                time = convertTimeInt(time_mediE3.getText().toString());
                mCalendar = list.get(position).getMedicineTime3();
                mCalendar.set(Calendar.HOUR_OF_DAY, time[0]);
                mCalendar.set(Calendar.MINUTE, time[1]);
                list.get(position).setMedicineTime3(mCalendar);

                // Quantities are stored exactly as typed, so clearing a field here makes that slot
                // show as unused in the row.
                list.get(position).setMedicineQu1(textSrc1.getText().toString());
                list.get(position).setMedicineQu2(textSrc2.getText().toString());
                list.get(position).setMedicineQu3(textSrc3.getText().toString());
                // Units are read from the spinners, which the listeners above keep on the same
                // selection.
                list.get(position).setMedicineUnit1(spinnerUnit1.getSelectedItem().toString());
                list.get(position).setMedicineUnit2(spinnerUnit2.getSelectedItem().toString());
                list.get(position).setMedicineUnit3(spinnerUnit3.getSelectedItem().toString());
                list.get(position).setMediGetTime(rb.getText().toString());

                // Closes the popup, hides the soft keyboard using the activity window's token,
                // then redraws the rows from the updated entry.
                popup.close(true);
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(context.getWindow().getDecorView().getWindowToken(), 0);
                notifyDataSetChanged();
            }
        });

        viewHolder.mediListEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows this row's form in the popup, opening from the row view.
                popup.content(conveView).from(finalConvertView).show();
            }
        });



        return convertView1;
    }
    /**
     * Formats the hour and minute of a Calendar as zero-padded 12-hour text. Hours from 12 upward
     * are PM and lose 12, and hour 0 becomes 12: 0:05 gives "12:05 AM", 12:00 gives "12:00 PM",
     * 13:07 gives "01:07 PM". It also overwrites the hour and minute fields.
     */
    private String getTimeString(Calendar mcurrentTime){
        hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        minute = mcurrentTime.get(Calendar.MINUTE);
        String selectTime = "";
        boolean AM_PM = false;
        if(hour >= 12){
            AM_PM = true;
            hour -= 12;
        }
        if(hour==0){
            hour=12;
        }
        if(hour<10)
            selectTime += "0";
        selectTime += hour + ":";
        if(minute < 10)
            selectTime += "0";
        selectTime += minute + " ";
        if(!AM_PM)
            selectTime += "AM";
        else
            selectTime += "PM";
        return selectTime;
    }
    /**
     * Opens a 12-hour time picker that starts at the current time, and writes the chosen time into
     * label n of the given form; an n other than 1, 2 or 3 changes no label.
     */
    private void showTimeDialog(final int n,final View convertView){
        // The labels of the form this dialog was opened from.
        final TextView time_mediE1 = (TextView) convertView.findViewById(R.id.time_medi1);
        final TextView time_mediE2 = (TextView) convertView.findViewById(R.id.time_medi2);
        final TextView time_mediE3 = (TextView) convertView.findViewById(R.id.time_medi3);
        Calendar mcurrentTime = Calendar.getInstance();
        hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        minute = mcurrentTime.get(Calendar.MINUTE);
        TimePickerDialog mTimePicker;
        // The last argument false asks for the picker's 12-hour mode, matching the AM/PM text
        // written to the labels.
        mTimePicker = new TimePickerDialog(convertView.getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                // Builds the same "hh:mm AM/PM" text as getTimeString, so convertTimeInt can parse
                // what the user picked, for example 21:04 becoming "09:04 PM".
                String selectTime = "";
                hour = selectedHour;
                minute = selectedMinute;
                boolean AM_PM = false;
                if(selectedHour >= 12){
                    AM_PM = true;
                    selectedHour -= 12;
                }
                if(selectedHour==0){
                    selectedHour=12;
                }
                if(selectedHour<10)
                    selectTime += "0";
                selectTime += selectedHour + ":";
                if(selectedMinute < 10)
                    selectTime += "0";
                selectTime += selectedMinute + " ";
                if(!AM_PM)
                    selectTime += "AM";
                else
                    selectTime += "PM";
                if (n == 1)
                    time_mediE1.setText(selectTime);
                else if (n == 2)
                    time_mediE2.setText(selectTime);
                else if (n == 3)
                    time_mediE3.setText(selectTime);
            }
        }, hour, minute, false);
        mTimePicker.setTitle("Select Time");
        mTimePicker.show();
    }
    // Parses "hh:mm AM/PM" into {hourOfDay, minute}
    private int[] convertTimeInt(String s){
        int[] time = new int[3];
        // Splits "07:30 PM" into "07:30" and "PM", then the first part into hour and minute; text
        // not in that shape makes the array access or parseInt throw.
        String[] st = s.split(" ");
        String[] st1 = st[0].split(":");
        time[0] = Integer.parseInt(st1[0]);
        time[1] = Integer.parseInt(st1[1]);
        // Hour 12 becomes 0 before PM adds 12, so "12:15 AM" gives 0, "12:15 PM" gives 12, and
        // "07:30 PM" gives 19.
        if(time[0]==12)
            time[0]=0;
        if(st[1].compareTo("PM")==0)
            time[0]+=12;
        return time;
    }
}
