package com.dranora.ortho.manufacturer.unitedortho;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.ortho.manufacturer.Manufacturer;

/**
 * Manufacturer entry whose bundle is named after this class's package plus ".ResBundle".
 */
public class UnitedOrtho extends Manufacturer  {

    /** manufacture name */
    public static final transient String MANUFACTURE_NAME = "United Orthopedic";

    /** version this manufacturer package was added */
    private static final transient Version BUILD_ADDED = VersionFactory.createVersion(800, 1);

    public UnitedOrtho() {
        super(MANUFACTURE_NAME);
            
        //For getResourceBundle call
        Class<?> cls = getClass();
        Package pkg = cls.getPackage();
        // A null package skips setting the bundle; the name from MANUFACTURE_NAME is still passed
        // to the superclass.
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
