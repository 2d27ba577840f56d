package com.norlator.util.logging;

public interface LogMessageConstants {
    
	/**
	 * Levels rise with severity; handlers keep messages with level greater than or equal to their
	 * threshold.
	 */
	public final int MIN_LEVEL=0;
	
    public final int DEBUG=0;
    public final int LOG=1;
    
    public final int HINT=2;    // important information, like phases
    
    public final int WARNING=3; // indicating something goes wrong but not fatal
    public final int ERROR=4;   // indicating something goes or went terribly wrong
    
    public final int FAILURE=5; // indicating fatal failure
    
    public final int MAX_LEVEL=5;

    
    /**
     * Indexed by level, so the order must match DEBUG to FAILURE and the length must be MAX_LEVEL
     * + 1.
     */
    public final String[] levelString={
    		"debug","log","hint","warning","error","failure"
    };
    
}
