package com.dranora.ortho.manufacturer.generic.trauma.plates.simpleTPLO;

import com.dranora.ortho.manufacturer.Manufacturer;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.ProsthesisSpec;
import com.dranora.orthovet.trauma.plates.tplo.TPLOProsthesisVET;

/**
 * Reuses the TPLO plate prosthesis of the vet edition (its "Plate" assembly, template and panel),
 * overriding only the copy, the report title and the spec.
 */
public class SimpleTPLOPlateProsthesis extends TPLOProsthesisVET {

	//--------------------------------------------------
	//	Constructors
	//--------------------------------------------------

	public SimpleTPLOPlateProsthesis(Manufacturer manufacturer, Product product) {

		super(manufacturer, product);
	}

	/**
	* Default constructor is required for archiving.
	*/
	public SimpleTPLOPlateProsthesis() {
	}

	//--------------------------------------------------
	//	Copy, report and spec methods
	//--------------------------------------------------

	/**
	* Create a copy of this prosthesis.
	*/
	public Prosthesis getCopy() {
		return new SimpleTPLOPlateProsthesis(getManufacturer(), getProduct());
	}

	/**
	* Return the title that we want to place at the top of the
	* report.
	*
	* @return Returns the title to be used for the report.
	*/
	public String getReportTitle() {
		return "Generic TPLO Plate";
	}

	/**
	* Create an appropriate SimpleTPLOPlateProsthesisSpec.
	*/
	public ProsthesisSpec makeProsthesisSpec() {
		return (new SimpleTPLOPlateProsthesisSpec());
	}

}
