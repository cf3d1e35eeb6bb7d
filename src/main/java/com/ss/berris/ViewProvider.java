/*
 * Contract for an object that hands out an Android View when asked.
 */
package com.ss.berris;

import android.view.View;

public interface ViewProvider {
    View getView2();
}
