/*
 * Exposes three fixed integer levels: 1 for default, 2 for max and 6 for full. They are reached
 * through static getters or through the Accessor instance held in accessor, whose methods just
 * call those getters.
 */
package com.ss.berris.home;

import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;

@Metadata
public final class ThemeConfig {
    public static final Accessor accessor = new Accessor(null);
    private static final String skullPackage = "com.ss.a2is.skull";
    private static final String themePackage = "com.ss.berris.theme";
    /**
     * These are private statics with no setter in this class, so the three values stay as written
     * for the life of the process.
     */
    private static int defaultLevel = 1;
    private static int maxLevel = 2;
    private static int fullLevel = 6;

    public static final int getDefaultLevel() {
        return defaultLevel;
    }

    public static final int getMaxLevel() {
        return maxLevel;
    }

    public static final int getFullLevel() {
        return fullLevel;
    }

    @Metadata
    public static final class Accessor {
        private Accessor() {}

        public Accessor(DefaultConstructorMarker marker) {
            this();
        }

        public final int getDefaultLevel() {
            return ThemeConfig.getDefaultLevel();
        }

        public final int getMaxLevel() {
            return ThemeConfig.getMaxLevel();
        }

        public final int getFullLevel() {
            return ThemeConfig.getFullLevel();
        }
    }
}
