/*
 * Logging contract with separate error and debug channels for the socket classes.
 */
package app.raldelin.io.service.socket;

public interface ILogger {
    void error(String string);
    void debug(String string);
}
