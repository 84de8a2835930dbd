/*
 * Shared base for spinal procedures: it works out once, at class load, which body areas are
 * spinal, and ties availability to whether the current series has spinal enabled.
 */
package com.dranora.ortho.activity.deformity.spinal;

import com.dranora.env.typelists.BodyArea;
import com.dranora.ortho.activity.deformity.DeformityProcedure;
import com.dranora.ortho.series.Series;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

public abstract class SpinalProcedure extends DeformityProcedure {
	
	private final static BodyArea[] APPROPRIATE_BODY_AREAS;
	
	static {
		// A HashSet drops repeated entries, so the array order follows the set and not
		// BodyArea.getIterator(); if no area reports isSpine(), the array is empty.
		Collection<BodyArea> bodyAreaList = new HashSet<BodyArea>();
		for (Iterator<BodyArea> iterator = BodyArea.getIterator(); iterator.hasNext();) {
			BodyArea bodyArea = iterator.next();
			if (bodyArea.isSpine()) {
				bodyAreaList.add(bodyArea);
			}
		}
		APPROPRIATE_BODY_AREAS = bodyAreaList.toArray(new BodyArea[0]);
	}

	protected SpinalProcedure(String name, String displayName, String toolTip, String leftIcon, String rightIcon) {
		super(name, displayName, toolTip, leftIcon, rightIcon);
	}
	
	@Override
	public BodyArea[] getAppropriateBodyAreas() {
		// Every caller receives this one array, so writes to it affect all spinal procedures.
		return APPROPRIATE_BODY_AREAS;
	}

	@Override
	public boolean isActive() {
		return Series.isSpinalEnabled(Series.getCurrentSeries());
	}
}
