/*
 * Adapts an InstantEntity for a multi-type list adapter. Items built from a type alone carry no
 * entity, while entity items keep the default type 1. The name, description, index, save and
 * delete methods all go through the entity, so they require the entity constructor.
 */
package com.ss.berris.configs.instantrun;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import indi.shinado.piping.pipes.impl.action.text.InstantEntity;

public class PipeItem implements MultiItemEntity {

    /**
     * Default type used by the entity constructor.
     */
    private int itemType = 1;
    private InstantEntity entity;

    public PipeItem(int itemType) {
        this.itemType = itemType;
    }

    public PipeItem(InstantEntity entity) {
        this.entity = entity;
    }

    public int getType() {
        return itemType;
    }

    public void setIndex(int index) {
        InstantEntity entity = this.entity;
        entity.index = index;
        // Updates the field first, then calls updateIndex so the entity acts on the new index.
        entity.updateIndex();
    }

    public String getName() {
        return entity.name;
    }

    public String getDesc() {
        return entity.desc;
    }

    public void save() {
        entity.save();
    }

    public void delete() {
        entity.delete();
    }

    public InstantEntity getEntity() {
        return entity;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
