/*
 * Creates the "DePuy" manufacturer and sets its resource bundle from the class's package name,
 * tolerating a null package or a missing setter.
 */
package com.dranora.ortho.manufacturer.depuy;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.ortho.manufacturer.Manufacturer;

public class DePuy
	extends Manufacturer
{
	public static final transient String MANUFACTURE_NAME = "DePuy";
	private static final transient Version BUILD_ADDED = VersionFactory.createVersion(228, 5);
	
	
	public DePuy() {
		// Java requires this call first, so the superclass constructor receives the name before
		// the bundle is assigned below.
		super(MANUFACTURE_NAME);

		// now initialize the resource bundle
		final Class tClazz = this.getClass();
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
