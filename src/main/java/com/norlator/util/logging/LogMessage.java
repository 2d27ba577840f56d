/*
 * Represents one log entry as an unchecked java.lang.Error carrying a level from
 * LogMessageConstants, an optional source Locator, the original message object and an optional
 * cause. Each nested subclass fixes the level. Its constructors fill a missing locator or cause
 * with null before reaching the four-argument constructor, which rejects levels outside MIN_LEVEL
 * to MAX_LEVEL. Because no stack is captured, a message is cheap to create, and it can be thrown
 * or passed to a MessageHandler; toString gives the printed one-line form.
 */
package com.norlator.util.logging;

import com.norlator.util.Util;

import de.jaltalio.cs.uebb.tools.message.Locator;

import java.net.URL;
import java.util.Date;

/**
 * [implementation] Generic representation of a message to be logged.
 * 
 */
public abstract class LogMessage extends java.lang.Error implements LogMessageConstants{

    /**
     * Indexes levelString; the constructor keeps it within 0..5, so toString cannot index past the
     * six entries.
     */
    private int level;
    protected Locator locator;
    /**
     * Keeps the original object so handlers can tell messages apart by type, while the superclass
     * holds only its toString form.
     */
    protected Object message;
    
    
    private static final long serialVersionUID = 8628830547677542860L;

    
    /**
     * 
     * @param level the level of the message.
     * @param locator a source reference, or <code>null</code>
     * @param message the message object, typically a string (see toString()), 
     *        or an object that allows later differentiation.
     */
    protected LogMessage(int level, Locator locator, Object message){
        this(level, locator, message, null);
    }
    
    protected LogMessage(int level, Locator locator, Object message, Throwable t){
        // The super call must come first, so the level is checked only after the Throwable is
        // built; a null message gives a null detail message rather than the string "null".
        super((message != null) ? message.toString() : (String)message, t);
        this.message=message;
        // For example, level 6 or -1 throws IllegalArgumentException whose text is just "6" or
        // "-1".
        if (level < MIN_LEVEL || level > MAX_LEVEL){
            throw new IllegalArgumentException(""+level);
        }
        this.level=level;
        this.locator=locator;
    }
    
    public Object getLogMessage(){
        return message;
    }
    
    public int getLevel(){
        return this.level;
    }
    
    /**
     * 
     * @return the source locator associated with this message. Can be null.
     */
    public Locator getLocator(){
        return this.locator;
    }
    
    @Override
    public String toString(){
    	// Example: no locator, level WARNING and message "x" give "warning: x"; a cause appends a
    	// newline and the text from Util.throwable2String.
    	String s = 
          (this.locator != null ? this.locator + ": " : "") +
          levelString[level] + ": " + this.getMessage() + 
          ( this.getCause() != null ? "\n" + Util.throwable2String(this.getCause()) : ""); 
        return s;
    }
    
    /**
     * don't fill stack trace for message objects
     */
    @Override
    public synchronized Throwable fillInStackTrace(){
        // Returning this without recording the call stack keeps message creation cheap.
        return this;
        
    }
    
    public static class Debug extends LogMessage{
        public Debug(Object message){
            this(null, message);
        }
        
        public Debug(Locator locator, Object message){
            super(DEBUG, locator, message);
        }
        
        public Debug(Locator locator, Object message, Throwable t){
            super(DEBUG, locator, message, t);
        }
    }
    
    public static class Log extends LogMessage{
        /**
         * Zero means no time stamp; Log(Object) and the throwable constructor leave it at 0.
         */
        private long time=0;
        public Log(Object message){
            this(null, message, null);
        }
        public Log(Locator locator, Object message){
            // Stamps the current time, unlike Log(Object), which leaves the message unstamped.
            this(locator, System.currentTimeMillis(), message);
        }
        public Log(long time, Object message){
            this(null, time, message);
        }        
        public Log(Locator locator, long time, Object message){
            this(locator, message, null);
            // Set only after the delegated constructor returns, since this(...) must be the first
            // statement.
            this.time=time;
        }
        public Log(Locator locator, Object message, Throwable t){
            super(LOG, locator, message, t);
        }
        
        @Override
        public String toString(){
            
        	// The word "log" replaces the level name, a bracketed date appears only when time is
        	// nonzero, and the cause is not printed. Example: no locator, time 0 and message "m"
        	// give "log : m".
        	return 
              (this.locator != null ? this.locator + ": " : "") +
              "log " +
              (this.time != 0 ? "["+new Date(time)+"]" : "")+
              ": " + this.getMessage();
        
        }
        
        public long getTime(){
            return this.time;
        }
    }
    
    public static class Hint extends LogMessage{
        public Hint(Object message){
            this(null, message);
        }
        public Hint(Locator locator, Object message){
            this(locator, message, null);
        }
        public Hint(Locator locator, Object message, Throwable t){
            super(HINT, locator, message, t);
        }
    }
    
    public static class Warning extends LogMessage{
    	/**
    	 * Stays 0 unless the constructor taking an int group sets it.
    	 */
    	private int group;
        public Warning(Object message){
            this(null, message);
        }
        public Warning(Locator locator, Object message){
            this(locator, message, 0);
        }
        public Warning(Locator locator, Object message, int group){
            this(locator, message, null);
            this.group=group;
        }
        public Warning(Locator locator, Object message, Throwable t){
            super(WARNING, locator, message, t);
        }
        public int getGroup(){
        	return this.group;
        }
        
    }
    
    public static class Error extends LogMessage{
        public Error(Object message){
            this(null, message);
        }
        public Error(Locator locator, Object message){
            this(locator, message, null);
        }
        public Error(Locator locator, Object message, Throwable t){
            super(ERROR, locator, message, t);
        }
    }
    
    public static class Failure extends LogMessage{
        
        public Failure(Throwable t){
            // The throwable's own text becomes the message, so a throwable whose getMessage is
            // null yields a null message.
            this(null, t.getMessage(), t);
        }

        public Failure(Object message){
            this(null, message);
        }
        public Failure(URL url, Throwable t){
            // The throwable is both the message object and the cause, so the detail text is the
            // throwable's toString; a null url leaves the locator null.
            this(
            		((url != null)?new Locator(url.toExternalForm()):null),
            		t, t);
        }
        public Failure(Locator locator, Object message){
            this(locator, message, null);
        }
        public Failure(Locator locator, Object message, Throwable t){
            super(FAILURE, locator, message, t);
        }
    }
    
}
