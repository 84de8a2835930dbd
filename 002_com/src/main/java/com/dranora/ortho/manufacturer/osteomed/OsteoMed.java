/*
 * Creates a Manufacturer from the name constant and then sets its resource bundle to one named
 * after the class's own package.
 */
package com.dranora.ortho.manufacturer.osteomed;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.ortho.manufacturer.Manufacturer;

public class OsteoMed extends Manufacturer
{
	public static final transient String MANUFACTURE_NAME = "OsteoMed";
	private static final transient Version BUILD_ADDED = VersionFactory.createVersion(903, 0); 
	
	public OsteoMed()
	{
		super(MANUFACTURE_NAME);
        Package x = this.getClass().getPackage();
        // The guard skips the bundle if getPackage returns null; a NoSuchMethodError from the
        // setter is likewise caught and ignored.
        if (x != null)
        {
            String name = x.getName();
            try
            {
                // Resolves to com.dranora.ortho.manufacturer.osteomed.ResBundle.
                this.setResourceBundle(name + ".ResBundle");
            }
            catch (NoSuchMethodError err)
            {
            }
        }
	}
}
