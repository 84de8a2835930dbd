package com.dranora.orthovet.trauma.plates.tplo;

import com.dranora.env.typelists.ProsthesisType;
import com.dranora.ortho.manufacturer.Manufacturer;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.ortho.manufacturer.ProsthesisPanel;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.trauma.plates.PlateProsthesis;

/**
 * Base for TPLO plates. Concrete subclasses supply manufacturer and product data, and all of them
 * report the same prosthesis type and use TPLOProsthesisPanelVET.
 */
public abstract class TPLOProsthesisVET extends PlateProsthesis {

    /**
     * Create a prosthesis for the given manufacturer and product.
     */
    public TPLOProsthesisVET(Manufacturer manufacturer, Product product) {
        super(manufacturer, product);
    }

    /**
     * The standard no-argument constructor.
     */
    public TPLOProsthesisVET() {
    }

    /**
     * Get the <tt>ProsthesisType</tt> represented by this <tt>Prosthesis</tt>.
     *
     * @return  the <tt>ProsthesisType</tt> represented by this <tt>Prosthesis</tt>
     */
    public ProsthesisType getProsthesisType() {
        // Fixed for the whole TPLO hierarchy, so a subclass does not need to override this.
        return ProsthesisType.TPLO_KNEE_PLATE_VET;
    }

    /**
     * Construct an appropriate instance of a specific <tt>ProsthesisPanel()</tt>.
     *
     * @param   view            the <tt>TemplatingView</tt> that this panel will display
     * 
     * @return  an appropriate instance of a <tt>ProsthesisPanel()</tt>
     */
    protected ProsthesisPanel makeProsthesisPanel(TemplatingView view, boolean restrictLists, String systemText) {
        // restrictLists becomes the panel's enableLists argument, and systemText becomes its
        // prosthesis text.
        return new TPLOProsthesisPanelVET(this, view, restrictLists, systemText);
    }
}
