/*
 * Creates the Manufacturer with the name constant and derives a resource bundle base name from the
 * package of the object's runtime class.
 */
package com.dranora.ortho.manufacturer.medartis;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.ortho.manufacturer.Manufacturer;

public class Medartis extends Manufacturer
{
	public final static transient String MANUFACTURE_NAME = "Medartis";
	private static final transient Version BUILD_ADDED = VersionFactory.createVersion(500, 148);

	public Medartis()
	{
		super(MANUFACTURE_NAME);
		// Because getClass is used, a subclass in another package would resolve its own package's
		// bundle instead.
		Package x = this.getClass().getPackage();
		if(x != null)
		{
			String name = x.getName();
			try
			{
				// The name comes out as com.dranora.ortho.manufacturer.medartis.ResBundle.
				this.setResourceBundle(name + ".ResBundle");
			}
			catch (NoSuchMethodError e1)
			{
			}
		}
	}
}
