package com.dranora.ortho.manufacturer.generic.shell;

import com.dranora.ortho.manufacturer.HipProsthesisSpec;
import com.dranora.ortho.manufacturer.ProsthesisParameterCodec;
import com.dranora.ortho.manufacturer.ProsthesisSpec;

import java.lang.ref.WeakReference;

/**
 * Class Description:   Class to keep track of the generic shell prosthesis specification, such
 *                      as the shell size, socket diameter and shell profile.
 *
 */
public class GenericShellProsthesisSpec extends HipProsthesisSpec {

 /*============================= Data =============================================================*/

    private static WeakReference CODEC_REFERENCE = null;
    /**
     * Every instance keeps a strong reference to the shared codec, so the weak reference cannot be
     * cleared while any spec exists.
     */
    private final ProsthesisParameterCodec mCodec = getCodec();

    /**
     * Class constructor.
     */
    public GenericShellProsthesisSpec() {
        // set the values of the prosthesis
        clearSpec();

        // set the neck angle to default
        setNeckAngle(Math.toRadians(135.0));

        // set the Resource Bundle to match the prosthesis
        Package p = getClass().getPackage();
        // getPackage() can return null. The resource bundle is then left unset, and the
        // constructor still completes.
        if (p != null) {
            String pack = p.getName();
            try {
                // The bundle name is the package name plus ".ResBundle". If the method is absent
                // at run time, NoSuchMethodError is caught and the spec is built without a bundle.
                setResourceBundle(pack + ".ResBundle");
            } catch (NoSuchMethodError except) {
                // ignore when the method is not available
            }
        }
    }
 /*============================= Host-Methods =====================================================*/

    // inherit JavaDocs from base class
    public int stringToCodeLocal(int type, String value) {
        // The local form goes to the codec's I18N lookup, and the UK form below goes to its UK
        // lookup.
        return mCodec.stringToCodeI18N(type, value);
    }

    // inherit JavaDocs from base class
    public int stringToCodeUK(int key, String value) {
        return mCodec.stringToCodeUK(key, value);
    }

    // inherit JavaDocs from base class
    public String toString() {
        // The profile is shown as codec text rather than as its integer code.
        return  "{GenericShellProsthesisSpec: shellSize=" + getShellSizeDisplay()
              + ", socket=" + getHeadDiameterDisplay()
              + ", profile=" + codeToString(SHELL_PROFILE_ID,
                                            getShellProfileCode())
              + "}";
    }

    /**
     * Service to get the String described by the integer code.
     * @param type one of the ProsthesisParameterCodec codes describing the desired value.
     * @param valueCode the integer code describing the specific instance of the value.
     * @return the String description for the type-valueCode pair.
     */
    public String codeToString(int type, int valueCode) {
        return mCodec.codeToString(type, valueCode);
    }

    /**
     * Service to get the integer code described by a category code and a String value.
     * @param type one of the ProsthesisParameterCodec category codes.
     * @param value the String value of the category.
     * @return the int code for the String.
     */
    public int stringToCode(int type, String value) {
        return mCodec.stringToCode(type, value);
    }

    // inherit JavaDocs from base class
    protected boolean sameSpec(ProsthesisSpec incomingSpec) {
        // The cast throws ClassCastException for a spec of another class. The shell size is
        // compared first, and && skips the base class comparison when sizes differ.
        boolean above;

        // it is assumed the incoming spec is an object of the same class and type - the interface
        // has to allow any type to call this method for polymorphism
        GenericShellProsthesisSpec spec = (GenericShellProsthesisSpec) incomingSpec;

        // do the comparison
        above = getShellSizeCode() == spec.getShellSizeCode();

        // check the base class (don't call it if above is false to save cycles)
        return above && super.sameSpec(incomingSpec);
    }
/*============================= Static-Methods ===================================================*/

    /**
     * Class method to construct if necessary or get the shared ProsthesisParameterCodec object.
     * @return a reference to the ProsthesisParameterCodec.
     */
    private static ProsthesisParameterCodec getCodec() {
        // The class lock makes threads that find no live codec build it one at a time, so only one
        // codec is shared while it is referenced.
        synchronized (GenericShellProsthesisSpec.class) {
            ProsthesisParameterCodec pCodec = null;
            if (CODEC_REFERENCE != null) {
                pCodec = (ProsthesisParameterCodec) CODEC_REFERENCE.get();
            }
            // Either no codec was built yet, or the last one was collected after all specs holding
            // it were gone, so a new one is built.
            if (pCodec == null) {
                pCodec = buildCodec();
                CODEC_REFERENCE = new WeakReference(pCodec);
            }
            return pCodec;
        }
    }


    /**
     * Class method to construct the ProsthesisParameterCodec object.
     * @return a reference to the ProsthesisParameterCodec.
     */
    private static ProsthesisParameterCodec buildCodec() {
        // instantiate the object
        ProsthesisParameterCodec pCodec = new ProsthesisParameterCodec();

        // Each call returns a new codec with its default state.
        return pCodec;
    }
}
