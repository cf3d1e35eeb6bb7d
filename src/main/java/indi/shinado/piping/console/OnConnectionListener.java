/*
 * A single no-argument callback for when the connection is made.
 */
package indi.shinado.piping.console;

/**
 * Told when the input device connected the typed pipe to the next one ('&gt;').
 */
public interface OnConnectionListener {
    void onConnected();
}
