/*
 * Specifies a generic hip stem and converts between parameter codes and strings through a codec.
 * All instances share that codec through a weak reference, and it is rebuilt after collection.
 * Construction clears the spec, sets a 125° neck angle and points localization at a bundle named
 * after the package.
 */
package com.dranora.ortho.manufacturer.generic.stem;

import com.dranora.ortho.manufacturer.HipProsthesisSpec;
import com.dranora.ortho.manufacturer.ProsthesisParameterCodec;

import java.lang.ref.WeakReference;

/**
 * The Generic manufacturer's product specification class.
 *
 * @see com.dranora.ortho.manufacturer.generic.GenericManufacturer
 * @see ProsthesisSpec
 */
public class GenericStemProsthesisSpec extends HipProsthesisSpec {

  private final ProsthesisParameterCodec mCodec;

  /**
   * The weak reference lets the codec be garbage-collected once no spec holds it; getCodec then
   * builds a new one.
   */
  private static WeakReference CODEC_REFERENCE;

  public GenericStemProsthesisSpec() {
    super();

    mCodec = getCodec();

    clearSpec();

    // The neck angle is stored in radians: 125 degrees is about 2.18.
    setNeckAngle(Math.toRadians(125.0));


    // initialize the resource bundle for localization

    Package thePackage = getClass().getPackage();
    if (thePackage != null) {
      String theName = thePackage.getName();
      try {
        // Named after the package, e.g. com.dranora.ortho.manufacturer.generic.stem.ResBundle.
        setResourceBundle(theName + ".ResBundle");
      } catch (NoSuchMethodError e) {
        // not supported by this runtime; the bundle just isn't localized
      }
    }

  }

  public int stringToCodeLocal(int inParam, String inName) {
    return mCodec.stringToCodeI18N(inParam, inName);
  }

  public int stringToCodeUK(int inParam, String inName) {
    return mCodec.stringToCodeUK(inParam, inName);
  }

  public String toString() {
    return new StringBuffer().
            append("{GenericStemProsthesisSpec: ").
            append("ExtDiam=").append(getStemDiamDisplay()).
            append(", ").
            append("ExtLen=").append(getStemLengthDisplay()).
            append(", ").
            append("bodyType=").append(getStemTypeDisplay()).
            append(", ").
            append("headDiam=").append(getHeadDiameterDisplay()).
            append(", ").
            append("headLen=").append(getHeadLengthDisplay()).
            append("}").
            toString();
  }

  public String codeToString(final int inParam, final int inCode) {
    return mCodec.codeToString(inParam, inCode);
  }

  public int stringToCode(final int inParam, final String inValue) {
    return mCodec.stringToCode(inParam, inValue);
  }

  /**
   * Synchronized, so specs created at the same time get one codec: the first caller builds it and
   * later callers read it back from the reference.
   */
  private static synchronized ProsthesisParameterCodec getCodec() {
    ProsthesisParameterCodec returnvalue = null;

    if (CODEC_REFERENCE != null) {
      // get() returns null once the codec has been collected, which leads to a rebuild below.
      returnvalue = (ProsthesisParameterCodec) CODEC_REFERENCE.get();
    }

    if (returnvalue == null) {
      returnvalue = buildCodec();
      CODEC_REFERENCE = new WeakReference(returnvalue);
    }

    return returnvalue;
  }

  private static ProsthesisParameterCodec buildCodec() {
    final ProsthesisParameterCodec retval = new ProsthesisParameterCodec();

    // Stem length gets only the name "normal"; offset gets three names, added in the order Small,
    // Medium, Large.
    retval.addEntry(HIP_STEM_LENGTH_ID, "normal");

    retval.addEntry(STEM_OFFS_ID, "Small");
    retval.addEntry(STEM_OFFS_ID, "Medium");
    retval.addEntry(STEM_OFFS_ID, "Large");

    return retval;
  }
}
