/*
 * Shared no-op callback handed to the memory-clean presenter, so nothing runs when onMemoryCleared
 * fires.
 */
package com.ss.arison.plugins.imp;

import indi.shinado.piping.pipes.impl.action.memory.LineChartPresenter;

final class CleanCallback implements LineChartPresenter.MemoryCleanCallback {

        public static final CleanCallback INSTANCE = new CleanCallback();

        @Override
        public final void onMemoryCleared() {
        }
}
