/*
 * Vertical, horizontally centred layout that finds its icon and label views lazily. findViews runs
 * after inflation and again from each getter, so a layout built in code without inflation still
 * gets its views on first access. Found or created views are cached in the fields, and later calls
 * only create what is still missing.
 */
package com.ss.aris.open.icons;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An item of the dock or a folder: an icon above a label. The first ImageView and TextView of its
 * layout are the icon and the label; when the layout has none, they are made here.
 */
public class FolderItemLayout extends LinearLayout {

    private ImageView iconView;
    private TextView labelView;

    public FolderItemLayout(Context context) {
        this(context, null);
    }

    public FolderItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViews();
    }

    /**
     * Searches only while a field is null, then creates whatever is still missing. The icon is
     * inserted first at index 0 and the label is appended at the end.
     */
    private void findViews() {
        if (iconView == null) iconView = find(this, ImageView.class);
        if (labelView == null) labelView = find(this, TextView.class);
        if (iconView == null) {
            iconView = new ImageView(getContext());
            // A 40 dp square: at density 3 this is 120 pixels.
            int size = (int) (40 * getResources().getDisplayMetrics().density);
            addView(iconView, 0, new LayoutParams(size, size));
        }
        if (labelView == null) {
            labelView = new TextView(getContext());
            labelView.setGravity(Gravity.CENTER);
            labelView.setSingleLine(true);
            addView(labelView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Depth-first search in child order, so the first match in layout order wins, even one nested
     * inside an earlier child group. isInstance also matches subclasses, so a Button counts as a
     * TextView.
     */
    private static <T extends View> T find(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) return type.cast(child);
            if (child instanceof ViewGroup) {
                T found = find((ViewGroup) child, type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Calling findViews here covers instances that were never inflated and so never ran
     * onFinishInflate.
     */
    public ImageView getIconView() {
        findViews();
        return iconView;
    }

    public TextView getLabelView() {
        findViews();
        return labelView;
    }
}
