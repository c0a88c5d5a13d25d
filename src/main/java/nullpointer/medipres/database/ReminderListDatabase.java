/*
 * Stores one-off reminders in an SQLite table whose integer key SQLite assigns, and hands them out
 * as ReminderBase objects with that key as text. read and values map between rows and objects;
 * values leaves the id out, so inserts get a fresh key and updates keep theirs.
 */
package nullpointer.medipres.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import nullpointer.medipres.model.ReminderBase;

/**
 * The one-off reminders. The row id is also the id of the reminder's alarm.
 */
public class ReminderListDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "reminder_list.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "reminder";
    private static final String[] COLUMNS = {"id", "title", "detail", "date_time", "active"};

    public ReminderListDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT stops SQLite from reusing the id of a deleted row, so a new reminder never
        // takes an old reminder's alarm id.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, detail TEXT,"
                + " date_time TEXT, active TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /** Every reminder, oldest first. */
    public List<ReminderBase> getAllData() {
        List<ReminderBase> list = new ArrayList<>();
        // Ordered by the growing key, which is creation order.
        try (Cursor cursor = getReadableDatabase().query(TABLE, COLUMNS, null, null, null, null, "id")) {
            while (cursor.moveToNext()) list.add(read(cursor));
        }
        return list;
    }

    /** The reminder with this id, or null when there is none. */
    public ReminderBase getReminder(String id) {
        // The text id still matches the integer column, since SQLite gives the bound value the
        // column's integer affinity before comparing.
        try (Cursor cursor = getReadableDatabase().query(TABLE, COLUMNS, "id = ?", new String[]{id}, null, null, null)) {
            return cursor.moveToFirst() ? read(cursor) : null;
        }
    }

    /** Stores a new reminder (its id is not used) and gives the id it got. */
    public String insertData(ReminderBase reminder) {
        // insert returns the new row id, or -1 on failure, which comes back as "-1".
        return String.valueOf(getWritableDatabase().insert(TABLE, null, values(reminder)));
    }

    public void editData(ReminderBase reminder) {
        // An id with no row updates nothing and raises no error.
        getWritableDatabase().update(TABLE, values(reminder), "id = ?", new String[]{reminder.getId()});
    }

    public void updateActive(String id, String active) {
        ContentValues values = new ContentValues();
        values.put("active", active);
        // Touches only active, so title, detail and time stay as saved.
        getWritableDatabase().update(TABLE, values, "id = ?", new String[]{id});
    }

    public void deleteReminder(String id) {
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{id});
    }

    public void deleteAllData() {
        getWritableDatabase().delete(TABLE, null, null);
    }

    private static ReminderBase read(Cursor c) {
        // getString on the integer id gives its decimal text, e.g. "5".
        return new ReminderBase(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4));
    }

    private static ContentValues values(ReminderBase reminder) {
        ContentValues values = new ContentValues();
        values.put("title", reminder.getTitle());
        values.put("detail", reminder.getDetail());
        values.put("date_time", reminder.getDateTime());
        values.put("active", reminder.getActive());
        return values;
    }
}
