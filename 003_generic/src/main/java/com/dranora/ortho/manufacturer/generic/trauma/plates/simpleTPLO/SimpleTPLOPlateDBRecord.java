package com.dranora.ortho.manufacturer.generic.trauma.plates.simpleTPLO;

import com.dranora.ortho.manufacturer.generic.GenericManufacturer;
import com.dranora.ortho.report.ReportItem;
import com.dranora.ortho.trauma.plates.PlateDBRecord;
import com.dranora.ortho.trauma.plates.PlateProsthesisSpec;
import com.dranora.templatedb.TemplateLibRecord;

import java.util.Vector;

public class SimpleTPLOPlateDBRecord extends PlateDBRecord {

	//--------------------------------------------------
	//	Constructors
	//--------------------------------------------------

	/**
	* Create a SimpleTPLOPlateDBRecord to represent a template.
	* @param partID the part type of the template
	* @param record the TemplateLibRecord from which we should create
	* this record
	*/
	public SimpleTPLOPlateDBRecord(int partID, TemplateLibRecord record)
		throws IllegalArgumentException {
		super(partID, record);
	}

	/**
	* Create an uninitialized SimpleTPLOPlateDBRecord.
	*/
	public SimpleTPLOPlateDBRecord() {
	}

	//--------------------------------------------------
	//	Report and spec creation
	//--------------------------------------------------

	public Vector getReport() {
		Vector mfrAend = super.getReport();

		// Put the generic manufacturer disclaimer at the top of the report, the bold line first.
		mfrAend.add(0, new ReportItem("", GenericManufacturer.getReportDisclaimerNorm(), 13));
		mfrAend.add(0, new ReportItem(GenericManufacturer.getReportDisclaimerBold(), "", 13));

		return mfrAend;
	}

	/**
	 * Supplies the spec subclass whose shared codec lists this plate's types.
	 */
	protected PlateProsthesisSpec makeProsthesisSpec() {
		return (new SimpleTPLOPlateProsthesisSpec());
	}

}
