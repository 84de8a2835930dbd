package com.dranora.ortho.manufacturer;

import com.dranora.templatedb.MeasurementItem;

/** Used for a component's main item list.
  */
public class ComponentListEntry implements Comparable
{
	/** A MeasurementItem containing the masks and other measurement data */
	private MeasurementItem mMeasurement;
	/**
	 * The only value used for ordering and equality.
	 */
	private int mCode;
	private String mDisplay;
	
	public ComponentListEntry(String display, int code)
	{
		mDisplay = display;
		mCode = code;
	}
	
	public void setMeasurement(MeasurementItem measurement)
	{
		mMeasurement = measurement;
	}
	
	public String toString()
	{
		return mDisplay;
	}
	
	public int getCode()
	{
		return mCode;
	}
	
	public MeasurementItem getMeasurement()
	{
		return mMeasurement;
	}
	
	/* Implementation of Comparable */
	public int compareTo(Object ext)
	{
		if (ext instanceof ComponentListEntry) {
			if ( mCode < ((ComponentListEntry) ext).mCode ) {
				return -1;
			} else if ( mCode > ((ComponentListEntry) ext).mCode ) {
				return 1;
			} else {
				return 0;
			}
		}
		else throw new IllegalArgumentException("Can't compare ComponentListEntry to " + ext);
	}
	
	/* Entries are equal when their codes are equal */
	public boolean equals(Object obj)
	{
		if (obj instanceof ComponentListEntry) {
			return compareTo(obj) == 0;
		} else {
			return false;
		}
	}
	
	/* Hashing is not supported, so entries must not be used as hash keys.
	 */
	public int hashCode()
	{
		throw new UnsupportedOperationException("ComponentListEntry does not support hash codes");
	}

}
