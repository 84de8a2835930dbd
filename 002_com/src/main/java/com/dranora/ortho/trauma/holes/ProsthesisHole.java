/*
 * Holds the fixed geometry of one hole or slot in a prosthesis: jig angles, center, diameter,
 * lengths, type, laterality constraint, default screw and two sets of countersink head offsets.
 * Callers fill it through setters, and angle setters take degrees while the getters return
 * radians. setSpec copies every archived field and backs the copy constructor, and matches
 * compares a subset of them. saveObjectArchiveData writes each field under its own tag, and
 * restoreObjectArchiveData is called once per tag and switches on it, so field order in the
 * archive does not matter.
 */
package com.dranora.ortho.trauma.holes;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.env.typelists.ScrewType;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.geometry.Angle;
import com.dranora.ortho.geometry.MVector;
import com.dranora.ortho.trauma.screws.ScrewSpec;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * Objects of this type represent a prosthesis hole (or slot).
 */
public class ProsthesisHole implements DranoRaArchivable {
    // used for the mType variable
    public static final int SIMPLE_HOLE = 1;
    public static final int THREADED_HOLE = 2;
    public static final int AXIAL_SLOT = 3;
    public static final int TRANSVERSE_SLOT = 4;

    public static final String SIMPLE_NAME = "simple";
    public static final String THREADED_NAME = "threaded";
    public static final String AXIAL_SLOT_NAME = "axial";
    public static final String TRANSVERSE_SLOT_NAME = "trans";
    
    /**
     * Keys are lower-case type names, and setType(String) lowercases its input before the lookup;
     * the wrapper makes the table read-only after class load.
     */
    protected static final Map<String, Integer> mTypes;        
    static {
        Map<String, Integer> types = new TreeMap<String, Integer>();
        types.put(SIMPLE_NAME, ProsthesisHole.SIMPLE_HOLE);
        types.put(THREADED_NAME, ProsthesisHole.THREADED_HOLE);
        types.put(AXIAL_SLOT_NAME, ProsthesisHole.AXIAL_SLOT);
        types.put(TRANSVERSE_SLOT_NAME, ProsthesisHole.TRANSVERSE_SLOT);
        mTypes = Collections.unmodifiableMap(types);
    }

    /**
     * The private constructor means DYNAMIC and LOCKING are the only instances, which lets
     * setCountersinkOffset compare them by identity.
     */
    public static class CountersinkType {
        private String mName;
        private CountersinkType(String name) {
            mName = name;
        }
        
        public String toString() {
            return mName;
        }
    }
    
    /**
     * Only X, Y and Z can exist, since the constructor is private; setCountersinkOffset matches
     * them with ==.
     */
    public static class OffsetDirection {
        private String mName;
        private OffsetDirection(String name) {
            mName = name;
        }
        
        public String toString() {
            return mName;
        }
    }
    
    public static final CountersinkType DYNAMIC = new CountersinkType("Dynamic");
    public static final CountersinkType LOCKING = new CountersinkType("Locking");

    public static final OffsetDirection X = new OffsetDirection("X");
    public static final OffsetDirection Y = new OffsetDirection("Y");
    public static final OffsetDirection Z = new OffsetDirection("Z");
    
    /**
     * Stored in radians; the setters convert from degrees.
     */
    private float mAPAngle, mMLAngle, mSIAngle;
    private float mCtrX, mCtrY, mCtrZ;
    /**
     * Head offsets in mm for each countersink kind; fillScrewHeadOffset picks one set by the screw
     * type.
     */
    private float mDynamicOffsX, mDynamicOffsY, mDynamicOffsZ;
    private float mLockingOffsX, mLockingOffsY, mLockingOffsZ;
    
    // diameter in mm
    protected float mDiameterMM;
    
    /** holeLen in mm */
    protected float mHoleLenMM;
    /** 
     * Gives the total length of the slot. */
    protected float mSlotLenMM;
    
    protected float mAngularFreedom;

    /** one of SIMPLE_HOLE, THREADED_HOLE, AXIAL_SLOT or TRANSVERSE_SLOT. */
    protected int mType;
    
    /** Laterality the hole is restricted to */
    protected ProcedureLaterality mLateralityConstraint;
    
    /** Identifier for this hole. */  
    protected String mHoleID;

    /** The length screw you most often use with this type of hole */
    protected float mDefaultScrewLength;
    
    /** The screw type you most often use with this type of hole */
    protected ScrewType mDefaultScrewType;
    

    /**
     * Construct a new ProsthesisHole object as a simple hole.
     */
    public ProsthesisHole(String holeID) {
        mHoleID = holeID;
        
        // An ID-carrying hole starts as a simple hole with laterality NOT_SET; the other fields
        // keep Java defaults (0, or null for the default screw type).
        mType = SIMPLE_HOLE;
        
        mLateralityConstraint = ProcedureLaterality.NOT_SET;
    }

    /**
     * Create a ProsthesisHole object without an ID.
     *
     */
    public ProsthesisHole() {
        mType = SIMPLE_HOLE;
        
        mLateralityConstraint = ProcedureLaterality.NOT_SET;
    }
    
    /**
     * Duplicate constructor
     * @param hole the hole to copy
     */
    public ProsthesisHole(ProsthesisHole hole) {
        // The ID passed to this(...) is overwritten again by setSpec, which copies all archived
        // fields; mActive is not copied and stays false.
        this(hole.getHoleID());
        
        setSpec(hole);
    }
    
    public String toString() {
        StringBuffer buff = new StringBuffer();
        buff.append("<ProsthesisHole: Len=");
        buff.append(getLength());
        buff.append(" Diam=");
        buff.append(getDiameter());
        buff.append(" Type=");
        buff.append(getType());
        buff.append(" ID=");
        buff.append(getHoleID());
        buff.append(" APAng=");
        buff.append(Angle.asString(getAPAngle()));
        buff.append(">");
        return buff.toString();
    }
    
    /**
     * Exact float equality on angles, center, lengths, diameter, angular freedom, default screw
     * length and type; countersink offsets, laterality and the active flag are not compared. This
     * hole's ID must be non-null for the equals call; a null ID in the other hole only gives
     * false.
     */
    public boolean matches(ProsthesisHole pHole) {
        return mAPAngle == pHole.mAPAngle
        && mMLAngle == pHole.mMLAngle
        && mSIAngle == pHole.mSIAngle 
        && mCtrX == pHole.mCtrX
        && mCtrY == pHole.mCtrY
        && mCtrZ == pHole.mCtrZ
        && mDefaultScrewType == pHole.mDefaultScrewType
        && mHoleID.equals(pHole.mHoleID)
        && mDefaultScrewLength == pHole.mDefaultScrewLength
        && mDiameterMM == pHole.mDiameterMM
        && mHoleLenMM == pHole.mHoleLenMM
        && mSlotLenMM == pHole.mSlotLenMM 
        && mAngularFreedom == pHole.mAngularFreedom
        && mType == pHole.mType;
    }
    
    /**
     * Copies field by field from another hole, countersink offsets and laterality included, but
     * not mActive.
     */
    public void setSpec(ProsthesisHole hole) {
        mAPAngle = hole.mAPAngle;
        mMLAngle = hole.mMLAngle;
        mSIAngle = hole.mSIAngle;
        mCtrX = hole.mCtrX;
        mCtrY = hole.mCtrY;
        mCtrZ = hole.mCtrZ;
        mDynamicOffsX = hole.mDynamicOffsX;
        mDynamicOffsY = hole.mDynamicOffsY;
        mDynamicOffsZ = hole.mDynamicOffsZ;
        mLockingOffsX = hole.mLockingOffsX;
        mLockingOffsY = hole.mLockingOffsY;
        mLockingOffsZ = hole.mLockingOffsZ;
        mHoleID = hole.mHoleID;
        mDiameterMM = hole.mDiameterMM;
        mHoleLenMM = hole.mHoleLenMM;
        mSlotLenMM = hole.mSlotLenMM;
        mType = hole.mType;
        mLateralityConstraint = hole.mLateralityConstraint;
        mAngularFreedom = hole.mAngularFreedom;
        mDefaultScrewType = hole.mDefaultScrewType;
        mDefaultScrewLength = hole.mDefaultScrewLength;
    }

    public void setAPAngle(float ang) {
        // Takes degrees and stores radians: setAPAngle(90) stores about 1.5708, which getAPAngle
        // then returns.
        mAPAngle = (float) Math.toRadians(ang);
    }

    public void setMLAngle(float ang) {
        mMLAngle = (float) Math.toRadians(ang);
    }

    public void setSIAngle(float ang) {
        mSIAngle = (float) Math.toRadians(ang);
    }

    public void setCtrX(float mm) {
        mCtrX = mm;
    }

    public void setCtrY(float mm) {
        mCtrY = mm;
    }

    public void setCtrZ(float mm) {
        mCtrZ = mm;
    }

    /**
     * @param countersink One of the countersinkType classes that specifies which countersink is to have the offset applied 
     * @param axis One of the offsetDirection classes that specifies the direction in which the offset is to be applied
     * @param value The offset value in millimeters
     */
    public void setCountersinkOffset(CountersinkType countersink, OffsetDirection axis, float value) {
        // Identity checks on the shared constants; a null or unmatched countersink or axis leaves
        // every offset unchanged.
        if (countersink == DYNAMIC) {
            if (axis == X) {
                mDynamicOffsX = value;
            } else if (axis == Y) {
                mDynamicOffsY = value;
            } else if (axis == Z) {
                mDynamicOffsZ = value;
            }
        } else if (countersink == LOCKING) {
            if (axis == X) {
                mLockingOffsX = value;
            } else if (axis == Y) {
                mLockingOffsY = value;
            } else if (axis == Z) {
                mLockingOffsZ = value;
            }
        }
    }
    
    /**
     * Fills in the passed vector with the locking or dynamic countersink offset,
     * depending on whether the screw's type is locking.
     * 
     * @param screw the screw spec to fill the offset for
     * @param offset the vector to receive the offset
     */
    public void fillScrewHeadOffset(ScrewSpec screw, MVector offset) {
        // Writes into the caller's vector rather than returning a new one; the screw and its type
        // must be non-null.
        if (screw.getType().isLocking()) {
            offset.set(mLockingOffsX, mLockingOffsY, mLockingOffsZ);
        } else {
            offset.set(mDynamicOffsX, mDynamicOffsY, mDynamicOffsZ);
        }
    }

    public void setActive(boolean vis) {
        // mActive is transient, so this flag is not archived and starts false after a restore.
        mActive = vis;
    }

    /** in mm */
    public void setDiameter(float diam) {
        mDiameterMM = diam;
    }

    /** in mm */
    public void setHoleLength(float len) {
        mHoleLenMM = len;
    }

    /** in mm */
    public void setSlotLen(float len) {
        mSlotLenMM = len;
    }

    /** Set to SIMPLE_HOLE, THREADED_HOLE, AXIAL_SLOT or TRANSVERSE_SLOT */
    public void setType(int type) {
        this.mType = type;
    }

    public void setAngularFreedom(float freedom) {
        mAngularFreedom = freedom;
    }

    public void setDefaultScrewType(ScrewType screwType) {
        mDefaultScrewType = screwType;
    }
    
    public void setDefaultScrewLength(float screwLength) {
        mDefaultScrewLength = screwLength;
    }
    
    public void setLateralityConstraint(ProcedureLaterality lateralityConstraint) {
        mLateralityConstraint = lateralityConstraint;
    }
    
    public ProcedureLaterality getLateralityConstraint() {
        return mLateralityConstraint;
    }

    public void setType(String typeName) {
        // The lookup is case-insensitive, so "AXIAL" finds "axial" and sets AXIAL_SLOT (3). Any
        // name not in the table falls back to SIMPLE_HOLE, and a null name throws on toLowerCase.
        Integer type = mTypes.get(typeName.toLowerCase());
        if (type == null) {
            mType = ProsthesisHole.SIMPLE_HOLE;
        } else {
            mType = type.intValue();
        }
    }

    public String getHoleID() {
        return mHoleID;
    }

    /** in mm */
    public float getDiameter() {
        return mDiameterMM;
    }

    /** in radians, ap jig angle */
    public final float getAPAngle() {
        return mAPAngle;
    }

    /** in radians, ml jig angle */
    public final float getMLAngle() {
        return mMLAngle;
    }

    /** in radians, si jig angle */
    public final float getSIAngle() {
        return mSIAngle;
    }

    /** in mm */
    public final float getCtrX() {
        return mCtrX;
    }

    /** in mm */
    public final float getCtrY() {
        return mCtrY;
    }

    /** in mm */
    public final float getCtrZ() {
        return mCtrZ;
    }

    /** Hole length in mm */
    public float getLength() {
        return mHoleLenMM;
    }

    /** Slot length in mm */    
    public float getSlotLen() {
        return mSlotLenMM;
    }
    
    /** returns SIMPLE_HOLE, THREADED_HOLE, AXIAL_SLOT or TRANSVERSE_SLOT */
    public int getType() {
        return mType;
    }
    
    /** returns angular freedom */
    public float getAngularFreedom() {
        return mAngularFreedom;
    }
    
    public ScrewType getDefaultScrewType() {
        return mDefaultScrewType;
    }

    public float getDefaultScrewLength() {
        return mDefaultScrewLength;
    }
    
    // Archivable
    public void restoreToAction(Object action) {
    }

    /**
     * returns true if the ProsthesisHole is active, else false
     * 
     * @return boolean
     */
    public boolean getActive() {
        return mActive;
    }

    /**
     * Kept out of the archive: neither save nor restore touches it, and setSpec does not copy it.
     */
    transient
    protected boolean mActive;

    public void saveObjectArchive(ObjectArchiveStream save)
            throws IOException, ClassNotFoundException {
        // Hands the object to the stream under its class tag; the stream is expected to call back
        // into saveObjectArchiveData for the fields.
        save.writeComplexObject(this, PROS_HOLE_ARC);
    }

    public void saveObjectArchiveData(ObjectArchiveStream save)
            throws IOException, ClassNotFoundException {
        // Each value goes out with its own tag, and restoreObjectArchiveData reads it back by that
        // tag, so every tag written here needs a matching case there.
        save.writeFloat(mAPAngle, PROS_HOLE_ANG_AP_ARC);
        save.writeFloat(mMLAngle, PROS_HOLE_ANG_ML_ARC);
        save.writeFloat(mSIAngle, PROS_HOLE_ANG_SI_ARC);
        save.writeFloat(mCtrX, PROS_HOLE_CTR_X_ARC);
        save.writeFloat(mCtrY, PROS_HOLE_CTR_Y_ARC);
        save.writeFloat(mCtrZ, PROS_HOLE_CTR_Z_ARC);
        save.writeFloat(mDynamicOffsX, PROS_HOLE_COUNTERSINK_DYN_X_ARC);
        save.writeFloat(mDynamicOffsY, PROS_HOLE_COUNTERSINK_DYN_Y_ARC);
        save.writeFloat(mDynamicOffsZ, PROS_HOLE_COUNTERSINK_DYN_Z_ARC);
        save.writeFloat(mLockingOffsX, PROS_HOLE_COUNTERSINK_LOK_X_ARC);
        save.writeFloat(mLockingOffsY, PROS_HOLE_COUNTERSINK_LOK_Y_ARC);
        save.writeFloat(mLockingOffsZ, PROS_HOLE_COUNTERSINK_LOK_Z_ARC);
        // The type is stored as the raw int constant, not by name, so the numeric values of
        // SIMPLE_HOLE to TRANSVERSE_SLOT must stay fixed for old archives to restore.
        save.writeInt(mType, SCREW_INT_TYPE_ARC);
        save.writeFloat(mDiameterMM, PROS_HOLE_DIAM_ARC);
        save.writeFloat(mHoleLenMM, PROS_HOLE_LENGTH_ARC);
        save.writeFloat(mSlotLenMM, PROS_HOLE_SLOT_LEN_ARC);
        save.writeFloat(mAngularFreedom, PROS_HOLE_ANGULAR_FREEDOM_ARC);
        save.writeFloat(mDefaultScrewLength, SCREW_LENGTH_ARC);
        save.writeSimpleObject(mHoleID, PROS_HOLE_ID_ARC);
        // The default screw type and laterality are written as archive strings, so both must be
        // non-null here; the no-ID constructor leaves the screw type null until
        // setDefaultScrewType is called.
        save.writeSimpleObject(mDefaultScrewType.getArchiveString(), -200110);
        save.writeSimpleObject(mLateralityConstraint.getArchiveString(), -200090);
    }

    public void restoreObjectArchiveData(ObjectRestoreStream restore)
            throws OptionalDataException, ClassNotFoundException, IOException {
        // Called once per tagged value, with getClassID giving the tag of the value about to be
        // read.
        switch (restore.getClassID()) {
        case PROS_HOLE_ANG_AP_ARC:
            mAPAngle = restore.readFloat();
            break;
        case PROS_HOLE_ANG_ML_ARC:
            mMLAngle = restore.readFloat();
            break;
        case PROS_HOLE_ANG_SI_ARC:
            mSIAngle = restore.readFloat();
            break;
        case PROS_HOLE_CTR_X_ARC:
            mCtrX = restore.readFloat();
            break;
        case PROS_HOLE_CTR_Y_ARC:
            mCtrY = restore.readFloat();
            break;
        case PROS_HOLE_CTR_Z_ARC:
            mCtrZ = restore.readFloat();
            break;
        case PROS_HOLE_COUNTERSINK_DYN_X_ARC:
        	mDynamicOffsX = restore.readFloat();
        	break;
        case PROS_HOLE_COUNTERSINK_DYN_Y_ARC:
        	mDynamicOffsY = restore.readFloat();
        	break;
        case PROS_HOLE_COUNTERSINK_DYN_Z_ARC:
        	mDynamicOffsZ = restore.readFloat();
        	break;
        case PROS_HOLE_COUNTERSINK_LOK_X_ARC:
        	mLockingOffsX = restore.readFloat();
        	break;
        case PROS_HOLE_COUNTERSINK_LOK_Y_ARC:
        	mLockingOffsY = restore.readFloat();
        	break;
        case PROS_HOLE_COUNTERSINK_LOK_Z_ARC:
        	mLockingOffsZ = restore.readFloat();
        	break;
        case SCREW_INT_TYPE_ARC:
            mType = restore.readInt();
            break;
        case PROS_HOLE_ID_ARC:
            mHoleID = (String) restore.readSimpleObject();
            break;
        case PROS_HOLE_DIAM_ARC:
            mDiameterMM = restore.readFloat();
            break;
        case PROS_HOLE_LENGTH_ARC:
            mHoleLenMM = restore.readFloat();
            break;
        case PROS_HOLE_SLOT_LEN_ARC:
            mSlotLenMM = restore.readFloat();
            break;
        case SCREW_LENGTH_ARC:
            mDefaultScrewLength = restore.readFloat();
            break;
        case PROS_HOLE_ANGULAR_FREEDOM_ARC:
            mAngularFreedom = restore.readFloat();
            break;
        // These two literal tags must equal the ones used in saveObjectArchiveData, or the screw
        // type and laterality are skipped on restore.
        case -200110:
            mDefaultScrewType = ScrewType.getScrewType(restore.readString());
            break;
        case -200090:
            mLateralityConstraint = ProcedureLaterality.getProcedureLaterality(restore.readString());
            break;
        default:
            // Unknown tags are skipped rather than read, which keeps the stream aligned when an
            // archive holds values this class does not handle.
            restore.skipObject();
            break;
        }
    }
}
