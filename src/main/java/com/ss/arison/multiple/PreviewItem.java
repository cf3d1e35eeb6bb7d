/*
 * Immutable pairing of an item id with a preview string; only the preview can be read back.
 */
package com.ss.arison.multiple;

public final class PreviewItem {
    private final String preview;
    private final int itemId;

    public PreviewItem(int itemId, String preview) {
        this.itemId = itemId;
        this.preview = preview;
    }

    public final String getPreview() {
        return this.preview;
    }
}
