package com.ss.aris.open.pipes.impl.interfaces;

import android.view.View;
import android.view.ViewGroup;

/**
 * A pipe that draws a script of its own (e.g. a shared feed item) as a view.
 */
public interface Viewable {
    /**
     * @param value the script (pipe://id=N...) to show; null result when it cannot be shown
     */
    View getView(ViewGroup parent, String value);
}
