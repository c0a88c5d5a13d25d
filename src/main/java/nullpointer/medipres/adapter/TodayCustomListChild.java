/*
 * Fills the nested rows for one time slot, one row per reminder. The id list gives the row count,
 * while each row's name, message and take time come from the reminder at the same position, so
 * both lists must be the same length.
 */
package nullpointer.medipres.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import nullpointer.medipres.R;
import nullpointer.medipres.model.MediReminderBase;

public class TodayCustomListChild extends ArrayAdapter<String> {
    List<MediReminderBase> list;
    /**
     * The empty list is replaced by the constructor argument, which also backs the base adapter
     * and sets the row count.
     */
    private List<String> id = new ArrayList<>();
    private final Activity context;

    public TodayCustomListChild(Activity context, List<String> id, List<MediReminderBase> list) {
        super(context, R.layout.activity_today_medicine_child, id);
        this.context = context;
        this.list = list;
        this.id = id;
    }

    static class ViewHolder {
        protected TextView txtMediName;
        protected TextView timeUnit;
        protected TextView timeQue;
        protected TextView mediGetTime;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final View rowView;
        LayoutInflater inflater = context.getLayoutInflater();
        rowView = inflater.inflate(R.layout.activity_today_medicine_child, null, true);

        // configure view holder
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.txtMediName = (TextView) rowView.findViewById(R.id.txtMediName);
        viewHolder.timeUnit = (TextView) rowView.findViewById(R.id.timeUnit);
        viewHolder.timeQue = (TextView) rowView.findViewById(R.id.timeQue);
        viewHolder.mediGetTime = (TextView) rowView.findViewById(R.id.mediGetTime);


        // The "" prefix turns each value into a String, so a null name or message shows as the
        // text "null".
        viewHolder.txtMediName.setText("" + list.get(position).getName());
        viewHolder.timeQue.setText("" + list.get(position).getMassage());
        // The unit view is always hidden in these rows.
        viewHolder.timeUnit.setVisibility(View.GONE);

        // The take time is shown in parentheses, and a null value reads "(null)".
        viewHolder.mediGetTime.setText("(" + list.get(position).getMediGetTime() + ")");

        return rowView;
    }
}
