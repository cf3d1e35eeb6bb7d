/*
 * Mutable timing settings held in public fields. Each constructor sets some of them and leaves the
 * rest at the defaults shown.
 */
package com.ss.aris.open.console.text;

/**
 * How a message is typed out: the pause between characters and the pauses before it, at each line
 * break and after it, in milliseconds.
 */
public class TypingOption {

    /**
     * Defaults: 30 ms per character, no pause at the start or finish, and 100 ms at each line
     * break.
     */
    public int speed = 30;
    public int delayOnStart = 0;
    public int delayOnNewLine = 100;
    public int delayOnFinish = 0;
    /**
     * Type the whole text as one piece, line breaks included, instead of line by line.
     */
    public boolean appendString = false;

    public TypingOption() {
    }

    /**
     * Sets only the speed; all delays keep their defaults.
     */
    public TypingOption(int speed) {
        this.speed = speed;
    }

    public TypingOption(int speed, int delayOnStart, int delayOnNewLine, int delayOnFinish) {
        this.speed = speed;
        this.delayOnStart = delayOnStart;
        this.delayOnNewLine = delayOnNewLine;
        this.delayOnFinish = delayOnFinish;
    }
}
