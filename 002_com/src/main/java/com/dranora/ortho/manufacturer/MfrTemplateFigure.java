package com.dranora.ortho.manufacturer;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.display.api.DrawingModel;
import com.dranora.display.api.Scaling;
import com.dranora.display.api.VectorPad;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.geometry.Angle;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.MPoint;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.UVector;
import com.dranora.ortho.joint.elbow.resurface.ElbowRsfProsthesisSpec;
import com.dranora.ortho.joint.hip.hemiarthroplasty.HipHemiArthroDBRecord;
import com.dranora.ortho.joint.hip.hemiarthroplasty.HipHemiArthroProsthesisSpec;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.overlay.animator.AnimateableStatus;
import com.dranora.ortho.overlay.animator.manager.AnimationRegionManager;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.templateselections.ProsthesisSpecificRecordSelector;
import com.dranora.ortho.templateselections.SelectorType;
import com.dranora.ortho.templateselections.TemplateSelection;
import com.dranora.ortho.templateselections.TemplateSelections;
import com.dranora.ortho.trauma.TraumaProsthesisSpec;
import com.dranora.templatedb.TemplateConstants;
import com.dranora.templatedb.TemplateDrawing;
import com.dranora.util.DebugUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Represents the actual graphical outline of the template overlay. Created by a {@link ProsthesisTemplate} object to
 * draw the overlay around its representative selected manufacturer components.
 */
public class MfrTemplateFigure extends ProsthesisTemplateFigure {
    /**
     * Alpha out of 255, so 130 is about 51% opacity.
     */
    public static final int TRANSPARENT_FACTOR = 130;
    /**
     * An odd-length dash array alternates phase on each repeat: 5 on, 4 off, 5 on, then 5 off, 4
     * on, 5 off, repeating every 28 units.
     */
    public static final float[] DASH_STYLE_GENERATED_DRAWINGS = new float[] {5, 4, 5};

    /** Path reversed instructions. */
    private static final int REVERSE_PATH = 5554;
    /** Path forward instructions. */
    private static final int NORMAL_PATH = 5555;

    /** Path compensation epsilon */
    private static final float TOLERANCE = 2f;

    /**
     * Degrees of the open head arc. The remaining 90° stays open.
     */
    private static final double HEAD_ARC_ANGLE = 270.0;

    private Outline mMfrOutline;

    private static final BasicStroke HEAD_STROKE = new BasicStroke(HDimension.size(5));

    private transient boolean mAxisDirty = true; // The axis line has been made dirty, requiring a redraw

    public MfrTemplateFigure(int componentID, ProsthesisTemplate template) {
        super(componentID, template);
        mAxisDirty = true;
        mMfrOutline = new Outline(this);
        // The dirty flag starts true so the first makeAxis builds the path.
        mMfrOutline.mIncludeGuideAxis = template.requiresAxisLine();
    }

    /**
     * Clean up internal resources.
     */
    @Override
    public void dispose() {
        // Every method that delegates to the outline fails once it is null, toString included.
        DisposeUtils.dispose(mMfrOutline);
        mMfrOutline = null;

        super.dispose();
    }

    /**
     * Get a string representation of this object
     *
     * @return a string representation of this object
     */
    @Override
    public String toString() {
        return "{" + DebugUtils.getClassName(this) +
                ": componentID=" + getComponentID() +
                ", outline={" + mMfrOutline.toString() + "}}";
    }

    /**
     * @param indent indent to add to all output
     * @return a string with the contents of this figure
     */
    @Override
    public String inspectData(String indent) {
        return indent + DebugUtils.getClassName(this) + ", id=" + getComponentID();
    }

    /**
     * Parameterize the shape for display. It is safe to call this prior to installing the <code>MfrTemplateFigure</code>
     * into the contents structure.
     *
     * @param rec the <code>TemplateDBRecord</code> representing this outline.
     * @param sel the <code>ProsthesisSpecificRecordSelector</code> holding the record selections for the implant this
     * outline represents.
     * @param flipped <code>true</code> if the outline is flipped.
     * @param axis the <code>BodyAxis</code> of the measurements.
     * @param procedureLaterality the laterality of the procedure.
     */
    @Override
    public void setParams(TemplateDBRecord rec, ProsthesisSpecificRecordSelector sel,
        boolean flipped, BodyAxis axis, ProcedureLaterality procedureLaterality) {

        // setFlip rebuilds the transform but does not mark the axis dirty, which is why the flag
        // is set at the end.
        mMfrOutline.setFlip(flipped);
        mMfrOutline.setOutlineParams(rec, sel, axis, MeasurementLaterality.getMeasurementLaterality(procedureLaterality));
        mMfrOutline.makeExtTransform();

        if (rec instanceof MfrTemplateDBRecord) {
            MfrTemplateDBRecord mrec = (MfrTemplateDBRecord)rec;
            addLabels(mrec.getLabels());
        }

        mAxisDirty = true;
    }

    /**
     * Go ahead and set the position of the component relative to its parent. This may involve translations, rotations,
     * flippings, etc. The angle of the implant is relative to the root component. Ortho components are never rotated
     * relative to each other, so the angle always is the same as the body axis angle.
     *
     * @param vec the {@link UVector} which defines the point of attachment for this component
     */
    @Override
    public void updateDraggables(UVector vec) {
        calcDraggable(vec);
        // Rebuilds the transform so the new origin offset from calcDraggable is applied.
        mMfrOutline.setTransform();
    }

    /**
     * @return the position of this component
     */
    @Override
    public MPoint getPosition() {
        // Returns the outline's own point, so changes by the caller move the component.
        return mMfrOutline.mOriginOffsetMM;
    }

    /**
     * Set the rotation angle of the outline.
     *
     * @param newAngle the new angle of the outline.
     */
    @Override
    public void setAngle(double newAngle) {
        mMfrOutline.setAngle(newAngle);
    }

    /**
     * Set the x offset of the axis, based on measurement alignment.
     *
     * @param xOffsetMM offset from center
     */
    public void setAxisXOffsetMM(double xOffsetMM) {
        mMfrOutline.setAxisXOffsetMM(xOffsetMM);
    }

    /**
     * Set the offset applied to the children of this component.
     *
     * @param childOffset offset in millimeters
     */
    public void setChildOffsetMM(MPoint childOffset) {
        mMfrOutline.mChildOffsetMM = childOffset;
        // Child offset and angle rebuild the transform at once.
        mMfrOutline.makeExtTransform();
    }

    /**
     * Set the rotation applied to the children of this component.
     *
     * @param childAngle rotation angle
     */
    public void setChildAngle(double childAngle) {
        mMfrOutline.mChildAngle = childAngle;
        mMfrOutline.makeExtTransform();
    }

    /**
     * Set the origin offset of this component.
     *
     * @param originOffsetMM offset in millimeters
     */
    public void setOriginOffsetMM(MPoint originOffsetMM) {
        // The origin offset and rotation below take effect only at the next transform rebuild.
        mMfrOutline.mOriginOffsetMM = originOffsetMM;
    }

    /**
     * Set the rotation of this component.
     *
     * @param offsetAngle rotation angle
     */
    public void setOriginOffsetAngle(double offsetAngle) {
        mMfrOutline.mComponentRotation = offsetAngle;
    }

    /**
     * Set the scale for the <code>Outline</code> in pixels per millimeter.
     *
     * @param s scale factor for <code>Outline</code> in pixels per millimeter.
     */
    @Override
    public void setScale(double s) {
        mMfrOutline.setPhysScale(s);
    }

    /**
     * Set the display reference point. Uses internal data to figure out whether to just use the handle's location, or
     * use the location as offset from the centroid of the underlying image.
     *
     * @param handles a list of {@link Handle} objects relevant to this figure.
     * @param constrained <code>true</code> if the drag operation is constrained.
     */
    @Override
    public void setDisplayRefPoint(Handle[] handles, boolean constrained) {
        Handle refH = handles[mRefH];
        DPoint displayPoint = refH.getDisplayPoint();
        //
        // If we have an Animateable which contains the mRefPointHandle, place the component at the displayed position
        //
        AnimationRegionManager animationRegionManager = mTemplate.getAnimationRegionManager();
        // While animating, the outline follows the handle's displayed position: the user point
        // plus the animation offset, mapped through the handle's scaling.
        if (animationRegionManager.getAnimateableStatus() == AnimateableStatus.ACTIVE) {
            UVector offsU = animationRegionManager.getAnimationOffset(); // The displayed displacement of the reference point from the user point
            UPoint refU = refH.getUserPoint();
            UPoint screenU = offsU.add(refU);
            Scaling s = refH.getScaling();
            displayPoint = s.transform(screenU);
        }
        mMfrOutline.setScreenOffset(displayPoint, constrained);
    }

    /**
     * Return the <code>Figure</code>'s user space bounding box, expanded to account for the stroke size.
     * <em>This may not be the smallest such rectangle possible, but it is still useful for rough redraw clipping</em>.
     *
     * @return user space bounding box, expanded as needed for stroke.
     */
    @Override
    public Shape getBoundary() {
        return getBoundary(true);
    }

    /**
     * Return a bounding box for what the user sees as active area. This is different from the full boundary when
     * geometric hints (assistance lines) are enabled.
     *
     * @return a bounding box for what the user sees as active area.
     */
    @Override
    public Shape getActiveDisplayBoundary() {
        return getBoundary(false);
    }

    /**
     * Return a bounding box a bounding box for the <code>Figure</code> , possibly including things like assistance
     * lines which are not strictly part of the active figure.
     *
     * @param includeAssistanceLines if <code>true</code> any assistance lines (geometric hints) will be included.
     *        Otherwise, only active figure area will be returned.
     * @return a bounding box a bounding box for the <code>Figure</code>
     */
    private Shape getBoundary(boolean includeAssistanceLines) {
        Graphics2D g2d = null;
        VectorPad panel = getVectorPanel();
        if (panel != null) {
            g2d = (Graphics2D) panel.getGraphics();
        }
        // Outline.getBounds ignores the graphics, so a missing panel and null g2d do no harm
        // there.
        Shape shape = mMfrOutline.getBounds(g2d, includeAssistanceLines);
        if (g2d != null) {
            g2d.dispose();
        }

        // Adds the rotate line so its area is included in the redraw bounds.
        if (mRotatePoint != null) {
            GeneralPath path = new GeneralPath();
            path.moveTo((float)mRotateCenter.x, (float)mRotateCenter.y);
            path.lineTo((float)mRotatePoint.x, (float)mRotatePoint.y);
            path.append(shape, false);
            shape = path;
        }
        return shape;
    }

    /**
     * Annotate the shape on the vector drawing
     *
     * @param scaling transformation to use for display
     * @param handles a list of {@link Handle} objects relevant to this figure.
     * @param g graphics object to use for drawing
     * @param constrained <code>true</code> if the drag operation is constrained.
     */
    @Override
    public void drawShape(Scaling scaling, Handle[] handles, Graphics g, boolean constrained) {
        // Pixels per millimetre measured over a million millimetres. Example: 3,500,000 px gives
        // 3.5. If mmToPix rounds, the error is divided by a million.
        mMfrOutline.setPhysScale(scaling.mmToPix(1000000.0) / 1000000.0);
        // Scale is set before the offset, so both are current in mExtTransform before draw uses
        // it.
        setDisplayRefPoint(handles, constrained);
        mMfrOutline.draw(g);
    }

    /**
     * Calculate the component offset point (essentially drag offset from this outline's root point). This is used by
     * patient reconstruction as well as by templates which attach components to each other.
     *
     * @param vec offset of this component from its attachment point.
     */
    protected void calcDraggable(UVector vec) {
        MPoint invarPt = mTemplate.getInvariantHandle().getMmPoint();
        MPoint movePt = mTemplate.getMovementHandle().getMmPoint();
        double invToMov = Geometry.distance(invarPt, movePt);
        // Example: handles 40 mm apart and vec (0, -120) give an origin offset of (0, -80). The
        // point is changed in place, and the transform is not rebuilt here.
        mMfrOutline.mOriginOffsetMM.setLocation(vec.getX(), invToMov + vec.getY());
    }

    /**
     * Selects the record again on every call, so each draw reflects the current selection
     * criteria.
     */
    private boolean hasSelectionUsedDefaults(){
        TemplateSelections selections = mTemplate.getProsthesis().getProcedureData().getTemplateSelections();
        TemplateSelection selection = selections.getRecordSelector().selectRecord(mTemplate.getProsthesis(), getComponentID());
        return selection.getSelectionCriteraUsed().contains(SelectorType.DEFAULT);
        }

    private boolean hasGeneratedDrawings(){
        return mTemplate.getProsthesis().getProduct().hasGeneratedDrawings();
        }

    /**
     * A class representing the outline graphic for the <code>MfrTemplate</code>. The outline is a traced representation
     * of the implant component drawn and placed in metric space.
     */
    private static class Outline implements MTLDisposable {
        /** Factor for oversizing templates. */
        public static final double TEMPLATE_OVERSIZE_FACTOR = 1.0;

        /** A static instance of the low axis point */
        private static final MPoint LO_AXIS = new MPoint(0, 200);
        /** A static instance of the high axis point */
        private static final MPoint HI_AXIS = new MPoint(0, -200);

        /** The display position of the outline's reference point */
        private DPoint mOffset;

        /** The low end point of the axis line, in millimeters */
        private MPoint mLowAxis = new MPoint(LO_AXIS);

        /** The high end point of the axis line, in millimeters */
        private MPoint mHighAxis = new MPoint(HI_AXIS);

        /** The rotation angle of the outline in radians. */
        private double mAngle;

        /** The scale factor for the <code>Outline</code>. */
        private double mScale;

        /** Scale * Math.cos(mAngle) : saved separately to facilitate rotation. */
        private double mScaleCos;

        /** Scale * Math.sin(mAngle) : saved separately to facilitate rotation. */
        private double mScaleSin;

        private boolean mFlipped;

        /** The <code>GeneralPath</code> for the axis. */
        private transient GeneralPath mAxisPath = new GeneralPath();

        private transient GeneralPath mOffsetGuidePath = new GeneralPath();

        /** <code>true</code> if we incoude the Guide Axis in our outline */
        private transient boolean mIncludeGuideAxis;

        /** The angle of rotation for the component (for non-templated components) */
        private transient double mComponentRotation;

        /** The MM offset for this component */
        private transient MPoint mOriginOffsetMM;

        /** The MM offset for the children of this component */
        private MPoint mChildOffsetMM;

        /** The angle of rotation for children of the componenet */
        private double mChildAngle;

        /** Affine transform for scaling/translating/rotating */
        private AffineTransform mExtTransform;

        /** Template drawing */
        private TemplateDrawing mDrawing;

        private MfrTemplateFigure mParentMfrTemplateFigure;

        /** Head diameter code for spec (used to decide whether to make femoral head) */
        private int mHeadDiamCode;

        /** Head diameter measure for spec (used by FIXED heads with multiple diameters) */
        private double mHeadDiamMeasure;

        /** Head length code for spec (used to decide whether to make femoral head) */
        private int mHeadLengthCode;

        /** Head length measure for spec */
        private int mHeadLengthMeasure;

        /** Center of rotation (point on neck) reference point */
        private UPoint mCenterRotRef;

        /** X component of the neck vector, units in millimeters */
        private double mNeckVectorX;

        /** Y component of the neck vector, units in millimeters */
        private double mNeckVectorY;

        /** Angle of the neck, kept separately for easy calculation of femoral head */
        private double mNeckAngle;

        /**
         * Basic constructor
         */
        private Outline(MfrTemplateFigure mfrTemplateFigure) {
            mParentMfrTemplateFigure = mfrTemplateFigure;

            mFlipped = false;
            mOffset = new DPoint(500, 500);
            mAngle = 0;

            mOriginOffsetMM = new MPoint();
            mChildOffsetMM = new MPoint();
            mChildAngle = 0;

            mScale = 1;

            // Runs after the offset, origin, child and scale fields are set, because
            // makeExtTransform reads all of them.
            setTransform();

            // DONT_CARE is this class's marker for an unset head code, tested before drawing a head.
            mHeadDiamCode = TemplateConstants.DONT_CARE;
            mHeadDiamMeasure = 0.0;
            mHeadLengthCode = TemplateConstants.DONT_CARE;
            mHeadLengthMeasure = 0;

            // Center of rotation
            mCenterRotRef = new UPoint();

            // Neck angle (assume 90)
            mNeckVectorX = 0.0;
            // The head length runs along +y until a stem spec sets the neck vector.
            mNeckVectorY = 1.0;
        }

        /**
         * After dispose the outline cannot draw or give bounds.
         */
        public void dispose() {
            mExtTransform = null;
            mDrawing = null;
            mAxisPath = null;
            mOffsetGuidePath = null;
            mParentMfrTemplateFigure = null;
        }

        /**
         * Get a string representation of this object
         *
         * @return angle and offset values for this outline, formatted as a string.
         */
        @Override
        public String toString() {
            return "angle=" + Angle.asString(mAngle) +
                    ", offs=[" + mOffset.x + "," + mOffset.y + "]";
        }

        /**
         * Set the x offset of the component's <code>GuideAxis</code>, based on measurement alignment.
         *
         * @param xOffsetMM offset from center
         */
        public void setAxisXOffsetMM(double xOffsetMM) {
            // The axis runs 400 mm, from y = +200 to y = -200, at this x. The cached path takes
            // the new x only after something marks the axis dirty.
            mHighAxis.setLocation(xOffsetMM, mHighAxis.getY(), mHighAxis.getZ());
            mLowAxis.setLocation(xOffsetMM, mLowAxis.getY(), mLowAxis.getZ());
        }

        /**
         * Set the rotation angle of the outline.
         *
         * @param theta angle of the <code>Outline</code>.
         */
        public void setAngle(double theta) {
            // Adjust to FigureTemplate system (makes interchange easier)
            if (!Geometry.closeTo(theta + Figure.RIGHT_ANGLE, mAngle)) {
                // Stored shifted by Figure.RIGHT_ANGLE, and getAngle removes the shift, so a set
                // then get returns the caller's value. Near-equal angles skip the rebuild and keep
                // the cached axis.
                mParentMfrTemplateFigure.mAxisDirty = true;
                mAngle = theta + Figure.RIGHT_ANGLE;
                setTransform();
            }
        }

        /**
         * Return the rotation angle of the <code>Outline</code>.
         *
         * @return the rotation angle of the <code>Outline</code>.
         */
        public double getAngle() {
            // Adjust to FigureTemplate system (makes interchange easier)
            return mAngle - Figure.RIGHT_ANGLE;
        }

        /**
         * Set the scale for the <code>Outline</code> in pixels per millimeter.
         *
         * @param s scale factor for <code>Outline</code> in pixels per millimeter.
         */
        public void setPhysScale(double s) {
            // Called on every draw, so the closeTo check avoids rebuilding the transform and the
            // axis when the zoom is unchanged.
            if (!Geometry.closeTo(s, mScale)) {
                mParentMfrTemplateFigure.mAxisDirty = true;
                mScale = s;
                setTransform();
            }
        }

        /**
         * Set the display coordinates for the <code>Outline</code>'s offset point.
         *
         * @param offs screen coordinates for the <code>Outline</code>'s offset point.
         * @param constrained <code>true</code> if we're constrining the axis to our axis of symmetry.
         */
        private void setScreenOffset(DPoint offs, boolean constrained) {
            // Exact comparison. The caller's point object is kept, not copied.
            if (mOffset.x != offs.x || mOffset.y != offs.y) {
                mOffset = offs;
                // A constrained move rebuilds the transform but leaves the cached axis path as it
                // is.
                if (!constrained) {
                    mParentMfrTemplateFigure.mAxisDirty = !constrained;
                }
                makeExtTransform();
            }
        }

        /**
         * Return the screen space bounding box. The graphics argument is not used.
         *
         * @param g2d a calibrated <code>Graphics2D</code> object of the same type to be used for drawing.
         * @return the screen space bounding box for this object.
         */
        public Shape getBounds(Graphics2D g2d) {
            // Default to including the GuideAxis line
            return getBounds(g2d, mIncludeGuideAxis);
        }

        /**
         * Return the screen space bounding box. The graphics argument is not used.
         *
         * @param g2d a calibrated <code>Graphics2D</code> object of the same type to be used for drawing.
         * @param includeAxisLines if <code>true</code> the axis line will be included. Otherwise, only
         *        the outline will be drawn.
         * @return the screen space bounding box for this object.
         */
        protected Shape getBounds(Graphics2D g2d, boolean includeAxisLines) {
            // Starts with room for 10000 path entries.
            GeneralPath composite = new GeneralPath(GeneralPath.WIND_NON_ZERO, 10000);

            if (mDrawing != null) {
                GeneralPath guides = mDrawing.getGuidePath();
                if (guides != null) {
                    composite.append(mExtTransform.createTransformedShape(guides), false);
                }

                guides = mDrawing.getDecorationPath();
                if (guides != null) {
                    composite.append(mExtTransform.createTransformedShape(guides), false);
                }

                composite.append(getClosedOutlinePath(), false);

                if (includeAxisLines) {
                    composite.append(makeAxis(), false);
                }

            } else {
                // TODO: Hardcode
                int compID = mParentMfrTemplateFigure.getComponentID();
                // With no drawing, only components 101 and 702 contribute, and then only as the
                // head arc widened by HEAD_STROKE.
                if (mParentMfrTemplateFigure.mTemplate.getShowExtras() &&
                        (compID == 101 || compID == 702)) {
                    ProcedureLaterality pLat = mParentMfrTemplateFigure.mTemplate.getProsthesis().getProcedureLaterality();
                    composite.append(HEAD_STROKE.createStrokedShape(makeFemoralHead(MeasurementLaterality.getMeasurementLaterality(pLat))), false);
                }
            }

            return composite;
        }

        /**
         * Draw the <code>Outline</code> using the given <code>Graphics</code> context.
         *
         * @param g the <code>Graphics</code> context used for drawing.
         */
        public void draw(Graphics g) {
            Graphics2D g2 = (Graphics2D)g;

            Color savedColor = g.getColor();
            Stroke savedStroke = g2.getStroke();

            Stroke normalStroke = savedStroke;

            BasicStroke stdStroke = null;

            try {
                // A stroke that is not a BasicStroke is logged and replaced by a 1-unit stroke.
                // The copy drops any dash pattern of the caller's stroke.
                stdStroke = (BasicStroke)savedStroke;
                stdStroke = new BasicStroke(stdStroke.getLineWidth(), stdStroke.getEndCap(),
                    stdStroke.getLineJoin(), stdStroke.getMiterLimit(), null, 0);
            } catch (Exception e) {
                Log.reportException(e);
                if (stdStroke == null) {
                    stdStroke = new BasicStroke(1f);
                }
            }

            BasicStroke generatedDrawingsStroke = new BasicStroke(stdStroke.getLineWidth(), stdStroke.getEndCap(),
                stdStroke.getLineJoin(), stdStroke.getMiterLimit(), DASH_STYLE_GENERATED_DRAWINGS, 0);

            BasicStroke outlineCompletedStroke = new BasicStroke(stdStroke.getLineWidth() * 2, stdStroke.getEndCap(),
                stdStroke.getLineJoin(), stdStroke.getMiterLimit(), null, 0);

            BasicStroke outlineIncompletedStroke = new BasicStroke(stdStroke.getLineWidth(), stdStroke.getEndCap(),
                stdStroke.getLineJoin(), stdStroke.getMiterLimit(), null, 0);

            Color normalColor = savedColor;
            Color palerColor = mParentMfrTemplateFigure.paler(savedColor);

            // Semi-transparent paler color for the guide lines
            Color transparentColor = new Color(palerColor.getRed(), palerColor.getGreen(), palerColor.getBlue(), TRANSPARENT_FACTOR);

            BasicStroke outlineStroke = outlineCompletedStroke;

            // Color and Stroke switch
            if(mParentMfrTemplateFigure.hasSelectionUsedDefaults()){
                outlineStroke = outlineIncompletedStroke;
                normalColor = palerColor;
            }

            // Draw order axis, guides, decorations, outline, so the outline ends up on top.
            if (mDrawing != null) {
                if (mIncludeGuideAxis) {
                    g2.setColor(palerColor);
                    g2.setStroke(stdStroke);
                    g2.draw(makeAxis());
                }

                GeneralPath guides = mDrawing.getGuidePath();
                if (guides != null) {
                    BasicStroke stroke = (mParentMfrTemplateFigure.hasGeneratedDrawings())? generatedDrawingsStroke: stdStroke;
                    g2.setColor(transparentColor);
                    g2.setStroke(stroke);
                    g2.draw(mExtTransform.createTransformedShape(guides));
                }

                GeneralPath decorations = mDrawing.getDecorationPath();
                if (decorations != null) {
                    g2.setColor(normalColor);
                    g2.setStroke(stdStroke);
                    g2.draw(mExtTransform.createTransformedShape(decorations));
                }

                GeneralPath outline = mDrawing.getOutlinePath();
                if (outline != null) {
                    g2.setColor(normalColor);
                    g2.setStroke(outlineStroke);
                    g2.draw(mExtTransform.createTransformedShape(outline));
                }
            }

            int compID = mParentMfrTemplateFigure.getComponentID();
            ProcedureLaterality pLat = mParentMfrTemplateFigure.mTemplate.getProsthesis().getProcedureLaterality();
            // Component 101 draws the head only when both head codes are set, while 702 below
            // needs only the diameter code. Both draw with the caller's original stroke, even when
            // there is no drawing.
            if (compID == 101) {
                g2.setColor(normalColor);
                g2.setStroke(normalStroke);
                g2.draw(makeOffsetGuide());

                if (mParentMfrTemplateFigure.mTemplate.getShowExtras() && mHeadDiamCode != TemplateConstants.DONT_CARE &&
                        mHeadLengthCode != TemplateConstants.DONT_CARE) {
                    // Draw a extra femoral head
                    g2.draw(makeFemoralHead(MeasurementLaterality.getMeasurementLaterality(pLat)));
                }
            }
            if (compID == 702) {
                g2.setColor(normalColor);
                g2.setStroke(normalStroke);
                g2.draw(makeOffsetGuide());
                if (mParentMfrTemplateFigure.mTemplate.getShowExtras() && mHeadDiamCode != TemplateConstants.DONT_CARE) {
                    // Draw a extra femoral head
                    g2.draw(makeFemoralHead(MeasurementLaterality.getMeasurementLaterality(pLat)));
                }
            }

            // Restore original Graphics attributes
            g2.setStroke(savedStroke);
            g.setColor(savedColor);
        }

        /** Make the femoral head arc and update the head center key location */
        private Shape makeFemoralHead(MeasurementLaterality laterality) {
            DPoint p = transformPoint(getFemoralHeadCenter());
            // Diameter in pixels, from millimetres times pixels per millimetre.
            double d = mHeadDiamMeasure * mScale;

            // Alter component keyLocation
            DrawingModel model = mParentMfrTemplateFigure.getVectorPanel().getDrawingModel();

            // Side effect: every draw or bounds call that builds a head moves the model's key
            // location. Any value other than RIGHT writes the left key. This needs the figure to
            // have a vector panel.
            if (laterality == MeasurementLaterality.RIGHT) {
                model.getKeyLocation("FemoralHeadProsthesisCenterRight").setPosition(
                    model.getScaling().iTransform(p));
            } else {
                model.getKeyLocation("FemoralHeadProsthesisCenterLeft").setPosition(
                    model.getScaling().iTransform(p));
            }

            double left = p.x - d/2;
            double top = p.y - d/2;
            double extent = HEAD_ARC_ANGLE;
            double startAng;

            if (!mFlipped) {
                // Centres the 270° arc on (90 ∓ neck angle - outline angle) degrees and leaves a
                // 90° gap opposite. Example, unflipped, neck 10, mAngle 0: start = 80 - 135 = -55,
                // covering -55 to 215.
                startAng = (90 - mNeckAngle) - extent/2 - Math.toDegrees(mAngle);
            } else {
                startAng = (90 + mNeckAngle) - extent/2 - Math.toDegrees(mAngle);
            }
            return new Arc2D.Double(left, top, d, d, startAng, extent, Arc2D.OPEN);
        }

        /** Get femoral head center in MM */
        protected MPoint getFemoralHeadCenter() {
            double headLenX = 0;
            double headLenY = 0;
            if (mHeadLengthCode != TemplateConstants.DONT_CARE) {
                // An int times a double, so there is no integer division. Example: length measure
                // 35 with neck vector (0, 1) moves the centre 3.5 along y.
                headLenX = mHeadLengthMeasure * mNeckVectorX / 10;
                headLenY = mHeadLengthMeasure * mNeckVectorY / 10;
            }
            return new MPoint(mCenterRotRef.x + headLenX, mCenterRotRef.y +
                                                          headLenY);
        }

        /**
         * Read the femoral head dimensions from head records, then build the shape.
         *
         * @param rec TemplateDBRecord object
         * @param sel ProsthesisSpecificRecordSelector object
         */
        private void setOutlineParams(TemplateDBRecord rec, ProsthesisSpecificRecordSelector sel, BodyAxis axis, MeasurementLaterality laterality) {

            // TODO: Return to a more abstract method?
            if (rec instanceof HipJointDBRecord) {
                // Head dimensions are read only for these two cases. Any other record leaves the
                // values from the previous call in place.
                if(rec.getComponentID() == 101){
                    HipProsthesisSpec spec = (HipProsthesisSpec)rec.getProsthesisSpec();
                    mHeadDiamCode = spec.getHeadDiameterCode();
                    mHeadLengthCode = spec.getHeadLengthCode();
                    // The diameter is stored divided by 10. The length is stored raw and divided
                    // by 10 in getFemoralHeadCenter.
                    mHeadDiamMeasure = spec.getHeadDiameterMeasure()/10.0;
                    mHeadLengthMeasure = spec.getHeadLengthMeasure();
                }
            } else if (rec instanceof HipHemiArthroDBRecord) {
                if(rec.getComponentID() == 702){ // the head id
                    ProsthesisSpec spec = rec.getProsthesisSpec();
                    mHeadDiamCode = spec.getField(TemplateConstants.HIPHEMI_HEAD_SIZE_ID); // the field ID for head diameter HEAD_SIZE_CODE
                    mHeadLengthCode = spec.getField(TemplateConstants.HIPHEMI_HEAD_LENGTH_ID); // The field ID for head center offset HEAD_CENTER_OFFSET_CODE
                    mHeadDiamMeasure = spec.getFieldMeasure(TemplateConstants.HIPHEMI_HEAD_SIZE_ID)/10.0;
                    mHeadLengthMeasure = spec.getFieldMeasure(TemplateConstants.HIPHEMI_HEAD_LENGTH_ID);
                }
            }

            setShape(rec, sel, axis, laterality);
        }

        private void setFlip(boolean flipped) {
            if (mFlipped != flipped) {
                mFlipped = flipped;
                makeExtTransform();
            }
        }

        /**
         * Apply the current transform to a given point and return the result.
         *
         * @param point point to be transformed.
         * @return transformed point
         */
        protected DPoint transformPoint(MPoint point) {
            // This mirrors only the screen offset, scale and rotation of mExtTransform. The origin
            // and child offsets are not applied, so the axis, head centre and offset guide are
            // placed relative to the reference point alone. Example, unflipped, mAngle 0, scale 2:
            // (10, 5) maps to (offset.x - 20, offset.y - 10). Flipped, it maps to (offset.x + 20,
            // offset.y - 10).
            if (!mFlipped) {
                return  new DPoint(
                        -point.x * mScaleCos + point.y * mScaleSin + mOffset.x,
                         -point.y * mScaleCos - point.x * mScaleSin + mOffset.y);
            } else {
                // Flip over x axis, then apply normal transform
                return new DPoint(
                        point.x * mScaleCos + point.y * mScaleSin + mOffset.x,
                        -point.y * mScaleCos + point.x * mScaleSin + mOffset.y);
            }
        }

        /**
         * Set the offsets required for graphics based on angle and scale. This includes the cosine and sine components
         * of the product of a standard rotation matrix and the scaling factor.
         */
        private void setTransform() {
            mScaleCos = mScale * Math.cos(mAngle);
            mScaleSin = mScale * Math.sin(mAngle);

            makeExtTransform();
        }

        /**
         * Return a path for the axis line for this outline. The path is only rebuilt when the axis has been marked
         * dirty.
         *
         * @return a path (GeneralPath object) of the axis line for this outline
         */
        private GeneralPath makeAxis() {
            // The cached axis is rebuilt only when the parent's dirty flag is set. Building it
            // clears the flag, including when called from getBounds.
            if (mParentMfrTemplateFigure.mAxisDirty) {
                mAxisPath.reset();

                DPoint axisLo = transformPoint(mLowAxis);
                DPoint axisHi = transformPoint(mHighAxis);

                mAxisPath.moveTo((float)axisLo.x, (float)axisLo.y);
                mAxisPath.lineTo((float)axisHi.x, (float)axisHi.y);

                mParentMfrTemplateFigure.mAxisDirty = false;
            }
            // The same path object is returned every time, so callers must not modify it.
            return mAxisPath;
        }

        /**
         * Return a path from the femoral head center to its mirror point across the component axis.
         *
         * @return a path (GeneralPath object) of the offset guide line for this outline
         */
        private GeneralPath makeOffsetGuide() {
            mOffsetGuidePath.reset();

            MPoint headCenterMM = getFemoralHeadCenter();
            DPoint centerRot = transformPoint(headCenterMM);
            // Mirrors across template x = 0, not across an axis moved by setAxisXOffsetMM. The
            // path is rebuilt on every call.
            DPoint offsetPt = transformPoint(new MPoint(-headCenterMM.x, headCenterMM.y));

            mOffsetGuidePath.moveTo((float)centerRot.x, (float)centerRot.y);
            mOffsetGuidePath.lineTo((float)offsetPt.x, (float)offsetPt.y);

            return mOffsetGuidePath;
        }

        /**
         * Determine which {@code TemplateDBRecord} is currently selected by the {@code ProsthesisTemplate} and use
         * thatobject's {@code ProsthesisSpec} member to build the drawing.
         *
         * @param rec a reference to the {@code TemplateDBRecord} for this outline
         * @param sel {@code ProsthesisSpecificRecordSelector} containing selectable records
         * @param axis {@code BodyAxis} (transverse or coronal)
         */
        private void setShape(TemplateDBRecord rec, ProsthesisSpecificRecordSelector sel, BodyAxis axis, MeasurementLaterality measurementLaterality) {
            MfrTemplateDBRecord record = (MfrTemplateDBRecord) rec;

            mDrawing = record.getDrawing();

            // TODO: Eliminate hard code
            if (record.getProsthesisSpec() instanceof HipProsthesisSpec) {
                MfrTemplateDBRecord stemRec = (MfrTemplateDBRecord) sel.selectRecord(1).getSelectedRecord(axis);

                DebugUtils.println(DranoRaDebugControl.TEMPLATE_POSN, "MfrTemplateFigure.Outline.setShape() stemRec=" + stemRec +
                                                                                        " componentID=" + mParentMfrTemplateFigure.getComponentID());
                // With no stem record the neck vector and centre of rotation keep their previous
                // values. Only component 102 is repositioned, and only when a measurement exists.
                if (null == stemRec) { // If there isn't a stem, then there isn't an extension
                    // If there is an eDefacto measurement for femoral stem length and we are the stem component, use that
                    if(mParentMfrTemplateFigure.getComponentID() == 102){
                        Measurements m = Series.getCurrentSeries().getMeasurements();
                        if (m.isMeasured(StaticMeasurementKey.FEMORAL_STEM_LENGTH_MKEY, measurementLaterality)) {
                            UVector vec = new UVector(0, -m.getMeasurement(StaticMeasurementKey.FEMORAL_STEM_LENGTH_MKEY, measurementLaterality));
                            mParentMfrTemplateFigure.calcDraggable(vec);
                        }
                    }
                } else {
                    // Get the neck angle from the stem and apply to stem and extension
                    HipProsthesisSpec stemSpec  = (HipProsthesisSpec) stemRec.getProsthesisSpec();


                    // Create the neck vector
                    mNeckVectorX = -Math.sin(stemSpec.getNeckAngle());
                    mNeckVectorY = Math.cos(stemSpec.getNeckAngle());
                    DebugUtils.println(DranoRaDebugControl.TEMPLATE_POSN, "MfrTemplateFigure.Outline.setShape() HEAD: ang=" + Math.toDegrees(stemSpec.getNeckAngle()) + " degrees, len=" + stemSpec.getNeckLength() + "mm");

                    // Centre of rotation = neck length times the neck vector. Example: neck angle
                    // π/6 gives the vector (-0.5, 0.866), and a length of 30 gives (-15, 25.98).
                    mCenterRotRef.x = stemSpec.getNeckLength() * mNeckVectorX;
                    mCenterRotRef.y = stemSpec.getNeckLength() * mNeckVectorY;
                    mNeckAngle = Math.toDegrees(stemSpec.getNeckAngle());

                    // Get the stem extension lengths, if available
                    double stemLength = stemSpec.getStemLengthMeasure() / 10.0;

                    TemplateDBRecord extensionRec = sel.selectRecord(103).getSelectedRecord(axis);
                    if ((extensionRec) != null) {
                        HipProsthesisSpec extSpec = (HipProsthesisSpec) extensionRec.getProsthesisSpec();
                        double extensionLengthMM = extSpec.getStemLengthMeasure() / 10.0;
                        stemLength += extensionLengthMM;
                    }
                    // Add the neck area to the total length if we're measuring from arthrotomy
                    if(axis == BodyAxis.TRANSVERSE){ // TODO: Only applicable to TRANSVERSE
                        DebugUtils
                            .println(DranoRaDebugControl.TEMPLATE_POSN,
                                "MfrTemplateFigure.Outline.setShape() adding mNeckVectorY (" + -mCenterRotRef.y + ") to length (" + stemLength
                                    + ") to get " + (stemLength - mCenterRotRef.y));
                        // For TRANSVERSE the neck term subtracted here cancels the one added to
                        // plugDepth, leaving depth = -(stem + extension + gap).
                        stemLength -= mCenterRotRef.y;
                    }
                    // TODO: Make paramater driven, HOT
                    if(mParentMfrTemplateFigure.getComponentID() == 102){ // TODO: Only applicable to component ID 102
                        // If there is an eDefacto measurement for femoral stem length and we are the stem component, use that
                        Measurements m = Series.getCurrentSeries().getMeasurements();
                        // A measured femoral stem length replaces the computed plug depth.
                        // calcDraggable adds the distance between the invariant and movement
                        // handles to the y.
                        if (m.isMeasured(StaticMeasurementKey.FEMORAL_STEM_LENGTH_MKEY, measurementLaterality)) {
                            UVector vec = new UVector(0, -m.getMeasurement(StaticMeasurementKey.FEMORAL_STEM_LENGTH_MKEY, measurementLaterality));
                            mParentMfrTemplateFigure.calcDraggable(vec);
                        } else {
                            double gap = stemSpec.getPlugGapMeasure() / 10.0;
                            // The plug gap comes from the stem spec unless the selector also holds
                            // a record for component 102, whose gap then wins.
                            TemplateDBRecord plugRec = sel.selectRecord(102).getSelectedRecord(axis);
                            if (null != plugRec) {
                                HipProsthesisSpec plugSpec = (HipProsthesisSpec)plugRec.getProsthesisSpec();
                                gap = plugSpec.getPlugGapMeasure() / 10.0;
                            }
                            // Example: stem measure 1200 gives 120 mm, no extension, gap measure
                            // 20 gives 2 mm, centre of rotation y 25.98. Not transverse, so depth
                            // = -(120 + 2 + 25.98) = -147.98.
                            double plugDepth = -(stemLength + gap + mCenterRotRef.y);
                            DebugUtils.println(DranoRaDebugControl.TEMPLATE_POSN, "MfrTemplateFigure.Outline.setShape() PLUG: len=" + stemLength + ", neck=" + mCenterRotRef.y +
                                                                                                    ", gap=" + gap + "mm, depth=" + plugDepth + "mm");
                            mOriginOffsetMM.y = plugDepth;
                        }
                    }

                    // TODO: Make paramater driven, HOT
                    if(mParentMfrTemplateFigure.getComponentID() == 103){ // TODO: Only applicable to component ID 103
                        mOriginOffsetMM.y = stemSpec.getStemExtensionMateDepth();
                    }

                    // TODO: Make paramater driven, HOT
                    if(mParentMfrTemplateFigure.getComponentID() == 100){ // TODO: Only applicable to component ID 100
                        mOriginOffsetMM.y = stemSpec.getSleeveMateDepth();
                        DebugUtils.println(DranoRaDebugControl.TEMPLATE_POSN,
                            "MfrTemplateFigure.setShape() SLEEVE_COMPONENT_ID: spec.getSleeveMateDepth() returns " + mOriginOffsetMM.y);
                    }
                }
            } else if (record.getProsthesisSpec() instanceof HipHemiArthroProsthesisSpec) { // stem component
                // Get the stem specific inforamtion
                MfrTemplateDBRecord stemRec = (MfrTemplateDBRecord) sel.selectRecord(701).getSelectedRecord(axis); // TODO: move hardcode

                if (stemRec != null) {
                    HipHemiArthroProsthesisSpec spec  = (HipHemiArthroProsthesisSpec) stemRec.getProsthesisSpec();
                    double neckAngle = -Math.toRadians(spec.getStemNeckAngle()); // negated for display coordinates

                    // Create the neck vector
                    mNeckVectorX = -Math.sin(neckAngle);
                    mNeckVectorY = Math.cos(neckAngle);

                    double offset = spec.getFieldMeasure(TemplateConstants.HIPHEMI_STEM_OFFSET_ID)/10.0; // The field ID for Head to center distance EDE_DIST = 3202

                    // Set the reference offset from the normal component reference point which allows other parts to properly
                    // register in their respect components.
                    mCenterRotRef.x = (mNeckVectorX < 0.0) ? -offset : offset;
                    // Example: a stem neck angle of 45 gives neckAngle -π/4 and a neck vector x of
                    // +0.707, so x = +offset. tan(π + π/4) = 1, so y = offset. An offset measure
                    // of 400 gives a centre of (40, 40).
                    mCenterRotRef.y = (mCenterRotRef.x / Math.tan(Math.PI - neckAngle));
                    mNeckAngle = Math.toDegrees(neckAngle);
                    DebugUtils.println(DranoRaDebugControl.TEMPLATE_POSN, "MfrTemplateFigure.setShape() HipHemiArthroProsthesisSpec neckAng=" + mNeckAngle + ", offset=" + offset + ", y=" + mCenterRotRef.y);
                }
            } else if (record.getProsthesisSpec() instanceof KneeProsthesisSpec) {
                // Get the Tibial Stem specific inforamtion
                KneeProsthesisSpec spec  = (KneeProsthesisSpec) record.getProsthesisSpec();
                DebugUtils.println(DranoRaDebugControl.TEMPLATE_POSN, "MfrTemplateFigure.setShape() KNEE");

                // Handle Y axis offset
                mOriginOffsetMM.y = spec.getTibialInsertJumpMeasure()/10.0;
                DebugUtils.println(DranoRaDebugControl.TEMPLATE_POSN, "   mOriginOffsetX=" + mOriginOffsetMM.x + "mm, mOriginOffsetY=" + mOriginOffsetMM.y + "mm");

                // Handle X offset
                // TODO: Determine X offset factor -- do we need to check procedure side or left/right?
                // TODO: Implement handling of which axis to use from axis=BodyAxis???
                int anteriorJump = spec.getAnteriorJumpMeasure();
                // DONT_CARE marks an absent value, and the x offset is then left unchanged. The
                // force-flip flag picks the sign.
                if (anteriorJump != TemplateConstants.DONT_CARE) {
                    if (rec.getForceFlip()) {
                        mOriginOffsetMM.x = anteriorJump/10.0;
                    } else {
                        mOriginOffsetMM.x = -(anteriorJump/10.0);
                    }
                    DebugUtils.println(DranoRaDebugControl.TEMPLATE_POSN, "      measurementLaterality=" + measurementLaterality + ", procedureSide=" + rec.getProcedureLaterality() + ", forceFlip=" + rec.getForceFlip());
                    DebugUtils.println(DranoRaDebugControl.TEMPLATE_POSN, "   anteriorJump=" + anteriorJump/10.0 + "mm, new mOriginOffsetX = " + mOriginOffsetMM.x + "mm");
                }
            } else if (record.getProsthesisSpec() instanceof ElbowRsfProsthesisSpec) {
                // Ensure we are on one of the Elbow spec components
                if (mParentMfrTemplateFigure.getComponentID() == 310 || mParentMfrTemplateFigure.getComponentID() == 320) {
                    boolean isProximalNotDistal = (mParentMfrTemplateFigure.getComponentID() == 310);

                    // Clear the offset before applying the mate point
                    mOriginOffsetMM.setLocation(0, 0);

                    // Get the appropriate stem specific inforamtion
                    int bodyID = (isProximalNotDistal) ? 311 : 322;
                    MfrTemplateDBRecord stemRec = (MfrTemplateDBRecord) sel.selectRecord(bodyID).getSelectedRecord(axis);
                    DebugUtils.println(DranoRaDebugControl.TEMPLATE_POSN, "MfrTemplateFigure.Outline.setShape() stemRec=" + stemRec + " componentID=" + mParentMfrTemplateFigure.getComponentID());
                    if (null != stemRec) {
                        ElbowRsfProsthesisSpec spec  = (ElbowRsfProsthesisSpec) stemRec.getProsthesisSpec();
                        MPoint stemMatePoint = isProximalNotDistal ? spec.getProximalHeadMatePoint() : spec.getDistalHeadMatePoint();

                        // Set offset based on mate points, the y offest is in the wrong cord system
                        mOriginOffsetMM.setLocation(stemMatePoint.x, -(stemMatePoint.y));
                    }
                    // Offset the children by the head length along the y axis
                    ElbowRsfProsthesisSpec headSpec  = (ElbowRsfProsthesisSpec) record.getProsthesisSpec();
                    int headLenMM10 = (isProximalNotDistal) ? headSpec.getFieldMeasure(TemplateConstants.ELBOW_RSF_PROX_HEAD_OFFSET_ID) : headSpec.getFieldMeasure(TemplateConstants.ELBOW_RSF_DIST_HEAD_OFFSET_ID);
                    // Example: a head length measure of 120 shifts the children to (0, -12).
                    mChildOffsetMM.setLocation(0, -(headLenMM10/10.0));
                }
            } else if (record.getProsthesisSpec() instanceof TraumaProsthesisSpec){
                // Takes effect only when mExtTransform is next rebuilt. Nothing here rebuilds it.
                mComponentRotation = Math.PI;
            }
        }

        /**
         * Rebuild the transform from template millimeters to display coordinates.
         */
        private void makeExtTransform() {
            // Points pass through these steps in the reverse of call order: child offset, child
            // angle, component rotation, minus the origin offset, rotation, scale, then screen
            // offset. When flipped, the x scale turns positive and the rotation sign reverses. The
            // first three steps must stay equal to transformPoint.
            mExtTransform = new AffineTransform();
            mExtTransform.translate(mOffset.x, mOffset.y);

            double rotation;
            if (!mFlipped) {
                mExtTransform.scale(-mScale, -mScale);
                rotation = mAngle;
            } else {
                mExtTransform.scale(mScale, -mScale);
                rotation = -mAngle;
            }
            mExtTransform.rotate(rotation);

            mExtTransform.translate(-mOriginOffsetMM.getX(), -mOriginOffsetMM.getY());
            mExtTransform.rotate(mComponentRotation);
            mExtTransform.rotate(mChildAngle);
            mExtTransform.translate(mChildOffsetMM.getX(), mChildOffsetMM.getY());
        }

        /**
         * Returns a Shape object that is a closed contour representative of the outline of a template.
         *
         * @return a graphic Shape object that is a closed contour outline of what is presumed to be a template overlay.
         */
        private Shape getClosedOutlinePath() {
            GeneralPath outline;

            // Only the hot zone path decides the closed outline used for bounds. With no hot zone
            // the outline is an empty path.
            GeneralPath drawing = mDrawing.getHotZonePath();
            if (drawing != null) {
                List<PathSeg> segments = getSegments(drawing);
                outline = buildClosedPaths(segments);
            } else {
                outline = new GeneralPath();
            }

            return outline;
        }

        /**
         * Split a transformed drawing into its subpaths.
         *
         * @param drawing a GeneralPath drawing object
         * @return one segment per subpath, with its start and end points
         */
        private List<PathSeg> getSegments(GeneralPath drawing) {
            List<PathSeg> segments = new ArrayList<PathSeg>();

            GeneralPath currSeg = null;
            float startX = 0;
            float startY = 0;
            float endX = 0;
            float endY = 0;
            float coords[] = new float[6];

            // Iterating through mExtTransform puts every segment in display coordinates, the units
            // TOLERANCE is measured in.
            PathIterator i = drawing.getPathIterator(mExtTransform);
            while (!i.isDone()) {
                int type = i.currentSegment(coords);
                switch (type) {
                    case PathIterator.SEG_MOVETO:
                        if (currSeg != null) {
                            segments.add(new PathSeg(currSeg, startX, startY, endX, endY));
                        }
                        currSeg = new GeneralPath();
                        currSeg.moveTo(coords[0], coords[1]);
                        startX = coords[0];
                        startY = coords[1];
                        endX = startX;
                        endY = startY;
                        break;
                    case PathIterator.SEG_LINETO:
                        currSeg.lineTo(coords[0], coords[1]);
                        endX = coords[0];
                        endY = coords[1];
                        break;
                    case PathIterator.SEG_QUADTO:
                        currSeg.quadTo(coords[0], coords[1], coords[2], coords[3]);
                        endX = coords[2];
                        endY = coords[3];
                        break;
                    case PathIterator.SEG_CUBICTO:
                        currSeg.curveTo(coords[0], coords[1], coords[2], coords[3], coords[4], coords[5]);
                        endX = coords[4];
                        endY = coords[5];
                        break;
                    // Close markers are dropped. Every subpath is treated as open from its moveTo
                    // to its last point, and buildClosedPaths closes the joined result.
                    case PathIterator.SEG_CLOSE:
                        break;
                    default:
                        throw new IllegalStateException("Unknown type code in path (" + type + ")");
                }
                i.next();
            }

            // Adds the final subpath, which has no following moveTo to flush it.
            if (currSeg != null) {
                segments.add(new PathSeg(currSeg, startX, startY, endX, endY));
            }

            return segments;
        }

        /**
         * Join segments whose end points meet (exactly, or within the tolerance) into closed paths.
         *
         * @param segments the segments to join; the list is emptied
         * @return the closed paths
         */
        private GeneralPath buildClosedPaths(List<PathSeg> segments) {
            // Chains the segments greedily into closed outlines. The first remaining segment
            // becomes `main`. Each pass first joins every segment whose end point exactly equals
            // an open end of `main`, comparing floats with ==. The order of tests is: main end to
            // curr start, main end to curr end (reversed), main start to curr end, main start to
            // curr start (reversed). The list is emptied, and empty input gives an empty path.
            GeneralPath closedPaths = new GeneralPath();

            PathSeg main = null;

            while (segments.size() > 0) {
                if (main == null) {
                    main = segments.remove(0);
                }

                boolean changesMade = false;

                for (Iterator<PathSeg> i = segments.iterator(); i.hasNext(); ) {
                    PathSeg curr = i.next();
                    if (curr.getStartX() == main.getEndX() &&
                            curr.getStartY() == main.getEndY()) {
                        main.append(curr, NORMAL_PATH);
                        i.remove();
                        changesMade = true;
                    } else if (curr.getEndX() == main.getEndX() &&
                            curr.getEndY() == main.getEndY()) {
                        main.append(curr, REVERSE_PATH);
                        i.remove();
                        changesMade = true;
                    } else if (curr.getEndX() == main.getStartX() &&
                            curr.getEndY() == main.getStartY()) {
                        main.prepend(curr, NORMAL_PATH);
                        i.remove();
                        changesMade = true;
                    } else if (curr.getStartX() == main.getStartX() &&
                            curr.getStartY() == main.getStartY()) {
                        main.prepend(curr, REVERSE_PATH);
                        i.remove();
                        changesMade = true;
                    }
                }

                // Runs only when no exact join happened in the pass. The distance is Manhattan
                // (|dx| + |dy|) in the display units produced by mExtTransform, so whether a gap
                // of a given size in millimetres is bridged depends on the current scale.
                if (!changesMade) {
                    // Compensate for "truly close" paths
                    for (Iterator<PathSeg> i = segments.iterator(); i.hasNext(); ) {
                        PathSeg curr = i.next();
                        double dist;

                        dist = Math.abs(main.getEndX() - curr.getStartX()) +
                                Math.abs(main.getEndY() - curr.getStartY());
                        // Example: main ends at (10, 10) and curr starts at (11, 10.5). The
                        // distance is 1.5, which is below TOLERANCE, so the two are joined. A
                        // start at (11.5, 10.6) gives 2.1 and is not joined. The join bridges the
                        // gap with a straight line.
                        if (dist < TOLERANCE) {
                            main.append(curr, NORMAL_PATH);
                            i.remove();
                            changesMade = true;
                            // Only one near-join per pass. The break leaves the iterator before
                            // the next exact pass runs against the new end points.
                            break;
                        }

                        dist = Math.abs(main.getEndX() - curr.getEndX()) +
                                Math.abs(main.getEndY() - curr.getEndY());
                        // Are the main end and curr end "very close" ?
                        if (dist < TOLERANCE) {
                            main.append(curr, REVERSE_PATH);
                            i.remove();
                            changesMade = true;
                            break;
                        }

                        dist = Math.abs(main.getStartX() - curr.getEndX()) +
                                Math.abs(main.getStartY() - curr.getEndY());
                        // Are the main start and curr end "very close" ?
                        if (dist < TOLERANCE) {
                            main.prepend(curr, NORMAL_PATH);
                            i.remove();
                            changesMade = true;
                            break;
                        }

                        dist = Math.abs(main.getStartX() - curr.getStartX()) +
                                Math.abs(main.getStartY() - curr.getStartY());
                        // Are the main start and curr start "very close" ?
                        if (dist < TOLERANCE) {
                            main.prepend(curr, REVERSE_PATH);
                            i.remove();
                            changesMade = true;
                            break;
                        }
                    }

                    // Nothing touches `main` any more, so it is closed as its own outline and the
                    // next remaining segment starts a fresh chain.
                    if (!changesMade) {
                        GeneralPath path = main.getPath();
                        path.closePath();
                        closedPaths.append(path, false);
                        main = null;
                    }
                }
            }

            // Reached when the last join emptied the list while `main` was still open.
            if (main != null) {
                GeneralPath path = main.getPath();
                path.closePath();
                closedPaths.append(path, false);
            }

            return closedPaths;
        }
    }

    /**
     * Build a path that traces the given path backwards.
     *
     * @param path the path to reverse
     * @return the reversed path
     */
    private static GeneralPath reversePath(GeneralPath path) {
        int pathSize = 0;
        AffineTransform ident = new AffineTransform();

        float[] coords = new float[6];
        PathIterator i = path.getPathIterator(ident);
        while (!i.isDone()) {
            pathSize++;
            i.next();
        }

        PathElement[] elements = new PathElement[pathSize];
        i = path.getPathIterator(ident);
        int pos = 0;
        while (!i.isDone()) {
            int type = i.currentSegment(coords);
            elements[pos++] = new PathElement(type, coords);
            i.next();
        }

        boolean pathStarted = false;
        boolean isClosed = false;
        GeneralPath reversed = new GeneralPath();

        // Walks from the last element down to index 1. Each element is redrawn toward the end
        // point of the one before it, so element 0, the opening moveTo, only supplies the final
        // point. Example: M A, L B, L C becomes M C, L B, L A. A path of a single element gives an
        // empty result.
        for (pos = pathSize - 1; pos > 0; pos--) {
            PathElement curr = elements[pos];

            if (!pathStarted &&
                    curr.getType() != PathIterator.SEG_CLOSE) {
                reversed.moveTo(curr.getEndX(), curr.getEndY());
                pathStarted = true;
            }

            float endX = 0;
            float endY = 0;
            if (elements[pos - 1].getType() != PathIterator.SEG_CLOSE) {
                endX = elements[pos - 1].getEndX();
                endY = elements[pos - 1].getEndY();
            }
            switch (curr.getType()) {
                case PathIterator.SEG_CLOSE:
                    isClosed = true;
                    break;
                case PathIterator.SEG_CUBICTO:
                    // The two control points swap order so the reversed cubic traces the same
                    // curve.
                    reversed.curveTo(curr.getCoords()[2], curr.getCoords()[3], curr.getCoords()[0],
                        curr.getCoords()[1], endX, endY);
                    break;

                case PathIterator.SEG_LINETO:
                    reversed.lineTo(endX, endY);
                    break;

                case PathIterator.SEG_MOVETO:
                    // A moveTo inside the path ends the reversed subpath. If that subpath had been
                    // closed, its close is re-emitted, and the next element starts a new moveTo.
                    if (isClosed) {
                        reversed.closePath();
                        isClosed = false;
                        pathStarted = false;
                    }
                    break;

                case PathIterator.SEG_QUADTO:
                    reversed.quadTo(curr.getCoords()[0], curr.getCoords()[1], endX, endY);
                    break;

                default:
                    throw new IllegalStateException(
                        "MfrTemplateFigure.reversePath() unknown segment type=" + curr.getType());
            }
        }

        return reversed;
    }

    /**
     * A single path element: its segment type and a copy of its coordinates.
     */
    private static class PathElement {
        private int mType;
        private float[] mCoords;

        public PathElement(int type, float[] coords) {
            mType = type;
            mCoords = new float[6];
            // Copies the coordinates because currentSegment overwrites the same array on every
            // call.
            System.arraycopy(coords, 0, mCoords, 0, mCoords.length);
        }

        public float[] getCoords() {
            return mCoords;
        }

        public int getType() {
            return mType;
        }

        public float getEndX() {
            switch (mType) {
                case PathIterator.SEG_CLOSE:
                    return 0;
                case PathIterator.SEG_LINETO:
                    return mCoords[0];
                case PathIterator.SEG_MOVETO:
                    return mCoords[0];
                case PathIterator.SEG_QUADTO:
                    return mCoords[2];
                case PathIterator.SEG_CUBICTO:
                    return mCoords[4];
                default:
                    throw new IllegalStateException(
                        "MfrTemplateFigure$PathElement.getEndX() unknown element type: " + mType);
            }
        }

        public float getEndY() {
            switch (mType) {
                case PathIterator.SEG_CLOSE:
                    return 0;
                case PathIterator.SEG_LINETO:
                    return mCoords[1];
                case PathIterator.SEG_MOVETO:
                    return mCoords[1];
                case PathIterator.SEG_QUADTO:
                    return mCoords[3];
                case PathIterator.SEG_CUBICTO:
                    return mCoords[5];
                default:
                    throw new IllegalStateException(
                        "MfrTemplateFigure$PathElement.getEndY() unknown element type: " + mType);
            }
        }
    }

    /**
     * An open path segment with its start and end points.
     */
    private static class PathSeg {
        private float mStartX;
        private float mStartY;
        private float mEndX;
        private float mEndY;
        private GeneralPath mPath;

        public PathSeg(GeneralPath segPath, float startX, float startY, float endX, float endY) {
            mPath = segPath;
            mStartX = startX;
            mStartY = startY;
            mEndX = endX;
            mEndY = endY;
        }

        @Override
        public String toString() {
            return "<" + mStartX + "," + mStartY + " - " + mEndX + "," + mEndY + ">";
        }

        public float getStartX() {
            return mStartX;
        }

        public float getStartY() {
            return mStartY;
        }

        public float getEndX() {
            return mEndX;
        }

        public float getEndY() {
            return mEndY;
        }

        public GeneralPath getPath() {
            return mPath;
        }

        /**
         * Connect another segment to the end of this one.
         *
         * @param newEnd the segment to connect
         * @param direction NORMAL_PATH or REVERSE_PATH
         */
        public void append(PathSeg newEnd, int direction) {
            switch (direction) {
                case NORMAL_PATH:
                    // With connect=true the appended path's opening moveTo becomes a lineTo, so
                    // the join stays one subpath and a later closePath returns to the chain's
                    // first start.
                    mPath.append(newEnd.getPath(), true);
                    mEndX = newEnd.getEndX();
                    mEndY = newEnd.getEndY();
                    break;

                case REVERSE_PATH:
                    mPath.append(reversePath(newEnd.getPath()), true);
                    mEndX = newEnd.getStartX();
                    mEndY = newEnd.getStartY();
                    break;

                default:
                    throw new IllegalArgumentException("MfrTemplateFigure.PathSeg.append( " + direction +
                            ") unknown direction code.");
            }
        }

        /**
         * Connect another segment to the start of this one.
         *
         * @param newStart the segment to connect
         * @param direction NORMAL_PATH or REVERSE_PATH
         */
        public void prepend(PathSeg newStart, int direction) {
            GeneralPath replacement;

            switch (direction) {
                case NORMAL_PATH:
                    replacement = newStart.getPath();
                    // Builds into newStart's own path object. That segment has already been taken
                    // out of the list by the caller.
                    replacement.append(mPath, true);
                    mPath = replacement;
                    mStartX = newStart.getStartX();
                    mStartY = newStart.getStartY();
                    break;

                case REVERSE_PATH:
                    // The reversed copy begins where newStart ended, so that end becomes this
                    // segment's new start.
                    replacement = reversePath(newStart.getPath());
                    replacement.append(mPath, true);
                    mPath = replacement;
                    mStartX = newStart.getEndX();
                    mStartY = newStart.getEndY();
                    break;

                default:
                    throw new IllegalArgumentException("MfrTemplateFigure.PathSeg.prepend( " + direction +
                            ") unknown direction code.");
            }
        }
    }
}
