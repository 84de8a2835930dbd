/*
 * Maps resurfacing field IDs to the part they describe. Every head field gives component 104 and
 * the name FemRsfHead, and every cup field gives 105 and FemRsfCup. These pairs are the same ones
 * HipRsfTemplateLib.scanForTemplates passes to scanForParts and the IDs its getPartList accepts.
 */
package com.dranora.ortho.joint.hip.resurface;

import com.dranora.ortho.manufacturer.MfrTemplateDB;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.templatedb.MfrTemplateLib;

/**
 * Superclass for hip resurfacing template DB's
 */
public abstract class HipRsfTemplateDB extends MfrTemplateDB {

    public HipRsfTemplateDB(Product p, MfrTemplateLib lib) {
        super(p, lib);
    }

    public HipRsfTemplateDB() {
    }

    /**
     * Any other ID returns -1, and nothing here throws the declared IllegalArgumentException.
     * HipRsfTemplateLib.getPartList reads -1 as all parts, so a caller passing this result on gets
     * every record.
     */
    @Override
    public int getComponentType(int fieldID) throws IllegalArgumentException {
        switch (fieldID) {
            // head fields
            case FEMRSFHEAD_RADIUS_ID:
            case FEMRSFHEAD_COVERAGE_ID:
            case FEMRSFHEAD_SIZE_ID:
            case FEMRSFHEAD_TYPE_ID:
            case FEMRSFHEAD_LENGTH_ID:
            case FEMRSFHEAD_STYLE_ID:
            case FEMRSFHEAD_SURFACE_ID:
                return 104;
            // cup fields
            case FEMRSFCUP_RADIUS_ID:
            case FEMRSFCUP_COVERAGE_ID:
            case FEMRSFCUP_SIZE_ID:
            case FEMRSFCUP_TYPE_ID:
            case FEMRSFCUP_LENGTH_ID:
            case FEMRSFCUP_STYLE_ID:
            case FEMRSFCUP_SURFACE_ID:
                return 105;
            default:
                return -1;
        }
    }

    /**
     * Unknown IDs give the name UnknownComponent instead of an exception. The two names and their
     * ID groups must stay in step with getComponentType and scanForTemplates.
     */
    @Override
    public String getComponentName(int fieldID) throws IllegalArgumentException {
        switch (fieldID) {
            case FEMRSFHEAD_RADIUS_ID:
            case FEMRSFHEAD_COVERAGE_ID:
            case FEMRSFHEAD_SIZE_ID:
            case FEMRSFHEAD_TYPE_ID:
            case FEMRSFHEAD_LENGTH_ID:
            case FEMRSFHEAD_STYLE_ID:
            case FEMRSFHEAD_SURFACE_ID:
                return "FemRsfHead";
            case FEMRSFCUP_RADIUS_ID:
            case FEMRSFCUP_COVERAGE_ID:
            case FEMRSFCUP_SIZE_ID:
            case FEMRSFCUP_TYPE_ID:
            case FEMRSFCUP_LENGTH_ID:
            case FEMRSFCUP_STYLE_ID:
            case FEMRSFCUP_SURFACE_ID:
                return "FemRsfCup";
            default:
                return "UnknownComponent";
        }
    }
}
