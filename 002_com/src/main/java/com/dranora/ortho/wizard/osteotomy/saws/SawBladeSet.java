/*
 * Declares lookup of blades in a set by exact radius and arc, by closest radius, or smallest, plus
 * set names.
 */
package com.dranora.ortho.wizard.osteotomy.saws;

import com.dranora.ortho.env.lang.I18NString;

import java.util.Iterator;

public interface SawBladeSet{
	public Iterator getBladeIterator();

	public SawBlade getSawBlade(double radiusSizeMM, double arcSize);

	public SawBlade getClosestSawBlade(double radiusSizeMM);
	public SawBlade getSmallestBlade();

	public String getSetName();
	public I18NString getI18NName();
	
}
