/*
 * Checks the tip floating button on a small screen. The list fragment runs a pulse until the tip
 * dialog has been seen, and the pulse stays off in later launches. Scrolling the list down hides
 * the button and scrolling up shows it. The pulse is read by reflection, and main-looper time is
 * moved on so that the animations can run.
 */
package com.zallelin.atmcash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;

/** The tip button. */
@Config(qualifiers = "w360dp-h480dp")
public class TipButtonTest extends AppTestBase {

    FloatingActionButton tip() {
        return (FloatingActionButton) activity.findViewById(R.id.tip_btn);
    }

    /** The tip button's pulse, if the list screen started one. */
    Object pulse() {
        try {
            // Reflection ties the test to this private field name; if the field is renamed, the
            // lookup throws and the test fails with an AssertionError.
            Field field = AtmListFragment.class.getDeclaredField("mFabAlphaAnim");
            field.setAccessible(true);
            return field.get(listFragment());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void frames(long millis) {
        // Runs the main-looper tasks that fall due within the given time, so that hide and show
        // animations finish before visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void tipPulsesUntilSeenThenNeverAgain() {
        launch(Intent.ACTION_MAIN);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
        assertNotNull(pulse());

        tip().performClick();
        assertEquals("Tip", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Opening the tip clears the stored setting, which is what keeps the pulse off in later
        // launches.
        assertFalse(Settings.isTipFabAnimReqd(activity));

        // The old activity is fully torn down before the relaunch, so a null pulse comes from the
        // stored setting and not from state left in the old screen.
        controller.pause().stop().destroy();
        launch(Intent.ACTION_MAIN);
        assertNull(pulse());
    }

    @Test
    public void scrollingDownHidesTheTipAndUpShowsIt() {
        launchWithFix(LAT, LNG);
        // The list scrolls 200 pixels down, then 100 back up, so it is still scrolled at the end;
        // the button must follow the scroll direction, not the position.
        list().scrollBy(0, 200);
        frames(1000);
        assertEquals(View.GONE, tip().getVisibility());
        list().scrollBy(0, -100);
        frames(1000);
        assertEquals(View.VISIBLE, tip().getVisibility());
    }
}
