/*
 * Defines a total toe prosthesis with three components, proximal (522), joint (521) and distal
 * (520), and maps between their IDs, assembly names and template classes.
 * getAssemblyNameForComponent turns an ID into a name and makeTemplate turns that name into the
 * matching template, so the names in COMPONENTS, in that switch and in makeTemplate must stay
 * identical. It reports itself as TOT_TOE, not suitable for planning and needing a simple-template
 * warning, and takes its field list from ToeTotProsthesisSpec.
 */
package com.dranora.ortho.joint.toe.total;

import com.dranora.env.typelists.ProsthesisType;
import com.dranora.ortho.manufacturer.Manufacturer;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.ProsthesisComponent;
import com.dranora.ortho.manufacturer.ProsthesisPanel;
import com.dranora.ortho.manufacturer.ProsthesisTemplate;
import com.dranora.ortho.series.TemplatingView;

public abstract class ToeTotProsthesis extends Prosthesis
{
	/**
	 * Each entry pairs one name with the component ID that getAssemblyNameForComponent maps back
	 * to that name.
	 */
	private static final ProsthesisComponent[] COMPONENTS =
	{
		new ProsthesisComponent("ToeProximal", "ToeProximal",
			522, true),
		new ProsthesisComponent("ToeJoint", "ToeJoint",
			521, true),
		new ProsthesisComponent("ToeDistal", "ToeDistal",
			520, true),
	};

	//===================================================================
	// Public Methods
	//~~~~~~~~~~~~~~~
	public ToeTotProsthesis(Manufacturer manufacturer, Product product)
	{
		super(manufacturer, product, COMPONENTS);
	}

	public ToeTotProsthesis() {}

	public ProsthesisType getProsthesisType()
	{
		return ProsthesisType.TOT_TOE;
	}

	public boolean isPlanningAppropriate()
	{
		return false;
	}

	public boolean simpleTemplateWarningRequired()
	{
		return true;
	}

	public ProsthesisPanel makeProsthesisPanel(TemplatingView view,
											   boolean enableLists)
	{
		// The two-argument form passes null as the prosthesis text.
		return new ToeTotProsthesisPanel(this, view, enableLists, null);
	}

	public ProsthesisPanel makeProsthesisPanel(TemplatingView view,
											   boolean enableLists,
											   String prosthesisText)
	{
		return new ToeTotProsthesisPanel(this, view, enableLists,
			prosthesisText);
	}

	public String getAssemblyNameForComponent(int componentID)
	{
		String assemblyName;

		switch (componentID) {
			case 522 :
				assemblyName = "ToeProximal";
				break;
		
			case 521 :
				assemblyName = "ToeJoint";
				break;
		
			case 520 :
				assemblyName = "ToeDistal";
				break;

			default :
				// An unknown ID yields null rather than throwing.
				assemblyName = null;
		}
		
		return assemblyName;
	}

	//====================================================================
	// Protected Methods
	//~~~~~~~~~~~~~~~~~~
	protected ProsthesisTemplate makeTemplate(TemplatingView view,
											  String assemblyName)
	{
		// Names are compared case-sensitively; a null name throws NullPointerException, and any
		// other unknown name throws IllegalArgumentException.
		if (assemblyName.equals("ToeProximal"))
			return new ToeTotProximalTemplate(view, this);
		else if (assemblyName.equals("ToeJoint"))
			return new ToeTotJointTemplate(view, this);
		else if (assemblyName.equals("ToeDistal"))
			return new ToeTotDistalTemplate(view, this);
		else
			throw new IllegalArgumentException
			   ("ToeProsthesis.makeNewTemplate() got unknown assembly name <" +
				assemblyName + ">");
	}

	public int[] getAvailableFields()
	{
		return ToeTotProsthesisSpec.getAvailableFields();
	}
}
