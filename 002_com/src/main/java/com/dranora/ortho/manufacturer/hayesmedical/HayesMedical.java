/*
 * Creates the "HayesMedical" manufacturer and assigns a resource bundle by a literal name rather
 * than from the class's package.
 */
package com.dranora.ortho.manufacturer.hayesmedical;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.ortho.manufacturer.Manufacturer;

public class HayesMedical
	extends Manufacturer
{
	public static final transient String MANUFACTURE_NAME = "HayesMedical";
	private static final transient Version BUILD_ADDED = VersionFactory.createVersion(500, 100);
	
	public HayesMedical() {
		// The superclass constructor runs first; the bundle call after it has no null-package or
		// error handling.
		super(MANUFACTURE_NAME);
		
		// now initialize the resource bundle
		this.setResourceBundle("com.dranora.ortho.manufacturer.hayesmedical.ResBundle");
	}
}
