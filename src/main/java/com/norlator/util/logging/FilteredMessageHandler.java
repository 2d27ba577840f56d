package com.norlator.util.logging;

/**
 * Handler forward only messages with a minimum given level.
 *
 */
public class FilteredMessageHandler extends DelegateMessageHandler {

	private final int minLevel;
	
	public FilteredMessageHandler(MessageHandler handler, int minLevel) {
		super(handler);
		this.minLevel = minLevel;
	}

    
    @Override
    public void report(LogMessage msg) {
    	// Inclusive: a message at exactly minLevel is forwarded to whatever delegate is current.
    	if ( msg.getLevel() >= minLevel ) {
    		super.report(msg);
    	}
    }
    
}
