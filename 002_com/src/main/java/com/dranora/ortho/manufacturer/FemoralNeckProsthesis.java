/*
 * An abstract hip-joint prosthesis for femoral neck implants. By default it has a femoral stem
 * (component 1) and a femoral head (101). Its panel is a FemoralNeckProsthesisPanel, and its one
 * assembly, "Femoral", gets a FemoralNeckTemplate. Its available fields are the stem fields from
 * HipProsthesisSpec.
 */
package com.dranora.ortho.manufacturer;

import com.dranora.env.typelists.ProsthesisType;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.util.DebugUtils;

public abstract class FemoralNeckProsthesis extends HipJointProsthesis
{
	private static final ProsthesisComponent [] COMPONENTS =
			new ProsthesisComponent[] {
			new ProsthesisComponent("Femoral",    "Stem",     1, true),
	        new ProsthesisComponent("Femoral",    "Head",     101,  false),
			};	
		
	public FemoralNeckProsthesis(Manufacturer manufacturer, Product product) {
		super(manufacturer, product, COMPONENTS);
	}

	public FemoralNeckProsthesis(Manufacturer manufacturer, Product product, ProsthesisComponent [] components) {
		super(manufacturer, product, components);
	}
	
	public FemoralNeckProsthesis() {
		super();
	}

	public ProsthesisPanel makeProsthesisPanel(TemplatingView templatingView, boolean attachOK) 
	{
		// The short form passes a null description to the full form.
		return makeProsthesisPanel(templatingView, attachOK, null);
	}

	public ProsthesisPanel makeProsthesisPanel(TemplatingView templatingView, boolean attachOK, String description) 
	{
    	return new FemoralNeckProsthesisPanel(this, templatingView, attachOK, description);
	}
	
	public ProsthesisType getProsthesisType() 
	{
		return ProsthesisType.FEMORAL_NECK;
	}
	
	public final String getAssemblyNameForComponent(int componentID)
	{
		// Component IDs 1, 100, 101 and 103 all map to "Femoral", and any other ID gives null.
		// Because the method is final, subclasses cannot remap these IDs.
		switch ( componentID )
		{
			case 1:
			case 100:
			case 101:
			case 103:
				return "Femoral";
			default:
				return null;
		}
	}
	
	public int [] getAvailableFields()
	{
		return HipProsthesisSpec.getAvailableStemFields();
	}
	
	/** Returns a new ProsthesisTemplate for a specified assembly.
	  * @param assemblyName The name of the assembly -- e.g. "Femoral"
	  * @throws IllegalArgumentException If the assembly is unknown.
	  */
	protected ProsthesisTemplate makeTemplate(TemplatingView view, String assemblyName)
	{
		// Only "Femoral" is accepted, and a null name throws NullPointerException on this call.
		if ( assemblyName.equals("Femoral") ) {
			DebugUtils.println("FemoralNeckProsthesis.makeTemplate() creating FemoralNeckTemplate");
			return new FemoralNeckTemplate(view, this);
		} else {
			throw new IllegalArgumentException("FemoralNeckProsthesis.makeNewTemplate() got unknown assembly name <" + assemblyName + ">");
		}
	}
}
