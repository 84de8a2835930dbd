/*
 * Overlays one vertebra on a templating view as a superior edge, an inferior edge, or both, each
 * with perpendicular end bars, plus a centroid handle, a text label, and a separate set of three
 * lines shown when the spine model's display style is 1002. Corner positions come from a SpinalTap
 * or a default user point supplier in moveToRecommendedPosition. That method runs when handles are
 * initialised, and again on the next setDerived after update accepts a vertebra ID change.
 * setDerived then recomputes every dependent handle (end bar tips, centroid, label, Nash lines)
 * from the corner handles, while createCurrentFigureList and makeBoundary pick figures and hit
 * shapes by mDisplayStyle. The label is shifted by one label width per earlier vertebra that the
 * nested listener reports as colliding; that listener is registered with the spine model when
 * first needed and unregistered in dispose.
 */
package com.dranora.ortho.spine.wizard;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.display.api.DrawingModel;
import com.dranora.display.api.Scaling;
import com.dranora.env.typelists.Orientation;
import com.dranora.env.typelists.Species;
import com.dranora.env.typelists.VertebraID;
import com.dranora.env.typelists.XrayView;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.gui.propertiesdialog.ItemPropertiesContainer;
import com.dranora.gui.propertiesdialog.ItemPropertiesList;
import com.dranora.gui.propertiesdialog.types.BooleanPropertyType;
import com.dranora.gui.propertiesdialog.types.VertebraIDPropertyType;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.AbstractLabelFigure;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.figure.PolygonFigure;
import com.dranora.ortho.figure.TextNoteFigure;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.IdenticalPointsException;
import com.dranora.ortho.geometry.ParallelLinesException;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.help.context.HelpContextElementID;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.DisplayListItem;
import com.dranora.ortho.overlay.DisplayListItemProperties;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.overlay.RebuildWidgetsRequest;
import com.dranora.ortho.overlay.widget.BasicWidget;
import com.dranora.ortho.overlay.widget.WidgetProperties;
import com.dranora.ortho.series.KeyLocations;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.spine.PointObserverRegister;
import com.dranora.ortho.spine.SpinalTap;
import com.dranora.ortho.spine.SpineModel;
import com.dranora.ortho.spine.SpineUtils;
import com.dranora.ortho.spine.UnsupportedKeyException;
import com.dranora.ortho.spine.UserPointSupplier;
import com.dranora.ortho.spine.collision.CollisionListener;
import com.dranora.util.DebugUtils;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.TreeSet;

/**
 * <code>BasicVertebraWidget</code> is an implementation of the
 * <code>VertebraWidget</code> interface.
 */
public final class BasicVertebraWidget extends BasicWidget implements VertebraWidget, Observer {

    /**
     * Message, title and option strings for the change-vertebra confirmation dialog shown from
     * update.
     */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.spine.wizard.ResBundle");

    /**
     * Shared zero-length result returned by getDragHandleIDs, so the smash toe style allocates
     * nothing per hit test.
     */
    private static final int[] EMPTY_INT_ARRAY = new int[0];

    // All handles
    // Handles 0..4 are for the superior + inferior template
    private static final int NUM_STD_HANDLES = 4;

    /**
     * Offsets into mHandleIDs for the four end bar tips; setDerived places 5 and 6 perpendicular
     * off superior corners 0 and 1, and 7 and 8 off inferior corners 2 and 3, and these handles
     * stay hidden.
     */
    private static final int SUPERIOR_LEFT_EDGE = 5;
    private static final int SUPERIOR_RIGHT_EDGE = 6;
    private static final int INFERIOR_LEFT_EDGE = 7;
    private static final int INFERIOR_RIGHT_EDGE = 8;
    /**
     * Offset of the hidden handle the label figure is anchored to; setDerived moves it, not the
     * user.
     */
    private static final int LABEL_HANDLE_INDEX = 9;

    // handle indices for the smash toe major and minor axis
    private static final int NASH_LEFT_TOP_HANDLE_INDEX = 10;
    /**
     * Ends of the left, centre and right lines set by setNashMoeDerived; left and right ends come
     * from opposite signed distances along the perpendiculars, so which screen side each lands on
     * depends on the centre line's direction.
     */
    private static final int NASH_LEFT_BOTTOM_HANDLE_INDEX = 11;
    private static final int NASH_CENTER_TOP_HANDLE_INDEX = 12;
    private static final int NASH_CENTER_BOTTOM_HANDLE_INDEX = 13;
    private static final int NASH_RIGHT_TOP_HANDLE_INDEX = 14;
    private static final int NASH_RIGHT_BOTTOM_HANDLE_INDEX = 15;

    /**
     * Total handle slots reported by getHandleCount, so every offset constant above must stay
     * below 16.
     */
    private static final int NUM_HANDLES = 16;

    /**
     * End bar length in millimetres, used only when the scaling reports calibrated status 3;
     * otherwise setDerived falls back to one sixth of the edge length.
     */
    private static final int ENDBARS_MM = 7;

    /** Screen positions used to look up keys in the user point suppliers */
    private static final int TOP_LEFT = 100;
    /**
     * Position codes passed to getUSP_ID; they are not handle offsets and are turned into spine
     * point keys according to the current X-ray view.
     */
    private static final int TOP_RIGHT = 101;
    private static final int BOTTOM_LEFT = 102;
    private static final int BOTTOM_RIGHT = 103;

    /** The TemplatingView that hosts this VertebraWidget */
    private transient TemplatingView mView;

    /** The current vertebra ID */
    private transient VertebraID mVertID;

    /**
     * Figure lists built lazily by initialiseFigureList and chosen between by
     * createCurrentFigureList.
     */
    private transient List<Figure> mSuperiorFigures;
    private transient List<Figure> mInferiorFigures;
    private transient List<Figure> mNashFigures;

    /**
     * Which edges are shown: 2 shows only the superior edge, 1 only the inferior edge, and any
     * other value both edges plus the shading polygon; moveToRecommendedPosition rewrites it from
     * the edges the point supplier can provide.
     */
    private transient int mDisplayStyle;

    /**
     * Stroked hit shapes of each edge from the latest makeBoundary; getDragHandleIDs tests them,
     * and each stays null until a boundary has been made with that edge displayed.
     */
    private transient Shape mSuperiorBounds;
    private transient Shape mInferiorBounds;

    /**
     * Single label shared by every display style; its width drives the overlap offset in
     * setDerived.
     */
    private transient AbstractLabelFigure mLabelFig;

    /**
     * Translucent polygon across the four corners, shown only when both edges are displayed.
     */
    private transient Figure mShadingFigure;

    /**
     * Set when figures are rebuilt or the widget is repositioned, so the next setDerived
     * re-applies handle visibility for the current style.
     */
    private transient boolean mHandleVisabilityRenewNeeded;

    /**
     * Set by update after an accepted ID change; the next setDerived consumes it through
     * moveToRecommendedPosition, which clears it.
     */
    private transient boolean mMoveToRecommendedPositionNeeded;

    /**
     * When true, the next moveToRecommendedPosition keeps the current corner positions of the
     * displayed edges instead of copying model points; it is reset after one use.
     */
    private transient boolean mKeepPreviousPosition;

    /**
     * Properties of the linked SpinalTap's vertebra, or null when none is linked; when present
     * they supply the lock state and extra entries for the properties list.
     */
    private transient ItemPropertiesContainer mSpinalTapItemPropertiesContainer;

    /**
     * Vertebra used to pick default points while mVertID is NOT_SET, through the offset supplier
     * when the flag below is set.
     */
    private transient VertebraID mDefaultPosition = VertebraID.NOT_SET;
    private transient boolean mOffSetDefaultPosition;

    /**
     * Host callback for rebuilding widgets, used after an ID change and by the collision listener;
     * it may be absent.
     */
    private transient RebuildWidgetsRequest mRebuildWidgetsRequest;

    /**
     * Created on first use by getVertebraCollisionListener and held until dispose so it can be
     * unregistered.
     */
    private transient VertebraCollisionListener mVertebraCollisionListener;

    /**
     * Uses style 0, which shows both edges, and lets the model place the handles.
     */
    public BasicVertebraWidget(VertebraID vertID, TemplatingView view) {
        this(vertID, view, 0);
    }

    /**
     * Construct a <code>BasicVertebraWidget</code>.
     *
     * @param vertID          The vertebra this widget represents
     * @param view            The TemplatingView this VertebraWidget is on
     * @param requestedStyle  The style requested
     */
    public BasicVertebraWidget(VertebraID vertID, TemplatingView view, int requestedStyle) {
        this(vertID, view, requestedStyle, false);
    }

    /**
     * Shows both edges; the flag decides whether the first placement keeps handle positions
     * instead of taking model points.
     */
    public BasicVertebraWidget(VertebraID vertID, TemplatingView view, boolean keepInitialPosition) {
        this(vertID, view, 0, keepInitialPosition);
    }

    /**
     * Only stores state; handles and figures come later, when the base class calls
     * initialiseWidgetHandles and createCurrentFigureList.
     */
    public BasicVertebraWidget(VertebraID vertID, TemplatingView view, int requestedStyle, boolean keepInitialPosition) {
        super();

        mVertID = vertID;
        mDisplayStyle = requestedStyle;
        mKeepPreviousPosition = keepInitialPosition;
        mView = view;
    }

    public VertebraID getVertebraID() {
        return mVertID;
    }

    public void setRebuildWidgetsRequest(RebuildWidgetsRequest rebuildWidgetsRequest) {
        mRebuildWidgetsRequest = rebuildWidgetsRequest;
    }

    /**
     * Only replaces the stored ID; unlike an edit made through the properties, it neither
     * repositions the handles nor refreshes the label.
     */
    public void setVertebraID(VertebraID id) {
        mVertID = id;
    }

    public void setDefaultPosition(VertebraID id) {
        mDefaultPosition = id;
    }

    /**
     * Chooses the offset default supplier in getDefaultUserPointSupplier; it has effect only while
     * the vertebra ID is NOT_SET.
     */
    public void setOffSetDefaultPosition(boolean offset) {
        mOffSetDefaultPosition = offset;
    }

    public boolean isOffSetDefaultPosition() {
        return mOffSetDefaultPosition;
    }

    /**
     * Perform clean up.
     *
     * <p>Nullify all concrete references; this is overkill but forces extreme cleanup in as GC'able
     * state as possible.
     */
    @Override
    public void dispose() {
        super.dispose();
        // The listener is unregistered before mView is cleared because the spine model is looked
        // up from the view.
        if (mView != null && mVertebraCollisionListener != null) {
            SpineModel model = SpineUtils.getSpineModel(mView);
            model.unregisterCollisionListener(mView, mVertebraCollisionListener);
            mVertebraCollisionListener.dispose();
            mVertebraCollisionListener = null;
        }
        mView = null;
        mVertID = null;
        mSuperiorBounds = null;
        mInferiorBounds = null;
        mSpinalTapItemPropertiesContainer = null;
        mRebuildWidgetsRequest = null;

        // Figure lists are emptied before their references are dropped, and the label figure is
        // disposed separately.
        DisposeUtils.clearCollection(mSuperiorFigures);
        mSuperiorFigures = null;

        DisposeUtils.clearCollection(mInferiorFigures);
        mInferiorFigures = null;

        DisposeUtils.dispose(new MTLDisposable[] {mLabelFig});
        mLabelFig = null;
    }

    /**
     * Lazily creates and registers the listener. The notify flag is raised only after
     * registration, so a collision report delivered during registration records the IDs without
     * requesting a rebuild.
     */
    private VertebraCollisionListener getVertebraCollisionListener() {
        if (mVertebraCollisionListener == null) {
            mVertebraCollisionListener = new VertebraCollisionListener(this);
            SpineModel model = SpineUtils.getSpineModel(mView);
            model.registerCollisionListener(mView, mVertebraCollisionListener);

            // from now on collision changes trigger a widget update
            mVertebraCollisionListener.mNotifyChange = true;
        }
        return mVertebraCollisionListener;
    }

    /**
     * Recomputes every dependent handle from the corner handles whenever the widget's handles
     * change. A pending reposition runs first because it can move corners and change
     * mDisplayStyle; visibility is reset after it so that it matches the new style.
     */
    @Override
    public void setDerived(Handle[] handles) {
        // If widget handles need to move to recommended positions
        if (mMoveToRecommendedPositionNeeded) {
            moveToRecommendedPosition(handles);
            mHandleVisabilityRenewNeeded = true;
        }

        // Handle any visibility changes needed
        if (mHandleVisabilityRenewNeeded) {
            resetHandleVisibility(handles);
        }

        // Allow 7mm barlengths
        Scaling sm = handles[mHandleIDs[0]].getScaling();
        // End bar length in user units; it stays NaN unless calibrated. Otherwise it comes from
        // the first displayed edge only, so with both edges shown the inferior bars reuse the
        // superior length.
        double endBarU = Double.NaN;
        int status = sm.getCalibratedStatus();
        if (status == 3) {
            endBarU = sm.mmToUsr(ENDBARS_MM);
        }

        // If we are displaying the superior edge template
        UPoint defaultLabelPosition = null;


        UPoint V_cs_superiorleft_U = null;
        UPoint V_cs_superiorright_U = null;
        if (mDisplayStyle == 2 || mDisplayStyle == 0) {
            // Position superior edge endbars
            // Find endbar lengths from user point distance (or 7mm if
            // calibrated)

            V_cs_superiorleft_U =
                    handles[mHandleIDs[0]].getUserPoint();
            V_cs_superiorright_U =
                    handles[mHandleIDs[1]].getUserPoint();
            UPoint superiorLeftEdge = V_cs_superiorleft_U;
            UPoint superiorRightEdge = V_cs_superiorright_U;

            // A zero-length edge has no direction, so its end bar tips stay on the corners.
            // Example: uncalibrated corners 60 units apart give bars of 10 units at a right angle
            // to the edge.
            if (V_cs_superiorleft_U.distance(V_cs_superiorright_U) > 0) {
                if (Double.isNaN(endBarU)) {
                    endBarU =
                            V_cs_superiorleft_U.distance(
                                    V_cs_superiorright_U)
                                    / 6;
                }
                // Get endbar corner positions
                double superiorAngle =
                        V_cs_superiorleft_U.angle(V_cs_superiorright_U);
                superiorLeftEdge =
                        V_cs_superiorleft_U.polarPoint(
                                superiorAngle + Figure.RIGHT_ANGLE, endBarU);
                superiorRightEdge =
                        V_cs_superiorright_U.polarPoint(
                                superiorAngle + Figure.RIGHT_ANGLE, endBarU);
            }
            // Set end bar positions
            handles[mHandleIDs[SUPERIOR_LEFT_EDGE]].setUserPoint(superiorLeftEdge);
            handles[mHandleIDs[SUPERIOR_RIGHT_EDGE]].setUserPoint(superiorRightEdge);

            // Provisional label anchor; the inferior branch overrides it when both edges are
            // shown, and the label logic below may replace it again.
            defaultLabelPosition = V_cs_superiorleft_U;
        }

        // If we are displaying the inferior edge template
        UPoint V_cs_inferiorleft_U = null;
        UPoint V_cs_inferiorright_U = null;
        if (mDisplayStyle == 1 || mDisplayStyle == 0) {
            // Position inferior edge endbars
            // Find endbar lengths from user point distance (or 7mm if
            // calibrated)
            V_cs_inferiorleft_U =
                    handles[mHandleIDs[2]].getUserPoint();
            V_cs_inferiorright_U =
                    handles[mHandleIDs[3]].getUserPoint();
            UPoint inferiorLeftEdge = V_cs_inferiorleft_U;
            UPoint inferiorRightEdge = V_cs_inferiorright_U;

            if (V_cs_inferiorleft_U.distance(V_cs_inferiorright_U) > 0) {
                if (Double.isNaN(endBarU)) {
                    endBarU =
                            V_cs_inferiorleft_U.distance(
                                    V_cs_inferiorright_U)
                                    / 6;
                }
                // Get endbar corner positions
                double inferiorAngle =
                        V_cs_inferiorleft_U.angle(V_cs_inferiorright_U);

                // Measured from the same left-to-right direction, inferior bars use minus a right
                // angle where superior bars use plus, so they sit on the opposite side of their
                // edge.
                inferiorLeftEdge =
                        V_cs_inferiorleft_U.polarPoint(
                                inferiorAngle - Figure.RIGHT_ANGLE, endBarU);
                inferiorRightEdge =
                        V_cs_inferiorright_U.polarPoint(
                                inferiorAngle - Figure.RIGHT_ANGLE, endBarU);
            }
            // Set end bar positions
            handles[mHandleIDs[INFERIOR_LEFT_EDGE]].setUserPoint(inferiorLeftEdge);
            handles[mHandleIDs[INFERIOR_RIGHT_EDGE]].setUserPoint(inferiorRightEdge);
            defaultLabelPosition = V_cs_inferiorleft_U;
        }

        // Position vertebra centroid
        try {
            // Geometry.centroid receives null for any edge that is not displayed; if it throws for
            // identical points or parallel lines, the centroid handle keeps its previous position.
            UPoint centroidPos =
                    Geometry.centroid(V_cs_superiorleft_U,
                            V_cs_superiorright_U,
                            V_cs_inferiorleft_U,
                            V_cs_inferiorright_U);
            handles[mHandleIDs[4]].setUserPoint(centroidPos);
        } catch (IdenticalPointsException ipe) {} catch (ParallelLinesException ipe) {}


        /*** Determine default label position ***/
        UPoint labelPositionU = defaultLabelPosition;
        // Direction along which the label is offset when it overlaps other vertebrae
        double labelAngle = Double.NaN;
        // Superior-only and both-edge styles anchor the label on the superior left corner, and
        // inferior-only anchors it one end bar length off the inferior left corner. The angle runs
        // from the right corner to the left, so any offset pushes the label further beyond the
        // left end.
        if (mDisplayStyle == 2 || mDisplayStyle == 0) {
            if (V_cs_superiorright_U.distance(V_cs_superiorleft_U) > 0) {
                // Superior edge is taken from right to left.
                labelAngle = V_cs_superiorright_U.angle(V_cs_superiorleft_U);
                labelPositionU = V_cs_superiorleft_U;
            }
        } else {
            if (V_cs_inferiorright_U.distance(V_cs_inferiorleft_U) > 0) {
                // Inferior edge is taken from right to left.
                labelAngle = V_cs_inferiorright_U.angle(V_cs_inferiorleft_U);
                labelPositionU =
                        V_cs_inferiorleft_U.polarPoint(V_cs_inferiorleft_U.angle(V_cs_inferiorright_U) - Figure.RIGHT_ANGLE,
                                endBarU);
            }
        }

        /*** Determine if other vertebrae will overlap the default label position ***/
        if (mVertID != VertebraID.NOT_SET) {
            // Overlap handling needs an edge direction, so it is skipped for a zero-length edge
            // and for widgets without a vertebra ID.
            if (!Double.isNaN(labelAngle)) {
                try {
                    // The listener's set is copied so the filtering below leaves it intact. Only
                    // IDs in the selection from CERVICAL_ONE to this vertebra are kept, and this
                    // one is removed, so each earlier colliding vertebra adds one label width.
                    // Example: a 40-pixel label and two such vertebrae give an 80-pixel shift,
                    // converted to user units.
                    Set<VertebraID> overlappedIds = new TreeSet<VertebraID>(getVertebraCollisionListener().mCurrentColliding);
                    Species species = mView.getSeries().getSpeciesType();
                    Set<VertebraID> earlierOverlappedVertebraIDs = SpineUtils.getVertebraIDSelection(species, VertebraID.CERVICAL_ONE, mVertID);
                    // We only want overlapped IDs for vertebra prior to this one and for this one.
                    overlappedIds.retainAll(earlierOverlappedVertebraIDs);
                    // We don't need to take this vertebra into account when calculating the label offset
                    overlappedIds.remove(mVertID);

                    if (!overlappedIds.isEmpty()) {
                        // Before the first createCurrentFigureList the label figure does not
                        // exist, so no offset is applied.
                        if (mLabelFig != null) {
                            // Offset the position of the label based on the number of collisions.
                            double offsetD = mLabelFig.getLabelSize().getWidth() * overlappedIds.size();
                            double offsetU = sm.pixToUsr(offsetD);
                            labelPositionU = labelPositionU.polarPoint(labelAngle, offsetU);
                        }
                    }

                } catch (Exception ex) {
                    // Failures in the overlap lookup are printed and the label stays at its
                    // default anchor.
                    ex.printStackTrace();

                }
            }
        }

        // Set vertebra label position
        handles[mHandleIDs[LABEL_HANDLE_INDEX]].setUserPoint(labelPositionU);

        /*** Set derived nash moe positions ***/
        if (displaySmashToeStyle()) {
            // Computed only in the smash toe style, the only style whose figures use these
            // handles.
            setNashMoeDerived(handles);
        }
    }

    /**
     * Places the three Nash lines: a centre line from the midpoint of the superior edge to that of
     * the inferior edge, and two side lines parallel to it at the mean distance of the four
     * corners from it. Corners come from the widget's own handles when no vertebra is set;
     * otherwise they come from the spine model's predictive supplier for this vertebra, keyed
     * through getUSP_ID.
     */
    public void setNashMoeDerived(Handle[] handles) {
        UPoint superiorLeftU;
        UPoint superiorRightU;
        UPoint inferiorLeftU;
        UPoint inferiorRightU;

        if (mVertID == VertebraID.NOT_SET) {
            // Take the corners from the widget's own handles
            superiorLeftU =
                    handles[mHandleIDs[0]].getUserPoint();
            superiorRightU =
                    handles[mHandleIDs[1]].getUserPoint();
            inferiorLeftU =
                    handles[mHandleIDs[2]].getUserPoint();
            inferiorRightU =
                    handles[mHandleIDs[3]].getUserPoint();
        } else {
            SpineModel model = SpineUtils.getSpineModel(mView);
            UserPointSupplier usp = model.getPredictiveUserPointSupplier(mView, mVertID);
            superiorLeftU = usp.getUserPoint(getUSP_ID(TOP_LEFT));
            superiorRightU = usp.getUserPoint(getUSP_ID(TOP_RIGHT));
            inferiorLeftU = usp.getUserPoint(getUSP_ID(BOTTOM_LEFT));
            inferiorRightU = usp.getUserPoint(getUSP_ID(BOTTOM_RIGHT));
        }

        // Find centre points of the superior and inferior edges
        UPoint topCenter = superiorLeftU.midPoint(superiorRightU);
        UPoint bottomCenter = inferiorLeftU.midPoint(inferiorRightU);

        // Position center handles to alignment with template middle
        handles[mHandleIDs[NASH_CENTER_TOP_HANDLE_INDEX]].setUserPoint(topCenter);
        handles[mHandleIDs[NASH_CENTER_BOTTOM_HANDLE_INDEX]].setUserPoint(bottomCenter);

        // Get mid Moe and perpendicular endbars going through template
        // corners
        if (topCenter.distance(bottomCenter) > 0) {
            ULine midNashMoe = new ULine(topCenter, bottomCenter);
            double sideBarDistance =
                    (midNashMoe.distance(superiorLeftU)
                            + midNashMoe.distance(superiorRightU)
                            + midNashMoe.distance(inferiorLeftU) + midNashMoe.distance(inferiorRightU)) / 4;
            ULine superiorEdge =
                    midNashMoe.perpendicularThroughPoint(topCenter);
            ULine inferiorEdge =
                    midNashMoe.perpendicularThroughPoint(bottomCenter);
            // Positive distance feeds the left handles and negative the right handles on both
            // edges, so each side line stays on one side of the centre line.
            UPoint top1U =
                    superiorEdge.extend(topCenter, sideBarDistance);
            UPoint top2U =
                    superiorEdge.extend(topCenter, -sideBarDistance);
            UPoint bottom1U =
                    inferiorEdge.extend(bottomCenter, sideBarDistance);
            UPoint bottom2U =
                    inferiorEdge.extend(bottomCenter, -sideBarDistance);

            // Set positions of major element handles
            handles[mHandleIDs[NASH_LEFT_TOP_HANDLE_INDEX]].setUserPoint(top1U);
            handles[mHandleIDs[NASH_RIGHT_TOP_HANDLE_INDEX]].setUserPoint(top2U);
            handles[mHandleIDs[NASH_LEFT_BOTTOM_HANDLE_INDEX]].setUserPoint(bottom1U);
            handles[mHandleIDs[NASH_RIGHT_BOTTOM_HANDLE_INDEX]].setUserPoint(bottom2U);
        }
    }

    /** {@inheritDoc} **/
    @Override
    protected List<Figure> createCurrentFigureList() {

        // Initialise figure lists if these are empty
        initialiseFigureList();

        // Add appropriate figures to current list

        List<Figure> figures = new ArrayList<Figure>();

        // Figures are chosen by style: smash toe shows only the Nash lines, style 2 the superior
        // edge, 1 the inferior edge, and any other style both edges with shading.
        // initialiseFigureList must run first, since the lists and label are null before it.
        if (displaySmashToeStyle()) {
            figures.addAll(mNashFigures);
        } else if (mDisplayStyle == 2) {
            figures.addAll(mSuperiorFigures);
        } else if (mDisplayStyle == 1) {
            figures.addAll(mInferiorFigures);
        } else {
            figures.addAll(mSuperiorFigures);
            figures.addAll(mInferiorFigures);
            figures.add(mShadingFigure);
        }

        // The label is added in every style. Its text is refreshed, and visibility is flagged for
        // renewal in setDerived because the chosen figures may have changed.
        figures.add(mLabelFig);
        resetVertebraLabel();
        mHandleVisabilityRenewNeeded = true;
        return figures;
    }

    /**
     * Shows the ID abbreviation with the localised name as tooltip; it requires mLabelFig to exist
     * already.
     */
    private void resetVertebraLabel() {
        String labelDisplay =
                getVertebraID().toAbbreviationString();
        String labelToolTip =
                getVertebraID().getI18NString();
        // Update text
        mLabelFig.setText(labelDisplay);
        mLabelFig.setToolTipText(labelToolTip);

    }

    /**
     * Chooses which handles a drag moves. In the smash toe style nothing is draggable. Otherwise,
     * a non-rotating hit inside an edge's stroked bounds moves both corners and both end bar tips
     * of that edge together; the superior edge is checked first where they overlap, and other hits
     * fall back to the base class.
     */
    @Override
    protected int[] getDragHandleIDs(boolean isRotation, int hitX, int hitY) {
        int[] draggedHandles;
        if (displaySmashToeStyle()) {
            // Return empty handle IDs list
            draggedHandles = EMPTY_INT_ARRAY;
        } else {
            // A hit on an edge outside rotation drags that whole edge
            if (!isRotation) {
                if (mSuperiorBounds != null
                        && mSuperiorBounds.contains(hitX, hitY)) {
                    return new int[] {mHandleIDs[0], mHandleIDs[1], mHandleIDs[5],
                            mHandleIDs[6]};
                }
                if (mInferiorBounds != null
                        && mInferiorBounds.contains(hitX, hitY)) {
                    return new int[] {mHandleIDs[2], mHandleIDs[3],
                            mHandleIDs[7], mHandleIDs[8]};
                }
            }
            draggedHandles = super.getDragHandleIDs(isRotation, hitX, hitY);
        }
        return draggedHandles;
    }

    /**
     * In the smash toe style the right-button flag is cleared before the base class sees it.
     */
    @Override
    public void startDrag(Handle[] handles, boolean shift, boolean rightButton, int hitX, int hitY) {
        if (displaySmashToeStyle()) {
            rightButton = false;
        }
        super.startDrag(handles, shift, rightButton, hitX, hitY);
    }

    /**
     * Rotation always pivots on the centroid handle, wherever the hit was.
     */
    @Override
    protected int getRotateCenterID(int hitX, int hitY) {
        return mHandleIDs[4];
    }

    /**
     * Builds the hit area in display coordinates: each displayed edge becomes a stroked path
     * through end bar tip, corners and other tip, and a closed quad covers the body. With one edge
     * shown, the quad uses that edge's corners and its end bar tips as the opposite side; with
     * both shown, it spans the four corners.
     */
    @Override
    protected Boundary makeBoundary(Handle[] handles) {

        // Create a boundary for this widget
        Boundary widgetBoundary = new Boundary();

        // Accumulate figure bounds in here
        GeneralPath centroidEdgePath;
        DPoint superiorRightCorner = null;
        DPoint superiorLeftCorner = null;
        DPoint inferiorRightCorner = null;
        DPoint inferiorLeftCorner = null;

        // If the superior edge is displayed
        if (mDisplayStyle == 2 || mDisplayStyle == 0) {
            // Get handle positions
            DPoint superiorLeft =
                    handles[mHandleIDs[0]].getDisplayPoint();
            DPoint superiorRight =
                    handles[mHandleIDs[1]].getDisplayPoint();
            DPoint superiorRightEdge =
                    handles[mHandleIDs[SUPERIOR_RIGHT_EDGE]].getDisplayPoint();
            DPoint superiorLeftEdge =
                    handles[mHandleIDs[SUPERIOR_LEFT_EDGE]].getDisplayPoint();

            // Create boundary as fatline from top surface of vertebra
            GeneralPath superiorPath = new GeneralPath();
            superiorPath.moveTo((float) superiorRightEdge.x,
                    (float) superiorRightEdge.y);
            superiorPath.lineTo((float) superiorRight.x,
                    (float) superiorRight.y);
            superiorPath.lineTo((float) superiorLeft.x,
                    (float) superiorLeft.y);
            superiorPath.lineTo((float) superiorLeftEdge.x,
                    (float) superiorLeftEdge.y);

            // Kept for getDragHandleIDs as well as added to the boundary.
            mSuperiorBounds = DisplayListItem.STROKE_FACTORY
                    .createStrokedShape(superiorPath);

            widgetBoundary.addShape(mSuperiorBounds);

            // Remember corners for centroid bounds
            superiorRightCorner = superiorRight;
            superiorLeftCorner = superiorLeft;
            inferiorRightCorner = superiorRightEdge;
            inferiorLeftCorner = superiorLeftEdge;
        }

        // If the inferior edge is displayed
        if (mDisplayStyle == 1 || mDisplayStyle == 0) {
            // Get handle positions
            DPoint inferiorRight =
                    handles[mHandleIDs[3]].getDisplayPoint();

            DPoint inferiorLeft =
                    handles[mHandleIDs[2]].getDisplayPoint();
            DPoint inferiorRightEdge =
                    handles[mHandleIDs[INFERIOR_RIGHT_EDGE]].getDisplayPoint();
            DPoint inferiorLeftEdge =
                    handles[mHandleIDs[INFERIOR_LEFT_EDGE]].getDisplayPoint();

            // Create boundary as fatline from bottom surface of vertebra
            GeneralPath inferiorPath = new GeneralPath();
            inferiorPath.moveTo((float) inferiorLeftEdge.x,
                    (float) inferiorLeftEdge.y);
            inferiorPath.lineTo((float) inferiorLeft.x,
                    (float) inferiorLeft.y);
            inferiorPath.lineTo((float) inferiorRight.x,
                    (float) inferiorRight.y);
            inferiorPath.lineTo((float) inferiorRightEdge.x,
                    (float) inferiorRightEdge.y);

            mInferiorBounds = DisplayListItem.STROKE_FACTORY
                    .createStrokedShape(inferiorPath);
            widgetBoundary.addShape(mInferiorBounds);

            // Inferior-only style: the end bar tips stand in for the superior corners of the quad.
            if (superiorLeftCorner == null) {
                superiorRightCorner = inferiorRightEdge;
                superiorLeftCorner = inferiorLeftEdge;
            }
            inferiorRightCorner = inferiorRight;
            inferiorLeftCorner = inferiorLeft;
        }

        // The centroid bounds for both styles
        centroidEdgePath = new GeneralPath();
        centroidEdgePath.moveTo((float) superiorLeftCorner.x,
                (float) superiorLeftCorner.y);
        centroidEdgePath.lineTo((float) superiorRightCorner.x,
                (float) superiorRightCorner.y);
        centroidEdgePath.lineTo((float) inferiorRightCorner.x,
                (float) inferiorRightCorner.y);
        centroidEdgePath.lineTo((float) inferiorLeftCorner.x,
                (float) inferiorLeftCorner.y);
        centroidEdgePath.closePath();

        widgetBoundary.addPath(centroidEdgePath);

        // Return the boundary of the widget
        return widgetBoundary;
    }

    /** {@inheritDoc} **/
    public int getHandleIndex(int vertebraHandleKey) {
        // Translates a widget-local offset, such as the constants above, into the base class
        // handle ID.
        return mHandleIDs[vertebraHandleKey];
    }

    /**
     * Creates properties carrying the vertebra ID and observes them, which routes later ID edits
     * into update.
     */
    @Override
    protected WidgetProperties createProperties() {

        // Create type-specific properties
        WidgetProperties props = new VertebraWidgetProperties();

        // Set our vertebra ID
        props.setEntry(VertebraWidgetProperties.ENTRY_KEY_VERTEBRA_ID,
                mVertID);
        props.addObserver(this);

        return props;
    }

    /** {@inheritDoc} **/
    @Override
    public boolean isLocked() {
        // Lock state comes from the SpinalTap properties when linked, otherwise from the widget's
        // own; with no properties at all it reports unlocked.
        boolean isLocked = false;
        ItemProperties itemProps = getProperties();
        if (mSpinalTapItemPropertiesContainer != null) {
            itemProps = mSpinalTapItemPropertiesContainer.getProperties();
        }
        if (itemProps != null) {
            isLocked =
                    BooleanPropertyType.getValue(itemProps, DisplayListItemProperties.ENTRY_KEY_LOCK);
        }
        return isLocked;
    }

    /** {@inheritDoc} **/
    @Override
    public ItemPropertiesList getPropertiesList() {
        ItemPropertiesList propertiesList = super.getPropertiesList();

        // If there is a SpinalTap, then the SpinalTap properties control the properties for this VertebraWidget
        // and we need to add the SpinalTap properties to the list returned.
        if (mSpinalTapItemPropertiesContainer != null) {
            ItemPropertiesList itemPropertiesList = mSpinalTapItemPropertiesContainer.getPropertiesList();
            propertiesList.addAll(itemPropertiesList);
        }
        return propertiesList;
    }

    /**
     * Reacts only when notified with this widget's own properties object. If the ID entry differs
     * from the current ID, clearing it to NOT_SET applies at once and keeps positions. Any other
     * ID asks the user to keep the position, move to the recommended position, or cancel; cancel
     * writes the old ID back into the properties.
     */
    public void update(Observable obs, Object object) {
        ItemProperties props = getProperties();
        if (object == props) {
            // See if we need to do something about a new vertebra ID
            VertebraID id;
            id =
                    VertebraIDPropertyType
                            .getValue(props,
                                    VertebraWidgetProperties.ENTRY_KEY_VERTEBRA_ID);
            boolean vertebaIDChanged = false;
            if (id != mVertID) {

                int optionChosen = -1;

                // Keeping positions here means the corners stay where they are while the next
                // setDerived relinks them to the default supplier.
                if (id == VertebraID.NOT_SET) {
                    // No need for user interaction
                    mVertID = id;
                    vertebaIDChanged = true;
                    mKeepPreviousPosition = true;
                    mMoveToRecommendedPositionNeeded = true;
                } else {
                    // Get user decision
                    I18NString newVertebra = I18NString.getI18NString(id.getI18NString());

                    String message = mResBundle.getString("change_vertebra_message", new I18NString[] {newVertebra});
                    String title = mResBundle.getString("change_vertebra_title");

                    String[] options = {mResBundle.getString("keep_vertebra_position", newVertebra),
                            mResBundle.getString("move_vertebra_position", newVertebra),
                            mResBundle.getString("cancel")};

                    // A null parent is passed; any result other than 0 or 1 is treated as cancel.
                    optionChosen = OVDialogFactory.showConfirmationCustom(null, message, title, options, OVDialogType.QUESTION);
                    switch (optionChosen) {
                        case 0:
                            // "Keep widget position" option - vertebra position stays same apart from tweak
                            mKeepPreviousPosition = true;
                            mVertID = id;
                            vertebaIDChanged = true;
                            mMoveToRecommendedPositionNeeded = true;
                            break;
                        case 1:
                            // "Move widget to recommended position" option
                            mVertID = id;
                            vertebaIDChanged = true;
                            mMoveToRecommendedPositionNeeded = true;
                            break;
                        default:
                            // "Cancel" option
                            props.setEntry(VertebraWidgetProperties.ENTRY_KEY_VERTEBRA_ID, mVertID);
                            break;

                    }

                }
                // The label is refreshed even after cancel; if the ID did not change, a set
                // measure entry still triggers a rebuild.
                resetVertebraLabel();
                if (!vertebaIDChanged) {
                    boolean containsMeasureOption =
                            props
                                    .isValueSet(
                                            VertebraWidgetProperties.ENTRY_KEY_VERTEBRA_MEASURE);
                    vertebaIDChanged = containsMeasureOption;
                }
                if (vertebaIDChanged && mRebuildWidgetsRequest != null) {
                    mRebuildWidgetsRequest.requestRebuild();
                }
            }
            // Observers are notified for every notification about these properties, whether or not
            // the ID changed.
            notifyObservers();  // Mark changes as being completed.
        }
    }

    /** {@inheritDoc} **/
    @Override
    public final int getHandleCount() {
        // Fixed at 16, so every offset constant up to the last Nash handle at 15 has a slot in
        // mHandleIDs.
        return NUM_HANDLES;
    }

    /**
     * Initialise Lists of Figures for different functionality as well as label Figure
     * List then needs to be populated with different figures depending on context or
     * type needed
     */
    private void initialiseFigureList() {
        // Initialise, configure and add individual figures
        if (mSuperiorFigures == null) {
            // Each list and figure is built once, on first call, and reused across rebuilds; every
            // figure takes its colour from this widget's provider.
            mSuperiorFigures = new ArrayList<Figure>();
            Figure superior =
                    new LineFigure(mHandleIDs[0], mHandleIDs[1]);
            superior.setColourAncestor(getColourProvider());
            mSuperiorFigures.add(superior);
            LineFigure leftSuperior =
                    new LineFigure(mHandleIDs[0], mHandleIDs[SUPERIOR_LEFT_EDGE], true);
            leftSuperior.setColourAncestor(getColourProvider());
            mSuperiorFigures.add(leftSuperior);
            Figure rightSuperior =
                    new LineFigure(mHandleIDs[1], mHandleIDs[SUPERIOR_RIGHT_EDGE], true);
            rightSuperior.setColourAncestor(getColourProvider());
            mSuperiorFigures.add(rightSuperior);
        }

        if (mInferiorFigures == null) {
            mInferiorFigures = new ArrayList<Figure>();
            Figure inferior =
                    new LineFigure(mHandleIDs[2], mHandleIDs[3]);
            inferior.setColourAncestor(getColourProvider());
            mInferiorFigures.add(inferior);
            LineFigure leftInferior =
                    new LineFigure(mHandleIDs[2], mHandleIDs[INFERIOR_LEFT_EDGE], true);
            leftInferior.setColourAncestor(getColourProvider());
            mInferiorFigures.add(leftInferior);
            Figure rightInferior =
                    new LineFigure(mHandleIDs[3], mHandleIDs[INFERIOR_RIGHT_EDGE], true);
            rightInferior.setColourAncestor(getColourProvider());
            mInferiorFigures.add(rightInferior);
        }

        // Shading Figure
        if (mShadingFigure == null) {
            // Corners are listed superior left, superior right, inferior right, inferior left, so
            // the polygon goes round the body without crossing itself.
            int[] vertebraCorners =
                    new int[] {mHandleIDs[0], mHandleIDs[1], mHandleIDs[3], mHandleIDs[2]};
            mShadingFigure = new PolygonFigure(vertebraCorners);
            mShadingFigure.setTransparency(0.07f, 0.0f);
            mShadingFigure.setColourAncestor(getColourProvider());
        }

        // Nash Figures
        if (mNashFigures == null) {
            mNashFigures = new ArrayList<Figure>();
            Figure centerNash =
                    new LineFigure(mHandleIDs[NASH_CENTER_TOP_HANDLE_INDEX], mHandleIDs[NASH_CENTER_BOTTOM_HANDLE_INDEX]);
            centerNash.setColourAncestor(getColourProvider());
            mNashFigures.add(centerNash);
            // Side lines are dashed, unlike the solid centre line.
            LineFigure leftNash =
                    new LineFigure(mHandleIDs[NASH_LEFT_TOP_HANDLE_INDEX], mHandleIDs[NASH_LEFT_BOTTOM_HANDLE_INDEX],
                            Figure.DASHED_STYLE, true);
            leftNash.setColourAncestor(getColourProvider());
            mNashFigures.add(leftNash);
            Figure rightNash =
                    new LineFigure(mHandleIDs[NASH_RIGHT_TOP_HANDLE_INDEX], mHandleIDs[NASH_RIGHT_BOTTOM_HANDLE_INDEX],
                            Figure.DASHED_STYLE, true);
            rightNash.setColourAncestor(getColourProvider());
            mNashFigures.add(rightNash);
        }

        // We only have one label Figure to begin with
        if (mLabelFig == null) {
            // Anchored to the hidden label handle that setDerived positions, with the font scaled
            // by 1.5.
            mLabelFig = new TextNoteFigure(mHandleIDs[LABEL_HANDLE_INDEX]);
            mLabelFig.setFontResizeFactor(1.5);
            mLabelFig.setColourAncestor(getColourProvider());
        }
    }

    /**
     * True only when a vertebra ID is set and the spine model reports display style 1002 for this
     * view, so an unassigned widget never uses this style.
     */
    private boolean displaySmashToeStyle() {
        boolean displaySmashToeStyle = false;
        if (mVertID != VertebraID.NOT_SET) {
            SpineModel sm = SpineUtils.getSpineModel(mView);
            int displayStyle = sm.getDisplayStyle(mView);
            displaySmashToeStyle = displayStyle == 1002;
        }
        return displaySmashToeStyle;
    }

    /**
     * Repositions the four corners from the model and relinks them. A set vertebra uses its
     * SpinalTap, which also links the tap's properties and registers key locations; NOT_SET uses
     * the default supplier and unlinks any tap. A corner counts for its edge only if the supplier
     * has a point for its key, and mDisplayStyle becomes 0, 2 or 1 from the edges found, staying
     * unchanged when none were.
     */
    private void moveToRecommendedPosition(Handle[] handles) {
        int superiorLeftKey = getUSP_ID(TOP_LEFT);
        int superiorRightKey = getUSP_ID(TOP_RIGHT);
        int inferiorLeftKey = getUSP_ID(BOTTOM_LEFT);
        int inferiorRightKey = getUSP_ID(BOTTOM_RIGHT);

        boolean hasSuperiorEdge = false;
        boolean hasInferiorEdge = false;
        SpineModel model = SpineUtils.getSpineModel(mView);

        boolean keepSuperiorPosition = false;
        boolean keepInferiorPosition = false;
        // Keeping applies only to edges shown in the current style; corners of a hidden edge
        // always take the model point.
        if (mKeepPreviousPosition) {
            keepSuperiorPosition = mDisplayStyle == 0 || mDisplayStyle == 2;
            keepInferiorPosition = mDisplayStyle == 0 || mDisplayStyle == 1;
        }
        if (mVertID == VertebraID.NOT_SET) {
            UserPointSupplier ups = getDefaultUserPointSupplier(model, mView);
            // Check for edges using the default user point supplier
            newSpinalTapItemProperties(null);

            // The registration call comes first in each expression, so it runs for every corner
            // even after the edge is already known to exist.
            hasSuperiorEdge = registerHandle(handles[mHandleIDs[0]], ups, superiorLeftKey, !keepSuperiorPosition) || hasSuperiorEdge;
            hasSuperiorEdge = registerHandle(handles[mHandleIDs[1]], ups, superiorRightKey, !keepSuperiorPosition) || hasSuperiorEdge;
            hasInferiorEdge = registerHandle(handles[mHandleIDs[2]], ups, inferiorLeftKey, !keepInferiorPosition) || hasInferiorEdge;
            hasInferiorEdge = registerHandle(handles[mHandleIDs[3]], ups, inferiorRightKey, !keepInferiorPosition) || hasInferiorEdge;
        } else {
            SpinalTap spinalTap = model.getSpinalTap(mView, mVertID, mDisplayStyle);

            // Link the SpinalTap's properties to this widget
            newSpinalTapItemProperties(spinalTap);

            hasSuperiorEdge = registerHandle(handles[mHandleIDs[0]], spinalTap, superiorLeftKey, !keepSuperiorPosition) || hasSuperiorEdge;
            hasSuperiorEdge = registerHandle(handles[mHandleIDs[1]], spinalTap, superiorRightKey, !keepSuperiorPosition) || hasSuperiorEdge;
            hasInferiorEdge = registerHandle(handles[mHandleIDs[2]], spinalTap, inferiorLeftKey, !keepInferiorPosition) || hasInferiorEdge;
            hasInferiorEdge = registerHandle(handles[mHandleIDs[3]], spinalTap, inferiorRightKey, !keepInferiorPosition) || hasInferiorEdge;
        }

        // Both one-shot flags are cleared here, whichever branch ran.
        mMoveToRecommendedPositionNeeded = false;
        mKeepPreviousPosition = false;
        if (hasSuperiorEdge && hasInferiorEdge) {
            mDisplayStyle = 0;
        } else if (hasSuperiorEdge) {
            mDisplayStyle = 2;
        } else if (hasInferiorEdge) {
            mDisplayStyle = 1;
        }
    }

    /**
     * Maps a position code to a spine point key for the current X-ray view's converted
     * orientation. Under 100, left and right follow the screen; under 101 they swap; under 102
     * left is posterior and right anterior; under 103 that is reversed. Top is cranial and bottom
     * caudal in each case, and any other orientation or position returns -1.
     */
    private int getUSP_ID(int position) {

        XrayView xrayview = mView
                .getCurrentXrayView();
        int spineOrientation = SpineUtils.convertOrientation(xrayview);

        switch (spineOrientation) {
            case 100:
                switch (position) {
                    case TOP_LEFT:
                        return SpineUtils.getVertebraPointKey(Orientation.CRANIAL,
                                Orientation.LEFT);
                    case TOP_RIGHT:
                        return SpineUtils.getVertebraPointKey(
                                Orientation.CRANIAL, Orientation.RIGHT);
                    case BOTTOM_LEFT:
                        return SpineUtils.getVertebraPointKey(
                                Orientation.CAUDAL, Orientation.LEFT);
                    case BOTTOM_RIGHT:
                        return SpineUtils.getVertebraPointKey(
                                Orientation.CAUDAL, Orientation.RIGHT);
                }
                break;
            case 101:
                switch (position) {
                    case TOP_LEFT:
                        return SpineUtils.getVertebraPointKey(
                                Orientation.CRANIAL, Orientation.RIGHT);
                    case TOP_RIGHT:
                        return SpineUtils.getVertebraPointKey(
                                Orientation.CRANIAL, Orientation.LEFT);
                    case BOTTOM_LEFT:
                        return SpineUtils.getVertebraPointKey(
                                Orientation.CAUDAL, Orientation.RIGHT);
                    case BOTTOM_RIGHT:
                        return SpineUtils.getVertebraPointKey(
                                Orientation.CAUDAL, Orientation.LEFT);
                }
                break;
            case 102:
                switch (position) {
                    case TOP_LEFT:
                        return SpineUtils.getVertebraPointKey(
                                Orientation.CRANIAL, Orientation.POSTERIOR);
                    case TOP_RIGHT:
                        return SpineUtils.getVertebraPointKey(
                                Orientation.CRANIAL, Orientation.ANTERIOR);
                    case BOTTOM_LEFT:
                        return SpineUtils.getVertebraPointKey(
                                Orientation.CAUDAL, Orientation.POSTERIOR);
                    case BOTTOM_RIGHT:
                        return SpineUtils.getVertebraPointKey(
                                Orientation.CAUDAL, Orientation.ANTERIOR);
                }
                break;
            case 103:
                switch (position) {
                    case TOP_LEFT:
                        return SpineUtils.getVertebraPointKey(
                                Orientation.CRANIAL, Orientation.ANTERIOR);
                    case TOP_RIGHT:
                        return SpineUtils.getVertebraPointKey(
                                Orientation.CRANIAL, Orientation.POSTERIOR);
                    case BOTTOM_LEFT:
                        return SpineUtils.getVertebraPointKey(
                                Orientation.CAUDAL, Orientation.ANTERIOR);
                    case BOTTOM_RIGHT:
                        return SpineUtils.getVertebraPointKey(
                                Orientation.CAUDAL, Orientation.POSTERIOR);
                }
        }
        return -1;
    }

    /**
     * Links or unlinks the SpinalTap properties and hides the widget's own lock entry while a tap
     * is linked, since isLocked then reads the tap's lock.
     */
    private void newSpinalTapItemProperties(SpinalTap spinalTap) {
        mSpinalTapItemPropertiesContainer = (spinalTap == null) ? null : spinalTap.getVertebraProperties();

        ItemProperties props = getProperties();
        // We don't enable the lock attribute if there is a SpinalTap interface.
        props.setVisible(ItemProperties.ENTRY_KEY_LOCK, mSpinalTapItemPropertiesContainer == null);

    }

    /**
     * Default supplier variant: succeeds only when the supplier has a point for the key. It drops
     * any key point link and sets the handle either to the model point or, when keeping, back to
     * its own current point.
     */
    private boolean registerHandle(Handle handle,
            UserPointSupplier userPointSupplier,
            int userPointHandleKey,
            boolean positionHandleFromModel) {
        UPoint checkUPoint = userPointSupplier.getUserPoint(userPointHandleKey);
        boolean handleSet = false;
        if (checkUPoint != null) {
            // Get and position USP
            UPoint handleUPoint = handle.getUserPoint();
            handle.changeKeyPoint(null);    // Clear any old associations

            if (positionHandleFromModel) {
                handleUPoint = checkUPoint;
            }
            handle.setUserPoint(handleUPoint);

            handleSet = true;
        }
        return handleSet;
    }

    /**
     * @param handle
     * @param spinalTap
     * @param userPointHandleKey
     * @param positionHandleFromModel
     * @return True if the handle was sucessfully registered
     */
    private boolean registerHandle(Handle handle,
            SpinalTap spinalTap,
            int userPointHandleKey,
            boolean positionHandleFromModel) {
        // SpinalTap variant: positions like the other overload, then links the handle to the tap's
        // key location when the tap gives an identification key, registering that location as an
        // observer of the point key. When keeping, the location is moved to the handle's earlier
        // position so the two agree.
        boolean handleSet = false;
        UserPointSupplier userPointSupplier = spinalTap.getUserPointSupplier();
        PointObserverRegister pointObserverRegister = spinalTap.getPointObserverRegister();

        UPoint checkUPoint = userPointSupplier.getUserPoint(userPointHandleKey);
        if (checkUPoint != null) {
            try {
                // Get and position USP in the template
                handle.changeKeyPoint(null);    // Clear any old associations
                // Read after the old link is cleared and before any move, so it is the position to
                // keep.
                UPoint originalHandlePosition = handle.getUserPoint();
                if (positionHandleFromModel) {
                    handle.setUserPoint(checkUPoint);
                }
                handleSet = true;

                // Mark the KeyLocation
                String idKey = spinalTap.getPointIdentificationKey(userPointHandleKey);
                if (idKey != null) {
                    DrawingModel model = mView.getDrawingModel();
                    KeyLocations.Location loc = model.getKeyLocation(idKey, null);
                    pointObserverRegister.registerAsObserver(userPointHandleKey, loc);
                    handle.changeKeyPoint(idKey);
                    if (!positionHandleFromModel) {
                        // Move the point associated with the location to retain the original position
                        loc.setPosition(originalHandlePosition);
                    }
                }
            } catch (UnsupportedKeyException e) {
                // Because handleSet is assigned before the key lookup, a failure there is only
                // logged on the spine model debug channel and the corner still counts as found.
                DebugUtils.println(DranoRaDebugControl.SPINE_MODEL,
                        "Unable to position VertebraWidget due to UnsupportedKeyException: " + e.getMessage(),
                        true);
            }
        }
        return handleSet;
    }

    /**
     * Called once handles exist. It positions the corners first, since that may change
     * mDisplayStyle, then makes the centroid a non-interactive bullseye and hides the label, end
     * bar and Nash handles, which resetHandleVisibility leaves hidden.
     */
    @Override
    protected void initialiseWidgetHandles(Handle[] handles,
            TemplatingView view) {

        // Create, position user points for handles
        // and mark user points with key locations
        moveToRecommendedPosition(handles);

        // Interactivity
        handles[mHandleIDs[4]].setInteractive(false);

        // Formatting
        handles[mHandleIDs[4]].setDisplayStyle(Handle.BULLSEYE_STYLE);
        handles[mHandleIDs[LABEL_HANDLE_INDEX]].setVisible(false);

        // Base visibility
        handles[mHandleIDs[SUPERIOR_LEFT_EDGE]].setVisible(false);
        handles[mHandleIDs[SUPERIOR_RIGHT_EDGE]].setVisible(false);
        handles[mHandleIDs[INFERIOR_LEFT_EDGE]].setVisible(false);
        handles[mHandleIDs[INFERIOR_RIGHT_EDGE]].setVisible(false);
        handles[mHandleIDs[NASH_LEFT_TOP_HANDLE_INDEX]].setVisible(false);
        handles[mHandleIDs[NASH_LEFT_BOTTOM_HANDLE_INDEX]].setVisible(false);
        handles[mHandleIDs[NASH_CENTER_TOP_HANDLE_INDEX]].setVisible(false);
        handles[mHandleIDs[NASH_CENTER_BOTTOM_HANDLE_INDEX]].setVisible(false);
        handles[mHandleIDs[NASH_RIGHT_TOP_HANDLE_INDEX]].setVisible(false);
        handles[mHandleIDs[NASH_RIGHT_BOTTOM_HANDLE_INDEX]].setVisible(false);

        resetHandleVisibility(handles);

    }

    /**
     * Reset the visiblity of the handles depending on the display style
     */
    private void resetHandleVisibility(Handle[] handles) {
        // Only the corner and centroid handles are toggled: smash toe hides all five, style 2
        // shows the superior corners, 1 the inferior corners, and any other style all four plus
        // the centroid.
        boolean superiorVisible = false;
        boolean inferiorVisible = false;
        boolean centroidVisible = false;

        // Set handle visibility
        if (!displaySmashToeStyle()) {
            if (mDisplayStyle == 2) {
                // Handle visibilities if top handles visible
                superiorVisible = true;
            } else if (mDisplayStyle == 1) {
                inferiorVisible = true;
            } else {
                superiorVisible = true;
                inferiorVisible = true;
                centroidVisible = true;
            }
        }
        handles[mHandleIDs[0]].setVisible(superiorVisible);
        handles[mHandleIDs[1]].setVisible(superiorVisible);
        handles[mHandleIDs[2]].setVisible(inferiorVisible);
        handles[mHandleIDs[3]].setVisible(inferiorVisible);
        handles[mHandleIDs[4]].setVisible(centroidVisible);
        mHandleVisabilityRenewNeeded = false;

    }

    private UserPointSupplier getDefaultUserPointSupplier(SpineModel model,
            TemplatingView view) {

        // Used only when no vertebra is set; both suppliers are keyed by mDefaultPosition, which
        // is NOT_SET unless setDefaultPosition was called.
        if (mOffSetDefaultPosition) {
            return model.getOffsetDefaultUserPointSupplier(view, mDefaultPosition);
        }
        return model.getDefaultUserPointSupplier(view, mDefaultPosition);
    }

    public HelpContextElementID getHelpContextElementID() {
        return HelpContextElementID.NONE;
    }

    /**
     * Keeps the latest set of colliding vertebra IDs for setDerived and, once enabled, asks the
     * owning widget's host to complete a change so the label offset is recomputed.
     */
    private static class VertebraCollisionListener implements CollisionListener {
        private BasicVertebraWidget mVertebraWidget;
        private Set<VertebraID> mCurrentColliding;
        private boolean mNotifyChange;

        public VertebraCollisionListener(BasicVertebraWidget vw) {
            mVertebraWidget = vw;
            mCurrentColliding = new TreeSet<VertebraID>();
            mNotifyChange = false;
        }

        public void collisionChange(Set<VertebraID> collidingVertebraIDs) {
            // Keep record of these IDs
            mCurrentColliding.clear();
            mCurrentColliding.addAll(collidingVertebraIDs);

            // If we need to notify the VertebraWidget this is like
            // a standard rebuild and will reflect the latest display
            // status including positions
            if (mNotifyChange) {
                mVertebraWidget.mRebuildWidgetsRequest.completeChange();
            }
        }

        public VertebraID getVertebraID() {
            // Read from the owning widget at call time, so ID changes are reflected.
            return mVertebraWidget.getVertebraID();
        }

        private void dispose() {
            // Called from the widget's dispose after unregistration; the listener cannot be used
            // afterwards.
            mVertebraWidget = null;
            mCurrentColliding = null;
        }

    }

}
