/*
 * Holds an int table indexed by ColorType ordinal and sized to the number of constants, filled
 * once when the class is loaded. A switch looks up a constant's ordinal and branches on the stored
 * case number, for example CONTACT gives 2. Constants not assigned below keep the default 0, which
 * matches none of the cases 1–6.
 */
package com.ss.terminal;

import com.ss.aris.open.console.functionality.ITextureAris;

// Maps ColorType ordinals to the case indices used by switch statements.
public final class ColorTypeMapping {
    public static final int[] $SwitchMap$com$ss$aris$open$console$functionality$ITextureAris$ColorType = new int[ITextureAris.ColorType.values().length];

    static {
        $SwitchMap$com$ss$aris$open$console$functionality$ITextureAris$ColorType[ITextureAris.ColorType.APP.ordinal()] = 1;
        $SwitchMap$com$ss$aris$open$console$functionality$ITextureAris$ColorType[ITextureAris.ColorType.CONTACT.ordinal()] = 2;
        $SwitchMap$com$ss$aris$open$console$functionality$ITextureAris$ColorType[ITextureAris.ColorType.PIPE.ordinal()] = 3;
        $SwitchMap$com$ss$aris$open$console$functionality$ITextureAris$ColorType[ITextureAris.ColorType.THEME.ordinal()] = 4;
        $SwitchMap$com$ss$aris$open$console$functionality$ITextureAris$ColorType[ITextureAris.ColorType.TERMINAL_BAR.ordinal()] = 5;
        $SwitchMap$com$ss$aris$open$console$functionality$ITextureAris$ColorType[ITextureAris.ColorType.TERMINAL_BACKGROUND.ordinal()] = 6;
    }
}
