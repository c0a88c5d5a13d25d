/*
 * Builds the search tab: the whole dictionary, in name order, is loaded once into a
 * SearchCustomList behind the list view, and each change to the search box is passed to that
 * adapter's filter.
 */
package nullpointer.medipres.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import nullpointer.medipres.R;
import nullpointer.medipres.adapter.SearchCustomList;
import nullpointer.medipres.database.MedicineDatabase;

/**
 * Search tab: the medicine dictionary, filtered as the user types on the column chosen in the
 * spinner.
 */
public class SearchFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);

        // The list is read when the view is created, so dictionary rows added later appear only
        // after the view is rebuilt.
        final SearchCustomList adapter = new SearchCustomList(getActivity(),
                new MedicineDatabase(rootView.getContext()).getAllData());
        ((ListView) rootView.findViewById(R.id.searchList)).setAdapter(adapter);

        ((EditText) rootView.findViewById(R.id.editSearch)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filter.filter does the matching off the main thread and updates the list when
                // done, so typing quickly doesn't block the box.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return rootView;
    }
}
