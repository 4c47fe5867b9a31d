/*
 * Drives CPOExecutor end to end: an intent builder describes a batch of operations or a bulk
 * insert, the test starts the recorded service, and the result comes back both to a ResultReceiver
 * and as a broadcast from a PendingIntent. Rows counted through IconPacksProvider show what
 * reached the database.
 */
package bratania.android.simpleprovider.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;

import com.pririrex.piptec.providers.IconPacksProvider;
import com.pririrex.piptec.providers.IconPacksProvider.IconPacks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import bratania.android.simpleprovider.SimpleContract;
import bratania.android.simpleprovider.utils.CPOBuilder;

@RunWith(RobolectricTestRunner.class)
public class CPOExecutorTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * With a null handler the receiver runs on whatever thread sends the result, so a blocking
     * queue hands it to the test thread.
     */
    private final BlockingQueue<Object[]> results = new ArrayBlockingQueue<>(4);
    private final ResultReceiver receiver = new ResultReceiver(null) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            results.add(new Object[]{resultCode, resultData});
        }
    };
    private Uri uri;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(IconPacksProvider.class);
        uri = SimpleContract.getContentUri(app, IconPacksProvider.class, IconPacks.class);
    }

    /**
     * Fills the name and the two NOT NULL columns res_id and group_id, so inserting these values
     * succeeds.
     */
    private static ContentValues pack(String name) {
        ContentValues values = new ContentValues();
        values.put(IconPacks.COLUMN_NAME, name);
        values.put(IconPacks.COLUMN_RES_ID, 1);
        values.put(IconPacks.COLUMN_GROUP_ID, 0);
        return values;
    }

    /** Does the system's part: runs the service that the builder started, waits for both results. */
    private Bundle run(CPOExecutor.IntentBuilder builder, int expectedCode) throws Exception {
        // The PendingIntent is mutable so the service can add extras such as the task id when it
        // sends it.
        builder.setResultReceiver(receiver).setPendingIntentResult(PendingIntent.getBroadcast(app, 0,
                new Intent("cpo.RESULT"), PendingIntent.FLAG_MUTABLE));
        builder.start();
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(CPOExecutor.class, started).create().startCommand(0, 1);
        Object[] result = null;
        // Up to 100 rounds of about 50 ms, idling the main looper each time so posted work runs,
        // until the result and a broadcast both exist.
        for (int i = 0; i < 100 && (result == null || shadowOf(app).getBroadcastIntents().isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (result == null) result = results.poll(50, TimeUnit.MILLISECONDS);
            else Thread.sleep(50);
        }
        assertEquals(expectedCode, result[0]);
        return (Bundle) result[1];
    }

    private int count() {
        try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void batchReachesProviderAndReportsBack() throws Exception {
        Bundle data = run(CPOExecutor.IntentBuilder.newBatchOperations(app, "t1", uri.getAuthority())
                .addOperations(CPOBuilder.newInsert(uri, pack("a")).build(),
                        CPOBuilder.newInsert(uri, pack("b")).build()), CPOExecutor.RESULT_OK);
        assertEquals("t1", data.getString(CPOExecutor.EXTRA_TASK_ID));
        assertEquals(2, data.getParcelableArray(CPOExecutor.EXTRA_CONTENT_PROVIDER_RESULTS).length);
        assertEquals(2, count());
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("t1", broadcast.getStringExtra(CPOExecutor.EXTRA_TASK_ID));
    }

    @Test
    public void failedBatchChangesNothingAndReportsError() throws Exception {
        ContentValues bad = pack("c");
        bad.remove(IconPacks.COLUMN_RES_ID);
        Bundle data = run(CPOExecutor.IntentBuilder.newBatchOperations(app, "t2", uri.getAuthority())
                .addOperations(CPOBuilder.newInsert(uri, pack("a")).build(),
                        CPOBuilder.newInsert(uri, bad).build()), CPOExecutor.RESULT_ERROR);
        assertNull(data.getParcelableArray(CPOExecutor.EXTRA_CONTENT_PROVIDER_RESULTS));
        // Without res_id the second insert breaks NOT NULL; zero rows afterwards shows the first
        // insert was rolled back too, so the batch is all or nothing.
        assertEquals(0, count());
    }

    @Test
    public void bulkInsertReachesProviderAndReportsCount() throws Exception {
        // Three value sets in one bulk insert; the count is reported both in the receiver bundle
        // and in the broadcast extras.
        Bundle data = run(CPOExecutor.IntentBuilder.newBulkInsert(app, "t3", uri)
                .addValues(pack("a"), pack("b"), pack("c")), CPOExecutor.RESULT_OK);
        assertEquals(3, data.getInt(CPOExecutor.EXTRA_BULK_INSERT_COUNT));
        assertEquals(3, count());
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(3, broadcast.getIntExtra(CPOExecutor.EXTRA_BULK_INSERT_COUNT, -1));
    }
}
