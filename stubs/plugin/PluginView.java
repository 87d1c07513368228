/*
 * Stand-in for the web-app shell (the host, not part of these plug-ins): a plug-in's view laid over
 * the page, told of the page screen's lifecycle.
 */
package plugin;

import android.view.View;

public interface PluginView {
    View getView();

    void onResume();

    void onPause();

    /** The page screen has stopped. */
    void ʼ();

    void onDestroy();
}
