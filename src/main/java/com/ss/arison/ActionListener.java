/*
 * A single-method callback, invoked with no arguments when something completes.
 */
package com.ss.arison;

import kotlin.Metadata;

@Metadata
public interface ActionListener {

    void onComplete();

}
