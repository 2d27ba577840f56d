package com.norlator.util.logging;

/**
 * Take cares about processing log messages
 * @see LogMessage
 *
 */
/**
 * Process log messages (and maybe do some other things, like, add a spy etc.
 */
public interface MessageHandler{
    
    /**
     * handle (report) a message
     * @param msg the log message
     */
    void report(LogMessage msg);
    
    /**
     * Initialize option etc.
     */
    void initOptions();
    
}
