/*
 * Initializes OpenInstall when the process starts, before MainActivity.onCreate calls start.
 */
package com.elrato.game;

import android.app.Application;

import io.openinstall.api.OpenInstall;

public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        OpenInstall.initialize(this);
    }
}
