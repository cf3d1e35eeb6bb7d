/*
 * SimpleActionPipe is a one-item pipe. It builds its display name from its class name and caches a
 * default Pipe made from that name, with the translator's searchable form. execute, getOutput and
 * acceptInput all end in doExecute, differing only in which callback receives the output.
 */
package com.ss.aris.open.pipes.action;

import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.entity.SearchableName;
import com.ss.aris.open.pipes.search.SearchablePipe;
import com.ss.aris.open.pipes.search.translator.AbsTranslator;

/**
 * A pipe that is one action: a single item (its default pipe) found by the pipe's display name.
 * Running it, giving output or taking input all come to {@link #doExecute(Pipe, OutputCallback)}.
 */
public abstract class SimpleActionPipe extends SearchablePipe {

    /**
     * Built lazily and reset by load.
     */
    private Pipe defaultPipe;

    public SimpleActionPipe(int id) {
        super(id);
    }

    /**
     * The name of the action: by default the class name without "Pipe", in words
     * (AddNewWindowPipe: "add new window").
     */
    @Override
    public String getDisplayName() {
        String name = getClass().getSimpleName();
        // The length check keeps a class named just "Pipe" from becoming an empty name.
        if (name.endsWith("Pipe") && name.length() > 4) name = name.substring(0, name.length() - 4);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // Every capital after the first starts a new word, so "AddNewWindow" gives "add new
            // window" and "OpenURL" gives "open u r l".
            if (Character.isUpperCase(c) && i > 0) sb.append(' ');
            sb.append(Character.toLowerCase(c));
        }
        return sb.toString();
    }

    /**
     * What the action does; output goes to the callback (the console's, or another pipe's).
     */
    protected abstract void doExecute(Pipe pipe, OutputCallback callback);

    /**
     * The name the action is found by: the display name, through the translator.
     */
    public SearchableName getSearchable() {
        String name = getDisplayName();
        // Without a translator the plain name is used for searching.
        return translator != null ? translator.getName(name) : new SearchableName(name);
    }

    /**
     * Always the same item.
     */
    @Override
    public Pipe getDefaultPipe() {
        if (defaultPipe == null) {
            // The executable is empty; the item is identified by the pipe id alone.
            defaultPipe = new Pipe(id, getDisplayName(), getSearchable(), "");
            defaultPipe.setBasePipe(this);
        }
        return defaultPipe;
    }

    @Override
    public void load(AbsTranslator translator, OnItemsLoadedListener listener, int total) {
        if (translator != null) this.translator = translator;
        // Clearing the cache rebuilds the name and searchable form with the translator just set.
        defaultPipe = null;
        // Hands the fresh default item to putItemInMap, so it can be searched.
        putItemInMap(getDefaultPipe());
        if (listener != null) listener.onItemsLoaded(this, total);
    }

    @Override
    protected void execute(Pipe pipe) {
        doExecute(pipe, getConsoleCallback());
    }

    @Override
    public void getOutput(Pipe pipe, OutputCallback callback) {
        doExecute(pipe, callback);
    }

    @Override
    public void acceptInput(Pipe pipe, String input, Pipe.PreviousPipes previous, OutputCallback callback) {
        // The input is ignored, so the action behaves the same whatever output came before it.
        doExecute(pipe, callback);
    }
}
