package com.ss.berris;

import android.widget.ImageView;

/**
 * A launcher that draws a wallpaper of its own.
 */
public interface IWallpaper {

    /**
     * The view the wallpaper is drawn in.
     */
    ImageView getIconView();

    /**
     * The wallpaper the launcher comes with: a color (as a number) or "drawable://&lt;id&gt;".
     */
    String getDefaultWallpaper();
}
