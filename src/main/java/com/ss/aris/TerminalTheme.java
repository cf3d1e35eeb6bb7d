/*
 * Immutable bundle of a terminal's look: a wallpaper reference, an initial text, five int colors
 * and a typeface file name, read only through getters. The eight-argument constructor takes every
 * value as given. The no-argument constructor and the masked constructor fill any field that is
 * not supplied from fixed defaults.
 */
package com.ss.aris;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class TerminalTheme {


    private final String wallpaper;

    private final String initText;

    private final int backgroundColor;

    private final int textColor;

    private final int titleColor;

    private final int boundaryColor;

    private final int labelColor;

    private final String typeface;


    public TerminalTheme() {
        // Mask 255 is 0xFF, which sets all eight bits from 1 through 0x80, so every field takes
        // its default and the null and zero arguments here are never used.
        this(null, null, 0, 0, 0, 0, 0, null, 255, null);
    }

    public TerminalTheme(String wallpaper, String initText, int backgroundColor, int textColor, int titleColor, int boundaryColor, int labelColor, String typeface) {
        this.wallpaper = wallpaper;
        this.initText = initText;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.titleColor = titleColor;
        this.boundaryColor = boundaryColor;
        this.labelColor = labelColor;
        this.typeface = typeface;
    }

    // Every argument whose bit is set in the mask is replaced by its default value
    public TerminalTheme(String s, String s1, int i, int i1, int i2, int i3, int i4, String s2, int i5, DefaultConstructorMarker marker) {
        // The marker argument is ignored; only the mask matters. The bits follow the parameter
        // order: 1 wallpaper, 2 init text, 4 background, 8 text, 0x10 title, 0x20 boundary, 0x40
        // label, 0x80 typeface. The text color test is written the other way round but behaves
        // like the rest, so mask 0x0C gives background and text the same default. The default init
        // text is a numbered, multi-line shell script that uses getopts.
        this((i5 & 1) != 0 ? "drawable://2131231366" : s,
                (i5 & 2) != 0 ? "01 # defaults\n02 days=0\n03 m=1\n04 str=\"days\"\n05 getopts \"hvd:w:\" name\n06 while [ \"$name\" != \"?\" ] ; do\n07  case $name in\n08   h) help=1;;   \n09   v) verb=1;;   \n10   d) days=$OPTARG\n11      m=$OPTARG\n12      str=\"days\";;\n13   w) weeks=$OPTARG\n14      m=$OPTARG\n15      str=\"weeks\";;\n16  esac \n17  getopts \"hvd:w:\" name\n18 done" : s1,
                (i5 & 4) != 0 ? -13775925 : i,
                (i5 & 8) == 0 ? i1 : -13775925,
                (i5 & 0x10) != 0 ? -14876775 : i2,
                (i5 & 0x20) != 0 ? -9306155 : i3,
                (i5 & 0x40) != 0 ? -16715536 : i4,
                (i5 & 0x80) != 0 ? "ubuntu.ttf" : s2);
    }


    public final String getWallpaper() {
        return wallpaper;
    }

    public final String getInitText() {
        return initText;
    }

    public final int getBackgroundColor() {
        return backgroundColor;
    }

    public final int getTextColor() {
        return textColor;
    }

    public final int getTitleColor() {
        return titleColor;
    }

    public final int getBoundaryColor() {
        return boundaryColor;
    }

    public final int getLabelColor() {
        return labelColor;
    }

    public final String getTypeface() {
        return typeface;
    }
}
