package be.ixrotor.util.interfaces;

/**
 * This interface describes a logger for the progress and the errors of a program.
 */
public interface Logger {

    /**
     * Logs a message with the current time.
     */
    void logTime(String aMessage);

    /**
     * Logs an error.
     */
    void logExceptionalEvent(String aMessage);
}
