/*
 * Robolectric tests for small helpers in the utils package (Spinners, Views, Networks,
 * PackageManagerHelper and ResUtils), each checked against the shadowed system service or package
 * manager it reads.
 */
package com.pririrex.libs.commons.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void spinnerAdapterShowsItemsWithTheLibraryLayouts() {
        ArrayAdapter<String> adapter = Spinners.newSimpleArrayAdapter(app, List.of("one", "two"), String.class);
        LinearLayout parent = new LinearLayout(app);
        // getView and getDropDownView must each give a TextView showing the item at that position;
        // the casts fail if either layout's root is not a TextView.
        assertEquals("two", ((TextView) adapter.getView(1, null, parent)).getText().toString());
        assertEquals("one", ((TextView) adapter.getDropDownView(0, null, parent)).getText().toString());
    }

    @Test
    public void shortVibrateVibratesForATenthOfASecond() {
        Views.shortVibrate(app);
        // The shadow vibrator records the requested duration, which must be 100 ms.
        assertEquals(100, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
    }

    @Test
    public void internetCountsOnlyConnectedNetworksOfInternetTypes() {
        ShadowConnectivityManager connectivity = shadowOf(app.getSystemService(ConnectivityManager.class));
        // With no networks the answer is false. A connected Bluetooth network still gives false,
        // and adding a connected Wi-Fi network gives true, so being connected is not enough: the
        // network type also counts.
        connectivity.clearAllNetworks();
        assertFalse(Networks.isInternetAvailable(app));
        connectivity.addNetwork(ShadowNetwork.newInstance(1), ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_BLUETOOTH, 0, true, true));
        assertFalse(Networks.isInternetAvailable(app));
        connectivity.addNetwork(ShadowNetwork.newInstance(2), ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        assertTrue(Networks.isInternetAvailable(app));
    }

    @Test
    public void queryIntentActivitiesFindsLauncherActivities() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.app";
        info.activityInfo.name = "com.example.app.Main";
        // The shadow package manager resolves only intents registered with it, so the helper must
        // return exactly this ResolveInfo.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, info);
        List<ResolveInfo> found = PackageManagerHelper.queryIntentActivities(app, launcher, 0);
        assertEquals(new ComponentName("com.example.app", "com.example.app.Main"),
                new ComponentName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name));
    }

    @Test
    public void componentEnabledFollowsItsSettingThenTheManifest() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName provider = new ComponentName(app, com.pririrex.piptec.providers.IconPacksProvider.class);
        ComponentName activity = new ComponentName(app, com.pririrex.dashboard.MainActivity.class);
        // Both components are enabled by default from the manifest. An explicit disabled setting
        // overrides that, and a component that does not exist counts as disabled.
        assertTrue(ResUtils.isComponentEnabled(app, provider));
        assertTrue(ResUtils.isComponentEnabled(app, activity));

        app.getPackageManager().setComponentEnabledSetting(activity,
                android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        assertFalse(ResUtils.isComponentEnabled(app, activity));
        assertFalse(ResUtils.isComponentEnabled(app, new ComponentName(app, "no.such.Component")));
    }
}
