/*
 * Stores one hip prosthesis component as a template-library record paired with a
 * HipProsthesisSpec, which the subclass builds through makeProsthesisSpec. The component ID set at
 * construction decides which spec fields getReport lists and which fields matches compares. IDs
 * other than 1, 2, 6 and 100 to 103 are rejected when the record is constructed. Archiving writes
 * the superclass data and then the spec. Restoring dispatches on each entry's class ID: a
 * HIPSPEC_ARC entry rebuilds the spec from a fresh shell, and any other entry goes to the
 * superclass.
 */
package com.dranora.ortho.manufacturer;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.report.ReportItem;
import com.dranora.templatedb.TemplateLibRecord;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.Vector;

/**
 * This class provides the data storage and retrieval for a single prosthesis
 * component specified in the Prosthesis database.
 * 
 * @see com.dranora.ortho.manufacturer.Prosthesis
 */
public abstract class HipJointDBRecord extends MfrTemplateDBRecord {

  /**
   * One bundle is shared by all instances and supplies the localized labels for the report rows
   * built in getReport.
   */
  private static final OVResourceBundle mResBundle =
      OVResourceBundle.getBundle("com.dranora.ortho.manufacturer.ResBundle");

  /**
   * Holds the component's codes, with DONT_CARE for unspecified ones. The no-argument constructor
   * leaves it null until restoreObjectArchiveData reads a HIPSPEC_ARC entry. getReport and matches
   * read it for every listed component ID, so those need a built or restored record.
   */
  private HipProsthesisSpec mSpec;

  /**
   * Constructor
   */
  public HipJointDBRecord(int componentID, TemplateLibRecord rec)
      throws IllegalArgumentException {
    super(componentID, rec);

    // The spec is created before the ID is checked, so an unknown ID still calls
    // makeProsthesisSpec before the exception below is thrown.
    mSpec = makeProsthesisSpec();
    // This switch only validates the ID. The accepted IDs are the cases that getReport and matches
    // handle. For example, an ID of 3 throws IllegalArgumentException here.
    switch (componentID) {
      case 1:
      case 2:
      case 6:
      case 100:
      case 101:
      case 102:
      case 103:
        break;

      default:
        throw new IllegalArgumentException("HipJointDBRecord.<init>() " +
            "got an unknown part ID (" + componentID + ")");
    }

  }

  /**
   * No-argument constructor.
   */
  public HipJointDBRecord() {
  }

  /** {@inheritDoc} */
  @Override
  public Vector<ReportItem> getReport() {
    // A new list is built on each call: spec rows for this component come first, then the
    // superclass rows are appended.
    Vector<ReportItem> report = new Vector<ReportItem>();

    // DONT_CARE marks an unspecified value.
    switch (getComponentID()) {
      // Components 2 and 6 share the shell rows. Here the head diameter code is labelled
      // Socket_size, not Head_Diameter as it is for component 101.
      case 2:
      case 6:
        // A row is added only when its code is not DONT_CARE, so an unspecified field leaves no row
        // rather than a blank one.
        if (mSpec.getShellSizeCode() != DONT_CARE) {
          report.add(new ReportItem(mResBundle.getString("Shell_Size"), mSpec.getShellSizeDisplay()));
        }
        if (mSpec.getHeadDiameterCode() != DONT_CARE) {
          report.add(new ReportItem(mResBundle.getString("Socket_size"), mSpec.getHeadDiameterDisplay()));
        }
        if (mSpec.getShellProfileCode() != DONT_CARE) {
          report.add(new ReportItem(mResBundle.getString("Shell_Profile"), mSpec.getShellProfileDisplay()));
        }
        if (mSpec.getShellStyleCode() != DONT_CARE) {
          report.add(new ReportItem(mResBundle.getString("Shell_Style"), mSpec.getShellStyleDisplay()));
        }
        if (mSpec.getShellSurfaceCode() != DONT_CARE) {
          report.add(new ReportItem(mResBundle.getString("Shell_Surface"), mSpec.getShellSurfaceDisplay()));
        }
        break;

      // Stem rows appear in the order diameter, offset, length, type, style, surface.
      case 1:
        if (mSpec.getStemDiamCode() != DONT_CARE) {
          report.add(new ReportItem(mResBundle.getString("Stem_Size"), mSpec.getStemDiamDisplay()));
        }
        if (mSpec.getOffsetCode() != DONT_CARE) {
          report.add(new ReportItem(mResBundle.getString("Offset"), mSpec.getOffsetDisplay()));
        }
        if (mSpec.getStemLengthCode() != DONT_CARE) {
          report.add(new ReportItem(mResBundle.getString("Stem_Length"), mSpec.getStemLengthDisplay()));
        }
        if (mSpec.getStemTypeCode() != DONT_CARE) {
          report.add(new ReportItem(mResBundle.getString("Stem_Type"), mSpec.getStemTypeDisplay()));
        }
        if (mSpec.getStemStyleCode() != DONT_CARE) {
          report.add(new ReportItem(mResBundle.getString("Stem_Style"), mSpec.getStemStyleDisplay()));
        }
        if (mSpec.getStemSurfaceCode() != DONT_CARE) {
          report.add(new ReportItem(mResBundle.getString("Stem_Surface"), mSpec.getStemSurfaceDisplay()));
        }
        break;

      // Sleeve components report only taper and type.
      case 100:
        if (mSpec.getSleeveTaperCode() != DONT_CARE) {
          report.add(new ReportItem(mResBundle.getString("Sleeve_Taper"), mSpec.getSleeveTaperDisplay()));
        }
        if (mSpec.getSleeveTypeCode() != DONT_CARE) {
          report.add(new ReportItem(mResBundle.getString("Sleeve_Type"), mSpec.getSleeveTypeDisplay()));
        }
        break;

      // For this component the same head diameter code is labelled Head_Diameter, and it is
      // followed by head length.
      case 101:
        if (mSpec.getHeadDiameterCode() != DONT_CARE) {
          report.add(new ReportItem(mResBundle.getString("Head_Diameter"), mSpec.getHeadDiameterDisplay()));
        }
        if (mSpec.getHeadLengthCode() != DONT_CARE) {
          report.add(new ReportItem(mResBundle.getString("Head_Length"), mSpec.getHeadLengthDisplay()));
        }
        break;

      case 102:
        if (mSpec.getPlugDiameterCode() != DONT_CARE) {
          report.add(new ReportItem(mResBundle.getString("Plug_Diameter"), mSpec.getPlugDiameterDisplay()));
        }
        break;

      // Shaft rows mirror the stem rows but have no offset.
      case 103:
        if (mSpec.getShaftDiamCode() != DONT_CARE) {
          report.add(new ReportItem(mResBundle.getString("Shaft_Size"), mSpec.getShaftDiamDisplay()));
        }
        if (mSpec.getShaftLengthCode() != DONT_CARE) {
          report.add(new ReportItem(mResBundle.getString("Shaft_Length"), mSpec.getShaftLengthDisplay()));
        }
        if (mSpec.getShaftTypeCode() != DONT_CARE) {
          report.add(new ReportItem(mResBundle.getString("Shaft_Type"), mSpec.getShaftTypeDisplay()));
        }
        if (mSpec.getShaftStyleCode() != DONT_CARE) {
          report.add(new ReportItem(mResBundle.getString("Shaft_Style"), mSpec.getShaftStyleDisplay()));
        }
        if (mSpec.getShaftSurfaceCode() != DONT_CARE) {
          report.add(new ReportItem(mResBundle.getString("Shaft_Surface"), mSpec.getShaftSurfaceDisplay()));
        }
        break;

      // An ID not listed above adds no spec rows, so the report holds only the superclass rows.
      default:
        break;
    }

    // Superclass rows go after the component-specific rows, so the spec details lead the report.
    report.addAll(super.getReport());

    return report;
  }

  /** {@inheritDoc} */
  @Override
  public ProsthesisSpec getProsthesisSpec() {
    // Returns the held spec object itself rather than a copy.
    return mSpec;
  }

  /** {@inheritDoc} */
  @Override
  public boolean matches(ProsthesisSpec s) {
    // A null spec matches everything; DONT_CARE in either spec acts as a wildcard.
    boolean matches = true;

    // Matching runs as a chain: once matches is false, each later test is skipped by its matches
    // guard. For example, a requested stem diameter code of 12 matches a record holding 12 or
    // DONT_CARE, and a requested DONT_CARE matches any record value.
    if (s != null) {
      // A spec of any other type never matches; see the else branch below.
      if (s instanceof HipProsthesisSpec) {
        HipProsthesisSpec spec = (HipProsthesisSpec) s;
        // The views must match before any code is compared. If viewsMatch fails, every test below
        // is skipped by its matches guard.
        matches = matches && mSpec.viewsMatch(spec);
        // The head and shell codes are read before the switch because several cases use them: 101
        // uses head, and 2 and 6 use head, shell and profile.
        int head = spec.getHeadDiameterCode();
        int hLen = spec.getHeadLengthCode();
        int shell = spec.getShellSizeCode();
        int profile = spec.getShellProfileCode();

        // The component ID decides which fields are compared, and fields outside that case are
        // ignored. For example, a stem record ignores a requested shell size.
        switch (this.getComponentID()) {
          // Stem fields are compared in the order diameter, length, offset, type, surface, style.
          // The first mismatch fixes the result at false.
          case 1:
            int diam = spec.getStemDiamCode();
            int len = spec.getStemLengthCode();
            int offs = spec.getOffsetCode();
            int type = spec.getStemTypeCode();
            int surface = spec.getStemSurfaceCode();
            if (matches && (diam != DONT_CARE)) {
              matches =
                  ((diam == mSpec.getStemDiamCode()) || (DONT_CARE == mSpec.getStemDiamCode()));
            }
            if (matches && (len != DONT_CARE)) {
              matches =
                  ((len == mSpec.getStemLengthCode()) || (DONT_CARE == mSpec.getStemLengthCode()));
            }
            if (matches && (offs != DONT_CARE)) {
              matches =
                  ((offs == mSpec.getOffsetCode()) || (DONT_CARE == mSpec.getOffsetCode()));
            }
            if (matches && (type != DONT_CARE)) {
              matches =
                  ((type == mSpec.getStemTypeCode()) || (DONT_CARE == mSpec.getStemTypeCode()));
            }
            if (matches && (surface != DONT_CARE)) {
              matches =
                  ((surface == mSpec.getStemSurfaceCode()) || (DONT_CARE == mSpec.getStemSurfaceCode()));
            }
            // The variables declared in case 1 (diam, len, type, surface, style) stay in scope in
            // later cases because a switch body is one block. Cases 2, 6 and 103 assign them
            // before reading them.
            int style = spec.getStemStyleCode();
            if (matches && (style != DONT_CARE)) {
              matches =
                  ((style == mSpec.getStemStyleCode()) || (DONT_CARE == mSpec.getStemStyleCode()));
            }
            break;

          // Shell fields are compared in the order head diameter, shell size, profile, style,
          // surface, using the codes read before the switch.
          case 2:
          case 6:
            style = spec.getShellStyleCode();
            surface = spec.getShellSurfaceCode();
            if (matches && (head != DONT_CARE)) {
              matches =
                  ((head == mSpec.getHeadDiameterCode()) || (DONT_CARE == mSpec.getHeadDiameterCode()));
            }
            if (matches && (shell != DONT_CARE)) {
              matches =
                  ((shell == mSpec.getShellSizeCode()) || (DONT_CARE == mSpec.getShellSizeCode()));
            }
            if (matches && (profile != DONT_CARE)) {
              matches =
                  ((profile == mSpec.getShellProfileCode()) || (DONT_CARE == mSpec.getShellProfileCode()));
            }
            if (matches && (style != DONT_CARE)) {
              matches =
                  ((style == mSpec.getShellStyleCode()) || (DONT_CARE == mSpec.getShellStyleCode()));
            }
            if (matches && (surface != DONT_CARE)) {
              matches =
                  ((surface == mSpec.getShellSurfaceCode()) || (DONT_CARE == mSpec.getShellSurfaceCode()));
            }
            break;

          // Sleeve components compare taper and then type.
          case 100:
            int taper = spec.getSleeveTaperCode();
            int sleeve = spec.getSleeveTypeCode();
            if (matches && (taper != DONT_CARE)) {
              matches =
                  ((taper == mSpec.getSleeveTaperCode()) || (DONT_CARE == mSpec.getSleeveTaperCode()));
            }
            if (matches && (sleeve != DONT_CARE)) {
              matches =
                  ((sleeve == mSpec.getSleeveTypeCode()) || (DONT_CARE == mSpec.getSleeveTypeCode()));
            }
            break;

          // Head components compare diameter and then length.
          case 101:
            if (matches && (head != DONT_CARE)) {
              matches =
                  ((head == mSpec.getHeadDiameterCode()) || (DONT_CARE == mSpec.getHeadDiameterCode()));
            }
            if (matches && (hLen != DONT_CARE)) {
              matches =
                  ((hLen == mSpec.getHeadLengthCode()) || (DONT_CARE == mSpec.getHeadLengthCode()));
            }
            break;

          // Plug components compare only the plug diameter.
          case 102:
            int plug = spec.getPlugDiameterCode();
            if (matches && (plug != DONT_CARE)) {
              matches =
                  ((plug == mSpec.getPlugDiameterCode()) || (DONT_CARE == mSpec.getPlugDiameterCode()));
            }
            break;

          // The stem variables are reused to hold the shaft codes, which are compared in the order
          // diameter, length, type, surface, style.
          case 103:
            diam = spec.getShaftDiamCode();
            len = spec.getShaftLengthCode();
            type = spec.getShaftTypeCode();
            surface = spec.getShaftSurfaceCode();
            style = spec.getShaftStyleCode();
            if (matches && (diam != DONT_CARE)) {
              matches =
                  ((diam == mSpec.getShaftDiamCode()) || (DONT_CARE == mSpec.getShaftDiamCode()));
            }
            if (matches && (len != DONT_CARE)) {
              matches =
                  ((len == mSpec.getShaftLengthCode()) || (DONT_CARE == mSpec.getShaftLengthCode()));
            }
            if (matches && (type != DONT_CARE)) {
              matches =
                  ((type == mSpec.getShaftTypeCode()) || (DONT_CARE == mSpec.getShaftTypeCode()));
            }
            if (matches && (surface != DONT_CARE)) {
              matches =
                  ((surface == mSpec.getShaftSurfaceCode()) || (DONT_CARE == mSpec.getShaftSurfaceCode()));
            }
            if (matches && (style != DONT_CARE)) {
              matches =
                  ((style == mSpec.getShaftStyleCode()) || (DONT_CARE == mSpec.getShaftStyleCode()));
            }
            break;

          // An unknown ID throws here, whereas getReport simply adds no spec rows for one.
          default:
            throw new IllegalStateException("HipJointDBRecord.matches() " +
                "got illegal component ID (" + getComponentID() + ")");

        }
      } else {
        // A non-null spec of another type never matches.
        matches = false;
      }
    }

    // The result is true for a null spec, or when the views match and every compared field passed.
    return matches;
  }

  /** {@inheritDoc} */
  @Override
  public void saveObjectArchiveData(ObjectArchiveStream save)
      throws IOException, ClassNotFoundException {
    // The superclass data is written first and the spec after it. On restore the entries are told
    // apart by class ID.
    super.saveObjectArchiveData(save);
    mSpec.saveObjectArchive(save);
  }

  /** {@inheritDoc} */
  @Override
  public void restoreObjectArchiveData(ObjectRestoreStream restore)
      throws OptionalDataException, ClassNotFoundException, IOException {
    // Dispatches on the class ID of the entry currently being restored.
    switch (restore.getClassID()) {
      case HIPSPEC_ARC:
        // makeProsthesisSpec supplies an empty spec of the subclass's type, which the stream fills
        // in. The result replaces any spec already held.
        mSpec = restore.restoreObjectReference(makeProsthesisSpec());
        break;

      default:
        // Any entry that is not the spec is left for the superclass to interpret.
        super.restoreObjectArchiveData(restore);
        break;
    }
  }

  /**
   * Create the appropriate {@link HipProsthesisSpec} for our component ID. This
   * routine is used by the constructor and by {@link #restoreObjectArchiveData}
   * to create the correct prosthesis specification. The constructor uses it to
   * create an empty object, and the restore routine uses it to set up a special
   * object "shell" which is then filled in from the archive.
   */
  protected abstract HipProsthesisSpec makeProsthesisSpec();

}
