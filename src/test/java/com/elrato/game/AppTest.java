/*
 * These Robolectric tests run MainActivity's static helpers against simulated Android services.
 * Shadows set up the network, window insets, build fields, package manager features, sensors, the
 * clipboard and alarms, and each test compares the helper's answer with the expected value.
 * launch() starts the activity the way the launcher would, so tests that read window state have a
 * resumed activity to read from. The one test that overwrites static build state puts it back in a
 * finally block, so later tests see the real SDK level.
 */
package com.elrato.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Insets;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.InsetsController;
import android.view.InsetsState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * The test asserts that this object is MainApplication, so the manifest's application class
     * must be the one Robolectric builds.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity launch() {
        // Going through the package's launch intent, rather than naming the class, also checks
        // that the manifest marks MainActivity as the launcher entry.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs the whole start-up sequence through resume and makes the window visible, so
        // the decor view and insets controller exist afterwards.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void launchStartsMainActivityAfterMainApplication() {
        assertTrue(app instanceof MainApplication);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());

        MainActivity activity = launch();
        // Launching must fill the static currentActivity, the activity's mContext and
        // Constants.context, and the last two must be the application rather than the activity.
        assertSame(activity, MainActivity.currentActivity);
        assertSame(app, activity.mContext);
        assertSame(app, Constants.context);
    }

    @Test
    public void isWifiOnlyOnWifi() {
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        // Three cases are checked in turn: connected Wi-Fi gives true, connected mobile gives
        // false, and no active network (null) gives false, so IsWifi must tolerate a null network.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(MainActivity.IsWifi(app));

        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertFalse(MainActivity.IsWifi(app));

        shadowOf(manager).setActiveNetworkInfo(null);
        assertFalse(MainActivity.IsWifi(app));
    }

    @Test
    public void topInsetIsTheCutoutsSafeTop() {
        MainActivity activity = launch();
        // A freshly launched window has no cutout, so the helper reports 0.
        assertEquals(0, MainActivity.GetTopStatusBarHeight(activity));

        InsetsController controller = activity.getWindow().getDecorView().getViewRootImpl().getInsetsController();
        // The current insets state is copied and given a cutout whose safe top inset is 90 px,
        // over a 280 x 90 bounding box at the top edge.
        InsetsState state = new InsetsState(controller.getState(), true);
        state.setDisplayCutout(new DisplayCutout(Insets.of(0, 90, 0, 0), null, new Rect(400, 0, 680, 90), null, null));
        controller.onStateChanged(state);
        // Idling the main looper lets the new insets reach the decor view before the helper reads
        // them; the 90 that comes back is the cutout's safe top.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(90, MainActivity.GetTopStatusBarHeight(activity));
    }

    @Test
    public void belowPieTheNotchIsReadPerMaker() {
        MainActivity activity = launch();
        int sdk = Build.VERSION.SDK_INT;
        // Forcing SDK_INT to 27, below the level that added DisplayCutout, sends the helper down
        // its per-manufacturer path; the finally block restores the value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27);
        try {
            ShadowBuild.setManufacturer("OPPO");
            assertEquals(0, MainActivity.GetTopStatusBarHeight(activity));
            shadowOf(app.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
            // For OPPO the height is a fixed 80 once the package manager reports the feature, and
            // 0 without it.
            assertEquals(80, MainActivity.GetTopStatusBarHeight(activity));

            // Without Huawei's class the size stays {0, 0}; Xiaomi's is the platform's status bar height.
            assertEquals(0, Helper.getNotchSizeAtHuawei(app)[1]);
            int id = app.getResources().getIdentifier("status_bar_height", "dimen", "android");
            assertTrue(Helper.getNotchAtXiaoMi(app) > 0);
            // The Xiaomi value must equal the platform's status_bar_height dimension, looked up by
            // name.
            assertEquals(app.getResources().getDimensionPixelSize(id), Helper.getNotchAtXiaoMi(app));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void isAppInstalledAsksThePackageManager() {
        assertTrue(MainActivity.IsAppInstalled(app, app.getPackageName()));
        // An unknown package must give false rather than an exception.
        assertFalse(MainActivity.IsAppInstalled(app, "com.example.absent"));
    }

    @Test
    public void isEmulatorTakesEachProbeInTurn() {
        // A bare Robolectric environment has no activity for ACTION_DIAL, so the first probe alone
        // already reports an emulator.
        assertTrue("no dialer", MainActivity.IsEmulator(app));

        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.example.dialer";
        dialer.activityInfo.name = "com.example.dialer.Dial";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_DIAL, Uri.parse("tel:123456")), dialer);
        BluetoothAdapter.getDefaultAdapter().setName("Pixel");
        SensorManager sensors = app.getSystemService(SensorManager.class);
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        shadowOf(sensors).addSensor(light);
        // With a dialer, a named Bluetooth adapter and a light sensor, every probe passes. Each
        // later step breaks exactly one of them and then restores it, so each assertion isolates a
        // single probe.
        assertFalse(MainActivity.IsEmulator(app));

        ShadowBuild.setHardware("x86");
        assertTrue("build strings", MainActivity.IsEmulator(app));
        ShadowBuild.setHardware("qcom");

        BluetoothAdapter.getDefaultAdapter().setName("");
        assertTrue("unnamed bluetooth", MainActivity.IsEmulator(app));
        BluetoothAdapter.getDefaultAdapter().setName("Pixel");

        shadowOf(sensors).removeSensor(light);
        assertTrue("no light sensor", MainActivity.IsEmulator(app));
    }

    @Test
    public void copyTextFillsTheClipboard() {
        MainActivity.CopyText(app, "room 42");
        assertEquals("room 42", app.getSystemService(ClipboardManager.class).getText().toString());
    }

    @Test
    public void restartSetsAnAlarmThatRelaunchesAndEndsTheActivity() {
        MainActivity activity = launch();
        long before = System.currentTimeMillis();
        MainActivity.RestartApplication(activity, 500);

        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // The trigger time is now plus the delay, so with a delay of 500 ms it must lie between
        // before + 500 and the time after the call + 500.
        assertTrue(alarm.triggerAtTime >= before + 500 && alarm.triggerAtTime <= System.currentTimeMillis() + 500);
        assertEquals(MainActivity.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Besides finishing the activity, the helper kills its own process; ShadowProcess records
        // this instead of exiting the JVM.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
