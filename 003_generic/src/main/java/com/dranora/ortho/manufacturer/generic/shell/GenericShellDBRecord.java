package com.dranora.ortho.manufacturer.generic.shell;

import com.dranora.ortho.manufacturer.HipJointDBRecord;
import com.dranora.ortho.manufacturer.HipProsthesisSpec;
import com.dranora.ortho.manufacturer.ProsthesisSpec;
import com.dranora.ortho.manufacturer.generic.GenericManufacturer;
import com.dranora.ortho.report.ReportItem;
import com.dranora.templatedb.TemplateLibRecord;

import java.util.Vector;

/**
 * Class Description:   Class to store a Prosthesis template record for generic acetabular shells.
 *
 */
public class GenericShellDBRecord extends HipJointDBRecord {
    /**
     * Class constructor specifying common values.
     * @param id the component ID code associated with this record.
     * @param record the pointer back to the resource record this object represents.
     * @throws IllegalArgumentException when the base class rejects the record.
     */
    public GenericShellDBRecord(int id, TemplateLibRecord record) throws IllegalArgumentException {
        super(id, record);
    }

    /**
     * Class constructor - default.  Used to build an object for setting fields.
     */
    public GenericShellDBRecord() {
    }

 /*============================= Overiding Methods ===============================================*/

    // Comments from base class
    public Vector getReport() {
        // Both items are inserted at index 0, so the one added second ends up first: the bold
        // disclaimer heads the report, then the normal disclaimer, then the base class items.
        Vector report = super.getReport();
        report.add(0, new ReportItem("", GenericManufacturer.getReportDisclaimerNorm(),
                                     13));
        report.add(0, new ReportItem(GenericManufacturer.getReportDisclaimerBold(), "",
                                     13));
        return report;
    }


    // Comments from base class
    public boolean matches(ProsthesisSpec incomingSpec) {
        // A null spec is never rejected here; the method returns true without checking views or
        // the base class.
        boolean acceptSpec = true;
        if (incomingSpec != null) {
            // A spec of any other class never matches this record.
            if (incomingSpec instanceof GenericShellProsthesisSpec) {
                GenericShellProsthesisSpec spec = (GenericShellProsthesisSpec)
                                                        incomingSpec;
                // the views of the record and the incoming spec must match
                boolean obstacleOK = acceptSpec && getProsthesisSpec().viewsMatch(spec);

                // only known component IDs are accepted; the base class checks are run as well
                switch (getComponentID()) {
                // Only these component IDs are matched. Any other ID on the record throws
                // IllegalStateException instead of returning false.
                case 1:
                case 2:
                case 6:
                case 101:
                case 102:
                    // The views check and the base class checks must both pass.
                    acceptSpec = obstacleOK && super.matches(incomingSpec);
                    break;

                default:

                    throw new IllegalStateException(
                            "GenericShellDBRecord.matches() got illegal component ID ("
                            + getComponentID() + ")");
                }
            } else {
                acceptSpec = false;
            }
        }
        return acceptSpec;
    }

/*============================= Protected Access Methods ========================================*/

    // Comments from base class
    protected HipProsthesisSpec makeProsthesisSpec() {
        // Records build their spec as a GenericShellProsthesisSpec, the same class that matches()
        // requires of an incoming spec.
        return new GenericShellProsthesisSpec();
    }
}
