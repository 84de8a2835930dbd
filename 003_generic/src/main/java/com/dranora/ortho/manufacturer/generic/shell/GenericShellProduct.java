package com.dranora.ortho.manufacturer.generic.shell;

import com.dranora.ortho.manufacturer.Manufacturer;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.ortho.manufacturer.generic.GenericManufacturer;
import com.dranora.templatedb.MfrTemplateLib;

/**
 * Class Description:   Product for the generic acetabular shell, holding its template database
 *                      and prosthesis list.
 *
 */
public class GenericShellProduct extends Product {
/*============================= Constructors ====================================================*/

    /**
     * Class constructor.
     * @param lib the template library to define the products and implant objects.
     * @param manufacturer the generic manufacturer of this product.
     */
    public GenericShellProduct(MfrTemplateLib lib, GenericManufacturer manufacturer) {
        // The cast picks the Manufacturer overload. Without it, this call would choose this same
        // constructor again and recurse until the stack overflows.
        this(lib, (Manufacturer) manufacturer);
    }

    /**
     * Class constructor.
     * @param lib the template library to define the products and implants.
     * @param manufacturer the manufacturer of this product.
     */
    public GenericShellProduct(MfrTemplateLib lib, Manufacturer manufacturer) {
        // Order matters: the template database is built after the base constructor, and the
        // prosthesis list is then read from that database, so the list holds the prosthesis the
        // database added.
        super(lib, manufacturer);

        // set the template database
        mTemplateDB = new GenericShellTemplateDB(this, lib);

        // set the list of prostheses
        mProsthesisList = mTemplateDB.getProsthesisList();
    }

    /**
     * Class constructor - default
     */
    public GenericShellProduct() {
    }
}
