package indi.shinado.piping.pipes.impl.action.text;

/**
 * Posted on the EventBus when the saved instant-run entries change, so the instant-run pipe
 * reloads them.
 */
public class InstantRunChangeEvent {

    public InstantRunChangeEvent() {
    }
}
