/*
 * Interactive planning overlay for an opening wedge osteotomy: eight user handles outline two bone
 * segments as quadrilaterals, and setDerived turns them into the segment axes, their crossing
 * point, the angle between them and a 50 mm wedge line from a tip to a base. Mouse input flows
 * through the drag hooks: handle drags move single points, and body drags either translate a
 * segment, rotate it (with shift or the special flag) or move the wedge tip. Each change is folded
 * back through setDerived, which updateBounds calls before it rebuilds the hit areas. The angle is
 * published in degrees by updateWizardMeasurements, the open flag and any moved wedge tip pass
 * through the archive methods, and restoreToAction rebuilds the transient state and figures after
 * a restore.
 */
package com.dranora.ortho.wizard.osteotomy;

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
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.WorkflowStage;

import java.awt.Color;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.OptionalDataException;

/**************************************************************************************************/

/** Planning wizard for an opening wedge osteotomy: two bone parts, their axes and the wedge. */
public class OsteotomyOpenWizard extends DeformityWizard
{
    /*
     * class variables
     */
    private static final OVResourceBundle mResBundle =
        OVResourceBundle.getBundle("com.dranora.ortho.wizard.osteotomy.ResBundle");

     /**
      * The internal name is what toString returns, and it is also the key for the localized name
      * passed to the superclass.
      */
     private static final String WIZARD_NAME = "Osteotomy_Open_Wizard";
     private static final String WIZARD_I18N_NAME = mResBundle.getString(WIZARD_NAME);

    /*
     * handle / fieldID constants
     */
    // handles
    private static final int PARTA_D1 = 0;
    /**
     * Each part's four handles must stay contiguous (A at 0 to 3, B at 4 to 7). The loops run from
     * PARTA_D1 to PARTA_P2 and from PARTB_D1 to PARTB_P2, and startRotate sizes its radius and
     * angle arrays at 8 so that it can index them directly by handle number.
     */
    private static final int PARTA_D2 = 1;
    private static final int PARTA_P1 = 2;
    private static final int PARTA_P2 = 3;
    private static final int PARTB_D1 = 4;
    private static final int PARTB_D2 = 5;
    private static final int PARTB_P1 = 6;
    private static final int PARTB_P2 = 7;
    /**
     * The user can drag the wedge tip, but unless it has been moved, setDerived recomputes it from
     * the two axes.
     */
    private static final int WEDGE_POINT = 8;
    private static final int CENTER_A = 9;
    private static final int CENTER_B = 10;
    private static final int ANGLE_LABEL = 11;
    /**
     * WEDGE_BASE through CENTER_LINEB_D are placed only by setDerived. The two CENTER_LINE handles
     * are the ends of the axis guides, clipped to the drawing panel.
     */
    private static final int WEDGE_BASE = 12;
    private static final int AXIS_JOIN = 13;
    private static final int CENTER_LINEA_P = 14;
    private static final int CENTER_LINEB_D = 15;
    /**
     * There are sixteen handles with indices 0 to 15, and this count is passed to the superclass
     * when the handle array is set up.
     */
    private static final int HANDLE_COUNT = 16;
    // drag modes
    private static final int NO_DRAG = 0;
    /**
     * These values say which body is moving during a body drag. They are set in startBodyDrag or
     * startRotate and read by continueBodyDrag and rotate.
     */
    private static final int A_DRAG = 1;
    private static final int B_DRAG = 2;
    private static final int WEDGE_DRAG = 3;


    /*
     * instance variables
     */
    private boolean mOpen;

    /**
     * This is the display-space offset from the cursor to the anchor handle of the dragged body,
     * taken when the drag starts. It is transient, so restoreToAction has to create it again.
     */
    private transient DPoint mRefVect;

    private transient int mDraggingComponent;

    /**
     * The hit areas are in display coordinates and are rebuilt at the end of every setDerived
     * call. startBodyDrag and startRotate test them to decide which body was grabbed.
     */
    private transient Boundary mNetABounds;
    private transient Boundary mNetBBounds;
    private transient Boundary mWedgeBounds;
    private transient GeneralPath mGuideBounds;

    /**
     * This value is in radians and folded into the range 0 to pi. updateWizardMeasurements
     * converts it to degrees.
     */
    private transient double mAngle; // angle is saved in Measurements
    private transient LabelFigure mAngleLabel;

    /**
     * This flag is true for a body drag that began with shift or the special flag. It also makes
     * calcNetABounds and calcNetBBounds add the line to the rotate point.
     */
    private transient boolean mRotating;
    /**
     * The polygons draw the two segments and also hold the pivot and cursor points shown while a
     * segment is rotating.
     */
    private transient PolygonFigure mPolygonA;
    private transient PolygonFigure mPolygonB;

    /**
     * This is the wedge tip in user coordinates, kept after the user moves it. It stays null until
     * a wedge or handle drag sets it, and while it is null setDerived places the tip at the
     * computed default.
     */
    private UPoint mWedgeRef;

    /*
     * constructors
     */
    public OsteotomyOpenWizard( TemplatingView view, int uniqueID, MeasurementLaterality laterality )
    {
        // The full constructor sets up the drag state and marks the wizard open. The archive
        // constructor below leaves mOpen false until the archive restores it.
        super(WIZARD_I18N_NAME, view, HANDLE_COUNT, uniqueID, laterality);
        mDraggingComponent = NO_DRAG;
        mRefVect = new DPoint();
        mOpen = true;
    }

    // archive constructor (instance need not be initialized)
    public OsteotomyOpenWizard() { super(WIZARD_I18N_NAME); mOpen = false; }

    /*
     * public instance methods
     */
    @Override
    public boolean isActive()
    {
        // This returns true only while the current series is an archive.
        return Series.getCurrentSeries().isArchive();
    }
    @Override
    public String toString(){ return WIZARD_NAME; }

    /*
     * GenericAnnotation interface implemented methods
     */

    /**
     * See {@link GenericAnnotation#saveObjectArchiveData(ObjectArchiveStream)}
     * for information on the contract followed by this method.
     */
    @Override
    public void saveObjectArchiveData( ObjectArchiveStream save )
        throws IOException, ClassNotFoundException
    {
        // The superclass data is written first. mOpen is always written, but mWedgeRef is written
        // only when the tip has been moved, so a restore without that record leaves it null.
        super.saveObjectArchiveData(save);
        save.writeBoolean(mOpen, OSTEOTOMY_WIZ_OPEN_ARC);
        if (mWedgeRef != null) {
            mWedgeRef.saveObjectArchive(save, OSTEOTOMY_WIZ_CUT_REF_ARC);
        }
    }

    @Override
    protected int getArchiveKey() { return DEFORMITY_WIZ_OSTEOTOMY_OPEN_ARC; }

    @Override
    public void restoreObjectArchiveData(ObjectRestoreStream restore)
        throws OptionalDataException, ClassNotFoundException, IOException
    {
        // Records are routed by class ID. The two IDs this class wrote are handled here, and every
        // other ID goes to the superclass.
        switch (restore.getClassID())
        {
            case OSTEOTOMY_WIZ_CUT_REF_ARC:
                mWedgeRef = restore.restoreObjectReference(new UPoint());
                break;
            case OSTEOTOMY_WIZ_OPEN_ARC:
                mOpen = restore.readBoolean();
                break;
            default:
                super.restoreObjectArchiveData(restore);
                break;
        }
    }

    /**
     * This method is called when the object is restored into a working
     * envirnment.  This is where files can be validated, ID's synched, etc.
     * <p>
     * See {@link GenericAnnotation#restoreToAction(Object)} in
     * {@link com.dranora.archive.ObjectArchive ObjectArchive} for other info.
     */
    @Override
    public void restoreToAction(Object view)
    {
        // The drag fields are transient and not archived, so they are rebuilt here. addFigures
        // runs before the superclass restore so that the figures exist, including mAngleLabel,
        // which setDerived writes to.
        mDraggingComponent = NO_DRAG;
        mRefVect = new DPoint();
        addFigures();
        super.restoreToAction(view);
    }


    /*
     * WorkflowContext4Wizard interfaces implemented methods
     */
    @Override
    protected WorkflowStage[] getAppropriateWorkflowStages()
    { return WorkflowStage.PLANNING.getSingletonArray(); }

    @Override
    protected LifeStage[] getAppropriateLifeStages()
    { return LifeStage.ALL.getSingletonArray(); }

    @Override
    protected BodyArea[] getAppropriateBodyArea()
    { return new BodyArea[] { BodyArea.UPPER_ARM, BodyArea.LOWER_ARM, BodyArea.THIGH,
        BodyArea.LOWER_LEG }; }

    @Override
    public BodyAxis[] getAppropriateAxis()
    { return BodyAxis.ALL.getSingletonArray(); }

    @Override
    public Procedure[] getAppropriateProcedures()
    {
        // This wizard is offered for limb deformity planning and for the adult, child and infant
        // osteotomy templating activities.
        return new Procedure[] { PlanningActivity.PLANNING_DEFORMITY_LIMB,
                TemplatingActivity.ADULT_OSTEOTOMY, TemplatingActivity.CHILD_OSTEOTOMY,
                TemplatingActivity.INFANT_OSTEOTOMY };

    }

    @Override
    public MeasurementLaterality[] getAppropriateLaterality()
    { return MeasurementLaterality.LEFT_AND_RIGHT; }


    /*
     * HelpContext4Wizard interface overridden method
     */
    @Override
    public final HelpContext getHelpContext()
    {
        return Help.getContextInstance(HelpContextCategoryID.PLANNING_WIZARDS,
                HelpContextSectionID.OSTEOTOMY_OPEN);
    }


    /*
     * Wizard interface implemented methods
     */
    @Override
    public void updateWizardMeasurements()
    {
        TemplatingView view = getView();
        if (view != null)
        {
            // setDerived runs first so that mAngle reflects the current handles before it is
            // stored in degrees.
            setDerived();
            Measurements m = view.getMeasurements();
            m.addMeasurement(StaticMeasurementKey.OSTEOTOMY_ANGLE_MKEY, getLaterality(), view,
                    mResBundle.getString("Osteotomy_Angle"), Math.toDegrees(mAngle),
                    uncalSpace(), 8);
        }
    }


    /*
     * Wizard interface overridden methods
     */
    @Override
    protected void buildHandlesList( boolean beLeftSide )
    {
        // first create the handles that the user needs control over
        mHandles[PARTA_D1] = new Handle( getDrawingModel(), 0.3, 0.7 ) ;
        // The start positions are fixed coordinate pairs. Part A's distal pair sits at 0.7 and its
        // proximal pair at 0.5, while part B's pairs sit at 0.45 and 0.2, so the two parts start
        // apart and their axes meet between them.
        mHandles[PARTA_D2] = new Handle( getDrawingModel(), 0.35, 0.7 ) ;
        mHandles[PARTA_P1] = new Handle( getDrawingModel(), 0.35, 0.5 ) ;
        mHandles[PARTA_P2] = new Handle( getDrawingModel(), 0.4, 0.5 ) ;
        mHandles[PARTB_D1] = new Handle( getDrawingModel(), 0.35, 0.45 ) ;
        mHandles[PARTB_D2] = new Handle( getDrawingModel(), 0.4, 0.45 ) ;
        mHandles[PARTB_P1] = new Handle( getDrawingModel(), 0.3, 0.2 ) ;
        mHandles[PARTB_P2] = new Handle( getDrawingModel(), 0.35, 0.2 ) ;
        // The wedge tip gets no start position here, because setDerived places it.
        mHandles[WEDGE_POINT] = new Handle( getDrawingModel(), "OsteotomyPoint" ) ;
        mHandles[WEDGE_POINT].setColor( Color.RED ) ;

        // set what they look like
        mHandles[WEDGE_POINT].setDisplayStyle(Handle.BULLSEYE_STYLE);
        mHandles[PARTA_D1].setColor( Color.GREEN ) ;
        mHandles[PARTA_D2].setColor( Color.GREEN ) ;
        mHandles[PARTA_P1].setColor( Color.GREEN ) ;
        mHandles[PARTA_P2].setColor( Color.GREEN ) ;
        mHandles[PARTB_D1].setColor( VIOLET_COLOR ) ;
        mHandles[PARTB_D2].setColor( VIOLET_COLOR ) ;
        mHandles[PARTB_P1].setColor( VIOLET_COLOR ) ;
        mHandles[PARTB_P2].setColor( VIOLET_COLOR ) ;

        // now handles that the user cannot manipulate
        mHandles[ANGLE_LABEL] = new Handle( getDrawingModel() ) ;
        mHandles[CENTER_A] = new Handle( getDrawingModel() ) ;
        mHandles[CENTER_B] = new Handle( getDrawingModel() ) ;
        mHandles[AXIS_JOIN] = new Handle( getDrawingModel() ) ;
        mHandles[CENTER_LINEA_P] = new Handle( getDrawingModel() ) ;
        mHandles[CENTER_LINEB_D] = new Handle( getDrawingModel() ) ;
        mHandles[WEDGE_BASE] = new Handle( getDrawingModel() ) ;
        mHandles[WEDGE_BASE].setVisible(false);
        mHandles[WEDGE_BASE].setColor(Color.RED);
        mHandles[ANGLE_LABEL].setVisible(false) ;
        mHandles[CENTER_LINEA_P].setVisible(false) ;
        mHandles[CENTER_LINEB_D].setVisible(false) ;
        mHandles[AXIS_JOIN].setInteractive(false) ;
        mHandles[CENTER_A].setInteractive(false) ;
        mHandles[CENTER_B].setInteractive(false) ;
        mHandles[AXIS_JOIN].setDisplayStyle(Handle.CROSS_HAIR_STYLE);
        mHandles[CENTER_A].setDisplayStyle(Handle.BULLSEYE_STYLE);
        mHandles[CENTER_B].setDisplayStyle(Handle.BULLSEYE_STYLE);
        mHandles[AXIS_JOIN].setColor( Color.BLUE );
        mHandles[CENTER_A].setColor( Color.GREEN );
        mHandles[CENTER_B].setColor( VIOLET_COLOR );

        // add the figures to the FigureList
        addFigures() ;
        // set any initial handle visibility
        enforceInitialVisibility(PARTA_D1, PARTB_P2) ;
    }

    @Override
    protected void setDerived()
    {
        // The panel rectangle is used only to clip the axis guides. If it has zero width or
        // height, the guide handles keep their earlier positions.
        URectangle panelBoundary = getDrawingModel().getDrawingPanelUBoundary();

        // derive the center lines of each part and the point where they meet
        UPoint centerA_D = Geometry.midPoint(mHandles[PARTA_D1].getUserPoint(),
                                                    mHandles[PARTA_D2].getUserPoint());
        UPoint centerA_P = Geometry.midPoint(mHandles[PARTA_P1].getUserPoint(),
                                                    mHandles[PARTA_P2].getUserPoint());
        ULine centerA = new ULine(centerA_D, centerA_P);
        UPoint centerB_D = Geometry.midPoint(mHandles[PARTB_D1].getUserPoint(),
                                                    mHandles[PARTB_D2].getUserPoint());
        UPoint centerB_P = Geometry.midPoint(mHandles[PARTB_P1].getUserPoint(),
                                                    mHandles[PARTB_P2].getUserPoint());
        ULine centerB = new ULine(centerB_D, centerB_P);

        // find the joint point for the two axes
        UPoint axisJoin = Geometry.crossingPoint(centerA, centerB);
        mHandles[AXIS_JOIN].setUserPoint(axisJoin);

        // extend the lines for the drawing panel
        if(panelBoundary.getWidth() > 0.0 && panelBoundary.getHeight() > 0.0)
        {
            // Clipping gives the two ends of the axis line on the panel edge, and the check below
            // picks one of them. A probe point is stepped from centerA_D in the end-to-start
            // direction and compared with centerA_P. If the angle is under a quarter turn, the end
            // point is used, and otherwise the start point.
            ULine centerAGuide = centerA.clippedLine(panelBoundary);
            UPoint p1 = centerAGuide.getEndPoint();
            UPoint p2 = centerAGuide.getStartPoint();
            UPoint testP = Geometry.getPolarPoint(centerA_D, Geometry.angle(p1, p2), 5.0);
            double testAng  = Geometry.angle(testP, centerA_D, centerA_P);
            if(Math.abs(testAng) < Math.PI / 2.0)
                mHandles[CENTER_LINEA_P].setUserPoint(p1);
            else
                mHandles[CENTER_LINEA_P].setUserPoint(p2);

            // Axis B gets the same choice, but the probe starts at centerB_P and is compared with
            // centerB_D.
            ULine centerBGuide = centerB.clippedLine(panelBoundary);
            p1 = centerBGuide.getEndPoint();
            p2 = centerBGuide.getStartPoint();
            testP = Geometry.getPolarPoint(centerB_P, Geometry.angle(p1, p2), 50.0);
            if(Math.abs(Geometry.angle(testP, centerB_P, centerB_D)) < Math.PI / 2.0)
                mHandles[CENTER_LINEB_D].setUserPoint(p1);
            else
                mHandles[CENTER_LINEB_D].setUserPoint(p2);
        }

        // CENTER_A is A's proximal midpoint and CENTER_B is B's distal midpoint. startRotate uses
        // them as the pivots, and the faint blue line joins them.
        UPoint midA = centerA_P;
        mHandles[CENTER_A].setUserPoint(midA);
        UPoint midB = centerB_D;
        mHandles[CENTER_B].setUserPoint(midB);

        // find the angle between the two lines
        double lineAAngle = Geometry.angle(centerA_D, centerA_P);
        double lineBAngle = Geometry.angle(centerB_D, centerB_P);
        // The difference is taken as a non-negative value and then folded so that it never exceeds
        // pi. For example, axis angles of 3.0 and -3.0 give 6.0, which folds to 2*pi - 6.0, about
        // 0.283 rad or 16.2 degrees.
        if(lineAAngle > lineBAngle)
            mAngle = lineAAngle - lineBAngle;
        else
            mAngle = lineBAngle - lineAAngle;

        if(mAngle > Math.PI)
            mAngle = 2 * Math.PI - mAngle;

        mAngleLabel.setForcedText(Measurements.formatValue(Math.toDegrees(mAngle), 8, true));
        mAngleLabel.setToolTipText(mResBundle.getString("Pre_Cut_Angulation"));

        // find the hedge point and its base
        // find the two potential angle base points
        double wedgA = lineAAngle + Math.PI / 2.0;
        double wedgB = lineBAngle + Math.PI / 2.0;

        // The wedge size is 50 mm in user units, stored as a negative number. The default tip
        // therefore lies half that distance from axisJoin against wedgeAng, and the base lies half
        // that distance along it.
        double wedgeSize = - getDrawingModel().getScaling().mmToUsr(50.0);

        double wedgeAng = (wedgA + wedgB) / 2.0;
        UPoint wedgePoint  = Geometry.getPolarPoint(axisJoin, wedgeAng, wedgeSize / 2.0);
        UPoint wedgeBase = Geometry.getPolarPoint(axisJoin, wedgeAng, -wedgeSize / 2.0);

        // find out which side of wedge faces the concave region, and reverse angle
        double angA = Geometry.angle(centerA_D, centerA_P);
        double angB = Geometry.angle(centerB_P, centerB_D);
        ULine concave = new ULine(Geometry.getPolarPoint(centerA_D, angA, 1000),
                Geometry.getPolarPoint(centerB_P, angB, 1000));
        UPoint concPoint = concave.closestPoint(axisJoin);
        double concAng = Geometry.angle(axisJoin, concPoint);
        if(Math.abs(concAng - wedgeAng) < Math.PI / 2.0)
        {
            wedgeAng += Math.PI;

            wedgePoint = Geometry.getPolarPoint(axisJoin, wedgeAng, wedgeSize / 2.0);
            wedgeBase = Geometry.getPolarPoint(axisJoin, wedgeAng, -wedgeSize / 2.0);
        }

        // if the wedge point is being dragged or was moved, derive the base from it
        if (mDragHandleIndex == WEDGE_POINT )
        {
            wedgePoint = mHandles[WEDGE_POINT].getUserPoint();
            wedgeBase = Geometry.getPolarPoint(wedgePoint, wedgeAng, -wedgeSize);
        }
        else if (mWedgeRef != null)
        {
            wedgePoint = mWedgeRef;
            wedgeBase = Geometry.getPolarPoint(wedgePoint, wedgeAng, -wedgeSize);
        }

        // find the base of the wedge
        double baseLen = wedgeSize * Math.tan((wedgA - wedgB) / 2.0);

        // The two base corners sit plus and minus baseLen perpendicular to wedgeAng from
        // wedgeBase, so their midpoint falls on wedgeBase itself.
        UPoint wedgeBaseA =
            Geometry.getPolarPoint(wedgeBase, wedgeAng + Math.PI / 2.0, baseLen);
        UPoint wedgeBaseB =
            Geometry.getPolarPoint(wedgeBase, wedgeAng + Math.PI / 2.0, -baseLen);

        // set the derived handles
        mHandles[WEDGE_POINT].setUserPoint(wedgePoint);
        mHandles[WEDGE_BASE].setUserPoint(Geometry.midPoint(wedgeBaseA, wedgeBaseB));

        // find and set a place for the angle label to be drawn
        // first determine how big the label is
        DDimension size = new DDimension(mAngleLabel.getLabelSize());
        // The label's display size is converted to user units, and its diagonal is used as the
        // spacing.
        UDimension uLabelSize = getDrawingModel().getScaling().iDTransform(size);
        double labelSize =
            Geometry.distance(0,0, uLabelSize.width,uLabelSize.height);

        // The label centre is set half a diagonal beyond the base, along the tip-to-base
        // direction, so the text stays clear of the wedge line.
        UPoint ang = Geometry.getPolarPoint(wedgeBase,
                                        Geometry.angle(wedgePoint, wedgeBase),
                                        labelSize / 2.0);
        mHandles[ANGLE_LABEL].setUserPoint(ang);

        // calculate 4 pieces of Boundary
        calcNetABounds();
        calcNetBBounds();
        calcWedgeBounds();
        calcGuideBounds();
    }

    @Override
    protected Boundary updateBounds()
    {
        // The derived handles are refreshed first, so the union below never comes from stale
        // positions.
        setDerived() ;

        Boundary bounds = new Boundary();
        bounds.addBoundary(mNetABounds);
        bounds.addBoundary(mNetBBounds);
        bounds.addBoundary(mWedgeBounds);
        // The guide path is added as a raw path. The other three pieces are already Boundary
        // objects.
        bounds.addPath(mGuideBounds);
        return bounds;
    }


    /*
     * Overshadowed methods from abstract class
     */
    /*
     * remembers the position of the wedge point while it is being dragged
     */
    @Override
    protected void continueHandleDrag( boolean shiftDown, int hitX, int hitY )
    {
        // The tip position is captured before the superclass applies this drag step. While the
        // drag is active, setDerived reads the handle directly, and once the drag index changes it
        // reads mWedgeRef.
        if(mDragHandleIndex == WEDGE_POINT)
            mWedgeRef = mHandles[WEDGE_POINT].getUserPoint();

        super.continueHandleDrag( shiftDown, hitX, hitY );
        setHasBeenManipulated(true);
    }


    @Override
    protected void startBodyDrag( boolean shiftDown, boolean specialDrag, int hitX, int hitY )
    {
        // if the shift key is down, then rotate the part
        mRotating = (shiftDown || specialDrag);
        if( mRotating )
        {
            startRotate( hitX, hitY) ;
        }
        else if (mNetABounds.contains(hitX, hitY))
        {
            mDraggingComponent = A_DRAG;
            // The offset is measured from the anchor handle: D1 for each part and the tip for the
            // wedge.
            mRefVect.x = hitX - mHandles[PARTA_D1].getDisplayPoint().x;
            mRefVect.y = hitY - mHandles[PARTA_D1].getDisplayPoint().y;
        }
        else if (mNetBBounds.contains(hitX, hitY))
        {
            mDraggingComponent = B_DRAG;
            mRefVect.x = hitX - mHandles[PARTB_D1].getDisplayPoint().x;
            mRefVect.y = hitY - mHandles[PARTB_D1].getDisplayPoint().y;
        }
        else if (mWedgeBounds.contains(hitX, hitY))
        {
            mDraggingComponent = WEDGE_DRAG;
            mRefVect.x = hitX - mHandles[WEDGE_POINT].getDisplayPoint().x;
            mRefVect.y = hitY - mHandles[WEDGE_POINT].getDisplayPoint().y;
        }
        else
        {
            // A press that misses all three areas sets mDragState to 1 and leaves
            // mDraggingComponent unchanged.
            mDragState = 1;
        }
    }

    @Override
    protected void clearBodyDrag( boolean shiftDown )
    {
        // if the figure is rotating, then stop rotating it
        if( mRotating )
        {
            // This only ends a rotation. No superclass call is made here.
            endRotate();
        }
    }

    @Override
    protected void continueBodyDrag( boolean shiftDown, int hitX, int hitY )
    {
        setHasBeenManipulated(true);
        if( mRotating )
        {
            rotate( hitX, hitY );
        }
        else
        {
            double relX;
            double relY;

            // Each case measures the cursor's current offset from the anchor and moves the body by
            // the change from the starting offset. For example, with a hit at (100,100) and D1 at
            // (90,95), mRefVect is (10,5). If the cursor then moves to (120,110), the offset
            // becomes (30,15), so A moves by (20,10) and D1 lands at (110,105).
            switch( mDraggingComponent )
            {
                case A_DRAG:
                    // move the parts relative to the mouse
                    relX = hitX - mHandles[PARTA_D1].getDisplayPoint().x;
                    relY = hitY - mHandles[PARTA_D1].getDisplayPoint().y;
                    moveNetA(relX - mRefVect.x, relY - mRefVect.y);
                    break;
                case B_DRAG:
                    // move the parts relative to the mouse
                    relX = hitX - mHandles[PARTB_D1].getDisplayPoint().x;
                    relY = hitY - mHandles[PARTB_D1].getDisplayPoint().y;
                    moveNetB(relX - mRefVect.x, relY - mRefVect.y);
                    break;
                case WEDGE_DRAG:
                    relX = hitX - mHandles[WEDGE_POINT].getDisplayPoint().x;
                    relY = hitY - mHandles[WEDGE_POINT].getDisplayPoint().y;
                    moveWedge(relX - mRefVect.x, relY - mRefVect.y);
                    break;
            }
        }
    }

    @Override
    protected void endBodyDrag( boolean shiftDown )
    {
        // if the figure is rotating, then stop rotating it
        if( mRotating )
        {
            endRotate();
        }
        // The rotation figures are cleared before the superclass finishes the drag.
        super.endBodyDrag(shiftDown);
    }


    /*
     * overridden protected methods
     */
    @Override
    protected void updateFigureFlip(boolean beLeftSide)
    {
    }


    /*
     * protected methods
     */
    /** Begin rotating the figure */
    protected void startRotate( int hitX, int hitY )
    {
        // The arrays are allocated once and reused. Slots 0 to 3 serve part A and slots 4 to 7
        // serve part B.
        if( mRadii == null )
        {
            mRadii = new double[8];
            mAngles = new double[8];
        }

        if (mNetABounds.contains(hitX, hitY))
        {
            mDraggingComponent = A_DRAG;

            // The rotation pivots around the derived CENTER_A handle. The starting radius and
            // angle of each of A's handles are recorded, so rotate can place them again without
            // accumulating error.
            mRotCtr = mHandles[CENTER_A].getDisplayPoint();
            mStartDragAngle = Geometry.angle(mRotCtr, new DPoint(hitX, hitY));

            for( int i = PARTA_D1; i <= PARTA_P2; i++ )
            {
                mRadii[i] = Geometry.distance( mHandles[i].getDisplayPoint(), mRotCtr );
                mAngles[i] = Geometry.angle( mRotCtr, mHandles[i].getDisplayPoint() );
            }
            // The polygon keeps the pivot and cursor, which calcNetABounds reads back through
            // getRotatePoint.
            mPolygonA.setRotatePoints( mRotCtr.x, mRotCtr.y, hitX, hitY );
        }
        else if (mNetBBounds.contains(hitX, hitY))
        {
            mDraggingComponent = B_DRAG;

            mRotCtr = mHandles[CENTER_B].getDisplayPoint();
            mStartDragAngle = Geometry.angle(mRotCtr, new DPoint(hitX, hitY));

            for( int i = PARTB_D1; i <= PARTB_P2; i++ )
            {
                mRadii[i] = Geometry.distance( mHandles[i].getDisplayPoint(), mRotCtr );
                mAngles[i] = Geometry.angle( mRotCtr, mHandles[i].getDisplayPoint() );
            }
            mPolygonB.setRotatePoints( mRotCtr.x, mRotCtr.y, hitX, hitY );
        }
        else
        {
            // A press outside both parts starts no rotation.
            mDragState = 1;
        }
    }

    /** Rotate the figure to the display coordinate <code>(hitX,hitY)</code> */
    protected void rotate( int hitX, int hitY )
    {
        double hitAngle;
        double angleDelta;

        // The turn is measured from the starting cursor angle, not from the previous step. For
        // example, a handle recorded at radius 40 and angle 0.5 rad, with the cursor moved 0.2
        // rad, is set to radius 40 at 0.7 rad around mRotCtr.
        switch (mDraggingComponent)
        {
            case A_DRAG:
                mPolygonA.setRotatePoints( mRotCtr.x, mRotCtr.y, hitX, hitY );
                hitAngle = Geometry.angle( mRotCtr, new DPoint(hitX, hitY) );
                // calculate how much to rotate by
                angleDelta = hitAngle - mStartDragAngle;
                for( int i = PARTA_D1; i <= PARTA_P2; i++ )
                {
                    mHandles[i].setDisplayPoint(
                        Geometry.getPolarPoint( mRotCtr, mAngles[i] + angleDelta, mRadii[i] ) );
                }
                break;
            case B_DRAG:
                mPolygonB.setRotatePoints( mRotCtr.x, mRotCtr.y, hitX, hitY );
                hitAngle = Geometry.angle( mRotCtr, new DPoint(hitX, hitY) );
                // calculate how much to rotate by
                angleDelta = hitAngle - mStartDragAngle;
                for( int i = PARTB_D1; i <= PARTB_P2; i++ )
                {
                    mHandles[i].setDisplayPoint(
                        Geometry.getPolarPoint( mRotCtr, mAngles[i] + angleDelta, mRadii[i] ) );
                }
                break;
        }
    }

    /** Complete the rotate action */
    protected void endRotate()
    {
        // Both polygons are cleared, whichever one was rotating.
        mPolygonA.killRotatePoints();
        mPolygonB.killRotatePoints();
    }

    private void calcNetABounds()
    {
        GeneralPath path = new GeneralPath();
        DPoint p1, p2, p3, p4;

        // The corner order D1, D2, P2, P1 goes around the quadrilateral instead of across it, and
        // it matches handlesA in addFigures.
        p1 = mHandles[PARTA_D1].getDisplayPoint();
        p2 = mHandles[PARTA_D2].getDisplayPoint();
        p3 = mHandles[PARTA_P2].getDisplayPoint();
        p4 = mHandles[PARTA_P1].getDisplayPoint();

        path.moveTo( (float)p1.x, (float)p1.y );
        path.lineTo( (float)p2.x, (float)p2.y );
        path.lineTo( (float)p3.x, (float)p3.y );
        path.lineTo( (float)p4.x, (float)p4.y );
        path.closePath();
        mNetABounds = new Boundary( path );

        // Add a line to the rotate point if the figure is rotating
        if( mRotating && mRotCtr != null )
        {
            DPoint rotatePoint = mPolygonA.getRotatePoint();

            if (rotatePoint != null)
            {
                path = new GeneralPath();
                path.moveTo( (float)mRotCtr.x, (float)mRotCtr.y );
                path.lineTo( (float)rotatePoint.x, (float)rotatePoint.y );
                mNetABounds.addPath( path );
            }
        }
    }

    private void calcNetBBounds()
    {
        GeneralPath path = new GeneralPath();
        DPoint p1, p2, p3, p4;

        p1 = mHandles[PARTB_D1].getDisplayPoint();
        p2 = mHandles[PARTB_D2].getDisplayPoint();
        p3 = mHandles[PARTB_P2].getDisplayPoint();
        p4 = mHandles[PARTB_P1].getDisplayPoint();

        path.moveTo( (float)p1.x, (float)p1.y );
        path.lineTo( (float)p2.x, (float)p2.y );
        path.lineTo( (float)p3.x, (float)p3.y );
        path.lineTo( (float)p4.x, (float)p4.y );
        path.closePath();
        mNetBBounds = new Boundary( path );
        // Add a line to the rotate point if the figure is rotating
        if( mRotating && mRotCtr != null )
        {
            DPoint rotatePoint = mPolygonB.getRotatePoint();

            if( rotatePoint != null )
            {
                path = new GeneralPath();
                path.moveTo( (float)mRotCtr.x, (float)mRotCtr.y );
                path.lineTo( (float)rotatePoint.x, (float)rotatePoint.y );
                mNetBBounds.addPath( path );
            }
        }
    }

    private void calcWedgeBounds()
    {
        GeneralPath path = new GeneralPath();
        DPoint p1, p2;

        p1 = mHandles[WEDGE_POINT].getDisplayPoint();
        p2 = mHandles[WEDGE_BASE].getDisplayPoint();

        path.moveTo( (float)p1.x, (float)p1.y );
        path.lineTo( (float)p2.x, (float)p2.y );

        // The single line is turned into a stroked outline, so the wedge can be hit anywhere along
        // its drawn width.
        mWedgeBounds = new Boundary( STROKE_FACTORY.createStrokedShape( path ) );
    }

    private void calcGuideBounds()
    {
        mGuideBounds = new GeneralPath();
        DPoint p1, p2;

        // There are two separate subpaths: one from the axis crossing to A's guide end, and one
        // from B's guide end to the crossing.
        p1 = mHandles[AXIS_JOIN].getDisplayPoint();
        p2 = mHandles[CENTER_LINEA_P].getDisplayPoint();

        mGuideBounds.moveTo( (float)p1.x, (float)p1.y );
        mGuideBounds.lineTo( (float)p2.x, (float)p2.y );

        p1 = mHandles[CENTER_LINEB_D].getDisplayPoint();
        p2 = mHandles[AXIS_JOIN].getDisplayPoint();

        mGuideBounds.moveTo( (float)p1.x, (float)p1.y );
        mGuideBounds.lineTo( (float)p2.x, (float)p2.y );
    }

    private void moveNetA(double dX, double dY)
    {
        // The translation is applied in display coordinates to each of the part's four handles.
        for( int i = PARTA_D1; i <= PARTA_P2; i++ )
        {
            double newX = mHandles[i].getDisplayPoint().x + dX;
            double newY = mHandles[i].getDisplayPoint().y + dY;
            mHandles[i].setDisplayPoint(newX, newY);
        }
    }

    private void moveNetB(double dX, double dY)
    {
        for( int i = PARTB_D1; i <= PARTB_P2; i++ )
        {
            double newX = mHandles[i].getDisplayPoint().x + dX;
            double newY = mHandles[i].getDisplayPoint().y + dY;
            mHandles[i].setDisplayPoint(newX, newY);
        }
    }

    private void moveWedge(double dX, double dY)
    {
        double newX = mHandles[WEDGE_POINT].getDisplayPoint().x + dX;
        double newY = mHandles[WEDGE_POINT].getDisplayPoint().y + dY;
        mHandles[WEDGE_POINT].setDisplayPoint(newX, newY);
        // The new tip is remembered in user coordinates, so setDerived keeps it and the archive
        // saves it.
        mWedgeRef = mHandles[WEDGE_POINT].getUserPoint();
    }

    private void addFigures()
    {
        // The figures are added in this order: A's green guide and translucent dashed outline, B's
        // violet guide and outline, a faint blue line between the two pivots, the angle label, and
        // the red wedge line.
        addLineFig(AXIS_JOIN, CENTER_LINEA_P, Figure.STANDARD_STYLE,  Color.GREEN, 1f);
        int[] handlesA = {PARTA_D1, PARTA_D2, PARTA_P2, PARTA_P1};
        mPolygonA = new PolygonFigure(handlesA, Figure.DASHED_STYLE);
        mPolygonA.setColor(Color.GREEN);
        mPolygonA.setTransparency(0.1f, 1.0f);
        mFigureList.addFigure(mPolygonA);
        addLineFig(CENTER_LINEB_D, AXIS_JOIN, Figure.STANDARD_STYLE, VIOLET_COLOR, 1f);
        int[] handlesB = {PARTB_D1, PARTB_D2, PARTB_P2, PARTB_P1};
        mPolygonB = new PolygonFigure(handlesB, Figure.DASHED_STYLE);
        mPolygonB.setColor(VIOLET_COLOR);
        mPolygonB.setTransparency(0.1f, 1.0f);
        mFigureList.addFigure(mPolygonB);
        addLineFig(CENTER_A, CENTER_B, Figure.STANDARD_STYLE, Color.BLUE, 0.2f);
        // the angle label and the wedge line
        mAngleLabel = new LabelFigure(ANGLE_LABEL, new MeterDisplay("???"));
        mAngleLabel.setToolTipText(mResBundle.getString("Pre_Cut_Angulation"));
        mAngleLabel.setColor(Color.BLUE);
        mFigureList.addFigure(mAngleLabel);
        LineFigure wedge = new LineFigure(WEDGE_POINT, WEDGE_BASE);
        wedge.setColor(Color.RED);
        mFigureList.addFigure(wedge);
    }

    /**
     * When color is null, the transparency argument is ignored as well.
     */
    private void addLineFig(int h1, int h2, int style, Color color, float transparency)
    {
        Figure fig = new LineFigure(h1, h2, style);
        if (color != null)
        {
            fig.setColor(color);
            fig.setStrokeTransparency(transparency);
        }
        mFigureList.addFigure(fig);
    }
}
