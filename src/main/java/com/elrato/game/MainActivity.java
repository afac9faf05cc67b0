/*
 * Bridges Unity and Android. Unity calls the static helpers directly and routes SDK commands
 * through SendCommandReq, which parses the JSON payload and hands it to ProcessCommandReq on the
 * activity instance. A command that reports back ends in TriggerCommandAckSuccess or
 * TriggerCommandAckFailed, which send "<ackName> <json>" to OnSdkCommandAck on the Unity object
 * named Canvas. OpenInstall and the Facebook share dialog deliver their results later through
 * callbacks that make the same calls. onCreate must run first because it sets the static
 * currentActivity and the application context that the handlers, Helper and RestartApplication
 * rely on.
 */
package com.elrato.game;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import io.openinstall.api.OpData;
import io.openinstall.api.OpError;
import io.openinstall.api.OpenInstall;
import io.openinstall.api.ResultCallBack;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {
    /**
     * Set in onCreate to the most recently created instance; every static method that reads it
     * depends on an activity having been created.
     */
    public static MainActivity currentActivity;
    /**
     * Application context, not the activity, used by the command handlers to obtain system
     * services.
     */
    public Context mContext;

    /**
     * One static manager is shared by every share dialog opened from ProcessCommandReq, and
     * onActivityResult feeds it so their callbacks fire.
     */
    static CallbackManager callbackManager = CallbackManager.Factory.create();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        currentActivity = this;

        // The shared Constants field and this instance receive the same application context.
        Constants.context = mContext = getApplicationContext();

        // Relies on MainApplication.onCreate having initialized OpenInstall for the process.
        OpenInstall.getInstance().start(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the share dialog result never reaches the FacebookCallback
        // registered in ProcessCommandReq, and no ShareLinkAck is sent.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    static public boolean IsWifi(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Null when no network is active, which counts as not Wi-Fi.
        NetworkInfo entry = manager.getActiveNetworkInfo();

        if (entry == null)
            return false;

        return entry.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * The context argument is ignored; the height comes from Helper, which reads currentActivity
     * instead.
     */
    public static int GetTopStatusBarHeight(Context context) {
        return Helper.getStatusBarHeight();
    }

    public static boolean IsAppInstalled(Context context, String pkgName) {
        boolean installed;
        try {
            PackageManager pm = context.getPackageManager();
            // Throws when the package is not installed, and any exception is treated as not
            // installed.
            pm.getPackageInfo(pkgName, 0);
            installed = true;
        } catch (Exception e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Runs five checks in order, each only while no earlier one has flagged an emulator, so the
     * first hit decides the result.
     */
    static public boolean IsEmulator(Context context) {
        //调用拨打电话的模拟器特征
        boolean isEmulator = false;
        Intent intent = new Intent();
        // A device with no activity able to handle a dial intent is flagged.
        intent.setData(Uri.parse("tel:" + "123456"));
        intent.setAction(Intent.ACTION_DIAL);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        isEmulator = (componentName == null);

        String extra = "";

        //CPUINFO
        if (!isEmulator) {
            String cpuInfo = "";
            Process process = null;
            try {
                // Reads /proc/cpuinfo through a child process; an IOException leaves cpuInfo
                // empty, so this check then passes.
                String[] args = {"/system/bin/cat", "/proc/cpuinfo"};
                ProcessBuilder cmd = new ProcessBuilder(args);
                process = cmd.start();
                StringBuffer sb = new StringBuffer();
                String str;
                BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream(), "utf-8"));

                while ((str = br.readLine()) != null) {
                    // Lines are joined without separators and then lowercased, so the match below
                    // ignores case across the whole file.
                    sb.append(str);
                }
                br.close();

                cpuInfo = sb.toString();
                cpuInfo = cpuInfo.toLowerCase();
                extra += " cpu:" + cpuInfo;

            } catch (IOException ex) {
            } finally {
                // Also closes the child's streams, the reader's among them.
                if (process != null) process.destroy();
            }

            // A CPU description containing intel or amd is taken as an emulator.
            if (cpuInfo.contains("intel") || cpuInfo.contains("amd")) {
                isEmulator = true;
            }
        }

        //build信息
        if (!isEmulator) {
            // The build fields are joined and lowercased, so unknown or x86 anywhere in any of
            // them, for example in HARDWARE, flags the device.
            String buildInfo = android.os.Build.FINGERPRINT + android.os.Build.DEVICE + android.os.Build.MODEL + android.os.Build.BRAND + android.os.Build.PRODUCT + android.os.Build.MANUFACTURER + android.os.Build.HARDWARE;
            buildInfo = buildInfo.toLowerCase();
            if (buildInfo.contains("unknown") ||  buildInfo.contains("x86")) {
                isEmulator = true;
            }

            extra += " FINGERPRINT:" + android.os.Build.FINGERPRINT;
            extra += " MODEL:" + android.os.Build.MODEL;
            extra += " MANUFACTURER:" + android.os.Build.MANUFACTURER;
            extra += " BRAND:" + android.os.Build.BRAND;
            extra += " DEVICE:" + android.os.Build.DEVICE;
            extra += " PRODUCT:" + android.os.Build.PRODUCT;
        }

        //蓝牙
        if(!isEmulator) {
            try {
                BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
                // An adapter that exists but reports an empty name is flagged; a device with no
                // adapter passes, and exceptions leave the result unchanged.
                if ((btAdapter != null) && TextUtils.isEmpty(btAdapter.getName()))
                    isEmulator = true;
            }catch (Exception ex) {
            }
        }

        //光线传感器
        if (!isEmulator) {
            try {
                SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
                Sensor s = manager.getDefaultSensor(Sensor.TYPE_LIGHT);
                // A missing light sensor flags an emulator; exceptions leave the result unchanged.
                if (s == null)
                    isEmulator = true;
            } catch (Exception e) {

            }
        }

        return isEmulator;
    }

    static public void CopyText(Context context, String sourceString) {
        ClipboardManager mClipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the clipboard text; the CopyText command does the same through
        // ProcessCommandReq.
        mClipboardManager.setText(sourceString);
    }

    public void OnOpenInstallDataReq() {
        try {
            // The answer arrives asynchronously: on success the callback sends OpenInstallDataAck
            // with channel and data, and on error it sends a failed ack with the error text.
            OpenInstall.getInstance().getInstallParam(10, new ResultCallBack<OpData>() {
                @Override
                public void onResult(OpData installData) {
                    Log.i("Unity", "OpenInstall.getInstall : installData = " + installData.toString());

                    String channel = installData.getChannelCode();
                    String data = installData.getBindData();

                    HashMap<String, String> values = new HashMap<String, String>();
                    values.put("channel", channel);
                    values.put("data", data);

                    // TriggerCommandAckSuccess turns OpenInstallDataReq into the ack name
                    // OpenInstallDataAck.
                    TriggerCommandAckSuccess(Constants.OpenInstallDataReq, values);
                }

                @Override
                public void onError(OpError error) {
                    Log.e("Unity", "OpenInstall.getInstall : error = " + error.toString());
                    TriggerCommandAckFailed(Constants.OpenInstallDataReq, error.toString());
                }
            });
        }
        catch (Exception ex) {
            Log.e("Unity", "OpenInstall.getInstall 异常:" + ex.toString());
            // A synchronous exception from the request sends the same failed ack as the error
            // callback.
            TriggerCommandAckFailed(Constants.OpenInstallDataReq, ex.toString());
        }
    }


    /**
     * content must not be null; an empty string or [] becomes an empty JSON object, so handlers
     * see absent keys instead of a parse failure.
     */
    public static void SendCommandReq(Context context, String command, String content) {
        Log.d("Unity", "CommandReq:" + command);


        JSONObject jsonData = new JSONObject();

        try {
            if (!content.equals("") && !content.equals("[]")) {
                jsonData = new JSONObject(content);
            }
        } catch (JSONException e) {
            Log.e("Unity", "解析json异常 content:" + content + " ex:" + e.toString());
            // Malformed JSON acks failure and the command is never dispatched.
            TriggerCommandAckFailed(command, "解析参数异常");
            return;
        }

        // context must be a MainActivity; any other Context raises ClassCastException, which is
        // caught and acked as a failure like any exception from the handler.
        try {
            ((MainActivity) context).ProcessCommandReq(command, jsonData);
        }
        catch (Exception e) {
            e.printStackTrace();
            TriggerCommandAckFailed(command, "执行异常：" + e.toString());
        }
    }

    /**
     * Dispatches by exact command name; OpenInstallDataReq, ShareLinkReq and unknown commands
     * produce acks, while Vibrate and CopyText send nothing back.
     */
    public void ProcessCommandReq(String command, JSONObject jsonData) {


        if (command.equals(Constants.OpenInstallDataReq)) {
            OnOpenInstallDataReq();
        }
        else if (command.equals("ShareLinkReq")) {
            boolean canShareLink = ShareDialog.canShow(ShareLinkContent.class);

            if (canShareLink) {
                String link = "";
                String title = "";

                // Keys are read in order, so a missing url also leaves title empty, while a
                // missing title keeps the url.
                try {
                    link = jsonData.getString("url");
                    title = jsonData.getString("title");
                }
                catch (JSONException e)
                {

                }
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(link))
                        .setQuote(title)
                        .build();

                // The dialog is built on currentActivity and registers with the shared static
                // callbackManager.
                ShareDialog shareDialog = new ShareDialog(currentActivity);
                shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        TriggerCommandAckSuccess("ShareLinkAck", new HashMap<String, String>());
                    }

                    @Override
                    public void onCancel() {
                        TriggerCommandAckFailed("ShareLinkAck", "Cancelled");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        TriggerCommandAckFailed("ShareLinkAck", error.toString());
                    }
                });

                shareDialog.show(content);
            }
            else {
                // ShareLinkAck already ends in Ack, so the suffix swap in TriggerCommandAckFailed
                // leaves the name ShareLinkAck.
                TriggerCommandAckFailed("ShareLinkAck", "Not support");
            }
        }
        else if (command.equals(Constants.Vibrate)) {
            try {
                Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                // Defaults to 100 ms when duration is absent or not an int; no ack follows,
                // whether vibration succeeds or fails.
                int time = 100;
                try {
                    time = jsonData.getInt("duration");
                }
                catch (JSONException e) {

                }
                vibrator.vibrate(time);
                Log.e("Unity", "Vibrate ONCE for " + time + "ms ~~~~~~~~~~~");
            }
            catch (Exception ex) {
                Log.e("Unity", "Vibrate failed:" + ex.toString());
            }
        }
        else if(command.equals(Constants.CopyText)) {

            String sourceString = "";
            try {
                // A missing sourceString copies an empty string.
                sourceString = jsonData.getString("sourceString");
            }
            catch (JSONException e) {

            }

            ClipboardManager mClipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            mClipboardManager.setText(sourceString);
        } else {
            // Unknown commands fail with an ack named from the command, e.g. FooReq becomes
            // FooAck.
            TriggerCommandAckFailed(command, "不支持的命令：" + command);
        }
    }

    public static void TriggerCommandAckFailed(String command, String errmessage) {

        Log.d("Unity", "CommandAck failed:" + errmessage);


        // Drops the last three characters and appends Ack, e.g. OpenInstallDataReq gives
        // OpenInstallDataAck; a command shorter than three characters makes substring throw.
        String ackName = command.substring(0, command.length() - 3) + "Ack";


        String json = "";
        try {
            JSONObject jsonObject = new JSONObject();
            // The payload is {"success":false,"errmessage":...}.
            jsonObject.put("success", false);
            jsonObject.put("errmessage", errmessage);
            json = jsonObject.toString();

        } catch (JSONException e) {
        }


        // The message is the ack name, one space, then the JSON text.
        UnityPlayer.UnitySendMessage("Canvas", "OnSdkCommandAck", ackName + " " + json);
    }

    public static void TriggerCommandAckSuccess(String command, HashMap<String, String> data) {
        // Same naming rule as TriggerCommandAckFailed.
        String ackName = command.substring(0, command.length() - 3) + "Ack";


        String json = "";
        try {
            JSONObject datajson;
            if (data == null) {
                datajson = new JSONObject();
            } else {
                // Map entries become string fields, and a success key in data is overwritten with
                // true.
                datajson = new JSONObject(data);
            }

            datajson.put("success", true);
            json = datajson.toString();

        } catch (JSONException e) {

        }

        Log.d("Unity", "CommandAck success:" + json);
        UnityPlayer.UnitySendMessage("Canvas", "OnSdkCommandAck", ackName + " " + json);
    }

    /**
     * Unlike the acks, the command name is sent unchanged, no success field is added, and the
     * target is OnSdkCommandNtf.
     */
    public static void TriggerCommandNtf(String command, HashMap<String, String> data) {

        JSONObject jsonObject;

        if (data == null) {
            jsonObject = new JSONObject();
        } else {
            jsonObject = new JSONObject(data);
        }

        String datajson = jsonObject.toString();

        Log.d("Unity", "CommandNtf:" + datajson);

        UnityPlayer.UnitySendMessage("Canvas", "OnSdkCommandNtf", command + " " + datajson);
    }

    public static void RestartApplication(Context context, final int delay) {
        Log.d("Unity", "========restart " + delay);

        // The launch intent of this app's own package, used to relaunch it.
        Intent mStartActivity = currentActivity
                .getPackageManager().getLaunchIntentForPackage(
                        currentActivity.getPackageName());

        int mPendingIntentId = 0;
        PendingIntent mPendingIntent = PendingIntent
                .getActivity(currentActivity, mPendingIntentId,
                        mStartActivity,
                        0);
        AlarmManager mgr = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        // RTC schedules against wall-clock time delay milliseconds from now, e.g. delay 2000
        // relaunches about two seconds later, and the alarm outlives the process killed below.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + delay,
                mPendingIntent);


        currentActivity.finish();

        // After the activity finishes the process is killed, so the pending alarm is what brings
        // the app back.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
