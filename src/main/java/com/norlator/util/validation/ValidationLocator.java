package com.norlator.util.validation;

/**
 * Marks an object that tells where a validation error has occurred (see
 * ValidationResult.getLocator()).
 */
public interface ValidationLocator {
}
