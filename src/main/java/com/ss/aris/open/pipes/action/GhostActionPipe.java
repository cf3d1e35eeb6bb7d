/*
 * GhostActionPipe is an action whose load skips putItemInMap, so nothing goes into the search map
 * and typing never lists it. It still runs through SimpleActionPipe's doExecute when reached by
 * other routes.
 */
package com.ss.aris.open.pipes.action;

import com.ss.aris.open.pipes.search.translator.AbsTranslator;

/**
 * An action that typing does not find: it runs from the dock, a folder, a script or the default
 * pipes only.
 */
public abstract class GhostActionPipe extends SimpleActionPipe {

    public GhostActionPipe(int id) {
        super(id);
    }

    @Override
    public void load(AbsTranslator translator, OnItemsLoadedListener listener, int total) {
        // Keeps a newly passed translator, but an old one stays when null is passed.
        if (translator != null) this.translator = translator;
        if (listener != null) listener.onItemsLoaded(this, total);
    }
}
