/*
 * Creates the "Encore" manufacturer; the constructor passes the name to Manufacturer, then tries
 * to attach a bundle, ending silently on a null package or a NoSuchMethodError.
 */
package com.dranora.ortho.manufacturer.encore;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.ortho.manufacturer.Manufacturer;

/**
 * Manufacturer whose texts come from com.dranora.ortho.manufacturer.encore.ResBundle, derived
 * from the class's package.
 */
public class Encore
	extends Manufacturer
{
	public static final transient String MANUFACTURE_NAME = "Encore";
	private static final transient Version BUILD_ADDED = VersionFactory.createVersion(228, 5);
	
	
	public Encore() {
		super(MANUFACTURE_NAME);

		// now initialize the resource bundle
		final Class tClazz = this.getClass();
		// getClass() returns the runtime class, so a subclass would look up the bundle in its own
		// package instead of this one.
		final Package tPack = tClazz.getPackage();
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
