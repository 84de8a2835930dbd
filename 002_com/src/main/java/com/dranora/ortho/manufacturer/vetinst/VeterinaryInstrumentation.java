package com.dranora.ortho.manufacturer.vetinst;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.ortho.manufacturer.ManufacturerVET;

/**
 * Veterinary manufacturer: it extends ManufacturerVET rather than Manufacturer, and its bundle is
 * named after this class's package.
 */
public class VeterinaryInstrumentation extends ManufacturerVET {

    /** manufacture name */
    public static final transient String MANUFACTURE_NAME = "Veterinary Instrumentation";

    /** version this manufacturer package was added */
    private static final transient Version BUILD_ADDED = VersionFactory.createVersion(800, 1);

    /** 
     * Manufacturer.
     */
    public VeterinaryInstrumentation() {
        super(MANUFACTURE_NAME);
            
        //For getResourceBundle call
        Class<?> cls = getClass();
        Package pkg = cls.getPackage();
        // A null package means no bundle is set; the rest of construction is unaffected.
        if (pkg != null) {
            String pkgName = pkg.getName();
            try {
                setResourceBundle(pkgName + ".ResBundle");
            } catch (NoSuchMethodError e) {
                //Swallow, probably don't have a resource bundle for this package
            }
        }
    }
  
}
