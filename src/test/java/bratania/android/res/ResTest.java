/*
 * Checks intent helpers through Robolectric's record of started activities and pending intents:
 * email and activity builders, broadcast pending intents with a data URI built from the intent,
 * and message cloning from bundles. It also covers resource URI, dimension, HTML and permission
 * calls, persisting tree grants, Font equality in hash sets, and id parity after the counter
 * wraps.
 */
package bratania.android.res;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IContentProvider;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import bratania.android.res.intents.ActivityBuilder;
import bratania.android.res.intents.BroadcastBuilder;
import bratania.android.res.intents.Bundles;
import bratania.android.res.intents.EmailBuilder;
import bratania.android.res.intents.Intents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ResTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void emailBuilderStartsSendWithRecipientsSubjectAndText() {
        // Recipients from set and add accumulate in order into the EXTRA_EMAIL array; the start
        // comes from the application context, not an activity, which is why the new-task flag is
        // set.
        new EmailBuilder(app).setRecipients("a@example.org").addRecipients("b@example.org")
                .setSubject("Subject").setContent("Text").makeNewTask().start();

        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("message/rfc822", sent.getType());
        assertArrayEquals(new String[]{"a@example.org", "b@example.org"}, sent.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Subject", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Text", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void activityBuilderStartsLauncherInNewTask() {
        new ActivityBuilder(app, Activity.class).makeLauncher().makeNewTask().start();

        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Activity.class.getName(), sent.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, sent.getAction());
        assertTrue(sent.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertTrue((sent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void broadcastPendingIntentsDifferByTheirBuiltUri() {
        // Extras are put b then a, yet the built URI lists a=1&b=2, so query parameters are sorted
        // by key; the action becomes the path after the package authority.
        BroadcastBuilder builder = new BroadcastBuilder(app, new Intent("act").putExtra("b", 2).putExtra("a", 1));
        builder.setAutoBuildUriForPendingIntent(true);
        // The data URI makes pending intents differ even when only extras differ, since extras
        // take no part in PendingIntent matching.
        PendingIntent pi = builder.buildPendingIntent(0, PendingIntent.FLAG_IMMUTABLE);
        assertEquals("res://com.pririrex.piptec/act?a=1&b=2", shadowOf(pi).getSavedIntent().getDataString());
        assertTrue(shadowOf(pi).isBroadcastIntent());

        // Categories added z then y come out y/z, so they are sorted as well; with a component set
        // the class name forms the path, and with null as the last argument the URI has no scheme.
        Intent withComponent = new Intent(app, Activity.class).addCategory("z").addCategory("y");
        assertEquals("//com.pririrex.piptec/android.app.Activity/y/z",
                Intents.buildUri(app, withComponent, null).getDataString());
    }

    @Test
    public void cloneMessageCopiesOrGivesNull() {
        Message message = Message.obtain(null, 7);
        Bundle bundle = new Bundle();
        bundle.putParcelable("m", message);

        // A new Message with the same fields comes back rather than the stored one, and null when
        // the key is absent; the Intent form reads the same bundle through the intent's extras.
        Message clone = Bundles.cloneMessage(bundle, "m");
        assertNotSame(message, clone);
        assertEquals(7, clone.what);
        assertEquals(7, Intents.cloneMessage(new Intent().putExtras(bundle), "m").what);
        assertNull(Bundles.cloneMessage(bundle, "none"));
    }

    @Test
    public void ruBuildsResourceUrisAndDimensions() {
        assertEquals("android.resource://com.pririrex.piptec/" + com.pririrex.piptec.R.string.app_name,
                Ru.getResIdUri(app, com.pririrex.piptec.R.string.app_name).toString());
        assertEquals("android.resource://com.pririrex.piptec/string/app_name",
                Ru.getResNameUri(app, com.pririrex.piptec.R.string.app_name).toString());
        float density = app.getResources().getDisplayMetrics().density;
        // The result is 10 dip scaled by the display density; at a density of 2 it would be 20
        // pixels.
        assertEquals(10 * density, Ru.applyDimensionDip(app, 10), 0.001f);
        assertEquals("bold", Ru.fromHtml("<b>bold</b>").toString());
        // With no permissions asked for the check passes; CAMERA is not granted to the test app.
        assertTrue(Ru.hasPermissions(app));
        assertFalse(Ru.hasPermissions(app, android.Manifest.permission.CAMERA));
    }

    @Test
    public void treeGrantIsPersistedWithReadAndWriteOnly() {
        int[] taken = {0};
        // The provider hooks are abstract and unused here, so they return null or false; only the
        // persisted mode flags are recorded.
        ContentResolver resolver = new ContentResolver(app) {
            @Override public void takePersistableUriPermission(android.net.Uri uri, int modeFlags) { taken[0] = modeFlags; }
            @Override protected IContentProvider acquireProvider(Context c, String name) { return null; }
            @Override protected IContentProvider acquireUnstableProvider(Context c, String name) { return null; }
            @Override public boolean releaseProvider(IContentProvider provider) { return false; }
            @Override public boolean releaseUnstableProvider(IContentProvider provider) { return false; }
            @Override public void unstableProviderDied(IContentProvider provider) {}
        };
        Intents.takeAllPersistableUriPermissions(resolver, new Intent().setData(android.net.Uri.parse("content://a/tree/b"))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        // The intent carries READ and PREFIX grant flags, but only READ is passed on, so the
        // prefix flag is filtered out before persisting.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, taken[0]);
    }

    @Test
    public void fontsWithOneUriAreOneInHashSets() {
        java.util.Set<Font<Void>> fonts = new java.util.HashSet<>();
        fonts.add(new Font<>(android.net.Uri.parse("fonts/a.ttf"), "A", 0, 0, 0, 0, 0, 0, Font.STYLE_NORMAL, null));
        // The same Uri with a different name and style is still found, so name and style play no
        // part in equality or hashing.
        assertTrue(fonts.contains(new Font<>(android.net.Uri.parse("fonts/a.ttf"), "A bold", 0, 0, 0, 0, 0, 0, Font.STYLE_BOLD, null)));
    }

    /**
     * The timeout fails the test rather than hanging if drawing an id of the wanted parity never
     * returns.
     */
    @Test(timeout = 5000)
    public void idsKeepTheirParityAfterTheCounterWraps() throws Exception {
        Field field = Ids.class.getDeclaredField("UID");
        field.setAccessible(true);
        ((AtomicInteger) field.get(null)).set(Integer.MAX_VALUE - 1);

        // Trace: MAX-1 is even and returned as is; MAX is odd; the counter then wraps to MIN,
        // which is even, so the odd request skips to MIN+1; MIN+2 is even; newUid takes MIN+3 with
        // no parity rule.
        assertEquals(Integer.MAX_VALUE - 1, Ids.newEvenUid());
        assertEquals(Integer.MAX_VALUE, Ids.newOddUid());
        assertEquals(Integer.MIN_VALUE + 1, Ids.newOddUid());
        assertEquals(Integer.MIN_VALUE + 2, Ids.newEvenUid());
        assertEquals(Integer.MIN_VALUE + 3, Ids.newUid());
    }
}
