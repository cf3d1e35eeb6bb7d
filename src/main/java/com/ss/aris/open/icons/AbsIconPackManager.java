/*
 * Base class for icon pack lookups. Subclasses get the context and the pack's package from the
 * constructor and implement loadIcon for each item. Tinting is off unless shouldApplyColor is
 * overridden.
 */
package com.ss.aris.open.icons;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.ss.aris.open.pipes.entity.Pipe;

/**
 * Icons of an icon pack for the items shown in the dock and folders.
 */
public abstract class AbsIconPackManager {

    protected Context context;
    /**
     * The package the icons come from.
     */
    protected String packageName;

    public AbsIconPackManager(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }

    /**
     * The pack's icon for the item, null when it has none.
     */
    public abstract Drawable loadIcon(Pipe pipe);

    /**
     * Whether the pack's icon for the item is tinted with the text color.
     */
    public boolean shouldApplyColor(Pipe pipe) {
        // By default no item is tinted.
        return false;
    }
}
