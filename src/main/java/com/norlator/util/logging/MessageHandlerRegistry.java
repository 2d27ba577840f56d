package com.norlator.util.logging;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stores currently active message handler that can be used e.g. during the
 * initialization. This may or may not be used.
 * 
 */
public class MessageHandlerRegistry {

    /**
     * Set semantics: adding an equal handler twice keeps one entry.
     */
    private static final HashSet<MessageHandler> handlers = new HashSet<MessageHandler>();

    public static synchronized void addMessageHandler(MessageHandler mh) {
        handlers.add(mh);
    }

    public static synchronized void removeMessageHandler(MessageHandler mh) {
        handlers.remove(mh);
    }

    public static synchronized Set<MessageHandler> getMessageHandlers() {
        // Returns a read-only snapshot, so callers can iterate without the lock and later changes
        // don't show in it.
        HashSet<MessageHandler> copy = new HashSet<MessageHandler>(handlers);
        return Collections.unmodifiableSet(copy);
    }

}
