/*
 * Drives the prescription editor and the Home list as a user would: filling the form, saving
 * through the done menu item, then checking both the list and the database helper. Rows are made
 * either through the screen or by inserting them directly, and each test begins with no stored
 * prescriptions, which the get(0) and isEmpty checks rely on. Row actions go through the dropdown
 * popup menu, whose listener is called directly with the chosen item.
 */
package nullpointer.medipres.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import nullpointer.medipres.R;
import nullpointer.medipres.database.HomeListDatabaseHelper;
import nullpointer.medipres.model.HomeListSQLBase;
import nullpointer.medipres.model.MedicineListTime;

import static android.os.Looper.getMainLooper;
import static nullpointer.medipres.TestSupport.addMedicine;
import static nullpointer.medipres.TestSupport.listOf;
import static nullpointer.medipres.TestSupport.openAddMedicine;
import static nullpointer.medipres.TestSupport.openTab;
import static nullpointer.medipres.TestSupport.pickTime;
import static nullpointer.medipres.TestSupport.pressDialogButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrescriptionTest {

    private final HomeListDatabaseHelper db = new HomeListDatabaseHelper(RuntimeEnvironment.getApplication());

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void save(Activity activity) {
        // Taps the done action as the toolbar would, then runs pending main-thread work so the
        // save and any finish have happened before the caller asserts.
        shadowOf(activity).clickMenuItem(R.id.action_done);
        shadowOf(getMainLooper()).idle();
    }

    /** Adds a prescription titled "Old" through the screen, with one medicine. */
    private String addOld() {
        // The id "NULL" is what every new-prescription test here passes; tests that edit pass a
        // stored row's id.
        AddMedicineActivity activity = openAddMedicine("NULL");
        ((EditText) activity.findViewById(R.id.editTitle)).setText("Old");
        addMedicine(activity, "Aspirin", "1", "", "");
        save(activity);
        // The first row holds the new id only because nothing was stored before this call.
        return db.getAllData().get(0).getId();
    }

    private void choose(View row, int menuItem) {
        row.findViewById(R.id.listDropDown).performClick();
        // Instead of tapping the popup on screen, the latest one is fetched and its listener is
        // called with the wanted item.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(menuItem));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void savedPrescriptionIsListedOnHomeNewestFirstWithItsMedicines() throws Exception {
        // An older row dated 2020 is stored first so that the list order can be checked against
        // the one saved below.
        db.insertData(new HomeListSQLBase("01012020_080000", "Old", "", "01 Jan 2020", null, "[]", "true"));

        AddMedicineActivity activity = openAddMedicine("NULL");
        ((EditText) activity.findViewById(R.id.editTitle)).setText("Flu");
        ((EditText) activity.findViewById(R.id.editDetail)).setText("Dr. Rahman");
        addMedicine(activity, "Panadol", "1", "", "1");
        addMedicine(activity, "Zyrtec", "", "1", "");
        save(activity);

        assertTrue(activity.isFinishing());

        // Two rows: the one just saved comes first and the 2020 row second, so the list is newest
        // first.
        ListView list = listOf(openTab(0), R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals("Flu", text(row, R.id.txtTitle));
        assertEquals("Dr. Rahman", text(row, R.id.txtDetail));
        ListView medicines = (ListView) row.findViewById(R.id.listMedi);
        assertEquals(2, medicines.getAdapter().getCount());
        // Zyrtec was added after Panadol yet sits at position 0, so a prescription's medicines are
        // also listed newest first.
        assertEquals("Zyrtec", text(medicines.getAdapter().getView(0, null, medicines), R.id.txtMediName));
        assertEquals("Panadol", text(medicines.getAdapter().getView(1, null, medicines), R.id.txtMediName));
        // Row 1 is read through the adapter, which builds it whether or not the list has laid out
        // a child for it.
        assertEquals("Old", text(list.getAdapter().getView(1, null, list), R.id.txtTitle));
    }

    @Test
    public void emptyMedicineNameAndEmptyTitleAreRefused() {
        AddMedicineActivity activity = openAddMedicine("NULL");
        // An empty name is refused with an error on the name field, and the medicine list stays
        // empty.
        addMedicine(activity, "", "1", "", "");
        assertEquals("Medicine name is empty", ((EditText) activity.findViewById(R.id.editMediName)).getError().toString());
        assertEquals(0, ((ListView) activity.findViewById(R.id.listMedi)).getAdapter().getCount());

        // Saving without a title must set an error, keep the screen open and store nothing.
        save(activity);
        assertEquals("Set a title", ((EditText) activity.findViewById(R.id.editTitle)).getError().toString());
        assertFalse(activity.isFinishing());
        assertTrue(db.getAllData().isEmpty());
    }

    @Test
    public void editLoadsTheRowAndSavesTheChange() throws Exception {
        addOld();
        View row = listOf(openTab(0), R.id.list).getChildAt(0);
        choose(row, R.id.menuEdit);
        // The edit menu starts an activity; its intent is captured here and used to build the
        // editor, so the test sees what the row hands over.
        Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        AddMedicineActivity activity = org.robolectric.Robolectric.buildActivity(AddMedicineActivity.class, edit).setup().get();
        EditText title = (EditText) activity.findViewById(R.id.editTitle);
        assertEquals("Old", title.getText().toString());
        assertEquals(1, ((ListView) activity.findViewById(R.id.listMedi)).getAdapter().getCount());
        title.setText("Renewed");
        save(activity);

        HomeListSQLBase saved = db.getAllData().get(0);
        // Still one row after saving, so an edit updates the stored row instead of adding another,
        // and it stays active and keeps its medicine.
        assertEquals(1, db.getAllData().size());
        assertEquals("Renewed", saved.getTitle());
        assertEquals("true", saved.getActive());
        assertTrue(saved.getListItems().contains("Aspirin"));
    }

    @Test
    public void inActiveDimsTheRowAndActiveUndoesIt() throws Exception {
        String id = addOld();
        ListView list = listOf(openTab(0), R.id.list);
        choose(list.getChildAt(0), R.id.menuInActive);
        assertEquals(0.5f, list.getChildAt(0).getAlpha(), 0f);
        assertEquals("false", db.getData(id).getActive());

        // A fresh launch still shows the row dimmed, so the look comes from what is stored.
        list = listOf(openTab(0), R.id.list);
        assertEquals(0.5f, list.getChildAt(0).getAlpha(), 0f);
        choose(list.getChildAt(0), R.id.menuActive);
        assertEquals(1f, list.getChildAt(0).getAlpha(), 0f);
        assertEquals("true", db.getData(id).getActive());
    }

    @Test
    public void deleteAndYesRemovesTheRowFromTheListAndTheDatabase() throws Exception {
        String id = addOld();
        Fragment home = openTab(0);
        ListView list = listOf(home, R.id.list);
        choose(list.getChildAt(0), R.id.menuDelete);
        // Confirming the delete dialog must empty the shown list and leave no row for the id.
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);

        assertEquals(0, list.getAdapter().getCount());
        assertNull(db.getData(id));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedImageIsShownSavedAndCanBeRemoved() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AddMedicineActivity activity = openAddMedicine("NULL");
        activity.findViewById(R.id.btn_take_img).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        // Where the camera was told to write; a large photo comes back scaled down.
        File photo = new File(activity.getCacheDir(), "tempImage.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // 2500 by 40 pixels; the checks below expect it shown 625 wide, a quarter of 2500.
            Bitmap.createBitmap(2500, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A cancelled result must leave the image view empty even though the file exists.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        ImageView image = (ImageView) activity.findViewById(R.id.imageView_pic);
        assertNull(image.getDrawable());

        // An OK result with no data makes the editor load the camera file; with a file Uri, as
        // from a gallery pick, it loads that file instead, and both give the same scaled width.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals(625, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        image.setImageDrawable(null);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(625, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        View cancel = activity.findViewById(R.id.btnCancelImage);
        assertEquals(View.VISIBLE, cancel.getVisibility());

        ((EditText) activity.findViewById(R.id.editTitle)).setText("With photo");
        save(activity);
        // Saving stores the image as a non-empty value in the row.
        assertTrue(db.getAllData().get(0).getImage().length() > 0);

        activity = openAddMedicine(db.getAllData().get(0).getId());
        // Removing the image on an existing row and saving again must leave the stored image null.
        activity.findViewById(R.id.btnCancelImage).performClick();
        assertNull(((ImageView) activity.findViewById(R.id.imageView_pic)).getDrawable());
        save(activity);
        assertNull(db.getAllData().get(0).getImage());
    }

    @Test
    public void noonAndMidnightKeepTheirTimes() {
        AddMedicineActivity activity = openAddMedicine("NULL");
        activity.findViewById(R.id.relative_time1).performClick();
        // In 12-hour form hour 12 is PM and hour 0 shows as 12 AM, so 12:30 reads "12:30 PM" and
        // 0:15 reads "12:15 AM".
        pickTime(12, 30);
        activity.findViewById(R.id.relative_time2).performClick();
        pickTime(0, 15);
        assertEquals("12:30 PM", ((TextView) activity.findViewById(R.id.time_medi1)).getText().toString());
        assertEquals("12:15 AM", ((TextView) activity.findViewById(R.id.time_medi2)).getText().toString());

        addMedicine(activity, "Panadol", "1", "1", "");
        MedicineListTime medicine = (MedicineListTime) ((ListView) activity.findViewById(R.id.listMedi)).getAdapter().getItem(0);
        // The medicine keeps the picked 24-hour values, 12 and 0, not the displayed 12-hour ones.
        assertEquals(12, medicine.getMedicineTime1().get(Calendar.HOUR_OF_DAY));
        assertEquals(30, medicine.getMedicineTime1().get(Calendar.MINUTE));
        assertEquals(0, medicine.getMedicineTime2().get(Calendar.HOUR_OF_DAY));
        assertEquals(15, medicine.getMedicineTime2().get(Calendar.MINUTE));
    }
}
