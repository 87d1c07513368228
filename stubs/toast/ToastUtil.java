/*
 * Stand-in for the Aliyun player UI kit (a renderer, not rebuilt).
 */
package toast;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtil {

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
