package com.dranora.ortho.joint.elbow.resurface;

import com.dranora.ortho.manufacturer.MfrTemplateDB;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.templatedb.MfrTemplateLib;

/**
 * Maps the elbow spec field IDs to the component each one describes.
 */
public abstract class ElbowRsfTemplateDB extends MfrTemplateDB {

    public ElbowRsfTemplateDB(Product product, MfrTemplateLib tlib) {
        super(product, tlib);
    }

    public ElbowRsfTemplateDB() {
        super();
    }

    /**
     * These are the component IDNumbers returned by getComponentType. Each block of five field IDs
     * maps to one of them.
     */
    private final static int COMPONENT_IDNUMBER_PROXIMAL_HEAD = 310;
    private final static int COMPONENT_IDNUMBER_PROXIMAL_BODY = 311;
    private final static int COMPONENT_IDNUMBER_DISTAL_HEAD = 320;
    private final static int COMPONENT_IDNUMBER_DISTAL_BODY = 322;

    /*****************************************************************
     * Returns the component type for a particular field.
     *
     * @param fieldID The prosthesis field code.
     *
     * @return The component type (IDNumber) for the field, or -1 if unknown.
     */
    @Override
    public int getComponentType(int fieldID) throws IllegalArgumentException {
        // Field IDs come in blocks of five, matching ElbowRsfProsthesisSpec: 2650–2654 proximal
        // head, 2655–2659 proximal body, 2660–2664 distal head, 2665–2669 distal body.
        switch (fieldID) {
        case 2650:
        case 2651:
        case 2652:
        case 2653:
        case 2654:

            return COMPONENT_IDNUMBER_PROXIMAL_HEAD;

        case 2655:
        case 2656:
        case 2657:
        case 2658:
        case 2659:

            return COMPONENT_IDNUMBER_PROXIMAL_BODY;

        case 2660:
        case 2661:
        case 2662:
        case 2663:
        case 2664:

            return COMPONENT_IDNUMBER_DISTAL_HEAD;

        case 2665:
        case 2666:
        case 2667:
        case 2668:
        case 2669:

            return COMPONENT_IDNUMBER_DISTAL_BODY;

        default:
            // Unknown IDs, including the offset measures 2670 and 2671, give -1 rather than an
            // exception.
            return -1;
        }
    }

    /*****************************************************************
     * Returns the component name for a particular field.
     *
     * @param fieldID The prosthesis field code.
     *
     * @return The component name for the field.
     */
    @Override
    public String getComponentName(int fieldID) throws IllegalArgumentException {
        // Uses the same blocks as getComponentType, so the two must change together.
        switch (fieldID) {
        case 2650:
        case 2651:
        case 2652:
        case 2653:
        case 2654:
            return "ElbowRsfProximalHead";
        case 2655:
        case 2656:
        case 2657:
        case 2658:
        case 2659:
            return "ElbowRsfProximalBody";
        case 2660:
        case 2661:
        case 2662:
        case 2663:
        case 2664:
            return "ElbowRsfDistalHead";
        case 2665:
        case 2666:
        case 2667:
        case 2668:
        case 2669:
            return "ElbowRsfDistalBody";
        default:
            // Unknown IDs get this name rather than an exception.
            return "UnknownComponent";
        }
    }

}
