/*
 * Declares setters for grid size, page count, icons, labels, fullscreen and padding, with getters
 * only for columns, rows and icon size.
 */
package com.ss.berris;

public interface LauncherSettings {
    void setShowLabels(boolean show);
    void setFullscreen(boolean fullscreen);
    void setColumns(int columns);
    void setRows(int rows);
    void setPageCount(int pages);
    void setIconSize(int size);
    void setPadding2(int padding);

    int getColumns();
    int getRows();
    int getIconSize();
}
