/*
 * Adds one ContactPipe with id 1 to the default local pipes, only when READ_CONTACTS and
 * CALL_PHONE are both granted and InternalConfigs for this package has contacts enabled; otherwise
 * the default set comes back unchanged.
 */
package com.ss.berris.impl.keyboard;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.ss.aris.open.console.Console;
import com.ss.aris.open.pipes.BasePipe;

import indi.shinado.piping.config.InternalConfigs;
import indi.shinado.piping.pipes.core.DefaultPipesLoader;
import indi.shinado.piping.pipes.impl.search.ContactPipe;

import java.util.Collection;

/**
 * The pipes of a keyboard-style launcher: the default set, and the contacts when they may be read
 * and called and the user enabled them.
 */
public class KeyboardPipesLoader extends DefaultPipesLoader {

    @Override
    protected Collection<BasePipe> loadFromLocal(Context context, Console console) {
        // The collection from super is added to in place, so it has to be mutable.
        Collection<BasePipe> pipes = super.loadFromLocal(context, console);
        // Both permissions are checked before the config is read, and all of it is checked on
        // every load, so a permission granted later takes effect at the next load.
        if (granted(context, Manifest.permission.READ_CONTACTS)
                && granted(context, Manifest.permission.CALL_PHONE)
                && new InternalConfigs(context, context.getPackageName()).isContactsEnabled()) {
            pipes.add(new ContactPipe(1));
        }
        return pipes;
    }

    private static boolean granted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
