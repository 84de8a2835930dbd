package com.dranora.ortho.joint.wrist.total;

import com.dranora.env.typelists.ProsthesisType;
import com.dranora.ortho.manufacturer.Manufacturer;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.ProsthesisComponent;
import com.dranora.ortho.manufacturer.ProsthesisPanel;
import com.dranora.ortho.manufacturer.ProsthesisSpec;
import com.dranora.ortho.manufacturer.ProsthesisTemplate;
import com.dranora.ortho.series.TemplatingView;

/***************************************************************************************************************************
* The WristTotProsthesis class represents the abstraction of a total wrist prosthesis.  It creates the panels and
* templates for its carpal, radial and ulnar components.
***************************************************************************************************************************/

public abstract class WristTotProsthesis extends Prosthesis
{

 	/**
 	 * The IDs here must agree with getAssemblyNameForComponent, and the names with makeTemplate.
 	 * Adding a part means updating all three and the ID check in WristTotDBRecord.
 	 */
 	private static final ProsthesisComponent[] COMPONENTS = {
 		new ProsthesisComponent("Carpal","WristCarpal",602,true),
 		new ProsthesisComponent("Radial","WristRadial",601,true),
 		new ProsthesisComponent("Ulnar","WristUlnar",603,true)
 	};

 	
 	/**********************************************************************************************
 		Constructors
 	**********************************************************************************************/
 	
 	public WristTotProsthesis(Manufacturer manufacturer,Product product)
 	/*****************************************************
 		This is the normal constructor for initializing 
 		a Prosthesis object.
 	*****************************************************/
 	{
 		super(manufacturer,product,COMPONENTS);
 	}

 	/**
 	 * No component list is passed to the superclass here, unlike the normal constructor.
 	 */
 	public WristTotProsthesis()
 	/*****************************************
 		Reduced-functionality constructor.
 	*****************************************/
 	{
 	}
 	
 	
 	/**********************************************************************************************
 		Accessors
 	**********************************************************************************************/	
 
	
	public ProsthesisType getProsthesisType()
	/*************************************************
		Return the type (total wrist) of this prosthesis.
	*************************************************/
	{
		return ProsthesisType.TOT_WRIST;
	}
	
	
	public boolean isPlanningAppropriate()
	/**************************************************************************************************************
		We override to indicate that planning is not available.
	**************************************************************************************************************/
	{
		// Planning stays off for every total wrist prosthesis unless a subclass overrides this
		// again.
		return false;
	}	
	
	public boolean simpleTemplateWarningRequired()
	/**************************************************************************************************************
		We override to indicate that a simple template warning is required.
	**************************************************************************************************************/
	{
		return true;
	}	

	public ProsthesisPanel makeProsthesisPanel(TemplatingView view,boolean enableLists)
	/*****************************************************************************************************
		We override to supply the wrist-specific prosthesis panel.
	*****************************************************************************************************/
	{
		// Null prosthesis text is passed on, the same as the three-argument form called with null.
		return new WristTotProsthesisPanel(this,view,enableLists, null);
	}
	
		
	public ProsthesisPanel makeProsthesisPanel(TemplatingView view,boolean enableLists,String prosthesisText)
	/*****************************************************************************************************
		Supply the wrist-specific prosthesis panel with the given prosthesis text.
	*****************************************************************************************************/
	{
		return new WristTotProsthesisPanel(this,view,enableLists, prosthesisText);
	}

	
	
	/**********************************************************************************************
 		Initialization/Accessors To Be Implemented By An Overriding Subclass
 	**********************************************************************************************/
 
 	public abstract ProsthesisSpec makeProsthesisSpec();
 	public abstract String getReportTitle();


	
	/**********************************************************************************************
		Component Access/Instantiation	
	**********************************************************************************************/
	
	
	public final String getAssemblyNameForComponent(int componentID)
	/**************************************************************************
		Return the assembly name for which the component part with the
		given ID is intended.
	**************************************************************************/
	{
		// Unknown IDs give null, so callers must handle a missing assembly name.
		switch (componentID) {
			case 602:
				return "Carpal";
			case 601:
				return "Radial";
			case 603:
				return "Ulnar";
			default:
				return null;
		}
	}
	
	
	protected ProsthesisTemplate makeTemplate(TemplatingView view,String assemblyName)
	/**********************************************************************************
		We override to create an instance of the correct template 
		class corresponding to the given assembly name.
	**********************************************************************************/
	{
		// assemblyName must not be null, since equals is called on it. It must be one of the names
		// in COMPONENTS; anything else throws IllegalArgumentException.
		if (assemblyName.equals("Radial")) {
			return new WristTotRadialTemplate(view,this);		
		}
		else if (assemblyName.equals("Carpal")) {
			return new WristTotCarpalTemplate(view,this);
		}
		else if (assemblyName.equals("Ulnar")) {
			return new WristTotUlnaTemplate(view,this);
		}
		else throw new IllegalArgumentException("WristProsthesis.makeNewTemplate() got unknown assembly name <" + assemblyName + ">");
	}
	
	
	/**********************************************************************************************
		Template Matching	
	**********************************************************************************************/
	
	
 	public int[] getAvailableFields()
 	/********************************************************************
 		We override to return the list of fields available for 
 		this prosthesis.
 	********************************************************************/
 	{
 		// The field list is static on the spec class, so every total wrist prosthesis reports the
 		// same fields.
 		return WristTotProsthesisSpec.getAvailableFields();
 	}


}
