package com.dranora.ortho.manufacturer.generic.trauma.plates.simpleSmallDCP;

import com.dranora.ortho.manufacturer.generic.GenericManufacturer;
import com.dranora.ortho.report.ReportItem;
import com.dranora.ortho.trauma.plates.PlateDBRecord;
import com.dranora.ortho.trauma.plates.PlateProsthesisSpec;
import com.dranora.templatedb.TemplateLibRecord;

import java.util.Vector;

public class SimpleSmallDCPlateDBRecord extends PlateDBRecord {

	//--------------------------------------------------
	//	Constructors
	//--------------------------------------------------

	/**
	* Create an SimpleSmallDCPlateDBRecord to represent a template.
	* @param partID the part type of the template
	* @param record the TemplateLibRecord from which we should create
	* this record
	*/
	public SimpleSmallDCPlateDBRecord(int partID, TemplateLibRecord record)
		throws IllegalArgumentException {
		super(partID, record);
	}

	/**
	* Create an uninitialized SimpleSmallDCPlateDBRecord.
	*/
	public SimpleSmallDCPlateDBRecord() {
	}

	//--------------------------------------------------
	//	Report and spec creation
	//--------------------------------------------------

	public Vector getReport() {
		Vector mfrAend = super.getReport();

		// Put the generic manufacturer disclaimer at the top of the report.
		mfrAend.add(0, new ReportItem("", GenericManufacturer.getReportDisclaimerNorm(), 13));
		// Both items are inserted at index 0, so the one added last ends up first. The bold
		// disclaimer sits above the normal-text line, and both come before everything the
		// superclass report holds.
		mfrAend.add(0, new ReportItem(GenericManufacturer.getReportDisclaimerBold(), "", 13));

		return mfrAend;
	}

	/**
	 * Supplies the spec subclass whose shared codec lists this plate's hole counts.
	 */
	protected PlateProsthesisSpec makeProsthesisSpec() {
		return (new SimpleSmallDCPlateProsthesisSpec());
	}

}
