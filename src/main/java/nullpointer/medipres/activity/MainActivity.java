/*
 * Sets up the start screen: a toolbar, and a ViewPager whose pages are tied to a TabLayout, so
 * swiping and tapping a tab move together and each tab's label comes from the pager's titles.
 */
package nullpointer.medipres.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import nullpointer.medipres.R;

/**
 * The start screen: the Home, Reminder, Search and Setting tabs.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Its length sets the page count and its order the tab labels, so it must stay in step with
     * the positions that getItem maps.
     */
    private static final String[] TITLES = {"Home", "Reminder", "Search", "Setting"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 3, the last page, falls to default, so adding a title without a
                // matching case would also show the settings page.
                switch (position) {
                    case 0:
                        return new HomeFragment();
                    case 1:
                        return new RedinderFragment();
                    case 2:
                        return new SearchFragment();
                    default:
                        return new SettingFragment();
                }
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }
}
