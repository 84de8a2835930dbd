/*
 * Holds one per-series hip prosthesis data point, identified by one of the five shared key
 * constants. Depending on the key it carries a double value or a UPoint. Saving writes only the
 * value that fits the key, under that key's own archive class ID. Restoring maps each recognised
 * class ID back to the key and value, and skips unrecognised entries.
 */
package com.dranora.ortho.manufacturer;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.geometry.UPoint;

import java.io.IOException;
import java.io.OptionalDataException;

/**
 * This class incorporates the state information from a particular series
 * that describes the placement of a hip prosthesis-related data point.
 *
 * @see com.dranora.ortho.series.Series
 */
public class HipJointProsthesisData extends ProsthesisData {

  /**
   * The key constants are compared by reference when saving, so only these instances select an
   * archive format.
   */
  public static final ProsthesisDataKey STEM_AXIS_ANGLE =
      new ProsthesisDataKey("StemAngle");

  public static final ProsthesisDataKey STEM_AXIS_REF =
      new ProsthesisDataKey("StemRef");

  public static final ProsthesisDataKey HEAD_TEMPLATE_LOC =
      new ProsthesisDataKey("HeadLoc");

  public static final ProsthesisDataKey CUP_TEMPLATE_LOC =
      new ProsthesisDataKey("CupLoc");

  public static final ProsthesisDataKey LEG_SHORTENING =
      new ProsthesisDataKey("Shortening");

  /**
   * Holds the point for the STEM_AXIS_REF, HEAD_TEMPLATE_LOC and CUP_TEMPLATE_LOC keys. The angle
   * and shortening keys use the inherited double value.
   */
  private UPoint mUPoint;

  public HipJointProsthesisData(ProsthesisDataKey key) {
    super(key);
  }

  public HipJointProsthesisData() {
    super();
  }

  public void setUPoint(UPoint point) {
    mUPoint = point;
  }

  public UPoint getUPoint() {
    return mUPoint;
  }

//
// ArchiveObject methods
//

  @Override
  public int getArchiveKey() {
    return DranoRaArchivable.HIP_PROS_DATA_ARC;
  }

  public void saveObjectArchiveData(ObjectArchiveStream save)
      throws IOException, ClassNotFoundException {
    ProsthesisDataKey key = getKey();

    // Keys are compared by identity. A key that is not one of these constants writes nothing.
    if (key == STEM_AXIS_ANGLE) {
      save.writeDouble(getDoubleValue(), DranoRaArchivable.STEM_AXIS_ANGLE_ARC);

    } else if (key == STEM_AXIS_REF) {
      // The point keys require a non-null UPoint to have been set before saving.
      getUPoint().saveObjectArchive(save, DranoRaArchivable.STEM_AXIS_REF_ARC);

    } else if (key == HEAD_TEMPLATE_LOC) {
      getUPoint().saveObjectArchive(save, DranoRaArchivable.HEAD_TEMPLATE_LOC_ARC);

    } else if (key == CUP_TEMPLATE_LOC) {
      getUPoint().saveObjectArchive(save, DranoRaArchivable.CUP_TEMPLATE_LOC_ARC);

    } else if (key == LEG_SHORTENING) {
      save.writeDouble(getDoubleValue(), DranoRaArchivable.LEG_SHORTENING_ARC);

    }

  }

  public void restoreObjectArchiveData(ObjectRestoreStream restore)
      throws OptionalDataException, ClassNotFoundException, IOException {

    // The class ID decides both the key that is restored and whether a double or a point is read.
    switch (restore.getClassID()) {
      case DranoRaArchivable.STEM_AXIS_ANGLE_ARC:
        setKey(STEM_AXIS_ANGLE);
        setDoubleValue(restore.readDouble());
        break;

      case DranoRaArchivable.STEM_AXIS_REF_ARC:
        setKey(STEM_AXIS_REF);
        UPoint refValue =
            restore.restoreObjectReference(new UPoint());
        setUPoint(refValue);
        break;

      case DranoRaArchivable.HEAD_TEMPLATE_LOC_ARC:
        setKey(HEAD_TEMPLATE_LOC);
        UPoint headValue =
            restore.restoreObjectReference(new UPoint());
        setUPoint(headValue);
        break;

      case DranoRaArchivable.CUP_TEMPLATE_LOC_ARC:
        setKey(CUP_TEMPLATE_LOC);
        UPoint cupValue =
            restore.restoreObjectReference(new UPoint());
        setUPoint(cupValue);
        break;

      case DranoRaArchivable.LEG_SHORTENING_ARC:
        setKey(LEG_SHORTENING);
        setDoubleValue(restore.readDouble());
        break;

      default:
        // Unknown entries are skipped rather than rejected, which leaves the key and value
        // unchanged.
        restore.skipObject();
        break;
    }

  }
}
