package com.dranora.image;

import com.dranora.ortho.env.Log;
import com.dranora.util.DebugUtils;

/**
 * <p>
 * A LookUpTable is a 1D array of values which implements a greyscale transform
 * if and only if each entry is a unique value in the range [0->{@link #MAX_VALUE}]
 * An identity transform is a {@link LookUpTable} such that the nth value has the integer value n.
 * <p/>
 * <ul>
 * <li> MAX_VALUE and larger inputs are clipped to {@link #MAX_VALUE} </li> 
 * <li> Negative values are clipped to 0 </li>
 * </ul>
 * <p/>
 * Note: In this context, we assume all values in the table and pipeline are integers (0->{@link #MAX_VALUE}). 
 * <p/>
 */
public class LookUpTable 
{
    /**
     * Each curve has 9 control points with 8-bit values (0 to 255). The top three bits of a 16-bit
     * input pick one of 8 segments, and the segment runs between neighbouring points.
     */
    private static final int[] GDSF0 = {0, 12, 27, 44, 64, 96, 140, 191, 255};
    private static final int[] HIGHLIGHTS = {0, 18, 37, 59, 86, 120, 159, 205, 255};
    private static final int[] LINEAR = {0, 32, 64, 96, 128, 160, 192, 224, 255};
    /**
     * Shadows mirrors Highlights about Linear, point by point. For example, point 1 is 2*32 - 18 =
     * 46 and point 5 is 2*160 - 120 = 200. Both end points stay at 0 and 255.
     */
    private static final int[] SHADOWS = {2 * LINEAR[0] - HIGHLIGHTS[0], 2 * LINEAR[1] - HIGHLIGHTS[1], 2 * LINEAR[2] - HIGHLIGHTS[2],
            2 * LINEAR[3] - HIGHLIGHTS[3], 2 * LINEAR[4] - HIGHLIGHTS[4], 2 * LINEAR[5] - HIGHLIGHTS[5], 2 * LINEAR[6] - HIGHLIGHTS[6],
            2 * LINEAR[7] - HIGHLIGHTS[7], 2 * LINEAR[8] - HIGHLIGHTS[8]};
    
    /**
     * This array is mutable, static and shared by every instance. setCalibrationCurve overwrites
     * its elements in place, so it must keep exactly 9 entries.
     */
    private static int[] GDSF_CUSTOM = {0, 12, 27, 44, 64, 96, 140, 191, 255};
    /**
     * 0xffff = 65535, so both tables hold 65536 entries.
     */
    private static final int MAX_VALUE = 0xffff;
    
    public static final int HIGHLIGHT_CURVE = 1;
    public static final int LINEAR_CURVE = 2;
    public static final int SHADOW_CURVE = 3;
	public static final int CUSTOM_CURVE = 4;
	
	public static final boolean EXPAND_TO_AVAILABLE_RANGE = false;

    /** Raw data to display pipeline. Entries have range 0->0xffff. */
    private int[] mInternalLut = new int[MAX_VALUE + 1];
    
    /** Clipped copy of the internal LUT, recalculated whenever the internal LUT changes. */
    private short[] mShortLut;
    
    /** Explicit calibration function; applying it is not yet supported. */
    private double[] mExplicitCalibration;
    
    /**
     * This holds the curve array itself, not a copy. When the custom curve is active, it aliases
     * GDSF_CUSTOM and sees later edits to it.
     */
    private int[] mActiveCurve;
    
    private DynamicRange mDynamicRange;

    // ----------------------------------------------------------------------
    // Construction
    
    /**
     * Construct a new identity LUT which uses the given calibration curve.
     * 
     * @param calibrationCurve one of {@link #HIGHLIGHT_CURVE}, {@link #LINEAR_CURVE}, {@link #SHADOW_CURVE}
     * or {@link #CUSTOM_CURVE}
     */
    public LookUpTable(int calibrationCurve, DynamicRange dR) {
    	// This must be allocated before clear(), which writes into it through setShortLUT().
    	mShortLut = new short[MAX_VALUE+1];
        clear();
        // An unknown curve id throws IllegalArgumentException here, so construction fails.
        useCalibrationCurve(calibrationCurve);
        mDynamicRange = dR;
    }
    
  	public void setDynamicRange(DynamicRange dR) {
		mDynamicRange = dR;
	}
  	
  	/**
  	 * Get the curve data in a string form which can be parsed using {@link #setCalibrationCurve(String)}.
  	 * @return the custom curve values, comma separated
  	 */
  	public static String getCalibrationCurveString() {
  		// The output is the plain numeric form that setCalibrationCurve parses back, e.g.
  		// "0,12,27,44,64,96,140,191,255".
  		StringBuffer out = new StringBuffer();
  		for (int i = 0; i < GDSF_CUSTOM.length; i++) {
  			if (i != 0) {
  				out.append(',');
  			}
  			out.append(GDSF_CUSTOM[i]);
  		}
  		return out.toString();
  	}
  	
  	/**
  	 * curve must not be null. A string of 0 or 1 characters gives LINEAR_CURVE, and any other
  	 * unrecognised name gives CUSTOM_CURVE.
  	 */
  	public static int getCalibrationCurve(String curve) {
        int curveNumber = LINEAR_CURVE;
        if (curve.length() > 1) {
        	if(curve.equalsIgnoreCase("Linear"))
        		curveNumber = LINEAR_CURVE;
        	else if(curve.equalsIgnoreCase("Shadows"))
        		curveNumber = SHADOW_CURVE;
        	else if(curve.equalsIgnoreCase("Highlights"))
        		curveNumber = HIGHLIGHT_CURVE;
        	else
        		curveNumber = CUSTOM_CURVE;
        }
        return curveNumber;
  	}
  	
  	/**
  	 * Use this to set the custom calibration curve.
  	 * 
  	 * @param curve either a string starting with the name of a stock curve, whose values are then copied, or a comma
  	 * separated string of exactly 9 integers, for example "0, 12, 27, 44, 64, 96, 140, 191, 255". Errors are reported
  	 * to the log and leave the custom curve unchanged.
  	 */
  	public static void setCalibrationCurve(String curve) {
  		// Null or empty input leaves the custom curve unchanged.
  		if (curve == null || curve.length() <= 0) {
  			// do nothing
  		} else {
  			// check for stock curves
  			String strLin = getCurveName(LINEAR_CURVE);
  			// Only a prefix as long as the stock name is compared, so "linear curve" selects
  			// Linear. A shorter input gives null, which never matches.
  			String linear = strLin.length() <= curve.length() ? curve.substring(0, strLin.length()) : null;
  			String strHi = getCurveName(HIGHLIGHT_CURVE);
  			String hi = strHi.length() <= curve.length() ? curve.substring(0, strHi.length()) : null;
  			String strSh = getCurveName(SHADOW_CURVE);
  			String shadowText = strSh.length() <= curve.length() ? curve.substring(0, strSh.length()) : null;
  			
  			// Values are copied element by element rather than replacing the array, so tables
  			// already using the custom curve pick them up.
  			if (strLin.equalsIgnoreCase(linear)) {
  				for (int i = 0; i < LINEAR.length; i++) {
  					GDSF_CUSTOM[i] = LINEAR[i];
  				}
  			} else if (strHi.equalsIgnoreCase(hi)) {
  				for (int i = 0; i < HIGHLIGHTS.length; i++) {
  					GDSF_CUSTOM[i] = HIGHLIGHTS[i];
  				}
  			} else if (strSh.equalsIgnoreCase(shadowText)) {
  				for (int i = 0; i < SHADOWS.length; i++) {
  					GDSF_CUSTOM[i] = SHADOWS[i];
  				}
  			} 
  			
  			else {
  				// parse values
  				String nums[] = curve.split("\\s*,\\s*");
  				// Exactly 9 values are required, and whitespace is allowed around commas. Leading
  				// or trailing spaces on the whole string make parseInt fail, and the error is
  				// logged.
  				if (nums.length != GDSF_CUSTOM.length) {
  					Log.reportError("Incorrect number of values (" + nums.length + "). Expected " + GDSF_CUSTOM.length);
  				} else {
  					try {
  						// All values are parsed before any is stored, so one bad value leaves the
  						// whole custom curve unchanged. Values are not range-checked.
  						int[] vals = new int[nums.length];
  						for (int i = 0; i < nums.length; i++) {
  							vals[i] = Integer.parseInt(nums[i]);
  						}
  						// valid so far - copy in
  						for (int i = 0; i < nums.length; i++) {
  							GDSF_CUSTOM[i] = vals[i];
  						}
  					} catch (Exception ex) {
  						Log.reportError("Error parsing values (" + curve + ")");
  					}
  				}
  			}
  		}
  	}
  	
        // ----------------------------------------------------------------------
        // Application Method (public unless stated)
        /**
         * Reset the table to the identity transform over 0->0xffff. This is the default starting table. 
         */
        public void clear() {
            // This sets the identity transform: entry i maps to i.
            for (int i = 0; i <= MAX_VALUE; i++) {
                mInternalLut[i] = i;
            }
            setShortLUT();
        }
        
        /**
         * This only selects the curve used by the next applyOutputCalibration(). The table itself
         * is not recomputed.
         */
        public void useCalibrationCurve(int curveConst) {
        	switch (curveConst) {
        	case LINEAR_CURVE: mActiveCurve = LINEAR; break;
        	case HIGHLIGHT_CURVE: mActiveCurve = HIGHLIGHTS; break;
        	case SHADOW_CURVE: mActiveCurve = SHADOWS; break;
        	case CUSTOM_CURVE: mActiveCurve = GDSF_CUSTOM; break;
        	default:
        		throw new IllegalArgumentException("Illegal calibration Curve identifier (" + curveConst + ")");
        	}
        }
        
        /**
         * These names are the ones getCalibrationCurve and setCalibrationCurve recognise.
         */
        public static String getCurveName(int curveConst) {
        	String curveName = "Linear";
        	switch (curveConst) {
        	case LINEAR_CURVE: curveName = "Linear"; break;
        	case HIGHLIGHT_CURVE: curveName = "Highlights"; break;
        	case SHADOW_CURVE: curveName = "Shadows"; break;
        	case CUSTOM_CURVE: curveName = "Custom"; break;
        	default:
        		throw new IllegalArgumentException("Illegal calibration Curve identifier (" + curveConst + ")");
        	}
        	return curveName;
        }

	/**
	 * Multiply each LUT value by {@code multiplier}, then add an {@code offset}. The offset must be defined in the
	 * display range, which is 0-1.
	 * 
	 * @param multiplier the factor to multiply by
	 * @param offset the integer to add, as a fraction of {@link #MAX_VALUE} (0xffff)
	 * @param saturate if true, results are clipped to 0->{@link #MAX_VALUE}
	 */
	public void applyLinearTransform(double multiplier,	double offset, boolean saturate) {
		
		// The offset is rounded to the nearest step. For example, 0.5 gives 0.5*65535 + 0.5 =
		// 32768.
		int c = (int) (offset * MAX_VALUE + 0.5);
		for (int i = 0; i <= MAX_VALUE; i++) {
			int out = mInternalLut[i];
			// The cast truncates toward zero. Without saturate, results may leave 0 to MAX_VALUE;
			// later steps clip them when they read the table.
			out = (int) (out * multiplier + c);
			if (saturate) {
				if (out >= MAX_VALUE) {
					out = MAX_VALUE;
				} else if (out <= 0) {
					out = 0;
				}
			}
			
			mInternalLut[i] = out;
		}
		
		setShortLUT();
		
	}

	/**
	 * Apply a non-linear transform. Each value in the current LUT will be replaced by the corresponding element in {@code nonlinearLUT}. {@code nonlinearLUT} must be
	 * exactly {@link #MAX_VALUE}+1 elements long, and must only contain values in the range 0->{@link #MAX_VALUE}.
	 * @throws IllegalStateException if {@code nonlinearLUT} does not contain {@link #MAX_VALUE}+1 elements.
	 */
	public void applyNonlinearTransform(int[] nonlinearLUT) {
		// The result is composed as new[i] = nonlinearLUT[old[i]], with old[i] clipped first so
		// the index is always valid.
		if (nonlinearLUT.length == MAX_VALUE+1) {
			for (int i = 0; i <= MAX_VALUE; i++) {
				int out = mInternalLut[i];
				if (out < 0) {
					out = 0;
				} else if (out > MAX_VALUE) {
					out = MAX_VALUE;
				}
				mInternalLut[i] = nonlinearLUT[out];
			}
			setShortLUT();
		} else {
			throw new IllegalStateException("LUT must have exactly " + (MAX_VALUE+1) + " entries.");
		}
	}

	/**
	 * Get the short display LUT for the current presentation parameters.
	 * 
	 * @return current display LUT
	 */
	public short[] getShortLut() {
		// This returns the live array, which every later transform rewrites in place.
		return mShortLut;
	}

	/**
	 * Flip white to black, and black to white.
	 */
	public void invert() {
		// There is no clipping here. An out-of-range entry such as -10 becomes 65545 and is
		// clipped later.
		for (int i = 0; i <= MAX_VALUE; i++) {
			mInternalLut[i] = MAX_VALUE - mInternalLut[i];
		}
		setShortLUT();
	}

	/**
	 * Replace the current LUT with a concatenation of the current calibration curve, and the current LUT.
	 * 
	 * @throws IllegalStateException if an explicit calibration function has been set.
	 */
	public void applyOutputCalibration() {
		// Passing null to setCalibrationFunction clears this state.
		if (mExplicitCalibration != null) {
			throw new IllegalStateException("Explicit calibration functions not yet supported.");
		}

		// Clipping keeps the segment index in gdsfLookup within 0 to 7.
		for (int i = 0; i <= MAX_VALUE; i++) {
			int in = mInternalLut[i];
			if (in < 0) {
				in = 0;
			} else if (in > MAX_VALUE) {
				in = MAX_VALUE;
			}
			// Results are held to 1 to 65534. For example, input 0 gives 0 and is stored as 1, and
			// 65535 gives 255<<8 = 65280.
			int val = gdsfLookup(in);
			/* Keep calibrated values strictly inside the range */
			if (val <= 0) {
				mInternalLut[i] = 1;
			} else if (val >= MAX_VALUE) {
				mInternalLut[i] = MAX_VALUE - 1;
			} else {
				mInternalLut[i] = val;
			}
		}

		setShortLUT();
	}

	/**
	 * Store an explicit calibration function.
	 * 
	 * @param function sampled calibration function
	 */
	public void setCalibrationFunction(double[] function) {
		mExplicitCalibration = function;
	}
  	
	// ----------------------------------------------------------------------
	// Accessors

	
	/**
	 * Recalculate the contents of mShortLUT given the current LUT.
	 */
	private void setShortLUT() {
		// Both branches clip to 0 to 65535 and narrow to short. Values above 32767 become negative
		// shorts, e.g. 65535 becomes -1, so readers must mask with 0xffff.
		if (mDynamicRange == null) {
			for (int i = 0; i < mInternalLut.length; i++) {
				int out = mInternalLut[i];
				if (out < 0) {
					out = 0;
				} else if (out > MAX_VALUE) {
					out = MAX_VALUE;
				}
				mShortLut[i] = (short) out;
			}
		} else {
			for (int i = 0; i < mInternalLut.length; i++) {
				int out = mInternalLut[i];
				if (out < 0) {
					out = 0;
				} else if (out > MAX_VALUE) {
					out = MAX_VALUE;
				}
				mShortLut[i] = (short) out;
			}
		} 
	}
	
	
	/**
	 * The input must be in 0 to 0xffff. With the linear curve, 0x4000 gives 64<<8 = 16384, and
	 * 0xffff gives 255<<8 = 65280.
	 */
	private final int gdsfLookup(int ddr) {
		/* input is in [0->FFFF]; the lower 13 bits give the interpolation position */
		int interp = ddr & 0x1fff;
		/* the top three bits select the curve segment [0->7] */
		int indx = (ddr >> 13) & 0x7;
		/* scale the 8 bit curve values up to 16 bits */
		int start = mActiveCurve[indx] << 8;
		// indx + 1 reaches 8, so the active curve needs at least 9 entries.
		int end = mActiveCurve[indx + 1] << 8;
		// Dividing by 8191 makes the largest interp land exactly on end. With 8-bit curve values,
		// the product stays below 65280*8191, roughly 5.3e8.
		int pVal = start + (end - start) * interp / 8191;
		return pVal;
	}
	
	private void printShortLutValue(int i, short out) {
		if (i % 32 == 0) {
			DebugUtils.print("\n" + i + ":");
		}
		// The mask prints negative shorts as their unsigned 16-bit value.
		DebugUtils.print(" " + Integer.toHexString(out & 0xffff));
	}

}
