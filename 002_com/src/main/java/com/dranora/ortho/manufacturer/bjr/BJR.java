/*
 * Creates a manufacturer entry under its display name and loads the resource bundle found by
 * appending .ResBundle to the runtime class's package.
 */
package com.dranora.ortho.manufacturer.bjr;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.ortho.manufacturer.Manufacturer;

public class BJR extends Manufacturer {

	final public static transient String MANUFACTURE_NAME = "Bone and Joint Research";

	// format of this version is major, minor
	final private static transient Version BUILD_ADDED = VersionFactory.createVersion(885, 0);

	public BJR() {
		super(MANUFACTURE_NAME);

		final Class clazz = getClass();
		final Package pckg = clazz.getPackage();
		// Null package information skips bundle setup entirely, and the constructor still
		// completes normally.
		if(pckg != null) {
			final String pckgName = pckg.getName();
			try {
				setResourceBundle(pckgName + ".ResBundle");
			} catch(final NoSuchMethodError ex) {
				// Ignore
			}
		}
	}
}
