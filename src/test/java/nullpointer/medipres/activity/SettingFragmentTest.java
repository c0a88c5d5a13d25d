/*
 * Tests the Setting tab and the prescription editor's edit popup: routine dose times and where
 * they are reused, collapsible sections, the clear-all flow guarded by a typed answer, and editing
 * a medicine already in the list. assertOnlyTheClearIconClears serves both the answer field and
 * the medicine-name field. It taps through the window with touch events, since performClick
 * carries no position and could not tell the icon from the text.
 */
package nullpointer.medipres.activity;

import android.app.Application;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import nullpointer.medipres.R;
import nullpointer.medipres.database.HomeListDatabaseHelper;
import nullpointer.medipres.database.MedicineRemindDatabase;
import nullpointer.medipres.database.ReminderListDatabase;
import nullpointer.medipres.model.HomeListSQLBase;
import nullpointer.medipres.model.MedicineListTime;
import nullpointer.medipres.model.ReminderBase;

import static android.os.Looper.getMainLooper;
import static nullpointer.medipres.TestSupport.addMedicine;
import static nullpointer.medipres.TestSupport.openAddMedicine;
import static nullpointer.medipres.TestSupport.openTab;
import static nullpointer.medipres.TestSupport.pickTime;
import static nullpointer.medipres.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A tap on the text keeps it; a tap on the clear icon at the field's right end empties it. */
    private static void assertOnlyTheClearIconClears(EditText field) {
        // Runs pending main-thread work first so the field is laid out and its width and icon
        // bounds are real.
        shadowOf(getMainLooper()).idle();
        String typed = field.getText().toString();
        // Index 2 of the compound drawables is the right-hand one, the clear icon.
        int icon = field.getCompoundDrawables()[2].getBounds().width();
        // Example: a width of 300 and an icon of 48 give taps at 242, just left of the icon, and
        // at 276, its middle.
        tap(field, field.getWidth() - icon - 10);
        assertEquals(typed, field.getText().toString());
        tap(field, field.getWidth() - icon / 2f);
        assertEquals("", field.getText().toString());
    }

    @Test
    public void pickedRoutineTimesAreShownStoredAndUsedForNewMedicines() throws Exception {
        View setting = openTab(3).getView();
        // Each routine slot opens a time dialog; 7:05, 12:00 and 0:30 cover morning, noon and
        // midnight in the 12-hour display.
        setting.findViewById(R.id.time_lay1).performClick();
        pickTime(7, 5);
        setting.findViewById(R.id.time_lay2).performClick();
        pickTime(12, 0);
        setting.findViewById(R.id.time_lay3).performClick();
        pickTime(0, 30);
        assertEquals("07:05 AM", text(setting, R.id.time_unit1));
        assertEquals("12:00 PM", text(setting, R.id.time_unit2));
        assertEquals("12:30 AM", text(setting, R.id.time_unit3));
        // The second slot is kept in the "medi_time" preferences under "medi_time2", in its
        // displayed 12-hour form.
        assertEquals("12:00 PM", app.getSharedPreferences("medi_time", Context.MODE_PRIVATE).getString("medi_time2", null));

        // A new prescription editor takes its three default dose times from these settings.
        AddMedicineActivity activity = openAddMedicine("NULL");
        assertEquals("07:05 AM", text(activity.getWindow().getDecorView(), R.id.time_medi1));
        assertEquals("12:00 PM", text(activity.getWindow().getDecorView(), R.id.time_medi2));
        assertEquals("12:30 AM", text(activity.getWindow().getDecorView(), R.id.time_medi3));
    }

    @Test
    public void sectionHeadingsOpenAndCloseTheirSections() throws Exception {
        View setting = openTab(3).getView();
        int[][] sections = {{R.id.linear_routine_holder, R.id.linear_routine},
                {R.id.linear_help_holder, R.id.linear_help}, {R.id.linear_privicy_holder, R.id.linear_privicy}};
        // Each heading is clicked twice from whatever visibility its body starts with: once to
        // flip it and once to restore it.
        for (int[] section : sections) {
            View body = setting.findViewById(section[1]);
            int first = body.getVisibility();
            setting.findViewById(section[0]).performClick();
            assertEquals(first == View.GONE ? View.VISIBLE : View.GONE, body.getVisibility());
            setting.findViewById(section[0]).performClick();
            assertEquals(first, body.getVisibility());
        }
    }

    @Test
    public void clearAllNeedsYesAndThenEmptiesTheThreeDatabases() throws Exception {
        HomeListDatabaseHelper home = new HomeListDatabaseHelper(app);
        ReminderListDatabase reminders = new ReminderListDatabase(app);
        MedicineRemindDatabase doses = new MedicineRemindDatabase(app);
        // One row in each of the three databases, with the dose row keyed by the same prescription
        // id, so the clear can be checked on all of them.
        home.insertData(new HomeListSQLBase("01012030_080000", "Cold", "", "01 Jan 2030", null, "[]", "true"));
        reminders.insertData(new ReminderBase(null, "Dentist", "", "2030-01-15 12:05:00", "true"));
        MedicineListTime medicine = new MedicineListTime("Panadol");
        medicine.setMedicineQu1("1");
        medicine.setMedicineQu2("");
        medicine.setMedicineQu3("");
        medicine.setMedicineUnit1("Piece");
        medicine.setMedicineTime1(Calendar.getInstance());
        doses.setReminder("01012030_080000", java.util.List.of(medicine));

        Fragment settingTab = openTab(3);
        // The clear entry shows an answer field instead of deleting at once.
        settingTab.getView().findViewById(R.id.txtCash).performClick();
        View decor = settingTab.getActivity().getWindow().getDecorView();
        EditText answer = (EditText) decor.findViewById(R.id.editYesNo);
        assertTrue(answer.isShown());

        // A wrong answer sets the error "Wrong" and deletes nothing; the field can then be emptied
        // only through its icon.
        answer.setText("no");
        decor.findViewById(R.id.fb_done).performClick();
        assertEquals("Wrong", answer.getError().toString());
        assertOnlyTheClearIconClears(answer);
        assertEquals(1, home.getAllData().size());

        // Upper-case "YES" is accepted; after idling all three databases are empty, the answer
        // field is hidden and a snackbar reports it.
        answer.setText("YES");
        decor.findViewById(R.id.fb_done).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(home.getAllData().isEmpty());
        assertTrue(reminders.getAllData().isEmpty());
        assertTrue(doses.getAllData().isEmpty());
        assertFalse(answer.isShown());
        assertEquals("Deleting all data is Done!", text(decor, android.support.design.R.id.snackbar_text));
    }

    @Test
    public void editingAListedMedicineInThePopupChangesThatRow() {
        AddMedicineActivity activity = openAddMedicine("NULL");
        addMedicine(activity, "Aspirin", "1", "", "");
        addMedicine(activity, "Brufen", "1", "", "");
        ListView list = (ListView) activity.findViewById(R.id.listMedi);
        shadowOf(getMainLooper()).idle();

        // Brufen, added second, sits at position 0, so it is the row whose edit button is pressed.
        list.getChildAt(0).findViewById(R.id.mediItemEdit).performClick();
        // The keyboard coming up makes the list build its rows again while the popup is open.
        ((ArrayAdapter<?>) list.getAdapter()).notifyDataSetChanged();
        shadowOf(getMainLooper()).idle();
        // The popup form is found through its update button's parent, since its fields share ids
        // with the editor's own form.
        View form = ((View) activity.findViewById(R.id.fb_update).getParent());
        EditText name = (EditText) form.findViewById(R.id.editMediName);
        // The form must still show Brufen after the list has rebuilt its rows.
        assertEquals("Brufen", name.getText().toString());
        assertOnlyTheClearIconClears(name);
        name.setText("Brufen 200");
        form.findViewById(R.id.relative_time1).performClick();
        pickTime(13, 15);
        form.findViewById(R.id.fb_update).performClick();
        shadowOf(getMainLooper()).idle();

        // The update button is gone once the popup closes.
        assertNull(activity.findViewById(R.id.fb_update));
        MedicineListTime edited = (MedicineListTime) list.getAdapter().getItem(0);
        assertEquals("Brufen 200", edited.getName());
        assertEquals(13, edited.getMedicineTime1().get(Calendar.HOUR_OF_DAY));
        assertEquals(15, edited.getMedicineTime1().get(Calendar.MINUTE));
        // Only row 0 changes: it holds the new name and 13:15, shown as "01:15 PM", while Aspirin
        // at row 1 stays as it was.
        assertEquals("Aspirin", ((MedicineListTime) list.getAdapter().getItem(1)).getName());
        assertEquals("01:15 PM", text(list.getChildAt(0), R.id.time_medi1));
    }
}
