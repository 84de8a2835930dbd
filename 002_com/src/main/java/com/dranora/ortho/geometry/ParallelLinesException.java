/*
 * Geometry failure; package-private constructors limit creation to this package.
 */
package com.dranora.ortho.geometry;

public
class ParallelLinesException extends GeometryException
{
	ParallelLinesException()
		{
		}

	ParallelLinesException(String gripe)
		{
		super(gripe);
		}
}
