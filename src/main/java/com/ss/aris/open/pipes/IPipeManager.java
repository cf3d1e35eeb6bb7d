/*
 * IPipeManager is the pipe manager's view for pipes, scripts and consoles. It looks up registered
 * base pipes by id, resolves scripts to items, lists, adds and removes pipes, and resets the input
 * state through start.
 */
package com.ss.aris.open.pipes;

import com.ss.aris.open.pipes.entity.Pipe;

import java.util.Collection;

/**
 * What a pipe, a script or a console sees of the pipe manager.
 */
public interface IPipeManager {

    /**
     * The registered pipe with this id, or null.
     */
    <T extends BasePipe> T getBasePipeById(int id);

    /**
     * The pipe a script (pipe://id=N/exe=...) names, or null when no registered pipe gives one.
     */
    Pipe getPipeByScript(String script);

    /**
     * Every registered base pipe, with at most one per id.
     */
    Collection<BasePipe> getAllPipes();

    /**
     * Registers one more pipe (replacing one with the same id) and loads it; the listener may be
     * null.
     */
    void addNewPipe(BasePipe pipe, String packageName, BasePipe.OnItemsLoadedListener listener);

    /**
     * Unregisters the pipe with this id.
     */
    void removePipe(int id);

    /**
     * Clears the input state and shows the pipes shown while nothing is typed.
     */
    void start();
}
