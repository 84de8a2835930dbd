package com.dranora.ortho.manufacturer.whiteside;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.ortho.manufacturer.Manufacturer;

/**
 * Manufacturer entry; renaming or moving its package also changes the ResBundle name it requests.
 */
public class Whiteside extends Manufacturer  {

    /** manufacture name */
    public static final transient String MANUFACTURE_NAME = "Whiteside";

    /** version this manufacturer package was added */
    private static final transient Version BUILD_ADDED = VersionFactory.createVersion(228, 5);

    public Whiteside() {
        super(MANUFACTURE_NAME);
            
        //For getResourceBundle call
        Class<?> cls = getClass();
        Package pkg = cls.getPackage();
        // A null package skips setting the bundle; the superclass still receives MANUFACTURE_NAME.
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
