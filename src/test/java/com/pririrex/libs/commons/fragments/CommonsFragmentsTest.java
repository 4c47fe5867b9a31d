/*
 * Robolectric tests for the library's dialog and list fragments: a text-input dialog, an activity
 * picker, a colour picker and a cursor-backed recycler fragment. Dialogs are shown on a shared
 * Fad7Test.Host activity through show(), which runs the main looper so that the fragment
 * transaction and dialog creation finish before the test reaches into the dialog's views. Results
 * are read back in two ways: from the host's received message list and from the fragment's own
 * getters. The recycler tests switch between the progress, list and empty-message views only by
 * changing the adapter's cursor.
 */
package com.pririrex.libs.commons.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.pririrex.libs.commons.R;
import com.rarepebble.colorpicker.ColorPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import bratania.android.fad7.Fad7;
import bratania.android.fad7.Fad7Test;

@RunWith(RobolectricTestRunner.class)
public class CommonsFragmentsTest {

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own resumed
     * host and its own received message list.
     */
    private final Fad7Test.Host host = Robolectric.buildActivity(Fad7Test.Host.class).setup().get();

    /**
     * The show transaction is not run at once, so the looper must run before the dialog and its
     * views exist and getDialog() can be cast and used.
     */
    private AlertDialog show(Fad7 fad7) {
        fad7.show(host.getSupportFragmentManager());
        idle();
        return (AlertDialog) fad7.getDialog();
    }

    /**
     * Runs the tasks queued on the main looper, so posted transactions, clicks and callbacks take
     * effect before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens a prefilled text-input dialog, types into it, presses the positive button and returns
     * the value the fragment stored. Along the way it checks that the prefill and hint reached the
     * views, and that the host's latest message is the positive-click message from this same
     * fragment. Only the last received message is checked, so earlier calls in the same test don't
     * get in the way.
     */
    private CharSequence enterAndConfirm(String initial, String typed) {
        FragmentTextInput input = FragmentTextInput.newInstance(host, initial).setHint("Name");
        AlertDialog dialog = show(input);
        EditText edit = dialog.findViewById(R.id.nw_commons__edit);
        assertEquals(initial, edit.getText().toString());
        assertEquals("Name", ((TextInputLayout) dialog.findViewById(R.id.nw_commons__text_input_layout)).getHint());
        edit.setText(typed);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Fad7.MSG_POSITIVE_BUTTON_CLICKED, host.received.get(host.received.size() - 1).what);
        assertSame(input, host.received.get(host.received.size() - 1).obj);
        return input.getCharSequenceValue(FragmentTextInput.ID_VALUE_TEXT);
    }

    @Test
    public void textInputReturnsTrimmedTextOrNullWhenBlank() {
        // Leading spaces, the trailing space and the newline are stripped; input of whitespace
        // only gives null, not an empty string.
        assertEquals("new name", enterAndConfirm("old", "  new name \n"));
        assertNull(enterAndConfirm("old", "   "));
    }

    @Test
    public void activityPickerSendsThePickedComponent() {
        FragmentActivityPicker picker = new FragmentActivityPicker(host, 3);
        show(picker);
        // Showing the picker at once starts the system activity chooser for a result, with a
        // titled filter intent in the launcher category.
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK_ACTIVITY, started.getAction());
        assertEquals("Choose an activity", started.getStringExtra(Intent.EXTRA_TITLE));
        Intent filter = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(filter.hasCategory(Intent.CATEGORY_LAUNCHER));

        ComponentName picked = new ComponentName("a.b", "a.b.Main");
        // Feeds back a result as the system would, with the chosen component set on the result
        // intent.
        shadowOf(host).receiveResult(started, Activity.RESULT_OK, new Intent().setComponent(picked));
        idle();

        // The host is new for this test, so the picker's message is the first one it received; the
        // picker also keeps the component in its arguments and removes itself.
        assertEquals(FragmentActivityPicker.MSG_OK, host.received.get(0).what);
        assertSame(picker, host.received.get(0).obj);
        assertEquals(picked, picker.getArguments().getParcelable(FragmentActivityPicker.EXTRA_ACTIVITY_COMPONENT_NAME));
        assertFalse(picker.isAdded());
    }

    @Test
    public void activityPickerIsNotLaunchedAgainWhenRecreated() {
        // A separate controller is used so that this host can be recreated, as on a configuration
        // change.
        ActivityController<Fad7Test.Host> controller = Robolectric.buildActivity(Fad7Test.Host.class).setup();
        new FragmentActivityPicker(controller.get(), 3).show(controller.get().getSupportFragmentManager());
        idle();
        assertNotNull(shadowOf(controller.get()).getNextStartedActivityForResult());
        // The restored picker must not start the chooser again, so no second start request is
        // recorded.
        controller.recreate();
        idle();
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
    }

    @Test
    public void colorPickerStartsAtTheInitialColourAndReturnsThePickedOne() {
        ColorPickerDialog picker = new ColorPickerDialog().setInitialColor(0xff336699);
        picker.setPositiveButton(android.R.string.ok);
        AlertDialog dialog = show(picker);
        assertEquals(0xff336699, picker.getIntValue(ColorPickerDialog.ID_COLOR));

        ColorPickerView view = dialog.findViewById(R.id.nw_commons__color_picker);
        // Padding is zeroed so that touch coordinates fall straight onto the bands given in the
        // layout comment.
        view.setPadding(0, 0, 0, 0);
        view.layout(0, 0, 100, 200); // square: y < 120; hue bar: 120..156; swatches below
        // A press at the top right of the square (x 99 of 100, y 0) gives saturation 0.99 and
        // value 1 and leaves the hue as it was. The value updates live, without pressing OK.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 99, 0, 0));
        assertEquals(Color.HSVToColor(new float[]{210f, 0.99f, 1f}), picker.getIntValue(ColorPickerDialog.ID_COLOR));
        // Dragging to y 140 falls inside the hue bar band, and x 0 gives hue 0; saturation and
        // value keep what the previous touch set.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 0, 140, 0));
        assertEquals(Color.HSVToColor(new float[]{0f, 0.99f, 1f}), picker.getIntValue(ColorPickerDialog.ID_COLOR));
    }

    public static class Recycler extends RecyclerFragment {
    }

    /**
     * A minimal adapter: each holder is a blank view and binding does nothing, because the tests
     * only look at which of progress, list and message is visible.
     */
    static class Adapter extends RecyclerFragment.BaseCursorAdapter<RecyclerView.ViewHolder> {
        Adapter() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }
    }

    @Test
    public void recyclerShowsProgressThenListThenEmptyMessage() {
        FrameLayout container = new FrameLayout(host);
        container.setId(View.generateViewId());
        host.setContentView(container);
        Recycler fragment = new Recycler();
        // commitNow makes the fragment's view exist right away, so its child views can be looked
        // up on the next lines.
        host.getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commitNow();
        View progress = host.findViewById(R.id.nw_commons__fragment__recycler__progress_bar);
        View message = host.findViewById(R.id.nw_commons__fragment__recycler__text__message);
        RecyclerView list = fragment.getRecyclerView();

        Adapter adapter = new Adapter();
        // An adapter that has no cursor yet counts as still loading: the progress bar shows and
        // the list stays hidden.
        fragment.setAdapter(adapter);
        assertTrue(progress.isShown());
        assertFalse(list.isShown());

        MatrixCursor rows = new MatrixCursor(new String[]{"_id"});
        rows.addRow(new Object[]{1});
        // A cursor with one row hides the progress bar and shows the list, with no message.
        adapter.changeCursor(rows);
        assertFalse(progress.isShown());
        assertTrue(list.isShown());
        assertFalse(message.isShown());

        fragment.setEmptyText("Nothing here");
        // Swapping in an empty cursor closes the one held before and shows the empty text set just
        // above in place of the list.
        adapter.changeCursor(new MatrixCursor(new String[]{"_id"}));
        assertTrue(rows.isClosed());
        assertFalse(progress.isShown());
        assertFalse(list.isShown());
        assertTrue(message.isShown());
    }

    @Test
    public void changeCursorWithTheHeldCursorKeepsItOpen() {
        // Passing in the cursor the adapter already holds must leave it open; closing it would
        // leave the adapter holding a closed cursor.
        Adapter adapter = new Adapter();
        MatrixCursor rows = new MatrixCursor(new String[]{"_id"});
        adapter.changeCursor(rows);
        adapter.changeCursor(rows);
        assertFalse(rows.isClosed());
    }
}
