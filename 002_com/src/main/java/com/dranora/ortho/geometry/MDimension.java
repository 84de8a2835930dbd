package com.dranora.ortho.geometry;

/** An MDimension is a two-dimensional size measurement of type 'M'. */
public class MDimension extends GDimension {

	/** Creates an instance of MDimension with default values.*/
	public MDimension() {
		super();
	}

	/** Creates an instance of MDimension with the supplied values.*/
	public MDimension(double w, double h) {
		super(w, h);
	}
	/** A "copy constructor".*/
	public MDimension(MDimension mDim) {
		super(mDim);
	}

	char getType() {
		return('M');
	}
	
	/**
	 * Anything that is not an MDimension is never equal, even with the same width and height.
	 * Otherwise the comparison is left to GDimension.
	 */
	public boolean equals(Object o) {
		boolean retVal = false;
		if (o instanceof MDimension) {
			retVal = super.equals(o);
		}
		return retVal;
	}
}
