/*
 * Plans a knee tibial cut on a sagittal view from six user-placed handles: two cut ends and four
 * shaft points, each bound to a key location whose name depends on the measured side. The
 * remaining handles are derived in setDerived, which runs the shaft axis through the shaft
 * midpoints, keeps the cut square to the shaft, and offsets a bearing line from the cut. It also
 * finds where the cut meets the axis and then rebuilds the hit-test shapes. updateBounds triggers
 * that recomputation, and body drags use those shapes to move either the shaft net or the cut net.
 * updateWizardMeasurements publishes the width, axis offset and shaft angle, and only the side
 * flag is archived by this class.
 */
package com.dranora.ortho.wizard;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.ortho.activity.PlanningActivity;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.activity.TemplatingActivity;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.DistanceMeterFigure;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.figure.LineMeterFigure;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.WorkflowStage;

import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.OptionalDataException;

/**
 * Wizard that plans the position for a knee tibial component.
 * It is located in the sagittal plane, 2D planning view and templating view
 * It requires the following key locations from the planning view: KneeAPTibShaftHiMed
 * KneeAPTibShaftHiLat, KneeAPTibShaftLoMed, KneeAPTibShaftLoLat to determine the angle of the implant
 * and mechanical long axis of the tibia. It defines a (changeable) cut point based on the polyethylene
 * insert height and updates templating view keys TibialAPCutMedLeft/Right and TibialAPCutLatLeft/Right.
 */
public class KneeTibialAPWizard extends ProsthesisWizard {
    /**
     * Shared by all instances; supplies the wizard name and every label text used for figures and
     * measurements.
     */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.wizard.ResBundle");
    private static final String WIZARD_NAME = "Tibial_AP_Wizard_Internal";
    /**
     * Resolved once when the class loads.
     */
    private static final String WIZARD_I18N_NAME = mResBundle.getString(WIZARD_NAME);
    
    // handle definitions
    private static final int CUT_MED = 0;
    /**
     * Indexes into mHandles. The loops in updateFigureFlip, moveShaftNet and moveCutNet rely on
     * CUT_MED..CUT_LAT and SHAFT_HI_MED..SHAFT_LO_LAT being contiguous, and only indexes 0 to 5
     * have key location names in getKeyPoint.
     */
    private static final int CUT_LAT = 1;
    private static final int SHAFT_HI_MED = 2;
    private static final int SHAFT_HI_LAT = 3;
    private static final int SHAFT_LO_MED = 4;
    private static final int SHAFT_LO_LAT = 5;
    /**
     * Indexes from here up are derived handles with no key location; their positions are written
     * only by setDerived.
     */
    private static final int SHAFT_AXIS_HI = 6;
    private static final int SHAFT_AXIS_LO = 7;
    private static final int CUT_AXIS_JOIN = 8;
    private static final int MID_CUT = 9;
    private static final int BEARING_MED = 10;
    private static final int BEARING_LAT = 11;
    private static final int MID_BEARING = 12;
    private static final int SHAFT_OFFSET_LABEL = 13;
    /**
     * Passed to the superclass as the handle count, so it must stay one more than the highest
     * index above.
     */
    private static final int HANDLE_COUNT = 14;
    
    /**
     * Values for mDraggingComponent, chosen in startBodyDrag to decide which net continueBodyDrag
     * moves.
     */
    private static final int NO_DRAG = 0;
    private static final int SHAFT_DRAG = 1;
    private static final int CUT_DRAG =2;
    
    /**
     * Offset in display pixels from the grab point to the reference handle of the net being
     * dragged. It is transient, so setDefaults must recreate it before any drag writes into it.
     */
    private transient DPoint mRefVect;
    private transient int mDraggingComponent;
    /**
     * Hit-test areas for the shaft net and the cut net, rebuilt at the end of every setDerived;
     * transient, so they exist again only after derivation runs.
     */
    private transient Boundary mTibBounds;
    private transient GeneralPath mCutBounds;
    /**
     * Picks the Left or Right family of key location names; the only state this class writes to
     * the archive.
     */
    private boolean mMeasuringLeft;
    
    /**
     * setDefaults runs here because this path never goes through restoreToAction.
     */
    public KneeTibialAPWizard(TemplatingView view, int id, MeasurementLaterality laterality) {
        super(WIZARD_I18N_NAME, view,HANDLE_COUNT,id, laterality);
        setDefaults();
    }
    
    /**
     * Used when restoring; drag state and figures are created later in restoreToAction.
     */
    public KneeTibialAPWizard() {
        super(WIZARD_I18N_NAME);
    }
    
    public String toString() {
        return WIZARD_NAME;
    }

    /** Save this object's data to the archive.
     * @param save Stream for writing the file
     * @exception IOException Thrown if there is a problem writing this object's data.
     * @exception ClassNotFoundException In rare cases, indicates failure to restore an object that needs to be saved.
     */
    public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
        // The superclass data is written first, then the side flag under its own key so restore
        // can route it back here.
        super.saveObjectArchiveData(save);
        save.writeBoolean(mMeasuringLeft, KNEE_TIBAP_WIZ_FLIPPED_ARC);
    }

    /** Key to identify self against the set of all possible restorable objects at restore time.
     */
    protected int getArchiveKey() {return WIZARD_KNEE_TIBIAL_AP_ARC;}

    /** Restore individual distinct elements for this object
     * @param restore Stream for reading archive file
     * @throws OptionalDataException,ClassNotFoundException,IOException Standard Java thrown exceptions on failed restore
     */
    public void restoreObjectArchiveData(ObjectRestoreStream restore) throws OptionalDataException, ClassNotFoundException, IOException {
        // Each archived element arrives tagged with a class id; the side flag is handled here and
        // every other id goes to the superclass.
        switch (restore.getClassID()) {
        case KNEE_TIBAP_WIZ_FLIPPED_ARC:
            mMeasuringLeft = restore.readBoolean();
            break;
        default:
            super.restoreObjectArchiveData(restore);
        }
    }

    /**
     * Drag state and figures are not archived, so they are rebuilt before the superclass finishes
     * the restore.
     */
    public void restoreToAction(Object view) {
        setDefaults();
		addFigures();
        super.restoreToAction(view);
    }
    
    /** {@inheritDoc}
     */
    protected WorkflowStage[] getAppropriateWorkflowStages() {return new WorkflowStage[] {WorkflowStage.PLANNING, WorkflowStage.TEMPLATING};}
    
    /** {@inheritDoc}
     */
    protected LifeStage[] getAppropriateLifeStages() {return LifeStage.ADULT.getSingletonArray();}
    
    /** {@inheritDoc}
     */
    protected BodyArea[] getAppropriateBodyArea() {return BodyArea.KNEE.getSingletonArray();}

    /** {@inheritDoc}
     */
    public Procedure[] getAppropriateProcedures() {
        // Offered for both general planning and total knee templating.
        Procedure[] list = new Procedure[2];
        list[0] = PlanningActivity.PLANNING;
        list[1] = TemplatingActivity.TOTAL_KNEE_REPLACEMENT;
        return list;
    }
    
    /** {@inheritDoc}
     */
    public BodyAxis[] getAppropriateAxis() {return BodyAxis.SAGITTAL.getSingletonArray();}

    /** {@inheritDoc}
     */
    public MeasurementLaterality[] getAppropriateLaterality() {return MeasurementLaterality.LEFT_AND_RIGHT;}
    
    /** {@inheritDoc}
     */
    public boolean isActive() {return (OVPreferences.getPreferredTibAPWizard() == 1);}
    
    /**
     * Help topic for this internal tibial AP wizard.
     */
    public HelpContext getHelpContext() {
    	return Help.getContextInstance(
    			HelpContextCategoryID.PLANNING_WIZARDS,
    			HelpContextSectionID.KNEE_TIBIAL_AP_INT);
    }
    
    /** {@inheritDoc}
     */
    public void updateWizardMeasurements() {
        {
            // Width is the distance between the two cut ends. The offset runs from the cut
            // midpoint to where the cut crosses the shaft axis, so both read handles that
            // setDerived must already have placed.
            double tibialWidth = measureMM(CUT_MED,CUT_LAT);
            double axisOffset = measureMM(MID_CUT,CUT_AXIS_JOIN);
            TemplatingView view = getView();
            if (view != null) {
                Measurements m = view.getMeasurements();
                boolean uncal = uncalSpace();
                m.addMeasurement(StaticMeasurementKey.TIBIAL_WIDTH_AP_MKEY, getLaterality(), view, mResBundle.getString("Tibial_Head_Width_AP_"), tibialWidth, uncal);
                m.addMeasurement(StaticMeasurementKey.TIBIAL_AXIS_OFFSET_AP_MKEY, getLaterality(), view, mResBundle.getString("Tibial_AP_axis_offset"), axisOffset, uncal);
                // Measured from the low axis end to the high one, the same direction setDerived
                // uses for shaftAngle.
                double shaftAngle = Geometry.angle(mHandles[SHAFT_AXIS_LO].getUserPoint(), mHandles[SHAFT_AXIS_HI].getUserPoint());
                m.addMeasurement(StaticMeasurementKey.TIBIAL_SHAFT_ANG_AP_MKEY, getLaterality(), view, shaftAngle, uncal);
                // Valgus values are recomputed through the femoral wizard's static helper so both
                // wizards feed the same measurement set.
                KneeFemoralAPWizard.updatePreopValgusMeasurements(m, getLaterality(), view, uncal);
            }
        }
    }
    
    /** {@inheritDoc}
     */
    protected void updateFigureFlip(boolean beLeftSide) {
        // The flag must change before the rebinding below, because getKeyPoint reads it. Only the
        // six key-bound handles are rebound, and the derived ones follow at the next setDerived.
        mMeasuringLeft = beLeftSide;
        for (int hNum = 0; hNum <= SHAFT_LO_LAT; hNum++) {
            mHandles[hNum].changeKeyPoint(getKeyPoint(hNum));
        }
        // Skipped while measurements are inactive, so the view is only fetched when it is needed.
        if (isMeasurementsActive()) {
            TemplatingView view = getView();
            KneeFemoralAPWizard.updatePreopValgusMeasurements(view.getMeasurements(), getLaterality(), view, uncalSpace());
        }
    }

    /**
     * Adding π to the low-to-high angle gives the opposite direction along the same axis. The
     * result is not wrapped back into any range.
     */
    public double getTibialAxisAngle() {
        UPoint lo = mHandles[SHAFT_AXIS_LO].getUserPoint();
        UPoint hi = mHandles[SHAFT_AXIS_HI].getUserPoint();
        return Geometry.angle(lo,hi) + Math.PI;
    }
    
    /**
     * The cut midpoint, valid only after setDerived has run.
     */
    public UPoint getTibialRefPoint() {
     return mHandles[MID_CUT].getUserPoint();	
    }
    
    /**
     * The side flag is set first because every getKeyPoint call below reads it.
     */
    protected void buildHandlesList(boolean beLeftSide) {
        mMeasuringLeft = beLeftSide;
        mMeasuringLeft = beLeftSide;
        // Checked before any handle is created. If the shaft key location is not yet set, the six
        // key-bound handles are forced visible at the end.
        boolean hasInitialised = getDrawingModel().isKeyLocationSet(getKeyPoint(SHAFT_HI_MED));
        mHandles[CUT_MED] = new Handle(getDrawingModel(), getKeyPoint(CUT_MED));
        mHandles[CUT_LAT] = new Handle(getDrawingModel(), getKeyPoint(CUT_LAT));
        mHandles[SHAFT_HI_MED] = new Handle(getDrawingModel(), getKeyPoint(SHAFT_HI_MED));
        mHandles[SHAFT_HI_LAT] = new Handle(getDrawingModel(), getKeyPoint(SHAFT_HI_LAT));
        mHandles[SHAFT_LO_MED] = new Handle(getDrawingModel(), getKeyPoint(SHAFT_LO_MED));
        mHandles[SHAFT_LO_LAT] = new Handle(getDrawingModel(), getKeyPoint(SHAFT_LO_LAT));
        // Derived handles get no key point; setDerived gives them their positions.
        mHandles[SHAFT_AXIS_HI] = new Handle(getDrawingModel());
        mHandles[SHAFT_AXIS_LO] = new Handle(getDrawingModel());
        mHandles[CUT_AXIS_JOIN] = new Handle(getDrawingModel());
        mHandles[MID_CUT] = new Handle(getDrawingModel());
        mHandles[BEARING_MED] = new Handle(getDrawingModel());
        mHandles[BEARING_LAT] = new Handle(getDrawingModel());
        mHandles[MID_BEARING] = new Handle(getDrawingModel());
        mHandles[SHAFT_OFFSET_LABEL] = new Handle(getDrawingModel());
        mHandles[CUT_MED].setDisplayStyle(Handle.PERISCOPE_STYLE);
        mHandles[CUT_LAT].setDisplayStyle(Handle.PERISCOPE_STYLE);
        // Axis ends and the cut/axis join only anchor figures, so they are hidden; the cut
        // midpoint and bearing ends are shown but cannot be grabbed.
        mHandles[SHAFT_AXIS_HI].setVisible(false);
        mHandles[SHAFT_AXIS_LO].setVisible(false);
        mHandles[CUT_AXIS_JOIN].setVisible(false);
        mHandles[MID_CUT].setInteractive(false);
        mHandles[MID_CUT].setDisplayStyle(Handle.CROSS_HAIR_STYLE);
        mHandles[BEARING_MED].setInteractive(false);
        mHandles[BEARING_LAT].setInteractive(false);
        mHandles[BEARING_MED].setDisplayStyle(Handle.END_BAR_STYLE);
        mHandles[BEARING_LAT].setDisplayStyle(Handle.END_BAR_STYLE);
        mHandles[MID_BEARING].setVisible(false);
        mHandles[SHAFT_OFFSET_LABEL].setVisible(false);
        // The figures refer to handles by index, so they are added only after every slot is
        // filled.
        addFigures();
        if (!hasInitialised) enforceInitialVisibility(CUT_MED, SHAFT_LO_LAT);
    }
    
    protected void setDerived() {
        // The shaft axis passes through the midpoints of the low and high shaft lines.
        UPoint shaftMidLo = Geometry.midPoint(mHandles[SHAFT_LO_MED].getUserPoint(),
                							  mHandles[SHAFT_LO_LAT].getUserPoint());
        UPoint shaftMidHi = Geometry.midPoint(mHandles[SHAFT_HI_MED].getUserPoint(),
						  mHandles[SHAFT_HI_LAT].getUserPoint());
        // Each axis end is pushed outward by 3.0 past its midpoint. The high end goes along the
        // low-to-high direction and the low end along the reverse, so the drawn axis overshoots
        // both shaft lines.
        mHandles[SHAFT_AXIS_HI].setUserPoint(Geometry.getPolarPoint(shaftMidHi, 
								     Geometry.angle(shaftMidLo, shaftMidHi), 
								     3.0));
        mHandles[SHAFT_AXIS_LO].setUserPoint(Geometry.getPolarPoint(shaftMidLo, 
								     Geometry.angle(shaftMidHi, shaftMidLo), 
								     3.0));

        // Used both to square the cut to the shaft and as the slide direction for the cut ends.
        double shaftAngle = Geometry.angle(shaftMidLo, shaftMidHi);

        //while a shaft handle is dragged, keep the cut plateau perpendicular to the shaft
        if (mDragHandleIndex == SHAFT_HI_MED || mDragHandleIndex == SHAFT_HI_LAT ||
            mDragHandleIndex == SHAFT_LO_MED || mDragHandleIndex == SHAFT_LO_LAT) {
		    // Keeps the cut's midpoint and half-length and turns it square to the shaft. For
		    // example, ends 40 apart give a radius of 20, and each end is placed 20 from the
		    // midpoint at shaftAngle minus and plus π/2.
		    UPoint cutMed = mHandles[CUT_MED].getUserPoint();
		    UPoint cutLat = mHandles[CUT_LAT].getUserPoint();
		    double plateauRadius = Geometry.distance(cutMed, cutLat) / 2.0;
		    UPoint cutMid = Geometry.midPoint(cutMed, cutLat);
		    double medAngle = shaftAngle - (Math.PI / 2.0);
		    double latAngle = shaftAngle + (Math.PI / 2.0);
		    mHandles[CUT_MED].setUserPoint(Geometry.getPolarPoint(cutMid, medAngle, plateauRadius));
		    mHandles[CUT_LAT].setUserPoint(Geometry.getPolarPoint(cutMid, latAngle, plateauRadius));
        }

        //if med handle is manipulated, extend line through lat handle with appropriate angle
        if (mDragHandleIndex == CUT_MED) {
        	// CUT_LAT is moved to the projection of CUT_MED onto the line through CUT_LAT at the
        	// shaft angle. The lateral end slides along the shaft direction until the cut is
        	// perpendicular to the shaft, while the medial end stays where the user put it.
        	ULine slide = new ULine(mHandles[CUT_LAT].getUserPoint(), shaftAngle);
        	mHandles[CUT_LAT].setUserPoint(slide.closestPoint(mHandles[CUT_MED].getUserPoint()));
        }
        //vice versa for lat handle
        if (mDragHandleIndex == CUT_LAT) {
        	// Mirror of the case above, moving CUT_MED when the lateral end is dragged.
        	ULine slide = new ULine(mHandles[CUT_MED].getUserPoint(), shaftAngle);
        	mHandles[CUT_MED].setUserPoint(slide.closestPoint(mHandles[CUT_LAT].getUserPoint()));
        }
        
        //calculate cut axis intersection
        ULine shaftLine = new ULine(shaftMidLo,shaftMidHi);
        ULine cutLine = new ULine(mHandles[CUT_MED].getUserPoint(),mHandles[CUT_LAT].getUserPoint());
        // Where the cut line crosses the shaft axis; the axis offset measurement and figure run
        // from here to the cut midpoint.
        UPoint cutAxisJoin = Geometry.crossingPoint(shaftLine, cutLine);
        mHandles[CUT_AXIS_JOIN].setUserPoint(cutAxisJoin);
        
        // Bearing line, offset from the cut along the shaft axis by the nominal thickness
        shaftLine = new ULine(shaftMidLo,cutAxisJoin);
        // The line is rebuilt from the low shaft midpoint to the join, so extending at the join
        // carries the point past the cut along the shaft by the nominal thickness.
        UPoint axisBearingIntersection = shaftLine.extend(cutAxisJoin, getNominalThickness(4));
        ULine bearingLine = cutLine.parallelThroughPoint(axisBearingIntersection);
        // Re-read because the steps above may have moved the cut ends.
        UPoint cutMed = mHandles[CUT_MED].getUserPoint();
        UPoint cutLat = mHandles[CUT_LAT].getUserPoint();
        // Projecting each cut end onto the bearing line lines up the bearing bars with the cut
        // ends.
        mHandles[BEARING_MED].setUserPoint(bearingLine.closestPoint(cutMed));
        mHandles[BEARING_LAT].setUserPoint(bearingLine.closestPoint(cutLat));
        mHandles[MID_BEARING].setUserPoint(Geometry.midPoint(mHandles[BEARING_MED].getUserPoint(),mHandles[BEARING_LAT].getUserPoint()));
        
        // Recomputed from the current cut ends; getTibialRefPoint and the offset measurement read
        // it.
        UPoint midPoint = Geometry.midPoint(cutMed, cutLat);
        mHandles[MID_CUT].setUserPoint(midPoint);
         // Align axis offset label with the mid-point of the offset line and on the bone
        UPoint offsetPoint = Geometry.midPoint(midPoint, mHandles[CUT_AXIS_JOIN].getUserPoint());
        // The label sits a short fixed distance back along the shaft angle from the middle of the
        // offset line.
        UPoint labelPoint = Geometry.getPolarPoint(offsetPoint, shaftAngle, -0.03);
        mHandles[SHAFT_OFFSET_LABEL].setUserPoint(labelPoint);
        
        // Both end bars share one angle, the negated direction from the lateral to the medial
        // bearing end.
        double barAngle = -Geometry.angle(mHandles[BEARING_LAT].getUserPoint(), mHandles[BEARING_MED].getUserPoint());
        mHandles[BEARING_MED].setDisplayAngle(barAngle);
        mHandles[BEARING_LAT].setDisplayAngle(barAngle);
        // Bounds come last because they read the display points of every handle placed above.
        calcTibialNetBounds();
        calcCutNetBounds();
    }

    /**
     * Derived handles are recomputed first so the returned area covers the current shaft net and
     * cut net together.
     */
    protected Boundary updateBounds() {
        setDerived();
        Boundary bounds = new Boundary();
        bounds.addBoundary(mTibBounds);
        bounds.addPath(mCutBounds);
        return bounds;
    }
    
    /**
     * The shaft net is tested first, so a hit where both areas overlap drags the shaft. The grab
     * point is stored relative to the net's reference handle for continueBodyDrag.
     */
    protected void startBodyDrag(boolean shiftDown,boolean specialDrag, int hitX, int hitY) {
        if (mTibBounds.contains(hitX,hitY)) {
            mDraggingComponent = SHAFT_DRAG;
            mRefVect.x = hitX - mHandles[SHAFT_HI_MED].getDisplayPoint().x;
            mRefVect.y = hitY - mHandles[SHAFT_HI_MED].getDisplayPoint().y;
        } else if (mCutBounds.contains(hitX,hitY)) {
            mDraggingComponent = CUT_DRAG;
            mRefVect.x = hitX - mHandles[CUT_MED].getDisplayPoint().x;
            mRefVect.y = hitY - mHandles[CUT_MED].getDisplayPoint().y;
        } else {
            // Hit neither the shaft nor the cut net
            mDragState = 1;
        }
    }
    
   
    /**
     * Each move measures the cursor against the reference handle's current display point and
     * subtracts the stored grab offset. For example, a grab at x=105 with the handle at 100 stores
     * 5; the cursor moving to 112 gives 12 − 5 = 7, so the handle moves to 107 and stays 5 behind
     * the cursor.
     */
    protected void continueBodyDrag(boolean shiftDown, int hitX , int hitY) {
        // Marked as manipulated even when nothing was grabbed.
        setHasBeenManipulated(true);
        double relX = 0;
        double relY = 0;
        switch (mDraggingComponent) {
            case SHAFT_DRAG:
                relX = hitX - mHandles[SHAFT_HI_MED].getDisplayPoint().x;
                relY = hitY - mHandles[SHAFT_HI_MED].getDisplayPoint().y;
                moveShaftNet(relX-mRefVect.x, relY-mRefVect.y);
                break;
            case CUT_DRAG:
                relX = hitX - mHandles[CUT_MED].getDisplayPoint().x;
                relY = hitY - mHandles[CUT_MED].getDisplayPoint().y;
                moveCutNet(relX-mRefVect.x, relY-mRefVect.y);
                break;
            // NO_DRAG: the press hit neither net, so nothing moves.
            default:
                break;
        }
    }
    
    /**
     * Only the six key-bound handles have names; any other index throws, which is why callers loop
     * no further than SHAFT_LO_LAT.
     */
    private String getKeyPoint(int handle) {
        switch (handle) {
        case CUT_MED:
            return (mMeasuringLeft ? "TibialAPCutMedLeft" : "TibialAPCutMedRight");
        case CUT_LAT:
            return (mMeasuringLeft ? "TibialAPCutLatLeft" : "TibialAPCutLatRight");
        case SHAFT_HI_MED:
            return (mMeasuringLeft ? "KneeAPTibShaftHiMedLeft" : "KneeAPTibShaftHiMedRight");
        case SHAFT_HI_LAT:
            return (mMeasuringLeft ? "KneeAPTibShaftHiLatLeft" : "KneeAPTibShaftHiLatRight");
        case SHAFT_LO_MED:
            return (mMeasuringLeft ? "KneeAPTibShaftLoMedLeft" : "KneeAPTibShaftLoMedRight");
        case SHAFT_LO_LAT:
            return (mMeasuringLeft ? "KneeAPTibShaftLoLatLeft" : "KneeAPTibShaftLoLatRight");
        default:
            throw new IllegalArgumentException("Unsupported handle number:"+handle);
        }
    }
    
    /**
     * Resets the transient drag state; it must run before startBodyDrag writes into mRefVect.
     */
    private void setDefaults() {
        mDraggingComponent = NO_DRAG;
        mRefVect = new DPoint();
    }
    
    ///*** Geometry ***///
    private void calcCutNetBounds() {
            // The cut line and bearing line form two separate subpaths, and their stroked outline
            // becomes the cut net's hit area.
            GeneralPath net = new GeneralPath();
            DPoint p1 = mHandles[CUT_MED].getDisplayPoint();
            DPoint p2 = mHandles[CUT_LAT].getDisplayPoint();
            net.moveTo((float)p1.x,(float)p1.y);
            net.lineTo((float)p2.x,(float)p2.y);
            p1 = mHandles[BEARING_MED].getDisplayPoint();
            p2 = mHandles[BEARING_LAT].getDisplayPoint();
            net.moveTo((float)p1.x,(float)p1.y);
            net.lineTo((float)p2.x,(float)p2.y);
            mCutBounds = new GeneralPath(STROKE_FACTORY.createStrokedShape(net));
    }

    /**
     * Corners run hi-med, hi-lat, lo-lat, lo-med, so the closed outline follows the shaft sides
     * without its edges crossing.
     */
    private void calcTibialNetBounds() {
        GeneralPath net = new GeneralPath();
        DPoint p1 = mHandles[SHAFT_HI_MED].getDisplayPoint();
        DPoint p2 = mHandles[SHAFT_HI_LAT].getDisplayPoint();
        DPoint p3 = mHandles[SHAFT_LO_LAT].getDisplayPoint();
        DPoint p4 = mHandles[SHAFT_LO_MED].getDisplayPoint();
        net.moveTo((float)p1.x,(float)p1.y);
        net.lineTo((float)p2.x,(float)p2.y);
        net.lineTo((float)p3.x,(float)p3.y);
        net.lineTo((float)p4.x,(float)p4.y);
        net.closePath();
        
        net.moveTo((float)mHandles[SHAFT_AXIS_LO].getDisplayPoint().x,(float)mHandles[SHAFT_AXIS_LO].getDisplayPoint().y);
        net.lineTo((float)mHandles[SHAFT_AXIS_HI].getDisplayPoint().x,(float)mHandles[SHAFT_AXIS_HI].getDisplayPoint().y);
        // Both the stroked outline and the path itself are added, so hit tests can match the
        // enclosed shaft area as well as the lines near it.
        mTibBounds = new Boundary(STROKE_FACTORY.createStrokedShape(net));
        mTibBounds.addShape(net);
    }
    
    /**
     * All four shaft handles get the same display offset, so the net moves without changing shape,
     * and derived handles then follow.
     */
    private void moveShaftNet(double dX, double dY) {
        for (int i=SHAFT_HI_MED;i<=SHAFT_LO_LAT;i++) {
            double newX = mHandles[i].getDisplayPoint().x + dX;
            double newY = mHandles[i].getDisplayPoint().y + dY;
            mHandles[i].setDisplayPoint(newX, newY);
        }
        setDerived();
    }
    
    /**
     * Only the two cut ends move; the bearing line and midpoints follow through setDerived.
     */
    private void moveCutNet(double dX, double dY) {
        for (int i=CUT_MED;i<=CUT_LAT;i++) {
            double newX = mHandles[i].getDisplayPoint().x + dX;
            double newY = mHandles[i].getDisplayPoint().y + dY;
            mHandles[i].setDisplayPoint(newX, newY);
        }
        setDerived();
    }
    
    /**
     * Called from buildHandlesList and restoreToAction; each figure names its handles by index.
     */
    private void addFigures() {
        // Axis Lines
        mFigureList.addFigure(new LineFigure(SHAFT_AXIS_HI,SHAFT_AXIS_LO,true));
        // Width AP
        mFigureList.addFigure(new DistanceMeterFigure(CUT_MED,CUT_LAT,MID_BEARING, mResBundle.getString("The_tibial_width_in")));
        // axis offset AP
        mFigureList.addFigure(new LineMeterFigure(MID_CUT, CUT_AXIS_JOIN,SHAFT_OFFSET_LABEL, mResBundle.getString("Offset_from_cut")));
        // Cut plateau line
        mFigureList.addFigure(new LineFigure(CUT_MED,CUT_LAT,true));
        // Bearing line
        mFigureList.addFigure(new LineFigure(BEARING_MED,BEARING_LAT));
        // shaft lines
        mFigureList.addFigure(new LineFigure(SHAFT_HI_MED,SHAFT_HI_LAT,true));
        mFigureList.addFigure(new LineFigure(SHAFT_LO_MED,SHAFT_LO_LAT,true));
        // These side lines join the low and high points on each side, completing the shaft
        // outline.
        mFigureList.addFigure(new LineFigure(SHAFT_LO_MED,SHAFT_HI_MED));
        mFigureList.addFigure(new LineFigure(SHAFT_LO_LAT, SHAFT_HI_LAT));
    }
}
