/*
 * Creates the DataManager singleton when the process starts, before any screen runs, so screens
 * can use DataManager.getInstance.
 */
package com.vivo.engencustomerchampion;

import android.app.Application;

import manager.DataManager;

/** Sets up the DataManager when the app starts. */
public class EngenApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DataManager.init(this);
    }
}
