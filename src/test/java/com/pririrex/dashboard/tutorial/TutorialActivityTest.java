/*
 * Robolectric tests of TutorialActivity, opened with the very intent MainActivity fires on a first
 * start. They check the sliding tutorial's pager setup, the HTML-styled text on the third page,
 * the skip button finishing the activity, and that the tutorial survives recreation. Pages are
 * found among the tutorial fragment's child fragments.
 */
package com.pririrex.dashboard.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.cleveroad.slidingtutorial.TutorialFragment;
import com.pririrex.dashboard.MainActivity;
import com.pririrex.dashboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    /**
     * Reusing MainActivity's started intent gives the tutorial the same extras as a real launch.
     * If MainActivity started nothing, the intent is null and the tutorial is built without it.
     */
    private ActivityController<TutorialActivity> start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<TutorialActivity> controller = Robolectric.buildActivity(TutorialActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Returns the first child fragment of the given type. It throws AssertionError when the pager
     * has not created such a page.
     */
    private static Fragment page(TutorialFragment tutorial, Class<?> type) {
        for (Fragment f : tutorial.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void showsNinePagesWithTheThirdsHtmlTextAndSkipFinishes() {
        TutorialActivity activity = start().get();
        TutorialFragment tutorial = (TutorialFragment) activity.getFragmentManager().findFragmentById(R.id.container);
        ViewPager pager = tutorial.getViewPager();
        // With a limit of 9, the pager keeps every page within nine positions of the current one.
        // That is why the third page is still found after moving to the last.
        assertEquals(9, pager.getOffscreenPageLimit());
        assertEquals(0, pager.getCurrentItem());
        assertEquals(RuntimeEnvironment.getApplication().getColor(android.R.color.holo_orange_dark),
                ((ColorDrawable) pager.getBackground()).getColor());

        // Moves one page at a time to the ninth page, index 8, idling after each move so the pager
        // settles.
        for (int i = 1; i <= 8; i++) {
            pager.setCurrentItem(i);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(8, pager.getCurrentItem());
        // Called only for its check: it throws if the ninth page was never created.
        page(tutorial, NinthPageTutorialFragment.class);

        TextView text = page(tutorial, ThirdPageTutorialFragment.class).getView().findViewById(R.id.tvTutorialText);
        // The text must come from parsed HTML. No literal tag remains, and exactly one StyleSpan,
        // bold or italic, is present.
        assertFalse(text.getText().toString().contains("<b>"));
        assertEquals(1, ((Spanned) text.getText()).getSpans(0, text.length(), StyleSpan.class).length);

        assertFalse(activity.isFinishing());
        tutorial.getSkipButton().performClick();
        // Skip must finish the activity, not just hide the tutorial.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreatedWithSavedStateKeepsShowingTheTutorial() {
        ActivityController<TutorialActivity> controller = start();
        // recreate() passes saved instance state. The activity must not finish, and it must still
        // host a tutorial with the same pager setup.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(controller.get().isFinishing());
        TutorialFragment tutorial = (TutorialFragment) controller.get().getFragmentManager().findFragmentById(R.id.container);
        assertEquals(9, tutorial.getViewPager().getOffscreenPageLimit());
    }
}
