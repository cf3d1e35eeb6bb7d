/*
 * Overlay that callers fill with a title bar and click-handled menu entries and later dismiss;
 * IDisplayable supplies a view.
 */
package com.ss.aris.open.console.impl;

import android.view.View;

public interface Overlay {
    void addTitleBar(int iconRes, String text);

    void addMenu(int iconRes, int stringRes, View.OnClickListener onClick);

    void dismiss();

    interface IDisplayable {
        View getView();
    }
}
