/*
 * Creates the "Falcon Medical" manufacturer, whose name contains a space unlike its package name,
 * then attaches its package's bundle when it can.
 */
package com.dranora.ortho.manufacturer.falconmedical;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.ortho.manufacturer.Manufacturer;

/**
 * Manufacturer entry whose bundle path follows its package:
 * com.dranora.ortho.manufacturer.falconmedical.ResBundle.
 */
public class FalconMedical
	extends Manufacturer
{
	public static final transient String MANUFACTURE_NAME = "Falcon Medical";
	private static final transient Version BUILD_ADDED = VersionFactory.createVersion(885, 0);
	
	
	public FalconMedical() {
		super(MANUFACTURE_NAME);

		// now initialize the resource bundle
		final Class tClazz = this.getClass();
		final Package tPack = tClazz.getPackage();
		// With no Package from the class loader the bundle name cannot be built, so the bundle is
		// left unset; a NoSuchMethodError below has the same result.
		if(tPack != null) {
			final String tPackName = tPack.getName();
			try {
				this.setResourceBundle(tPackName + ".ResBundle");
			}
			catch(NoSuchMethodError ignored) {
			}
		}
	}
}
