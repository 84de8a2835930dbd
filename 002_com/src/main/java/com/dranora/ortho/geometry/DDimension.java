package com.dranora.ortho.geometry;

import java.awt.Dimension;

/**
  * A double version of Dimension for expressing as floating point numbers
  */

public class DDimension extends GDimension {

	public DDimension() {
	}

	// construction
	public DDimension(final Dimension mDim) {
		this(mDim.getWidth(), mDim.getHeight());
	}

	// construction
	public DDimension(final DDimension mDim) {
		super(mDim);
	}

	// construction
	public DDimension(final double w, final double h) {
		super(w, h);
	}

	/**
	 * @return 'D' as this is a double dimension
	 *@see GDimension
	 */
	@Override
	char getType() {
		// Type code that distinguishes this double dimension from other GDimension kinds.
		return 'D';
	}

	//equality testing
	@Override
	public boolean equals(final Object o) {
		// A DDimension equals only another DDimension. The superclass compares the values.
		boolean retVal = false;
		if (o instanceof DDimension)
			retVal = super.equals(o);
		return retVal;
	}
}
