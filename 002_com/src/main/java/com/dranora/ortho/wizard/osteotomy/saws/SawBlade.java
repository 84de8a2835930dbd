package com.dranora.ortho.wizard.osteotomy.saws;

import com.dranora.ortho.archive.DranoRaArchivable;

/**
 * Comparable lets blade sets stay sorted. AbstractSawBlade orders by radius, then by arc.
 */
public interface SawBlade extends Comparable, DranoRaArchivable{
	/**
	 * Return the radius value in millimeters.
	 * @return The radius, in mm, of the circle who's arc becomes the cutting
	 * blade edge
	 */
	public double getRadiusMM();
	/**
	 * A full specification set of saw geometries can
	 * be obtained by having available both the cutout area radius
	 * and included angle
	 * @return The arc "angle" associated with this saw blade.
	 */
	public double getArc();
}
