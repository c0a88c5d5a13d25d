/*
 * Displays each home-list record as a row built from seven parallel string lists, all read at the
 * same position. Each row shows its text fields and, once a background task decodes it, an
 * attached Base64 image. It also shows a nested, fully expanded list of medicine times parsed from
 * JSON, drawn by HomeCustomListChild. A popup menu on the row toggles the record's active flag,
 * opens the edit screen, or deletes the record. Toggling and deleting write through
 * HomeListDatabaseHelper by the record id and update the in-memory lists in step.
 */
package nullpointer.medipres.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import nullpointer.medipres.R;
import nullpointer.medipres.activity.AddMedicineActivity;
import nullpointer.medipres.database.HomeListDatabaseHelper;
import nullpointer.medipres.model.MedicineListTime;

/**
 * The adapter's item count comes from the image list handed to super, so every other list must be
 * at least as long as it for getView to index them safely.
 */
public class HomeCustomList extends ArrayAdapter<String> {

    private final Activity context;
    /**
     * Parallel lists: index i across id, titel, detail, date, image, list and active describes one
     * record, so any insert or removal must touch all seven at the same index.
     */
    private List<String> id = new ArrayList<>();
    private List<String> titel = new ArrayList<>();
    private List<String> detail = new ArrayList<>();
    private List<String> date = new ArrayList<>();
    private List<String> image = new ArrayList<>();
    private List<String> list = new ArrayList<>();
    private List<String> active = new ArrayList<>();
    HomeListDatabaseHelper db;
    private ArrayAdapter<String> adapter;
    private PopupMenu popup;


    public HomeCustomList(Activity context,
                          List<String> id, List<String> titel, List<String> detail, List<String> date, List<String> image,  List<String> list, List<String> active) {
        super(context, R.layout.fragment_home_item, image);
        // The helper is created once per adapter and shared by every row's menu actions.
        db = new HomeListDatabaseHelper(context);

        this.context = context;
        this.id = id;
        this.titel = titel;
        this.detail = detail;
        this.date = date;
        this.image = image;
        this.list = list;
        this.active = active;
    }

    public View getView(final int position, View view, ViewGroup parent) {

        LayoutInflater inflater = context.getLayoutInflater();
        // A fresh row is inflated on every call and the recycled view is ignored, so all row state
        // is rebuilt from the lists each time.
        final View rowView= inflater.inflate(R.layout.fragment_home_item, null, true);
        final ViewHolder viewHolder;
        // The holder is local to this call; the image task and menu listeners capture it and
        // rowView, so they always act on the row built here.
        viewHolder= new ViewHolder();
        viewHolder.listView = (ListView) rowView.findViewById(R.id.listMedi);
        viewHolder.txtTitle = (TextView) rowView.findViewById(R.id.txtTitle);
        viewHolder.txtDetail = (TextView) rowView.findViewById(R.id.txtDetail);
        viewHolder.txtDate = (TextView) rowView.findViewById(R.id.txtDate);
        viewHolder.imageView = (ImageButton) rowView.findViewById(R.id.imgAttatch);
        viewHolder.listDropDown = (ImageButton) rowView.findViewById(R.id.listDropDown);

        viewHolder.txtTitle.setText(titel.get(position));

        // An empty detail string collapses the detail view, so it takes no space in the row.
        if (detail.get(position).length() == 0) {
            viewHolder.txtDetail.setVisibility(View.GONE);
        } else {
            viewHolder.txtDetail.setVisibility(View.VISIBLE);
            viewHolder.txtDetail.setText(detail.get(position));
        }

        viewHolder.txtDate.setText(date.get(position));
        // The image stays hidden until decoding succeeds, and a null bitmap from BitmapFactory
        // leaves it hidden.
        viewHolder.imageView.setVisibility(View.GONE);

        // Only exceptions raised while reading the list or starting the task are caught and logged
        // here; the decode itself runs later on a worker thread.
        try {
            if (image.get(position) != null) {
                final String encoded = image.get(position);
                new AsyncTask<ViewHolder, Void, Bitmap>() {
                    @Override
                    protected Bitmap doInBackground(ViewHolder... params) {
                        byte[] bytarray = Base64.decode(encoded, Base64.DEFAULT);
                        return BitmapFactory.decodeByteArray(bytarray, 0, bytarray.length);
                    }

                    @Override
                    protected void onPostExecute(Bitmap result) {
                        super.onPostExecute(result);
                        if (result == null) return;
                        viewHolder.imageView.setVisibility(View.VISIBLE);
                        viewHolder.imageView.setImageBitmap(result);
                    }
                }.execute(viewHolder);
            }
        }catch (Exception ex){
            Log.i("---encode bitmap---", ""+ex.getMessage());
        }

        // Only the exact string "false" dims the row to half opacity; any other value, including
        // "true", shows it at full opacity.
        if(active.get(position).compareTo("false") == 0){
            rowView.setAlpha(0.5f);
        }else{
            rowView.setAlpha(1.0f);
        }


        viewHolder.listDropDown.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Creating the instance of PopupMenu
                popup = new PopupMenu(rowView.getContext(), v);
                // Inflating the Popup using xml file
                popup.getMenuInflater().inflate(R.menu.list_drop_down_menu, popup.getMenu());

                //show icon
                setForceShowIcon(popup);

                popup.show();

                // Only the action that switches to the opposite state is made visible, for example
                // an inactive record offers just the menuActive item.
                if(active.get(position).compareTo("false") == 0){
                    popup.getMenu().findItem(R.id.menuInActive).setVisible(false);
                    popup.getMenu().findItem(R.id.menuActive).setVisible(true);
                }else{
                    popup.getMenu().findItem(R.id.menuInActive).setVisible(true);
                    popup.getMenu().findItem(R.id.menuActive).setVisible(false);
                }

                // registering listeners for the popup menu
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menuInActive:
                                rowView.setAlpha(0.5f);
                                // Both the list and the database are updated, so the dimmed state
                                // survives the next getView and the next load.
                                active.set(position, "false");
                                db.updateActive(id.get(position), "false");
                                break;
                            case R.id.menuActive:
                                rowView.setAlpha(1.0f);
                                active.set(position, "true");
                                db.updateActive(id.get(position), "true");
                                break;
                            case R.id.menuEdit:
                                Intent intent = new Intent(rowView.getContext(), AddMedicineActivity.class);
                                intent.putExtra("medicineId", id.get(position));
                                rowView.getContext().startActivity(intent);
                                break;
                            case R.id.menuDelete:
                                // Deletion waits for a Yes in the confirmation dialog, and No
                                // simply cancels the dialog.
                                new AlertDialog.Builder(rowView.getContext())
                                        .setMessage("Are you sure you want to delete?")
                                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {
                                                    // The database row is removed first, then the same
                                                    // index from all seven lists to keep them aligned;
                                                    // position is the index captured when this row was
                                                    // built.
                                                    db.deleteData(id.get(position));
                                                    id.remove(position);
                                                    titel.remove(position);
                                                    detail.remove(position);
                                                    date.remove(position);
                                                    image.remove(position);
                                                    list.remove(position);
                                                    active.remove(position);

                                                    // Refreshing makes the adapter rebuild its rows from
                                                    // the shortened lists.
                                                    HomeCustomList.this.notifyDataSetChanged();
                                                } catch (Exception ex) {
                                                    Log.e("-----Delete row-----", "" + ex.getMessage());
                                                }
                                            }
                                        })
                                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                            }
                                        }).show();
                                break;
                        }
                        // Returning false reports the menu click as not consumed.
                        return false;
                    }
                });
            }
        });

        Gson gson = new Gson();
        List<String> result=new ArrayList<String>();
        // Each list entry holds a JSON array of MedicineListTime objects, which Gson turns into a
        // typed list through this TypeToken.
        Type type = new TypeToken<List<MedicineListTime>>(){}.getType();
        List<MedicineListTime> listItems = gson.fromJson(list.get(position),type);

        // The scrolling cache is turned off for the nested list.
        viewHolder.listView.setScrollingCacheEnabled(false);

        if(listItems.size() > 0) {
            for (MedicineListTime obj : listItems) {
                // Inserting at index 0 reverses the order, so items A, B, C give names C, B, A;
                // the child adapter uses these names only for its count.
                result.add(0, obj.getName());
            }
            adapter = new HomeCustomListChild((Activity) rowView.getContext(), result, listItems);

            // The nested list is given its full height so it shows every item inside this row.
            // Each child row is measured unconstrained and the heights are summed, plus one
            // divider between each pair: three 60px rows with a 2px divider give 180 + 2×2 = 184.
            int totalHeight = 0;
            for (int i = 0; i < adapter.getCount(); i++) {
                View listItem = adapter.getView(i, null, viewHolder.listView);

                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }

            ViewGroup.LayoutParams params = viewHolder.listView.getLayoutParams();
            params.height = totalHeight + (viewHolder.listView.getDividerHeight() * (adapter.getCount() - 1));
            viewHolder.listView.setLayoutParams(params);

            viewHolder.listView.setAdapter(adapter);
        }

        return rowView;
    }
    /**
     * Plain holder for the views of one inflated row.
     */
    static class ViewHolder {
        protected ListView listView;
        protected TextView txtTitle;
        protected TextView txtDetail;
        protected TextView txtDate;
        protected ImageButton imageView;
        protected ImageButton listDropDown;
    }

    /**
     * Uses reflection to find the field named mPopup declared on the menu's runtime class and
     * calls its public setForceShowIcon(true), so item icons are drawn. Only fields declared on
     * that class itself are searched. Any failure, such as a missing field or method, is caught
     * and printed, and the menu then shows without icons.
     */
    public static void setForceShowIcon(PopupMenu popupMenu) {
        try {
            Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
