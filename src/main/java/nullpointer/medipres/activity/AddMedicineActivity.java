/*
 * Builds the screen for creating or editing a prescription: a title, a detail text, a date, an
 * optional photo and a list of medicines, each with three reminder times, quantities, units and an
 * intake choice. onCreate first calls initial to bind views and create helpers. When the launching
 * intent's medicineId extra is not "NULL", it loads that stored record before the list adapter is
 * built, then wires the image, add-medicine and date controls. The add button turns the current
 * inputs into a MedicineListTime and puts it at the top of the list. The Done menu item serializes
 * the list to JSON with Gson and the photo to Base64 JPEG, then saves through
 * HomeListDatabaseHelper; only new records also get reminders through MedicineRemindDatabase.
 */
package nullpointer.medipres.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import info.hoang8f.widget.FButton;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import nullpointer.medipres.R;
import nullpointer.medipres.adapter.AddMedicineCustomList;
import nullpointer.medipres.database.HomeListDatabaseHelper;
import nullpointer.medipres.database.MedicineDatabase;
import nullpointer.medipres.database.MedicineRemindDatabase;
import nullpointer.medipres.model.HomeListSQLBase;
import nullpointer.medipres.model.ImagePicker;
import nullpointer.medipres.model.MedicineListTime;

/**
 * Keeps the form state in fields that are shared by onCreate, the dialog listeners and the menu
 * handlers, so each handler reads whatever the user last picked.
 */
public class AddMedicineActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private EditText editTitle;
    private EditText editDetail;
    private FButton mDateButton, btn_addMedi, btn_take_img;
    RadioButton rb;
    private ImageView imageView;
    private ImageButton btnCancelImage;
    private AutoCompleteTextView editMediName;
    private RelativeLayout relative_time1, relative_time2, relative_time3;
    private TextView time_txt1, time_txt2, time_txt3;
    private Spinner spinnerUnit1, spinnerUnit2, spinnerUnit3;
    private EditText textSrc1, textSrc2, textSrc3;
    ListView listView;
    ScrollView scrollView;
    private RadioGroup radio_eat;

    /**
     * Request code for the camera permission; onRequestPermissionsResult checks only this code.
     */
    private static final int REQUEST_CAMERA = 1;
    /**
     * Request code for the storage permission; it is re-requested only from the camera-denied
     * branch of onRequestPermissionsResult.
     */
    private static final int REQUEST_WRITE_STORAGE = 112;

    /**
     * Set in onCreate when an existing record id arrives; it decides between editData and
     * insertData on Done, and whether today's date is written to the date button.
     */
    boolean editedMode = false;
    /**
     * Id of the record being edited, or, for a new record, the timestamp id created on Done and
     * handed to the reminder database.
     */
    String currentId = "";

    ArrayAdapter<String> autoCompleteAdapter;

    /**
     * Request code for the image chooser; onActivityResult matches it to read the picked bitmap.
     */
    private static final int PICK_IMAGE_ID = 234;

    SharedPreferences pref;
    SharedPreferences.Editor editor;

    /**
     * listString and encodedImageString are filled on Done just before saving; active keeps the
     * loaded record's flag so an edit writes it back unchanged.
     */
    String listString, encodedImageString, active;
    /**
     * bitmap is the image that gets saved; tmpBitMap only holds the picker result until it is
     * known to be non-null.
     */
    Bitmap tmpBitMap, bitmap;

    HomeListDatabaseHelper db;
    MedicineRemindDatabase mediDb;
    /**
     * Reassigned by loadEditedData, so the adapter must be built from this field after loading, or
     * it would wrap the old empty list.
     */
    List<MedicineListTime> listItems = new ArrayList<>();
    ArrayAdapter<MedicineListTime> adapter;

    /**
     * month_x is 0-based after onCreate or a date-button click but 1-based after onDateSet, which
     * subtracts 1 again before setting mCalendar.
     */
    private int day_x, month_x, year_x;
    int hour, minute;

    /**
     * Shared template for reminder times: its date fields come from today or the date picker, and
     * the add button sets hour and minute on it before cloning.
     */
    private Calendar mCalendar;

    /**
     * Sets up the form, loads an existing record when the intent asks for one, and attaches the
     * listeners that fill the medicine list and date.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_medicine);

        initial();
        // Starting times come from the "medi_time" preferences, falling back to fixed defaults;
        // they must stay in the "hh:mm AM" form that convertTimeInt parses.
        time_txt1.setText("" + pref.getString("medi_time1", "09:00 AM"));
        time_txt2.setText("" + pref.getString("medi_time2", "02:00 PM"));
        time_txt3.setText("" + pref.getString("medi_time3", "09:00 PM"));


        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setTitle("New Prescription");
        }
        setSupportActionBar(toolbar);


        //Check intent extra
        Bundle bundle = getIntent().getExtras();
        // The literal string "NULL" marks a new prescription; any other value is treated as the id
        // of a stored record and switches the screen into edit mode.
        if (bundle.getString("medicineId").compareTo("NULL") != 0) {
            editedMode = true;
            currentId = bundle.getString("medicineId");
            loadEditedData(currentId);
        }


        //Take image
        btn_take_img.setButtonColor(Color.parseColor("#7646FF"));
        // Requests the camera permission first and the storage permission only once the camera
        // permission is granted; the chooser intent is started right after the request, without
        // waiting for its result.
        btn_take_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (ContextCompat.checkSelfPermission(AddMedicineActivity.this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(AddMedicineActivity.this,
                            new String[]{Manifest.permission.CAMERA},
                            REQUEST_CAMERA);
                } else if (ContextCompat.checkSelfPermission(AddMedicineActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(AddMedicineActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_WRITE_STORAGE);
                }

                Intent chooseImageIntent = ImagePicker.getPickImageIntent(getBaseContext());
                startActivityForResult(chooseImageIntent, PICK_IMAGE_ID);
            }
        });

        //Cancel set image
        btnCancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recycles the current bitmap and clears the view, so bitmap no longer holds
                // usable pixels after a cancel.
                bitmap.recycle();
                imageView.setImageResource(0);
                btnCancelImage.setVisibility(View.GONE);
            }
        });


        //Show the medicine list
        adapter = new AddMedicineCustomList(AddMedicineActivity.this, listItems);
        // Created after loadEditedData so that it shows the list loaded from the stored record.
        listView.setAdapter(adapter);

        // Sizes the list to its full content by assuming every row matches the first row's height,
        // e.g. 3 rows of 120 px with a 2 px divider give 360 + 2 × 2 = 364 px.
        if (editedMode && adapter.getCount() > 0) {
            View listItem = adapter.getView(0, null, listView);
            // Measuring with 0, 0 (unspecified) yields each row's natural height before the list
            // has been laid out.
            listItem.measure(0, 0);

            int totalHeight = listItem.getMeasuredHeight() * adapter.getCount();
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
            listView.setLayoutParams(params);
        }


        //Load autocomplete
        try {
            // Loads the dictionary terms from MedicineDatabase; if this throws, the error is
            // logged and autoCompleteAdapter stays null.
            MedicineDatabase dbBackend = new MedicineDatabase(this);
            //Get the sql database words
            String[] terms = dbBackend.dictionaryWords();
            editMediName.setAdapter(adapter);
            autoCompleteAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_item, terms);
        } catch (Exception e) {
            Log.e("--error name load---", "" + e.getMessage());
        }
        // This is the adapter the name field ends up with, replacing the one set inside the try
        // block.
        editMediName.setAdapter(autoCompleteAdapter);


        //Click add medicine data to the ListView
        btn_addMedi.setButtonColor(Color.parseColor("#7646FF"));
        btn_addMedi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                //Hide the keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

                // An empty name only sets an error on the field; nothing is added and the list
                // keeps its size.
                String mediName = editMediName.getText().toString();
                //find the radiobutton by returned id
                rb = (RadioButton) radio_eat.findViewById(radio_eat.getCheckedRadioButtonId());

                //Set error and return
                if (mediName.length() < 1) {
                    editMediName.setError("Medicine name is empty");
                }
                //Continue adding
                else {
                    editMediName.setError(null);
                    // Clears the name field after it has been read, so the next medicine starts
                    // blank, while times, quantities and units remain as set.
                    editMediName.setText("");

                    MedicineListTime mediItem = new MedicineListTime(mediName);

                    //Set the 3 reminder times for the medicine
                    int[] output_time = convertTimeInt(time_txt1.getText().toString());
                    // Each reminder sets hour and minute on the shared calendar and stores a
                    // clone, so the three times stay independent while sharing the chosen date.
                    mCalendar.set(Calendar.HOUR_OF_DAY, output_time[0]);
                    mCalendar.set(Calendar.MINUTE, output_time[1]);
                    mediItem.setMedicineTime1((Calendar) mCalendar.clone());

                    output_time = convertTimeInt(time_txt2.getText().toString());
                    mCalendar.set(Calendar.HOUR_OF_DAY, output_time[0]);
                    mCalendar.set(Calendar.MINUTE, output_time[1]);
                    mediItem.setMedicineTime2((Calendar) mCalendar.clone());

                    output_time = convertTimeInt(time_txt3.getText().toString());
                    mCalendar.set(Calendar.HOUR_OF_DAY, output_time[0]);
                    mCalendar.set(Calendar.MINUTE, output_time[1]);
                    mediItem.setMedicineTime3((Calendar) mCalendar.clone());

                    // Quantities are stored as raw text, so an empty field is kept as an empty
                    // string.
                    mediItem.setMedicineQu1(textSrc1.getText().toString());
                    mediItem.setMedicineQu2(textSrc2.getText().toString());
                    mediItem.setMedicineQu3(textSrc3.getText().toString());

                    mediItem.setMedicineUnit1(spinnerUnit1.getSelectedItem().toString());
                    mediItem.setMedicineUnit2(spinnerUnit2.getSelectedItem().toString());
                    mediItem.setMedicineUnit3(spinnerUnit3.getSelectedItem().toString());

                    // Stores the label text of the checked intake radio button, not its id.
                    mediItem.setMediGetTime(rb.getText().toString());

                    //Add new item to listview
                    listItems.add(0, mediItem);

                    adapter.notifyDataSetChanged();


                    // Unlike the edit-mode sizing in onCreate, this sums each row's own measured
                    // height, so rows of different height are all counted.
                    int totalHeight = 0;
                    for (int i = 0; i < adapter.getCount(); i++) {
                        View listItem = adapter.getView(i, null, listView);
                        listItem.measure(0, 0);
                        totalHeight += listItem.getMeasuredHeight();
                    }
                    ViewGroup.LayoutParams params = listView.getLayoutParams();
                    // Dividers are added once between each pair of rows, e.g. 4 rows with a 1 px
                    // divider add 3 px.
                    params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
                    listView.setLayoutParams(params);
                }
            }
        });


        //Initialize date time picker
        final Calendar cal = Calendar.getInstance();
        // Captures today's date once; the date button's listener resets the picker values from
        // this same snapshot.
        year_x = cal.get(Calendar.YEAR);
        month_x = cal.get(Calendar.MONTH);
        day_x = cal.get(Calendar.DAY_OF_MONTH);

        SimpleDateFormat inputFormat = new SimpleDateFormat("dd/MM/yy");
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy");

        if (!editedMode) {
            try {
                // month_x is 0-based here, hence the + 1; the "d/M/yyyy" text is parsed with
                // dd/MM/yy and reformatted as "dd MMM yyyy" for the button.
                mDateButton.setText(outputFormat.format(inputFormat.parse(day_x + "/" + (month_x + 1) + "/" + year_x)));
                // In edit mode this block is skipped, so the button shows the stored date text
                // while mCalendar keeps today's date.
                mCalendar.set(Calendar.YEAR, year_x);
                mCalendar.set(Calendar.MONTH, month_x);
                mCalendar.set(Calendar.DAY_OF_MONTH, day_x);

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        //On click on Button to choose date
        mDateButton.setButtonColor(Color.parseColor("#7646FF"));
        mDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resets the picker start values from the snapshot taken in onCreate, undoing the
                // 1-based month that onDateSet leaves in month_x.
                year_x = cal.get(Calendar.YEAR);
                month_x = cal.get(Calendar.MONTH);
                day_x = cal.get(Calendar.DAY_OF_MONTH);

                // The managed-dialog API calls onCreateDialog for this id on first use and reuses
                // that dialog afterwards.
                showDialog(DILOG_ID);
            }
        });


    }

    /**
     * Parses the "hh:mm AM" text that the time dialog writes into a 24-hour hour and a minute,
     * e.g. "02:00 PM" gives {14, 0}, "09:00 AM" gives {9, 0}, "12:30 PM" gives {12, 30} and
     * "12:30 AM" gives {0, 30}. The input must hold one space and one colon, or the array indexing
     * throws.
     */
    private int[] convertTimeInt(String medicineTime) {
        // Only the first two slots are filled: hour and minute.
        int[] output_time = new int[3];
        String[] time = medicineTime.split(" ");
        String[] time1 = time[0].split(":");

        output_time[0] = Integer.parseInt(time1[0]);
        output_time[1] = Integer.parseInt(time1[1]);

        // Mapping 12 to 0 before adding 12 for PM gives 12 for noon and leaves 0 for midnight.
        if (output_time[0] == 12) output_time[0] = 0;
        if (time[1].compareTo("PM") == 0) output_time[0] += 12;
        return output_time;
    }


    /**
     * Binds every view, creates the database helpers and preferences, and attaches the time, unit,
     * clear and suggestion listeners; onCreate relies on all of these being set before it
     * continues.
     */
    @SuppressWarnings("deprecation")
    private void initial() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        editTitle = (EditText) findViewById(R.id.editTitle);
        editDetail = (EditText) findViewById(R.id.editDetail);

        editMediName = (AutoCompleteTextView) findViewById(R.id.editMediName);
        mDateButton = (FButton) findViewById(R.id.reminder_date);
        imageView = (ImageView) findViewById(R.id.imageView_pic);
        btnCancelImage = (ImageButton) findViewById(R.id.btnCancelImage);

        time_txt1 = (TextView) findViewById(R.id.time_medi1);
        time_txt2 = (TextView) findViewById(R.id.time_medi2);
        time_txt3 = (TextView) findViewById(R.id.time_medi3);
        relative_time1 = (RelativeLayout) findViewById(R.id.relative_time1);
        relative_time2 = (RelativeLayout) findViewById(R.id.relative_time2);
        relative_time3 = (RelativeLayout) findViewById(R.id.relative_time3);

        textSrc1 = (EditText) findViewById(R.id.textSrc1);
        textSrc2 = (EditText) findViewById(R.id.textSrc2);
        textSrc3 = (EditText) findViewById(R.id.textSrc3);

        spinnerUnit1 = (Spinner) findViewById(R.id.spinnerUnit1);
        spinnerUnit2 = (Spinner) findViewById(R.id.spinnerUnit2);
        spinnerUnit3 = (Spinner) findViewById(R.id.spinnerUnit3);

        listView = (ListView) findViewById(R.id.listMedi);
        scrollView = (ScrollView) findViewById(R.id.listScroll);

        btn_addMedi = (FButton) findViewById(R.id.btn_addMedi);
        btn_take_img = (FButton) findViewById(R.id.btn_take_img);
        radio_eat = (RadioGroup) findViewById(R.id.radio_eat);

        // Record storage used by loadEditedData and by the Done handler.
        db = new HomeListDatabaseHelper(this);
        // Reminder storage, called only when a new record is saved.
        mediDb = new MedicineRemindDatabase(this);

        // Source of the default reminder texts read in onCreate.
        pref = getSharedPreferences("medi_time", Context.MODE_PRIVATE);
        editor = pref.edit();
        mCalendar = Calendar.getInstance();
        // Zeroing seconds makes every cloned reminder time start at second 0 of its minute.
        mCalendar.set(Calendar.SECOND, 0);


        //On click on Button to choose time1, 2, 3
        relative_time1.setOnClickListener(new View.OnClickListener() {
            // Each row passes its slot number, which showTimeDialog uses to pick the text view it
            // writes into.
            @Override
            public void onClick(View v) {
                //Show dialog choose time
                showTimeDialog(1);
            }
        });

        relative_time2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Show dialog choose time
                showTimeDialog(2);
            }
        });

        relative_time3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Show dialog choose time
                showTimeDialog(3);
            }
        });


        //Load units
        List<String> categories1 = new ArrayList<String>();
        // The same unit list backs all three spinners, so a position means the same unit in each.
        categories1.add("Piece");
        categories1.add("Spoon");
        categories1.add("Drop");
        categories1.add("mg");
        categories1.add("mml");

        ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, categories1);
        dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerUnit1.setAdapter(dataAdapter1);
        spinnerUnit2.setAdapter(dataAdapter1);
        spinnerUnit3.setAdapter(dataAdapter1);


        //On selecting a spinner item
        spinnerUnit1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Picking a unit in the first spinner copies that position to the other two;
                // changing the second or third spinner does not affect the others.
                spinnerUnit2.setSelection(spinnerUnit1.getSelectedItemPosition());
                spinnerUnit3.setSelection(spinnerUnit1.getSelectedItemPosition());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        //On click drawable right on AutoCompleteTextView
        editMediName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of getCompoundDrawables is the right-hand drawable, in the order left,
                // top, right, bottom.
                final int DRAWABLE_RIGHT = 2;
                boolean value = false;

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // On finger lift, a touch whose x lies within the right drawable's width from
                    // the right edge clears the text and consumes the event; other touches return
                    // false so normal editing continues.
                    if (event.getX() >= (editMediName.getWidth() - editMediName.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        editMediName.setText("");
                        value = true;
                    }
                }
                return value;
            }
        });


        // Choosing a suggestion hides the keyboard so the rest of the form is visible.
        editMediName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //Hide the keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
        });

    }


    /**
     * Opens a 12-hour time picker that starts at the current time and writes the picked time into
     * reminder slot 1, 2 or 3; any other slot number changes no text.
     */
    private void showTimeDialog(int i) {
        //Initialize time picker
        Calendar mcurrentTime = Calendar.getInstance();
        hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        minute = mcurrentTime.get(Calendar.MINUTE);

        //Show time picker
        TimePickerDialog mTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                String selectTime = "";
                // The hour and minute fields keep the raw 24-hour pick before selectedHour is
                // reshaped for display.
                hour = selectedHour;
                minute = selectedMinute;

                boolean AM_PM = false;
                // Turns the picker's 24-hour value into the "hh:mm AM" text that convertTimeInt
                // parses back, e.g. 14:05 becomes "02:05 PM", 12:00 "12:00 PM" and 0:30 "12:30 AM".
                if (selectedHour >= 12) {
                    AM_PM = true;
                    selectedHour -= 12;
                }

                if (selectedHour == 0) selectedHour = 12;
                // Zero-padding keeps the "hh:mm" width, e.g. 9:05 becomes "09:05".
                if (selectedHour < 10) selectTime += "0";
                selectTime += selectedHour + ":";
                if (selectedMinute < 10) selectTime += "0";
                selectTime += selectedMinute + " ";
                if (!AM_PM) selectTime += "AM";
                else selectTime += "PM";


                if (i == 1) time_txt1.setText(selectTime);
                else if (i == 2) time_txt2.setText(selectTime);
                else if (i == 3) time_txt3.setText(selectTime);

            }
        }, hour, minute, false);
        // Passing false above makes the picker use AM/PM rather than a 24-hour view.
        mTimePicker.setTitle("Select Time");
        mTimePicker.show();
    }


    /**
     * Fills the form from the stored record with this id: title, detail, date text, active flag,
     * photo and medicine list.
     */
    private void loadEditedData(String id) {
        HomeListSQLBase item = db.getData(id);

        editTitle.setText(item.getTitle());
        editDetail.setText(item.getDetail());
        mDateButton.setText(item.getDate());

        active = item.getActive();

        //Convert string decode to bitmap image
        try {
            // The stored image is Base64 text; it is decoded to bytes and then to a bitmap, and
            // any decode failure is logged without stopping the load.
            if (item.getImage() != null) {
                byte[] byteArray = Base64.decode(item.getImage(), Base64.DEFAULT);
                bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                imageView.setImageBitmap(bitmap);
                btnCancelImage.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.i("--Error encode bitmap--", "" + e.getMessage());
        }

        Gson gson = new Gson();
        // The TypeToken supplies the full generic list type, which Gson needs to rebuild
        // MedicineListTime objects rather than plain maps.
        Type type = new TypeToken<List<MedicineListTime>>() {
        }.getType();
        // Replaces the field with a new list object, which is why onCreate builds the adapter only
        // after this call.
        listItems = gson.fromJson(item.getListItems(), type);

    }


    /**
     * Id under which showDialog asks onCreateDialog for the date picker.
     */
    static final int DILOG_ID = 0;
    /**
     * Returns a date picker seeded from year_x, month_x and day_x for DILOG_ID and null for any
     * other id.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DILOG_ID)
            return new DatePickerDialog(this, dPickerListner, year_x, month_x, day_x);

        return null;
    }


    /**
     * Stores the picked date, shows it on the date button and copies it into mCalendar so later
     * reminder times fall on that day.
     */
    private DatePickerDialog.OnDateSetListener dPickerListner = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            year_x = year;
            // month_x becomes 1-based here for the text below; mCalendar gets month_x - 1 because
            // Calendar months are 0-based.
            month_x = (monthOfYear + 1);
            day_x = dayOfMonth;

            SimpleDateFormat inputFormat = new SimpleDateFormat("dd/MM/yy");
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy");

            try {
                // If parsing fails, the exception is printed and neither the button text nor
                // mCalendar changes.
                mDateButton.setText(outputFormat.format(inputFormat.parse(day_x + "/" + month_x + "/" + year_x)));
                mCalendar.set(Calendar.YEAR, year_x);
                mCalendar.set(Calendar.MONTH, month_x - 1);
                mCalendar.set(Calendar.DAY_OF_MONTH, day_x);

            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PICK_IMAGE_ID:
                tmpBitMap = ImagePicker.getImageFromResult(this, resultCode, data);
                // A null result, e.g. when the chooser is cancelled, keeps any previous image and
                // leaves the cancel button unchanged.
                if (tmpBitMap != null) {
                    bitmap = tmpBitMap;
                    imageView.setImageBitmap(tmpBitMap);
                    btnCancelImage.setVisibility(View.VISIBLE);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Inflates the action bar menu that holds the Done item handled below.
     */
    @Override
    @SuppressWarnings("NullableProblems")
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_new_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean value = false;
        switch (item.getItemId()) {
            // With a title entered, leaving asks for confirmation first; with an empty title it
            // leaves at once.
            case android.R.id.home:
                if (editTitle.getText().length() > 0) {
                    new AlertDialog.Builder(this)
                            .setMessage("Are you sure you want to leave?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    NavUtils.navigateUpFromSameTask(AddMedicineActivity.this);
                                    AddMedicineActivity.this.finish();
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                            .show();
                } else {
                    NavUtils.navigateUpFromSameTask(this);
                    this.finish();
                }
                value = true;
                break;
            case R.id.action_done:
                // A title is required to save; without one the field shows an error and the screen
                // stays open.
                if (editTitle.getText().length() > 0) {
                    editTitle.setError(null);

                    //Convert arraylist to json
                    try {
                        Gson gson = new Gson();
                        // The list is serialized before the image, so listString is set even if
                        // image encoding throws and is logged.
                        listString = gson.toJson(listItems);

                        //Convert bitmap image to string encode
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // The image is stored as JPEG at quality 80, then Base64-encoded into a
                        // string for the database.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                        byte[] byteArrayImage = baos.toByteArray();
                        encodedImageString = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
                    } catch (Exception e) {
                        Log.e("---Encode store error--", "" + e.getMessage());
                    }


                    if (editedMode) {
                        // An edit keeps the existing id and active flag; no reminders are set on
                        // this path.
                        db.editData(new HomeListSQLBase(currentId,
                                editTitle.getText().toString(),
                                editDetail.getText().toString(),
                                mDateButton.getText().toString(),
                                encodedImageString, listString,
                                active));
                    } else {

                        //Set the id for current item
                        SimpleDateFormat df = new SimpleDateFormat("ddMMyyyy_HHmmss");
                        // The new id is the current time to the second, so two saves within the
                        // same second produce the same id.
                        currentId = df.format(new Date());

                        // New records are stored with active set to "true".
                        db.insertData(new HomeListSQLBase(currentId,
                                editTitle.getText().toString(),
                                editDetail.getText().toString(),
                                mDateButton.getText().toString(),
                                encodedImageString, listString,
                                "true"));

                        try {
                            // Reminder failures are only logged; the record has already been saved
                            // above.
                            mediDb.setReminder(currentId, listItems);
                        } catch (Exception e) {
                            Log.d("---Remind error---", "" + e.getMessage());
                        }
                    }

                    // Returns to the parent activity and closes this one once the save call has
                    // returned.
                    NavUtils.navigateUpFromSameTask(this);
                    this.finish();
                    value = true;
                } else editTitle.setError("Set a title");
                break;
            default:
                value = super.onOptionsItemSelected(item);
                break;
        }

        return value;
    }

    /**
     * Handles only a denied camera request: it asks again for the camera, or, if no camera
     * rationale applies, for storage when a storage rationale applies.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CAMERA && grantResults.length > 0
                && grantResults[0] != PackageManager.PERMISSION_GRANTED
                && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            //Ask again while a rationale may still be shown
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.CAMERA},
                        REQUEST_CAMERA);
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_WRITE_STORAGE);
            }
        }
    }


    /**
     * Leaves to the parent activity without the confirmation that the up button shows.
     */
    @Override
    public void onBackPressed() {
        NavUtils.navigateUpFromSameTask(this);
        this.finish();
    }

}
