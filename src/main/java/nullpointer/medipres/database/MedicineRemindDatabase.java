/*
 * Turns a prescription's medicine list into daily dose rows and alarms, and reads them back
 * grouped by time of day. setReminder walks each medicine's three quantity, unit and time slots,
 * and setDose stores each filled slot and asks ReminderManager for an alarm under the same id.
 * getAllData reads the rows sorted by clock time and packs each run sharing one hour and minute
 * into one JSON text.
 */
package nullpointer.medipres.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import nullpointer.medipres.model.MediReminderBase;
import nullpointer.medipres.model.MedicineListTime;
import nullpointer.medipres.model.ReminderManager;

/**
 * The daily doses of the saved prescriptions, one row for each used dose slot, each with its own
 * daily alarm.
 */
public class MedicineRemindDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "medicine_remind.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "medicine_remind";

    private final Context context;

    public MedicineRemindDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, name TEXT, massage TEXT, medi_get_time TEXT,"
                + " hour INTEGER, minute INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * Stores each dose slot of the prescription's medicines whose quantity is set, and sets its
     * daily alarm.
     */
    public void setReminder(String prescriptionId, List<MedicineListTime> medicines) {
        ReminderManager reminderManager = new ReminderManager(context);
        for (MedicineListTime medicine : medicines) {
            setDose(reminderManager, prescriptionId, medicine, medicine.getMedicineQu1(), medicine.getMedicineUnit1(), medicine.getMedicineTime1());
            setDose(reminderManager, prescriptionId, medicine, medicine.getMedicineQu2(), medicine.getMedicineUnit2(), medicine.getMedicineTime2());
            setDose(reminderManager, prescriptionId, medicine, medicine.getMedicineQu3(), medicine.getMedicineUnit3(), medicine.getMedicineTime3());
        }
    }

    private void setDose(ReminderManager reminderManager, String prescriptionId, MedicineListTime medicine,
                         String quantity, String unit, Calendar time) {
        // An empty quantity marks an unused slot: no row and no alarm.
        if (quantity.length() == 0) return;

        int hour = time.get(Calendar.HOUR_OF_DAY);
        int minute = time.get(Calendar.MINUTE);
        // For example "2" and "Piece" become "2 Piece".
        String massage = quantity + " " + unit;
        // The id holds every part of the dose, so saving the same dose again yields the same id;
        // minutes aren't padded, so 8:05 ends in "8:5".
        String id = prescriptionId + "_" + medicine.getName() + "_" + massage + "_" + medicine.getMediGetTime()
                + "_" + hour + ":" + minute;

        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", medicine.getName());
        values.put("massage", massage);
        values.put("medi_get_time", medicine.getMediGetTime());
        values.put("hour", hour);
        values.put("minute", minute);
        // REPLACE means a repeated id overwrites its row instead of failing.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);

        // The last argument 1 marks a dose alarm; ReminderEditActivity passes 0 for one-off
        // reminders.
        reminderManager.setReminder(id, time, 1);
    }

    /**
     * The doses grouped by their time of day, earliest first: each entry is the Gson JSON of a
     * List<MediReminderBase> that share one time.
     */
    public List<String> getAllData() {
        Gson gson = new Gson();
        List<String> groups = new ArrayList<>();
        List<MediReminderBase> group = new ArrayList<>();
        // -1 matches no real time, which runs from 0 to 1439.
        int groupTime = -1;
        try (Cursor c = getReadableDatabase().query(TABLE, new String[]{"id", "name", "massage", "medi_get_time", "hour", "minute"},
                null, null, null, null, "hour, minute, rowid")) {
            while (c.moveToNext()) {
                // Minutes since midnight, e.g. 8:30 gives 8 * 60 + 30 = 510.
                int time = c.getInt(4) * 60 + c.getInt(5);
                // A new time closes the group built so far; rows arrive sorted by time, so each
                // group holds all doses of one time.
                if (time != groupTime && !group.isEmpty()) {
                    groups.add(gson.toJson(group));
                    group = new ArrayList<>();
                }
                groupTime = time;

                // The Calendar carries today's date with the stored hour and minute; only the time
                // of day is meaningful.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, c.getInt(4));
                calendar.set(Calendar.MINUTE, c.getInt(5));
                calendar.set(Calendar.SECOND, 0);
                group.add(new MediReminderBase(c.getString(0), c.getString(1), c.getString(2), c.getString(3), calendar));
            }
        }
        // Flushes the last group; an empty table gives an empty list.
        if (!group.isEmpty()) groups.add(gson.toJson(group));
        return groups;
    }

    public void deleteAllData() {
        // Only rows are removed; no alarm is cancelled here.
        getWritableDatabase().delete(TABLE, null, null);
    }
}
