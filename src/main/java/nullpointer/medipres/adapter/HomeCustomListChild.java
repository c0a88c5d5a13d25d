/*
 * Renders each MedicineListTime as a read-only row showing its name, its get-time label in
 * parentheses, and up to three dose slots of time, quantity and unit. The row count comes from the
 * result list passed to super, while the content is read from list at the same position, so the
 * two lists need equal length. getTimeString formats a stored Calendar as 12-hour text.
 * showTimeDialog lets the user pick a time, formats it the same way and writes it into one of
 * three text fields chosen by n. Both methods write the shared hour and minute fields.
 */
package nullpointer.medipres.adapter;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.meetic.marypopup.MaryPopup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import nullpointer.medipres.R;
import nullpointer.medipres.model.MedicineListTime;

public class HomeCustomListChild extends ArrayAdapter<String> {

    private final Activity context;
    private List<MedicineListTime> list;
    List<String> result=new ArrayList<String>();
    private AutoCompleteTextView editMediName;
    /**
     * Scratch fields overwritten by getTimeString and showTimeDialog; they hold the last hour and
     * minute those methods handled.
     */
    int hour;
    int minute;
    /**
     * Targets for showTimeDialog: n of 1, 2 or 3 selects which of these receives the picked time.
     */
    private TextView time_mediE1;
    private TextView time_mediE2;
    private TextView time_mediE3;
    private MaryPopup popup;

    public HomeCustomListChild(Activity context,List<String> result, List<MedicineListTime> list) {
        super(context, R.layout.activity_add_medicine_item, result);
        this.context = context;
        this.list = list;
        this.result=result;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = context.getLayoutInflater();
        // A new row is inflated on every call, so no view state carries over between positions.
        View view= inflater.inflate(R.layout.activity_add_medicine_item, null, true);
        final ViewHolder viewHolder;
        viewHolder= new ViewHolder();
        viewHolder.mediListDelete = (ImageButton) view.findViewById(R.id.mediItemDelete);
        viewHolder.mediListEdit = (ImageButton) view.findViewById(R.id.mediItemEdit);
        viewHolder.txtMediName = (TextView) view.findViewById(R.id.txtMediName);
        viewHolder.txtTime1 = (TextView) view.findViewById(R.id.time_medi1);
        viewHolder.txtTime2 = (TextView) view.findViewById(R.id.time_medi2);
        viewHolder.txtTime3 = (TextView) view.findViewById(R.id.time_medi3);
        viewHolder.time_Que1 = (TextView) view.findViewById(R.id.time_Que1);
        viewHolder.time_Que2 = (TextView) view.findViewById(R.id.time_Que2);
        viewHolder.time_Que3 = (TextView) view.findViewById(R.id.time_Que3);
        viewHolder.timeUnit1 = (TextView) view.findViewById(R.id.time_unit1);
        viewHolder.timeUnit2 = (TextView) view.findViewById(R.id.time_unit2);
        viewHolder.timeUnit3 = (TextView) view.findViewById(R.id.time_unit3);
        viewHolder.mediGetTime = (TextView) view.findViewById(R.id.mediGetTime);
        viewHolder.linear_time = (LinearLayout) view.findViewById(R.id.linear_time);
        viewHolder.imageView_time1 = (ImageView) view.findViewById(R.id.imageView_time1);
        viewHolder.imageView_time2 = (ImageView) view.findViewById(R.id.imageView_time2);
        viewHolder.imageView_time3 = (ImageView) view.findViewById(R.id.imageView_time3);

        viewHolder.mediGetTime.setText("("+list.get(position).getMediGetTime()+")");
        viewHolder.txtMediName.setText(""+list.get(position).getName());
        // When all three quantities are the empty string, the whole time section is hidden; the
        // per-slot blocks below still fill in its views.
        if(list.get(position).getMedicineQu1().compareTo("") == 0 && list.get(position).getMedicineQu2().compareTo("") == 0 && list.get(position).getMedicineQu3().compareTo("") == 0){
            viewHolder.linear_time.setVisibility(View.GONE);
        }
        // An empty quantity marks the slot unused, so its time, quantity and unit show "-" and its
        // icon is hidden.
        if(list.get(position).getMedicineQu1().compareTo("") == 0){
            viewHolder.txtTime1.setText("-");
            viewHolder.time_Que1.setText("-");
            viewHolder.timeUnit1.setText("-");
            viewHolder.imageView_time1.setVisibility(View.GONE);
        }else{
            viewHolder.txtTime1.setText(""+getTimeString(list.get(position).getMedicineTime1()));
            viewHolder.time_Que1.setText(""+list.get(position).getMedicineQu1());
            viewHolder.timeUnit1.setText(""+list.get(position).getMedicineUnit1());
            viewHolder.imageView_time1.setVisibility(View.VISIBLE);
        }
        if(list.get(position).getMedicineQu2().compareTo("") == 0){
            viewHolder.txtTime2.setText("-");
            viewHolder.timeUnit2.setText("-");
            viewHolder.time_Que2.setText("-");
            viewHolder.imageView_time2.setVisibility(View.GONE);
        }else{
            viewHolder.txtTime2.setText(""+getTimeString(list.get(position).getMedicineTime2()));
            viewHolder.timeUnit2.setText(""+list.get(position).getMedicineUnit2());
            viewHolder.time_Que2.setText(""+list.get(position).getMedicineQu2());
            viewHolder.imageView_time2.setVisibility(View.VISIBLE);
        }
        if(list.get(position).getMedicineQu3().compareTo("") == 0){
            viewHolder.txtTime3.setText("-");
            viewHolder.time_Que3.setText("-");
            viewHolder.timeUnit3.setText("-");
            viewHolder.imageView_time3.setVisibility(View.GONE);
        }else{
            viewHolder.txtTime3.setText(""+getTimeString(list.get(position).getMedicineTime3()));
            viewHolder.time_Que3.setText(""+list.get(position).getMedicineQu3());
            viewHolder.timeUnit3.setText(""+list.get(position).getMedicineUnit3());
            viewHolder.imageView_time3.setVisibility(View.VISIBLE);
        }


        // The item layout carries edit and delete buttons, which are hidden here so the row is
        // display-only.
        viewHolder.mediListDelete.setVisibility(View.GONE);
        viewHolder.mediListEdit.setVisibility(View.GONE);

        return view;
    }



    static class ViewHolder {
        protected TextView txtMediName;
        protected TextView txtTime1;
        protected TextView txtTime2;
        protected TextView txtTime3;
        protected TextView mediGetTime;
        protected LinearLayout linear_time;
        protected ImageButton mediListEdit;
        protected ImageButton mediListDelete;
        protected TextView time_Que1;
        protected TextView time_Que2;
        protected TextView time_Que3;
        protected TextView timeUnit1;
        protected TextView timeUnit2;
        protected TextView timeUnit3;
        protected ImageView imageView_time1;
        protected ImageView imageView_time2;
        protected ImageView imageView_time3;
    }

    /**
     * Converts a 24-hour Calendar time to zero-padded 12-hour text with an AM or PM suffix. For
     * example, 13:05 becomes "01:05 PM", 00:30 becomes "12:30 AM", and 12:00 becomes "12:00 PM".
     */
    private String getTimeString(Calendar mcurrentTime1){
        hour = mcurrentTime1.get(Calendar.HOUR_OF_DAY);
        minute = mcurrentTime1.get(Calendar.MINUTE);

        String selectTime = "";
        boolean AM_PM = false;

        // Hours 12 to 23 are PM and lose 12; the check that follows turns the resulting 0, as well
        // as midnight's 0, into 12.
        if(hour >= 12){
            AM_PM = true;
            hour = hour-12;
        }
        if(hour == 0){
            hour = 12;
        }
        // The hour and the minute are each padded to two digits.
        if(hour < 10){
            selectTime = selectTime+"0";
        }
        selectTime = selectTime+ hour+ ":";
        if (minute < 10){
            selectTime = selectTime+"0";
        }
        selectTime = selectTime+minute+ " ";
        if (!AM_PM){
            selectTime = selectTime+"AM";
        }else{
            selectTime = selectTime+"PM";
        }

        return selectTime;
    }

    /**
     * Opens a time picker that starts at the current time in 12-hour mode. On confirmation it
     * formats the pick like getTimeString and writes it to the field selected by n. Any n other
     * than 1, 2 or 3 formats the time but writes it nowhere.
     */
    private void showTimeDialog(final int n, View convertView) {

        Calendar mcurrentTime = Calendar.getInstance();
        hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        minute = mcurrentTime.get(Calendar.MINUTE);

        TimePickerDialog mTimePicker = new TimePickerDialog(convertView.getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                String selectTime = "";
                // The fields keep the raw 24-hour pick, because only the local selectedHour is
                // converted below.
                hour = selectedHour;
                minute = selectedMinute;
                boolean AM_PM = false;

                if(selectedHour >= 12){
                    AM_PM = true;
                    selectedHour = selectedHour-12;
                }
                if(selectedHour == 0){
                    selectedHour = 12;
                }
                if(selectedHour < 10){
                    selectTime = selectTime+"0";
                }
                selectTime = selectTime+ selectedHour+ ":";
                if (selectedMinute < 10){
                    selectTime = selectTime+"0";
                }
                selectTime = selectTime+selectedMinute+ " ";
                if (!AM_PM){
                    selectTime = selectTime+"AM";
                }else{
                    selectTime = selectTime+"PM";
                }

                if(n == 1){
                    time_mediE1.setText(selectTime);
                }else if(n == 2){
                    time_mediE2.setText(selectTime);
                }else if(n == 3){
                    time_mediE3.setText(selectTime);
                }

            }
        }, hour, minute, false);
        mTimePicker.setTitle("Select Time");
        mTimePicker.show();

    }
}
