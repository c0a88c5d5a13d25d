/*
 * Holds the medicine dictionary: the first open of the database runs onCreate, which makes the
 * table and copies every line of the bundled text file into it, and later reads serve it sorted by
 * name as SearchListModel objects or as a bare word array.
 */
package nullpointer.medipres.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import nullpointer.medipres.model.SearchListModel;

/**
 * The medicine dictionary. Its rows ship in assets/medicines.txt (tab separated, one header line)
 * and are loaded into SQLite when the database is first opened.
 */
public class MedicineDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "medicine_dictionary.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "medicine";
    private static final String DATA_FILE = "medicines.txt";
    /**
     * Also the order of the fields in each line and of the values passed to SearchListModel.
     */
    private static final String[] COLUMNS = {"indx", "name", "type", "cls", "detail", "use", "company"};

    private final Context context;

    public MedicineDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (indx TEXT, name TEXT, type TEXT, cls TEXT, detail TEXT, use TEXT, company TEXT)");
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open(DATA_FILE), StandardCharsets.UTF_8))) {
            reader.readLine();
            String line;
            while ((line = reader.readLine()) != null) {
                // The -1 limit keeps trailing empty fields, and fields missing from a short line
                // are stored as "", so no column is null; a blank line gives a row of empty texts.
                String[] fields = line.split("\t", -1);
                ContentValues values = new ContentValues();
                for (int i = 0; i < COLUMNS.length; i++) values.put(COLUMNS[i], i < fields.length ? fields[i] : "");
                db.insert(TABLE, null, values);
            }
        } catch (IOException e) {
            // SQLiteOpenHelper runs onCreate in a transaction, so this failure leaves no
            // half-filled table and the next open tries again.
            throw new IllegalStateException("Can't load the medicine dictionary", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /** The medicines' names, in name order. */
    public String[] dictionaryWords() {
        // Reads the whole table through getAllData, so the words keep its case-insensitive name
        // order.
        List<String> words = new ArrayList<>();
        for (SearchListModel medicine : getAllData()) words.add(medicine.getName());
        return words.toArray(new String[0]);
    }

    /** Every medicine, in name order. */
    public List<SearchListModel> getAllData() {
        List<SearchListModel> list = new ArrayList<>();
        // NOCASE folds ASCII letters only, so "aspirin" comes before "Brufen".
        try (Cursor c = getReadableDatabase().query(TABLE, COLUMNS, null, null, null, null, "name COLLATE NOCASE")) {
            while (c.moveToNext()) {
                list.add(new SearchListModel(c.getString(0), c.getString(1), c.getString(2), c.getString(3),
                        c.getString(4), c.getString(5), c.getString(6)));
            }
        }
        return list;
    }
}
