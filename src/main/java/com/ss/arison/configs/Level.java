/*
 * Immutable wrapper around a single int level, set by the constructor.
 */
package com.ss.arison.configs;

import kotlin.Metadata;

@Metadata
public final class Level {
    private final int level;

    public final int getLevel() {
        return this.level;
    }

    public Level(int level) {
        this.level = level;
    }

}
