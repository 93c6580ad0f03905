/*
 * Writes progress lines to standard out, prefixed with the current Date's toString, and error
 * lines unchanged to standard error.
 */
package be.ixrotor.util.general;

import be.ixrotor.util.interfaces.Logger;

import java.util.Date;

/**
 * This Logger prints timed messages to standard out and errors to standard error.
 */
public class DefaultOutputLoggerImplementation implements Logger {

    public void logTime(String aMessage) {
        System.out.println(new Date() + ": " + aMessage);
    }

    public void logExceptionalEvent(String aMessage) {
        System.err.println(aMessage);
    }
}
