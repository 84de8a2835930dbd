package com.dranora.ortho.wizard.osteotomy;

/**
 * Class <code>OsteotomyException</code> is {@link Exception} extended to report problems in the
 * creation and use of Osteotomy inner classes.
 */
public class OsteotomyException extends Exception {

    /**
     *
     * @param s the message.
     */
    public OsteotomyException(final String s) {
        // Only a message is kept; no cause is chained.
        super(s);
    }
}
