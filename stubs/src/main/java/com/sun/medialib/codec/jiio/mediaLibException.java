// Stands in for mediaLib's com.sun.medialib.codec.jiio.mediaLibException (native library, not obtainable).
package com.sun.medialib.codec.jiio;

/**
 * A mediaLib codec failure; the library check only makes one to see that the class loads.
 */
public class mediaLibException extends Exception {

    public mediaLibException() {
        super();
    }
}
