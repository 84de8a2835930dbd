package com.dranora.ortho.manufacturer.generic.genericuck;

import com.dranora.ortho.manufacturer.KneeProsthesisSpec;
import com.dranora.ortho.manufacturer.KneeTemplateDBRecord;
import com.dranora.ortho.manufacturer.generic.GenericManufacturer;
import com.dranora.ortho.report.ReportItem;
import com.dranora.templatedb.TemplateLibRecord;

import java.util.Vector;

/**
 *  This class is for femoral parts of the generic unicompartmental knee.
 */
public class GenericuckDBRecord extends KneeTemplateDBRecord {

  public GenericuckDBRecord(int partID, TemplateLibRecord t) throws IllegalArgumentException {
    super(partID,t);

    // Only part ID 3, the femoral component, is accepted. Any other ID throws, but only after the
    // superclass constructor has already run.
    switch( partID ) {
      case 3:
	return; //okay
      default:
	throw new IllegalArgumentException( "GenericuckDBRecord.<init>() got an unknown part ID (" + partID + ")" );
    }
  }

  public GenericuckDBRecord() {
    super();
  }

  /** the superclass report with the generic disclaimer prepended **/
  public Vector getReport() {
    Vector v = super.getReport();
    // Both items go in at index 0. The bold disclaimer added second ends up first, then the normal
    // text, then the superclass report.
    v.add( 0, new ReportItem("", GenericManufacturer.getReportDisclaimerNorm(), 13) );
    v.add( 0, new ReportItem(GenericManufacturer.getReportDisclaimerBold(), "", 13) );
    return v;
  }

  /** returns a new instance of the ProsthesisSpec we would like to use **/
  protected KneeProsthesisSpec makeProsthesisSpec() {
    return new GenericuckProsthesisSpec();
  }
}
