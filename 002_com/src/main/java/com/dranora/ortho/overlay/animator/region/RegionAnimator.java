package com.dranora.ortho.overlay.animator.region;

import com.dranora.display.api.Displayable;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.animator.displayable.AnimateableDisplayableAccessor;

/**
 * An overlay item that follows a displayable partner and shows its region.
 */
public interface RegionAnimator extends Displayable{

    /**
     * Updates the region animator
     */
    public void update();

    /**
     * Sets this region animator visible
     * @param visible  <code>true</code> iff the region animator is
     * to be visible
     */
    public void setVisible(boolean visible);

    /**
     * Gets the help context for this region animator
     * @return the help context
     */
    public HelpContext getHelpContext();

    /**
     * The boundary used for hit testing.
     */
    Boundary getBoundary();
    /**
     * Sets the region animator's displayable partner.
     * @param partner the displayable partner
     */
    void setAnimateableDisplayableAccessor(AnimateableDisplayableAccessor partner);
}
