package com.norlator.util;

/**
 * Serving declaring both {@link FileProcessor} and {@link FileProcessorFilter}
 * as implementing some kind of <b>common supertype</b> of type
 * {@link FileProcessorBase}
 */
interface FileProcessorBase {

}
