/*
 * Keeps the running Application in a static field on create, so helpers such as ToastUtil get a
 * Context without one being passed.
 */
package com.galravio.bysk.app;

import android.app.Application;

public class BoCloudVideoApp extends Application {
    public static BoCloudVideoApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static BoCloudVideoApp getInstance() {
        return instance;
    }
}
