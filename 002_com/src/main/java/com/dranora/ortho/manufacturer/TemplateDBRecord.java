package com.dranora.ortho.manufacturer;

import com.dranora.archive.Archivable;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.VectorPad;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.Orientation;
import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.env.typelists.Side;
import com.dranora.env.typelists.XrayView;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.figure.Figure;
import com.dranora.templatedb.TemplateConstants;
import com.dranora.util.DebugUtils;

import java.util.Vector;

/**
 * Structure representing a template matching result from the templateDB.
 * Contains the minimum data common to all templates returned from a TemplateDB search.
 * Template related information can be retrieved through the contained ProsthesisSpec. 
 */
public abstract class TemplateDBRecord implements java.io.Serializable, TemplateConstants, 
												  DranoRaArchivable, Archivable {

    private int mComponentID;
    private int mViewType;
    private ProcedureLaterality mBodySide;
    private Side mDrawnSide;
    private boolean mForcedFlip;

    /**
     * Shared zero-length array returned by default so callers can iterate the result without a
     * null check and no array is allocated per call.
     */
    private static final int[][] NO_OVERRIDDEN_FIELD_IDS = new int[0][0];

    /**
     * bodySide and drawnSide arrive as int codes and are converted to their type-list values;
     * componentID and viewType are stored as given.
     */
    public TemplateDBRecord(int componentID, int viewType, int bodySide, int drawnSide, 
    					    boolean drawingFlipped) throws IllegalArgumentException {
        mComponentID = componentID;
        mViewType = viewType;
        mBodySide = ProcedureLaterality.getProcedureLaterality(bodySide);
        mForcedFlip = drawingFlipped;
        mDrawnSide = Side.getSide(drawnSide);
    }

    /**
     * Constructor for generic invisible TemplateDBRecord which subclasses can use to 
     * create a prototype object to access generic template display behaviour
     */
    public TemplateDBRecord() {
        // -1 marks the prototype record; hasOrientation() reports false for it.
        mComponentID = -1;
        mViewType = 0;
        mBodySide = ProcedureLaterality.NOT_SET;
        mDrawnSide = Side.NOT_SET;
        mForcedFlip = false;
    }
    
    /**
     * Allows subclasses which have overridden fields to supply a multidimensional
     * int array specifying those specific fields.
     * @return 2 dimensional array containing the overridden field IDs; empty by default
     */
    public int[][] getOverriddenFieldIDs() {
        return NO_OVERRIDDEN_FIELD_IDS;
    }

    public String toString() {
        return "{"+DebugUtils.getClassName(this)+":"+mComponentID+","+mViewType+","+mDrawnSide
                                               +","+mForcedFlip+","+mBodySide+"}";
    }

    public int getComponentID() {
        return mComponentID;
    }

    /**
     * The prototype record (-1) and the two listed component IDs never have an orientation.
     */
    public boolean hasOrientation() {
        return mComponentID != -1 &&
               mComponentID != 1003 &&
               mComponentID != 1001;
    }

    public BodyAxis getBodyAxis() {
        return BodyAxis.getBodyAxis(XrayView.getXrayView(mViewType));
    }
    
    /**
     * Gets the orientation of the drawn image, derived from the body axis and the drawn side.
     */
    public Orientation getDrawingOrientation() {
        // Sagittal views are always anterior and transverse views follow the drawn side; any other
        // axis, or a transverse view whose drawn side is neither LEFT nor RIGHT, stays NOT_SET.
        Orientation orientation = Orientation.NOT_SET;
        BodyAxis axis = getBodyAxis();
        if(axis==BodyAxis.SAGITTAL) {
            orientation = Orientation.ANTERIOR;
        } else if(axis==BodyAxis.TRANSVERSE) {
            if(mDrawnSide==Side.LEFT) {
                orientation = Orientation.LEFT;
            } else if(mDrawnSide==Side.RIGHT) {
                orientation = Orientation.RIGHT;
            }
        }
        return orientation;
    }
    
    public Side getDrawnSide() {
        return mDrawnSide;
    }

    public ProcedureLaterality getProcedureLaterality() {
        return mBodySide;
    }

    protected final void setLaterality(int bodySide) {
        mBodySide = ProcedureLaterality.getProcedureLaterality(bodySide); 
    }

    protected final void setProcedureLaterality(ProcedureLaterality bodySide) {
        mBodySide = bodySide;
    }

    public boolean getForceFlip() {
    	return mForcedFlip;
    }

    public TemplateDBRecord getOriginalRecord() {
    	return this;
    }
    
    /**
     * Builds the appropriate Figure instance for this record.
     */
    public abstract Figure makeFigure(VectorPad vectorPad, ProsthesisTemplate template, 
    								  Prosthesis prosthesis);
                                      
    public abstract Vector getReport();

    /**
     * checks whether a given ProsthesisSpec matches the record
     */
    public abstract boolean matches(ProsthesisSpec spec);
    public abstract ProsthesisSpec getProsthesisSpec();

    /**
     * These field accessors delegate to getProsthesisSpec(), so it must not return null.
     */
    public int getFieldMeasure(int valueID) {
        return getProsthesisSpec().getFieldMeasure(valueID);
    }
    
    public int getField(int valueID) {
        return getProsthesisSpec().getField(valueID);
    }

    public String getFieldDisplay(int valueID) {
        return getProsthesisSpec().getFieldDisplay(valueID);
    }

    //////////////////////////////////////////////////////////////////////////
    // Archive Methods for the base TemplateDBRecord class
    //////////////////////////////////////////////////////////////////////////

    /**
     * Writes this record as a plugin class object under the default archive ID.
     */
    public void saveObjectArchive(ObjectArchiveStream save)
                throws java.io.IOException, ClassNotFoundException {
        // Writes under a fixed archive ID; the overload below lets the caller choose the ID.
        save.writePluginClassObject(this, TEMP_DBREC_ARC);
    }

    public void saveObjectArchive(ObjectArchiveStream save, int archiveID)
                throws java.io.IOException, ClassNotFoundException {
        save.writePluginClassObject(this, archiveID);
    }

    /**
     * Archivable simple data objects
     */
    public void saveObjectArchiveData(ObjectArchiveStream save) 
                                 throws java.io.IOException, ClassNotFoundException {
        // Each value carries its own ID so restoreObjectArchiveData() can recognise it in any
        // order; these IDs must match the cases there.
        save.writeInt(mComponentID, TEMP_DBREC_COMPONENT_ARC);
        save.writeInt(mViewType,    TEMP_DBREC_VIEWTYPE_ARC);
        save.writeInt(mDrawnSide.getInt(),             TEMP_DBREC_DRAWNSIDE_ARC);
        save.writeBoolean(mForcedFlip,                 TEMP_DBREC_FORCEDFLIP_ARC);
        // Laterality is written as its archive string; the int form under 9000003 is only ever
        // read, never written here.
        save.writeSimpleObject(mBodySide.getArchiveString(), -200090);
    }

    /**
     * Not used; record data is restored through restoreObjectArchiveData().
     */
    public final void restoreObjectArchive(ObjectRestoreStream restore) 
                         throws java.io.OptionalDataException, 
                                ClassNotFoundException, 
                                java.io.IOException {
        // With assertions disabled this call does nothing.
        assert false : "Method should never be called as of Mars - RM";
    }

    public void restoreObjectArchiveData(ObjectRestoreStream restore)
                                 throws java.io.OptionalDataException, 
                                        ClassNotFoundException, 
                                        java.io.IOException {
        // Called once per archived value; the class ID decides which field the next value fills.
        int classID = restore.getClassID();
        switch(classID) {
            case 9000004:
                mDrawnSide = Side.getSide(restore.readInt());
                break;
            case 9000005:
                mForcedFlip = restore.readBoolean();
                break;
            case -200090:
                mBodySide = ProcedureLaterality.getProcedureLaterality(restore.readString());
                break;
            case 9000001:
                mComponentID = restore.readInt();
                break;
            case 9000002:
                mViewType = restore.readInt();
                break;
            // Whichever of 9000003 and -200090 is read last sets the body side.
            case 9000003:
                // Body side stored as an int
                mBodySide = ProcedureLaterality.getProcedureLaterality(restore.readInt());
                break;
            // Skipping instead of failing lets archives that hold extra values still load.
            default:
                // Unknown ID encountered, so lets skip it
                restore.skipObject();
                break;
        }
    }

    // Technical Debt: These are not implemented properly at present!
    public void restoreToAction(Object restoreData) {}
    public void restoreToAction() { restoreToAction(null); }
}
