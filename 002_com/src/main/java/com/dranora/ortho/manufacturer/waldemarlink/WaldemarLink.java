package com.dranora.ortho.manufacturer.waldemarlink;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.ortho.manufacturer.Manufacturer;

/**
 * Manufacturer entry whose bundle name comes from this class's package, so the ResBundle must live
 * in that package.
 */
public class WaldemarLink extends Manufacturer  {

    /** manufacture name */
    public static final transient String MANUFACTURE_NAME = "Waldemar Link";

    /** version this manufacturer package was added */
    private static final transient Version BUILD_ADDED = VersionFactory.createVersion(228, 5);

    public WaldemarLink() {
        super(MANUFACTURE_NAME);
            
        //For getResourceBundle call
        Class<?> cls = getClass();
        Package pkg = cls.getPackage();
        // When getPackage() returns null, no bundle is set and construction still completes.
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
