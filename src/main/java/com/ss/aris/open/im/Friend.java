/*
 * A chat contact stored as an ActiveAndroid model in the "Friend" table, holding the agent's id,
 * display name and phone number, all three as plain strings.
 */
package com.ss.aris.open.im;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * An agent the user has found to chat with, kept in the "Friend" table so the chat pipe lists it
 * again after a restart.
 */
@Table(name = "Friend")
public class Friend extends Model {

    /**
     * The agent's id on the chat service.
     */
    @Column(name = "uId")
    public String uId;

    @Column(name = "name")
    public String name;

    /**
     * The agent's phone number, empty when unknown.
     */
    @Column(name = "number")
    public String number;

    /**
     * ActiveAndroid builds rows it reads through a no-argument constructor; the fields start empty
     * rather than null.
     */
    public Friend() {
        this("", "", "");
    }

    public Friend(String uId, String name, String number) {
        this.uId = uId;
        this.name = name;
        this.number = number;
    }
}
