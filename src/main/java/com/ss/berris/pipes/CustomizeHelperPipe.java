/*
 * An action pipe found by "customize" or "customise". doExecute launches HomeConfigActivity
 * through the host only when the context is an Activity, the console is a DLPlugin and the two are
 * different objects; in every other case it prints a hint.
 */
package com.ss.berris.pipes;

import android.app.Activity;

import com.ryg.dynamicload.DLPlugin;
import com.ss.aris.open.pipes.action.SimpleActionPipe;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.entity.SearchableName;
import com.ss.berris.configs.HomeConfigActivity;

/**
 * "customize": opens the customize options of the theme (as a long press on the screen does in
 * the host); a theme running on its own tells where they are.
 */
public class CustomizeHelperPipe extends SimpleActionPipe {

    public CustomizeHelperPipe(int id) {
        super(id);
    }

    @Override
    public String getDisplayName() {
        return "customize";
    }

    @Override
    public SearchableName getSearchable() {
        SearchableName name = super.getSearchable();
        // The second spelling is added as a search key, so both spellings find the pipe.
        name.addKey("customise");
        return name;
    }

    @Override
    protected void doExecute(Pipe pipe, OutputCallback callback) {
        // hosted: the context is the host activity and the console the theme it runs
        if (context instanceof Activity && console instanceof DLPlugin && context != console) {
            // With no packageName set, the context's own package is passed to the launcher.
            String pkg = packageName == null ? context.getPackageName() : packageName;
            HomeConfigActivity.Launcher.launch((Activity) context, (DLPlugin) console, pkg);
        } else {
            // In any other setup this one hint line is the whole output.
            callback.onOutput("Long press on the screen for the customize options.");
        }
    }

    @Override
    public int resolveDefaultIcon(Pipe pipe) {
        return android.R.drawable.ic_menu_edit;
    }
}
