/*
 * Hands the name constant to the Manufacturer constructor, then derives a resource bundle base
 * name by appending ".ResBundle" to the package name.
 */
package com.dranora.ortho.manufacturer.osteoimplant;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.ortho.manufacturer.Manufacturer;

public class OsteoImplant extends Manufacturer
{
	public static final transient String MANUFACTURE_NAME = "OsteoImplant";
	private static final transient Version BUILD_ADDED = VersionFactory.createVersion(228, 5);
	
	public OsteoImplant()
	{
		super(MANUFACTURE_NAME);
        Package x = this.getClass().getPackage();
        // A null package, which getPackage is allowed to return, means no bundle is set, without
        // any exception.
        if (x != null)
        {
            String name = x.getName();
            try
            {
                // The name is com.dranora.ortho.manufacturer.osteoimplant.ResBundle.
                this.setResourceBundle(name + ".ResBundle");
            }
            catch (NoSuchMethodError err)
            {
            }
        }
	}
}
