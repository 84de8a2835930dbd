/*
 * Holds fifteen integer codes, five each (size, length, type, style and surface) for a proximal, a
 * joint and a distal group, and serves them by numeric field ID through getField and setField. The
 * text setters turn a string into a code with stringToCodeLocal or stringToCodeUK and then call
 * the int setField, so every write goes through one switch. saveObjectArchiveData writes each code
 * under its own archive tag after the base class data, and restoreObjectArchiveData reads one
 * tagged value per call, passing unknown tags to the base class. No field carries a measure:
 * getFieldMeasure always answers DONT_CARE, and both setFieldMeasure overloads always throw.
 */
package com.dranora.ortho.joint.finger.total;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.ortho.manufacturer.ProsthesisSpec;
import com.dranora.util.DebugUtils;

import java.io.IOException;
import java.io.OptionalDataException;

/**
 * Abstract. sameSpec casts its argument to this class, so comparisons only work between two specs
 * of this kind.
 */
public abstract class FingerTotProsthesisSpec extends ProsthesisSpec
{
    //--- Fields ---
    protected int mProximalSizeCode;
    protected int mProximalLengthCode;
    protected int mProximalTypeCode;
    protected int mProximalStyleCode;
    protected int mProximalSurfaceCode;
    
    /**
     * Joint codes are read and written through the FINGER_JOINT_*_ID field IDs and the
     * FINGERSPEC_JOINT_*_ARC archive tags, just as the proximal group uses its own prefix.
     */
    protected int mJointSizeCode;
    protected int mJointLengthCode;
    protected int mJointTypeCode;
    protected int mJointStyleCode;
    protected int mJointSurfaceCode;
    
    protected int mDistalSizeCode;
    /**
     * Paired with FINGER_DISTAL_LENGTH_ID and FINGERSPEC_DISTAL_LENGTH_ARC, although its name says
     * stem length, so a search for the distal length field has to cover both spellings.
     */
    protected int mDistalStemLengthCode;
    protected int mDistalTypeCode;
    protected int mDistalStyleCode;
    protected int mDistalSurfaceCode;
    
  //--- Constructors ---
  
    public FingerTotProsthesisSpec ()
    {
        // Every code starts at DONT_CARE. clearSpec is overridable, so a subclass override runs here,
        // before that subclass's own field initializers.
        this.clearSpec();
    }
    
  //--- Instance Methods ---
    
    /**
     * {@inheritDoc}
     */
    @Override 
    public String toString()
    {
        StringBuilder buff;
        
        buff = new StringBuilder();
        
        // Output opens with "{", the class name and a colon. Each code that follows is added as a
        // space, a short label, "=" and the number, always in proximal, joint, distal order. For
        // example, if the only code other than DONT_CARE is mJointTypeCode set to 2, the text
        // after the colon is " jointTyp=2".
        buff.append("{");buff.append(DebugUtils.getClassName(this));buff.append(":");
        
        // A code still at DONT_CARE, the value clearSpec assigns, is left out. A freshly cleared spec
        // therefore prints only the class name.
        if(mProximalSizeCode != DONT_CARE)
        {
            buff.append(" proximalSize=");
            buff.append(mProximalSizeCode);
        }
        
        if(mProximalLengthCode != DONT_CARE)
        {
            buff.append(" proximalLen=");
            buff.append(mProximalLengthCode);
        }
        
        if(mProximalTypeCode != DONT_CARE)
        {
            buff.append(" proximalTyp=");
            buff.append(mProximalTypeCode);
        }
        
        if(mProximalStyleCode != DONT_CARE)
        {
            buff.append(" proximalStyl=");
            buff.append(mProximalStyleCode);
        }
        
        if(mProximalSurfaceCode != DONT_CARE)
        {
            buff.append(" proximalSfce=");
            buff.append(mProximalSurfaceCode);
        }
        
        if(mJointSizeCode != DONT_CARE)
        {
            buff.append(" jointSize=");
            buff.append(mJointSizeCode);
        }
        
        if(mJointLengthCode != DONT_CARE)
        {
            buff.append(" jointLen=");
            buff.append(mJointLengthCode);
        }
        
        if(mJointTypeCode != DONT_CARE)
        {
            buff.append(" jointTyp=");
            buff.append(mJointTypeCode);
        }
        
        if(mJointStyleCode != DONT_CARE)
        {
            buff.append(" jointStyl=");
            buff.append(mJointStyleCode);
        }
        
        if(mJointSurfaceCode != DONT_CARE)
        {
            buff.append(" jointSfce=");
            buff.append(mJointSurfaceCode);
        }
        
        if(mDistalSizeCode != DONT_CARE)
        {
            buff.append(" distalSize=");
            buff.append(mDistalSizeCode);
        }
        
        if(mDistalStemLengthCode != DONT_CARE)
        {
            buff.append(" distalLen=");
            buff.append(mDistalStemLengthCode);
        }
        
        if(mDistalTypeCode != DONT_CARE)
        {
            buff.append(" distalTyp=");
            buff.append(mDistalTypeCode);
        }
        
        if(mDistalStyleCode != DONT_CARE)
        {
            buff.append(" distalStyl=");
            buff.append(mDistalStyleCode);
        }
        
        if(mDistalSurfaceCode != DONT_CARE)
        {
            buff.append(" distalSfce=");
            buff.append(mDistalSurfaceCode);
        }
        
        return buff.toString();
    }

    public void restoreToAction(Object obj)
    {

    }
    
    /**
     * Hands the whole spec to the stream under the FINGERSPEC_ARC tag; the field values themselves
     * are written by saveObjectArchiveData.
     */
    public void saveObjectArchive(ObjectArchiveStream save)
            throws IOException, ClassNotFoundException
    {
        save.writeComplexObject(this, FINGERSPEC_ARC);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void saveObjectArchiveData(ObjectArchiveStream save)
            throws IOException, ClassNotFoundException
    {
        // Base class data goes out first, ahead of the fifteen codes.
        super.saveObjectArchiveData(save);
        
        // All fifteen codes are written, DONT_CARE ones included, each under its own tag.
        // restoreObjectArchiveData needs a case for the same tag, or that value is passed to the
        // base class when it is read back.
        save.writeInt(mProximalSizeCode, FINGERSPEC_PROXIMAL_SIZE_ARC);
        save.writeInt(mProximalLengthCode, FINGERSPEC_PROXIMAL_LENGTH_ARC);
        save.writeInt(mProximalTypeCode, FINGERSPEC_PROXIMAL_TYPE_ARC);
        save.writeInt(mProximalStyleCode, FINGERSPEC_PROXIMAL_STYLE_ARC);
        save.writeInt(mProximalSurfaceCode, FINGERSPEC_PROXIMAL_SURFACE_ARC);
        
        save.writeInt(mJointSizeCode, FINGERSPEC_JOINT_SIZE_ARC);
        save.writeInt(mJointLengthCode, FINGERSPEC_JOINT_LENGTH_ARC);
        save.writeInt(mJointTypeCode, FINGERSPEC_JOINT_TYPE_ARC);
        save.writeInt(mJointStyleCode, FINGERSPEC_JOINT_STYLE_ARC);
        save.writeInt(mJointSurfaceCode, FINGERSPEC_JOINT_SURFACE_ARC);
        
        save.writeInt(mDistalSizeCode, FINGERSPEC_DISTAL_SIZE_ARC);
        save.writeInt(mDistalStemLengthCode, FINGERSPEC_DISTAL_LENGTH_ARC);
        save.writeInt(mDistalTypeCode, FINGERSPEC_DISTAL_TYPE_ARC);
        save.writeInt(mDistalStyleCode, FINGERSPEC_DISTAL_STYLE_ARC);
        save.writeInt(mDistalSurfaceCode, FINGERSPEC_DISTAL_SURFACE_ARC);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void restoreObjectArchiveData (ObjectRestoreStream restore)
            throws OptionalDataException, ClassNotFoundException, IOException
    {
        // Each call handles one archived item, picked by its tag, and a recognised tag reads
        // exactly one int into its field. A code whose tag never arrives keeps whatever it held
        // before, which is DONT_CARE for a freshly constructed spec.
        switch(restore.getClassID())
        {
            case FINGERSPEC_PROXIMAL_SIZE_ARC:
                this.mProximalSizeCode = restore.readInt();
                break;
                
            case FINGERSPEC_PROXIMAL_LENGTH_ARC:
                this.mProximalLengthCode = restore.readInt();
                break;
                
            case FINGERSPEC_PROXIMAL_TYPE_ARC:
                this.mProximalTypeCode = restore.readInt();
                break;
                
            case FINGERSPEC_PROXIMAL_STYLE_ARC:
                this.mProximalStyleCode = restore.readInt();
                break;
                
            case FINGERSPEC_PROXIMAL_SURFACE_ARC:
                this.mProximalSurfaceCode = restore.readInt();
                break;
                
            case FINGERSPEC_JOINT_SIZE_ARC:
                this.mJointSizeCode = restore.readInt();
                break;
                
            case FINGERSPEC_JOINT_LENGTH_ARC:
                this.mJointLengthCode = restore.readInt();
                break;
                
            case FINGERSPEC_JOINT_TYPE_ARC:
                this.mJointTypeCode = restore.readInt();
                break;
                
            case FINGERSPEC_JOINT_STYLE_ARC:
                this.mJointStyleCode = restore.readInt();
                break;
                
            case FINGERSPEC_JOINT_SURFACE_ARC:
                this.mJointSurfaceCode = restore.readInt();
                break;
                
            case FINGERSPEC_DISTAL_SIZE_ARC:
                this.mDistalSizeCode = restore.readInt();
                break;
                
            case FINGERSPEC_DISTAL_LENGTH_ARC:
                this.mDistalStemLengthCode = restore.readInt();
                break;
                
            case FINGERSPEC_DISTAL_TYPE_ARC:
                this.mDistalTypeCode = restore.readInt();
                break;
                
            case FINGERSPEC_DISTAL_STYLE_ARC:
                this.mDistalStyleCode = restore.readInt();
                break;
                
            case FINGERSPEC_DISTAL_SURFACE_ARC:
                this.mDistalSurfaceCode = restore.readInt();
                break;

            // Tags this class does not own, such as those written by super.saveObjectArchiveData,
            // go to the base class.
            default:
                super.restoreObjectArchiveData(restore);
                break;
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void clearSpec()
    {        
        // All fifteen codes get DONT_CARE. toString skips that value, and getFieldMeasure returns the
        // same number for every ID.
        this.mProximalSizeCode = DONT_CARE;
        this.mProximalLengthCode = DONT_CARE;
        this.mProximalTypeCode = DONT_CARE;
        this.mProximalStyleCode = DONT_CARE;
        this.mProximalSurfaceCode = DONT_CARE;
        
        this.mJointSizeCode = DONT_CARE;
        this.mJointLengthCode = DONT_CARE;
        this.mJointTypeCode = DONT_CARE;
        this.mJointStyleCode = DONT_CARE;
        this.mJointSurfaceCode = DONT_CARE;
        
        this.mDistalSizeCode = DONT_CARE;
        this.mDistalStemLengthCode = DONT_CARE;
        this.mDistalTypeCode = DONT_CARE;
        this.mDistalStyleCode = DONT_CARE;
        this.mDistalSurfaceCode = DONT_CARE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getField(int fieldID) throws IllegalArgumentException
    {
        // Field IDs map one to one onto the fifteen codes. The value comes back unchanged, so an
        // unset field returns DONT_CARE.
        switch(fieldID)
        {
            case FINGER_PROXIMAL_SIZE_ID:
                return this.mProximalSizeCode;
                
            case FINGER_PROXIMAL_LENGTH_ID:
                return this.mProximalLengthCode;
                
            case FINGER_PROXIMAL_TYPE_ID:
                return this.mProximalTypeCode;
                
            case FINGER_PROXIMAL_STYLE_ID:
                return this.mProximalStyleCode;
                
            case FINGER_PROXIMAL_SURFACE_ID:
                return this.mProximalSurfaceCode;
                
            case FINGER_JOINT_SIZE_ID:
                return this.mJointSizeCode;
                
            case FINGER_JOINT_LENGTH_ID:
                return this.mJointLengthCode;
                
            case FINGER_JOINT_TYPE_ID:
                return this.mJointTypeCode;
                
            case FINGER_JOINT_STYLE_ID:
                return this.mJointStyleCode;
                
            case FINGER_JOINT_SURFACE_ID:
                return this.mJointSurfaceCode;
                
            case FINGER_DISTAL_SIZE_ID:
                return this.mDistalSizeCode;
                
            case FINGER_DISTAL_LENGTH_ID:
                return this.mDistalStemLengthCode;
                
            case FINGER_DISTAL_TYPE_ID:
                return this.mDistalTypeCode;
                
            case FINGER_DISTAL_STYLE_ID:
                return this.mDistalStyleCode;
                
            case FINGER_DISTAL_SURFACE_ID:
                return this.mDistalSurfaceCode;

            // Any other ID throws, with the bad ID in the message.
            default:
                throw new IllegalArgumentException("FingerTotProsthesisSpec.getField() got an"
                        + " unknown field ID (" + fieldID + ")");
        }
    }

    /**
     * Returns a new array on each call, so a caller may change it freely. It holds fifteen IDs in
     * three blocks of five, in the same proximal, joint, distal order as the fields; the same
     * numbers make up PROX_KEYS, JOINT_KEYS and DISTAL_KEYS in FingerTotTemplateLib.
     */
    protected static int [] getAvailableFields()
    {
        return new int [] {
                3100,
                3101,
                3102,
                3103,
                3104,
                
                3110,
                3111,
                3112,
                3113,
                3114,
                
                3120,
                3121,
                3122,
                3123,
                3124
        };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getFieldMeasure(int fieldID)
    {
        // No field here has a measure, so every ID, known or not, gets DONT_CARE.
        switch(fieldID)
        {
            default:
                return DONT_CARE;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setField(int fieldID, int code) throws IllegalArgumentException
    {
        // The code is stored without any range check. Passing DONT_CARE resets just that one
        // field, which toString then leaves out.
        switch(fieldID)
        {
            case FINGER_PROXIMAL_SIZE_ID:
                this.mProximalSizeCode = code;
                break;
                
            case FINGER_PROXIMAL_LENGTH_ID:
                this.mProximalLengthCode = code;
                break;
                
            case FINGER_PROXIMAL_TYPE_ID:
                this.mProximalTypeCode = code;
                break;
                
            case FINGER_PROXIMAL_STYLE_ID:
                this.mProximalStyleCode = code;
                break;
                
            case FINGER_PROXIMAL_SURFACE_ID:
                this.mProximalSurfaceCode = code;
                break;
                
            case FINGER_JOINT_SIZE_ID:
                this.mJointSizeCode = code;
                break;
                
            case FINGER_JOINT_LENGTH_ID:
                this.mJointLengthCode = code;
                break;
                
            case FINGER_JOINT_TYPE_ID:
                this.mJointTypeCode = code;
                break;
                
            case FINGER_JOINT_STYLE_ID:
                this.mJointStyleCode = code;
                break;
                
            case FINGER_JOINT_SURFACE_ID:
                this.mJointSurfaceCode = code;
                break;
                
            case FINGER_DISTAL_SIZE_ID:
                this.mDistalSizeCode = code;
                break;
                
            case FINGER_DISTAL_LENGTH_ID:
                this.mDistalStemLengthCode = code;
                break;
                
            case FINGER_DISTAL_TYPE_ID:
                this.mDistalTypeCode = code;
                break;
                
            case FINGER_DISTAL_STYLE_ID:
                this.mDistalStyleCode = code;
                break;
                
            case FINGER_DISTAL_SURFACE_ID:
                this.mDistalSurfaceCode = code;
                break;

            // An unknown ID throws, and no field changes.
            default:
                throw new IllegalArgumentException("FingerTotProsthesisSpec.setField() got an"
                        + " unknown field ID (" + fieldID + ")");
        }
    }

    /**
     * Converts the text with stringToCodeLocal and stores it through the int setField. Any
     * exception, whether from the conversion or from setField rejecting the ID, comes out as an
     * IllegalArgumentException with the original as its cause, so callers need to catch only one
     * type.
     */
    public void setField(int fieldID, String val) throws IllegalArgumentException
    {
        try
        {
            setField(fieldID, stringToCodeLocal(fieldID, val));
        }
        catch(Exception ex)
        {
            throw new IllegalArgumentException("Can't set field " + fieldID
                    + " to the illegal value: " + val, ex);
        }
    }

    /**
     * Follows the same path as setField(int, String) but converts with stringToCodeUK;
     * FingerTotTemplateLib.makeRecord uses this for library values.
     */
    public void setFieldUK(int fieldID, String val) throws IllegalArgumentException
    {
        try
        {
            setField(fieldID, stringToCodeUK(fieldID, val));
        }
        catch(Exception ex)
        {
            throw new IllegalArgumentException("Can't set field " + fieldID
                    + " to the illegal value: " + val, ex);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setFieldMeasure(String val, int fieldID)
            throws IllegalArgumentException
    {
        // No field of this spec takes a measure, so every ID throws, the finger IDs included.
        switch(fieldID)
        {
            default:
                throw new IllegalArgumentException("FingerTotProsthesisSpec.setFieldMeasure()"
                        + " got an unknown field ID (" + fieldID + ")");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setFieldMeasure(float val, int fieldID)
            throws IllegalArgumentException
    {
        // Behaves like the String overload: every ID throws.
        switch(fieldID)
        {
            default:
                throw new IllegalArgumentException("FingerTotProsthesisSpec.setFieldMeasure()"
                        + " got an unknown field ID (" + fieldID + ")");
        }
    }
    
    //--- Protected Methods ---
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean sameSpec(ProsthesisSpec rawSpec)
    {
        FingerTotProsthesisSpec spec;

        // Precondition: rawSpec must be a FingerTotProsthesisSpec, or the cast throws
        // ClassCastException. A null rawSpec fails with NullPointerException at the first field
        // read.
        spec = (FingerTotProsthesisSpec) rawSpec;
        
        // Two specs are equal only when all fifteen codes match exactly. DONT_CARE compares like
        // any other value, so two freshly cleared specs match, but a cleared code does not match a
        // set one. Base class state is not compared here.
        return(this.mProximalSizeCode == spec.mProximalSizeCode
                && this.mProximalLengthCode == spec.mProximalLengthCode
                && this.mProximalTypeCode == spec.mProximalTypeCode
                && this.mProximalStyleCode == spec.mProximalStyleCode
                && this.mProximalSurfaceCode == spec.mProximalSurfaceCode
                
                && this.mJointSizeCode == spec.mJointSizeCode
                && this.mJointLengthCode == spec.mJointLengthCode
                && this.mJointTypeCode == spec.mJointTypeCode
                && this.mJointStyleCode == spec.mJointStyleCode
                && this.mJointSurfaceCode == spec.mJointSurfaceCode
                
                && this.mDistalSizeCode == spec.mDistalSizeCode
                && this.mDistalStemLengthCode == spec.mDistalStemLengthCode
                && this.mDistalTypeCode == spec.mDistalTypeCode
                && this.mDistalStyleCode == spec.mDistalStyleCode
                && this.mDistalSurfaceCode == spec.mDistalSurfaceCode
        );
    }
}
