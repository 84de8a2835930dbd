/*
 * Unchecked base for geometry errors; constructors are package-private, so only this package
 * creates them.
 */
package com.dranora.ortho.geometry;

public abstract class GeometryException extends RuntimeException {

	GeometryException() {
	}

	GeometryException(String gripe) {
		super(gripe);
	}

}
