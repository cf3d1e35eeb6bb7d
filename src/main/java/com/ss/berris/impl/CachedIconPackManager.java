/*
 * keyOf turns a pipe into the key "id=N", or null, and both loadIcon and shouldApplyColor look
 * that key up in the same map. loadIcon resolves the flag's count as a drawable through the
 * context and keeps each loaded drawable in a HashMap for the life of the manager.
 */
package com.ss.berris.impl;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.ss.aris.open.icons.AbsIconPackManager;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.pri.PRI;

import java.util.HashMap;
import java.util.Map;

/**
 * The launcher's own icons for the pipes of its dock and folder. Icons are looked up by the pipe a
 * script names without an executable ("id=N" for pipe://id=N): the flag's count is the drawable,
 * its flag whether the icon is tinted. Loaded drawables are kept.
 */
public class CachedIconPackManager extends AbsIconPackManager {

    private final Map<String, CountedFlag> icons;
    private final Map<String, Drawable> cache = new HashMap<>();

    public CachedIconPackManager(Context context, String packageName, Map<String, CountedFlag> icons) {
        super(context, packageName);
        // A null map is replaced by an empty one, so lookups find nothing instead of throwing.
        this.icons = icons == null ? new HashMap<String, CountedFlag>() : icons;
    }

    @Override
    public Drawable loadIcon(Pipe pipe) {
        String key = keyOf(pipe);
        if (key == null) return null;
        CountedFlag flag = icons.get(key);
        if (flag == null) return null;

        // Only keys present in the map reach the cache, so it never grows past the map; a missing
        // resource is not cached and is looked up again on the next call.
        Drawable drawable = cache.get(key);
        if (drawable == null) {
            try {
                drawable = ContextCompat.getDrawable(context, flag.getCount());
            } catch (Resources.NotFoundException e) {
                return null;
            }
            if (drawable != null) cache.put(key, drawable);
        }
        return drawable;
    }

    @Override
    public boolean shouldApplyColor(Pipe pipe) {
        String key = keyOf(pipe);
        CountedFlag flag = key == null ? null : icons.get(key);
        // Pipes that have no key, or whose key is not in the map, are never tinted.
        return flag != null && flag.isEnabled();
    }

    private static String keyOf(Pipe pipe) {
        if (pipe == null) return null;
        PRI pri = PRI.parse(pipe.getExecutable());
        // A PRI with id 5 and no executable, or an empty one, gives "id=5"; id 0 or a non-empty
        // executable gives null, so loadIcon returns null and shouldApplyColor returns false.
        if (pri == null || pri.getId() == 0) return null;
        if (pri.hasExecutable() && !pri.getExecutable().isEmpty()) return null;
        return "id=" + pri.getId();
    }
}
