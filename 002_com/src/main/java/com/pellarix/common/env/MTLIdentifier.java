package com.pellarix.common.env;

/**
 * An object that can name and describe itself, for example in logs and lists.
 */
public interface MTLIdentifier
{
    /**
     * @return the short name identifying this object
     */
    String getIDName();

    /**
     * @return a human readable description of this object
     */
    String getIDDescription();
}
