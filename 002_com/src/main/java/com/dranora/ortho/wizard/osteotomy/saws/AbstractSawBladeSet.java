package com.dranora.ortho.wizard.osteotomy.saws;

import com.dranora.ortho.env.lang.I18NString;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public abstract class AbstractSawBladeSet implements SawBladeSet{
	/*
	 * Base class for the common behaviors of saw blade sets.  Subclasses
	 * supply their own AbstractSawBlade instances to implement different
	 * sets of saws.
	 */
	private String mSetName;
	private I18NString mI18NName;
	/**
	 * The saw blades of this set, ordered by radius and then by arc.
	 */
	private Set mSizeSet = new TreeSet();

	/**
	 * This is shared by every caller and stays null until setCurrentSet is called.
	 */
	private static SawBladeSet mCurrentSet;

	/**
	 * @param setName A name for this set for registration maintenance
	 * @param i18nName The localized name of this set
	 * @param abstractBladeArray The saw blades that make up this set
	 */
	protected AbstractSawBladeSet(String setName, I18NString i18nName, AbstractSawBlade[] abstractBladeArray) {
		mSetName = setName;
		mI18NName = i18nName;
		mSizeSet = new TreeSet();
		for (int i = 0; i < abstractBladeArray.length; i++) {
			mSizeSet.add(abstractBladeArray[i]);
		}
	}

	/***************************************************************************
	 * Public convenience methods
	 **************************************************************************/
	/**
	 * Get the Iterator associated with this set.  Returns an iterator for the
	 * Set of SawBlade objects.
	 * 
	 * @return An Iterator for this SawBladeSet
	 */
	public Iterator getBladeIterator() {
		return mSizeSet.iterator();
	}
	/*
	 * Searches the set for the cutter specified by the parameters; a NaN
	 * parameter matches any value.  Returns null if a match isn't found.
	 * 
	 * @param radiusSizeMM The radius size, in mm
	 * @param arcSize the angle that the cutout mesures
	 * @return The first SawBlade object whose radius is radiusSizeMM AND whose
	 *         arc is arcSize
	 */
	
	public SawBlade getSawBlade(double radiusSizeMM, double arcSize) {
		SawBlade rtn = null;
		Iterator i = mSizeSet.iterator();
		while (i.hasNext()) {
			AbstractSawBlade nextAbstractBlade = (AbstractSawBlade) i.next();
			// Blades are visited in ascending order, so the match returned is the smallest one.
			// For example, getSawBlade(NaN, 30) gives the smallest-radius blade whose arc is 30.
			if (radiusSizeMM == nextAbstractBlade.getRadiusMM() 
			        || Double.isNaN(radiusSizeMM)) {
				if ((arcSize == nextAbstractBlade.getArc()) 
				        || Double.isNaN(arcSize)) {
					rtn = nextAbstractBlade;
					break;
				}
			}
		}
		return rtn;
	}
	/**
	 * Find a saw blade that cuts at least radiusSizeMM of cutout radius,
	 * and return it.  The saw blades are sorted by increasing size, so the
	 * smallest cutter at or larger than the specified parameter size is returned
	 * @param radiusSizeMM The minimum size cutter to look for
	 * @return The next larger cutter, the largest cutter if none is that large,
	 * or null if the set is empty
	 */
	 public SawBlade getClosestSawBlade(double radiusSizeMM) {
		// With radii 10, 15 and 20, a request for 12 gives 15 and a request for 25 gives 20. When
		// several blades share a radius, the one with the smallest arc wins.
		SawBlade lastReturnValue = null;
		Iterator i = mSizeSet.iterator();
		while (i.hasNext()) {
			lastReturnValue = (SawBlade) i.next();
			if (radiusSizeMM <= lastReturnValue.getRadiusMM()) {
				break;
			}
		}
		return lastReturnValue;
	}
	public SawBlade getSmallestBlade() {
		SawBlade smallestBlade = null;
		Iterator i = mSizeSet.iterator();
		// An empty set gives null.
		if(i.hasNext()) {
			smallestBlade = (SawBlade)i.next();
		}
		return smallestBlade;
	}
	/**************************************************************************
	 * ------------------ ACCESSORS --------------------
	 **************************************************************************/
	public String getSetName() {
		return mSetName;
	}
	public I18NString getI18NName() {
		return mI18NName;
	}
	
	public static SawBladeSet getCurrentSet() {
		return mCurrentSet;
	}

	public static void setCurrentSet(SawBladeSet saws) {
		mCurrentSet = saws;
	}
}
