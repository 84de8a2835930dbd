/*
 * Creates the "Exactech" manufacturer by passing its name to the Manufacturer constructor and
 * doing nothing more.
 */
package com.dranora.ortho.manufacturer.exactech;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.ortho.manufacturer.Manufacturer;

public class Exactech
extends Manufacturer
  {
	//********************
	// Class constants
	//********************
	public final static transient String MANUFACTURE_NAME = "Exactech";
	private final static transient Version BUILD_ADDED = VersionFactory.createVersion(228, 5);


	/*******************************************************************************
	 * Default constructor.
	 *
	 *******************************************************************************/
	public Exactech()
    {
		// Unlike the other manufacturers here, no setResourceBundle call follows, so this class
		// never assigns a bundle itself.
		super(MANUFACTURE_NAME);
	  }
  }
