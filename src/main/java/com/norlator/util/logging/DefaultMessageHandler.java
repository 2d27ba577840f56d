package com.norlator.util.logging;

/**
 * A simple message handler that discards messages with a level below the given 
 * threshold.
 * 
 *
 */
public class DefaultMessageHandler extends AbstractMessageHandler{

	/**
	 * Inclusive threshold compared against LogMessageConstants levels 0 to 5.
	 */
	private final int minLevel;
	
	/**
	 * The default HINT threshold drops debug and log messages.
	 */
	public DefaultMessageHandler(){
		this(LogMessage.HINT);
	}

	public DefaultMessageHandler(int minLevel){
		this.minLevel=minLevel;
	}
	
	
	@Override
	public void report(LogMessage msg) {
		if ( msg.getLevel() >= this.minLevel ){
		    System.err.println(msg.toString());
		}
	}

}
