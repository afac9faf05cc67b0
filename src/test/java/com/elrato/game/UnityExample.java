package com.elrato.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays Unity's part: launches the app as Android does (with -Dlink as the launch intent's data), calls
 * the static methods as the game does, sends -Dcommand with -Dcontent, and prints what Unity receives.
 * Run it with mvn -B -q test -Dtest=UnityExample; plain mvn test skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    @Test
    public void play() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (System.getProperty("link") != null) {
            launch.setData(Uri.parse(System.getProperty("link")));
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        System.out.println("IsWifi: " + MainActivity.IsWifi(activity));
        System.out.println("IsEmulator: " + MainActivity.IsEmulator(activity));
        System.out.println("GetTopStatusBarHeight: " + MainActivity.GetTopStatusBarHeight(activity));
        System.out.println("IsAppInstalled(" + activity.getPackageName() + "): "
                + MainActivity.IsAppInstalled(activity, activity.getPackageName()));

        MainActivity.SendCommandReq(activity, System.getProperty("command", "OpenInstallDataReq"),
                System.getProperty("content", ""));
        shadowOf(Looper.getMainLooper()).idle();

        for (String[] message : UnityPlayer.messages) {
            System.out.println("Unity receives: " + String.join(" / ", message));
        }
        for (Intent started = shadowOf(activity).getNextStartedActivity(); started != null;
             started = shadowOf(activity).getNextStartedActivity()) {
            System.out.println("Started: " + started.toUri(0));
            Intent inner = started.getParcelableExtra(Intent.EXTRA_INTENT);
            if (inner != null) {
                System.out.println("  sharing: " + inner.toUri(0));
            }
        }
    }
}
