package com.dranora.ortho.geometry;

/*
 *	UDimension.
 *
 *	Dimension of objects using a unit yardstick, like a mm.
 */

public
class UDimension extends GDimension
{
	public UDimension()
	{
		super();
	}

	public UDimension(double w, double h)
	{
		super(w,h);
	}

	public UDimension(UDimension mDim) {super(mDim);}

	char getType()
	{
		return 'U';
	}

	/**
	 * Compares width and height as exact doubles; instances of subclasses can also compare equal.
	 */
	public boolean equals(Object o)
	{
		boolean retVal = false;
		if (o instanceof UDimension) {
			UDimension d = (UDimension)o;
			if (width == d.width && height == d.height) {
				retVal = true;
			}
		}
		return retVal;
	}
}
