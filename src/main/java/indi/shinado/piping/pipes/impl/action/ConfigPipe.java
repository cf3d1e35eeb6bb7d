/*
 * Opens the launcher settings through the host when the context is an IConfigBridge, and can also
 * be found by searching for "settings".
 */
package indi.shinado.piping.pipes.impl.action;

import com.ss.aris.open.pipes.action.SimpleActionPipe;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.entity.SearchableName;

import indi.shinado.piping.bridge.IConfigBridge;
import indi.shinado.piping.pipes.R;

/**
 * "config": opens the settings of the launcher through its host.
 */
public class ConfigPipe extends SimpleActionPipe {

    public ConfigPipe(int id) {
        super(id);
    }

    @Override
    public String getDisplayName() {
        return "config";
    }

    @Override
    public SearchableName getSearchable() {
        // The base searchable is extended rather than replaced, so the pipe's own name still
        // matches and "settings" matches as well.
        SearchableName name = super.getSearchable();
        name.addKey("settings");
        return name;
    }

    @Override
    protected void doExecute(Pipe pipe, OutputCallback callback) {
        // Any context that doesn't implement IConfigBridge can't open the settings and only gets
        // the message.
        if (context instanceof IConfigBridge) {
            ((IConfigBridge) context).config();
        } else {
            callback.onOutput("The settings open in the launcher only.");
        }
    }

    @Override
    public int resolveDefaultIcon(Pipe pipe) {
        return R.drawable.ic_settings;
    }
}
