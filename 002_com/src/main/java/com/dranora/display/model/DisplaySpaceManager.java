package com.dranora.display.model;

import com.pellarix.common.env.MTLDisposable;
import com.dranora.ortho.geometry.OVTransform;

/**
 * Holds the transform between user space and display coordinates.
 */
public class DisplaySpaceManager implements MTLDisposable {

    private OVTransform mUser2Display = new OVTransform();

    /**
     * Holds nothing that needs releasing, so disposal does nothing.
     */
    public void dispose() {
    }
}
