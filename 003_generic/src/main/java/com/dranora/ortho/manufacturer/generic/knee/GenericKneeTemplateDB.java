package com.dranora.ortho.manufacturer.generic.knee;

import com.dranora.ortho.manufacturer.KneeTemplateDB;
import com.dranora.ortho.manufacturer.Manufacturer;
import com.dranora.templatedb.MfrTemplateLib;

/**
 * A template database for the total knee.
 */
public class GenericKneeTemplateDB extends KneeTemplateDB {

    /**
     * Creates a GenericKneeTemplateDB associated with the given GenericKnee
     * product and with the given library of templates for the product.
     * 
     * @param product
     *            the GenericKnee product.
     * @param templLib
     *            the object that provides access to the template library.
     */
    public GenericKneeTemplateDB(final GenericKneeProduct product,
            final MfrTemplateLib templLib) {

        super(product, templLib);

        // mLib is set after super(...) returns, wrapping templLib in a GenericKneeTemplateLib,
        // whose constructor scans for templates.
        mLib = new GenericKneeTemplateLib(templLib);

        // Link the prosthesis with the manufacturer and product.
        final Manufacturer mfr = product.getManufacturer();
        // Each template DB holds exactly one prosthesis, tied to the product's manufacturer and to
        // the product.
        final GenericKneeProsthesis prosthesis = new GenericKneeProsthesis(mfr,
                product);
        mProsthesisList.add(prosthesis);
    } // GenericKneeTemplateDB( GenericKneeProduct,MfrTemplateLib )

    /**
     * Creates a {@code GenericKneeTemplateDB} with no initial state.
     */
    public GenericKneeTemplateDB() {

        super();
    } // GenericKneeTemplateDB()

    @Override
    public int getComponentType(final int componentId)
            throws IllegalArgumentException {

        // An unknown ID returns -1 instead of throwing. The type values 3, 4, 5 and 7 must match
        // the part IDs used by GenericKneeTemplateLib.getPartList and scanForTemplates.
        int type = -1;

        switch (componentId) {
        case 2004:
        case 2012:
        case 2013:
        case 2019:
        case 2303:
            type = 3;
            break;
        case 2005:
        case 2020:
        case 2304:
        case 2305:
        case 2306:
        case 2308:
            type = 4;
            break;
        case 2022:
        case 2300:
        case 2307:
            type = 5;
            break;
        case 2301:
            type = 7;
            break;
        default:
            break;
        }

        return type;
    } // getComponentType( int )

    @Override
    public String getComponentName(final int componentId)
            throws IllegalArgumentException {

        // The case groups must stay the same as in getComponentType, and the names must match
        // those passed to scanForParts. An unknown ID gives "UnknownComponent" instead of
        // throwing.
        String ans;
        switch (componentId) {
        case 2004:
        case 2012:
        case 2013:
        case 2019:
        case 2303:
            ans = "Femoral";
            break;

        case 2005:
        case 2020:
        case 2304:
        case 2305:
        case 2306:
        case 2308:
            ans = "TibialBase";
            break;

        case 2022:
        case 2300:
        case 2307:
            ans = "TibialInsert";
            break;

        case 2301:
            ans = "FemoralBearing";
            break;

        default:
            ans = "UnknownComponent";
            break;
        }

        return ans;
    } // getComponentName( int )
} // GenericKneeTemplateDB
