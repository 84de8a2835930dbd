package com.dranora.ortho.manufacturer.generic.trauma.nails.simpleFemoral;

import com.dranora.ortho.manufacturer.generic.GenericManufacturer;
import com.dranora.ortho.report.ReportItem;
import com.dranora.ortho.trauma.nails.IMNailDBRecord;
import com.dranora.ortho.trauma.nails.IMNailProsthesisSpec;
import com.dranora.templatedb.TemplateLibRecord;

import java.util.Vector;

public class SimpleFemoralNailDBRecord extends IMNailDBRecord {

	//--------------------------------------------------
	//	Constructors
	//--------------------------------------------------

	/**
	* Create a SimpleFemoralNailDBRecord to represent a template.
	* @param partID the part type of the template
	* @param record the TemplateLibRecord from which we should create
	* this record
	*/
	public SimpleFemoralNailDBRecord(int partID, TemplateLibRecord record)
		throws IllegalArgumentException {
		super(partID, record);
	}

	/**
	* Create an uninitialized SimpleFemoralNailDBRecord.
	*/
	public SimpleFemoralNailDBRecord() {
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
	 * Supplies the spec subclass whose shared codec this nail's records use.
	 */
	protected IMNailProsthesisSpec makeProsthesisSpec() {
		return (new SimpleFemoralNailProsthesisSpec());
	}

}
