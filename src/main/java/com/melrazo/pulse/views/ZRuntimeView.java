package com.melrazo.pulse.views;

import android.content.Context;

/**
 * An Interface which handles the initialisation and runtime creation
 * of the views
 */

public interface ZRuntimeView {
    /**
     * Initialisation part
     */
    void init(Context context);

    /**
     * This can handle the view creation
     * view inflation
     * View pointing
     * callback function initialisation etc
     **/
    void setupView(Context context);
}
