package com.dranora.ortho.manufacturer.zimmer;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.ortho.manufacturer.Manufacturer;

/**
 * Manufacturer entry; moving the class to another package changes the ResBundle name it looks up.
 */
public class Zimmer extends Manufacturer  {

    /** manufacture name */
    public static final transient String MANUFACTURE_NAME = "Zimmer";

    /** version this manufacturer package was added */
    private static final transient Version BUILD_ADDED = VersionFactory.createVersion(228, 5);

    public Zimmer() {
        super(MANUFACTURE_NAME);
            
        //For getResourceBundle call
        Class<?> cls = getClass();
        Package pkg = cls.getPackage();
        // When getPackage() returns null, no bundle is set at all.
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
