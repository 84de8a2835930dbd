/*
 * Geometry failure with optional message, created only by this package's code.
 */
package com.dranora.ortho.geometry;

public
class RegressionException extends GeometryException
{
	RegressionException()
		{
		}

	RegressionException(String gripe)
		{
		super(gripe);
		}
}
