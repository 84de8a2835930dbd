package com.dranora.ortho.postop;

import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.AngleMeterFigure;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.TemplatingView;

import java.awt.geom.GeneralPath;

/**
 *  User interactive measurement tool for descriptive analysis of a post op hip
 *  with a socket elevation as the main idea.
 */
public class SocketElevationWizard extends PostOpWizard
{

    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.postop.ResBundle");
    private static final String TOOL_NAME = "Socket_Elevation_Wizard";
    private static final String TOOL_I18N_NAME = mResBundle.getString(TOOL_NAME);
    private static final int PELVIS_LEFT = 0;
    private static final int PELVIS_RIGHT = 1;
    private static final int ROTATOR_LEFT = 2;
    private static final int ROTATOR_RIGHT = 3;
    private static final int PELVIC_TANGENT_LEFT = 4;
    private static final int PELVIC_TANGENT_RIGHT = 5;
    /**
     * Passed to the superclass as the number of handles. It must stay one past the highest index
     * above.
     */
    private static final int HANDLE_COUNT = 6;
    // Drag components
    private static final int NO_DRAG = 0;
    private static final int PELVIC_DRAG = 1;

    // Set during drag:
    private transient DPoint mRefVect;
    private transient int mDraggingComponent;

    private transient Boundary mPelvisBounds;
    private transient Boundary mGuideBounds;

    /**
     *  constructor for the Post Op wizard tool class
     *
     *@param  view  Panel that interface is drawn on.
     *@param  id    identifier of the tool.
     */
    public SocketElevationWizard(TemplatingView view, int id)
    {
        super(TOOL_I18N_NAME, view, HANDLE_COUNT, id, MeasurementLaterality.BILATERAL);

        mDraggingComponent = NO_DRAG;
        mRefVect = new DPoint();
    }

    /**
     *  constructor for the Post Op wizard tool class with no parameters for figure IO
     */
    public SocketElevationWizard()
    {
        super(TOOL_I18N_NAME);
    }

    /**
     *  returns the Tool Name
     *
     *@return    current tool name String "Socket_Elevation_Wizard"
     */
    public String toString()
    {
        return TOOL_NAME;
    }

    /**
     *  returns the archive key number
     *
     *@return    Archive key for saving the SocketElevationWizard tool /measurement info to a file
     */
    protected int getArchiveKey()
    {
        return POSTOP_SOCKET_ELEVATION_ARC;
    }

    /**
     *  required method for Archiver to restore SocketElevationWizard tool
     *
     *@param  restoredFrom  Object that interface is drawn on.
     */
    public void restoreToAction(Object restoredFrom)
    {
        // The no-argument constructor used for figure IO leaves the drag state unset, so it is set
        // here before any drag can use mRefVect.
        mDraggingComponent = NO_DRAG;
        mRefVect = new DPoint();

        // now add our figures
        addFigures();
        super.restoreToAction(restoredFrom);
    }


    /**
     *  tools appropriate laterality
     *
     *@return    appropriate tool laterality
     */
    public MeasurementLaterality[] getAppropriateLaterality()
    {
        return MeasurementLaterality.BILATERAL.getSingletonArray();
    }

    /**
     *  method for help class
     *
     *@return    the socket elevation help context
     */
    public HelpContext getHelpContext()
    {
        return Help.getContextInstance(HelpContextCategoryID.POSTOP, HelpContextSectionID.SOCKET_ELEVATION);
    }


    /**
     *  update wizard measurement
     */
    public void updateWizardMeasurements()
    {}

    /**
     *  Build a list of useful handles for the positioning
     *
     *@param  forceLeft  Not used
     */
    protected void buildHandlesList(boolean forceLeft)
    {
        mHandles[PELVIS_LEFT] = new Handle(getDrawingModel(), "HipTransverseLineA");
        mHandles[PELVIS_RIGHT] = new Handle(getDrawingModel(), "HipTransverseLineB");
        UPoint pelvisA, pelvisB;
        pelvisA = mHandles[PELVIS_LEFT].getUserPoint();
        pelvisB = mHandles[PELVIS_RIGHT].getUserPoint();
        double refAng = Geometry.angle(pelvisB, pelvisA);
        // The rotator arms start a quarter pi and three quarters pi off the pelvic line direction,
        // 0.2 user units from each pelvis handle, so the two arms begin mirrored.
        UPoint rotA = Geometry.getPolarPoint(pelvisA, refAng + ((Math.PI / 4.0)), 0.2);
        UPoint rotB = Geometry.getPolarPoint(pelvisB, refAng + (3.0 * (Math.PI / 4.0)), 0.2);
        mHandles[ROTATOR_LEFT] = new Handle(getDrawingModel(), rotA);
        mHandles[ROTATOR_RIGHT] = new Handle(getDrawingModel(), rotB);
        mHandles[ROTATOR_LEFT].setDisplayStyle(Handle.ROTATOR_STYLE);
        mHandles[ROTATOR_RIGHT].setDisplayStyle(Handle.ROTATOR_STYLE);
        mHandles[PELVIC_TANGENT_LEFT] = new Handle(getDrawingModel());
        mHandles[PELVIC_TANGENT_RIGHT] = new Handle(getDrawingModel());
        mHandles[PELVIC_TANGENT_LEFT].setVisible(false);
        mHandles[PELVIC_TANGENT_RIGHT].setVisible(false);

        addFigures();

        // Set initial visibility for delayed handles.
        enforceInitialVisibility(0, ROTATOR_RIGHT);

        return;
    }

    /**
     *  Used to reset the position of displays after hand chance, flip or axis changes
     */
    protected void setDerived()
    {
        // Pelvic Line
        UPoint pelvisA = mHandles[PELVIS_LEFT].getUserPoint();
        UPoint pelvisB = mHandles[PELVIS_RIGHT].getUserPoint();
        URectangle imageBoundary = getDrawingModel().getDrawingPanelUBoundary();
        // The pelvic line is clipped to the drawing panel, so the hidden tangent handles sit where
        // the line crosses the image edge. The two bounds below read their display points, so they
        // must be set first.
        ULine pelvicTangent = (new ULine(pelvisA, pelvisB)).clippedLine(imageBoundary);
        UPoint lineLeft = pelvicTangent.getStartPoint();
        UPoint lineRight = pelvicTangent.getEndPoint();
        mHandles[PELVIC_TANGENT_LEFT].setUserPoint(lineLeft);
        mHandles[PELVIC_TANGENT_RIGHT].setUserPoint(lineRight);

        double ang = Geometry.angle(mHandles[ROTATOR_LEFT].getUserPoint(), mHandles[PELVIS_LEFT].getUserPoint());
        // The rotator is drawn at a right angle minus its arm angle to the pelvis handle, so it
        // turns with the arm.
        mHandles[ROTATOR_LEFT].setDisplayAngle((Math.PI / 2.0) - ang);
        ang = Geometry.angle(mHandles[ROTATOR_RIGHT].getUserPoint(), mHandles[PELVIS_RIGHT].getUserPoint());
        mHandles[ROTATOR_RIGHT].setDisplayAngle((Math.PI / 2.0) - ang);

        // Pelvic Net
        calcPelvicNetBounds();
        calcGuideBounds();
        return;
    }

    /**
     *  Called to elicit a bounds change for the hip plane guide. Returns that path.
     *
     *@return    The new bounds.
     */
    protected Boundary updateBounds()
    {
        // Refreshes the derived handles so the returned bounds match the current handle positions
        // rather than the last ones.
        setDerived();  //  Make sure that we are displayed correctly

        Boundary netBounds = new Boundary();
        netBounds.addBoundary(mPelvisBounds);
        netBounds.addBoundary(mGuideBounds);
        return netBounds;
    }

    /**
     *  Start a Mouse Drag event
     *
     *@param  rotateFlag  True if shift key down
     *@param  spinFlag    True if ctrl key down
     *@param  x           screen x
     *@param  y           screen y
     */
    protected void startBodyDrag(boolean rotateFlag, boolean spinFlag, int x, int y)
    {
        if (mPelvisBounds.contains(x, y))
        {
            mDraggingComponent = PELVIC_DRAG;
            // Keeps the grab offset from PELVIS_LEFT so that the line does not jump to put that
            // handle under the cursor. E.g. a click at (110,50) with the handle at (100,40) stores
            // (10,10).
            mRefVect.x = x - mHandles[PELVIS_LEFT].getDisplayPoint().x;
            mRefVect.y = y - mHandles[PELVIS_LEFT].getDisplayPoint().y;
        }
        else
        {
            // If not in the pelvic net, pass on to the parent
            mDragState = 1;
        }
        return;
    }

    /**
     *  Continue dragging the wizard baed on mouse click.
     *
     *@param  shiftDown  True if shift key down
     *@param  x          screen x
     *@param  y          screen y
     */
    protected void continueBodyDrag(boolean shiftDown, int x, int y)
    {
        // this figure has been manipulated
        setHasBeenManipulated(true);

        switch (mDraggingComponent)
        {
            case PELVIC_DRAG:
                double relX = (x - mHandles[PELVIS_LEFT].getDisplayPoint().x);
                double relY = (y - mHandles[PELVIS_LEFT].getDisplayPoint().y);
                // Subtracting the stored offset gives the step since the last event. With offset
                // (10,10), handle at (100,40) and the mouse at (115,52): rel is (15,12), so the
                // move is (5,2) and the handle ends at (105,42).
                movePelvicNet(relX - mRefVect.x, relY - mRefVect.y);
                break;
            default:
                break;
        }
        return;
    }

    /**
     *  Calculates the current location of the pelvic net. In the format returned, it is defined by
     *  the whole of the pelvis line, excluding the ROTATOR
     */
    private void calcPelvicNetBounds()
    {
        GeneralPath bounds = new GeneralPath();
        DPoint p1 = mHandles[PELVIC_TANGENT_LEFT].getDisplayPoint();
        DPoint p2 = mHandles[PELVIC_TANGENT_RIGHT].getDisplayPoint();
        bounds.moveTo((float) p1.x, (float) p1.y);
        bounds.lineTo((float) p2.x, (float) p2.y);

        // stroke and wrap the figure so there is a region to select on screen
        mPelvisBounds = new Boundary(STROKE_FACTORY.createStrokedShape(bounds));
        return;
    }

    /**
     *  Calculates the current location of the pelvic net. This looks best if connectors are drawn
     *  from PELVIS to PELVIC TANGENT at each side
     */
    private void calcGuideBounds()
    {
        GeneralPath bounds = new GeneralPath();
        DPoint p1 = mHandles[PELVIS_LEFT].getDisplayPoint();
        DPoint p2 = mHandles[PELVIC_TANGENT_LEFT].getDisplayPoint();
        bounds.moveTo((float) p1.x, (float) p1.y);
        bounds.lineTo((float) p2.x, (float) p2.y);

        p1 = mHandles[PELVIS_RIGHT].getDisplayPoint();
        p2 = mHandles[PELVIC_TANGENT_RIGHT].getDisplayPoint();
        // moveTo starts a separate subpath, so the two connectors are not joined across the image.
        bounds.moveTo((float) p1.x, (float) p1.y);
        bounds.lineTo((float) p2.x, (float) p2.y);

        // stroke and wrap the figure so there is a region to select on screen
        mGuideBounds = new Boundary(STROKE_FACTORY.createStrokedShape(bounds));
        return;
    }

    /**
     *  Move the pelvic set around the screen
     *
     *@param  dX  screen x mouse click pixels
     *@param  dY  screen y mouse click pixels
     */
    private void movePelvicNet(double dX, double dY)
    {
        // Move Pelvic line
        for (int i = PELVIS_LEFT; i <= PELVIS_RIGHT; i++)
        {
            double newX = mHandles[i].getDisplayPoint().x + dX;
            double newY = mHandles[i].getDisplayPoint().y + dY;
            mHandles[i].setDisplayPoint(newX, newY);
        }

        return;
    }

    /**
     *  Inserts the figures into the tool. Figures are not saved, so must be added dynamically at construction and load
     *  time.
     */
    private void addFigures()
    {
        mFigureList.addFigure(new LineFigure(PELVIS_LEFT, PELVIS_RIGHT));
        mFigureList.addFigure(new LineFigure(PELVIC_TANGENT_LEFT, PELVIS_LEFT, true));
        mFigureList.addFigure(new LineFigure(PELVIC_TANGENT_RIGHT, PELVIS_RIGHT, true));
        mFigureList.addFigure(new LineFigure(PELVIS_LEFT, ROTATOR_LEFT));
        mFigureList.addFigure(new LineFigure(PELVIS_RIGHT, ROTATOR_RIGHT));
        // The angle is measured at the pelvis handle between the rotator arm and the pelvic line
        // toward the image edge on that side.
        mFigureList.addFigure(new AngleMeterFigure(ROTATOR_LEFT, PELVIS_LEFT, PELVIC_TANGENT_LEFT, mResBundle.getString("The_Socket_Elevation")));
        mFigureList.addFigure(new AngleMeterFigure(ROTATOR_RIGHT, PELVIS_RIGHT, PELVIC_TANGENT_RIGHT, mResBundle.getString("The_Socket_Elevation1")));
    }

    /**
     *  required method as not a laterial template.
     * Does nothing.
     *
     *@param  redraw  not used
     */
    protected void updateFigureFlip(boolean redraw)
    {}
}
