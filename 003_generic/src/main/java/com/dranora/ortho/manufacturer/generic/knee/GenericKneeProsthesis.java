package com.dranora.ortho.manufacturer.generic.knee;

import com.dranora.ortho.manufacturer.KneeProsthesis;
import com.dranora.ortho.manufacturer.Manufacturer;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.ProsthesisSpec;

/**
 * GenericKneeProsthesis is a generic prosthesis.
 * 
 * @see Prosthesis
 */
public class GenericKneeProsthesis extends KneeProsthesis {

    private static final double TIBIAL_BASE_THICKNESS = 9.0; // 9mm

    private static final double FEMORAL_BEARING_THICKNESS = 8.5; // 8.5mm

    /**
     * Create a new <code>GenericKneeProsthesis</code> object.
     * 
     * @param device
     *            The <code>Manufacturer</code> of this implant.
     * @param prod
     *            The product to which this implant belongs.
     */
    public GenericKneeProsthesis(final Manufacturer device,
            final GenericKneeProduct prod) {

        super(device, prod);
    } // GenericKneeProsthesis( Manufacturer,GenericKneeProduct )

    /**
     * Creates a prosthesis with no initial state.
     */
    public GenericKneeProsthesis() {

        super();
    } // GenericKneeProsthesis()

    // /////////////////////////////////////////////////////////
    // Prosthesis methods
    // /////////////////////////////////////////////////////////

    @Override
    public Prosthesis getCopy() {
        // Only the manufacturer and product are passed to the copy; no other state of this object
        // goes with it. The cast throws ClassCastException if the product is not a
        // GenericKneeProduct.
        final Prosthesis copy = new GenericKneeProsthesis(getManufacturer(),
                (GenericKneeProduct) getProduct());
        return copy;
    } // getCopy()

    @Override
    public ProsthesisSpec makeProsthesisSpec() {
        return new GenericKneeProsthesisSpec();
    } // makeProsthesisSpec()

    // /////////////////////////////////////////////////////////
    // KneeProsthesis methods
    // /////////////////////////////////////////////////////////

    public double getThicknessMM(final int componentId) {
        // Takes the component types from GenericKneeTemplateDB.getComponentType: 3 (Femoral) and 7
        // (FemoralBearing) give 8.5 mm, and 4 (TibialBase) and 5 (TibialInsert) give 9 mm. Any
        // other value throws, including the -1 returned for an unknown component ID.
        switch (componentId) {
        case 3:
        case 7:
            return GenericKneeProsthesis.FEMORAL_BEARING_THICKNESS;
        case 4:
        case 5:
            return GenericKneeProsthesis.TIBIAL_BASE_THICKNESS;
        default:
            throw new IllegalArgumentException(new StringBuffer(
                    "GenericKneeProsthesis.getThicknessMM( ").append(
                    componentId).append(") unexpected component ID").toString());
        }
    } // getThicknessMM( int )

    public String getReportTitle() {
        return "Generic Total Knee";
    } // getReportTitle()
} // GenericKneeProsthesis
