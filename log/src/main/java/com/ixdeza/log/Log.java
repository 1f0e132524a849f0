package com.ixdeza.log;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logging class.
 *
 */
public class Log {
    public static final int LEVEL_NO_LOG = 0;
    public static final int LEVEL_ERROR = 1;
    public static final int LEVEL_WARNING = 2;
    public static final int LEVEL_INFO = 3;
    public static final int LEVEL_DEBUG = 4;
    public static final int LEVEL_VERBOSE = 5;

    private static int debugMode = LEVEL_INFO;

    /**
     * Messages go to the "global" logger and reach the root handlers by parent propagation. It
     * sets no level of its own here, so the root level set in setDebugMode does the filtering.
     */
    private static final Logger LOG = Logger.getLogger("global");
    private static final ExtendedSimpleFormatter FORMATTER = new ExtendedSimpleFormatter();

    static {
        // Runs before any message is logged: it installs the single handler, then the INFO
        // threshold.
        setHandler(new StdHandler());
        setDebugMode(Log.LEVEL_INFO);
    }

    /**
     * Removes every root handler, including the JDK default console handler, so each message is
     * printed only once. All handlers share FORMATTER.
     */
    public static void setHandler(Handler handler) {
        Logger rootLogger = Logger.getLogger("");
        Handler[] handlers = rootLogger.getHandlers();
        for (Handler h : handlers) {
            rootLogger.removeHandler(h);
        }
        handler.setFormatter(FORMATTER);
        rootLogger.addHandler(handler);
    }

    /**
     * Attaches a handler to the Log.
     *
     * @param handler The handler to attach.
     */
    public static void addHandler(Handler handler) {
        // Unlike setHandler, this keeps existing handlers, so a message reaches each of them.
        Logger rootLogger = Logger.getLogger("");
        handler.setFormatter(FORMATTER);
        rootLogger.addHandler(handler);
    }

    /**
     * Gets the debug level.
     *
     * @return The debug level.
     */
    public static int getDebugMode() {
        return debugMode;
    }

    /**
     * Adds a message to the debug log. This method should be used to log exception and errors which have impact on the flow of the program.
     *
     * @param msg    The message content of the debug.
     */
    public static void e(String msg) {
        log(LEVEL_ERROR, msg);
    }

    /**
     * Adds a message to the debug log. This method should be used to log exception and errors which have impact on the flow of the program.
     *
     * @param msg    The message content of the debug.
     * @param thrown The throwable to log.
     */
    public static void e(String msg, Throwable thrown) {
        log(LEVEL_ERROR, msg, thrown);
    }

    /**
     * Adds a message to the debug log. This method should be used to log potential error situation which have no impact on the flow or are solved already.
     *
     * @param msg    The message content of the debug.
     */
    public static void w(String msg) {
        log(LEVEL_WARNING, msg);
    }

    /**
     * Adds a message to the debug log. This method should be used to log potential error situation which have no impact on the flow or are solved already.
     *
     * @param msg    The message content of the debug.
     * @param thrown The throwable to log.
     */
    public static void w(String msg, Throwable thrown) {
        log(LEVEL_WARNING, msg, thrown);
    }

    /**
     * Adds a message to the debug log. This method should be used to log informations that are not irregulate but are no error (like login data received or something).
     *
     * @param msg    The message content of the debug.
     */
    public static void i(String msg) {
        log(LEVEL_INFO, msg);
    }

    /**
     * Adds a message to the debug log. This method should be used for any debug information, like values of object states or other debug informations.
     *
     * @param msg    The message content of the debug.
     */
    public static void d(String msg) {
        log(LEVEL_DEBUG, msg);
    }

    public static void d(String msg, Throwable thrown) {
        log(LEVEL_DEBUG, msg, thrown);
    }

    /**
     * Adds a message to the debug log. This method should be used for any debug information, like value of object states or other debug information.
     *
     * @param msg    The message content of the debug.
     */
    public static void v(String msg) {
        log(LEVEL_VERBOSE, msg);
    }

    private static void setLevel(Level level) {
        Logger.getLogger("").setLevel(level);
    }

    /**
     * Set the debug mode level which lets the system filter the debug messages and determines the amount of informations in which the developer should be furnished
     *
     * @param newDebugMode The new debug mode level.
     */
    public static void setDebugMode(int newDebugMode) {
        // Values outside LEVEL_ERROR..LEVEL_VERBOSE, LEVEL_NO_LOG included, change debugMode but
        // leave the root level as it was.
        debugMode = newDebugMode;
        // Now filter out all messages of lesser priority
        switch (debugMode) {
            case LEVEL_ERROR:
                setLevel(Level.SEVERE);
                break;
            case LEVEL_WARNING:
                setLevel(Level.WARNING);
                break;
            case LEVEL_INFO:
                setLevel(Level.INFO);
                break;
            // d() logs at CONFIG, so this threshold lets debug messages through. v() logs at FINE,
            // which only the LEVEL_VERBOSE threshold of FINEST passes.
            case LEVEL_DEBUG:
                setLevel(Level.CONFIG);
                break;
            case LEVEL_VERBOSE:
                setLevel(Level.FINEST);
                break;
            default:
                break;
        }
    }

    private static void log(int value, String msg) {
        log(value, msg, null);
    }

    /**
     * An unknown value drops the message with no output.
     */
    private static void log(int value, String msg, Throwable thrown) {
        // Select the appropriate log type
        switch (value) {
            case LEVEL_VERBOSE:
                if (thrown == null) {
                    LOG.log(Level.FINE, msg);
                } else {
                    LOG.log(Level.FINE, msg, thrown);
                }
                break;
            case LEVEL_INFO:
                if (thrown == null) {
                    LOG.log(Level.INFO, msg);
                } else {
                    LOG.log(Level.INFO, msg, thrown);
                }
                break;
            case LEVEL_DEBUG:
                if (thrown == null) {
                    LOG.log(Level.CONFIG, msg);
                } else {
                    LOG.log(Level.CONFIG, msg, thrown);
                }
                break;
            case LEVEL_WARNING:
                if (thrown == null) {
                    LOG.log(Level.WARNING, msg);
                } else {
                    LOG.log(Level.WARNING, msg, thrown);
                }
                break;
            case LEVEL_ERROR:
                if (thrown == null) {
                    LOG.log(Level.SEVERE, msg);
                } else {
                    LOG.log(Level.SEVERE, msg, thrown);
                }
                break;
            default:
                break;
        }// switch
    }
}
