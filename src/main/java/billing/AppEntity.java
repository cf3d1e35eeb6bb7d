/*
 * An immutable entry for a multi-type list adapter that holds a mode, sort order, label and
 * package name. The item type is derived from the mode. The no-argument constructor gives mode 0
 * with empty strings, so its item type is 0.
 */
package billing;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public final class AppEntity implements MultiItemEntity {
    private final int mode;
    private final int sortOrder;
    private final String label;
    private final String packageName;
    private final int itemType;

    public AppEntity() {
        this(0, 0, "", "");
    }

    public final int getMode() {
        return this.mode;
    }

    public final String getLabel() {
        return this.label;
    }

    public final String getPackageName() {
        return this.packageName;
    }

    @Override
    public int getItemType() {
        return this.itemType;
    }

    public AppEntity(final int mode, final int sortOrder, final String label, final String packageName) {
        super();
        this.mode = mode;
        this.sortOrder = sortOrder;
        this.label = label;
        this.packageName = packageName;
        // Only mode 0 maps to item type 0, and any other mode (for example 2 or -1) collapses to
        // item type 1.
        this.itemType = ((this.mode == 0) ? 0 : 1);
    }
}
