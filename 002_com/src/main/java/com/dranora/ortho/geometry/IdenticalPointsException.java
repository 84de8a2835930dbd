/*
 * Unchecked error thrown when coincident points leave an angle or line undefined.
 */
package com.dranora.ortho.geometry;

public class IdenticalPointsException extends GeometryException {

	IdenticalPointsException() {
		super();
	}

	IdenticalPointsException(String gripe) {
		super(gripe);
	}

}
