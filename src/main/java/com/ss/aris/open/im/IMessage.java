package com.ss.aris.open.im;

/**
 * A message that reached the signed-in agent.
 */
public interface IMessage {
}
