/*
 * Stand-in for the web-app shell's notification helper (the host, not part of these plug-ins): it
 * hands on to androidx's NotificationManagerCompat.
 */
package notification;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

public final class NotificationHelper {

    public static NotificationManagerCompat from(Context context) {
        return NotificationManagerCompat.from(context);
    }
}
