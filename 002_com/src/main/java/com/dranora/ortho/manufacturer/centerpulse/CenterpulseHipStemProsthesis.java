/*
 * Abstract hip stem base for this manufacturer that reuses HipStemProsthesis and adds the shared
 * disclaimer to each prosthesis panel it creates.
 */
package com.dranora.ortho.manufacturer.centerpulse;

import com.dranora.ortho.manufacturer.HipStemProsthesis;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.ortho.manufacturer.ProsthesisPanel;
import com.dranora.ortho.series.TemplatingView;

abstract public class CenterpulseHipStemProsthesis extends HipStemProsthesis {

    /**
     * Accepts only a Centerpulse manufacturer, which ties each subclass instance to that
     * manufacturer type.
     */
    public CenterpulseHipStemProsthesis(final Centerpulse aManufacturer, final Product aProduct) {
        super(aManufacturer, aProduct);
    }

    public CenterpulseHipStemProsthesis() {
    }

    /**
     * Routes through the inherited overload with Centerpulse.DISCLAIMER, so subclasses need no
     * panel code of their own.
     */
    @Override
    public ProsthesisPanel makeProsthesisPanel(final TemplatingView view, final boolean enableLists) {
        return makeProsthesisPanel(view, enableLists, Centerpulse.DISCLAIMER);
    }
}
