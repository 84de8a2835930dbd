package com.dranora.ortho.manufacturer.generic.shell;

import com.dranora.ortho.manufacturer.HipShellProsthesis;
import com.dranora.ortho.manufacturer.Manufacturer;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.ProsthesisSpec;
import com.dranora.ortho.manufacturer.ProsthesisTemplate;
import com.dranora.ortho.series.TemplatingView;

/**
 * Class Description:   This is a class to hold the implant data and services for the generic
 *                      acetabular cup.
 *
 */
public class GenericShellProsthesis extends HipShellProsthesis {
    /*===============================================================================================
     * CONSTRUCTORS
     *===============================================================================================
    */
    /**
     * Class constructor specifying product and manufacturer.
     * @param manufacturer the manufacturer of this prosthesis' parts.
     * @param product the product of this prosthesis' parts.
     */
    public GenericShellProsthesis(Manufacturer manufacturer, GenericShellProduct product) {
        super(manufacturer, product);
    }

    /**
     * Class constructor - default
     */
    public GenericShellProsthesis() {
    }

    /**
     * Service to return a new prosthesis with the same manufacturer and product.
     * @return a copy of this prosthesis.
     */
    public Prosthesis getCopy() {
        // The copy shares this prosthesis' manufacturer and product and takes nothing else from
        // it. It throws ClassCastException if the product is not a GenericShellProduct.
        return new GenericShellProsthesis(getManufacturer(),
                                          (GenericShellProduct) getProduct());
    }

    /**
     * Service to create the specification for this prosthesis.
     */
    public ProsthesisSpec makeProsthesisSpec() {
        // The spec class here must stay GenericShellProsthesisSpec, since
        // GenericShellDBRecord.matches() accepts no other spec class.
        return new GenericShellProsthesisSpec();
    }

    /**
     * Service to get the name of the prosthesis for the report.
     * @return a String containing the title to show above the component parts in the report.
     */
    public String getReportTitle() {
        return "Generic Acetabular Cup";
    }

    /*===============================================================================================
     * HOST METHODS
     *===============================================================================================
    */
    /**
     * Service to make a template for a component of the device.
     * @param view the view where the template will run.
     * @param side a String naming the component to template.
     * @return an object defined by the generic Prosthesis interface linked to the view.
     */
    protected ProsthesisTemplate makeTemplate(TemplatingView view, String side) {
        // Only the exact name "Acetabular" gets the generic shell template; any other name goes to
        // the base class. A null side throws NullPointerException.
        if (side.equals("Acetabular")) {
            return new GenericShellTemplate(view, this);
        } else {
            return super.makeTemplate(view, side);
        }
    }
}
