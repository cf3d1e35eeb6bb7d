/*
 * A single hook through which a carried launcher passes event names to its host.
 */
package indi.shinado.piping.bridge;

/**
 * The host reports analytics events for a launcher it carries.
 */
public interface IAnalysisBridge {
    void report(String event);
}
