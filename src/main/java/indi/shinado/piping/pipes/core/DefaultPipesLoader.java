/*
 * Builds the fixed set of built-in pipes that a launcher console starts with, and gives each one
 * its constant id. load only delegates to loadFromLocal, so a subclass that overrides
 * loadFromLocal also changes what load returns. Each call returns a new ArrayList, which a caller
 * or subclass can add to, and the pipes come back in the order they are added.
 */
package indi.shinado.piping.pipes.core;

import android.content.Context;

import com.ss.aris.open.console.Console;
import com.ss.aris.open.pipes.BasePipe;

import indi.shinado.piping.pipes.IPipesLoader;
import indi.shinado.piping.pipes.impl.action.text.InstantRunPipe;
import indi.shinado.piping.pipes.impl.action.text.WebUrlPipe;
import indi.shinado.piping.pipes.impl.manage.AliasPipe;
import indi.shinado.piping.pipes.impl.search.applications.ApplicationPipe;
import indi.shinado.piping.pipes.impl.talk.ChatPipe;
import indi.shinado.piping.pipes.impl.talk.TestChatPipe;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The pipes every launcher has, with the ids scripts and launchers name them by:
 * 2 apps, 3 text, 4 web address, 5 instant run, 14 friends chat, 16 sample chat (a widget), 18 alias
 * (folder and dock), 19 themes, 22 file. Launchers add their own in {@link #loadFromLocal}.
 */
public class DefaultPipesLoader implements IPipesLoader {

    public static final int ID_APPLICATION = 2;
    public static final int ID_TEXT = 3;
    public static final int ID_WEB = 4;
    public static final int ID_INSTANT_RUN = 5;
    public static final int ID_CHAT = 14;
    public static final int ID_SAMPLE_CHAT = 16;
    /**
     * Taken from PipeManager so the alias pipe registered here has the id that PipeManager looks
     * up in addAlias and removeFromFolder. A different value here would make both of those calls
     * do nothing.
     */
    public static final int ID_ALIAS = PipeManager.ALIAS_ID;
    public static final int ID_THEMES = 19;
    public static final int ID_FILE = 22;

    @Override
    public Collection<BasePipe> load(Context context, Console console) {
        return loadFromLocal(context, console);
    }

    /**
     * The pipes of this app; subclasses add theirs to the collection returned here.
     */
    protected Collection<BasePipe> loadFromLocal(Context context, Console console) {
        // A new list and new pipe instances on every call, so two consoles never share a pipe
        // object through this loader.
        Collection<BasePipe> pipes = new ArrayList<>();
        pipes.add(new ApplicationPipe(ID_APPLICATION));
        pipes.add(new TextPipe(ID_TEXT));
        pipes.add(new WebUrlPipe(ID_WEB));
        pipes.add(new InstantRunPipe(ID_INSTANT_RUN));
        pipes.add(new ChatPipe(ID_CHAT));
        pipes.add(new TestChatPipe(ID_SAMPLE_CHAT));
        pipes.add(new AliasPipe(ID_ALIAS));
        pipes.add(new ThemesPipe(ID_THEMES));
        pipes.add(new FilePipe(ID_FILE));
        return pipes;
    }
}
