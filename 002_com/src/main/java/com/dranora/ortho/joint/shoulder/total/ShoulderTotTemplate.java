/*
 * Humeral template for a total shoulder that lets the user adjust the shoulder head (component
 * 204) against the humeral stem (component 203), either from the mouse or from a matching shoulder
 * wizard. A body drag that starts inside the head bounds picks one of two modes. A plain drag
 * slides the head along its axis in millimetres, and a shift or right-button drag rotates it about
 * the stem mate point. Each drag moves through start, continue and end: previews go into the
 * dragged fields and are committed to mHeadAngle and mHeadOffsetMM at the end, and those two
 * values are archived. Whenever a stem or head figure is set, the mate point handle and the head
 * figure's origin, angle and offset are recomputed, with every angle and offset clamped by the
 * prosthesis.
 */
package com.dranora.ortho.joint.shoulder.total;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.Scaling;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.Side;
import com.dranora.env.typelists.XrayView;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.geometry.DLine;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.IdenticalPointsException;
import com.dranora.ortho.geometry.MPoint;
import com.dranora.ortho.geometry.UDimension;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.manufacturer.MfrTemplateFigure;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.ProsthesisSpec;
import com.dranora.ortho.manufacturer.ProsthesisTemplate;
import com.dranora.ortho.manufacturer.ProsthesisTemplateFigure;
import com.dranora.ortho.manufacturer.ShoulderTemplate;
import com.dranora.ortho.manufacturer.TemplateDBRecord;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.wizard.ShoulderWizard;
import com.dranora.ortho.wizard.Wizard;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.Iterator;

public class ShoulderTotTemplate
    extends ShoulderTemplate
{
    /**
     * Display point where the current head drag began; continueBodyDrag measures all movement from
     * here rather than from the previous mouse event.
     */
    private transient DPoint mDragStartD = new DPoint();
    /**
     * One of NONE, HEAD_DRAG or HEAD_ROTATE, set by startBodyDrag and reset to NONE by
     * endBodyDrag; continue and end use it to decide whether the parent handles the drag.
     */
    private transient int mHeadDragType;
    /**
     * Display-space bounds of the head figure, refreshed on every updateBounds and used only to
     * hit-test the start of a drag; null until a head figure has been seen.
     */
    private transient Boundary mHeadBounds;
    /**
     * Committed head angle in radians, stored independent of side (see setHeadFigureAngle);
     * archived.
     */
    private double mHeadAngle;
    /**
     * Preview angle during a rotate drag; it becomes mHeadAngle only in endBodyDrag.
     */
    private transient double mDraggedHeadAngle;
    /**
     * Committed head offset along its axis in millimetres; archived.
     */
    private double mHeadOffsetMM;
    /**
     * Preview offset during a slide drag, seeded with mHeadOffsetMM at drag start so an end
     * without movement changes nothing.
     */
    private transient double mDraggedHeadOffsetMM;
    /**
     * Most recent head record passed to rememberRecord; while null, head drags are disabled, and
     * it supplies the limits for every constrain call.
     */
    private transient ShoulderTotDBRecord mLastSelectedHeadDBRecord = null;

    /**
     * Distance of the rotation point from the origin, applied as a negative height in
     * getRotationPointVector.
     */
    private static final double ROTATION_POINT_DEPTH_MM = 60.0;
    /**
     * Index in mHandles of the handle at the stem's head mate point, the pivot for head rotation.
     */
    private static final int HEAD_MATE_POINT = 4;

    private static final int NONE = 0;
    private static final int HEAD_DRAG = 1;
    private static final int HEAD_ROTATE = 2;

    public ShoulderTotTemplate
        (TemplatingView view, Prosthesis prosthesis)
    {
        super(view, "Humeral", prosthesis);
        // The handles must exist before the rotation point handle is indexed below.
        buildHandlesList();
        // The rotation point handle is shown but cannot be grabbed.
        mHandles[ROTATION_POINT_HANDLE].setVisible(true);
        mHandles[ROTATION_POINT_HANDLE].setInteractive(false);
        mHandles[ROTATION_POINT_HANDLE].setDisplayStyle(Handle.BULLSEYE_STYLE);
        URectangle pad = getDrawingModel().getDisplayImageArea();
        // Starts the template at the centre of the displayed image, turned 90 degrees.
        positionFigure(pad.getCenter(), Math.toRadians(90.0));
    }

    /**
     * Builds no handles and sets no position; the archived head angle and offset remain 0 until
     * restoreObjectArchiveData supplies them.
     */
    public ShoulderTotTemplate()
    {
    }

    public void dispose()
    {
        // Drops the cached head bounds and head record before the parent tears down the rest.
        mHeadBounds = null;
        mLastSelectedHeadDBRecord = null;
        super.dispose();
    }

    protected final int correctDirection(int direction)
    {
        // Reverses any direction value, so 1 becomes -1 and 0 stays 0.
        return -direction;
    }

    protected Boundary updateBounds()
    {
        return updateBounds(true);
    }

    protected Boundary updateBounds(boolean includeAssistanceElements)
    {
        Boundary superBounds = super.updateBounds(includeAssistanceElements);
        // Runs after the parent so the head bounds match the figures it has just laid out; the
        // parent's boundary is returned unchanged.
        setHeadBounds();
        return superBounds;
    }

    /**
     * Scans every figure, so if several have component 204 the last one wins; if none match,
     * mHeadBounds keeps its previous value.
     */
    private void setHeadBounds()
    {
        Iterator<Figure> i = mFigureList.iterator();
        while (i.hasNext())
        {
            Figure curr = i.next();
            if (curr instanceof ProsthesisTemplateFigure)
            {
                ProsthesisTemplateFigure subFig = (ProsthesisTemplateFigure)curr;
                // 204 is the shoulder head component
                if (subFig.getComponentID() == 204)
                    mHeadBounds = new Boundary(subFig.getBoundary());
            }
        }
    }

    public void restoreObjectArchiveData(ObjectRestoreStream restore)
        throws OptionalDataException,
               ClassNotFoundException,
               IOException
    {
        // Only the two head tags are read here; every other class ID goes to the parent.
        switch (restore.getClassID())
        {
        case HUMERAL_HEAD_ANGLE_TEMPLATE_ARC:
            mHeadAngle = restore.readDouble();
            break;
        
        case HUMERAL_HEAD_OFFSET_TEMPLATE_ARC:
            mHeadOffsetMM = restore.readDouble();
            break;
        
        default:
            super.restoreObjectArchiveData(restore);
            break;
        }
    }

    public void saveObjectArchiveData (ObjectArchiveStream save)
        throws IOException, ClassNotFoundException
    {
        // Parent data is written first, then the angle and the offset, each under its own class ID
        // so restore can match them by tag.
        super.saveObjectArchiveData(save);
        save.writeDouble(mHeadAngle, HUMERAL_HEAD_ANGLE_TEMPLATE_ARC);
        save.writeDouble(mHeadOffsetMM, HUMERAL_HEAD_OFFSET_TEMPLATE_ARC);
    }

    protected void startBodyDrag
        (boolean shiftDown,
         boolean rightButton,
         int hitX,
         int hitY)
    {
        // The parent moves the whole template unless a head drag is started: that needs a
        // remembered head record, a hit inside the head bounds, and a spec that allows movement in
        // the chosen mode.
        boolean parentToDealWithDrag = true;

        if (mLastSelectedHeadDBRecord != null)
        {
            if ((mHeadBounds != null) && mHeadBounds.contains(hitX, hitY))
            {
                if (shiftDown || rightButton)
                {
                    double minOffset =
                        ((ShoulderTotProsthesisSpec)mLastSelectedHeadDBRecord.getProsthesisSpec())
                        .getMinOffsetAngle();
                    double maxOffset =
                        ((ShoulderTotProsthesisSpec)mLastSelectedHeadDBRecord.getProsthesisSpec())
                        .getMaxOffsetAngle();
                    
                    // Rotation is offered only when the spec's minimum and maximum offset angles
                    // differ exactly; for example, 0 and 0 hands the drag to the parent.
                    if (Double.compare(minOffset, maxOffset) != 0)
                    {
                        mHeadDragType = HEAD_ROTATE;
                        parentToDealWithDrag = false;
                        mDragStartD.setLocation(hitX, hitY);
                        mDraggedHeadAngle = mHeadAngle;
                    }
                }

                else
                {
                    double offsetRange
                        = ((ShoulderTotProsthesisSpec)mLastSelectedHeadDBRecord.getProsthesisSpec())
                            .getOffsetRange();
                    // A zero offset range means the head cannot slide, so the drag falls through
                    // to the parent.
                    if (offsetRange != 0)
                    {
                        mHeadDragType = HEAD_DRAG;
                        parentToDealWithDrag = false;
                        mDragStartD.setLocation(hitX, hitY);
                        mDraggedHeadOffsetMM = mHeadOffsetMM;
                    }
                }
            }
        }

        if (parentToDealWithDrag)
            super.startBodyDrag(shiftDown, rightButton, hitX, hitY);
    }

    protected void continueBodyDrag (boolean shiftDown, int hitX, int hitY)
    {
        if (mHeadDragType == NONE)
            super.continueBodyDrag(shiftDown, hitX, hitY);

        else
        {
            MfrTemplateFigure headFig = getHeadFigure();

            DPoint matePointD = mHandles[HEAD_MATE_POINT].getDisplayPoint();

            DPoint hitPoint = new DPoint(hitX, hitY);

            if (mHeadDragType == HEAD_DRAG)
            {
                DPoint originD = getMovementHandle().getDisplayPoint();
                // The head axis points from the movement handle toward the mate point, turned by
                // the committed head angle, and passes through the drag start point.
                double headAxisAngle = originD.angle(matePointD) + mHeadAngle;
                DLine headAxis = new DLine(mDragStartD, headAxisAngle);
                double dragDistD = headAxis.distance(hitPoint);

                if (!Geometry.closeToZero(dragDistD))
                {
                    // The sign of the clockwise angle shows which side of the axis the cursor lies
                    // on, and that side gives the sign of the drag distance.
                    double hitAngle = Geometry.clockwiseAngle
                        (headAxis.getEndPoint(),
                         headAxis.getStartPoint(),
                         hitPoint);

                    if (hitAngle < 0)
                        dragDistD = - dragDistD;

                    // When the record was drawn for the other side, the template is mirrored, so
                    // the direction is flipped again.
                    if (mLastSelectedHeadDBRecord.getDrawnSide() != getDisplaySide())
                        dragDistD = -dragDistD;

                    Scaling sm = getView().getScaling();
                    // The distance is added to the committed offset, not to the last preview, so
                    // the result depends only on total movement since the drag started; for
                    // example, a committed 2 mm plus a 3 mm drag proposes 5 mm before clamping.
                    double dragDistM = sm.pixToMm(dragDistD);
                    mDraggedHeadOffsetMM = getConstrainedHeadOffset
                        (dragDistM + mHeadOffsetMM, mLastSelectedHeadDBRecord);

                    if (headFig != null)
                        headFig.setChildOffsetMM(new MPoint(mDraggedHeadOffsetMM, 0));
                }
            }

            else if (mHeadDragType == HEAD_ROTATE)
            {
                if (headFig != null)
                {
                    // Gives the head figure the cursor and the pivot (the mate point) for the
                    // rotation it shows.
                    headFig.setRotatePoints
                        (hitPoint.x, hitPoint.y, matePointD.x, matePointD.y);

                    try
                    {
                        // Angle swept at the mate point from the drag start to the cursor; it is
                        // negated for a right side and again for a PA view, so a right PA view
                        // keeps the raw sign.
                        double draggedAngle =
                            Geometry.clockwiseAngle(mDragStartD, matePointD, hitPoint);
                        if (getDisplaySide() == Side.RIGHT)
                            draggedAngle = -draggedAngle;
                        XrayView view = getView().getCurrentXrayView();
                        if (view == XrayView.PA)
                            draggedAngle = -draggedAngle;
                        mDraggedHeadAngle
                            = getConstrainedHeadAngle(mHeadAngle + draggedAngle, mLastSelectedHeadDBRecord);
    
                        setHeadFigureAngle(headFig, mDraggedHeadAngle);
                    }

                    catch (IdenticalPointsException ipe) {}
                }
            }
        }
    }

    /**
     * Returns the first MfrTemplateFigure with component 204, or null if there is none.
     */
    private MfrTemplateFigure getHeadFigure()
    {
        MfrTemplateFigure headFigure = null;
        
        Iterator<Figure> i = mFigureList.iterator();
        while (i.hasNext())
        {
            Figure curr = i.next();
            if (!(curr instanceof MfrTemplateFigure))
                continue;
            
            MfrTemplateFigure subFig = (MfrTemplateFigure)curr;
            if (subFig.getComponentID() == 204)
            {
                headFigure = subFig;
                break;
            }
        }

        return headFigure;
    }

    protected void endBodyDrag (boolean shiftDown)
    {
        if (mHeadDragType == NONE)
            super.endBodyDrag(shiftDown);
        else if (mHeadDragType == HEAD_DRAG)
            mHeadOffsetMM = mDraggedHeadOffsetMM;

        else if (mHeadDragType == HEAD_ROTATE)
        {
            mHeadAngle = mDraggedHeadAngle;
            // Clears the rotation points on every head figure once the angle is committed.
            Iterator<Figure> i = mFigureList.iterator();
            while (i.hasNext())
            {
                Figure curr = i.next();
                if (curr instanceof ProsthesisTemplateFigure)
                {
                    ProsthesisTemplateFigure subFig = (ProsthesisTemplateFigure)curr;
                    if (subFig.getComponentID() == 204)
                        subFig.killRotatePoints();
                }
            }
        }
        // Always reset, so the next drag starts from startBodyDrag's decision.
        mHeadDragType = NONE;
    }

    protected UDimension getRotationPointVector()
    {
        UDimension vec = new UDimension();

        // Only the Humeral assembly gets a rotation point; any other name returns a zero vector.
        if (getAssemblyName().equals("Humeral"))
        {
            Scaling scaling = mHandles[0].getScaling();

            double len = scaling.mmToUsr(-ROTATION_POINT_DEPTH_MM);

            // If the millimetre-to-user conversion gives NaN or infinity, the height stays 0.
            if (!Double.isNaN(len) && !Double.isInfinite(len))
                vec.height = len;
        }

        return vec;
    }

    protected void rememberRecord(TemplateDBRecord record)
    {
        if (record != null)
        {
            // Only total-shoulder head records are cached; other records never clear an earlier
            // cache, and every record still goes to the parent.
            if (record instanceof ShoulderTotDBRecord)
            {
                if (record.getComponentID() == 204)
                    mLastSelectedHeadDBRecord = (ShoulderTotDBRecord)record;
            }
        }

        super.rememberRecord(record);
    }

    public void positionFigureFromWizard()
    {
        ShoulderWizard shoulderWiz = findShoulderWizard();
        // Does nothing without a wizard on the same side in a sagittal view.
        if (shoulderWiz != null)
        {
            UPoint wizStemRefPoint = shoulderWiz.getStemRefPoint();
            double wizStemAngle = shoulderWiz.getStemAngle();

            // The defaults place the stem at the wizard's reference point with the stem angle
            // negated; they are used unless the head-based path below replaces them.
            UPoint stemOriginForPositioning = wizStemRefPoint;
            double stemAngleForPositioning = - wizStemAngle;

            // 203 is the humeral stem component
            TemplateDBRecord stemRec =
                getCurrentRecord(203);
            if ((stemRec != null) && (stemRec instanceof ShoulderTotDBRecord))
            {
                ProsthesisSpec firstStemPS =
                    ((ShoulderTotDBRecord)stemRec).getProsthesisSpec();
                if (firstStemPS instanceof ShoulderTotProsthesisSpec)
                {
                    // Because useHeadAngulationAlways returns true here, the head path is taken
                    // whenever the stem spec qualifies, unless a subclass overrides it.
                    boolean positionUsingHead
                        = headIsRotatable(mLastSelectedHeadDBRecord) ||
                          useHeadAngulationAlways();
                    if (positionUsingHead)
                    {
                        MfrTemplateFigure headFigure = getHeadFigure();

                        MPoint specStemMatePointMM
                            = ((ShoulderTotProsthesisSpec)firstStemPS).getShoulderHeadMatePoint();
                        double specNeckAngle
                            = - ((ShoulderTotProsthesisSpec)firstStemPS).getStemNeckAngle();
                        // The neck angle is negated and then mirrored as pi minus it for templates
                        // not drawn for the right side.
                        if (((ShoulderTotDBRecord)stemRec).getDrawnSide() != Side.RIGHT)
                            specNeckAngle = Math.PI - specNeckAngle;

                        boolean rightSide = getDisplaySide() == Side.RIGHT;

                        double wizResectionAngle = shoulderWiz.getResectionAngle();
                        // The head is turned to lie along the resection, and then clamped to the
                        // head record's limits.
                        double proposedHeadAngle = wizResectionAngle - specNeckAngle;
                        mHeadAngle = getConstrainedHeadAngle(proposedHeadAngle, mLastSelectedHeadDBRecord);

                        if (headFigure != null)
                            setHeadFigureAngle(headFigure, mHeadAngle);

                        // Turns the stem to make up for the head angle actually used; when
                        // clamping changed nothing, mHeadAngle minus wizResectionAngle equals
                        // minus specNeckAngle.
                        if (rightSide)
                            stemAngleForPositioning += mHeadAngle - wizResectionAngle -
                                (specNeckAngle + (Math.PI/2));
                        else
                            stemAngleForPositioning += wizResectionAngle - mHeadAngle +
                                (specNeckAngle + (Math.PI/2));
                        
                        UPoint wizResectionCenter = shoulderWiz.getResectionCenter();

                        Scaling sm = getView().getScaling();
                        // The stem's mate point lies this far from the template origin, so the new
                        // origin is placed that far from the resection centre.
                        double specMatePointDistMM = specStemMatePointMM.distance(new MPoint());
                        double specMatePointDistU = sm.mmToUsr(specMatePointDistMM);
                        double newOriginAngleFromResectionCenter =
                            Math.PI + wizResectionAngle - mHeadAngle;
                        if (rightSide)
                            newOriginAngleFromResectionCenter =
                                wizStemAngle + newOriginAngleFromResectionCenter;
                        else
                            newOriginAngleFromResectionCenter =
                                wizStemAngle - newOriginAngleFromResectionCenter;
                        UPoint newOriginNoOffset =
                            Geometry.getPolarPoint(wizResectionCenter,
                                                   newOriginAngleFromResectionCenter,
                                                   specMatePointDistU);

                        ULine wizHumeralCanalCenterLine =
                            new ULine(wizStemRefPoint, wizStemAngle);

                        double resectionAngle = wizStemAngle + wizResectionAngle +
                            Math.PI/2;
                        if (!rightSide)
                            resectionAngle = wizStemAngle - wizResectionAngle +
                                Math.PI/2;
                        ULine resectionLine =
                            new ULine(wizResectionCenter, resectionAngle);

                        // The offset is the distance from the unshifted origin to where a line
                        // through it, parallel to the resection, meets the humeral canal centre
                        // line.
                        ULine lineThruOriginParallelToResection =
                            resectionLine.parallelThroughPoint(newOriginNoOffset);

                        UPoint crossing =
                            Geometry.crossingPoint(lineThruOriginParallelToResection,
                                                   wizHumeralCanalCenterLine);

                        double proposedOffsetU = newOriginNoOffset.distance(crossing);
                        try
                        {
                            double ang = Geometry.clockwiseAngle(newOriginNoOffset,
                                                                 wizResectionCenter,
                                                                 crossing);
                            // A negative clockwise angle puts the crossing on the other side, so
                            // the offset is made negative; if points coincide the offset stays
                            // positive.
                            if (ang < 0)
                                proposedOffsetU = - proposedOffsetU;
                        }

                        catch (IdenticalPointsException ipe) {}

                        double proposedOffsetMM = sm.usrToMm(proposedOffsetU);
                        mHeadOffsetMM = getConstrainedHeadOffset
                            (proposedOffsetMM, mLastSelectedHeadDBRecord);

                        if (headFigure != null)
                            headFigure.setChildOffsetMM(new MPoint(mHeadOffsetMM, 0.0));

                        double hOffsetU = sm.mmToUsr(mHeadOffsetMM);

                        double angle = resectionLine.getAngle();
                        // The final stem origin is the unshifted origin moved along the resection
                        // direction by the clamped offset, so the figure and the head offset
                        // agree.
                        stemOriginForPositioning =
                            Geometry.getPolarPoint(newOriginNoOffset, angle, hOffsetU);
                    }
                }
            }

            // Reached whether or not the head path ran.
            positionFigure(stemOriginForPositioning, stemAngleForPositioning);
        }
    }

    protected void setFigure
        (TemplateDBRecord record,
         ProsthesisTemplateFigure fig,
         BodyAxis axis)
    {
        if (fig instanceof MfrTemplateFigure)
            updateStemMatePointHandle(record, (MfrTemplateFigure)fig, axis);
        super.setFigure(record, fig, axis);
    }
    
    protected void updateStemMatePointHandle
        (TemplateDBRecord record, MfrTemplateFigure fig, BodyAxis axis)
    {
        if ((fig != null) && (record != null))
        {
            DPoint matePointD = null;
            double stemNeckAngle = 0.0;
            // A stem record gives the mate point from its own spec.
            if (record.getComponentID() == 203)
            {
                ShoulderTotProsthesisSpec shoulderSpec =
                    (ShoulderTotProsthesisSpec)record.getProsthesisSpec();
                stemNeckAngle = shoulderSpec.getStemNeckAngle();

                matePointD =
                    templateToDisplay
                        (shoulderSpec.getShoulderHeadMatePoint(),
                         this,
                         record.getDrawnSide());
            }

            else if (record.getComponentID() == 204)
            {
                // A head record takes the mate point and neck angle from the current stem record;
                // without a total-shoulder stem, nothing is changed.
                TemplateDBRecord singleOption =
                    getCurrentRecord(203);
                if ((singleOption != null) && (singleOption instanceof ShoulderTotDBRecord))
                {
                    ShoulderTotDBRecord shoulderStemRecord =
                        (ShoulderTotDBRecord)singleOption;
                    ProsthesisSpec firstPS =
                        shoulderStemRecord.getProsthesisSpec();
                    if (firstPS instanceof ShoulderTotProsthesisSpec)
                    {
                        MPoint stemMatePointMM =
                            ((ShoulderTotProsthesisSpec)firstPS).getShoulderHeadMatePoint();
                        stemNeckAngle
                            = ((ShoulderTotProsthesisSpec)firstPS).getStemNeckAngle();

                        matePointD =
                            templateToDisplay
                                (stemMatePointMM,
                                 this,
                                 shoulderStemRecord.getDrawnSide());
                        // The head figure's origin sits at the stem mate point with y mirrored,
                        // and it is turned opposite to the neck angle plus pi/2.
                        fig.setOriginOffsetMM(new MPoint(stemMatePointMM.x, -stemMatePointMM.y));

                        double figureAngle = stemNeckAngle + (Math.PI/2);
                        fig.setOriginOffsetAngle(- figureAngle);

                        // The stored angle and offset are clamped again against the remembered
                        // head record, so a newly chosen head never keeps values outside its
                        // limits.
                        mHeadAngle = getConstrainedHeadAngle(mHeadAngle, mLastSelectedHeadDBRecord);
                        setHeadFigureAngle(fig, mHeadAngle);

                        mHeadOffsetMM = getConstrainedHeadOffset(mHeadOffsetMM, mLastSelectedHeadDBRecord);
                        fig.setChildOffsetMM(new MPoint(mHeadOffsetMM, 0.0));
                    }
                }
            }

            // The handle moves only when a mate point was found; other component IDs leave it
            // where it is.
            if (matePointD != null)
            {
                mHandles[HEAD_MATE_POINT].setDisplayPoint(matePointD);
                mHandles[HEAD_MATE_POINT].setDisplayAngle(stemNeckAngle);
            }
        }
    }

    protected double
        getConstrainedHeadAngle(double angle, ShoulderTotDBRecord headRecord)
    {
        // All three constraint helpers delegate to the prosthesis, which must be a
        // ShoulderTotProsthesis or the cast fails.
        return ((ShoulderTotProsthesis)getProsthesis()).getConstrainedHeadAngle(angle, headRecord);
    }

    protected boolean useHeadAngulationAlways()
    {
        // Protected so a subclass can return false and leave non-rotatable heads out of wizard
        // positioning.
        return true;
    }

    protected boolean headIsRotatable(ShoulderTotDBRecord headRecord)
    {
        return ((ShoulderTotProsthesis)getProsthesis()).headIsRotatable(headRecord);
    }

    protected double
        getConstrainedHeadOffset(double offsetMM, ShoulderTotDBRecord headRecord)
    {
        return ((ShoulderTotProsthesis)getProsthesis()).getConstrainedHeadOffset(offsetMM, headRecord);
    }

    protected ShoulderWizard findShoulderWizard()
    {
        ShoulderWizard shoulderWiz = null;

        // Wizards are searched only when the current x-ray view maps to the sagittal axis; the
        // first ShoulderWizard on the same display side is returned.
        BodyAxis bodyAxis = BodyAxis.getBodyAxis(getView().getCurrentXrayView());

        if (bodyAxis == BodyAxis.SAGITTAL)
        {
            Wizard wiz;
            Iterator<Wizard> i = getView().getWizardIterator();
            while (i.hasNext() && (shoulderWiz == null))
            {
                wiz = i.next();
                if (wiz instanceof ShoulderWizard)
                {
                    if (getDisplaySide() == wiz.getDisplaySide())
                        shoulderWiz = (ShoulderWizard)wiz;
                }
            }
        }

        return shoulderWiz;
    }

    private void setHeadFigureAngle(MfrTemplateFigure headFigure, double headAngle)
    {
        // Negating the angle on the right keeps mHeadAngle in the same sense for both sides.
        if (getDisplaySide() == Side.RIGHT)
            headFigure.setChildAngle(-headAngle);
        else
            headFigure.setChildAngle(headAngle);
    }

    /**
     * Converts a millimetre point in template coordinates to display: its distance from the
     * template origin is scaled to pixels and its angle from the template x axis is measured from
     * the reference angle plus pi/2, subtracted instead of added when the record was drawn for the
     * other side.
     */
    private static DPoint
        templateToDisplay
            (MPoint mPoint, ProsthesisTemplate template, Side recordDrawnSide)
    {
        DPoint templateOriginD = template.getMovementHandle().getDisplayPoint();
        Scaling sm = template.getView().getScaling();
        MPoint originM = new MPoint(0, 0);
        double distFromOriginD = sm.mmToPix(mPoint.distance(originM));

        // A point at the origin maps to the movement handle's own display point, which is returned
        // without building a new one.
        if (Geometry.closeToZero(distFromOriginD))
            return templateOriginD;

        double angleFromXAxis =
            Geometry.clockwiseAngle(new MPoint(1, 0), originM, mPoint);

        double angle;
        if (recordDrawnSide != template.getDisplaySide())
            angle = template.getRefAngle() - ((Math.PI/2) + angleFromXAxis);
        else
            angle = template.getRefAngle() + ((Math.PI/2) + angleFromXAxis);

        return templateOriginD.polarPoint(angle, distFromOriginD);
    }
}
