/*
 * Passes the name constant to the Manufacturer constructor and, when the runtime class has a
 * package, points it at the resource bundle named after that package.
 */
package com.dranora.ortho.manufacturer.permedica;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.ortho.manufacturer.Manufacturer;

public class Permedica extends Manufacturer
{
    public final static transient String MANUFACTURE_NAME = "Permedica";
    private static final transient Version BUILD_ADDED = VersionFactory.createVersion(850, 3);
    
    public Permedica()
    {
        super(MANUFACTURE_NAME);
        // Package is read via getClass(), so a subclass would resolve its own package; a null
        // result skips the bundle step altogether.
        Package x = this.getClass().getPackage();
        if(x != null)
        {
            String name = x.getName();
            try
            {
                // Loads com.dranora.ortho.manufacturer.permedica.ResBundle; a NoSuchMethodError
                // leaves it unset.
                this.setResourceBundle(name + ".ResBundle");
            }
            catch (NoSuchMethodError e1)
            {
            }
        }
    }
}
