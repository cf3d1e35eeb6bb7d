/*
 * InstantRunnable is implemented by pipes that can offer items for instant runs, listing them
 * through getInstantRunnables.
 */
package com.ss.aris.open.pipes.action;

import com.ss.aris.open.pipes.entity.Pipe;

import java.util.List;

/**
 * A pipe whose items can be offered as instant runs (runnable from the instant-run settings).
 */
public interface InstantRunnable {
    List<Pipe> getInstantRunnables();
}
