package com.dranora.property;

/**
 * Thrown when a property key is not supported by a container, or a value does
 * not suit its key (wrong class, outside the allowed range). It is unchecked:
 * callers do not catch it, and a bad default value fails the key's construction.
 */
public class PropertyException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public PropertyException(String message) {
        super(message);
    }

    /**
     * @param message description of the problem
     * @param cause   the failed cast of the value to the class the key requires
     */
    public PropertyException(String message, ClassCastException cause) {
        super(message, cause);
    }
}
