/*
 * Creates the "Finsbury" manufacturer and sets its resource bundle from a fixed string.
 */
package com.dranora.ortho.manufacturer.finsbury;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.ortho.manufacturer.Manufacturer;

public class Finsbury
	extends Manufacturer
{
	public static final transient String MANUFACTURE_NAME = "Finsbury";
	private static final transient Version BUILD_ADDED = VersionFactory.createVersion(800, 1);
	
	
	public Finsbury() {
		super(MANUFACTURE_NAME);
		
		// The name is hard-coded, with no null-package check and no NoSuchMethodError catch, so
		// any error from this call escapes the constructor.
		this.setResourceBundle("com.dranora.ortho.manufacturer.finsbury.ResBundle");
	}
}
