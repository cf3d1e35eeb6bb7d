/*
 * Plays a sample on the pool it was built with as soon as loading completes: full volume on both
 * channels, priority 1, no loop, normal rate.
 */
package com.ss.views;

import android.media.SoundPool;

final class SoundOnLoadListener implements SoundPool.OnLoadCompleteListener {
    final SoundPool pool;

    SoundOnLoadListener(SoundPool pool) {
        this.pool = pool;
    }

    @Override
    public final void onLoadComplete(SoundPool source, int sampleId, int status) {
        pool.play(sampleId, 1.0F, 1.0F, 1, 0, 1.0F);
    }
}
