package com.norlator.util.logging;

/**
 * A message handler that does not process messages.
 * 
 *
 */
public class NullMessageHandler extends AbstractMessageHandler{

	/**
	 * Discards every message, so all inherited level methods are no-ops too.
	 */
	@Override
	public void report(LogMessage msg) {
	}
}
