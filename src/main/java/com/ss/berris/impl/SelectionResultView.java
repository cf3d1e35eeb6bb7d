package com.ss.berris.impl;

/**
 * A result view that marks the selected result.
 */
public interface SelectionResultView {

    /**
     * @param index the index of the selected result
     */
    void setCurrentSelection(int index);
}
