/*
 * Drives the intro inside MainActivity: its buttons, swipes, back presses and recreation. It also
 * holds the screen and click helpers that WebScreenTest uses. Finishing the intro must swap the
 * content view for the WebView and stay finished for a later activity.
 */
package com.pridetia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The welcome intro as MainActivity hosts it. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
    /**
     * setup() takes the activity through create, start and resume, and each test instance builds
     * its own.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();

    static View screen(MainActivity activity) {
        // The content frame's first child is whatever setContentView last set, the WelcomeView or
        // the WebView.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Clicks the view showing the text or description, then lets the page animation run. */
    static void click(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // Exactly one match is required so the label is unambiguous; the text doubles as the
        // failure message.
        assertEquals(text, 1, found.size());
        assertTrue(text, found.get(0).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int page() { return ((WelcomeView) screen(controller.get())).page(); }

    @Test public void introLeadsToTheWebScreenOnce() {
        View intro = screen(controller.get());
        assertEquals(0, page());
        // "Get started" leaves page 0, "Continue" leaves page 1, and "Open my dashboard" on the
        // last page ends the intro.
        click(intro, "Get started");
        assertEquals(1, page());
        click(intro, "Back");
        assertEquals(0, page());
        click(intro, "Get started");
        click(intro, "Continue");
        assertEquals(2, page());
        click(intro, "Open my dashboard");
        assertTrue(screen(controller.get()) instanceof WebView);
        // A second activity in the same test reads the stored flag and opens the web screen
        // directly.
        assertTrue(screen(Robolectric.buildActivity(MainActivity.class).setup().get()) instanceof WebView);
    }

    private void drag(float dx, float dy) {
        View intro = screen(controller.get());
        long now = SystemClock.uptimeMillis();
        float x = intro.getWidth() / 2f, y = intro.getHeight() / 2f;
        // One down, one move and one up at 0, 50 and 70 ms, starting at the view's centre.
        intro.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        intro.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        intro.dispatchTouchEvent(MotionEvent.obtain(now, now + 70, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test public void horizontalSwipesMovePagesAndVerticalDragsDoNot() {
        // A mostly horizontal drag left advances. A mostly vertical one (-80, 200) changes
        // nothing, and a drag right goes back.
        drag(-120, 10);
        assertEquals(1, page());
        drag(-80, 200);
        assertEquals(1, page());
        drag(120, -10);
        assertEquals(0, page());
    }

    @Test public void backStepsBackThenLeavesOnTheFirstPage() {
        click(screen(controller.get()), "Get started");
        // Back on page 1 returns to page 0 without finishing; back on page 0 finishes the
        // activity.
        controller.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, page());
        assertFalse(controller.get().isFinishing());
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
    }

    @Test public void pageSurvivesRecreate() {
        click(screen(controller.get()), "Get started");
        // recreate() saves and restores instance state, so the PAGE value brings back page 1.
        controller.recreate();
        assertEquals(1, page());
    }
}
