/* Stand-in for BaseRecyclerViewAdapterHelper 2.x's BaseViewHolder: a RecyclerView.ViewHolder that
   caches the child views it looks up and offers chainable setters for them; ids registered with
   addOnClickListener are reported as child clicks by SimpleClickListener. */
package com.chad.library.adapter.base;

import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedHashSet;
import java.util.Set;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();
    private final LinkedHashSet<Integer> childClickViewIds = new LinkedHashSet<>();

    public BaseViewHolder(View view) {
        super(view);
    }

    /** Finds a view inside the row by id (cached after the first lookup); null if absent. */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            if (view != null) views.put(viewId, view);
        }
        return (T) view;
    }

    private View require(int viewId) {
        View view = getView(viewId);
        // A missing id throws with the resource name here; in the library the setters use the null
        // view and fail with a NullPointerException.
        if (view == null) {
            String name;
            try {
                name = itemView.getResources().getResourceName(viewId);
            } catch (RuntimeException e) {
                name = String.valueOf(viewId);
            }
            throw new IllegalArgumentException("No view with id " + name + " in this item layout");
        }
        return view;
    }

    public BaseViewHolder setText(int viewId, CharSequence value) {
        TextView view = (TextView) require(viewId);
        view.setText(value);
        return this;
    }

    public BaseViewHolder setText(int viewId, int strId) {
        TextView view = (TextView) require(viewId);
        view.setText(strId);
        return this;
    }

    public BaseViewHolder setTextColor(int viewId, int textColor) {
        TextView view = (TextView) require(viewId);
        view.setTextColor(textColor);
        return this;
    }

    public BaseViewHolder setImageResource(int viewId, int imageResId) {
        ImageView view = (ImageView) require(viewId);
        view.setImageResource(imageResId);
        return this;
    }

    public BaseViewHolder setImageDrawable(int viewId, Drawable drawable) {
        ImageView view = (ImageView) require(viewId);
        view.setImageDrawable(drawable);
        return this;
    }

    public BaseViewHolder setBackgroundColor(int viewId, int color) {
        require(viewId).setBackgroundColor(color);
        return this;
    }

    /** Shows the view, or hides it while keeping its space (INVISIBLE). */
    public BaseViewHolder setVisible(int viewId, boolean visible) {
        require(viewId).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        return this;
    }

    public BaseViewHolder setChecked(int viewId, boolean checked) {
        View view = require(viewId);
        if (view instanceof Checkable) {
            ((Checkable) view).setChecked(checked);
        }
        return this;
    }

    public BaseViewHolder setOnCheckedChangeListener(int viewId, CompoundButton.OnCheckedChangeListener listener) {
        CompoundButton view = (CompoundButton) require(viewId);
        view.setOnCheckedChangeListener(listener);
        return this;
    }

    public BaseViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        require(viewId).setOnClickListener(listener);
        return this;
    }

    public BaseViewHolder setOnLongClickListener(int viewId, View.OnLongClickListener listener) {
        require(viewId).setOnLongClickListener(listener);
        return this;
    }

    /**
     * Marks the child view with this id as clickable on its own: a SimpleClickListener then reports
     * taps on it through onItemChildClick instead of onItemClick. Ids not found in the row are
     * ignored at tap time.
     */
    public BaseViewHolder addOnClickListener(int viewId) {
        // Only records the id; the library also makes the view clickable and sets a click listener
        // on it that reports to the adapter's child-click listener.
        childClickViewIds.add(viewId);
        return this;
    }

    /** Ids registered through addOnClickListener, in registration order. */
    public Set<Integer> getChildClickViewIds() {
        return childClickViewIds;
    }
}
