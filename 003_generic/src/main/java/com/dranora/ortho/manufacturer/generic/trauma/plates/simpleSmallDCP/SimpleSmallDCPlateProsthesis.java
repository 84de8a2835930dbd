package com.dranora.ortho.manufacturer.generic.trauma.plates.simpleSmallDCP;

import com.dranora.ortho.manufacturer.Manufacturer;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.ProsthesisSpec;
import com.dranora.ortho.manufacturer.ProsthesisTemplate;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.trauma.plates.lcp.small.SmallLCPProsthesis;

/**
 * Reuses the small LCP prosthesis, overriding only the copy, the report title, the spec and the
 * template kinds.
 */
public class SimpleSmallDCPlateProsthesis extends SmallLCPProsthesis {

	//--------------------------------------------------
	//	Constructors
	//--------------------------------------------------

	public SimpleSmallDCPlateProsthesis(Manufacturer manufacturer, Product product) {

		super(manufacturer, product);
	}

	/**
	* Default constructor is required for archiving.
	*/
	public SimpleSmallDCPlateProsthesis() {
	}

	//--------------------------------------------------
	//	Copy, report and spec methods
	//--------------------------------------------------

	/**
	* Create a copy of this prosthesis.
	*/
	public Prosthesis getCopy() {
		// The copy is built from the manufacturer and product alone; no other state of this
		// instance is passed in.
		return new SimpleSmallDCPlateProsthesis(getManufacturer(), getProduct());
	}

	/**
	* Return the title that we want to place at the top of the
	* report.
	*
	* @return Returns the title to be used for the report.
	*/
	public String getReportTitle() {
		return "Generic Small DCP";
	}

	/**
	* Create an appropriate SimpleSmallDCPlateProsthesisSpec.
	*/
	public ProsthesisSpec makeProsthesisSpec() {
		return (new SimpleSmallDCPlateProsthesisSpec());
	}

	//--------------------------------------------------
	//	Template creation
	//--------------------------------------------------

	/**
	* Create the SimpleSmallDCPlateTemplate appropriate to the
	* interface.
	*
	* @param view the TemplatingView which will hold the template
	* @param assemblyName the assembly type for the template
	*/
	protected ProsthesisTemplate makeTemplate(TemplatingView view, String assemblyName) {

		// Only the exact name "Plate" is accepted, and any other name throws. A null assemblyName
		// throws NullPointerException here.
		if (assemblyName.equals("Plate")) {
			return new SimpleSmallDCPlateTemplate(view, assemblyName, this);
		} else {
			throw new IllegalArgumentException("SimpleSmallDCPlateProsthesis.makeNewTemplate() got unknown assembly name <" + assemblyName + ">");
		}

	}
}
