/*
 * Finds and starts the app's launcher activity under Robolectric, then logs what the first screen
 * shows and draws it to a PNG. launch resolves the activity from the manifest instead of naming a
 * class, so every test that calls it follows whatever activity the manifest marks as the entry
 * point. The qualifiers give a 360 by 640 dp screen at xhdpi, which is 720 by 1280 pixels. NATIVE
 * graphics mode makes drawing produce real pixels.
 */
package nullpointer.medipres;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way its host does: `mvn -q test -Dtest=AppLauncher` finds the manifest's
 * launcher activity, takes it through create, start and resume, prints its title and tabs and
 * saves a picture of the first screen as target/first-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    /** The activity the launcher intent resolves to, created, started, resumed and shown. */
    public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // Restricting the intent to the app's own package keeps other launchers out; if the
        // manifest declares none, resolveActivity gives null and the next line throws.
        ResolveInfo info = context.getPackageManager().resolveActivity(main, 0);
        Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // Setting the class name makes the intent explicit, so the built activity receives the
        // same launcher intent a real start would.
        return Robolectric.buildActivity(launcher, main.setClassName(context, info.activityInfo.name))
                .create().start().resume().visible();
    }

    @Test
    public void run() throws Exception {
        Activity activity = launch().get();
        System.out.println("Started " + activity.getClass().getName() + ": " + activity.getTitle());
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) System.out.println("Tab: " + tabs.getTabAt(i).getText());

        // Lets main-looper work posted up to a second ahead run before the screen is drawn.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream("target/first-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/first-screen.png");
    }
}
