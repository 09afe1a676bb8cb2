/*
 * Log sink contract pairing level-tagged writes with per-category error and fallback policies.
 */
package app.logging;

public interface Logger {
    void write(LogLevel level, String tag, int errorCode, String message, String errMsg);
    boolean isEnabled();
    OnErrorMode getErrorPolicy(String category);
    OnErrorMode getFallbackPolicy(String category);
}
