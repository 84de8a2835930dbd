/*
 * Maps each of the twenty elbow resurfacing field IDs to the component it belongs to, in two
 * parallel forms: a numeric component type and a component name. Fields are grouped five at a time
 * (size, length, type, style and surface) into proximal head, proximal body, distal head and
 * distal body. Both methods use the same grouping, so a change to one has to be mirrored in the
 * other.
 */
package com.dranora.ortho.joint.elbow.resurface;

import com.dranora.ortho.manufacturer.MfrTemplateDB;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.templatedb.MfrTemplateLib;

public abstract class ElbowRsfTemplateDB extends MfrTemplateDB {

    public ElbowRsfTemplateDB(Product product, MfrTemplateLib tlib) {
        super(product, tlib);
    }

    public ElbowRsfTemplateDB() {
        super();
    }

    /**
     * One type number per component. They are private, so getComponentType is the only way they
     * leave this class.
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
        // A proximal head length ID, for example, returns the proximal head number, 310. Any ID
        // outside these twenty falls to the default and returns -1 instead of throwing, so callers
        // must check for -1.
        switch (fieldID) {
        case ELBOW_RSF_PROX_HEAD_SIZE_ID:
        case ELBOW_RSF_PROX_HEAD_LENGTH_ID:
        case ELBOW_RSF_PROX_HEAD_TYPE_ID:
        case ELBOW_RSF_PROX_HEAD_STYLE_ID:
        case ELBOW_RSF_PROX_HEAD_SURFACE_ID:

            return COMPONENT_IDNUMBER_PROXIMAL_HEAD;

        case ELBOW_RSF_PROX_BODY_SIZE_ID:
        case ELBOW_RSF_PROX_BODY_LENGTH_ID:
        case ELBOW_RSF_PROX_BODY_TYPE_ID:
        case ELBOW_RSF_PROX_BODY_STYLE_ID:
        case ELBOW_RSF_PROX_BODY_SURFACE_ID:

            return COMPONENT_IDNUMBER_PROXIMAL_BODY;

        case ELBOW_RSF_DIST_HEAD_SIZE_ID:
        case ELBOW_RSF_DIST_HEAD_LENGTH_ID:
        case ELBOW_RSF_DIST_HEAD_TYPE_ID:
        case ELBOW_RSF_DIST_HEAD_STYLE_ID:
        case ELBOW_RSF_DIST_HEAD_SURFACE_ID:

            return COMPONENT_IDNUMBER_DISTAL_HEAD;

        case ELBOW_RSF_DIST_BODY_SIZE_ID:
        case ELBOW_RSF_DIST_BODY_LENGTH_ID:
        case ELBOW_RSF_DIST_BODY_TYPE_ID:
        case ELBOW_RSF_DIST_BODY_STYLE_ID:
        case ELBOW_RSF_DIST_BODY_SURFACE_ID:

            return COMPONENT_IDNUMBER_DISTAL_BODY;

        default:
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
        // Uses the same grouping as getComponentType, so an ID that yields 320 there yields
        // "ElbowRsfDistalHead" here. Unknown IDs give "UnknownComponent" rather than an exception.
        switch (fieldID) {
        case ELBOW_RSF_PROX_HEAD_SIZE_ID:
        case ELBOW_RSF_PROX_HEAD_LENGTH_ID:
        case ELBOW_RSF_PROX_HEAD_TYPE_ID:
        case ELBOW_RSF_PROX_HEAD_STYLE_ID:
        case ELBOW_RSF_PROX_HEAD_SURFACE_ID:
            return "ElbowRsfProximalHead";
        case ELBOW_RSF_PROX_BODY_SIZE_ID:
        case ELBOW_RSF_PROX_BODY_LENGTH_ID:
        case ELBOW_RSF_PROX_BODY_TYPE_ID:
        case ELBOW_RSF_PROX_BODY_STYLE_ID:
        case ELBOW_RSF_PROX_BODY_SURFACE_ID:
            return "ElbowRsfProximalBody";
        case ELBOW_RSF_DIST_HEAD_SIZE_ID:
        case ELBOW_RSF_DIST_HEAD_LENGTH_ID:
        case ELBOW_RSF_DIST_HEAD_TYPE_ID:
        case ELBOW_RSF_DIST_HEAD_STYLE_ID:
        case ELBOW_RSF_DIST_HEAD_SURFACE_ID:
            return "ElbowRsfDistalHead";
        case ELBOW_RSF_DIST_BODY_SIZE_ID:
        case ELBOW_RSF_DIST_BODY_LENGTH_ID:
        case ELBOW_RSF_DIST_BODY_TYPE_ID:
        case ELBOW_RSF_DIST_BODY_STYLE_ID:
        case ELBOW_RSF_DIST_BODY_SURFACE_ID:
            return "ElbowRsfDistalBody";
        default:
            return "UnknownComponent";
        }
    }

}
