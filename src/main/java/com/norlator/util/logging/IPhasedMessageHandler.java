package com.norlator.util.logging;

/**
 * Interface for message handler that are able to deal with different phases in a
 * computation.
 *
 */
public interface IPhasedMessageHandler {
	
    /**
     * Start a (sub)phase of the computation.
     * 
     * @param id a unique, readable id
     * @param description a description of the phase
     * @param workAmount the (estimated) amount of work done in the phase
     */
    void startPhase(String id, String description, int workAmount);
    

}
