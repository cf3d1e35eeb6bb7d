package com.ss.a3is;

import com.ss.terminal2.SystemMonitorWidget;

/**
 * The widget this launcher shows in its widget area, loaded by name by WidgetFactory: the system
 * monitor, behind the LockedWidget access check.
 */
public class Widget extends SystemMonitorWidget {
}
