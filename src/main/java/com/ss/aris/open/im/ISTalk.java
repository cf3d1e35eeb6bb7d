/*
 * The chat service runs in this order: connect signs an agent in and yields an IIMClient, which
 * opens IConversations. Receivers registered with registerReceiver get each incoming IMessage
 * together with the conversation and client it arrived on. findFriendByValue resolves a script or
 * a raw value to a Friend, and end stops the flow.
 */
package com.ss.aris.open.im;

/**
 * The chat service as the console sees it: signs an agent in, finds other agents and hands
 * incoming messages to the registered receivers. Every answer comes back through a callback, on
 * the main thread, once the service has replied.
 */
public interface ISTalk {

    /**
     * Signs in under the given name; the callback gets the signed-in client.
     */
    void connect(String name, ConnectionCallback callback);

    /**
     * Adds a receiver of the messages that reach the signed-in agent.
     */
    void registerReceiver(ReceiveMessageCallback callback);

    /**
     * Looks for an agent by the given value: a script carrying a "number" or "name" parameter, or
     * the agent's id, name or number itself.
     */
    void findFriendByValue(String value, FriendSearchCallback callback);

    /**
     * Signs out; receivers get nothing more.
     */
    void end();

    /**
     * onConnected hands over the client that createConversation is called on.
     */
    interface ConnectionCallback {
        void onConnectFailure(String msg);

        void onConnected(IIMClient client);
    }

    interface ReceiveMessageCallback {
        void onMessage(IMessage message, IConversation conversation, IIMClient client);
    }

    /**
     * The two outcomes of findFriendByValue: a found Friend, or the call without arguments when no
     * agent matches.
     */
    interface FriendSearchCallback {
        void onFriendFound(Friend friend);

        void onFriendNotFound();
    }
}
