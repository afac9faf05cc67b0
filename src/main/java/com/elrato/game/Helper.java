/*
 * Works out the top inset the game should keep clear of a screen notch. getStatusBarHeight is the
 * entry point. On Android 9 and later it reads the display cutout from the window of
 * MainActivity.currentActivity. On older releases it picks a per-manufacturer probe, and each
 * probe reaches hidden platform or vendor APIs through reflection or a system feature flag,
 * reporting false when they are absent. The class keeps no state of its own but depends on
 * MainActivity.onCreate having already set currentActivity and its mContext.
 */
package com.elrato.game;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.DisplayCutout;

import java.lang.reflect.Method;
import java.util.List;

public class Helper {

    /**
     * Loads the vendor notch utility through the activity's class loader and calls its
     * hasNotchInScreen reflectively; on devices without that class any exception yields false.
     */
    private static boolean hasNotchHw(Activity activity) {

        boolean ret = false;
        try {
            ClassLoader cl = activity.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
            ret = false;
        }
        return ret;

    }

    /**
     * Returns the array from the vendor getNotchSize call, of which getStatusBarHeight uses index
     * 1; it stays {0, 0} when the class or method is missing or the call fails, and the return
     * inside finally keeps any exception from the body from leaving this method.
     */
    public static int[] getNotchSizeAtHuawei(Context context) {
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);

            Log.d("dawangjia", "getNotchSizeAtHuawei: " + ret[0] + "___" + ret[1]);
        } catch (ClassNotFoundException e) {
            Log.e("Notch", "getNotchSizeAtHuawei ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("Notch", "getNotchSizeAtHuawei NoSuchMethodException");
        } catch (Exception e) {
            Log.e("Notch", "getNotchSizeAtHuawei Exception");
        } finally {
            return ret;
        }
    }

    private static boolean hasNotchVIVO(Activity activity) {
        boolean ret = false;
        try {
            // The class is looked up by name, so on devices that lack it Class.forName throws and
            // the catch returns false.
            Class FtFeature = Class.forName("android.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            ret = (boolean) get.invoke(FtFeature, 0x00000020);
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    private static boolean hasNotchOPPO(Activity activity) {
        // A plain system feature lookup with no reflection; an undeclared feature simply means
        // false.
        return activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    private static boolean hasNotchXiaoMi(Activity activity) {
        boolean ret = false;
        try {
            // SystemProperties is a hidden platform class reachable only through reflection;
            // getInt falls back to 0 when ro.miui.notch is unset, so only an explicit 1 counts as
            // a notch.
            Class SystemProperties = Class.forName("android.os.SystemProperties");
            Method get = SystemProperties.getMethod("getInt", String.class, int.class);
            ret = (int) get.invoke(SystemProperties, "ro.miui.notch", 0) == 1;
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    /**
     * 小米刘海屏高度，取系统状态栏高度
     */
    public static int getNotchAtXiaoMi(Context context) {
        // getIdentifier returns 0 when the platform defines no such dimension, which leaves height
        // at 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");

        int height = 0;

        if (resourceId > 0) {
            height = context.getResources().getDimensionPixelSize(resourceId);
            Log.d("Unity", "状态栏高度" + height);
        }

        return height;
    }

    /**
     * Reads both the activity and its mContext from the static field, so MainActivity.onCreate
     * must have run before this is called.
     */
    public static int getStatusBarHeight() {
        Activity activity = MainActivity.currentActivity;
        Context context = MainActivity.currentActivity.mContext;

        int statusBarHeight = 0;

        // DisplayCutout arrived in API 28, so newer releases take the inset from the window and
        // skip every manufacturer probe.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Android P 以上使用 getDisplayCutout 获取
            DisplayCutout displayCutout = activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            if (displayCutout != null) {
                //安全区域距离屏幕左边的距离 SafeInsetLeft
                Log.d("Unity", "安全区域距离屏幕左边的距离 SafeInsetLeft:" + displayCutout.getSafeInsetLeft());
                //安全区域距离屏幕右部的距离 SafeInsetRight
                Log.d("Unity", "安全区域距离屏幕右部的距离 SafeInsetRight:" + displayCutout.getSafeInsetRight());
                //安全区域距离屏幕顶部的距离 SafeInsetTop
                Log.d("Unity", "安全区域距离屏幕顶部的距离 SafeInsetTop:" + displayCutout.getSafeInsetTop());
                //安全区域距离屏幕底部的距离 SafeInsetBottom
                Log.d("Unity", "安全区域距离屏幕底部的距离 SafeInsetBottom:" + displayCutout.getSafeInsetBottom());

                List<Rect> rects = displayCutout.getBoundingRects();

                // A null cutout or an empty rectangle list leaves the result at 0, meaning no
                // notch.
                if (rects == null || rects.size() == 0) {
                    Log.d("Unity", "不是刘海屏");
                } else {
                    Log.d("Unity", "刘海屏数量:" + rects.size());
                    for (Rect rect : rects) {
                        Log.e("Unity", "刘海屏区域：" + rect);
                        // Each iteration stores the same safe top inset, so with one cutout
                        // rectangle or several the result is just getSafeInsetTop().
                        statusBarHeight = displayCutout.getSafeInsetTop();
                    }
                }
            }
        } else {
            // 按厂商判断
            String manufacturer = Build.MANUFACTURER;

            if (manufacturer != "") {
                // Manufacturer names are compared ignoring case and only one branch runs; an
                // unmatched manufacturer, or a probe that reports no notch, returns 0.
                if (manufacturer.equalsIgnoreCase("HUAWEI")) {
                    if (hasNotchHw(activity)) {
                        // Index 1 of the vendor notch size array is taken as the height.
                        statusBarHeight = getNotchSizeAtHuawei(context)[1];
                    }
                } else if (manufacturer.equalsIgnoreCase("xiaomi")) {
                    if (hasNotchXiaoMi(activity)) {
                        statusBarHeight = getNotchAtXiaoMi(context);
                    }
                } else if (manufacturer.equalsIgnoreCase("oppo")) {
                    if (hasNotchOPPO(activity)) {
                        // This branch and the next return fixed values instead of measuring the
                        // device.
                        statusBarHeight = 80;
                    }
                } else if (manufacturer.equalsIgnoreCase("vivo")) {
                    if (hasNotchVIVO(activity)) {
                        statusBarHeight = 27;
                    }
                }
            }
        }


        return statusBarHeight;
    }
}
