package com.norlator.util.logging;

import de.jaltalio.cs.uebb.tools.message.Locator;

/**
 * Extended message handler interface with variants to directly log at different
 * levels.
 *
 */
public interface MessageHandler2 extends MessageHandler{
    
    /**
     * handle (report) a debug message (programming info).
     * @param msg the log message
     */
    void debug(Object msg);
    
    /**
     * handle (report) a debug message (programming info).
     * @param msg the log message
     */
    void debug(Object msg, Throwable t);
    
    /**
     * handle (report) a debug message (programming info).
     * @param msg the log message
     * @param location a source code locator (maybe <code>null</code>)
     */
    void debug(Object msg, Locator location);
    
    /**
     * handle (report) a debug message (programming info).
     * @param msg the log message
     * @param location a source code locator (maybe <code>null</code>)
     * @param t an associated exception
     */
    void debug(Object msg, Locator location, Throwable t);
    
    /**
     * Just a plain loggin message.
     * @param msg the log message
     */
    void log(Object msg);
    
    /**
     * Just a plain loggin message.
     * @param msg the log message
     */
    void log(Object msg, Throwable t);
    
    /**
     * Just a plain loggin message.
     * @param msg the log message
     * @param location a source code locator (maybe <code>null</code>)
     */
    void log(Object msg, Locator location);
    
    /**
     * Just a plain loggin message.
     * @param msg the log message
     * @param location a source code locator (maybe <code>null</code>)
     * @param t an associated exception
     */
    void log(Object msg, Locator location, Throwable t);
    
    /**
     * handle (report) info messages.
     * @param msg the log message
     */
    void hint(Object msg);
    
    /**
     * handle (report) info messages.
     * @param msg the log message
     */
    void hint(Object msg, Throwable t);
    
    /**
     * handle (report) info messages.
     * @param msg the log message
     * @param location a source code locator (maybe <code>null</code>)
     */
    void hint(Object msg, Locator location);
    
    /**
     * handle (report) info messages.
     * @param msg the log message
     * @param location a source code locator (maybe <code>null</code>)
     * @param t an associated exception
     */
    void hint(Object msg, Locator location, Throwable t);
    
    /**
     * handle (report) warning messages.
     * @param msg the log message
     */
    void warning(Object msg);
    
    /**
     * handle (report) warning messages.
     * @param msg the log message
     */
    void warning(Object msg, Throwable t);
    
    /**
     * handle (report) warning messages.
     * @param msg the log message
     * @param location a source code locator (maybe <code>null</code>)
     */
    void warning(Object msg, Locator location);
    
    /**
     * handle (report) warning messages.
     * @param msg the log message
     * @param location a source code locator (maybe <code>null</code>)
     * @param t an associated exception
     */
    void warning(Object msg, Locator location, Throwable t);
    
    /**
     * handle (report) error messages.
     * @param msg the log message
     */
    void error(Object msg);
    
    /**
     * handle (report) error messages.
     * @param msg the log message
     */
    void error(Object msg, Throwable t);
    
    /**
     * handle (report) error messages.
     * @param msg the log message
     * @param location a source code locator (maybe <code>null</code>)
     */
    void error(Object msg, Locator location);
    
    /**
     * handle (report) error messages.
     * @param msg the log message
     * @param location a source code locator (maybe <code>null</code>)
     * @param t an associated exception
     */
    void error(Object msg, Locator location, Throwable t);
    
    /**
     * handle (report) failure messages.
     * @param msg the log message
     */
    void failure(Object msg);
    
    /**
     * handle (report) failure messages.
     * @param msg the log message
     */
     void failure(Object msg, Throwable t);
    
    /**
     * handle (report) failure messages.
     * @param msg the log message
     * @param location a source code locator (maybe <code>null</code>)
     */
    void failure(Object msg, Locator location);
    
    /**
     * handle (report) failure messages.
     * @param msg the log message
     * @param location a source code locator (maybe <code>null</code>)
     * @param t an associated exception
     */
    void failure(Object msg, Locator location, Throwable t);
    
}
