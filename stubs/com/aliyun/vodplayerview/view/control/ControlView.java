/*
 * Stand-in for the Aliyun player UI kit (a renderer, not rebuilt).
 */
package com.aliyun.vodplayerview.view.control;

public final class ControlView {

    /** Told when the player's "more" control is tapped. */
    public interface OnShowMoreClickListener {
        void showMore();
    }
}
