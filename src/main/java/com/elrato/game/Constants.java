/*
 * Process-wide statics: the application context set by MainActivity, and the command names that
 * MainActivity.ProcessCommandReq matches.
 */
package com.elrato.game;

import android.content.Context;

public class Constants {
    public static String APP_ID;
    public static Context context;

    public static String OpenInstallDataReq = "OpenInstallDataReq";

    public static String Vibrate = "Vibrate";
    public static String CopyText = "CopyText";


}
