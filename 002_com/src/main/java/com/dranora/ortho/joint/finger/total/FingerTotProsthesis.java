/*
 * Describes an abstract total finger prosthesis built from three components: proximal (512), joint
 * (511) and distal (510). Each component ID has one assembly name, and each assembly name has one
 * template class, so an ID leads to a name and the name leads to a template. Panels are built as
 * FingerTotProsthesisPanel objects. Planning is reported as not appropriate, and the simple
 * template warning is required. Subclasses supply only the report title.
 */
package com.dranora.ortho.joint.finger.total;

import com.dranora.env.typelists.ProsthesisType;
import com.dranora.ortho.manufacturer.Manufacturer;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.ProsthesisComponent;
import com.dranora.ortho.manufacturer.ProsthesisPanel;
import com.dranora.ortho.manufacturer.ProsthesisTemplate;
import com.dranora.ortho.series.TemplatingView;

public abstract class FingerTotProsthesis extends Prosthesis
{
	// ----- Static members -----
	/**
	 * The components of the finger prosthesis.
	 * 
	 * @see Prosthesis
	 */
	private static final ProsthesisComponent COMPONENTS[] = {
		new ProsthesisComponent(
		"FingerProximal",
		"FingerProximal",
		512,
		true),

		new ProsthesisComponent(
		"FingerJoint",
		"FingerJoint",
		511,
		true),
	
		new ProsthesisComponent(
		"FingerDistal",
		"FingerDistal",
		510,
		true)
	};


	// ----- FingerTotProsthesis methods -----

	/**
	 * Constructor called for a prosthesis as part of a manufacturer instatiation.
	 *
	 * @param mfr			Our mamanufacturer.
	 * @param prod			The product of this prosthesis.
	 *
	 */
	public FingerTotProsthesis(Manufacturer mfr, Product prod)
	{
		// The shared static COMPONENTS array sets which IDs and assembly names the base class
		// works with.
		super(mfr, prod, COMPONENTS);
	}
	public FingerTotProsthesis() { super(); }


	/**
	 * @see Prosthesis#getProsthesisType()
	 */
	public ProsthesisType getProsthesisType()
							{ return ProsthesisType.TOT_FINGER; }


	/**
	 * @see Prosthesis#isPlanningAppropriate()
	 */
	public boolean isPlanningAppropriate()		{ return false; }


	/**
	 * @see com.dranora.ortho.manufacturer.Prosthesis#simpleTemplateWarningRequired()
	 */
	public boolean simpleTemplateWarningRequired()	
					{ return true; }


	// ----- Get methods -----
	
	/**
	 * @see Prosthesis#makeProsthesisPanel(TemplatingView, boolean)
	 */
	public ProsthesisPanel makeProsthesisPanel(TemplatingView view, boolean includeComboLists)
					{ return new FingerTotProsthesisPanel(this, view, includeComboLists, null); }
	
	/**
	 * The two-argument overload calls the same panel constructor with a null title.
	 */
	public ProsthesisPanel makeProsthesisPanel(TemplatingView view, boolean includeComboLists, String title)
					{ return new FingerTotProsthesisPanel(this, view, includeComboLists, title); }
	
	
	/**
	 * @see com.dranora.ortho.manufacturer.Prosthesis#getReportTitle()
	 */
	public abstract String getReportTitle();

	
	/**
	 * @see Prosthesis#getAssemblyNameForComponent(int)
	 */
	public final String getAssemblyNameForComponent(int componentID)
	{
		// These IDs and names must stay in step with COMPONENTS and with makeTemplate. For
		// example, 511 maps to "FingerJoint", which builds a FingerTotJointTemplate.
		switch (componentID)
		{
			case 512:
				return "FingerProximal";

			case 511:
				return "FingerJoint";

			case 510:
				return "FingerDistal";
		}
		// An ID from another prosthesis, such as 300, returns null instead of throwing, so callers
		// must check the result.
		return null;
	}
	
	
	/**
	 * @see Prosthesis#getAvailableFields()
	 */
	public int[] getAvailableFields()
									{ return FingerTotProsthesisSpec.getAvailableFields(); }
	
	
	// ----- Private prosthesis methods -----
	/**
	 * @see Prosthesis#makeTemplate(TemplatingView, String)
	 */
	protected ProsthesisTemplate makeTemplate(TemplatingView view, String assemblyName)
	{
		// Names are compared with case-sensitive equals, and a null name throws
		// NullPointerException. Any other unmatched name throws IllegalArgumentException.
		if (assemblyName.equals("FingerProximal"))
			return new FingerTotProximalTemplate(view, this);
		else if (assemblyName.equals("FingerJoint"))
			return new FingerTotJointTemplate(view, this);
		else if (assemblyName.equals("FingerDistal"))
			return new FingerTotDistalTemplate(view, this);
		else
			throw new IllegalArgumentException("FingerProsthesis.makeNewTemplate() got unknown assembly name <" + assemblyName + ">");
	}
}
