package com.dranora.display.model;

import com.dranora.display.api.Displayable;

/**
 * Capability of receiving Displayables added by a paste operation.
 */
public interface CopyPasteable {

    /**
     * Add a Displayable to a CopyPasteable object as a result of a paste operation.
     *
     * @param displayable The newly deployed objects that results from the paste operation.
     */
    int addDisplayable(Displayable displayable);

    /**
     * Release whatever this object holds; it is not used afterwards.
     */
    void dispose();
}
