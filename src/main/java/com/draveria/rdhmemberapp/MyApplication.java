/*
 * Application class that takes multidex setup from MultiDexApplication and adds no startup work of
 * its own.
 */
package com.draveria.rdhmemberapp;

import androidx.multidex.MultiDexApplication;

public class MyApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
