/*
 * An open conversation can send text, and the result of each send comes back through its own
 * ConnectionCallback, as either a failure message or a success.
 */
package com.ss.aris.open.im;

/**
 * A conversation between the signed-in agent and another agent.
 */
public interface IConversation {

    /**
     * Sends a text; the callback tells whether the service took it.
     */
    void sendMessage(String text, ConnectionCallback callback);

    interface ConnectionCallback {
        void onConnectFailure(String msg);

        void onConnected();
    }
}
