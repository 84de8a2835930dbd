package com.dranora.ortho.manufacturer.tecres;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.ortho.manufacturer.Manufacturer;

/**
 * Manufacturer entry that takes its resource bundle from this class's own package, so moving the
 * class changes which bundle is looked up.
 */
public class Tecres extends Manufacturer  {

    /** manufacture name */
    public static final transient String MANUFACTURE_NAME = "Tecres";

    /** version this manufacturer package was added */
    private static final transient Version BUILD_ADDED = VersionFactory.createVersion(850, 151);

    public Tecres() {
        super(MANUFACTURE_NAME);
            
        //For getResourceBundle call
        Class<?> cls = getClass();
        Package pkg = cls.getPackage();
        // getPackage() can return null, and then no resource bundle is set.
        if (pkg != null) {
            String pkgName = pkg.getName();
            try {
                setResourceBundle(pkgName + ".ResBundle");
            } catch (NoSuchMethodError e) {
                //Swallow, probably don't have a resource bundle for this package
            }
        }
    }

  
    /**
     * isVenusCompatible
     * @return boolean
     */
    public boolean isVenusCompatable() {
        // Always false for this manufacturer.
        return false;
      
    }

}
