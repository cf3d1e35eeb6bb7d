package indi.shinado.piping.pipes;

/**
 * A pipe whose results, when it has any for the typed command, are the only ones shown.
 */
public interface Exclusive {
}
