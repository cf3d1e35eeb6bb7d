/*
 * A one-method contract: implementers report an int resource id through getThemeResId to the code
 * that holds them.
 */
package com.ss.common.launcher;

/**
 * A fragment shown in the fragment host (TerminalActivity2) that puts its own menu in the host's
 * toolbar: the menu resource inflated there, 0 for none.
 */
public interface ToolbarProvider {
    int getThemeResId();
}
