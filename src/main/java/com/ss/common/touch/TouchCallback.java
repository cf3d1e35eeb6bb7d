/*
 * Methods a touch handler calls for a RecyclerView item when it is scrolled or clicked, each with
 * an overload that also passes an ab.
 */
package com.ss.common.touch;

import androidx.core.h.ab;
import androidx.recyclerview.widget.RecyclerView;

public interface TouchCallback {
    void onItemScrolled(RecyclerView.ViewHolder viewHolder);
    void onItemScrolled(RecyclerView.ViewHolder viewHolder, ab state);
    void onItemClicked(RecyclerView.ViewHolder viewHolder);
    void onItemClicked(RecyclerView.ViewHolder viewHolder, ab state);
}
