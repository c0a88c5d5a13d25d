/*
 * Wraps one SQLite table of prescriptions behind plain calls: read and values turn rows into
 * HomeListSQLBase objects and back, and single-row reads and changes find their row by the text
 * id. All seven columns are text, active included, so callers pass "true" or "false" as strings.
 */
package nullpointer.medipres.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import nullpointer.medipres.model.HomeListSQLBase;

/**
 * The saved prescriptions, keyed by the text id that AddMedicineActivity builds from the save time.
 */
public class HomeListDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "home_list.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "home_list";
    /**
     * Order matters: read takes the columns by index in this order.
     */
    private static final String[] COLUMNS = {"id", "title", "detail", "date", "image", "list_items", "active"};

    public HomeListDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, title TEXT, detail TEXT, date TEXT,"
                + " image TEXT, list_items TEXT, active TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, so every saved prescription is lost.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /** Every prescription, oldest first. */
    public List<HomeListSQLBase> getAllData() {
        List<HomeListSQLBase> list = new ArrayList<>();
        // Ordering by rowid gives insertion order; the id text itself plays no part in the order.
        try (Cursor cursor = getReadableDatabase().query(TABLE, COLUMNS, null, null, null, null, "rowid")) {
            while (cursor.moveToNext()) list.add(read(cursor));
        }
        return list;
    }

    /** The prescription with this id, or null when there is none. */
    public HomeListSQLBase getData(String id) {
        try (Cursor cursor = getReadableDatabase().query(TABLE, COLUMNS, "id = ?", new String[]{id}, null, null, null)) {
            return cursor.moveToFirst() ? read(cursor) : null;
        }
    }

    public void insertData(HomeListSQLBase item) {
        // A second insert with an existing id hits the primary key; SQLiteDatabase.insert then
        // returns -1 and the stored row stays as it was.
        getWritableDatabase().insert(TABLE, null, values(item));
    }

    public void editData(HomeListSQLBase item) {
        // The id is written too, but it is the same value used to find the row; an unknown id
        // changes nothing.
        getWritableDatabase().update(TABLE, values(item), "id = ?", new String[]{item.getId()});
    }

    public void updateActive(String id, String active) {
        ContentValues values = new ContentValues();
        values.put("active", active);
        // Changes only the active column, leaving the rest of the row as saved.
        getWritableDatabase().update(TABLE, values, "id = ?", new String[]{id});
    }

    public void deleteData(String id) {
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{id});
    }

    public void deleteAllData() {
        // A null where clause removes every row but keeps the table.
        getWritableDatabase().delete(TABLE, null, null);
    }

    private static HomeListSQLBase read(Cursor c) {
        return new HomeListSQLBase(c.getString(0), c.getString(1), c.getString(2), c.getString(3),
                c.getString(4), c.getString(5), c.getString(6));
    }

    private static ContentValues values(HomeListSQLBase item) {
        ContentValues values = new ContentValues();
        values.put("id", item.getId());
        values.put("title", item.getTitle());
        values.put("detail", item.getDetail());
        values.put("date", item.getDate());
        values.put("image", item.getImage());
        values.put("list_items", item.getListItems());
        values.put("active", item.getActive());
        return values;
    }
}
