package com.norlator.util.logging;

/**
 * Message handler that forwards messages to a given handler. The receiver may be 
 * exchanged later.
 * 
 */
public class DelegateMessageHandler extends AbstractMessageHandler{

    /**
     * Not final, so setHandler may replace it; a null handler makes report throw
     * NullPointerException.
     */
    private MessageHandler handler;
    
    public DelegateMessageHandler(MessageHandler handler) {
        this.handler = handler;
    }
    
    @Override
    public void report(LogMessage msg) {
        handler.report(msg);
    }

    /**
     * Takes effect for the next report call.
     */
    public void setHandler(MessageHandler handler) {
        this.handler = handler;
    }
    
    public MessageHandler getHandler() {
        return handler;
    }
    
}
