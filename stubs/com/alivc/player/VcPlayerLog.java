/*
 * Stand-in for the Aliyun player engine's log (a renderer, not rebuilt): it writes to Android's log.
 */
package com.alivc.player;

import android.util.Log;

public final class VcPlayerLog {

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
