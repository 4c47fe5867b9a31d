package com.pririrex.libs.commons;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts WorkManager as the app does (its manifest provider) and waits for background work. */
public final class TestWork {
    private TestWork() {
    }

    /** Each test has a new application: the singletons of the previous one are dropped first. */
    public static void start(Context context) throws Exception {
        // These private statics outlive each test's application. Their names belong to WorkManager
        // and androidx.startup, so a library that renames them makes getDeclaredField throw
        // NoSuchFieldException.
        for (Field f : new Field[]{WorkManagerImpl.class.getDeclaredField("sDelegatedInstance"),
                WorkManagerImpl.class.getDeclaredField("sDefaultInstance"),
                AppInitializer.class.getDeclaredField("sInstance")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
        // The authority must match the one the manifest gives InitializationProvider. Setting it
        // up runs the startup initializers, WorkManager among them.
        Robolectric.setupContentProvider(InitializationProvider.class, context.getPackageName() + ".androidx-startup");
    }

    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 300 rounds of idling plus 10 ms of sleep, about 3 s. The sleep gives background
        // threads time, and the final assert fails the test if the condition never held.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** States of the work tagged with the given tag (WorkManager tags each request with its worker class). */
    public static List<WorkInfo.State> states(Context context, String tag) {
        List<WorkInfo.State> result = new ArrayList<>();
        try {
            // Blocks until the query is done. Any failure becomes an AssertionError.
            for (WorkInfo info : WorkManager.getInstance(context).getWorkInfosByTag(tag).get())
                result.add(info.getState());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return result;
    }
}
