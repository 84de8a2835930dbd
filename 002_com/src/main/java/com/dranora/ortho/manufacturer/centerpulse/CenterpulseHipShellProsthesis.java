/*
 * Abstract hip shell base for this manufacturer: it keeps all of HipShellProsthesis and only
 * changes panel creation so every panel carries Centerpulse.DISCLAIMER.
 */
package com.dranora.ortho.manufacturer.centerpulse;

import com.dranora.ortho.manufacturer.HipShellProsthesis;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.ortho.manufacturer.ProsthesisPanel;
import com.dranora.ortho.series.TemplatingView;

abstract public class CenterpulseHipShellProsthesis extends HipShellProsthesis {

    public CenterpulseHipShellProsthesis(final Centerpulse aManufacturer, final Product aProduct) {
        super(aManufacturer, aProduct);
    }

    /**
     * Leaves manufacturer and product to the superclass's no-argument constructor.
     */
    public CenterpulseHipShellProsthesis() {
    }

    /**
     * Delegates to the inherited three-argument overload, which concrete subclasses reach unless
     * they override this again.
     */
    @Override
    public ProsthesisPanel makeProsthesisPanel(final TemplatingView view, final boolean enableLists) {
        return makeProsthesisPanel(view, enableLists, Centerpulse.DISCLAIMER);
    }
}
