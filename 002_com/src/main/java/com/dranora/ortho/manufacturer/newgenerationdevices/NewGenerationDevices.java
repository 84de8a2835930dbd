/*
 * Unlike the Manufacturer-based entries, this one extends ManufacturerVET, handing it the name
 * constant and then setting a resource bundle whose base name comes from the runtime class's
 * package.
 */
package com.dranora.ortho.manufacturer.newgenerationdevices;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.ortho.manufacturer.ManufacturerVET;

public class NewGenerationDevices extends ManufacturerVET
{
    public final static transient String MANUFACTURE_NAME = "New Generation Devices";
    private static final transient Version BUILD_ADDED = VersionFactory.createVersion(920, 0);
    
    public NewGenerationDevices()
    {
        super(MANUFACTURE_NAME);
        Package x = this.getClass().getPackage();
        // getPackage may return null; this guard then skips the bundle, so the constructor
        // finishes with no bundle call.
        if (x != null)
        {
            String name = x.getName();
            try
            {
                // Resolves to com.dranora.ortho.manufacturer.newgenerationdevices.ResBundle; a
                // NoSuchMethodError leaves no bundle set.
                this.setResourceBundle(name + ".ResBundle");
            }
            catch (NoSuchMethodError e1)
            {
            }
        }
    }
}
