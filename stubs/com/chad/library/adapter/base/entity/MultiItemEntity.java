/* Stand-in for BaseRecyclerViewAdapterHelper 2.x's MultiItemEntity: an item that tells the
   multi-item adapter which registered layout (item type) it uses. */
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
