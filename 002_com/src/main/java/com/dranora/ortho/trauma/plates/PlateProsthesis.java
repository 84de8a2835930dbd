/*
 * Plate prosthesis with one plate component, ID 1002 under assembly name "Plate", plus the plate's
 * default screw settings. It creates the plate selection panel, and plate templates for that
 * assembly.
 */
package com.dranora.ortho.trauma.plates;

import com.dranora.ortho.manufacturer.Manufacturer;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.ortho.manufacturer.ProsthesisComponent;
import com.dranora.ortho.manufacturer.ProsthesisPanel;
import com.dranora.ortho.manufacturer.ProsthesisTemplate;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.trauma.TraumaProsthesis;

public abstract class PlateProsthesis extends TraumaProsthesis {
    /**
     * The single component every plate prosthesis is built from.
     */
    private static final ProsthesisComponent[] DEFAULT_COMPONENTS = {
            new ProsthesisComponent("Plate", "Plate",
                    1002, true)};

    public PlateProsthesis(Manufacturer manufacturer, Product product) {
        super(manufacturer, product, DEFAULT_COMPONENTS);
    }

    public PlateProsthesis() {
    }

    public ProsthesisPanel makeProsthesisPanel(TemplatingView view, boolean enableLists) {
        // No short header is passed to the panel.
        return makeProsthesisPanel(view, enableLists, null);
    }

    protected ProsthesisPanel makeProsthesisPanel(TemplatingView view, boolean enableLists, String shortHeader) {
        return new PlateProsthesisPanel(this, view, enableLists, shortHeader);
    }

    @Override
    public final String getAssemblyNameForComponent(int componentID) {
        switch (componentID) {
            case 1002:
                return ("Plate");
            default:
                // Any other ID has no assembly name.
                return (null);
        }
    }

    /**
     * Defaults are screw length 10, angle 0, and 20 degrees of angular freedom, returned in
     * radians (about 0.349).
     */
    @Override
    protected double getDefaultScrewLength() {
        return (10);
    }

    @Override
    protected double getDefaultScrewAngle() {
        return (0);
    }

    @Override
    protected double getDefaultScrewAngularFreedom() {
        return (Math.toRadians(20.0));
    }

    @Override
    protected ProsthesisTemplate makeTemplate(TemplatingView view, String assemblyID) {
        // Only the "Plate" assembly gets a template; any other name throws, and a null name throws
        // NullPointerException from equals.
        if (assemblyID.equals("Plate"))
            return (new PlateTemplate(view, assemblyID, this));
        else
            throw new IllegalArgumentException("LargeLCPProsthesis.makeNewTemplate() got unknown assembly name <" + assemblyID + ">");
    }

    @Override
    public int[] getAvailableFields() {
        // The field IDs come from the plate spec class as a whole, not from this instance.
        return (PlateProsthesisSpec.getAvailableFields());
    }
}
