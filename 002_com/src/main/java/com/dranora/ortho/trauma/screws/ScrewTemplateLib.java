/*
 * Base library for screw templates that fills the screw spec of a DB record from one template
 * library record.
 */
package com.dranora.ortho.trauma.screws;

import com.dranora.ortho.manufacturer.TemplateDBRecord;
import com.dranora.ortho.trauma.TraumaTemplateLib;
import com.dranora.templatedb.MfrTemplateLib;
import com.dranora.templatedb.TemplateLibRecord;

public abstract class ScrewTemplateLib extends TraumaTemplateLib {

	public ScrewTemplateLib() {
    }

	public ScrewTemplateLib(MfrTemplateLib theMfrTemplateLib) {


        super(theMfrTemplateLib);

    }

	/**
	 * Only component 1001 is accepted; any other ID throws IllegalArgumentException naming it. The
	 * spec taken from theDBRecord first gets the record's parameters, then each named value is
	 * copied only when it is present and non-empty, so a missing or empty key leaves that field as
	 * it was. The same DB record is returned.
	 */
	protected TemplateDBRecord makeRecord(int theComponentID, TemplateLibRecord theTTRecord, ScrewDBRecord theDBRecord) {

		ScrewProsthesisSpec aSpec = (ScrewProsthesisSpec)theDBRecord.getProsthesisSpec();
		aSpec.setParams(theTTRecord);

		String aStr;

        switch (theComponentID) {

        case 1001:

			    // diameter: prefer "Width", fall back to "Diam"
			    if (((aStr = (String)theTTRecord.get("Width")) != null)
			    && !aStr.equals("")) {

					// setFieldUK rethrows any conversion failure as IllegalArgumentException, so a
					// bad value stops the whole record.
					aSpec.setFieldUK(SCREW_DIAM_ID, aStr);

			    } else if (((aStr = (String)theTTRecord.get("Diam")) != null)
			            && !aStr.equals("")) {

					aSpec.setFieldUK(SCREW_DIAM_ID, aStr);
			    }
				if (((aStr = (String)theTTRecord.get("mmWidth")) != null)
			    && !aStr.equals("")) {

					aSpec.setFieldMeasure(aStr, SCREW_DIAM_ID);

			    } else if (((aStr = (String)theTTRecord.get("mmDiam")) != null)
			            && !aStr.equals("")) {

					aSpec.setFieldMeasure(aStr, SCREW_DIAM_ID);
			    }

			    if ((aStr = (String)theTTRecord.get("mmMinHoleWidth")) != null
			    && !aStr.equals("")) {

					aSpec.setFieldMeasure(aStr, SCREW_MIN_HOLE_DIAM_ID);
			    }
			    if ((aStr = (String)theTTRecord.get("mmHeadDiam")) != null
			    && !aStr.equals("")) {

					aSpec.setFieldMeasure(aStr, SCREW_MIN_HEAD_DIAM_ID);
			    }


			    if ((aStr = (String)theTTRecord.get("Length")) != null
			    && !aStr.equals("")) {

					aSpec.setFieldUK(SCREW_LENGTH_ID, aStr);
			    }
			    // Length is filled from both the UK and the metric key, each independently.
			    if ((aStr = (String)theTTRecord.get("mmLength")) != null
			    && !aStr.equals("")) {

					aSpec.setFieldMeasure(aStr, SCREW_LENGTH_ID);
			    }
				if ((aStr = (String)theTTRecord.get("ScrewType")) != null
				&& !aStr.equals("")) {

					// Type and style are converted to field codes through the UK conversion, like
					// the UK diameter and length.
					aSpec.setFieldUK(SCREW_TYPE_ID		 , aStr);
				}
				if ((aStr = (String)theTTRecord.get("ScrewStyle")) != null
				&& !aStr.equals("")) {

					aSpec.setFieldUK(SCREW_STYLE_ID, aStr);
				}
				return theDBRecord;


            default:
                throw new IllegalArgumentException("ScrewSetTemplateLib.makeRecord() got an unknown part ID (" +
                                                        theComponentID + ")");
        }
    }
}
