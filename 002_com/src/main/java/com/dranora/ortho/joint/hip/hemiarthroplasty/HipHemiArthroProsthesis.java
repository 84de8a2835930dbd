/*
 * Describes a hemiarthroplasty prosthesis made of two components, IDs 701 and 702, both in the
 * "Femoral" assembly. The static COMPONENTS table is passed to the superclass.
 * getAssemblyNameForComponent and makeTemplate then tie both components to that single assembly
 * and its HipHemiArthroTemplate. The class also supplies the editing panel, the prosthesis type
 * and the field list from HipHemiArthroProsthesisSpec. It reports planning as not appropriate and
 * always requires the simple-template warning.
 */
package com.dranora.ortho.joint.hip.hemiarthroplasty;

import com.dranora.env.typelists.ProsthesisType;
import com.dranora.ortho.manufacturer.Manufacturer;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.ProsthesisComponent;
import com.dranora.ortho.manufacturer.ProsthesisPanel;
import com.dranora.ortho.manufacturer.ProsthesisTemplate;
import com.dranora.ortho.series.TemplatingView;

public abstract class HipHemiArthroProsthesis
	extends Prosthesis
{
	/* ************************************************************************
	   ************************************************************************
	   ******                                                           ******
	   **                      S T A T I C   F I E L D S                 **
	   ******                                                           ******
	   ************************************************************************
	   ************************************************************************/

	private static final ProsthesisComponent[]
				COMPONENTS = new ProsthesisComponent[]
							{
								new ProsthesisComponent ("Femoral",
											 "HipHemiStem",
											 701,
											 true),
								new ProsthesisComponent ("Femoral",
											 "HipHemiHead",
											 702,
											 false)
							};


	/* ************************************************************************
	   ************************************************************************
	   ******                                                           ******
	   **                      C O N S T R U C T O R                     **
	   ******                                                           ******
	   ************************************************************************
	   ************************************************************************/

	public HipHemiArthroProsthesis (Manufacturer manufacturer,
					   Product product)
	{
		// Every instance passes the same static COMPONENTS array. Its first entry, 701, is created
		// with true as its last argument, and its second, 702, with false.
		super (manufacturer, product, COMPONENTS);
	}


	/**
	 * Restore-from-a-stream constructor.
	 * The data members will be initialized when the object's restoreObjectArchive()
	 * method is called.
	 */
	public HipHemiArthroProsthesis ()
	{
	}


	/* ************************************************************************
	   ************************************************************************
	   ******                                                           ******
	   **                 P U B L I C   M E T H O D                      **
	   ******                                                           ******
	   ************************************************************************
	   ************************************************************************/

	public ProsthesisPanel makeProsthesisPanel (TemplatingView tView,
						    boolean modifyEnabled)
	{
		// A new panel is made on each call, bound to this prosthesis and the given view.
		return (new HipHemiArthroProsthesisPanel (this, tView, modifyEnabled));
	}

	public ProsthesisType getProsthesisType ()
	{
		return (ProsthesisType.HEMI_HIP_ARTHROPLASTY);
	}

	public boolean isPlanningAppropriate ()
	{
		return false;
	}

	public boolean simpleTemplateWarningRequired ()
	{
		return true;
	}

	/**
	 * Being final, this mapping cannot be changed by subclasses: both IDs map to the one assembly
	 * name that makeTemplate accepts, and any other ID returns null.
	 */
	public final String getAssemblyNameForComponent (int componentID)
	{
		switch (componentID)
		{
			case 701 :
			case 702 :
				return "Femoral";
		}

		return null;
	}


	protected ProsthesisTemplate makeTemplate (TemplatingView tView,
						   String assemblyName)
	{
		// Only "Femoral" yields a template, which matches the name returned for 701 and 702. Any
		// other name throws IllegalArgumentException, and a null name fails with
		// NullPointerException on the equals call.
		if (assemblyName.equals (("Femoral")))
			return new HipHemiArthroTemplate (tView, this);
		throw new IllegalArgumentException ("HipHemiArthroProsthesis.makeNewTemplate() got unknown assembly name <"
							+ assemblyName
							+ ">");
	}

	public int[] getAvailableFields ()
	{
		// Delegates to the spec class's static list, so every hemiarthroplasty prosthesis reports
		// the same fields.
		return HipHemiArthroProsthesisSpec.getAvailableFields ();
	}
}
