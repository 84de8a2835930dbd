/*
 * Adapts the program's screw record for simple generic screws, built either from a library id and
 * template record or empty for archive restore. Its report is the inherited report with two
 * disclaimer lines placed in front. Its spec factory always returns a new
 * SimpleScrewsProsthesisSpec.
 */
package com.dranora.ortho.manufacturer.generic.trauma.screws.simple;

import com.dranora.ortho.manufacturer.generic.GenericManufacturer;
import com.dranora.ortho.report.ReportItem;
import com.dranora.ortho.trauma.screws.ScrewDBRecord;
import com.dranora.ortho.trauma.screws.ScrewProsthesisSpec;
import com.dranora.templatedb.TemplateLibRecord;

import java.util.Vector;

/**
 * Template record for simple generic screws.
 */

public class SimpleScrewsDBRecord extends ScrewDBRecord {
/*------------------------------------------------------------------------------------------------*
 *---------- Constructors --------------------------------------------------------------------*
 *------------------------------------------------------------------------------------------------*/

public SimpleScrewsDBRecord(int in_library_id, TemplateLibRecord in_template_lib_record) throws IllegalArgumentException {
    super(in_library_id, in_template_lib_record);
}


/*------------------------------------------------------------------------------------------------*
 *----- Restore Constructors ------------------------------------------------------------------*
 *------------------------------------------------------------------------------------------------*/

/**
 * restoration constructor
 */

public SimpleScrewsDBRecord ()
    {
    }


/*------------------------------------------------------------------------------------------------*
 *----- Report Operations ---------------------------------------------------------------------*
 *------------------------------------------------------------------------------------------------*/


/**
 * Prepends generic disclaimer to the base report output.
 */

public Vector getReport ()

    {
    // The vector from the base report is changed directly and then returned, not copied first.
    Vector temp_vector = super.getReport();
    // Both disclaimer items go in at index 0, so this normal-text line ends up second, directly
    // above the base report.
    temp_vector.insertElementAt(new ReportItem("", GenericManufacturer.getReportDisclaimerNorm(), 13), 0);
    // Inserted after the normal line at the same index, this bold line becomes the first item of
    // the report.
    temp_vector.insertElementAt(new ReportItem(GenericManufacturer.getReportDisclaimerBold(),  "",  13), 0);
    return temp_vector;
    }

/**
 * A new spec is built on each call, and its constructor picks up the shared parameter codec and
 * the package's resource bundle.
 */
protected ScrewProsthesisSpec makeProsthesisSpec ()
    {
    return new SimpleScrewsProsthesisSpec();
    }

}
