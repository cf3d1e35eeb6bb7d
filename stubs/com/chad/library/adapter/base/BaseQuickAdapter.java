/* Stand-in for BaseRecyclerViewAdapterHelper 2.x's BaseQuickAdapter: a RecyclerView adapter over a
   list of items that inflates the item layout given to its constructor, creates K view holders and
   binds each row through convert(holder, item); it also keeps the data list operations and the
   load-more callback the callers use. */
package com.chad.library.adapter.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    /** Called when the last row is bound while load-more is enabled and not already loading. */
    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    protected int mLayoutResId;
    protected List<T> mData;

    private RecyclerView recyclerView;
    private RequestLoadMoreListener loadMoreListener;
    private boolean loadMoreEnabled;
    private boolean loadingMore;
    private boolean loadMoreEnded;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.mData = data == null ? new ArrayList<T>() : data;
        if (layoutResId != 0) {
            this.mLayoutResId = layoutResId;
        }
    }

    public BaseQuickAdapter(List<T> data) {
        this(0, data);
    }

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    /** Binds one item to its row. */
    protected abstract void convert(K helper, T item);

    // ---- RecyclerView.Adapter ----

    @Override
    public int getItemCount() {
        // Counts the data rows only; the library's count also includes header, footer, empty-view
        // and load-more rows, and this stub has none of these.
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Gives the data row's type only; this stub has no special view types for header, footer,
        // empty or load-more rows.
        return getDefItemViewType(position);
    }

    /** View type of the row at position; a single type unless a subclass says otherwise. */
    protected int getDefItemViewType(int position) {
        return 0;
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        mLayoutInflater = LayoutInflater.from(mContext);
        return onCreateDefViewHolder(parent, viewType);
    }

    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(parent, mLayoutResId);
    }

    protected K createBaseViewHolder(ViewGroup parent, int layoutResId) {
        if (mLayoutInflater == null) mLayoutInflater = LayoutInflater.from(parent.getContext());
        View view = mLayoutInflater.inflate(layoutResId, parent, false);
        return createBaseViewHolder(view);
    }

    /**
     * Builds the holder class named as K in the adapter's generic superclass (through its (View)
     * constructor, or (outer, View) for an inner class whose outer instance is this adapter);
     * falls back to a plain BaseViewHolder when K cannot be found or built.
     */
    @SuppressWarnings("unchecked")
    protected K createBaseViewHolder(View view) {
        Class<?> holderClass = findHolderClass();
        if (holderClass != null && holderClass != BaseViewHolder.class) {
            try {
                boolean inner = holderClass.isMemberClass() && !Modifier.isStatic(holderClass.getModifiers());
                if (inner) {
                    Class<?> outer = holderClass.getEnclosingClass();
                    if (outer != null && outer.isInstance(this)) {
                        Constructor<?> c = holderClass.getDeclaredConstructor(outer, View.class);
                        c.setAccessible(true);
                        return (K) c.newInstance(this, view);
                    }
                } else {
                    Constructor<?> c = holderClass.getDeclaredConstructor(View.class);
                    c.setAccessible(true);
                    return (K) c.newInstance(view);
                }
            } catch (ReflectiveOperationException e) {
                // Throws when the holder class cannot be built; the library drops the error and
                // falls back to a plain BaseViewHolder.
                throw new IllegalStateException("Cannot create " + holderClass.getName()
                        + " for " + getClass().getName() + "; override onCreateViewHolder", e);
            }
        }
        return (K) new BaseViewHolder(view);
    }

    private Class<?> findHolderClass() {
        Class<?> c = getClass();
        while (c != null && c != Object.class) {
            Type sup = c.getGenericSuperclass();
            if (sup instanceof ParameterizedType) {
                for (Type arg : ((ParameterizedType) sup).getActualTypeArguments()) {
                    Class<?> raw = null;
                    if (arg instanceof Class) raw = (Class<?>) arg;
                    else if (arg instanceof ParameterizedType && ((ParameterizedType) arg).getRawType() instanceof Class) {
                        raw = (Class<?>) ((ParameterizedType) arg).getRawType();
                    }
                    if (raw != null && BaseViewHolder.class.isAssignableFrom(raw)) return raw;
                }
            }
            c = c.getSuperclass();
        }
        return null;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        convert(holder, getItem(position));
        // Load-more fires only when the last data row is bound; this stub shows no load-more
        // footer row and has no preload distance.
        maybeRequestLoadMore(position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (this.recyclerView == null) this.recyclerView = recyclerView;
        if (mContext == null) mContext = recyclerView.getContext();
        if (mLayoutInflater == null) mLayoutInflater = LayoutInflater.from(mContext);
    }

    // ---- data ----

    /** The live data list (not a copy). */
    public List<T> getData() {
        return mData;
    }

    /** The item at position, or null when position is out of range. */
    public T getItem(int position) {
        if (position >= 0 && position < mData.size()) return mData.get(position);
        return null;
    }

    /** Replaces the data with this list instance (an empty list for null) and redraws. */
    public void setNewData(List<T> data) {
        this.mData = data == null ? new ArrayList<T>() : data;
        resetLoadMore();
        notifyDataSetChanged();
    }

    /**
     * Replaces the data with this list instance like setNewData, but reports the change as the old
     * rows removed and the new rows inserted, so item animations run.
     */
    public void setNewDataInserted(List<T> data) {
        int oldSize = mData.size();
        this.mData = data == null ? new ArrayList<T>() : data;
        resetLoadMore();
        if (oldSize > 0) notifyItemRangeRemoved(0, oldSize);
        if (!mData.isEmpty()) notifyItemRangeInserted(0, mData.size());
    }

    public void addData(T data) {
        mData.add(data);
        // Notifies at the raw data index; the library adds the header count to notified positions.
        notifyItemInserted(mData.size() - 1);
    }

    public void addData(int position, T data) {
        mData.add(position, data);
        notifyItemInserted(position);
    }

    public void addData(Collection<? extends T> newData) {
        int start = mData.size();
        mData.addAll(newData);
        notifyItemRangeInserted(start, newData.size());
    }

    public void addData(int position, Collection<? extends T> newData) {
        mData.addAll(position, newData);
        notifyItemRangeInserted(position, newData.size());
    }

    /** Replaces the item at index and redraws that row. */
    public void setData(int index, T data) {
        mData.set(index, data);
        notifyItemChanged(index);
    }

    /** Removes the row at position (ignored when out of range). */
    public void remove(int position) {
        // Out-of-range positions are ignored here; the library removes without a bounds check, so
        // the list throws.
        if (position < 0 || position >= mData.size()) return;
        mData.remove(position);
        notifyItemRemoved(position);
    }

    /** Removes the first row equal to item, if any. */
    public void remove(T item) {
        int index = mData.indexOf(item);
        if (index >= 0) remove(index);
    }

    /** Removes every row. */
    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }

    // ---- load more ----

    public void setEnableLoadMore(boolean enable) {
        this.loadMoreEnabled = enable;
        if (!enable) loadingMore = false;
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        this.loadMoreListener = listener;
        if (recyclerView != null) this.recyclerView = recyclerView;
        this.loadMoreEnabled = true;
        resetLoadMore();
    }

    /** The current page has been loaded; the next time the last row is bound, more is requested. */
    public void loadMoreComplete() {
        loadingMore = false;
    }

    /** There is nothing more to load; requests stop until the data is replaced. */
    public void loadMoreEnd() {
        loadingMore = false;
        loadMoreEnded = true;
    }

    private void resetLoadMore() {
        loadingMore = false;
        loadMoreEnded = false;
    }

    private void maybeRequestLoadMore(int position) {
        if (!loadMoreEnabled || loadMoreListener == null || loadingMore || loadMoreEnded) return;
        if (position != getItemCount() - 1) return;
        loadingMore = true;
        final RequestLoadMoreListener listener = loadMoreListener;
        // Posted: the listener usually changes the data, which is not allowed during a bind.
        Runnable request = new Runnable() {
            @Override
            public void run() {
                listener.onLoadMoreRequested();
            }
        };
        if (recyclerView != null) recyclerView.post(request);
        else new Handler(Looper.getMainLooper()).post(request);
    }
}
