/*
 * Handle to a terminal tab that shows a pipe's view: its theme color, its title and closing it.
 */
package com.ss.aris.open.console.impl;

/**
 * A tab of the terminal that shows a pipe's view.
 */
public interface ITab {

    int getThemeColor();

    void setTitle(String title);

    void close();
}
