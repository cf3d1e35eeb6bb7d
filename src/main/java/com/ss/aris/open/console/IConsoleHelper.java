package com.ss.aris.open.console;

import com.ss.aris.open.pipes.entity.Pipe;

/**
 * What a result view asks of the console when the user picks a result.
 */
public interface IConsoleHelper {

    /**
     * Runs the result, as if it had been selected and entered.
     */
    void execute(Pipe pipe);

    /**
     * A long press: the result is selected and connected ('&gt;'), so that what is typed next
     * runs on its output.
     */
    void selectOnLongPress(Pipe pipe);
}
