/*
 * Robolectric tests for Fad7 dialogs and ActivityWithFragments. A Host activity hands out a
 * Messenger whose handler records a copy of every message sent. Each dialog test shows a dialog,
 * clicks a button, list item or toolbar item, idles the main looper so the messages arrive, then
 * checks their what, arg1 and obj. The last test starts ActivityWithFragments through its
 * IntentBuilder and checks the toolbar, home-as-up, padding and back-press handling.
 */
package bratania.android.fad7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Fad7Test {

    /** An activity that collects the messages its Fad7 dialogs send. */
    public static class Host extends ActivityWithFragments implements MessengerProvider<Fad7> {
        /**
         * Filled on the main thread in arrival order, so tests read the index that matches the
         * order of their clicks.
         */
        public final List<Message> received = new ArrayList<>();

        @Override
        public Messenger getMessenger(Fad7 dialog) {
            // Each message is copied with Message.obtain because the looper recycles the original
            // once the handler returns; add returns true, which marks the message handled.
            return new Messenger(new Handler(Looper.getMainLooper(), msg -> received.add(Message.obtain(msg))));
        }
    }

    static Host host() {
        // setup drives the activity through create, start and resume, so its fragment manager can
        // take transactions.
        return Robolectric.buildActivity(Host.class).setup().get();
    }

    static AlertDialog show(Host host, Fad7 fad7) {
        fad7.addMessengerProviderAsParentActivity().show(host.getSupportFragmentManager());
        // show commits a fragment transaction that runs later on the main looper; idling runs it
        // so that getDialog returns the created dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) fad7.getDialog();
    }

    @Test
    public void buttonClickSendsItsCodeWithTheDialog() {
        Host host = host();
        Fad7 fad7 = new Fad7().setTitle("Title").setMessage("Body").setPositiveButton("OK");
        AlertDialog dialog = show(host, fad7);

        assertTrue(dialog.isShowing());
        assertEquals("Title", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Body", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling here records the positive click's message before the second dialog's, which keeps
        // the indexes checked below at 0 and 1.
        shadowOf(Looper.getMainLooper()).idle();
        // Message.obtain(null, 7) is a template with no target: the dialog reports the negative
        // click with what 7.
        dialog = show(host, new Fad7().setNegativeButton("No", Message.obtain(null, 7)));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Fad7.MSG_POSITIVE_BUTTON_CLICKED, host.received.get(0).what);
        // The positive click's message carries the dialog fragment itself in obj, so a host with
        // several dialogs can tell them apart.
        assertSame(fad7, host.received.get(0).obj);
        assertEquals(7, host.received.get(1).what);
    }

    @Test
    public void singleChoiceReportsTheIndex() {
        Host host = host();
        AlertDialog dialog = show(host, new Fad7().setSingleChoiceItems(new String[]{"a", "b", "c"}, 0,
                Message.obtain(null, 5)));

        ListView list = dialog.getListView();
        // Clicks the third row (position 2); the reply keeps the template's what 5 and puts the
        // index 2 in arg1.
        list.performItemClick(list.getChildAt(2), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(5, host.received.get(0).what);
        assertEquals(2, host.received.get(0).arg1);
    }

    @Test
    public void toolbarCarriesTheTitleAndReportsMenuClicks() {
        Host host = host();
        // The menu item to click, from the same library menu that is set on the toolbar below.
        int refresh = com.pririrex.libs.app_widgets.inventory.R.id.iaw_f26c9f3d__action__refresh;
        Fad7 fad7 = new Fad7().setUseToolbarAsActionBar().setTitle("In toolbar").setPositiveButton("OK")
                .setToolbarMenu(com.pririrex.libs.app_widgets.inventory.R.menu.iaw_f26c9f3d__activity__inventory_app_widget_manager);
        show(host, fad7);

        assertNotNull(fad7.getToolbar());
        assertEquals("In toolbar", fad7.getToolbar().getTitle().toString());
        assertTrue(fad7.getToolbar().isShown());

        // performIdentifierAction returns true only when the item was handled, here by sending the
        // click message.
        assertTrue(fad7.getToolbar().getMenu().performIdentifierAction(refresh, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the newest message, so the check holds however many messages came before it.
        Message clicked = host.received.get(host.received.size() - 1);
        assertEquals(Fad7.MSG_TOOLBAR_MENU_ITEM_CLICKED, clicked.what);
        assertEquals(refresh, clicked.arg1);
    }

    /** A Fad7 with no dialog keys, that keeps the back presses. */
    public static class BackEater extends Fad7 {
        /**
         * Counts the presses the activity passes to the fragment.
         */
        int backPresses;

        @Override
        public boolean onBackPressed() {
            backPresses++;
            // Returning true tells the activity the press was consumed, which the test checks by
            // isFinishing staying false.
            return true;
        }
    }

    @Test
    public void activityShowsToolbarLayoutAndFragmentsAndPassesBackPresses() {
        Host app = host();
        new ActivityWithFragments.IntentBuilder(app, ActivityWithFragments.class)
                .setUseToolbarAsActionBar().setHomeAsUp(true).setPadding(ActivityWithFragments.Padding.ALL)
                .setLayoutId(R.layout.fad7_f5f48ccd__fragment__web_view)
                .addFragment(BackEater.class, android.R.id.content)
                .start();
        // Robolectric does not launch started activities, so the recorded intent is taken and used
        // to build the activity.
        ActivityWithFragments activity = Robolectric.buildActivity(ActivityWithFragments.class,
                shadowOf(app).getNextStartedActivity()).setup().get();

        assertTrue(activity.findViewById(R.id.fad7_f5f48ccd__toolbar).isShown());
        assertTrue((activity.getSupportActionBar().getDisplayOptions()
                & androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Padding.ALL is expected to put the large padding dimension on the grandparent of the web
        // view from the given layout.
        int padding = activity.getResources().getDimensionPixelSize(R.dimen.fad7_f5f48ccd__padding_large);
        assertEquals(padding, ((android.view.View) activity.findViewById(R.id.fad7_f5f48ccd__web).getParent()
                .getParent()).getPaddingTop());

        BackEater fragment = (BackEater) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Added to a container by the activity, the fragment runs as a plain view, so it has no
        // dialog.
        assertFalse(fragment.getShowsDialog());
        assertNull(fragment.getDialog());

        activity.onBackPressed();
        assertEquals(1, fragment.backPresses);
        assertFalse(activity.isFinishing());
    }
}
