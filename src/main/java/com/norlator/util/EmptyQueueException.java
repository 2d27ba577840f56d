package com.norlator.util;

/**
 * Exception, thrown when an empty queue is polled.
 */
public class EmptyQueueException extends RuntimeException {

}
