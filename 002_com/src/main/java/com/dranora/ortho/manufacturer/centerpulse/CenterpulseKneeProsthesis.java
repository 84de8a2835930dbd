/*
 * Abstract knee base for this manufacturer: it inherits KneeProsthesis and overrides panel
 * creation to pass in Centerpulse.DISCLAIMER.
 */
package com.dranora.ortho.manufacturer.centerpulse;

import com.dranora.ortho.manufacturer.KneeProsthesis;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.ortho.manufacturer.ProsthesisPanel;
import com.dranora.ortho.series.TemplatingView;

abstract public class CenterpulseKneeProsthesis extends KneeProsthesis {

    public CenterpulseKneeProsthesis(final Centerpulse aManufacturer, final Product aProduct) {
        super(aManufacturer, aProduct);
    }

    /**
     * Relies on the superclass's no-argument constructor, leaving manufacturer and product as that
     * constructor sets them.
     */
    public CenterpulseKneeProsthesis() {
    }

    /**
     * Every concrete knee subclass gets disclaimer panels through this override unless it
     * overrides makeProsthesisPanel itself.
     */
    @Override
    public ProsthesisPanel makeProsthesisPanel(final TemplatingView view, final boolean enableLists) {
        return makeProsthesisPanel(view, enableLists, Centerpulse.DISCLAIMER);
    }
}
