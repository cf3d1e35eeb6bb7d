/*
 * Describes one row of a configuration list. A row has a type code that serves as its view type, a
 * title, a count and a span, a selected flag, an optional options array, and a listener that takes
 * an int and a string. Type codes live in private statics and are reached through the static
 * getters, through alias methods such as switchType, or through the TypeConstants object held in
 * types. Several constructors act as Kotlin default-argument bridges: a set mask bit for the
 * listener substitutes NoOpListener, and a set bit for selected forces false. Only index, title
 * and selected can change after construction.
 */
package com.ss.berris.configs;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

@kotlin.Metadata
public final class ConfigItem implements MultiItemEntity {
    public static final TypeConstants types = new TypeConstants(null);
    private static int typeTitle = 1;
    private static int typeOption = 2;
    private static int typeSwitch = 3;
    private static int typeSlider = 4;
    private static int typeGroup = 10;
    private static int typeFooter = 11;
    private static int typeHeader = 12;
    /**
     * Starts at 0 and is only stored and returned here; callers set it through setIndex.
     */
    private int index;
    private final kotlin.jvm.functions.Function2<Integer, String, Unit> listener;
    /**
     * Null unless the item was built by one of the options constructors, which also fix the type
     * to the slider code 4.
     */
    private String[] options;
    private boolean selected;
    private final int span;
    private String title;
    private final int type;
    private final int count;

    @kotlin.Metadata
    public static final class TypeConstants {
        private TypeConstants() {
        }

        public TypeConstants(DefaultConstructorMarker marker) {
            this();
        }

        public final int getTypeTitle() {
            return ConfigItem.getTypeTitle();
        }

        public final int getTypeOption() {
            return ConfigItem.getTypeOption();
        }

        public final int getTypeSwitch() {
            return ConfigItem.getTypeSwitch();
        }

        public final int getTypeSlider() {
            return ConfigItem.getTypeSlider();
        }

        public final int getTypeGroup() {
            return ConfigItem.getTypeGroup();
        }

        public final int getTypeFooter() {
            return ConfigItem.getTypeFooter();
        }

        public final int getTypeHeader() {
            return ConfigItem.getTypeHeader();
        }

        public final int linkType() {
            return ConfigItem.iconTextType();
        }

        /**
         * Returns a new item on each call, built exactly as createDefault builds one.
         */
        public final ConfigItem sectionEnd() {
            return createDefault();
        }

        public final ConfigItem createDefault() {
            // Type 11 (footer), zero count and span, and an empty title. Mask 48 sets bits 16 and
            // 32, so the null listener becomes NoOpListener and selected becomes false.
            return new ConfigItem(getTypeFooter(), 0, 0, "", null, false, 48, null);
        }
    }

    /**
     * Builds a group row (type 10, the typeGroup value) with the given count, zero span, an empty
     * title, NoOpListener and selected false, all through the mask-48 bridge.
     */
    public ConfigItem(int count) {
        this(10, count, 0, "", null, false, 48, null);
    }

    public ConfigItem(int type, int count, int span, String value, kotlin.jvm.functions.Function2<? super Integer, ? super String, Unit> lambda, boolean selected) {
        // Both checks throw on null, which is why the mask constructors put in NoOpListener
        // instead of passing a null listener through.
        Intrinsics.checkParameterIsNotNull(value, "value");
        Intrinsics.checkParameterIsNotNull(lambda, "lambda");
        this.type = type;
        this.count = count;
        this.span = span;
        this.title = value;
        // The cast drops the wildcard bounds. A function that accepts supertypes of Integer and
        // String can still take those exact types.
        this.listener = (kotlin.jvm.functions.Function2<Integer, String, Unit>) lambda;
        this.selected = selected;
    }

    public ConfigItem(int type, int count, int span, String value, kotlin.jvm.functions.Function2<? super Integer, ? super String, Unit> lambda) {
        this(type, count, span, value, lambda, false);
    }

    /**
     * Kotlin default-argument bridge: bit 16 replaces lambda with NoOpListener, and bit 32
     * replaces selected with false. For example, mask 48 with a null lambda gives a no-op listener
     * and an unselected item.
     */
    public ConfigItem(int type, int count, int span, String value, kotlin.jvm.functions.Function2 lambda, boolean selected, int mask, DefaultConstructorMarker marker) {
        this(type, count, span, value, (mask & 16) != 0 ? NoOpListener.INSTANCE : lambda, (mask & 32) != 0 ? false : selected);
    }

    public final int getIndex() {
        return this.index;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public final void setTitle(String title) {
        Intrinsics.checkParameterIsNotNull(title, "<set-?>");
        this.title = title;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final String[] getOptions() {
        return this.options;
    }

    public ConfigItem(int count, int span, String value, String[] options, kotlin.jvm.functions.Function2<? super Integer, ? super String, Unit> lambda, boolean selected) {
        // Always builds a slider row (type 4). Mask 32 only sets a temporary false here, because
        // selected is assigned again below.
        this(typeSlider, count, span, value, lambda, false, 32, null);
        Intrinsics.checkParameterIsNotNull(value, "value");
        Intrinsics.checkParameterIsNotNull(options, "s");
        Intrinsics.checkParameterIsNotNull(lambda, "lambda");
        this.options = options;
        // Overwrites the false chosen by the bridge call above, so the caller's selected value is
        // the one kept.
        this.selected = selected;
    }

    public ConfigItem(int count, int span, String value, String[] options, kotlin.jvm.functions.Function2<? super Integer, ? super String, Unit> lambda) {
        this(count, span, value, options, lambda, false);
    }

    /**
     * Only bit 32 is honoured on this path, forcing selected to false. There is no NoOpListener
     * substitution here, so the lambda must still be non-null.
     */
    public ConfigItem(int count, int span, String value, String[] options, kotlin.jvm.functions.Function2 lambda, boolean selected, int mask, DefaultConstructorMarker marker) {
        this(count, span, value, options, lambda, (mask & 32) != 0 ? false : selected);
    }

    // The row kinds ConfigAdapter lays out, by the type each one is made with.
    public static final int colorType() {
        // Returns the title code 1, so items made with colorType and with getTypeTitle share one
        // view type.
        return typeTitle;
    }

    public static final int switchType() {
        return typeSwitch;
    }

    public static final int textType() {
        return typeOption;
    }

    /**
     * Returns the header code 12, which TypeConstants.linkType also returns.
     */
    public static final int iconTextType() {
        return typeHeader;
    }

    public static final int textOptionType() {
        return typeSlider;
    }

    public static final int groupType() {
        return typeGroup;
    }

    public static final int copyrightType() {
        return typeFooter;
    }

    public static final int getTypeTitle() {
        return typeTitle;
    }

    public static final int getTypeOption() {
        return typeOption;
    }

    public static final int getTypeSwitch() {
        return typeSwitch;
    }

    public static final int getTypeSlider() {
        return typeSlider;
    }

    public static final int getTypeGroup() {
        return typeGroup;
    }

    public static final int getTypeFooter() {
        return typeFooter;
    }

    public static final int getTypeHeader() {
        return typeHeader;
    }

    public final int getType() {
        return this.type;
    }

    public final int getCount() {
        return this.count;
    }

    public final int getSpan() {
        return this.span;
    }

    public final String getTitle() {
        return this.title;
    }

    public final kotlin.jvm.functions.Function2<Integer, String, Unit> getListener() {
        return this.listener;
    }

    /**
     * The multi-type adapter library reads this to choose the row's layout; it is the same number
     * getType returns.
     */
    @Override
    public int getItemType() {
        return this.type;
    }

    public final boolean getSelected() {
        return this.selected;
    }

    /**
     * Reads the same field as getSelected.
     */
    public final boolean isSelected() {
        return this.selected;
    }
}
