package nullpointer.medipres;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import nullpointer.medipres.activity.AddMedicineActivity;
import nullpointer.medipres.activity.MainActivity;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** What the tests do as a user would: open screens and tabs, type, pick times, add medicines. */
public class TestSupport {

    public static AddMedicineActivity openAddMedicine(String medicineId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddMedicineActivity.class)
                .putExtra("medicineId", medicineId);
        return Robolectric.buildActivity(AddMedicineActivity.class, intent).setup().get();
    }

    /** Opens the app on the tab at this index and gives that tab's fragment, laid out. */
    public static Fragment openTab(int index) throws Exception {
        MainActivity activity = (MainActivity) AppLauncher.launch().get();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(index, false);
        shadowOf(getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getUserVisibleHint()) return fragment;
        }
        throw new AssertionError("no tab " + index);
    }

    /** Types the medicine's name and the quantities of its three dose slots, then taps the add button. */
    public static void addMedicine(Activity activity, String name, String qu1, String qu2, String qu3) {
        ((EditText) activity.findViewById(R.id.editMediName)).setText(name);
        ((EditText) activity.findViewById(R.id.textSrc1)).setText(qu1);
        ((EditText) activity.findViewById(R.id.textSrc2)).setText(qu2);
        ((EditText) activity.findViewById(R.id.textSrc3)).setText(qu3);
        activity.findViewById(R.id.btn_addMedi).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Sets the time dialog that is showing to hour:minute and presses its OK button. */
    public static void pickTime(int hour, int minute) {
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Presses the given button of the dialog that is showing. */
    public static void pressDialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.app.AlertDialog) dialog).getButton(which).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Taps the view x pixels from its left edge, through its window as a finger does. */
    public static void tap(View view, float x) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(0, 0, action, at[0] + x, at[1] + view.getHeight() / 2f, 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(getMainLooper()).idle();
    }

    public static ListView listOf(Fragment fragment, int id) {
        return (ListView) fragment.getView().findViewById(id);
    }

    /** Waits for a background filter to hand its rows to the list. */
    public static void waitForCount(android.widget.Adapter adapter, int count) throws InterruptedException {
        for (int i = 0; i < 500 && adapter.getCount() != count; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
    }
}
