/*
 * Pairs a color type with an int color value, both fixed at construction. A null type is rejected
 * by a runtime check, while the color int is stored exactly as given, with no range check.
 */
package com.ss.arison.configs;

import com.ss.aris.open.console.functionality.ITextureAris;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

@Metadata
public final class ColorSetting {
    private final ITextureAris.ColorType type;
    private final int color;

    public final ITextureAris.ColorType getType() {
        return this.type;
    }

    public final int getColor() {
        return this.color;
    }

    public ColorSetting(ITextureAris.ColorType type, int color) {
        Intrinsics.checkParameterIsNotNull(type, "type");
        this.type = type;
        this.color = color;
    }

}
