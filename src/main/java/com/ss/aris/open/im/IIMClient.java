/*
 * Opens conversations with other agents by their id, and hands over each IConversation through a
 * callback once the service has opened it; the callback gets a failure message otherwise.
 */
package com.ss.aris.open.im;

/**
 * A signed-in agent of the chat service.
 */
public interface IIMClient {

    /**
     * Opens the conversation with the agent of the given id; the callback gets it once the service
     * has opened it.
     */
    void createConversation(String uId, ConnectionCallback callback);

    interface ConnectionCallback {
        void onConnectFailure(String msg);

        void onConnected(IConversation conversation);
    }
}
