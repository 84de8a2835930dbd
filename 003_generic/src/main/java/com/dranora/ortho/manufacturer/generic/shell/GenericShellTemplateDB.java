package com.dranora.ortho.manufacturer.generic.shell;

import com.dranora.ortho.manufacturer.MfrTemplateDB;
import com.dranora.templatedb.MfrTemplateLib;

/**
 * Class Description:   Class to define the template database for the generic acetabular shell
 *                      product.
 *
 */
public class GenericShellTemplateDB extends MfrTemplateDB {
    /*===============================================================================================
     * CONSTRUCTORS
     *===============================================================================================
    */
    /**
     * Class constructor initializing the GenericShellTemplateDB.
     * @param product the product of these resources.
     * @param lib the template library of the manufacturer.
     */
    public GenericShellTemplateDB(GenericShellProduct product, MfrTemplateLib lib) {
      // The base constructor runs first. The library it holds is then replaced with a
      // GenericShellTemplateLib, which scans its templates while it is being built.
      super(product, lib);

      // make the library
      mLib = new GenericShellTemplateLib(lib);


      // add the generic shell prosthesis to the ProsthesisList
      mProsthesisList.add(new GenericShellProsthesis(product.getManufacturer(),
                                                     product));
    }

    /**
     * Class constructor - default
     */
    public GenericShellTemplateDB() {
    }

    /*===============================================================================================
     * ABSTRACT METHOD OVERRIDES
     *===============================================================================================
    */
    /**
     * Service to find the appropriate category for a prosthesis component type.
     * @param partNumber the identification value of a part.
     * @return the component type, or -1 when the part is unknown.
     */
    public int getComponentType(int partNumber) throws IllegalArgumentException {
        // Part numbers 2000, 2001 and 2011 map to component type 2. Any other number returns -1
        // and throws nothing.
        switch (partNumber) {
            case 2000:
            case 2001:
            case 2011:
                return 2;

            default:

                return -1;
        }
    }

    /**
     * Service to find the appropriate prosthesis component name for a prosthesis component code.
     * @param componentID the identification value of a part.
     * @return a String with the name of the component, or "UnknownComponent" when the part is
     *               unknown.
     */
    public String getComponentName(int componentID) throws IllegalArgumentException {
        switch (componentID) {

            // This list must stay in step with getComponentType(): the parts with type 2 are the
            // ones named "Shell".
            case 2000:
            case 2001:
            case 2011:
                return "Shell";


            default:
                return "UnknownComponent";
        }
    }
}
