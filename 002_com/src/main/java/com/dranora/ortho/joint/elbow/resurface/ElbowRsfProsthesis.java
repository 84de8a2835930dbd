/*
 * Describes the elbow resurfacing prosthesis as four components in two assemblies: proximal (body
 * 311, head 310) and distal (body 322, head 320). The same ID-to-assembly split appears in
 * COMPONENTS and getAssemblyNameForComponent, and makeTemplate turns each assembly name into its
 * proximal or distal template, so the names must agree across all three places. Subclasses supply
 * the spec and the report title, while the available fields come from ElbowRsfProsthesisSpec.
 */
package com.dranora.ortho.joint.elbow.resurface;

import com.dranora.env.typelists.ProsthesisType;
import com.dranora.ortho.manufacturer.Manufacturer;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.ProsthesisComponent;
import com.dranora.ortho.manufacturer.ProsthesisPanel;
import com.dranora.ortho.manufacturer.ProsthesisSpec;
import com.dranora.ortho.manufacturer.ProsthesisTemplate;
import com.dranora.ortho.series.TemplatingView;

public abstract class ElbowRsfProsthesis extends Prosthesis
{
/**
 * The array is passed unchanged to the parent constructor. Each ID here is also one of the four
 * that the record constructor accepts.
 */
private static final ProsthesisComponent[] COMPONENTS =
{
	new ProsthesisComponent( "ElbowProximal",
				 "ElbowRsfProximalBody", 311, true ),
	new ProsthesisComponent( "ElbowProximal",
				 "ElbowRsfProximalHead", 310, false ),
	new ProsthesisComponent( "ElbowDistal",
				 "ElbowRsfDistalBody", 322, true ),
	new ProsthesisComponent( "ElbowDistal",
				 "ElbowRsfDistalHead", 320, false )
};

public ElbowRsfProsthesis( Manufacturer manufacturer, Product product )
{
	super( manufacturer, product, COMPONENTS );
}


/**
 * this constructor is required to correctly restore subclass
 */
public ElbowRsfProsthesis()
{}

@Override
public ProsthesisType getProsthesisType()
{
	return ProsthesisType.RSF_ELBOW;
}

@Override
public boolean isPlanningAppropriate()
{
	return false;
}

@Override
public boolean simpleTemplateWarningRequired()
{
	return true;
}

@Override
public ProsthesisPanel makeProsthesisPanel( TemplatingView view, boolean enableLists )
{
	return new ElbowRsfProsthesisPanel( this, view, enableLists, null );
}

/**
 * The override above builds its panel with a null text; this overload lets a caller supply the
 * prosthesis text.
 */
public ProsthesisPanel makeProsthesisPanel( TemplatingView view, boolean enableLists, String prosthesisText )
{
	return new ElbowRsfProsthesisPanel( this, view, enableLists, prosthesisText );
}

@Override
public abstract ProsthesisSpec makeProsthesisSpec();

@Override
public abstract String getReportTitle();

@Override
public final String getAssemblyNameForComponent( int componentID )
{
	// Null is returned for any ID other than the four, for example 312.
	String assemblyName = null;

	switch ( componentID )
	{
		case 310:
		case 311:
			assemblyName = "ElbowProximal";
			break;

		case 320:
		case 322:
			assemblyName = "ElbowDistal";
			break;
	}

	return assemblyName;
}

@Override
protected ProsthesisTemplate makeTemplate( TemplatingView view, String assemblyName )
{
	// create a new shape for the receiving view
	ProsthesisTemplate template = null;

	// An unknown name throws IllegalArgumentException; a null name throws NullPointerException
	// from equals.
	if ( assemblyName.equals( "ElbowProximal" ) == true )
	{
		template = new ElbowRsfProximalTemplate( view, this );
	}
	else if ( assemblyName.equals( "ElbowDistal" ) == true )
	{
		template = new ElbowRsfDistalTemplate( view, this );
	}
	else
	{
		throw new IllegalArgumentException( "ElbowProsthesis.makeNewTemplate() "
						    + "got unknown assembly name <" + assemblyName + ">" );
	}

	return template;
}

@Override
public int[] getAvailableFields()
{
	return ElbowRsfProsthesisSpec.getAvailableFields();
}
}
