/*
 * Shows a short toast through the static application, so BoCloudVideoApp.onCreate must have run
 * and the caller must be on a Looper thread.
 */
package com.galravio.bysk.utils;

import android.widget.Toast;

import com.galravio.bysk.app.BoCloudVideoApp;

public class ToastUtil {
    public static void showShort(int resId) {
        Toast.makeText(BoCloudVideoApp.getInstance(), resId, Toast.LENGTH_SHORT).show();
    }
}
