/*
 * Gives each application pipe a display color taken from its icon. When an item is added to the
 * map, its icon is drawn into a bitmap, a muted palette swatch is extracted, and the RGB value is
 * cached under the item's executable. getColor reads that cache and falls back to gray when
 * nothing was cached.
 */
package com.ss.berris.impl.color;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.palette.graphics.Palette;

import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.util.Logger;

import indi.shinado.piping.pipes.impl.search.applications.ApplicationPipe;

import java.util.HashMap;

public class SugarApplicationPipe extends ApplicationPipe {

    /**
     * Keyed by executable string and filled only in putItemInMap. Adding the same executable again
     * overwrites its earlier color.
     */
    private HashMap<String, Integer> colorMap = new HashMap<>();

    public SugarApplicationPipe(int tp) {
        super(tp);
    }

    private Bitmap getBitmapFromDrawable(Drawable drawable) {
        // Drawables that report no intrinsic size (-1) are rendered into a 1x1 bitmap.
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        // Bounds match the bitmap, so the drawable is scaled to fill it rather than drawn at some
        // other size.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bmp;
    }

    public int getColor(Pipe pipe) {
        String executable = pipe.getExecutable();
        Logger.d("SugarApplication", "get: " + executable);
        // Apps whose icon could not be resolved, or whose palette had no muted swatch, never get
        // an entry and so fall through to gray.
        if (colorMap.containsKey(executable))
            return colorMap.get(executable);

        return Color.GRAY;
    }

    @Override
    protected void putItemInMap(final Pipe item) {
        // The superclass runs first, so the item is indexed even when no icon resolves and the
        // method returns early.
        super.putItemInMap(item);
        final Drawable d = appManager.resolveDrawable(item.getExecutable());
        if(d == null)
            return;

        // Generate palette synchronously
        Bitmap bitmap = getBitmapFromDrawable(d);
        // Palette generation runs on the calling thread. getMutedSwatch returns null when the icon
        // has no muted color, which is why the result is checked.
        Palette.Swatch p = new Palette.Builder(bitmap).generate().getMutedSwatch();
        if(p != null){
            int mutedColor = p.getRgb();
            Logger.d("SugarApplication", item.getExecutable() + ", " + mutedColor);
            colorMap.put(item.getExecutable(), mutedColor);
        }
    }
}
