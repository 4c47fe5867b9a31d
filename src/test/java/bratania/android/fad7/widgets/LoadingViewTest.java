/*
 * Checks LoadingView's states in order: indeterminate progress, determinate progress, a text
 * message and hidden. Its partner view, named in the XML attribute set, is hidden whenever the
 * loading view shows and shown again on hide.
 */
package bratania.android.fad7.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bratania.android.fad7.R;

@RunWith(RobolectricTestRunner.class)
public class LoadingViewTest {

    @Test
    public void progressThenInfoSwapWithThePartnerGivenInXml() {
        Context context = RuntimeEnvironment.getApplication();
        // The view is built from the application context, which gets the app theme first so that
        // themed attributes resolve.
        context.setTheme(R.style.AppTheme);
        FrameLayout parent = new FrameLayout(context);
        View partner = new View(context);
        partner.setId(R.id.fad7_f5f48ccd__web);
        LoadingView view = new LoadingView(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.fad7_f5f48ccd__partnerView, "@id/fad7_f5f48ccd__web").build());
        // Both views share a parent before the first show call, where the test expects the partner
        // found by that ID to be hidden.
        parent.addView(partner);
        parent.addView(view);

        view.showProgressBar();
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(View.GONE, partner.getVisibility());
        assertTrue(view.getProgressBar().isIndeterminate());
        assertEquals(View.GONE, view.getTextView().getVisibility());

        // With max 10 and progress 4, the bar turns determinate and shows 40 percent.
        view.showProgressBar(10, 4);
        assertFalse(view.getProgressBar().isIndeterminate());
        assertEquals(10, view.getProgressBar().getMax());
        assertEquals(4, view.getProgressBar().getProgress());

        view.showTextView("Done");
        assertEquals(View.GONE, view.getProgressBar().getVisibility());
        assertEquals(View.VISIBLE, view.getTextView().getVisibility());
        assertEquals("Done", view.getTextView().getText().toString());

        // hide reverses the swap: the loading view goes and the partner comes back.
        view.hide();
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(View.VISIBLE, partner.getVisibility());
    }
}
