package com.ss.berris;

/**
 * A keyboard whose button color can be set too (ExtendedSettings.setSpanCount).
 */
public interface IKeyboardV24 extends IKeyboard, ExtendedSettings {
}
