/*
 * Builds a lookup table indexed by ColorType ordinal, filled once when the class is initialised,
 * so a switch over ColorType can branch on small int cases. APP, CONTACT, PIPE and THEME map to 1
 * through 4 in that order.
 */
package com.ss.arison.configs;

import com.ss.aris.open.console.functionality.ITextureAris;

import kotlin.Metadata;

@Metadata
public final class ColorTypeMap {
    // Maps each color type's ordinal to its switch case index
    public static final int[] $SwitchMap$com$ss$aris$open$console$functionality$ITextureAris$ColorType = new int[ITextureAris.ColorType.values().length];

    static {
        // Any ColorType constant not assigned below keeps the array's default of 0, which matches
        // none of the case numbers 1 to 4.
        $SwitchMap$com$ss$aris$open$console$functionality$ITextureAris$ColorType[ITextureAris.ColorType.APP.ordinal()] = 1;
        $SwitchMap$com$ss$aris$open$console$functionality$ITextureAris$ColorType[ITextureAris.ColorType.CONTACT.ordinal()] = 2;
        $SwitchMap$com$ss$aris$open$console$functionality$ITextureAris$ColorType[ITextureAris.ColorType.PIPE.ordinal()] = 3;
        $SwitchMap$com$ss$aris$open$console$functionality$ITextureAris$ColorType[ITextureAris.ColorType.THEME.ordinal()] = 4;
    }
}
