// Stands in for mediaLib's com.sun.medialib.codec.jiio.Util (native library, not obtainable).
package com.sun.medialib.codec.jiio;

/**
 * Present only so that the library check finds the package; the program calls none of it.
 */
public final class Util {

    private Util() {
    }
}
