/*
 * Shows medicine search results with fast-scroll letter sections and text filtering. The
 * constructor copies the incoming models into searchList, the rows shown, and originalList, the
 * full set every filter pass starts from. It also maps each uppercase first letter of a name to
 * the first position holding it. MedicineFilter matches the query against the field picked in the
 * activity's spinner. publishResults then replaces the adapter contents and rebuilds the letter
 * index through notifyDataSetInvalidated. Filtering reads the spinner that getView looks up, so a
 * row must have been bound first.
 */
package nullpointer.medipres.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.SectionIndexer;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import nullpointer.medipres.R;
import nullpointer.medipres.model.SearchListModel;

public class SearchCustomList extends ArrayAdapter<SearchListModel> implements SectionIndexer {
    public final Activity context;
    /**
     * Created on the first getFilter call and reused afterwards.
     */
    private MedicineFilter filter;
    private List<SearchListModel> searchList;
    private List<SearchListModel> originalList;
    /**
     * Found in the activity by getView and read by the filter for every item it checks.
     */
    private Spinner spinner;

    /**
     * sections holds the distinct uppercase first letters, sorted. alphaIndexer maps each letter
     * to the first position of that letter in the scanned list, which need not be sorted. For
     * example, Apple, bean, Cod and Aspirin give A→0, B→1 and C→2.
     */
    String[] sections;
    HashMap<String, Integer> alphaIndexer;


    public SearchCustomList(Activity context, List<SearchListModel> searchList) {
        super(context, R.layout.fragment_search_item, searchList);
        this.context = context;
        // Both lists are copies, but the base adapter keeps the caller's list itself, so the clear
        // and add calls in publishResults change that list.
        this.searchList = new ArrayList<>();
        this.searchList.addAll(searchList);
        originalList = new ArrayList<>();
        originalList.addAll(searchList);

        alphaIndexer = new HashMap<>();

        int size = originalList.size();
        for (int x = 0; x < size; x++) {
            // substring(0, 1) throws on an empty name, so every name needs at least one character.
            String ch = originalList.get(x).getName()
                    .substring(0, 1);
            ch = ch.toUpperCase();

            if (!alphaIndexer.containsKey(ch))
                alphaIndexer.put(ch, x);
        }

        Set<String> sectionLetters = alphaIndexer.keySet();

        // create a list from the set to sort
        ArrayList<String> sectionList = new ArrayList<>(sectionLetters);

        // Strings sort by character code, so sections for digits or punctuation come before A to
        // Z.
        Collections.sort(sectionList);

        sections = new String[sectionList.size()];

        sectionList.toArray(sections);
    }

    @Override
    public Filter getFilter() {
        if (filter == null)
            filter = new MedicineFilter();

        return filter;
    }

    public static class ViewHolder {
        protected TextView txtMediIndx;
        protected TextView txtMediName;
        protected TextView txtMediCls;
        protected TextView txtMediType;
        protected TextView txtMediDetail;
        protected TextView txtMediUse;
        protected TextView txtMediCompany;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View v;
        LayoutInflater inflater = context.getLayoutInflater();
        // A fresh row is inflated for every position, and convertView is never reused.
        v = inflater.inflate(R.layout.fragment_search_item, null, true);

        // configure view holder
        ViewHolder viewHolder = new ViewHolder();

        // Find Spinner
        spinner = (Spinner) context.findViewById(R.id.spinnerSrc);

        // Find TextView
        viewHolder.txtMediIndx = (TextView) v.findViewById(R.id.txtNum);
        viewHolder.txtMediName = (TextView) v.findViewById(R.id.txtMediName);
        viewHolder.txtMediCls = (TextView) v.findViewById(R.id.txtMediCls);
        viewHolder.txtMediType = (TextView) v.findViewById(R.id.txtMediType);
        viewHolder.txtMediDetail = (TextView) v.findViewById(R.id.txtMediDetail);
        viewHolder.txtMediUse = (TextView) v.findViewById(R.id.txtMediUse);
        viewHolder.txtMediCompany = (TextView) v.findViewById(R.id.txtMediCompany);

        //Set values
        viewHolder.txtMediIndx.setText(searchList.get(position).getIndx());
        // getIndx() is passed straight to setText, so its text is what appears in the index
        // column.
        viewHolder.txtMediName.setText(searchList.get(position).getName());

        //Type
        if(searchList.get(position).getType().compareTo("") != 0 && searchList.get(position).getType().length() >= 2){
            // Each optional field is shown only when its text has at least two characters, which
            // also rules out the empty string. Otherwise the view is set to GONE and takes no
            // space, so a one-character value such as "-" is hidden.
            viewHolder.txtMediType.setVisibility(View.VISIBLE);
            viewHolder.txtMediType.setText(searchList.get(position).getType());
        }
        else{
            viewHolder.txtMediType.setVisibility(View.GONE);
        }

        //cls
        if(searchList.get(position).getCls().compareTo("") != 0 && searchList.get(position).getCls().length() >= 2){
            viewHolder.txtMediCls.setVisibility(View.VISIBLE);
            viewHolder.txtMediCls.setText(searchList.get(position).getCls());
        }else{
            viewHolder.txtMediCls.setVisibility(View.GONE);
        }

        //Detail
        if(searchList.get(position).getDetail().compareTo("") != 0 && searchList.get(position).getDetail().length() >= 2){
            viewHolder.txtMediDetail.setVisibility(View.VISIBLE);
            viewHolder.txtMediDetail.setText(searchList.get(position).getDetail());
        }
        else{
            viewHolder.txtMediDetail.setVisibility(View.GONE);
        }

        //Use
        if(searchList.get(position).getUse().compareTo("") != 0 && searchList.get(position).getUse().length() >= 2){
            viewHolder.txtMediUse.setVisibility(View.VISIBLE);
            viewHolder.txtMediUse.setText(searchList.get(position).getUse());
        }
        else{
            viewHolder.txtMediUse.setVisibility(View.GONE);
        }

        //Company
        if(searchList.get(position).getCompany().compareTo("") != 0 && searchList.get(position).getCompany().length() >= 2){
            viewHolder.txtMediCompany.setVisibility(View.VISIBLE);
            viewHolder.txtMediCompany.setText(searchList.get(position).getCompany());
        }
        else{
            viewHolder.txtMediCompany.setVisibility(View.GONE);
        }

        return v;
    }

    @Override
    public void notifyDataSetInvalidated() {
        // Rebuilds the letter index from the current, possibly filtered searchList before passing
        // the call on, so section positions point at the rows now shown.
        alphaIndexer = new HashMap<>();

        int size = searchList.size();
        for (int x = 0; x < size; x++) {
            String ch = searchList.get(x).getName()
                    .substring(0, 1);
            ch = ch.toUpperCase();

            if (!alphaIndexer.containsKey(ch))
                alphaIndexer.put(ch, x);
        }

        Set<String> sectionLetters = alphaIndexer.keySet();

        ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);

        Collections.sort(sectionList);

        sections = new String[sectionList.size()];

        sectionList.toArray(sections);

        super.notifyDataSetInvalidated();
    }

    @Override
    public int getPositionForSection(int section) {
        // Returns the first position whose name starts with that section's letter, and section
        // must be between 0 and sections.length - 1.
        return alphaIndexer.get(sections[section]);
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position maps to section 0, whatever its letter.
        return 0;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    private class MedicineFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Matching ignores case because the query and each field are both lowercased. A null
            // constraint returns the whole original list, and an empty string matches every item
            // through contains.
            String s = constraint == null ? null : constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();

            if (s != null) {
                List<SearchListModel> filteredItems = new ArrayList<>();

                // match against the column chosen in the search spinner
                for (int i = 0, l = originalList.size(); i < l; i++) {
                    SearchListModel content = originalList.get(i);

                    // The spinner is read for each item, and positions 0 to 4 pick name, detail,
                    // class, use and company. Any other position matches nothing and gives an
                    // empty result.
                    if(spinner.getSelectedItemPosition() == 0){
                        if(content.getName().toLowerCase().contains(s)){
                            filteredItems.add(content);
                        }
                    }else if(spinner.getSelectedItemPosition() == 1){
                        if(content.getDetail().toLowerCase().contains(s)){
                            filteredItems.add(content);
                        }
                    }else if(spinner.getSelectedItemPosition() == 2){
                        if(content.getCls().toLowerCase().contains(s)){
                            filteredItems.add(content);
                        }
                    }else if(spinner.getSelectedItemPosition() == 3){
                        if(content.getUse().toLowerCase().contains(s)){
                            filteredItems.add(content);
                        }
                    }else if(spinner.getSelectedItemPosition() == 4){
                        if(content.getCompany().toLowerCase().contains(s)){
                            filteredItems.add(content);
                        }
                    }
                }
                result.count = filteredItems.size();
                result.values = filteredItems;
            } else {
                synchronized (this) {
                    result.values = originalList;
                    result.count = originalList.size();
                }
            }
            return result;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // results.values is either a new filtered ArrayList or originalList itself, and in the
            // second case searchList and originalList become the same list.
            searchList = (ArrayList<SearchListModel>) results.values;
            notifyDataSetChanged();
            // The row count comes from the base adapter's list, while getView reads searchList.
            // Clearing and re-adding brings both lists to the same items in the same order.
            clear();
            for (int i = 0, l = searchList.size(); i < l; i++)
            {
                add(searchList.get(i));
            }
            // Rebuilds the section index for the rows just published.
            notifyDataSetInvalidated();



        }

    }
}
