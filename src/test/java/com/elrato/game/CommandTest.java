/*
 * These tests drive MainActivity.SendCommandReq and TriggerCommandNtf and read back what the
 * UnityPlayer stub recorded. Each request is answered, if at all, by a message to
 * Canvas.OnSdkCommandAck. Its text is the reply name, one space, then JSON carrying success and,
 * on failure, errmessage. The request name ending in Req maps to the same name ending in Ack.
 * Commands that end in a platform call, such as vibrating or copying, are checked through shadows
 * instead, and they send no acknowledgement.
 */
package com.elrato.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class CommandTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    @Before
    public void launch() {
        // The message list is static, so it is emptied before each launch; otherwise a message
        // from one test could satisfy another test's assertions.
        UnityPlayer.messages.clear();
        activity = launch(null);
    }

    private MainActivity launch(String link) {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (link != null) {
            // The OpenInstall stub reads channelCode and bindData from this data when start is
            // called.
            intent.setData(Uri.parse(link));
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private String[] lastMessage() {
        // This throws IndexOutOfBoundsException if nothing was sent, which fails the test.
        return UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
    }

    private JSONObject assertAck(String reply, boolean success, String errmessage) throws Exception {
        String[] message = lastMessage();
        assertEquals("Canvas", message[0]);
        assertEquals("OnSdkCommandAck", message[1]);
        assertTrue(message[2], message[2].startsWith(reply + " "));
        // For "ShareLinkAck {...}", the JSON starts at reply.length() + 1, just after the space.
        JSONObject json = new JSONObject(message[2].substring(reply.length() + 1));
        assertEquals(success, json.getBoolean("success"));
        if (errmessage != null) {
            // errmessage is only checked as a prefix, because failure texts can end with exception
            // details.
            assertTrue(json.getString("errmessage"), json.getString("errmessage").startsWith(errmessage));
        }
        return json;
    }

    private String clipboard() {
        return app.getSystemService(ClipboardManager.class).getText().toString();
    }

    @Test
    public void badRequestsGetAFailedAck() throws Exception {
        // "{url" is malformed JSON, so the command never runs and the acknowledgement reports a
        // parse failure.
        MainActivity.SendCommandReq(activity, "ShareLinkReq", "{url");
        assertAck("ShareLinkAck", false, "解析参数异常");

        MainActivity.SendCommandReq(activity, "LotteryReq", "{}");
        assertAck("LotteryAck", false, "不支持的命令：LotteryReq");

        // The command throws when the context is not the activity.
        MainActivity.SendCommandReq(app, "OpenInstallDataReq", "{}");
        assertAck("OpenInstallDataAck", false, "执行异常：java.lang.ClassCastException");
    }

    @Test
    public void emptyContentStillRunsTheCommand() {
        MainActivity.SendCommandReq(activity, "Vibrate", "");
        assertEquals(100, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());

        MainActivity.CopyText(app, "old");
        // Empty text and "[]" still run the command: Vibrate falls back to 100 ms and CopyText
        // copies an empty string. Neither sends an acknowledgement.
        MainActivity.SendCommandReq(activity, "CopyText", "[]");
        assertEquals("", clipboard());
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    @Test
    public void installDataComesFromTheOpeningLink() throws Exception {
        activity = launch("elrato://install?channelCode=store7&bindData=room42");
        MainActivity.SendCommandReq(activity, "OpenInstallDataReq", "");
        // The install data is posted to the main looper, so no acknowledgement exists until the
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject json = assertAck("OpenInstallDataAck", true, null);
        assertEquals("store7", json.getString("channel"));
        assertEquals("room42", json.getString("data"));
    }

    @Test
    public void shareLinkAcksTheShareSheetsResult() throws Exception {
        String url = "https://elrato.example/room/42";
        MainActivity.SendCommandReq(activity, "ShareLinkReq", "{\"url\":\"" + url + "\",\"title\":\"Join\"}");
        // The share goes out as a chooser started for a result, wrapping an ACTION_SEND whose text
        // is the URL.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(url, send.getStringExtra(Intent.EXTRA_TEXT));

        // Feeding the result back reaches the share callback through the activity's
        // onActivityResult. RESULT_OK gives a successful acknowledgement, and RESULT_CANCELED a
        // failed one whose message starts with Cancelled.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertAck("ShareLinkAck", true, null);

        MainActivity.SendCommandReq(activity, "ShareLinkReq", "{\"url\":\"" + url + "\",\"title\":\"Join\"}");
        chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertAck("ShareLinkAck", false, "Cancelled");
    }

    @Test
    public void vibrateTakesTheGivenDuration() {
        MainActivity.SendCommandReq(activity, "Vibrate", "{\"duration\":250}");
        assertEquals(250, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
    }

    @Test
    public void copyTextCommandFillsTheClipboard() {
        MainActivity.SendCommandReq(activity, "CopyText", "{\"sourceString\":\"room 42\"}");
        assertEquals("room 42", clipboard());
    }

    @Test
    public void notificationKeepsTheCommandName() {
        HashMap<String, String> data = new HashMap<>();
        data.put("room", "42");
        MainActivity.TriggerCommandNtf("RoomReadyNtf", data);
        // Notifications go to OnSdkCommandNtf and keep the given name as is, followed by the map
        // as JSON.
        assertArrayEquals(new String[]{"Canvas", "OnSdkCommandNtf", "RoomReadyNtf {\"room\":\"42\"}"}, lastMessage());
    }
}
