package com.dranora.env.typelists;

import com.dranora.ortho.env.lang.OVResourceBundle;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The body axis.
 */
public class BodyAxis extends Typelist {
	private static final OVResourceBundle RESBUNDLE = OVResourceBundle.getResourceBundle("com.dranora.env.typelists.BodyAxisResBundle");

	/**
	 * SAGITTAL, TRANSVERSE and NOT_SET reuse XrayView ints, while VERTICAL (3) and ALL (99) are
	 * literals. getBodyAxis(int) needs these values to be distinct.
	 */
	public static final BodyAxis NOT_SET = new BodyAxis("not_set", "", "", XrayView.NOT_SET.getInt());
	public static final BodyAxis SAGITTAL = new BodyAxis("sagittal_axis", "sagittal_axis_Tooltip", "sagittal_axis_Abbreviation", XrayView.AP.getInt());
	public static final BodyAxis TRANSVERSE = new BodyAxis("transverse_axis", "transverse_axis_Tooltip", "transverse_axis_Abbreviation", XrayView.ML.getInt());
	public static final BodyAxis VERTICAL = new BodyAxis("vertical_axis", "vertical_axis_Tooltip", "vertical_axis_Abbreviation", 3);
	public static final BodyAxis ALL = new BodyAxis("all", "all_Tooltip", "all_Abbreviation", 99);

	public static final BodyAxis[] SAGITTAL_AND_TRANSVERSE = new BodyAxis[]{SAGITTAL, TRANSVERSE};

	/**
	 * Only the three real axes are listed, so getIterator never yields NOT_SET or ALL.
	 */
	private static final List<BodyAxis> mBodyAxes = Collections
			.unmodifiableList(Arrays.asList(SAGITTAL, TRANSVERSE, VERTICAL));

	private int mIntValue;
	private BodyAxis[] mSingletonBodyAxis;

	private BodyAxis(String key, String tooltipKey, String abbreviationKey, int intValue) {
		super(key, tooltipKey, abbreviationKey, RESBUNDLE);
		mIntValue = intValue;
		mSingletonBodyAxis = new BodyAxis[]{this};
	}

	public static Iterator getIterator() {
		return mBodyAxes.iterator();
	}

	public BodyAxis[] getSingletonArray() {
		return mSingletonBodyAxis;
	}

	/**
	 * business method for retrieving the appropriate BodyAxis instance
	 * corresponding with the string value provided. If the value does not match
	 * a known BodyAxis, the BodyAxis.NOT_SET instance is returned
	 * 
	 * @param id
	 *            nationalized String (i.e. in the Locale), or the system Key
	 *            value corresponding with a BodyAxis
	 */
	public static BodyAxis getBodyAxis(String id) {
		BodyAxis axis = NOT_SET;
		// A null id returns NOT_SET. Unlike the other typelists, matching here ignores case, and
		// the first branch that matches wins. NOT_SET is never matched by string.
		if (null != id) {
			if ((0 == id.compareToIgnoreCase(SAGITTAL.getI18NString()))
					|| (0 == id.compareToIgnoreCase(SAGITTAL.getKey()))) {
				axis = SAGITTAL;
			} else if ((0 == id.compareToIgnoreCase(TRANSVERSE.getI18NString()))
					|| (0 == id.compareToIgnoreCase(TRANSVERSE.getKey()))) {
				axis = TRANSVERSE;
			} else if ((0 == id.compareToIgnoreCase(VERTICAL.getI18NString()))
					|| (0 == id.compareToIgnoreCase(VERTICAL.getKey()))) {
				axis = VERTICAL;
			} else if ((0 == id.compareToIgnoreCase(ALL.getI18NString()))
					|| (0 == id.compareToIgnoreCase(ALL.getKey()))) {
				axis = ALL;
			}
		}
		return axis;
	}

	/**
	 * business method for retrieving the appropriate BodyAxis instance
	 * corresponding with the int value provided. If the value is 0 (no value
	 * chosen), NOT_SET is returned without throwing an Exception; any other
	 * unknown value throws UnknownBodyAxis.
	 * 
	 * @param id
	 *            int value, corresponding with a BodyAxis
	 */
	public static BodyAxis getBodyAxis(int id) throws UnknownBodyAxis {
		BodyAxis axis = NOT_SET;
		// The branches are checked in order, so if two axes shared an int the earlier one would
		// win.
		if (id == SAGITTAL.getInt()) {
			axis = SAGITTAL;
		} else if (id == TRANSVERSE.getInt()) {
			axis = TRANSVERSE;
		} else if (id == VERTICAL.getInt()) {
			axis = VERTICAL;
		} else if (id == ALL.getInt()) {
			axis = ALL;
		} else if (id != 0) {
			throw new UnknownBodyAxis("Unrecognised BodyAxis int: " + id);
		}
		return axis;
	}

	public int getInt() {
		return mIntValue;
	}

	/**
	 * business method for retrieving the appropriate BodyAxis instance
	 * corresponding with the XrayView provided. If the value does not match a
	 * known view, an Exception is thrown.
	 * 
	 * @param xrayView
	 *            the x-ray view
	 * @throws IllegalArgumentException
	 */
	public static BodyAxis getBodyAxis(XrayView xrayView)
			throws IllegalArgumentException {
		// A null view reaches the else branch, and its message then reads "Unable to convert
		// 'null' into a BodyAxis".
		BodyAxis axis = null;
		if ((xrayView == XrayView.AP) || (xrayView == XrayView.PA)) {
			axis = SAGITTAL;
		} else if ((xrayView == XrayView.ML) || (xrayView == XrayView.LM)
				|| (xrayView == XrayView.LL) || (xrayView == XrayView.RL)) {
			axis = TRANSVERSE;
		} else if ((xrayView == XrayView.CRCA) || (xrayView == XrayView.CACR)) {
			axis = VERTICAL;
		} else if (xrayView == XrayView.ALL) {
			axis = ALL;
		} else if (xrayView == XrayView.NOT_SET) {
			axis = NOT_SET;
		} else {
			throw new IllegalArgumentException("Unable to convert '" + xrayView
					+ "' into a BodyAxis");
		}
		return axis;
	}

	/**
	 * Any orientation outside the six listed, null included, yields NOT_SET without throwing,
	 * unlike the XrayView overload.
	 */
	public static BodyAxis getBodyAxis(Orientation orientation2Patient) {
		BodyAxis axis = NOT_SET;
		if ((orientation2Patient == Orientation.ANTERIOR)
				|| (orientation2Patient == Orientation.POSTERIOR)) {
			axis = SAGITTAL;
		}
		if ((orientation2Patient == Orientation.LEFT)
				|| (orientation2Patient == Orientation.RIGHT)) {
			axis = TRANSVERSE;
		}
		if ((orientation2Patient == Orientation.CAUDAL)
				|| (orientation2Patient == Orientation.CRANIAL)) {
			axis = VERTICAL;
		}
		return axis;
	}

	/**
	 * Custom Exception thrown when the getBodyAxis(int id) method is called
	 * with an invalid int ID
	 */
	public static class UnknownBodyAxis extends Exception {
		public UnknownBodyAxis() {
			super();
		}

		public UnknownBodyAxis(String message) {
			super(message);
		}
	}

}
