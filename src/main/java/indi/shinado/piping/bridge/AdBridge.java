package indi.shinado.piping.bridge;

/**
 * Marks a host that shows ads around the launcher it carries.
 */
public interface AdBridge {
}
