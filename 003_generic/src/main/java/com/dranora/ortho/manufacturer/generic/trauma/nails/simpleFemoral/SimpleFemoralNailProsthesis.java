package com.dranora.ortho.manufacturer.generic.trauma.nails.simpleFemoral;

import com.dranora.ortho.manufacturer.Manufacturer;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.ProsthesisSpec;
import com.dranora.ortho.trauma.nails.FemIMNailProsthesis;

/**
 * Reuses the femoral IM nail prosthesis (its "Nail" assembly and template), overriding only the
 * copy, the report title and the spec.
 */
public class SimpleFemoralNailProsthesis extends FemIMNailProsthesis {

	//--------------------------------------------------
	//	Constructors
	//--------------------------------------------------

	public SimpleFemoralNailProsthesis(Manufacturer manufacturer, Product product) {

		super(manufacturer, product);
	}

	/**
	* Default constructor is required for archiving.
	*/
	public SimpleFemoralNailProsthesis() {
	}

	//--------------------------------------------------
	//	Copy, report and spec methods
	//--------------------------------------------------

	/**
	* Create a copy of this prosthesis.
	*/
	public Prosthesis getCopy() {
		return new SimpleFemoralNailProsthesis(getManufacturer(), getProduct());
	}

	/**
	* Return the title that we want to place at the top of the
	* report.
	*
	* @return Returns the title to be used for the report.
	*/
	public String getReportTitle() {
		return "Generic Femoral Nail";
	}

	/**
	* Create an appropriate SimpleFemoralNailProsthesisSpec.
	*/
	public ProsthesisSpec makeProsthesisSpec() {
		return (new SimpleFemoralNailProsthesisSpec());
	}

}
