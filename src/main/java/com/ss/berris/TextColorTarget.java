/*
 * Contract for any target whose text color can be set as an int.
 */
package com.ss.berris;

public interface TextColorTarget {
    void setTextColor(int textColor);
}
