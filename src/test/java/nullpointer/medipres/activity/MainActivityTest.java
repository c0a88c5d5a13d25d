package nullpointer.medipres.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import nullpointer.medipres.AppLauncher;
import nullpointer.medipres.R;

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
        pager.setOffscreenPageLimit(3);
        shadowOf(getMainLooper()).idle();
        List<Class<?>> built = new ArrayList<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            assertNotNull(fragment.getView());
            built.add(fragment.getClass());
        }
        assertEquals(List.of(HomeFragment.class, RedinderFragment.class, SearchFragment.class, SettingFragment.class), built);
    }
}
