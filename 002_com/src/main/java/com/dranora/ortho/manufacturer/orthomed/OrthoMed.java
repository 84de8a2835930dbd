/*
 * Extends ManufacturerVET rather than Manufacturer, passing it the name constant, then sets a
 * resource bundle base name derived from the package of the runtime class.
 */
package com.dranora.ortho.manufacturer.orthomed;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.ortho.manufacturer.ManufacturerVET;

public class OrthoMed extends ManufacturerVET
{
    public final static transient String MANUFACTURE_NAME = "OrthoMed";
    private static final transient Version BUILD_ADDED = VersionFactory.createVersion(850, 3);
    
    public OrthoMed()
    {
        super(MANUFACTURE_NAME);
        Package x = this.getClass().getPackage();
        // getPackage can return null, in which case nothing past this point runs and the
        // constructor ends right after super.
        if(x != null)
        {
            String name = x.getName();
            try
            {
                // Gives com.dranora.ortho.manufacturer.orthomed.ResBundle; a NoSuchMethodError
                // is swallowed.
                this.setResourceBundle(name + ".ResBundle");
            }
            catch (NoSuchMethodError e1)
            {
            }
        }
    }
}
