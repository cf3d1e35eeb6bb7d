package com.ss.berris;

/**
 * Marks a theme that loads pipes of its own beside the default ones; its theme bundle says so
 * (ThemeBundleBuilder's special flag).
 */
public interface DefaultPipesLoader2 {
}
