/*
 * Lets the user template a bone osteotomy on an image. Two four-handle quadrilaterals mark the
 * bone segments on either side of the cut, and the wizard derives from them each segment's centre
 * line (through the midpoints of its handle pairs), the point where those lines cross, the angle
 * between them, and a red triangular wedge sized to that angle. setDerived recomputes every
 * derived handle and the display-coordinate hit regions from the eight part handles and the
 * optional wedge anchor, and updateBounds runs it and merges those regions. Body drags either
 * translate a segment or the wedge, or, with Shift or Ctrl held, rotate a segment about its centre
 * handle, and the next setDerived picks up the moved handles. The open/closed choice and any
 * dragged wedge anchor are archived and shown in the properties dialog, while the transient drag
 * state and figures are rebuilt in restoreToAction.
 */
package com.dranora.ortho.wizard.osteotomy;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.gui.propertiesdialog.PropertyKey;
import com.dranora.gui.propertiesdialog.types.BooleanPropertyType;
import com.dranora.gui.propertiesdialog.types.ItemPropertyType;
import com.dranora.ortho.activity.PlanningActivity;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.activity.TemplatingActivity;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.figure.LabelFigure;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.figure.MeterDisplay;
import com.dranora.ortho.figure.PolygonFigure;
import com.dranora.ortho.geometry.DDimension;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.UDimension;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.WorkflowStage;
import com.dranora.ortho.wizard.WizardProperties;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.OptionalDataException;
import java.util.Observable;

/**
 * Class <strong>Name:</strong> Osteotomy Wizard<br>
 * Package <strong>Name:</strong>com.dranora.ortho.wizard.osteotomy<br>
 * <strong>Summary:</strong> This class presents a wizard to template osteotomies
 *
 */
public class OsteotomyWizard extends DeformityWizard
{

// -------------------------------------------------------------
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.wizard.osteotomy.ResBundle");

    /**
     * Boolean dialog property that mirrors mOpen: "true" selects the open wedge, whose size
     * setDerived negates.
     */
    public static final PropertyKey OST_TYPE = new PropertyKey("ost_type_key",mResBundle.getString("ost_type_label"),ItemPropertyType.BOOLEAN,ItemProperties.WIZARD_OST_POS);

    /**
     * Indices 0 to 7 are the eight part handles, laid out as two contiguous runs
     * (PARTA_D1..PARTA_P2 and PARTB_D1..PARTB_P2). The loops in startRotate, rotate, moveNetA and
     * moveNetB, and the eight-slot rotation arrays, depend on this order, so it must not be
     * rearranged.
     */
    private static final int PARTA_D1 = 0;
    private static final int PARTA_D2 = 1;
    private static final int PARTA_P1 = 2;
    private static final int PARTA_P2 = 3;
    private static final int PARTB_D1 = 4;
    private static final int PARTB_D2 = 5;
    private static final int PARTB_P1 = 6;
    private static final int PARTB_P2 = 7;
    /**
     * Indices from 8 upward are derived or display handles whose positions are set by setDerived
     * rather than dragged directly, except WEDGE_POINT, which the wedge drag moves.
     */
    private static final int WEDGE_POINT = 8;
    private static final int CENTER_A = 9;
    private static final int CENTER_B = 10;
    private static final int ANGLE_LABEL = 11;
    private static final int WEDGE_BASE_A = 12;
    private static final int WEDGE_BASE_B = 13;
    private static final int AXIS_JOIN = 14;
    private static final int CENTER_LINEA_P = 15;
    private static final int CENTER_LINEB_D = 16;
    /**
     * Total number of handles, passed to the superclass constructor; it must stay one more than
     * the highest index above.
     */
    private static final int HANDLE_COUNT = 17;

    /**
     * Values for mDraggingComponent, chosen in startBodyDrag or startRotate by which hit region
     * contains the press.
     */
    private static final int NO_DRAG = 0;
    private static final int A_DRAG = 1;
    private static final int B_DRAG = 2;
    private static final int WEDGE_DRAG = 3;

    /**
     * Used both as the resource key for the translated wizard name and as the toString result.
     */
    private static final String WIZARD_NAME = "Osteotomy_Wizard";
    private static final String WIZARD_I18N_NAME = mResBundle.getString(WIZARD_NAME);
    
    /**
     * True for an open-wedge osteotomy. It is persistent state: it is archived and pushed to and
     * from the OST_TYPE property.
     */
    private boolean mOpen;

    /**
     * Display-space offset from the dragged part's reference handle to the press point, kept so
     * that handle holds the same offset from the cursor while dragging.
     */
    private transient DPoint mRefVect;
    private transient int mDraggingComponent;
    /**
     * Hit regions in display coordinates, rebuilt by setDerived on every bounds update.
     * startBodyDrag tests them in the order A, B, wedge, so a press where they overlap goes to
     * part A.
     */
    private transient Boundary mNetABounds;
    private transient Boundary mNetBBounds;
    private transient Boundary mWedgeBounds;
    /**
     * Two open segments along the guide lines, from the axis join to each clipped centre-line end.
     * They are added to the bounds but are not used for hit testing.
     */
    private transient GeneralPath mGuideBounds;
    /**
     * Angle between the two centre lines in radians, folded into the range 0 to pi.
     */
    private transient double mAngle;
    private transient LabelFigure mAngleLabel;
    private transient boolean mRotating;
    private transient PolygonFigure mPolygonA;
    private transient PolygonFigure mPolygonB;
    private transient PolygonFigure mWedgePolygon;
    /**
     * User-coordinate anchor for the wedge apex, set only by a wedge drag or by restore; nothing
     * in this class clears it. It is not transient, and once set, setDerived places the apex here
     * instead of centring the wedge on the axis join.
     */
    private UPoint mWedgeRef;


/**
 *  Constructs an osteotomy wizard
 */
    public OsteotomyWizard(TemplatingView drawingPanel, int id, MeasurementLaterality laterality)
    {
        // The handle count sizes the handle array that buildHandlesList fills.
        super(WIZARD_I18N_NAME, drawingPanel, HANDLE_COUNT, id, laterality);
        // mRefVect must exist before any drag, because startBodyDrag writes into it rather than
        // replacing it.
        mDraggingComponent = NO_DRAG;
        mRefVect = new DPoint();
        mOpen = false;
    }


// -----------------------------------------------------------------
/** Utility constructor */
    public OsteotomyWizard()
    {
        // Used for archive restoration. The transient drag fields stay unset here and are created
        // in restoreToAction.
        super(WIZARD_I18N_NAME);       // for restored instances
        mOpen = false;
    }


// -----------------------------------------------------------------
    public String toString()
    {
        return WIZARD_NAME;
    }


// -----------------------------------------------------------------
/**
 * This method is used to save data to an object archive.
 * @param save ObjectArchiveStream
 */
    public void saveObjectArchiveData(ObjectArchiveStream save)
                    throws IOException, ClassNotFoundException
    {
        super.saveObjectArchiveData(save);
        // mOpen is always written. The wedge anchor is written only when it has been set, so a
        // restore that never sees its ID leaves mWedgeRef null and the wedge takes its default
        // position.
        save.writeBoolean(mOpen,OSTEOTOMY_WIZ_OPEN_ARC);
        if (mWedgeRef != null) mWedgeRef.saveObjectArchive(save,OSTEOTOMY_WIZ_CUT_REF_ARC);
    }


// -----------------------------------------------------------------
/**
 * This method is used to restore object archive items.
 *
 * On exit:<br>
 *      Data per the item class ID will have been read from the stream.
 *
 * @param restore ObjectRestoreStream
 */
    public void restoreObjectArchiveData(ObjectRestoreStream restore)
                    throws OptionalDataException, ClassNotFoundException, IOException
    {
        // Entries are dispatched by class ID. Any ID not owned by this class, including all
        // inherited state, falls through to the superclass.
        switch(restore.getClassID())
        {
            case OSTEOTOMY_WIZ_CUT_REF_ARC:
               mWedgeRef = restore.restoreObjectReference(new UPoint());
               break;
            case OSTEOTOMY_WIZ_OPEN_ARC:
               mOpen = restore.readBoolean();
               break;
            default:
               super.restoreObjectArchiveData(restore);
        }
    }


// -----------------------------------------------------------------
/**
 * This method is used to get the class ID for object archiving.
 *
 * On exit:<br>
 *      The method returns the Class ID that uniquely identifies this class.
 *
 * @return The class ID that uniquely identifies this class.
 */
    protected int getArchiveKey()
    {
        return DEFORMITY_WIZ_OSTEOTOMY_ARC;
    }


// -----------------------------------------------------------------
    public void restoreToAction(Object tView)
    {
        // Transient fields are not archived, so they are recreated here. Figures are built before
        // the inherited restore because setDerived and the rotation code dereference mAngleLabel
        // and the polygons.
        mDraggingComponent = NO_DRAG;
        mRefVect = new DPoint();
        addFigures();
        super.restoreToAction(tView);
    }


// -----------------------------------------------------------------
    protected void initialiseProperties()
    {
        super.initialiseProperties();
        // Writes the flag as the string "true" or "false"; this is skipped when no properties
        // object exists yet.
        if (this.getProperties()!= null)
           (this.getProperties()).setEntry(OST_TYPE,mOpen?"true":"false");
    }


// -----------------------------------------------------------------
    public void updateFromProperties(Observable o, Object arg)
    {
        WizardProperties pps = (WizardProperties) getProperties();
        if (pps.isValueSet(OST_TYPE))
        {
            boolean pOpen =  BooleanPropertyType.getValue(pps, OST_TYPE);
            // Changes are applied and the wizard marked as changed only when the dialog value
            // differs from the current type, which avoids redundant repaints and change
            // notifications.
            if (pOpen != mOpen)
            {
                setOsteotomyType(pOpen);
                setChanged();
            }
        }
        super.updateFromProperties(o, arg);
    }


// -----------------------------------------------------------------
    protected WorkflowStage[] getAppropriateWorkflowStages()
    {
        return WorkflowStage.PLANNING.getSingletonArray();
    }


// -----------------------------------------------------------------
/** This wizard is always appropriate */
    protected LifeStage[] getAppropriateLifeStages()
    {
        return LifeStage.ALL.getSingletonArray();
    }


// -----------------------------------------------------------------
    protected BodyArea[] getAppropriateBodyArea()
    {
        return new BodyArea[] 
        {
            BodyArea.UPPER_ARM, BodyArea.LOWER_ARM, BodyArea.THIGH, BodyArea.KNEE, BodyArea.LOWER_LEG
        };
    }

// -----------------------------------------------------------------
/** This wizard is always appropriate */
    public BodyAxis[] getAppropriateAxis()
    {
        return BodyAxis.ALL.getSingletonArray();
    }

// -----------------------------------------------------------------
    public Procedure[] getAppropriateProcedures()
    {
        return new Procedure[] {PlanningActivity.PLANNING, TemplatingActivity.ADULT_OSTEOTOMY, 
            TemplatingActivity.CHILD_OSTEOTOMY, TemplatingActivity.INFANT_OSTEOTOMY };
    }

// -----------------------------------------------------------------
/** This wizard is always appropriate */
    public MeasurementLaterality[] getAppropriateLaterality()
    {
        return MeasurementLaterality.LEFT_AND_RIGHT;
    }

// -----------------------------------------------------------------
    public AbstractDeformityAnimator makeAnimator()
    {
        return null;
    }

    public void resetAnimator(AbstractDeformityAnimator animator)
    {
    }

// -----------------------------------------------------------------
/**
 * This wizard contributes no values to the measurements set.
 */
    public void updateWizardMeasurements ()
    {

    }


// -----------------------------------------------------------------
/** This method is used to provide context help within the application
 *    @return  contextID  The help context of this object     
 */
    public final HelpContext getHelpContext()
    {
        return Help.getContextInstance(HelpContextCategoryID.PLANNING_WIZARDS, HelpContextSectionID.OSTEOTOMY_CLOSED);
    }

    
// ------------------------------------------------------------------
/** This method is used to determine if the wizard is active.
 * 
 *  @return   A boolean indicating the active status
 */ 
   public boolean isActive()
   {
       // The wizard is available only when the current series has paediatric assessment or trauma
       // enabled.
       return (Series.isPaediatricAssessmentEnabled(Series.getCurrentSeries()) || Series.isTraumaEnabled(Series.getCurrentSeries()));
   }


// ------------------------------------------------------------------
    protected void setOsteotomyType(boolean pOpen)
    {
        // Only the flag is stored. The wedge geometry follows it when the repaint recalculates
        // derived values.
        mOpen = pOpen;
        repaint();
    }


// -----------------------------------------------------------------
    protected void buildHandlesList(boolean leftside)
    {
        // Each pair of a part shares its second coordinate and differs by 0.05 in the first. Part
        // A's midpoints are (0.325,0.70) and (0.375,0.50), and part B's are (0.375,0.45) and
        // (0.325,0.20), so the two starting centre lines lean opposite ways and are not parallel.
        mHandles[PARTA_D1] = new Handle(getDrawingModel(),0.30,0.70);
        mHandles[PARTA_D2] = new Handle(getDrawingModel(),0.35,0.70);
        mHandles[PARTA_P1] = new Handle(getDrawingModel(),0.35,0.50);
        mHandles[PARTA_P2] = new Handle(getDrawingModel(),0.40,0.50);
        mHandles[PARTB_D1] = new Handle(getDrawingModel(),0.35,0.45);
        mHandles[PARTB_D2] = new Handle(getDrawingModel(),0.40,0.45);
        mHandles[PARTB_P1] = new Handle(getDrawingModel(),0.30,0.20);
        mHandles[PARTB_P2] = new Handle(getDrawingModel(),0.35,0.20);
        // The wedge apex gets no starting coordinates here; setDerived positions it.
        mHandles[WEDGE_POINT] = new Handle(getDrawingModel(),"OsteotomyPoint");
        mHandles[WEDGE_POINT].setColor(Color.RED);
        mHandles[WEDGE_POINT].setDisplayStyle(Handle.BULLSEYE_STYLE);
        mHandles[PARTA_D1].setColor(Color.GREEN);
        mHandles[PARTA_D2].setColor(Color.GREEN);
        mHandles[PARTA_P1].setColor(Color.GREEN);
        mHandles[PARTA_P2].setColor(Color.GREEN);
        mHandles[PARTB_D1].setColor(VIOLET_COLOR);
        mHandles[PARTB_D2].setColor(VIOLET_COLOR);
        mHandles[PARTB_P1].setColor(VIOLET_COLOR);
        mHandles[PARTB_P2].setColor(VIOLET_COLOR);
        // The remaining handles are derived: setDerived sets their positions. The cross-hair join
        // and the two centre bullseyes are shown but cannot be grabbed.
        mHandles[ANGLE_LABEL] = new Handle(getDrawingModel());
        mHandles[CENTER_A] = new Handle(getDrawingModel());
        mHandles[CENTER_B] = new Handle(getDrawingModel());
        mHandles[AXIS_JOIN] = new Handle(getDrawingModel());
        mHandles[CENTER_LINEA_P] = new Handle(getDrawingModel());
        mHandles[CENTER_LINEB_D] = new Handle(getDrawingModel());
        mHandles[WEDGE_BASE_A] = new Handle(getDrawingModel());
        mHandles[WEDGE_BASE_B] = new Handle(getDrawingModel());
        mHandles[WEDGE_BASE_A].setVisible(false);
        mHandles[WEDGE_BASE_B].setVisible(false);
        mHandles[WEDGE_BASE_A].setColor(Color.RED);
        mHandles[WEDGE_BASE_B].setColor(Color.RED);
        mHandles[ANGLE_LABEL].setVisible(false);
        mHandles[CENTER_LINEA_P].setVisible(false); 
        mHandles[CENTER_LINEB_D].setVisible(false);
        mHandles[AXIS_JOIN].setInteractive(false); 
        mHandles[CENTER_A].setInteractive(false); 
        mHandles[CENTER_B].setInteractive(false);
        mHandles[AXIS_JOIN].setDisplayStyle(Handle.CROSS_HAIR_STYLE);
        mHandles[CENTER_A].setDisplayStyle(Handle.BULLSEYE_STYLE);
        mHandles[CENTER_B].setDisplayStyle(Handle.BULLSEYE_STYLE);
        mHandles[AXIS_JOIN].setColor(Color.BLUE);
        mHandles[CENTER_A].setColor(Color.GREEN);
        mHandles[CENTER_B].setColor(VIOLET_COLOR);
        // Figures refer to handles by index, so they are added only after every handle slot is
        // filled.
        addFigures();
        // Passes the index range of the eight part handles.
        enforceInitialVisibility(PARTA_D1,PARTB_P2);
    }


// -----------------------------------------------------------------
    protected void setDerived()
    {
        // The visible drawing area in user coordinates, used to extend the centre lines to its
        // edges.
        URectangle bounds = getDrawingModel().getDrawingPanelUBoundary();
        // Each centre line runs from the midpoint of a part's D1/D2 pair to the midpoint of its
        // P1/P2 pair.
        UPoint centera_d = Geometry.midPoint(mHandles[PARTA_D1].getUserPoint(),mHandles[PARTA_D2].getUserPoint());
        UPoint centera_p = Geometry.midPoint(mHandles[PARTA_P1].getUserPoint(),mHandles[PARTA_P2].getUserPoint());
        ULine centera = new ULine(centera_d,centera_p);
        UPoint centerb_d = Geometry.midPoint(mHandles[PARTB_D1].getUserPoint(),mHandles[PARTB_D2].getUserPoint());
        UPoint centerb_p = Geometry.midPoint(mHandles[PARTB_P1].getUserPoint(),mHandles[PARTB_P2].getUserPoint());
        ULine centerb = new ULine(centerb_d,centerb_p);
        // The axis join is where the two infinite centre lines cross.
        UPoint axisjoin = Geometry.crossingPoint(centera,centerb);
        mHandles[AXIS_JOIN].setUserPoint(axisjoin);
        // With a zero-sized drawing area the clipping is skipped, and the two guide-end handles
        // keep their previous positions.
        if ((bounds.getWidth() > 0.0) && (bounds.getHeight() > 0.0))
        {
            // The clipped line's two ends are ordered arbitrarily. A test point is stepped from
            // the distal midpoint in the direction between the ends, and its angle against the
            // line's own direction decides which end becomes CENTER_LINEA_P, the far end of the
            // guide line from the axis join.
            ULine newcentera = centera.clippedLine(bounds);
            UPoint p1 = newcentera.getEndPoint();
            UPoint p2 = newcentera.getStartPoint();
            UPoint test = Geometry.getPolarPoint(centera_d,Geometry.angle(p1,p2),5.0);        // to work out which is furthest from centera_d
            double ang1 = Geometry.angle(test,centera_d,centera_p);
            if (Math.abs(ang1) < Math.PI / 2)
                mHandles[CENTER_LINEA_P].setUserPoint(p1);
            else
                mHandles[CENTER_LINEA_P].setUserPoint(p2);
            // The same end choice is made for part B, measured from its proximal midpoint toward
            // its distal one.
            ULine newcenterb = centerb.clippedLine(bounds);
            p1 = newcenterb.getEndPoint();
            p2 = newcenterb.getStartPoint();
            test = Geometry.getPolarPoint(centerb_p,Geometry.angle(p1,p2),50.0);        // to work out which is furthest from centerb_p
            ang1 = Geometry.angle(test,centerb_p,centerb_d);
            if (Math.abs(ang1) < Math.PI / 2)
                mHandles[CENTER_LINEB_D].setUserPoint(p1);
            else
                mHandles[CENTER_LINEB_D].setUserPoint(p2);
        }
        // Rotation centres: part A turns about its proximal midpoint and part B about its distal
        // midpoint.
        UPoint mida = centera_p;
        mHandles[CENTER_A].setUserPoint(mida);
        UPoint midb = centerb_d;
        mHandles[CENTER_B].setUserPoint(midb);
        double angA = Geometry.angle(centera_d,centera_p);
        double angB = Geometry.angle(centerb_d,centerb_p);
        // Takes the absolute difference of the two directions and folds it to the smaller angle.
        // For example, directions of 350 and 10 degrees give 340, which becomes 360 - 340 = 20
        // degrees.
        if (angA > angB) mAngle = (angA - angB);
        else mAngle = (angB - angA);
        if (mAngle > Math.PI) mAngle = (2*Math.PI) - mAngle;
        mAngleLabel.setForcedText(Measurements.formatValue(Math.toDegrees(mAngle),8,true));
        mAngleLabel.setToolTipText(mResBundle.getString("Osteotomy_Angle"));
        // Two points 1000 units along each centre line, both headed from the far midpoint toward
        // the other part. The chord between them gives conc, its closest point to the axis join,
        // which is used below to pick the side the wedge apex points to.
        double a1 = Geometry.angle(centera_d,centera_p);
        double a2 = Geometry.angle(centerb_p,centerb_d);
        ULine concave = new ULine(Geometry.getPolarPoint(centera_d,a1,1000.0),Geometry.getPolarPoint(centerb_p,a2,1000.0));
        UPoint conc = concave.closestPoint(axisjoin);
            
        // v is the mean of the two centre-line normals, so the cut runs roughly across both bones.
        double axA = angA + Math.PI / 2;
        double axB = angB + Math.PI / 2;
        double v = (axA + axB)/2;
        ULine line1,line2;
        // The wedge width is measured on whichever part has its far midpoint nearer the axis join
        // (A's distal or B's proximal).
        boolean refWedgeToProximal = axisjoin.distance(centera_d) < axisjoin.distance(centerb_p);
        if (refWedgeToProximal)
        {
            line1 = new ULine(mHandles[PARTA_P1].getUserPoint(),mHandles[PARTA_D1].getUserPoint());
            line2 = new ULine(mHandles[PARTA_P2].getUserPoint(),mHandles[PARTA_D2].getUserPoint());
        }
        else
        {
            line1 = new ULine(mHandles[PARTB_P1].getUserPoint(),mHandles[PARTB_D1].getUserPoint());
            line2 = new ULine(mHandles[PARTB_P2].getUserPoint(),mHandles[PARTB_D2].getUserPoint());
        }
        // The width is the distance between the feet of the perpendiculars from the axis join to
        // the part's two side lines.
        UPoint pc1 = line1.closestPoint(axisjoin); 
        UPoint pc2 = line2.closestPoint(axisjoin);
        double wedgesize = pc1.distance(pc2);
        // A negative width puts the apex and base on opposite sides from the closed case, and also
        // swaps the two base corners below.
        if (mOpen) wedgesize = -wedgesize;
        // By default the cut is centred on the axis join, running half the width each way along v.
        UPoint up = Geometry.getPolarPoint(axisjoin,v,(wedgesize/2));
        UPoint down = Geometry.getPolarPoint(axisjoin,v,-(wedgesize/2));
        double a3 = Geometry.angle(axisjoin,conc);
        // IEEEremainder brings the difference into the range -pi to pi. If conc lies within 90
        // degrees of v, the direction is reversed so the apex side faces away from the chord.
        if (Math.abs(Math.IEEEremainder(a3-v, 2*Math.PI)) < Math.PI / 2)
        {
            v = v + Math.PI;
            up = Geometry.getPolarPoint(axisjoin,v,(wedgesize/2));
            down = Geometry.getPolarPoint(axisjoin,v,-(wedgesize/2));
        }
        // A dragged anchor overrides the centring. The apex stays fixed at the anchor and the base
        // is laid a full width back along v.
        if (mWedgeRef != null) 
        {
            up = mWedgeRef;
            down = Geometry.getPolarPoint(up,v,-wedgesize);
        }
        // Half the base width, so the triangle's apex angle equals the difference between the
        // normals. For example, a 20 degree difference and a width of 10 give 10 * tan(10
        // degrees), about 1.76, on each side of the base point.
        double wb = wedgesize * Math.tan((axA-axB)/2);
        UPoint updown = Geometry.getPolarPoint(down,v+Math.PI / 2,wb);
        UPoint downup = Geometry.getPolarPoint(down,v+Math.PI / 2,-wb);
        mHandles[WEDGE_POINT].setUserPoint(up);
        mHandles[WEDGE_BASE_A].setUserPoint(updown);
        mHandles[WEDGE_BASE_B].setUserPoint(downup);
        // The label size is converted from display to user units, and half its diagonal is used to
        // push the label past the base point, in the apex-to-base direction, so it sits clear of
        // the wedge.
        Dimension sz = mAngleLabel.getLabelSize();
        DDimension d = new DDimension(sz);
        UDimension ud = getDrawingModel().getScaling().iDTransform(d);
        double h2 = Geometry.length(ud);
        UPoint ang = Geometry.getPolarPoint(down,Geometry.angle(up,down),h2/2);
        mHandles[ANGLE_LABEL].setUserPoint(ang);
        ULine cut = new ULine(up,down);
        UPoint dl1 = Geometry.crossingPoint(cut,centera);
        UPoint dl2 = Geometry.crossingPoint(cut,centerb);
        double translation = Geometry.distance(dl1,dl2);
        // The hit regions read display points, so they are built last, after every derived handle
        // has been placed.
        calcNetABounds();
        calcNetBBounds();
        calcWedgeBounds();
        calcGuideBounds();
    }


// -----------------------------------------------------------------
    protected Boundary updateBounds()
    {
        // setDerived runs first so the merged bounds match the current handle positions.
        setDerived();
        Boundary bounds = new Boundary();
        bounds.addBoundary(mNetABounds);
        bounds.addBoundary(mNetBBounds);
        bounds.addBoundary(mWedgeBounds);
        bounds.addPath(mGuideBounds);
        return bounds;
    }


// -----------------------------------------------------------------
    protected void startBodyDrag(boolean shiftdown, boolean ctrldown, int hitX,int hitY)
    {
        // Holding Shift or Ctrl turns the drag into a rotation of whichever part was pressed.
        mRotating = shiftdown || ctrldown;
        if (mRotating)
            startRotate(hitX,hitY);
        else if (mNetABounds.contains(hitX,hitY))
        {
            mDraggingComponent = A_DRAG;
            // Records the press offset from D1. For example, a press at (110,200) with D1 at
            // (100,190) stores (10,10).
            mRefVect.x = hitX - mHandles[PARTA_D1].getDisplayPoint().x;
            mRefVect.y = hitY - mHandles[PARTA_D1].getDisplayPoint().y;
        }
        else if (mNetBBounds.contains(hitX,hitY))
        {
            mDraggingComponent = B_DRAG;
            mRefVect.x = hitX - mHandles[PARTB_D1].getDisplayPoint().x;
            mRefVect.y = hitY - mHandles[PARTB_D1].getDisplayPoint().y;
        }
        else if (mWedgeBounds.contains(hitX,hitY))
        {
            mDraggingComponent = WEDGE_DRAG;
            mRefVect.x = hitX - mHandles[WEDGE_POINT].getDisplayPoint().x;
            mRefVect.y = hitY - mHandles[WEDGE_POINT].getDisplayPoint().y;
        }
        else
            mDragState = 1;
    }


// -----------------------------------------------------------------
    protected void clearBodyDrag(boolean shiftdown)
    {
        if (mRotating)
            endRotate();
    }


// -----------------------------------------------------------------
    protected void continueBodyDrag(boolean shiftdown, int hitX, int hitY)
    {
        setHasBeenManipulated(true);
        if (mRotating)
            rotate(hitX,hitY);
        else
        {
           double x, y;
           switch (mDraggingComponent)
           {
               case A_DRAG:
                    x = hitX - mHandles[PARTA_D1].getDisplayPoint().x;
                    y = hitY - mHandles[PARTA_D1].getDisplayPoint().y;
                    moveNetA(x - mRefVect.x, y - mRefVect.y);
                    break;
               case B_DRAG:
                    x = hitX - mHandles[PARTB_D1].getDisplayPoint().x;
                    y = hitY - mHandles[PARTB_D1].getDisplayPoint().y;
                    moveNetB(x - mRefVect.x, y - mRefVect.y);
                    break;
               case WEDGE_DRAG:
                    x = hitX - mHandles[WEDGE_POINT].getDisplayPoint().x;
                    y = hitY - mHandles[WEDGE_POINT].getDisplayPoint().y;
                    moveWedge(x - mRefVect.x, y - mRefVect.y);
                   break;
           }
        }
    }


// -----------------------------------------------------------------
    protected void endBodyDrag(boolean shiftdown)
    {
        // endRotate clears mRotating, so if clearBodyDrag already ended the rotation, this call
        // does nothing more.
        if (mRotating)
           endRotate();
        super.endBodyDrag(shiftdown);
    }


// -----------------------------------------------------------------
    protected void startRotate(int hitX,int hitY)
    {
        // Eight slots are allocated lazily and indexed directly by part handle index, so each part
        // uses only its own four entries.
        if (mRadii == null)
        {
            mRadii = new double[8];
            mAngles = new double[8];
        }
        if (mNetABounds.contains(hitX,hitY))
        {
            mDraggingComponent = A_DRAG;
            // The centre and each handle's radius and angle are captured once at the press, in
            // display coordinates. Every rotate step then rebuilds the handles from these
            // originals plus the total angle change, so rounding errors do not pile up across
            // steps.
            mRotCtr = mHandles[CENTER_A].getDisplayPoint();
            mStartDragAngle = Geometry.angle(mRotCtr,new DPoint(hitX,hitY));
            for (int i=PARTA_D1; i<=PARTA_P2; i++)
            {
                mRadii[i] = Geometry.distance(mHandles[i].getDisplayPoint(),mRotCtr);
                mAngles[i] = Geometry.angle(mRotCtr,mHandles[i].getDisplayPoint());
            }
            // Tells the polygon the centre and cursor so it can draw the rotation indicator that
            // calcNetABounds adds to the bounds.
            mPolygonA.setRotatePoints(mRotCtr.x,mRotCtr.y,hitX,hitY);
        }
        else if (mNetBBounds.contains(hitX,hitY))
        {
            mDraggingComponent = B_DRAG;
            mRotCtr = mHandles[CENTER_B].getDisplayPoint();
            mStartDragAngle = Geometry.angle(mRotCtr,new DPoint(hitX,hitY));
            for (int i=PARTB_D1; i<=PARTB_P2; i++)
            {
                mRadii[i] = Geometry.distance(mHandles[i].getDisplayPoint(),mRotCtr);
                mAngles[i] = Geometry.angle(mRotCtr,mHandles[i].getDisplayPoint());
            }
           mPolygonB.setRotatePoints(mRotCtr.x,mRotCtr.y,hitX,hitY);            
        }
        else
            mDragState = 1;
    }


// -----------------------------------------------------------------
    protected void rotate(int hitX, int hitY)
    {
        double newAngle;
        double angleChange;
        // If the press was on neither part, mDraggingComponent is neither A nor B and the rotation
        // moves nothing.
        switch (mDraggingComponent)
        {
            case A_DRAG:
                mPolygonA.setRotatePoints(mRotCtr.x,mRotCtr.y,hitX,hitY);
                newAngle = Geometry.angle(mRotCtr,new DPoint(hitX,hitY));
                angleChange = newAngle - mStartDragAngle;
                for (int i=PARTA_D1; i<=PARTA_P2; i++)
                    mHandles[i].setDisplayPoint(Geometry.getPolarPoint(mRotCtr,mAngles[i]+angleChange,mRadii[i]));
                break;
            case B_DRAG:
                mPolygonB.setRotatePoints(mRotCtr.x,mRotCtr.y,hitX,hitY);
                newAngle = Geometry.angle(mRotCtr,new DPoint(hitX,hitY));
                angleChange = newAngle - mStartDragAngle;
                for (int i=PARTB_D1; i<=PARTB_P2; i++)
                    mHandles[i].setDisplayPoint(Geometry.getPolarPoint(mRotCtr,mAngles[i]+angleChange,mRadii[i]));
                break;
        }
    }


// -----------------------------------------------------------------
    protected void endRotate()
    {
        // Both polygons are cleared because only the rotation flag, not the part, is checked when
        // the rotation ends.
        mPolygonA.killRotatePoints();
        mPolygonB.killRotatePoints();
        mRotating = false;
    }


// -----------------------------------------------------------------
    private void calcNetABounds() 
    {
        GeneralPath path = new GeneralPath();
        DPoint p1 = mHandles[PARTA_D1].getDisplayPoint();
        DPoint p2 = mHandles[PARTA_D2].getDisplayPoint();
        // The corners are traced D1, D2, P2, P1 to follow the quadrilateral's perimeter. The order
        // P1, P2 would make a self-crossing bow-tie.
        DPoint p3 = mHandles[PARTA_P2].getDisplayPoint();
        DPoint p4 = mHandles[PARTA_P1].getDisplayPoint();
        path.moveTo((float) p1.x, (float) p1.y);
        path.lineTo((float) p2.x, (float) p2.y);
        path.lineTo((float) p3.x, (float) p3.y);
        path.lineTo((float) p4.x, (float) p4.y);
        path.closePath();
        mNetABounds = new Boundary(path);
        // During a rotation, the segment from the centre to the cursor is included so its drawn
        // indicator falls inside the repainted bounds.
        if (mRotating && (mRotCtr != null))
        {
            DPoint rotatePoint = mPolygonA.getRotatePoint();
            if  (rotatePoint != null)
            {
                 path = new GeneralPath();
                 path.moveTo((float) mRotCtr.x, (float) mRotCtr.y);
                 path.lineTo((float) rotatePoint.x, (float) rotatePoint.y);
                 mNetABounds.addPath(path);
            }
        }
    }


// -----------------------------------------------------------------
    private void calcNetBBounds()
    {
        GeneralPath path = new GeneralPath();
        DPoint p1 = mHandles[PARTB_D1].getDisplayPoint();
        DPoint p2 = mHandles[PARTB_D2].getDisplayPoint();
        DPoint p3 = mHandles[PARTB_P2].getDisplayPoint();
        DPoint p4 = mHandles[PARTB_P1].getDisplayPoint();
        path.moveTo((float) p1.x, (float) p1.y);
        path.lineTo((float) p2.x, (float) p2.y);
        path.lineTo((float) p3.x, (float) p3.y);
        path.lineTo((float) p4.x, (float) p4.y);
        path.closePath();
        mNetBBounds = new Boundary(path);
        if (mRotating && (mRotCtr != null))
        {
            DPoint rotatePoint = mPolygonB.getRotatePoint();
            if  (rotatePoint != null)
            {
                 path = new GeneralPath();
                 path.moveTo((float) mRotCtr.x, (float) mRotCtr.y);
                 path.lineTo((float) rotatePoint.x, (float) rotatePoint.y);
                 mNetBBounds.addPath(path);
            }
        }
    }


// -----------------------------------------------------------------
    private void calcWedgeBounds()
    {
        GeneralPath path = new GeneralPath();
        // The region is the wedge triangle: apex, then the two base corners.
        DPoint p1 = mHandles[WEDGE_POINT].getDisplayPoint();
        DPoint p2 = mHandles[WEDGE_BASE_A].getDisplayPoint();
        DPoint p3 = mHandles[WEDGE_BASE_B].getDisplayPoint();
        path.moveTo((float) p1.x, (float) p1.y);
        path.lineTo((float) p2.x, (float) p2.y);
        path.lineTo((float) p3.x, (float) p3.y);
        path.closePath();
        mWedgeBounds = new Boundary(path);
    }


// -----------------------------------------------------------------
    private void calcGuideBounds()
    {
        // Two separate subpaths, one per guide line, which match the two guide line figures
        // created in addFigures.
        mGuideBounds = new GeneralPath();
        DPoint p1 = mHandles[AXIS_JOIN].getDisplayPoint();
        DPoint p2 = mHandles[CENTER_LINEA_P].getDisplayPoint();
        mGuideBounds.moveTo((float) p1.x, (float) p1.y);
        mGuideBounds.lineTo((float) p2.x, (float) p2.y);
        p1 = mHandles[CENTER_LINEB_D].getDisplayPoint();
        p2 = mHandles[AXIS_JOIN].getDisplayPoint();
        mGuideBounds.moveTo((float) p1.x, (float) p1.y);
        mGuideBounds.lineTo((float) p2.x, (float) p2.y);
    }


// -----------------------------------------------------------------
    private void moveNetA(double x, double y)
    {
        // Translates all four of part A's handles by the same display offset, so its shape and
        // centre line direction do not change.
        for (int i=PARTA_D1; i<=PARTA_P2; i++)
        {
            double newX = mHandles[i].getDisplayPoint().x + x;
            double newY = mHandles[i].getDisplayPoint().y + y;
            mHandles[i].setDisplayPoint(newX,newY);
        }
    }


// -----------------------------------------------------------------
    private void moveNetB(double x, double y)
    {
        for (int i=PARTB_D1; i<=PARTB_P2; i++)
        {
            double newX = mHandles[i].getDisplayPoint().x + x;
            double newY = mHandles[i].getDisplayPoint().y + y;
            mHandles[i].setDisplayPoint(newX,newY);
        }
    }


// -----------------------------------------------------------------
    private void moveWedge(double x, double y)
    {
        // The wedge drag moves only the apex. Storing its user point in mWedgeRef makes setDerived
        // keep the apex here from now on.
        double newX = mHandles[WEDGE_POINT].getDisplayPoint().x + x;
        double newY = mHandles[WEDGE_POINT].getDisplayPoint().y + y;
        mHandles[WEDGE_POINT].setDisplayPoint(newX,newY);
        mWedgeRef = mHandles[WEDGE_POINT].getUserPoint();
    }


// -----------------------------------------------------------------
    private void addFigures()
    {
        // Guide line from the axis join to part A's clipped end, drawn opaque in part A's colour.
        addLineFig(AXIS_JOIN,CENTER_LINEA_P,Figure.STANDARD_STYLE,Color.GREEN,1.0f);
        // Same corner order as calcNetABounds, so the drawn polygon matches its hit region.
        int intA[] = {PARTA_D1,PARTA_D2,PARTA_P2,PARTA_P1};
        mPolygonA = new PolygonFigure(intA,Figure.DASHED_STYLE);
        mPolygonA.setColor(Color.GREEN);
        mPolygonA.setTransparency(0.1f,1.0f);
        mFigureList.addFigure(mPolygonA);
        addLineFig(CENTER_LINEB_D,AXIS_JOIN,Figure.STANDARD_STYLE,VIOLET_COLOR,1.0f);
        int intB[] = {PARTB_D1,PARTB_D2,PARTB_P2,PARTB_P1};
        mPolygonB = new PolygonFigure(intB,Figure.DASHED_STYLE);
        mPolygonB.setColor(VIOLET_COLOR);
        mPolygonB.setTransparency(0.1f,1.0f);
        mFigureList.addFigure(mPolygonB);
        // Faint line joining the two rotation centres.
        addLineFig(CENTER_A,CENTER_B,Figure.STANDARD_STYLE,Color.BLUE,0.2f);
        // The placeholder text is shown until setDerived sets the formatted angle.
        mAngleLabel = new LabelFigure(ANGLE_LABEL,new MeterDisplay("???"));
        mAngleLabel.setToolTipText(mResBundle.getString("Osteotomy_Angle"));
        mAngleLabel.setColor(Color.BLUE);
        mFigureList.addFigure(mAngleLabel);
        // The wedge triangle uses the same three handles as calcWedgeBounds.
        int wedgeShape[] = {WEDGE_POINT,WEDGE_BASE_A,WEDGE_BASE_B};
        mWedgePolygon = new PolygonFigure(wedgeShape);
        mWedgePolygon.setColor(Color.RED);
        mWedgePolygon.setTransparency(0.1f,1.0f);
        mFigureList.addFigure(mWedgePolygon);
    }


// -----------------------------------------------------------------
    private void addLineFig(int h1, int h2, int style,Color color,float transparency)
    {
        Figure fig = new LineFigure(h1, h2, style);
        // With a null colour, the figure keeps its default colour and the transparency argument is
        // ignored.
        if (color != null)
        {
            fig.setColor(color);
            fig.setStrokeTransparency(transparency);
        }
        mFigureList.addFigure(fig);
    }


// -----------------------------------------------------------------
    protected void updateFigureFlip(boolean flip)
    {
    }


}       // End of class OsteotomyWizard
