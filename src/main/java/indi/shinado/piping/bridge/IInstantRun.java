/*
 * Lets the host tell a launcher that its instant runs changed, and read back the current entries
 * as an ArrayList of InstantEntity.
 */
package indi.shinado.piping.bridge;

import indi.shinado.piping.pipes.impl.action.text.InstantEntity;

import java.util.ArrayList;

/**
 * A launcher with instant runs (entries run on the typed text, such as a web search).
 */
public interface IInstantRun {

    /**
     * The instant runs were changed: reload them.
     */
    void updateInstantRuns();

    ArrayList<InstantEntity> getInstantRunnable();
}
