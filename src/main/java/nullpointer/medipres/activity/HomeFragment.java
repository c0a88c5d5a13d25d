/*
 * Builds the home tab's list of stored entries each time its view is created. It reloads every row
 * from HomeListDatabaseHelper into seven parallel string lists, newest-returned row first, then
 * shows either the list or an empty-state placeholder and hands the lists to HomeCustomList. A
 * floating action menu is hidden at once and animated back in after 400 ms. Its two buttons open
 * AddMedicineActivity with a "NULL" medicineId extra, or ReminderEditActivity for a result with
 * request code 0.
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

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.util.ArrayList;
import java.util.List;

import nullpointer.medipres.R;
import nullpointer.medipres.adapter.HomeCustomList;
import nullpointer.medipres.database.HomeListDatabaseHelper;
import nullpointer.medipres.model.HomeListSQLBase;

/**
 * Holds its row data in fields rather than locals, so the same list objects persist across view
 * recreations and must be cleared before each reload.
 */
public class HomeFragment extends Fragment {

    private FloatingActionMenu menuRed;
    /**
     * Menus that get a staggered reveal in onCreateView; it is cleared and refilled there, so
     * repeated view creation does not pile up entries.
     */
    private List<FloatingActionMenu> menus = new ArrayList<>();
    /**
     * Posts the delayed menu reveal back onto the thread that created the fragment.
     */
    private Handler mUiHandler = new Handler();

    FloatingActionButton actionA;
    FloatingActionButton actionB;

    HomeListDatabaseHelper db;
    LinearLayout linerEmpty;
    ImageView linerEmptyImg;
    ListView listView;
    /**
     * Parallel columns: index i of every list describes the same database row, because the load
     * loop inserts one value into each at position 0 together.
     */
    final List<String> id = new ArrayList<String>();
    final List<String> titel = new ArrayList<String>();
    final List<String> detail = new ArrayList<String>();
    final List<String> date = new ArrayList<String>();
    final List<String> image = new ArrayList<String>();
    final List<String> listString = new ArrayList<>();
    final List<String> active = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        linerEmpty = (LinearLayout) rootView.findViewById(R.id.linerEmpty);
        linerEmptyImg = (ImageView) rootView.findViewById(R.id.linerEmptyImg);
        listView = (ListView) rootView.findViewById(R.id.list);
        db = new HomeListDatabaseHelper(rootView.getContext());
        // Load All Data. The fragment outlives its view when the tab is left, so the rows of the
        // last view are cleared first.
        id.clear();
        titel.clear();
        detail.clear();
        date.clear();
        image.clear();
        listString.clear();
        active.clear();
        try {
            // Adding at index 0 reverses the database order: rows returned as A, B, C end up as C,
            // B, A, so the last row returned is listed first.
            List<HomeListSQLBase> result = db.getAllData();
            for (HomeListSQLBase res : result) {
                id.add(0, res.getId());
                titel.add(0, res.getTitle());
                detail.add(0, res.getDetail());
                date.add(0, res.getDate());
                image.add(0, res.getImage());
                listString.add(0, res.getListItems());
                active.add(0, res.getActive());
            }
        } catch (Exception e) {
            // A failure mid-loop keeps the rows already inserted, so the list may show a partial
            // set rather than nothing.
            Log.e("--DB Load Error--", "" + e.getMessage());
        }
        // All seven lists grow in step, so the size of listString decides between the list and the
        // empty-state views.
        if (listString.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            linerEmpty.setVisibility(View.GONE);
            linerEmptyImg.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            linerEmpty.setVisibility(View.VISIBLE);
            linerEmptyImg.setVisibility(View.VISIBLE);
        }

        HomeCustomList adapter = new HomeCustomList(getActivity(), id, titel, detail, date, image, listString, active);
        listView.setScrollingCacheEnabled(false);
        listView.setAdapter(adapter);

        menuRed = (FloatingActionMenu) rootView.findViewById(R.id.fab);
        actionA = (FloatingActionButton) rootView.findViewById(R.id.action_a);
        actionB = (FloatingActionButton) rootView.findViewById(R.id.action_b);

        menuRed.setClosedOnTouchOutside(true);

        // Hiding without animation, then showing with animation after the delay, makes the menu
        // button slide in once the view is up.
        menuRed.hideMenuButton(false);

        menus.clear();
        menus.add(menuRed);

        // The first menu appears after 400 ms and each further menu 150 ms later; with the single
        // menu added here, only the 400 ms post runs.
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
                // Toggling opens a closed menu and closes an open one, animated, whatever the
                // state checked just above.
                menuRed.toggle(true);

            }
        });


        actionA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(rootView.getContext(), AddMedicineActivity.class);
                // The literal string "NULL", not a null reference, is sent as medicineId.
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
