package com.dranora.image;

/**
 * An instance of this class represents an image's presentation state: window
 * width and center, invert flag, output calibration flag and VOI lookup table.
 */
public final class PresentationState {

	private double mWidth;
	private double mCenter;
	private boolean mInvert;
	private boolean mApplyOutputCalibration;
	/**
	 * The VOI table is held and returned by reference, so callers share the same array.
	 */
	private int[] mVoiLUT;

	/**
	 * Construct a presentation state with a default Window Width, Window Center,
	 * Invert Flag, VOI Lookup Table and Output Calibration Flag being set.
	 * 
	 * @param wWidth
	 *            the default window width
	 * @param wCenter
	 *            the default window center
	 * @param invert
	 *            the invert flag
	 * @param applyOutputCalibration
	 *            whether output calibration is applied
	 * @param voiLUT
	 *            the default VOI Lookup Table
	 */
	public PresentationState(double wWidth, double wCenter, boolean invert, boolean applyOutputCalibration, int[] voiLUT) {
	    mWidth = wWidth;
	    mCenter = wCenter;
	    mInvert = invert;
	    mApplyOutputCalibration = applyOutputCalibration;
	    mVoiLUT = voiLUT;
	}

	/**
	 * get the Window Width
	 * 
	 * @return the Window Width
	 */
	public double getWindowWidth() {
		return this.mWidth;
	}

	/**
	 * get the Window Center
	 * 
	 * @return the Window Center
	 */
	public double getWindowCenter() {
		return this.mCenter;
	}

	/**
	 * get the invert flag
	 * 
	 * @return the invert flag
	 */
	public boolean getInvert() {
		return this.mInvert;
	}

	/**
	 * is output calibration to be applied?
	 * 
	 * @return the output calibration flag
	 */
	public boolean applyOutputCalibration() {
		return this.mApplyOutputCalibration;
	}

	/**
	 * get the VOI look up table
	 * 
	 * @return the VOI Lookup Table
	 */
	public int[] getVoiLUT() {
		return mVoiLUT;
	}

	/**
	 * set the Window Width
	 * 
	 * @param width
	 *            the Window Width
	 */
	public void setWindowWidth(double width) {
		mWidth = width;
	}

	/**
	 * set the Window Center
	 * 
	 * @param center
	 *            the Window Center
	 */
	public void setWindowCenter(double center) {
		mCenter = center;
	}

	/**
	 * set the invert flag
	 * 
	 * @param invert
	 *            the invert flag
	 */
	public void setInvert(boolean invert) {
		this.mInvert = invert;
	}

	/**
	 * set output calibration flag
	 * 
	 * @param apply
	 *            apply the output calibration LUT
	 */
	public void setApplyOutputCalibration(boolean apply) {
		this.mApplyOutputCalibration = apply;
	}

	/**
	 * query if the new parameters would change the display. All parameters are
	 * compared to the current internal values. If any of the parameters differ,
	 * true is returned.
	 * 
	 * @param winWidth
	 *            the new window width
	 * @param winCenter
	 *            the new window center
	 * @param invert
	 *            the new invert flag
	 * @param applyOutputCalibration
	 *            the new output calibration flag
	 * @return true if any of the changes are different from the current states
	 */
	public boolean willChange(double winWidth, double winCenter, boolean invert, boolean applyOutputCalibration) {
		// Doubles are compared exactly, and a NaN window value always counts as a change. The VOI
		// LUT is not part of the comparison.
		boolean stateChange = this.getInvert() != invert;
		stateChange |= this.getWindowWidth() != winWidth;
		stateChange |= this.getWindowCenter() != winCenter;
		stateChange |= this.applyOutputCalibration() != applyOutputCalibration;
		return stateChange;
	}

}
