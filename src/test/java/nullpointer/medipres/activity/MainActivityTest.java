/*
 * Checks the main screen reached through the launcher intent: its tab titles, that each tab builds
 * its fragment's view, and that the Home and Reminder lists still show each stored row once after
 * the user moves away and back. Rows are put straight into the databases before launch, so the
 * lists have something to load when they are created.
 */
package nullpointer.medipres.activity;

import android.app.Application;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import nullpointer.medipres.AppLauncher;
import nullpointer.medipres.R;
import nullpointer.medipres.database.HomeListDatabaseHelper;
import nullpointer.medipres.database.ReminderListDatabase;
import nullpointer.medipres.model.HomeListSQLBase;
import nullpointer.medipres.model.ReminderBase;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherOpensMainActivityWhoseFourTabsBuildTheirViews() throws Exception {
        MainActivity activity = (MainActivity) AppLauncher.launch().get();

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText().toString());
        assertEquals(List.of("Home", "Reminder", "Search", "Setting"), titles);

        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        // By default the pager keeps only one page on each side of the current one; a limit of
        // three lets all four tab fragments exist together, so the loop below can check every view
        // and their order.
        pager.setOffscreenPageLimit(3);
        shadowOf(getMainLooper()).idle();
        List<Class<?>> built = new ArrayList<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            assertNotNull(fragment.getView());
            built.add(fragment.getClass());
        }
        assertEquals(List.of(HomeFragment.class, RedinderFragment.class, SearchFragment.class, SettingFragment.class), built);
    }

    @Test
    public void homeAndReminderTabsListEachRowOnceWhenTheUserComesBackToThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // One row in each database; the final assertions expect exactly these single rows.
        new HomeListDatabaseHelper(app).insertData(new HomeListSQLBase("01012030_080000", "Cold", "", "01 Jan 2030", null, "[]", "true"));
        new ReminderListDatabase(app).insertData(new ReminderBase(null, "Dentist", "", "2030-01-15 12:05:00", "true"));
        MainActivity activity = (MainActivity) AppLauncher.launch().get();

        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        // Jumping to the last tab puts Home and Reminder outside the one-page range the pager
        // keeps by default, and jumping back returns to them, so the counts below are taken after
        // a revisit.
        pager.setCurrentItem(3, false);
        shadowOf(getMainLooper()).idle();
        pager.setCurrentItem(0, false);
        shadowOf(getMainLooper()).idle();
        assertEquals(1, ((ListView) activity.findViewById(R.id.list)).getAdapter().getCount());
        assertEquals(1, ((ListView) activity.findViewById(R.id.reminderlist)).getAdapter().getCount());
    }
}
