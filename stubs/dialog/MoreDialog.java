/*
 * Stand-in for the Aliyun player UI kit (a renderer, not rebuilt): the dialog that holds the "more"
 * panel.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;

public class MoreDialog extends Dialog {

    public MoreDialog(Context context) {
        super(context);
    }
}
