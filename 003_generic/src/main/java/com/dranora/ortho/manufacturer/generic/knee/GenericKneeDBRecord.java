package com.dranora.ortho.manufacturer.generic.knee;

import com.dranora.ortho.manufacturer.KneeProsthesisSpec;
import com.dranora.ortho.manufacturer.KneeTemplateDBRecord;
import com.dranora.ortho.manufacturer.generic.GenericManufacturer;
import com.dranora.ortho.report.ReportItem;
import com.dranora.templatedb.TemplateLibRecord;

import java.util.Vector;

/**
 * Knee template record for the generic product; its report opens with the generic manufacturer's
 * disclaimer lines.
 */
public class GenericKneeDBRecord extends KneeTemplateDBRecord {
    /**
     * Constructor.
     * 
     * @param componentId
     *            the component ID of this record.
     * @param rec
     *            the TemplateLibRecord object for the templates associated
     *            with this TemplateDBRecord.
     */
    public GenericKneeDBRecord(final int componentId,
            final TemplateLibRecord rec) throws IllegalArgumentException {

        super(componentId, rec);
    } // GenericKneeDBRecord( int,TemplateLibRecord )

    /**
     * Creates a record with no initial state.
     */
    public GenericKneeDBRecord() {
        super();
    } // GenericKneeDBRecord()

    @Override
    protected KneeProsthesisSpec makeProsthesisSpec() {
        return new GenericKneeProsthesisSpec();
    }

    @Override
    public Vector getReport() {

        final Vector items = super.getReport();

        // Both lines go in at index 0, so the bold line inserted second ends up first, followed by
        // the normal line, ahead of every item from the superclass.
        items.add(0, new ReportItem("", GenericManufacturer
                .getReportDisclaimerNorm(), 13));

        items.add(0, new ReportItem(GenericManufacturer
                .getReportDisclaimerBold(), "",
                13));

        return items;
    } // getReport()
} // GenericKneeDBRecord
