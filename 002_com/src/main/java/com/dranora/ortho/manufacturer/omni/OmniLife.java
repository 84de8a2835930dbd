/*
 * Creates a Manufacturer with the name constant and, if its package is known, sets the resource
 * bundle to that package name followed by ".ResBundle".
 */
package com.dranora.ortho.manufacturer.omni;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.ortho.manufacturer.Manufacturer;

public class OmniLife extends Manufacturer
{
    public final static transient String MANUFACTURE_NAME = "OMNI Life Science";
    private static final transient Version BUILD_ADDED = VersionFactory.createVersion(500, 145);
    
    public OmniLife()
    {
        super(MANUFACTURE_NAME);
        // Taken from getClass(), so a subclass would resolve its own package rather than this one.
        Package x = this.getClass().getPackage();
        if(x != null)
        {
            String name = x.getName();
            try
            {
                // The bundle is com.dranora.ortho.manufacturer.omni.ResBundle.
                this.setResourceBundle(name + ".ResBundle");
            }
            catch (NoSuchMethodError e1)
            {
            }
        }
    }
}
