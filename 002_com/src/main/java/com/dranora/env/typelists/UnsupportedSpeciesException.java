package com.dranora.env.typelists;

/**
 * Checked exception: callers must catch or declare it.
 */
public class UnsupportedSpeciesException extends Exception {

    /**
     * Creates a new instance of <code>UnsupportedSpeciesException</code> without detail message.
     */
    public UnsupportedSpeciesException() {
    }

    /**
     * Constructs an instance of <code>UnsupportedSpeciesException</code> with the specified detail message.
     *
     * @param msg the detail message.
     */
    public UnsupportedSpeciesException(String msg) {
        super(msg);
    }
}
