/* Stand-in for the S-Talk message server, the remote IM service behind the chat pipe's ISTalk
 * client (com.ss.aris.open.im.ConversationFactory). No such server is reachable here, so this one
 * runs in the process: it keeps the agents (id, name, number), who is signed in, the conversations
 * and their messages. A message sent on a conversation is delivered to the inbox of every other
 * member that is signed in, or kept until that member signs in. It never answers by itself: agents
 * and messages come only from its users (the app's client, or a test acting as another agent).
 * Every answer arrives later on the main looper, as a network reply would. */
package com.ss.stalk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class STalkServer {

    /** An answer of the server: result on success, otherwise null and the error message. */
    public interface Reply<T> {
        void onReply(T result, String error);
    }

    /** Receives the messages that reach one signed-in agent. */
    public interface Inbox {
        void onMessage(Message message);
    }

    public static final class Agent {
        public final String uid;
        public final String name;
        public final String number;

        Agent(String uid, String name, String number) {
            this.uid = uid;
            this.name = name;
            this.number = number == null ? "" : number;
        }
    }

    public static final class Message {
        public final String conversationId;
        public final String fromUid;
        public final String text;
        public final long time;

        Message(String conversationId, String fromUid, String text, long time) {
            this.conversationId = conversationId;
            this.fromUid = fromUid;
            this.text = text;
            this.time = time;
        }
    }

    private static STalkServer instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Agent> agents = new LinkedHashMap<>();
    private final Map<String, Inbox> inboxes = new HashMap<>();
    private final Map<String, List<String>> members = new HashMap<>();
    private final Map<String, List<Message>> messages = new HashMap<>();
    private final Map<String, List<Message>> pending = new HashMap<>();
    private int nextId = 1;

    private STalkServer() {
    }

    public static synchronized STalkServer getInstance() {
        if (instance == null) instance = new STalkServer();
        return instance;
    }

    /** Signs an agent up: a new agent with a new id. */
    public synchronized Agent register(String name, String number) {
        Agent agent = new Agent("agent" + (nextId++), name, number);
        agents.put(agent.uid, agent);
        return agent;
    }

    /** Signs in the agent of that name, signing it up first when the name is new. */
    public void signIn(final String name, final Reply<Agent> reply) {
        final Agent agent;
        synchronized (this) {
            Agent found = null;
            if (name != null && !name.isEmpty()) {
                found = find("name", name);
                if (found == null) found = register(name, "");
            }
            agent = found;
        }
        answer(reply, agent, agent == null ? "no agent name" : null);
    }

    /** Signs the agent out: nothing more reaches its inbox until it signs in again. */
    public synchronized void signOut(String uid) {
        inboxes.remove(uid);
    }

    /** Sets the inbox of a signed-in agent and hands it the messages kept for it. */
    public void setInbox(String uid, Inbox inbox) {
        List<Message> kept;
        synchronized (this) {
            if (inbox == null) {
                inboxes.remove(uid);
                return;
            }
            inboxes.put(uid, inbox);
            kept = pending.remove(uid);
        }
        if (kept != null) {
            for (Message m : kept) deliver(inbox, m);
        }
    }

    /** Looks an agent up by "uid", "name" or "number" (name ignoring case). */
    public void findAgent(String key, String value, Reply<Agent> reply) {
        Agent agent;
        synchronized (this) {
            agent = find(key, value);
        }
        answer(reply, agent, agent == null ? "agent not found" : null);
    }

    private Agent find(String key, String value) {
        if (value == null || value.isEmpty()) return null;
        for (Agent a : agents.values()) {
            if ("uid".equals(key) && a.uid.equals(value)) return a;
            if ("name".equals(key) && a.name.equalsIgnoreCase(value)) return a;
            if ("number".equals(key) && a.number.equals(value)) return a;
        }
        return null;
    }

    /** The id of the conversation between two agents (the same whichever side opens it). */
    public static String conversationIdOf(String uid, String peerUid) {
        return uid.compareTo(peerUid) <= 0 ? uid + ":" + peerUid : peerUid + ":" + uid;
    }

    /** Opens (or reopens) the conversation of a signed-in agent with another agent. */
    public void openConversation(String uid, String peerUid, Reply<String> reply) {
        String id = null;
        String error = null;
        synchronized (this) {
            if (!inboxes.containsKey(uid)) {
                error = "not signed in";
            } else if (peerUid == null || !agents.containsKey(peerUid)) {
                error = "agent not found";
            } else {
                id = conversationIdOf(uid, peerUid);
                if (!members.containsKey(id)) {
                    members.put(id, new ArrayList<>(Arrays.asList(uid, peerUid)));
                    messages.put(id, new ArrayList<Message>());
                }
            }
        }
        answer(reply, id, error);
    }

    /**
     * Sends a text from a member of a conversation; every other member gets it in its inbox, or
     * when it next signs in.
     */
    public void send(String conversationId, String fromUid, String text, Reply<Message> reply) {
        Message message = null;
        String error = null;
        List<Object[]> deliveries = new ArrayList<>();
        synchronized (this) {
            List<String> who = members.get(conversationId);
            if (who == null || !who.contains(fromUid)) {
                error = "no such conversation";
            } else {
                message = new Message(conversationId, fromUid, text, System.currentTimeMillis());
                messages.get(conversationId).add(message);
                for (String uid : who) {
                    if (uid.equals(fromUid)) continue;
                    Inbox inbox = inboxes.get(uid);
                    if (inbox != null) {
                        deliveries.add(new Object[]{inbox, message});
                    } else {
                        List<Message> kept = pending.get(uid);
                        if (kept == null) {
                            kept = new ArrayList<>();
                            pending.put(uid, kept);
                        }
                        kept.add(message);
                    }
                }
            }
        }
        for (Object[] d : deliveries) deliver((Inbox) d[0], (Message) d[1]);
        answer(reply, message, error);
    }

    /** Every message of a conversation, oldest first. */
    public synchronized List<Message> getMessages(String conversationId) {
        List<Message> list = messages.get(conversationId);
        return list == null ? Collections.<Message>emptyList() : new ArrayList<>(list);
    }

    /** Forgets every agent, conversation and message. */
    public synchronized void reset() {
        agents.clear();
        inboxes.clear();
        members.clear();
        messages.clear();
        pending.clear();
        nextId = 1;
    }

    private void deliver(final Inbox inbox, final Message message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                inbox.onMessage(message);
            }
        });
    }

    private <T> void answer(final Reply<T> reply, final T result, final String error) {
        if (reply == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) reply.onReply(null, error);
                else reply.onReply(result, null);
            }
        });
    }
}
