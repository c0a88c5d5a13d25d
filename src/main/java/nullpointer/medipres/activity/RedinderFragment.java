/*
 * Builds the reminder tab's list each time its view is created. It clears and refills five
 * parallel string lists from ReminderListDatabase, inserting each row at the front so the last row
 * returned is listed first. It then toggles between a scrollable list and an empty-state
 * placeholder and hands the lists to ReminderCustomList. The floating action menu and its two
 * buttons work as on the home tab: one opens AddMedicineActivity with a "NULL" medicineId, the
 * other starts ReminderEditActivity for a result with request code 0.
 */
package nullpointer.medipres.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.util.ArrayList;
import java.util.List;

import nullpointer.medipres.R;
import nullpointer.medipres.adapter.ReminderCustomList;
import nullpointer.medipres.database.ReminderListDatabase;
import nullpointer.medipres.model.ReminderBase;

public class RedinderFragment extends Fragment {

    private FloatingActionMenu menuRed;
    /**
     * Refilled on every view creation after being cleared, so it holds only the current view's
     * menu.
     */
    private List<FloatingActionMenu> menus = new ArrayList<>();
    private Handler mUiHandler = new Handler();

    FloatingActionButton actionA;
    FloatingActionButton actionB;

    private ListView list;
    private ReminderListDatabase dbReminder;
    private ScrollView scrollView;
    LinearLayout linerEmpty;
    ImageView linerEmptyImg;

    /**
     * Index i of each list belongs to the same reminder row; the load loop inserts into all five
     * at position 0 together.
     */
    final List<String> id = new ArrayList<String>();
    final List<String> titel = new ArrayList<String>();
    final List<String> detail = new ArrayList<String>();
    final List<String> date_time = new ArrayList<String>();
    final List<String> active = new ArrayList<String>();

    /**
     * Kept as a field so the button listeners can build intents from this view's context.
     */
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Views and the database helper are created afresh on each call, so they belong to the
        // current view only.
        rootView = inflater.inflate(R.layout.fragment_reminder, container, false);

        linerEmpty = (LinearLayout) rootView.findViewById(R.id.linerEmpty);
        linerEmptyImg = (ImageView) rootView.findViewById(R.id.linerEmptyImg);
        scrollView = (ScrollView) rootView.findViewById(R.id.listScroll);
        dbReminder = new ReminderListDatabase(rootView.getContext());

        // The fragment outlives its view when the tab is left, so the last view's rows go first.
        id.clear();
        titel.clear();
        detail.clear();
        date_time.clear();
        active.clear();
        try {
            // With rows returned as A, B, C, every list ends up ordered C, B, A.
            List<ReminderBase> result = dbReminder.getAllData();
            for (ReminderBase res : result) {
                id.add(0, res.getId());
                titel.add(0, res.getTitle());
                detail.add(0, res.getDetail());
                date_time.add(0, res.getDateTime());
                active.add(0, res.getActive());
            }
        } catch (Exception e) {
            // An exception leaves any rows loaded so far in place, and the visibility check below
            // works on that partial set.
            Log.e("--DB Load Error--", "" + e.getMessage());
        }
        // Emptiness is judged by id, though all five lists have equal length; the scroll
        // container, not the list itself, is what gets hidden.
        if (id.size() > 0) {
            scrollView.setVisibility(View.VISIBLE);
            linerEmpty.setVisibility(View.GONE);
            linerEmptyImg.setVisibility(View.GONE);
        } else {
            scrollView.setVisibility(View.GONE);
            linerEmpty.setVisibility(View.VISIBLE);
            linerEmptyImg.setVisibility(View.VISIBLE);
        }

        ReminderCustomList adapter = new ReminderCustomList(getActivity(), id, titel, detail, date_time,active);
        // The ListView is looked up only here, after the visibility of its scroll container is
        // already decided.
        list = (ListView) rootView.findViewById(R.id.reminderlist);
        list.setAdapter(adapter);

        menuRed = (FloatingActionMenu) rootView.findViewById(R.id.fab);
        actionA = (FloatingActionButton) rootView.findViewById(R.id.action_a);
        actionB = (FloatingActionButton) rootView.findViewById(R.id.action_b);

        menuRed.setClosedOnTouchOutside(true);

        // Hidden without animation so the delayed showMenuButton(true) plays as an entrance.
        menuRed.hideMenuButton(false);

        menus.clear();
        menus.add(menuRed);

        // One menu is in the list, so a single reveal runs 400 ms after view creation; the 150 ms
        // step would only space out further menus.
        int delay = 400;
        for (final FloatingActionMenu menu : menus) {
            mUiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    menu.showMenuButton(true);
                }
            }, delay);
            delay += 150;
        }

        menuRed.setOnMenuButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuRed.isOpened()) {

                }
                // Toggles open or closed with animation regardless of the current state.
                menuRed.toggle(true);

            }
        });

        actionA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(rootView.getContext(), AddMedicineActivity.class);
                // Passes the text "NULL" as medicineId, matching what the home tab sends.
                intent.putExtra("medicineId", "NULL");
                startActivity(intent);

            }
        });

        actionB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(rootView.getContext(), ReminderEditActivity.class);
                startActivityForResult(i, 0);
            }
        });

        return rootView;
    }
}
