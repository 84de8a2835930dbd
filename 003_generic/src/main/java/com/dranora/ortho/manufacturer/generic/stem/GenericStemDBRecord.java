package com.dranora.ortho.manufacturer.generic.stem;

import com.dranora.ortho.manufacturer.HipJointDBRecord;
import com.dranora.ortho.manufacturer.HipProsthesisSpec;
import com.dranora.ortho.manufacturer.ProsthesisSpec;
import com.dranora.ortho.manufacturer.generic.GenericManufacturer;
import com.dranora.ortho.report.ReportItem;
import com.dranora.templatedb.TemplateLibRecord;

import java.util.Vector;

/**
 * Template database record for generic stem parts. Matching is specialised for component 1 (stem)
 * and component 103 (stem extension).
 */
public class GenericStemDBRecord extends HipJointDBRecord {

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
    final Vector theList = super.getReport();

    // Indicate that details were supplied by the generic manufacturer
    theList.add(0, new ReportItem("", GenericManufacturer.getReportDisclaimerNorm(), 13));
    // Both items go in at index 0, so this bold item, added second, ends up first. The normal
    // disclaimer text follows it, and the inherited items come after both.
    theList.add(0, new ReportItem(GenericManufacturer.getReportDisclaimerBold(), "", 13));

    return theList;
  }

  protected HipProsthesisSpec makeProsthesisSpec() {
    return new GenericStemProsthesisSpec();
  }

  /**
   * A null spec matches any record. A spec that is not a HipProsthesisSpec never matches.
   */
  public boolean matches(final ProsthesisSpec inSpec) {
    // Starts true, so with a null spec the result stays true.
    boolean returnvalue = true;

    if (inSpec != null) {
      if (inSpec instanceof HipProsthesisSpec) {
        final HipProsthesisSpec hipSpec = (HipProsthesisSpec) inSpec;
        HipProsthesisSpec theSpec = (HipProsthesisSpec) getProsthesisSpec();

        // Views are checked first. Every field check below tests returnvalue, so once it is false
        // the rest are skipped and it stays false.
        returnvalue = returnvalue && theSpec.viewsMatch(hipSpec);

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

        // a code of -32159 on either side matches any value
        switch (getComponentID()) {
          // Stem: diameter, length, offset, type, surface and style must each be equal, or be
          // -32159 on either side. Example: a requested diameter 12 matches a record of 12 or
          // -32159, but not 14.
          case 1:
            stemDiam = hipSpec.getStemDiamCode();
            stemLength = hipSpec.getStemLengthCode();
            offset = hipSpec.getOffsetCode();
            stemType = hipSpec.getStemTypeCode();
            stemSurface = hipSpec.getStemSurfaceCode();
            stemStyle = hipSpec.getStemStyleCode();

            if (returnvalue && stemDiam != -32159) {
              if (stemDiam == theSpec.getStemDiamCode() || -32159 == theSpec.getStemDiamCode()) {
                returnvalue = true;
              } else {
                returnvalue = false;
              }
            }

            if (returnvalue && stemLength != -32159) {
              if (stemLength == theSpec.getStemLengthCode() ||
                      -32159 == theSpec.getStemLengthCode()) {
                returnvalue = true;
              } else {
                returnvalue = false;
              }
            }

            if (returnvalue && offset != -32159) {
              if (offset == theSpec.getOffsetCode() ||
                      -32159 == theSpec.getOffsetCode()) {
                returnvalue = true;
              } else {
                returnvalue = false;
              }
            }

            if (returnvalue && stemType != -32159) {
              if (stemType == theSpec.getStemTypeCode() || -32159 == theSpec.getStemTypeCode()) {
                returnvalue = true;
              } else {
                returnvalue = false;
              }
            }

            if (returnvalue && stemSurface != -32159) {
              if (stemSurface == theSpec.getStemSurfaceCode() ||
                      -32159 == theSpec.getStemSurfaceCode()) {
                returnvalue = true;
              } else {
                returnvalue = false;
              }
            }

            if (returnvalue && stemStyle != -32159) {
              if (stemStyle == theSpec.getStemStyleCode() ||
                      -32159 == theSpec.getStemStyleCode()) {
                returnvalue = true;
              } else {
                returnvalue = false;
              }
            }

            break;

          // Stem extension: the same rule applied to the shaft fields. Offset is not compared
          // here.
          case 103:

            shaftDiam = hipSpec.getShaftDiamCode();
            shaftLength = hipSpec.getShaftLengthCode();
            shaftType = hipSpec.getShaftTypeCode();
            shaftSurface = hipSpec.getShaftSurfaceCode();
            shaftStyle = hipSpec.getShaftStyleCode();

            if (returnvalue && shaftDiam != -32159) {
              if (shaftDiam == theSpec.getShaftDiamCode() || -32159 == theSpec.getShaftDiamCode()) {
                returnvalue = true;
              } else {
                returnvalue = false;
              }
            }

            if (returnvalue && shaftLength != -32159) {
              if (shaftLength == theSpec.getShaftLengthCode() ||
                      -32159 == theSpec.getShaftLengthCode()) {
                returnvalue = true;
              } else {
                returnvalue = false;
              }
            }

            if (returnvalue && shaftType != -32159) {
              if (shaftType == theSpec.getShaftTypeCode() || -32159 == theSpec.getShaftTypeCode()) {
                returnvalue = true;
              } else {
                returnvalue = false;
              }
            }

            if (returnvalue && shaftSurface != -32159) {
              if (shaftSurface == theSpec.getShaftSurfaceCode() ||
                      -32159 == theSpec.getShaftSurfaceCode()) {
                returnvalue = true;
              } else {
                returnvalue = false;
              }
            }

            if (returnvalue && shaftStyle != -32159) {
              if (shaftStyle == theSpec.getShaftStyleCode() ||
                      -32159 == theSpec.getShaftStyleCode()) {
                returnvalue = true;
              } else {
                returnvalue = false;
              }
            }
            break;

          // Other components take the inherited result alone, which replaces the views check
          // above.
          default:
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
