/*
 * Launches MainActivity through its full lifecycle, then keeps launching whatever activity the
 * application recorded as started next, so the last screen reached is the one captured. After each
 * launch, settle drains the main looper while letting real time pass, so results from background
 * threads get posted and run. The top screen's decor view is then drawn into a bitmap and saved as
 * a PNG. Finally its visible texts are printed depth first.
 */
package ch.privately.application;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.privately.application.ui.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts the app as the system would, the application and then
 * MainActivity, follows the screens it opens, writes a screenshot of the top one to
 * target/screenshots/start.png and prints the texts it shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity top = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        Intent next;
        // Each call removes one recorded intent from the application's queue. The loop stops when
        // the newest screen has started nothing.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // The class is loaded from the intent's component name, and the intent itself becomes
            // the launch intent so that the new screen receives its extras.
            top = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            settle();
        }
        final View decor = top.getWindow().getDecorView();
        // The size comes from the qualifiers: 360dp by 640dp at xhdpi's 2x density gives a 720 by
        // 1280 pixel bitmap.
        final Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The system property app.outDir moves the base directory, which defaults to target.
        final File out = new File(System.getProperty("app.outDir", "target"), "screenshots/start.png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Screen: " + top.getClass().getSimpleName() + ", screenshot " + out);
        printTexts(decor);
    }

    /**
     * Runs 20 rounds of idling the looper and then sleeping 50 ms, about one second of wall time.
     * Work that takes longer than that is not waited for.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static void printTexts(View view) {
        // isShown also checks the view's ancestors, so a hidden subtree is skipped entirely.
        if (!view.isShown()) {
            return;
        }
        // Only non-empty texts are printed, in depth-first layout order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
