package com.ss.arison.plugins.imp;

import indi.talsavia.piping.pipes.impl.action.memory.LineChartPresenter;

/**
 * Stateless no-op callback. One shared instance serves every clean request.
 */
final class CleanCallback implements LineChartPresenter.MemoryCleanCallback {
    public static final CleanCallback INSTANCE = new CleanCallback();

    @Override
    public final void onMemoryCleared() {
    }

}
