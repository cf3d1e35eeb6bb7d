/*
 * Data-free marker posted on the default EventBus when a theme is applied or reset.
 */
package com.ss.berris.themes;

public final class ThemeAppliedEvent {
}
