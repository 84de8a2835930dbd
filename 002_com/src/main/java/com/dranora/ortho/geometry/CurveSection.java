package com.dranora.ortho.geometry;

/**
 * One segment of a {@link GeneralCurve}: a cubic section from a start point to an end point, with a handle at
 * each end.
 * The start point is given by the predecessor when the curve is resolved. Each handle has a type that tells how
 * the segment meets its neighbour: NONE (100, the end is a line and the handle lies on its end point), SHARP
 * (200, the handle is fully specified with setH1/setH2) or SMOOTH (300, the handle is placed by the curve at
 * distance len1/len2 from its end point, in line with the neighbouring segment).
 * Handle positions are absolute (in the same space as the start and end points).
 */
public class CurveSection {

	private double mStartX, mStartY;
	private double mEndX, mEndY;
	private int mH1Type, mH2Type;
	private double mLen1, mLen2;
	private double mH1X, mH1Y;
	private double mH2X, mH2Y;


	/**
	 * Create a section ending at (iEndX,iEndY).
	 * Both handles start on the end point; a SHARP handle should be set with setH1/setH2.
	 * @param iH1Type type of the starting handle (NONE 100, SHARP 200, SMOOTH 300)
	 * @param iLen1 length of the starting handle when SMOOTH
	 * @param iH2Type type of the ending handle
	 * @param iLen2 length of the ending handle when SMOOTH
	 */
	public CurveSection(final int iH1Type, final double iLen1, final int iH2Type, final double iLen2, final double iEndX, final double iEndY) {
		mH1Type= iH1Type;
		mLen1= iLen1;
		mH2Type= iH2Type;
		mLen2= iLen2;
		mEndX= mH1X= mH2X= iEndX;
		mEndY= mH1Y= mH2Y= iEndY;
	}


	/**
	 * Set the starting point (the end of the previous section, or the loop start)
	 */
	public void setStart(final double iX, final double iY) {
		mStartX= iX;
		mStartY= iY;
	}

	public double getStartX() {
		return mStartX;
	}

	public double getStartY() {
		return mStartY;
	}

	public double getEndX() {
		return mEndX;
	}

	public double getEndY() {
		return mEndY;
	}

	public int getH1Type() {
		return mH1Type;
	}

	public int getH2Type() {
		return mH2Type;
	}

	public double getLen1() {
		return mLen1;
	}

	public double getLen2() {
		return mLen2;
	}

	/**
	 * Set the absolute position of the starting handle
	 */
	public void setH1(final double iX, final double iY) {
		mH1X= iX;
		mH1Y= iY;
	}

	/**
	 * Set the absolute position of the ending handle
	 */
	public void setH2(final double iX, final double iY) {
		mH2X= iX;
		mH2Y= iY;
	}

	public double getAbsH1X() {
		return mH1X;
	}

	public double getAbsH1Y() {
		return mH1Y;
	}

	public double getAbsH2X() {
		return mH2X;
	}

	public double getAbsH2Y() {
		return mH2Y;
	}
}
