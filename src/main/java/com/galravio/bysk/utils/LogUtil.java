/*
 * Writes info logs only when IContants.IS_DEBUG is true, and drops them otherwise.
 */
package com.galravio.bysk.utils;

import android.util.Log;

import com.galravio.bysk.app.IContants;

public class LogUtil {
    public static void i(String tag, String msg) {
        if (IContants.IS_DEBUG) {
            Log.i(tag, msg);
        }
    }
}
