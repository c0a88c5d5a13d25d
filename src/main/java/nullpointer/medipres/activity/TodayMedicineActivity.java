/*
 * Lists the entries stored in MedicineRemindDatabase on a screen with a toolbar. It shows the list
 * inside a scroll container when there are entries and an empty-state layout when there are none.
 * Both the toolbar's up arrow and the back button go to the parent activity and finish this one.
 */
package nullpointer.medipres.activity;

import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

import nullpointer.medipres.R;
import nullpointer.medipres.adapter.TodayCustomList;
import nullpointer.medipres.database.MedicineRemindDatabase;

public class TodayMedicineActivity extends AppCompatActivity {

    private Toolbar toolbar;

    private ListView reminderlist;
    private MedicineRemindDatabase dbReminder;

    private LinearLayout linerEmpty;
    private ScrollView scrollView;

    /**
     * Starts as an empty list, so if the database load throws, the size check and the adapter
     * still work with zero entries.
     */
    List<String> result = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today_medicine);
        // Must run before the toolbar check, since it looks up every view and creates the database
        // helper.
        initial();

        if(toolbar !=null){
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setTitle("Today prescriptions");
        }

        setSupportActionBar(toolbar);

        try {
            result = dbReminder.getAllData();
        } catch (Exception e) {
            Log.e("--DB Load Error--", "" + e.getMessage());
        }
        // Exactly one of the scroll container and the empty layout is visible after this check.
        if (result.size()>0) {
            scrollView.setVisibility(View.VISIBLE);
            linerEmpty.setVisibility(View.GONE);
        } else {
            scrollView.setVisibility(View.GONE);
            linerEmpty.setVisibility(View.VISIBLE);
        }

        // The adapter gets the loaded list itself, or the empty list if loading failed.
        TodayCustomList adapter = new TodayCustomList(this,result);
        reminderlist.setAdapter(adapter);
    }

    private void initial(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        reminderlist=(ListView)findViewById(R.id.reminderlist);
        dbReminder = new MedicineRemindDatabase(this);
        linerEmpty =(LinearLayout)findViewById(R.id.linerEmpty);
        scrollView=(ScrollView)findViewById(R.id.listScroll);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Navigates to the parent activity declared for this one, then finishes this
                // screen.
                NavUtils.navigateUpFromSameTask(this);
                finish();
                break;
            default:
                break;
        }
        // Returns super's result even after the up arrow is handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the up arrow, going to the parent activity instead of simply popping
        // this screen.
        NavUtils.navigateUpFromSameTask(this);
        finish();
    }
}
