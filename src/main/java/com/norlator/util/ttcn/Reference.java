package com.norlator.util.ttcn;

/**
 * Marking interface for references inside the AST.
 */
public interface Reference {

}
