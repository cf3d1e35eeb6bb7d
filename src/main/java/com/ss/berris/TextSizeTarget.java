/*
 * Contract for a target whose text size can be read and set.
 */
package com.ss.berris;

public interface TextSizeTarget {
    void setTextSize(int textSize);

    int getTextSize();
}
