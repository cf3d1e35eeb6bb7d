/*
 * Routes the folder and dock actions of the console to the alias pipe registered under ALIAS_ID.
 * Both methods look that pipe up on every call and do nothing when it is missing or when the pipe
 * passed in is null.
 */
package indi.shinado.piping.pipes.core;

import android.content.Context;

import com.ss.aris.open.console.Console;
import com.ss.aris.open.pipes.entity.Pipe;

import indi.shinado.piping.pipes.impl.manage.AliasPipe;

/**
 * The pipe manager of a launcher console. The folder and the dock are the aliases of the alias
 * pipe (id {@link #ALIAS_ID}): named scripts of other pipes.
 */
public class PipeManager extends AbsPipeManager {

    /**
     * DefaultPipesLoader registers its AliasPipe under this id, and both lookups below depend on
     * that.
     */
    public static final int ALIAS_ID = 18;

    public PipeManager(Context context, Console console) {
        super(context, console);
    }

    /**
     * Saves an alias of the pipe (its display name and script) in the alias pipe, which shows it
     * in the folder and the dock. Nothing happens without an alias pipe.
     */
    @Override
    public void addAlias(Pipe pipe) {
        AliasPipe alias = getBasePipeById(ALIAS_ID);
        if (alias != null && pipe != null) {
            alias.add(pipe);
        }
    }

    /**
     * Removes from the folder and the dock the alias given, or the aliases running the pipe
     * given.
     */
    @Override
    public void removeFromFolder(Pipe pipe) {
        AliasPipe alias = getBasePipeById(ALIAS_ID);
        if (alias != null && pipe != null) {
            alias.remove(pipe);
        }
    }
}
