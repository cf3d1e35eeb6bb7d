package indi.shinado.piping.pipes.impl.action.text;

/**
 * A pipe whose items can be searched through instant run, i.e. run on the typed text.
 */
public interface InstantRunSearchable {

    /**
     * Whether the item of the given name takes part in instant-run searches.
     */
    boolean doInstantRunSearch(String name);
}
