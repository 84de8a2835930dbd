/*
 * Stores one generic stem part from the template database and decides whether it satisfies a
 * requested ProsthesisSpec. Its spec is a GenericStemProsthesisSpec, and its product report starts
 * with the generic manufacturer's disclaimer. Matching depends on the record's component ID. Stem
 * records (1) compare six stem codes, stem-extension records (103) compare five shaft codes, and
 * every other component is passed to HipJointDBRecord.matches.
 */
package com.dranora.ortho.manufacturer.generic.stem;

import com.dranora.ortho.manufacturer.HipJointDBRecord;
import com.dranora.ortho.manufacturer.HipProsthesisSpec;
import com.dranora.ortho.manufacturer.ProsthesisSpec;
import com.dranora.ortho.manufacturer.generic.GenericManufacturer;
import com.dranora.ortho.report.ReportItem;
import com.dranora.templatedb.TemplateLibRecord;

import java.util.Vector;

public class GenericStemDBRecord extends HipJointDBRecord {

  /**
   * This body adds nothing, so the declared IllegalArgumentException can only come from the
   * superclass constructor.
   */
  public GenericStemDBRecord(final int inDBID, final TemplateLibRecord inLibRec)
          throws IllegalArgumentException {
    super(inDBID, inLibRec);
  }

  public GenericStemDBRecord() {
    super();
  }

  /**
   * Get the extended product report for this product.
   *
   * @return A Vector of ReportItems, headed by the generic manufacturer's disclaimer.
   */
  public Vector getReport() {
    // The superclass list is changed in place and returned, so the two inserts below go to its
    // head.
    final Vector theList = super.getReport();

    // Indicate that details were supplied by the generic manufacturer
    theList.add(0, new ReportItem("", GenericManufacturer.getReportDisclaimerNorm(), 13));
    // Both items are inserted at index 0, so this bold item, added second, ends up first and the
    // normal-weight text follows it; swapping the two lines would reverse that order.
    theList.add(0, new ReportItem(GenericManufacturer.getReportDisclaimerBold(), "", 13));

    return theList;
  }

  /**
   * The cast to HipProsthesisSpec in matches relies on the spec being of the type returned here.
   */
  protected HipProsthesisSpec makeProsthesisSpec() {
    return new GenericStemProsthesisSpec();
  }

  /**
   * A null spec sets no criteria and returns true, and a spec that is not a HipProsthesisSpec
   * returns false. Any other spec must match views and then the codes chosen by this record's
   * component ID.
   */
  public boolean matches(final ProsthesisSpec inSpec) {
    boolean returnvalue = true;

    if (inSpec != null) {
      if (inSpec instanceof HipProsthesisSpec) {
        final HipProsthesisSpec hipSpec = (HipProsthesisSpec) inSpec;
        HipProsthesisSpec theSpec = (HipProsthesisSpec) getProsthesisSpec();

        // Each later test in the stem and extension branches runs only while returnvalue is true,
        // so a view mismatch makes those results false; in the default branch this value is
        // overwritten by super.matches.
        returnvalue = returnvalue && theSpec.viewsMatch(hipSpec);

        // Only one group of these locals is filled, depending on which switch branch runs.
        int stemDiam;
        int stemLength;
        int offset;
        int stemType;
        int stemSurface;
        int stemStyle;
        int shaftDiam;
        int shaftLength;
        int shaftType;
        int shaftSurface;
        int shaftStyle;

        // a code of DONT_CARE on either side matches any value
        switch (getComponentID()) {
          // Stem: diameter, length, offset, type, surface and style must each be equal, or be
          // DONT_CARE on either side. Example: a requested diameter 12 matches a record of 12 or
          // DONT_CARE, but not 14.
          case 1:
            stemDiam = hipSpec.getStemDiamCode();
            stemLength = hipSpec.getStemLengthCode();
            offset = hipSpec.getOffsetCode();
            stemType = hipSpec.getStemTypeCode();
            stemSurface = hipSpec.getStemSurfaceCode();
            stemStyle = hipSpec.getStemStyleCode();

            // Once a test fails, returnvalue stays false and every later test is skipped, so the
            // first mismatching field decides the result.
            if (returnvalue && stemDiam != DONT_CARE) {
              if (stemDiam == theSpec.getStemDiamCode() || DONT_CARE == theSpec.getStemDiamCode()) {
                returnvalue = true;
              } else {
                returnvalue = false;
              }
            }

            if (returnvalue && stemLength != DONT_CARE) {
              if (stemLength == theSpec.getStemLengthCode() ||
                      DONT_CARE == theSpec.getStemLengthCode()) {
                returnvalue = true;
              } else {
                returnvalue = false;
              }
            }

            if (returnvalue && offset != DONT_CARE) {
              if (offset == theSpec.getOffsetCode() ||
                      DONT_CARE == theSpec.getOffsetCode()) {
                returnvalue = true;
              } else {
                returnvalue = false;
              }
            }

            if (returnvalue && stemType != DONT_CARE) {
              if (stemType == theSpec.getStemTypeCode() || DONT_CARE == theSpec.getStemTypeCode()) {
                returnvalue = true;
              } else {
                returnvalue = false;
              }
            }

            if (returnvalue && stemSurface != DONT_CARE) {
              if (stemSurface == theSpec.getStemSurfaceCode() ||
                      DONT_CARE == theSpec.getStemSurfaceCode()) {
                returnvalue = true;
              } else {
                returnvalue = false;
              }
            }

            if (returnvalue && stemStyle != DONT_CARE) {
              if (stemStyle == theSpec.getStemStyleCode() ||
                      DONT_CARE == theSpec.getStemStyleCode()) {
                returnvalue = true;
              } else {
                returnvalue = false;
              }
            }

            break;

          // Stem-extension records compare shaft codes only; offset plays no part here.
          case 103:

            shaftDiam = hipSpec.getShaftDiamCode();
            shaftLength = hipSpec.getShaftLengthCode();
            shaftType = hipSpec.getShaftTypeCode();
            shaftSurface = hipSpec.getShaftSurfaceCode();
            shaftStyle = hipSpec.getShaftStyleCode();

            // A requested DONT_CARE skips the test, while a record DONT_CARE accepts any requested
            // value. Example: requested shaft diameter code 5 passes against 5 or DONT_CARE and
            // fails against 4.
            if (returnvalue && shaftDiam != DONT_CARE) {
              if (shaftDiam == theSpec.getShaftDiamCode() || DONT_CARE == theSpec.getShaftDiamCode()) {
                returnvalue = true;
              } else {
                returnvalue = false;
              }
            }

            if (returnvalue && shaftLength != DONT_CARE) {
              if (shaftLength == theSpec.getShaftLengthCode() ||
                      DONT_CARE == theSpec.getShaftLengthCode()) {
                returnvalue = true;
              } else {
                returnvalue = false;
              }
            }

            if (returnvalue && shaftType != DONT_CARE) {
              if (shaftType == theSpec.getShaftTypeCode() || DONT_CARE == theSpec.getShaftTypeCode()) {
                returnvalue = true;
              } else {
                returnvalue = false;
              }
            }

            if (returnvalue && shaftSurface != DONT_CARE) {
              if (shaftSurface == theSpec.getShaftSurfaceCode() ||
                      DONT_CARE == theSpec.getShaftSurfaceCode()) {
                returnvalue = true;
              } else {
                returnvalue = false;
              }
            }

            if (returnvalue && shaftStyle != DONT_CARE) {
              if (shaftStyle == theSpec.getShaftStyleCode() ||
                      DONT_CARE == theSpec.getShaftStyleCode()) {
                returnvalue = true;
              } else {
                returnvalue = false;
              }
            }
            break;

          default:
            // Other component IDs, such as heads (101) or plugs (102), use the superclass rule on
            // the full spec and replace the viewsMatch result above.
            returnvalue = super.matches(inSpec);
            break;
        }
      } else {
        // we only understand HipProsthesisSpecs
        returnvalue = false;
      }
    }

    return returnvalue;
  }
}
