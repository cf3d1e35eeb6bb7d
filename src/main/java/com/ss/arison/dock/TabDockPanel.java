/*
 * Extends the dock panel with creating a tab from a view and a pipe, and attaching an
 * AdvanceConsole.
 */
package com.ss.arison.dock;

import android.view.View;

import com.ss.aris.open.console.impl.AdvanceConsole;
import com.ss.aris.open.console.impl.ITab;
import com.ss.aris.open.pipes.entity.Pipe;

import kotlin.Metadata;

@Metadata
public interface TabDockPanel extends DockPanel {

    ITab createTab(View tabView, Pipe pipe);

    void attachConsole(AdvanceConsole console);

}
