/*
 * Unchecked exception raised for unsupported int keys such as orientations or edges.
 */
package com.dranora.ortho.spine;

public class UnsupportedKeyException extends RuntimeException {
    public UnsupportedKeyException() { }
    public UnsupportedKeyException(String msg) {
        super(msg);
    }
}
