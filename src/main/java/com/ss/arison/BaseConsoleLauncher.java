/*
 * A one-method contract for handing a launcher a replacement display view for its console output.
 */
package com.ss.arison;

import indi.shinado.piping.console.base.IDisplayView;

/**
 * A launcher whose console output can be moved to another display view (a widget's).
 */
public interface BaseConsoleLauncher {
    void setDisplayView(IDisplayView displayView);
}
