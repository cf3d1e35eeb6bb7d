/*
 * Wraps the STalkServer singleton in the ISTalk, IIMClient, IConversation and IMessage interfaces.
 * The flow is connect, which signs in and creates the Client, then createConversation on that
 * client, then sendMessage on the conversation. Incoming server messages reach STalk, which is
 * registered as the inbox, and are passed to every registered receiver. Every server call is
 * asynchronous and answers through a Reply, where a null result means failure and comes with an
 * error string.
 */
package com.ss.aris.open.im;

import com.activeandroid.query.Select;
import com.ss.aris.open.pipes.pri.PRI;
import com.ss.stalk.STalkServer;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives the chat service client: an {@link ISTalk} that talks to the S-Talk message server.
 */
public class ConversationFactory {

    /**
     * Each call builds a new STalk, so receivers and the signed-in client are not shared between
     * calls, although the server instance is.
     */
    public static ISTalk getTalk() {
        return new STalk(STalkServer.getInstance());
    }

    /**
     * The client of the S-Talk server for one signed-in agent.
     */
    private static class STalk implements ISTalk, STalkServer.Inbox {
        private final STalkServer server;
        /**
         * Receivers in registration order, without duplicates; end() empties the list.
         */
        private final List<ReceiveMessageCallback> receivers = new ArrayList<>();
        /**
         * Set when sign-in succeeds and cleared by end(); while it is null, incoming messages are
         * dropped.
         */
        private Client client;

        STalk(STalkServer server) {
            this.server = server;
        }

        @Override
        public void connect(String name, final ConnectionCallback callback) {
            server.signIn(name, new STalkServer.Reply<STalkServer.Agent>() {
                @Override
                public void onReply(STalkServer.Agent agent, String error) {
                    // A null agent means sign-in failed. The client stays as it was and no inbox
                    // is registered.
                    if (agent == null) {
                        if (callback != null) callback.onConnectFailure(error);
                        return;
                    }
                    client = new Client(server, agent.uid);
                    // Registering as the inbox for the agent's uid is what sends later server
                    // messages to onMessage.
                    server.setInbox(agent.uid, STalk.this);
                    if (callback != null) callback.onConnected(client);
                }
            });
        }

        @Override
        public void registerReceiver(ReceiveMessageCallback callback) {
            // Null and already registered callbacks are ignored, so each receiver is called at
            // most once per message.
            if (callback != null && !receivers.contains(callback)) {
                receivers.add(callback);
            }
        }

        @Override
        public void onMessage(STalkServer.Message message) {
            // Messages that arrive before sign-in or after end() are dropped, because a
            // conversation needs the signed-in uid.
            if (client == null) return;
            // Builds a new Conversation for each message, bound to the message's conversation id
            // and the signed-in uid, so replies sent through it come from this client.
            Conversation conversation = new Conversation(server, message.conversationId, client.uId);
            Message received = new Message(message.fromUid, message.text, message.time);
            // Iterates over a copy, so a receiver that registers another one during the callback
            // does not disturb the loop.
            for (ReceiveMessageCallback receiver : new ArrayList<>(receivers)) {
                receiver.onMessage(received, conversation, client);
            }
        }

        /**
         * A script value is searched by its "number" parameter, else its "name" parameter, else its
         * executable; any other value by id, name and number in turn.
         */
        @Override
        public void findFriendByValue(String value, final FriendSearchCallback callback) {
            String key;
            String search;
            // A value that does not parse to a PRI (a null result) goes to the three-key search
            // below.
            PRI pri = PRI.parse(value);
            if (pri != null) {
                // Example: a PRI with both number and name parameters is searched by number only;
                // with neither, its executable is searched as a uid.
                if (notEmpty(pri.getParameter("number"))) {
                    key = "number";
                    search = pri.getParameter("number");
                } else if (notEmpty(pri.getParameter("name"))) {
                    key = "name";
                    search = pri.getParameter("name");
                } else {
                    key = "uid";
                    search = pri.getExecutable();
                }
                // A PRI is searched on a single key, so a miss there ends in onFriendNotFound
                // without trying any other key.
                find(new String[]{key}, search, callback);
            } else {
                // Plain text is tried as uid, then name, then number, stopping at the first agent
                // found.
                find(new String[]{"uid", "name", "number"}, value, callback);
            }
        }

        private void find(final String[] keys, final String value, final FriendSearchCallback callback) {
            // Ends the chain when all keys have been tried or there is nothing to search for,
            // including an empty value taken from a PRI.
            if (keys.length == 0 || !notEmpty(value)) {
                callback.onFriendNotFound();
                return;
            }
            // Sends one key at a time, and the next request is made only from the reply, so keys
            // are tried strictly in order.
            server.findAgent(keys[0], value, new STalkServer.Reply<STalkServer.Agent>() {
                @Override
                public void onReply(STalkServer.Agent agent, String error) {
                    if (agent != null) {
                        callback.onFriendFound(toFriend(agent));
                    } else {
                        // Drops the key just tried and recurses. For example,
                        // {"uid","name","number"} becomes {"name","number"}, and after three
                        // misses the empty array reports not found.
                        String[] rest = new String[keys.length - 1];
                        System.arraycopy(keys, 1, rest, 0, rest.length);
                        find(rest, value, callback);
                    }
                }
            });
        }

        /**
         * The stored friend of that id brought up to date, or a new one, so saving it never
         * stores the same agent twice.
         */
        private Friend toFriend(STalkServer.Agent agent) {
            Friend friend = null;
            try {
                // Looks up a stored Friend by uid; nothing is saved here.
                friend = new Select().from(Friend.class).where("uId = ?", agent.uid).executeSingle();
            } catch (Exception e) {
                // A failed lookup is treated as no stored friend, and a new Friend is made.
                e.printStackTrace();
            }
            if (friend == null) {
                friend = new Friend(agent.uid, agent.name, agent.number);
            } else {
                // Name and number from the server replace the stored values; the uid stays the
                // same.
                friend.name = agent.name;
                friend.number = agent.number;
            }
            return friend;
        }

        @Override
        public void end() {
            // Signs out only when connected, but receivers are cleared either way, so end() on an
            // STalk that never connected still resets it.
            if (client != null) {
                server.signOut(client.uId);
                client = null;
            }
            receivers.clear();
        }
    }

    /**
     * True for a string that is neither null nor empty; used for PRI parameters and the search
     * value.
     */
    private static boolean notEmpty(String s) {
        return s != null && !s.isEmpty();
    }

    /**
     * The signed-in side of a session: holds the server and this agent's uid, which
     * createConversation uses as one of the two parties.
     */
    private static class Client implements IIMClient {
        private final STalkServer server;
        /**
         * Package-visible so that STalk can read it when building conversations and signing out.
         */
        final String uId;

        Client(STalkServer server, String uId) {
            this.server = server;
            this.uId = uId;
        }

        @Override
        public void createConversation(String peerUId, final ConnectionCallback callback) {
            server.openConversation(uId, peerUId, new STalkServer.Reply<String>() {
                @Override
                public void onReply(String conversationId, String error) {
                    // With no callback the reply is ignored; a null id means the conversation
                    // could not be opened.
                    if (callback == null) return;
                    if (conversationId == null) {
                        callback.onConnectFailure(error);
                    } else {
                        callback.onConnected(new Conversation(server, conversationId, uId));
                    }
                }
            });
        }
    }

    /**
     * Sends as uId into the conversation id; built both for opened conversations and for each
     * incoming message.
     */
    private static class Conversation implements IConversation {
        private final STalkServer server;
        private final String id;
        private final String uId;

        Conversation(STalkServer server, String id, String uId) {
            this.server = server;
            this.id = id;
            this.uId = uId;
        }

        @Override
        public void sendMessage(String text, final ConnectionCallback callback) {
            server.send(id, uId, text, new STalkServer.Reply<STalkServer.Message>() {
                @Override
                public void onReply(STalkServer.Message message, String error) {
                    // Only success or failure is reported; the echoed message is not passed on.
                    if (callback == null) return;
                    if (message == null) {
                        callback.onConnectFailure(error);
                    } else {
                        callback.onConnected();
                    }
                }
            });
        }
    }

    /**
     * The message handed to receivers; sender and time are kept in fields alongside the text.
     */
    private static class Message implements IMessage {
        final String from;
        final String text;
        final long time;

        Message(String from, String text, long time) {
            this.from = from;
            this.text = text;
            this.time = time;
        }

        @Override
        public String toString() {
            // Printing the message shows only its text, not the sender or time.
            return text;
        }
    }
}
