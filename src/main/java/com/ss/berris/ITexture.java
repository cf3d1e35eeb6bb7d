/*
 * One-method interface that takes a packed int color.
 */
package com.ss.berris;

/**
 * A launcher whose base text color can be set.
 */
public interface ITexture {
    void setTextColor(int color);
}
