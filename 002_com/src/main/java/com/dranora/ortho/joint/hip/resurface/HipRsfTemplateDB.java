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

    @Override
    public int getComponentType(int fieldID) throws IllegalArgumentException {
        // Head fields map to component 104 and cup fields to 105. Each list must match
        // getComponentName() and the IDs HipRsfTemplateLib scans for.
        switch (fieldID) {
            // head fields
            case 2501:
            case 2502:
            case 2500:
            case 2504:
            case 2506:
            case 2503:
            case 2505:
                return 104;
            // cup fields
            case 2551:
            case 2552:
            case 2550:
            case 2554:
            case 2556:
            case 2553:
            case 2555:
                return 105;
            default:
                // Unknown field IDs return -1 instead of throwing.
                return -1;
        }
    }

    @Override
    public String getComponentName(int fieldID) throws IllegalArgumentException {
        switch (fieldID) {
            case 2501:
            case 2502:
            case 2500:
            case 2504:
            case 2506:
            case 2503:
            case 2505:
                return "FemRsfHead";
            case 2551:
            case 2552:
            case 2550:
            case 2554:
            case 2556:
            case 2553:
            case 2555:
                return "FemRsfCup";
            default:
                // Unknown IDs return a placeholder name instead of throwing.
                return "UnknownComponent";
        }
    }
}
