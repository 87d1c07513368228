/*
 * Stand-in for the Aliyun player engine (a renderer, not rebuilt): there is no engine to set up.
 */
package com.alivc.player;

import android.content.Context;

public final class AliVcMediaPlayer {

    public static void init(Context context) {
    }
}
