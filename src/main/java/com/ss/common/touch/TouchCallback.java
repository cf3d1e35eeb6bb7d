package com.ss.common.touch;

import androidx.core.h.ab;
import androidx.recyclerview.widget.RecyclerView;

public interface TouchCallback {
    void onItemScrolled(RecyclerView.v viewHolder);
    void onItemScrolled(RecyclerView.v viewHolder, ab state);
    void onItemClicked(RecyclerView.v viewHolder);
    void onItemClicked(RecyclerView.v viewHolder, ab state);
}
