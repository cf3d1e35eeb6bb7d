package indi.shinado.piping.pipes;

import android.content.Context;

import com.ss.aris.open.console.Console;
import com.ss.aris.open.pipes.BasePipe;

import java.util.Collection;

/**
 * Supplies the pipes of a launcher, each with its own fixed id.
 */
public interface IPipesLoader {

    /**
     * Every pipe the launcher offers on this console; a later pipe with an id already given
     * replaces the earlier one.
     */
    Collection<BasePipe> load(Context context, Console console);
}
