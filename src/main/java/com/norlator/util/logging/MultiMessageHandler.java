/*
 * Passes each report and initOptions call to every handler given at construction, in array order;
 * a handler that throws stops delivery to the handlers after it.
 */
package com.norlator.util.logging;

/**
 * Multiplexer that forwards messages to multiple other handlers.
 * 
 */
public class MultiMessageHandler implements MessageHandler {

    private MessageHandler[] handlers;

    public MultiMessageHandler(MessageHandler... handlers) {
        this.handlers = handlers;
    }

    @Override
    public void initOptions() {
        for (MessageHandler handler : handlers) {
            handler.initOptions();
        }
    }

    @Override
    public void report(LogMessage msg) {
        for (MessageHandler handler : handlers) {
            handler.report(msg);
        }
    }

}
