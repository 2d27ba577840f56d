/*
 * Implements every level method of MessageHandler2 by funnelling it into report, so a subclass
 * only has to supply report. For each of the six levels, the one-, two- and three-argument forms
 * fill the missing locator or throwable with null and call the four-argument form. That form wraps
 * the message in the matching LogMessage subclass. Overriding a four-argument method therefore
 * changes all four variants of its level, since the shorter ones reach it through this.
 */
package com.norlator.util.logging;

import de.jaltalio.cs.uebb.tools.message.Locator;

public abstract class AbstractMessageHandler implements MessageHandler2{
   
	
	/**
	 * There are no options to set up here; a subclass that has options overrides this.
	 */
	@Override
	public void initOptions(){
		
	}
	
	
	
    @Override
    public void debug(Object msg) {
        // Passes null for both locator and throwable, so the message is reported with no source
        // position and no cause.
        this.debug(msg, null, null);
    }
    
    @Override
    public void debug(Object msg, Locator locator) {
        this.debug(msg, locator, null);
    }
    
    @Override
    public void debug(Object msg, Throwable t) {
        this.debug(msg, null, t);
    }
    
    @Override
    public void debug(Object msg, Locator locator, Throwable t) {
        // Debug messages leave this class only here; the Debug constructor fixes the level at
        // DEBUG, and the subclass's report decides whether the message is shown or dropped.
        this.report(new LogMessage.Debug(locator, msg, t));
    }
    
    @Override
    public void log(Object msg) {
        this.log(msg, null, null);
    }
    
    @Override
    public void log(Object msg, Locator locator) {
        this.log(msg, locator, null);
    }
    
    @Override
    public void log(Object msg, Throwable t) {
        this.log(msg, null, t);
    }
    
    @Override
    public void log(Object msg, Locator locator, Throwable t) {
        this.report(new LogMessage.Log(locator, msg, t));
    }
    
    @Override
    public void hint(Object msg) {
        this.hint(msg, null, null);
    }
    
    @Override
    public void hint(Object msg, Locator locator) {
        this.hint(msg, locator, null);
    }
    
    @Override
    public void hint(Object msg, Throwable t) {
        this.hint(msg, null, t);
    }
    
    @Override
    public void hint(Object msg, Locator locator, Throwable t) {
        this.report(new LogMessage.Hint(locator, msg, t));
    }
    
    @Override
    public void warning(Object msg) {
        this.warning(msg, null, null);
    }
    
    @Override
    public void warning(Object msg, Locator locator) {
        this.warning(msg, locator, null);
    }
    
    @Override
    public void warning(Object msg, Throwable t) {
        this.warning(msg, null, t);
    }
    
    @Override
    public void warning(Object msg, Locator locator, Throwable t) {
        this.report(new LogMessage.Warning(locator, msg, t));
    }
    
    @Override
    public void error(Object msg) {
        this.error(msg, null, null);
    }
    
    @Override
    public void error(Object msg, Locator locator) {
        this.error(msg, locator, null);
    }
    
    @Override
    public void error(Object msg, Throwable t) {
        this.error(msg, null, t);
    }
    
    @Override
    public void error(Object msg, Locator locator, Throwable t) {
        // LogMessage.Error is the nested message class, distinct from java.lang.Error, which
        // LogMessage itself extends.
        this.report(new LogMessage.Error(locator, msg, t));
    }
    
    @Override
    public void failure(Object msg) {
        this.failure(msg, null, null);
    }
    
    @Override
    public void failure(Object msg, Locator locator) {
        this.failure(msg, locator, null);
    }
    
    @Override
    public void failure(Object msg, Throwable t) {
        this.failure(msg, null, t);
    }
    
    @Override
    public void failure(Object msg, Locator locator, Throwable t) {
        // A null msg is accepted; LogMessage then hands a null detail message to its superclass.
        this.report(new LogMessage.Failure(locator, msg, t));
    }
    
}
