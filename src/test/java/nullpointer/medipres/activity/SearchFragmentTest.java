/*
 * Checks medicine search: the Search tab's list filtered as text is typed, the name autocomplete
 * in the prescription editor, and which fields a search row shows or hides. Filtering runs off the
 * main thread, so each check waits in waitForCount. That helper polls for about five seconds at
 * most and returns even if the count is never reached, which leaves the following assertion to
 * fail.
 */
package nullpointer.medipres.activity;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Adapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import nullpointer.medipres.AppLauncher;
import nullpointer.medipres.R;
import nullpointer.medipres.adapter.SearchCustomList;
import nullpointer.medipres.model.SearchListModel;

import static android.os.Looper.getMainLooper;
import static nullpointer.medipres.TestSupport.listOf;
import static nullpointer.medipres.TestSupport.openAddMedicine;
import static nullpointer.medipres.TestSupport.openTab;
import static nullpointer.medipres.TestSupport.waitForCount;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    private static List<String> names(Adapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) names.add(((SearchListModel) adapter.getItem(i)).getName());
        return names;
    }

    @Test
    public void typingFiltersTheDictionaryOnTheChosenColumn() throws Exception {
        Fragment search = openTab(2);
        ListView list = listOf(search, R.id.searchList);
        // Unfiltered, the list holds all 14 dictionary entries, starting with Amoxil.
        assertEquals(14, list.getAdapter().getCount());
        assertEquals("Amoxil", names(list.getAdapter()).get(0));
        EditText field = (EditText) search.getView().findViewById(R.id.editSearch);

        // Upper-case "VENT" must match "Ventolin" and "Ventolin Syrup", so the match ignores case.
        field.setText("VENT");
        waitForCount(list.getAdapter(), 2);
        assertEquals(List.of("Ventolin", "Ventolin Syrup"), names(list.getAdapter()));

        ((Spinner) search.getView().findViewById(R.id.spinnerSrc)).setSelection(3);
        shadowOf(getMainLooper()).idle();
        field.setText("infection");
        waitForCount(list.getAdapter(), 3);
        assertEquals(List.of("Amoxil", "Flagyl", "Zithromax"), names(list.getAdapter()));
    }

    @Test
    public void medicineNameAutocompleteOffersDictionaryNames() throws Exception {
        AddMedicineActivity activity = openAddMedicine("NULL");
        AutoCompleteTextView name = (AutoCompleteTextView) activity.findViewById(R.id.editMediName);
        name.requestFocus();
        name.setText("Zi");
        // For "Zi" the adapter must hold only Zithromax.
        waitForCount(name.getAdapter(), 1);
        assertEquals("Zithromax", name.getAdapter().getItem(0));
    }

    @Test
    public void rowShowsTypeDetailAndUseByTheirOwnText() throws Exception {
        SearchCustomList adapter = new SearchCustomList(AppLauncher.launch().get(), List.of(
                new SearchListModel("1", "X", "Tablet", "", "Xylitol 1 g", "Dry mouth", ""),
                new SearchListModel("2", "Panadol", "T", "", "", "", "")));
        // Row 0 has a one-letter name with type, detail and use filled in, and all three fields
        // must be visible.
        View shortName = adapter.getView(0, null, null);
        for (int field : new int[]{R.id.txtMediType, R.id.txtMediDetail, R.id.txtMediUse}) {
            assertEquals(View.VISIBLE, shortName.findViewById(field).getVisibility());
        }
        // For row 1, whose detail and use are empty, the type view must be gone.
        assertEquals(View.GONE, adapter.getView(1, null, null).findViewById(R.id.txtMediType).getVisibility());
    }
}
