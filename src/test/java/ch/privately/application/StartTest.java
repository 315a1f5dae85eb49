/*
 * Robolectric start-up test: it checks that the application object is TheApplication, then drives
 * MainActivity through its full start-up and requires the feed list to be on screen.
 */
package ch.privately.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import ch.privately.application.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void theAppStartsOnItsFeed() {
        assertEquals(TheApplication.class, RuntimeEnvironment.getApplication().getClass());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the tasks posted to the main looper during start-up, so the view state is settled
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();

        View feed = controller.get().findViewById(R.id.feed_list);
        // isShown is true only when the view and every ancestor are visible and the view is
        // attached to a window.
        assertTrue(feed.isShown());
        // Takes the activity through pause, stop and destroy.
        controller.close();
    }
}
