/*
 * A single hook that takes a script string from the host to run.
 */
package indi.shinado.piping.bridge;

/**
 * A launcher that runs scripts (pipe://id=N/exe=...) sent by its host.
 */
public interface IScriptExecutor {
    void execute(String script);
}
