/*
 * Stand-in for the Aliyun player UI kit (a renderer, not rebuilt).
 */
package helper;

import android.app.Activity;
import android.media.AudioManager;

public final class ActivityHelper {

    /** Lets the player screen's volume keys change the media volume. */
    public static void init(Activity activity) {
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }
}
