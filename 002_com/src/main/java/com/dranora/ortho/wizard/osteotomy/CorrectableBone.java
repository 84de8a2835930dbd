/*
 * Keeps the osteotomy planning state for one bone: the positions of its axis nodes, its cut views
 * and its interactive axis definers. It stores no handles of its own. It holds indices into a
 * Handle array that callers pass into each method, plus a sorted set of the node handle IDs
 * currently placed. That set drives both the on-screen line figures and the stroked axis path,
 * which join placed nodes in ascending ID order. setCuts works out where each cut meets the bone
 * axes and hands that geometry to the parent planner. The archive methods write the node indices,
 * axes and cut views, and read them back entry by entry.
 */
package com.dranora.ortho.wizard.osteotomy;

import com.dranora.ortho.figure.Figure;
import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.DrawingModel;
import com.dranora.env.commands.OVArgument;
import com.dranora.env.commands.OVArgumentException;
import com.dranora.env.commands.OVArgumentValue;
import com.dranora.env.commands.OVCommand;
import com.dranora.env.commands.OVCommandKey;
import com.dranora.env.typelists.AxisDefinerType;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.figure.FigureList;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.IdenticalPointsException;
import com.dranora.ortho.geometry.ParallelLinesException;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;

import java.awt.Color;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.OptionalDataException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Most methods take the Handle array filled by the public constructor, so the same array must be
 * passed each time; the indices below point into it.
 */
public class CorrectableBone implements DranoRaArchivable, MTLDisposable {

    //Constants
    private static final int MAX_FIGS_PER_BONE = 4;
    /**
     * Slot of mLineFigs that joins the two single-axis end handles; slots 1 to MAX_FIGS_PER_BONE
     * hold the node-to-node segments.
     */
    private static final int SINGLE_FIG_ID = 0;

    //Private Fields
    private transient AbstractDeformityPlanner mParent;
    /**
     * Handle indices of the proximal and distal end nodes; these handles are made non-interactive
     * whenever they are shown.
     */
    private int mProxEnd;
    private int mDistEnd;
    /**
     * Handle indices of the two ends of the single axis line drawn in mLineFigs[SINGLE_FIG_ID].
     */
    private int mProxSingleEnd;
    private int mDistSingleEnd;
    /**
     * Archived, and on restore passed to mParent.makeAxes to rebuild mInteractiveAxes before the
     * individual axis entries are read.
     */
    private int mAxesType;

    /**
     * Grown and shrunk by copying into a new array, so no slot is ever spare.
     */
    private OsteotomyCutViewManual[] mManualCutViews;
    /**
     * One entry per cora handle ID given to the public constructor, in that order.
     */
    private CoraView[] mCoraCutViews;

    /**
     * Rebuilt during restore; mAxesIndex is the next slot that a restored axis entry fills.
     */
    private transient AbstractDeformityPlanner.InteractiveAxis[] mInteractiveAxes;
    private transient int mAxesIndex;

    /**
     * A TreeSet, so iteration is in ascending handle-ID order rather than placement order, and
     * adding the same ID twice has no effect.
     */
    private transient Set<Integer> mActiveNodeHandleIDs;
    /**
     * Created lazily by the first resetLineFigures call and kept for the bone's life.
     */
    private transient LineFigure[] mLineFigs;
    /**
     * Set by setSingle; picks the colour and style of the single-axis line.
     */
    private transient boolean mSingleIsMechanical;

    //Public Constructor
    public CorrectableBone(AbstractDeformityPlanner parent, int proxEnd, int distEnd, int[] coraIDs,
                           int proxSingleAxisEnd, int distSingleAxisEnd, Handle[] handles, DrawingModel pad) {
        super();
        mParent = parent;
        mActiveNodeHandleIDs = new TreeSet<Integer>();
        mInteractiveAxes = new AbstractDeformityPlanner.InteractiveAxis[0];
        mProxEnd = proxEnd;
        mDistEnd = distEnd;
        mProxSingleEnd = proxSingleAxisEnd;
        mDistSingleEnd = distSingleAxisEnd;

        // Puts fresh handles in the four node slots, replacing whatever the array held there; all
        // start hidden, and the two end nodes are also made non-interactive.
        handles[mProxEnd] = new Handle(pad);
        handles[mDistEnd] = new Handle(pad);
        handles[mProxSingleEnd] = new Handle(pad);
        handles[mDistSingleEnd] = new Handle(pad);
        handles[mProxEnd].setVisible(false);
        handles[mDistEnd].setVisible(false);
        handles[mProxSingleEnd].setVisible(false);
        handles[mDistSingleEnd].setVisible(false);
        handles[mProxEnd].setInteractive(false);
        handles[mDistEnd].setInteractive(false);
        // Each CoraView registers its own handles in the same shared array.
        mCoraCutViews = new CoraView[coraIDs.length];
        for (int c = 0; c < coraIDs.length; c++) {
            mCoraCutViews[c] = new CoraView(coraIDs[c]);
            mCoraCutViews[c].initialiseHandles(handles, pad);
        }

        // Starts with no manual cuts; addOsteotomyCutView adds them later.
        mManualCutViews = new OsteotomyCutViewManual[0];
    }

    //Archive Constructor
    public CorrectableBone() {
        super();
        // Empty arrays rather than null let restoreObjectArchiveData append restored entries by
        // copying. mInteractiveAxes stays null and mParent unset until restore and setParent
        // supply them.
        mCoraCutViews = new CoraView[0];
        mManualCutViews = new OsteotomyCutViewManual[0];
        mActiveNodeHandleIDs = new TreeSet<Integer>();
    }

    //Public Queries
    public String getPlannerName() {
        // Fails without a parent, which archive-constructed instances lack until setParent.
        return (mParent.getDisplayName());
    }

    //Implementation Of MTLDisposable
    public void dispose() {
        // Afterwards every array and the parent are null, so the object must not be used again.
        DisposeUtils.disposeArray(mManualCutViews);
        mManualCutViews = null;
        DisposeUtils.disposeArray(mInteractiveAxes);
        mInteractiveAxes = null;
        DisposeUtils.disposeArray(mCoraCutViews);
        mCoraCutViews = null;
        DisposeUtils.clearCollection(mActiveNodeHandleIDs);
        mActiveNodeHandleIDs = null;
        mParent = null;
        mLineFigs = null;
    }

    //Public Modifiers
    public void clearCutViews(Handle[] handles, FigureList figureList) {
        mActiveNodeHandleIDs.clear();
        // Cora views keep their CoraView objects and handles and only drop the attached cut;
        // manual views are disposed and replaced by an empty array.
        for (int c = 0; c < mCoraCutViews.length; c++) {
            mCoraCutViews[c].removeOsteotomyCutView(handles, figureList);
        }
        DisposeUtils.disposeArray(mManualCutViews);
        mManualCutViews = new OsteotomyCutViewManual[0];
    }

    public OsteotomyCutView[] getCutViews() {
        // Cora cuts come first, in cora order, then manual cuts in insertion order; corae with no
        // cut attached are skipped. A new array is built on each call.
        List<OsteotomyCutView> list = new ArrayList<OsteotomyCutView>();
        OsteotomyCutViewCora cutView;
        for (int c = 0; c < mCoraCutViews.length; c++) {
            cutView = mCoraCutViews[c].getOsteotomyCutView();
            if (cutView != null) {
                list.add(cutView);
            }
        }
        OsteotomyCutViewManual manualView;
        for (int c = 0; c < mManualCutViews.length; c++) {
            manualView = mManualCutViews[c];
            if (manualView != null) {
                list.add(manualView);
            }
        }
        OsteotomyCutView[] cutViews = new OsteotomyCutView[list.size()];
        list.toArray(cutViews);
        return cutViews;
    }

    public void setParent(AbstractDeformityPlanner parent) {
        mParent = parent;
    }

    public void setVisible(Handle[] handles, boolean visible) {
        // End-node handles are hidden whatever visible is; only setProximal and setDistal show
        // them.
        handles[mProxEnd].setVisible(false);
        handles[mDistEnd].setVisible(false);
        handles[mProxSingleEnd].setVisible(visible);
        handles[mDistSingleEnd].setVisible(visible);
        for (int c = 0; c < mCoraCutViews.length; c++) {
            mCoraCutViews[c].setVisible(handles, visible);
        }
        for (int c = 0; c < mManualCutViews.length; c++) {
            mManualCutViews[c].setVisible(handles, visible);
        }
    }

    public OsteotomyCutView getCutView(Handle[] mHandles, int firstHitX, int firstHitY) {
        OsteotomyCutView[] cutViews;
        OsteotomyCutView cutView;
        OsteotomyCutView foundCutView = null;
        cutViews = getCutViews();
        // The first hit in getCutViews order wins, so a cora cut is preferred over a manual cut at
        // the same spot.
        for (int i = 0; i < cutViews.length; i++) {
            cutView = cutViews[i];
            if (cutView.hitMe(mHandles, firstHitX, firstHitY)) {
                foundCutView = cutView;
                break;
            }
        }

        return foundCutView;
    }

    public OsteotomyCutView getSingleCutView() {
        OsteotomyCutView[] cutViews;
        OsteotomyCutView foundCutView = null;
        cutViews = getCutViews();
        // No cut gives null, one cut gives that cut, and two or more throw.
        if (cutViews.length == 1) {
            return cutViews[0];
        } else if (cutViews.length > 1) {
            throw new IllegalStateException("Attempt to get the Single cut view when there are " + cutViews.length);
        }
        return foundCutView;
    }

    public OsteotomyCutView hitCutHandle(int hitID) {
        OsteotomyCutView[] cutViews;
        OsteotomyCutView cutView;
        OsteotomyCutView hitCutView = null;
        CutHandleIDs handleIDs;
        cutViews = getCutViews();
        // The loop does not stop at a match, so if several views use the ID the last one in
        // getCutViews order is returned.
        for (int i = 0; i < cutViews.length; i++) {
            cutView = cutViews[i];
            handleIDs = cutView.getHandleIDs();
            if ((hitID == handleIDs.getTipID())||
            		(hitID == handleIDs.getBaseID())||
            		(hitID == handleIDs.getCenterID())||
            		(hitID == handleIDs.getDistID())||
            		(hitID == handleIDs.getProxID())||
            		(hitID == handleIDs.getLabelID())) {
                hitCutView = cutView;
            }
        }

        return hitCutView;
    }

    public boolean containsCutView(OsteotomyCutView findCutView) {
        OsteotomyCutView[] cutViews;
        OsteotomyCutView cutView;
        boolean found = false;
        cutViews = getCutViews();
        for (int i = 0; i < cutViews.length; i++) {
            cutView = cutViews[i];
            // Matches by identity, not equals.
            if (cutView == findCutView) {
                found = true;
                break;
            }
        }
        return found;
    }

    public Boundary getBoundary(Handle[] handles) {
        Boundary boundary = new Boundary();
        OsteotomyCutView[] cutViews;
        OsteotomyCutView cutView;
        cutViews = getCutViews();
        for (int i = 0; i < cutViews.length; i++) {
            cutView = cutViews[i];
            // Hidden cuts add nothing; with none visible the result is an empty Boundary.
            if (cutView.isVisible()) {
                boundary.addBoundary(cutView.getBounds(handles));
            }
        }
        return boundary;
    }

    public int getActiveCutCount() {
        int count = 0;
        OsteotomyCutView[] cutViews;
        OsteotomyCutView cutView;
        cutViews = getCutViews();
        for (int i = 0; i < cutViews.length; i++) {
            cutView = cutViews[i];
            if ((cutView != null) ? cutView.isActive() : false) {
                count++;
            }
        }
        return count;
    }

    public int getAxesType() {
        return (mAxesType);
    }

    public void setAxes(int axesType, AbstractDeformityPlanner.InteractiveAxis[] axes) {
        mAxesType = axesType;
        mInteractiveAxes = axes;
    }

    public OVCommand[] getCommands() {
        // One command per axis, in axis order; with no axes set the array is empty.
        OVCommand[] cmds = new OVCommand[mInteractiveAxes.length];
        for (int i = 0; i < mInteractiveAxes.length; i++) {
            cmds[i] = mInteractiveAxes[i].getCmd();
        }
        return (cmds);
    }

    public CoraView getCoraView(Handle[] handles, int hitX, int hitY) {
        CoraView coraView = null;
        for (int i = 0; i < mCoraCutViews.length; i++) {
            // The first cora whose handles are hit is returned; null when none is hit.
            if (mCoraCutViews[i].hitMe(handles, hitX, hitY)) {
                coraView = mCoraCutViews[i];
                break;
            }
        }
        return coraView;
    }

    public boolean executeCommand(OVCommand command, OVArgument argument, OVArgumentValue result) {
        // AXIS_NONE is returned when no axis owns the command's key, and false then tells the
        // caller the command was not handled here.
        AbstractDeformityPlanner.InteractiveAxis currAxis = getAxis(command);
        if (currAxis != AbstractDeformityPlanner.InteractiveAxis.AXIS_NONE) {
            try {
                argument.setDisplayValue(result);
            } catch (OVArgumentException ex) {
                // A failed display update is only logged; the value is still applied below.
                Log.reportException(ex);
            }
            Object resultValue = result.getValue();
            updateAxis(currAxis, resultValue);
        }
        return (currAxis != AbstractDeformityPlanner.InteractiveAxis.AXIS_NONE);
    }

    private void updateAxis(AbstractDeformityPlanner.InteractiveAxis currAxis, Object resultValue) {
        // Example: "metaphyseal_top" sets METAPHYSEAL, and "none" deactivates the axis without
        // changing its definer type; any other string leaves the axis unchanged.
        if (resultValue.equals("none")) {
            currAxis.setActive(false);
        } else if (resultValue.equals("diaphyseal")) {
            currAxis.setAxisDefinerType(AxisDefinerType.DIAPHYSEAL);
        } else if (resultValue.equals("metaphyseal_hip") ||
                resultValue.equals("metaphyseal_bottom") ||
                resultValue.equals("metaphyseal_top")) {
            currAxis.setAxisDefinerType(AxisDefinerType.METAPHYSEAL);
        } else if (resultValue.equals("mechanical_fromshaft_hip") ||
                resultValue.equals("mechanical_bottom")) {
            currAxis.setAxisDefinerType(AxisDefinerType.MECHANICAL_S);
        } else if (resultValue.equals("mechanical_fromjoint_hip")) {
            currAxis.setAxisDefinerType(AxisDefinerType.MECHANICAL_J);
        } else {
            currAxis = null;
        }
    }

    public void setAxisDefinersVisible(boolean visible) {
        for (int i = 0; i < mInteractiveAxes.length; i++) {
            // Inactive axes keep whatever visibility they already had.
            if (mInteractiveAxes[i].isActive()) {
                mInteractiveAxes[i].setVisible(visible);
            }
        }
    }

    public void clearActiveNodes(Handle[] handles) {
        int hNum;
        Handle handle;
        Iterator<Integer> i = mActiveNodeHandleIDs.iterator();
        while (i.hasNext()) {
            hNum = i.next().intValue();
            // Only end-node handles are hidden; a null location keeps their position and the
            // current interactive flag is kept. Cora and single-axis handles just leave the set
            // with their visibility unchanged.
            if ((hNum == mProxEnd) ||
                    (hNum == mDistEnd)) {
                handle = handles[hNum];
                setHandle(handle, null, false, handle.getInteractive());
            }
        }
        mActiveNodeHandleIDs.clear();
    }

    public void setProximal(Handle[] handles, UPoint loc) {
        // Shown as a non-interactive cross-hair; adding an ID already in the set changes nothing.
        setHandle(handles[mProxEnd], loc, true, false);
        mActiveNodeHandleIDs.add(new Integer(mProxEnd));
    }

    public void setDistal(Handle[] handles, UPoint loc) {
        setHandle(handles[mDistEnd], loc, true, false);
        mActiveNodeHandleIDs.add(new Integer(mDistEnd));
    }

    /**
     * An interactive handle gets STANDARD_STYLE, otherwise CROSS_HAIR_STYLE. A null location keeps the
     * handle's current point.
     */
    private void setHandle(Handle handle, UPoint loc, boolean visible, boolean interactive) {
        handle.setVisible(visible);
        if (interactive) {
            handle.setInteractive(true);
            handle.setDisplayStyle(Handle.STANDARD_STYLE);
        } else {
            handle.setInteractive(false);
            handle.setDisplayStyle(Handle.CROSS_HAIR_STYLE);
        }
        if (loc != null) {
            handle.setUserPoint(loc);
        }
    }

    public void resetLineFigures(Handle[] handles, FigureList figList) {
        // Figures are created and added to the figure list once. Later calls only restyle them.
        // Segment slots start as a handle-0-to-0 placeholder, orange and fully transparent.
        if (mLineFigs == null) {
            mLineFigs = new LineFigure[MAX_FIGS_PER_BONE + 1];
            mLineFigs[SINGLE_FIG_ID] = new LineFigure(mProxSingleEnd, mDistSingleEnd, Figure.GUIDE_LINE_STYLE, false);
            figList.addFigure(mLineFigs[SINGLE_FIG_ID]);
            for (int i = 1; i < mLineFigs.length; i++) {
                LineFigure fig = new LineFigure(0, 0);
                fig.setColor(Color.ORANGE);
                fig.setTransparency(0F, 0F);
                figList.addFigure(fig);
                mLineFigs[i] = fig;
            }
        }
        // Everything is made transparent first so that segments drawn by an earlier call and no
        // longer needed stay hidden.
        for (int f = 0; f < mLineFigs.length; f++) {
            mLineFigs[f].setTransparency(0F, 0F);
        }

        // With exactly one placed node, such as after setSingle alone, only the single-axis line
        // shows: red and solid when mechanical, default colour and guide style otherwise.
        if (mActiveNodeHandleIDs.size() == 1) {
            mLineFigs[SINGLE_FIG_ID].setTransparency(1F, 1F);
            if (mSingleIsMechanical) {
                mLineFigs[SINGLE_FIG_ID].setColor(Color.RED);
                mLineFigs[SINGLE_FIG_ID].setStyle(Figure.STANDARD_STYLE);
            } else {
                mLineFigs[SINGLE_FIG_ID].setColor(null);
                mLineFigs[SINGLE_FIG_ID].setStyle(Figure.GUIDE_LINE_STYLE);
            }
        } else {
            mLineFigs[SINGLE_FIG_ID].setTransparency(0F, 0F);
            // With two or more nodes, consecutive visible nodes are joined in ascending ID order.
            // Example: IDs {3, 5, 7} with handle 5 hidden gives prev 3; 5 is skipped and 7 yields
            // one segment 3–7 in slot 1. The first ID is used as a start even if its handle is
            // hidden.
            if (mActiveNodeHandleIDs.size() > 1) {
                int figN = 1;
                int hNum;
                Handle curr;
                Iterator<Integer> i = mActiveNodeHandleIDs.iterator();
                int prev = i.next().intValue();
                while (i.hasNext()) {
                    hNum = i.next().intValue();
                    curr = handles[hNum];
                    if (curr.getVisible()) {
                        mLineFigs[figN].setHandles(prev, hNum);
                        // figN advances only when a segment is drawn, so visible segments fill
                        // slots 1, 2, … with no gaps.
                        mLineFigs[figN++].setTransparency(1F, 1F);
                        prev = hNum;
                    }
                }
            }
        }
    }

    public Boundary getActiveCutBoundaries() {
        Boundary bounds = new Boundary();
        OsteotomyCutView[] cutViews = getCutViews();
        OsteotomyCutView curr;
        Boundary cutBounds;
        for (int c = 0; c < cutViews.length; c++) {
            curr = cutViews[c];
            if (curr.isVisible()) {
                // The parent computes each visible cut's boundary, whereas getBoundary asks the
                // cut views themselves.
                cutBounds = mParent.getCutBoundary(curr);
                bounds.addBoundary(cutBounds);
            }

        }
        return bounds;
    }

    public GeneralPath getAxisPath(Handle[] handles, Stroke stroke) {
        GeneralPath axisPath = new GeneralPath();
        // Follows the same ascending-ID, skip-hidden rule as the segment figures, but in display
        // coordinates; fewer than two nodes give an empty path.
        if (mActiveNodeHandleIDs.size() > 1) {
            int hNum;
            Handle curr;
            DPoint pt;
            Iterator<Integer> i = mActiveNodeHandleIDs.iterator();
            int prev = i.next().intValue();

            if (handles[prev] != null) {
                pt = handles[prev].getDisplayPoint();
                axisPath.moveTo((float) pt.x, (float) pt.y);

                while (i.hasNext()) {
                    hNum = i.next().intValue();
                    curr = handles[hNum];
                    if (curr.getVisible()) {
                        pt = curr.getDisplayPoint();
                        axisPath.lineTo((float) pt.x, (float) pt.y);
                        prev = hNum;
                    }
                }
            }
        }

        GeneralPath stroked = new GeneralPath();
        // A null stroke returns an empty path even when nodes exist; otherwise the result is the
        // outline of the stroked polyline.
        if (stroke != null) {
            stroked.append(stroke.createStrokedShape(axisPath), false);
        }
        return stroked;
    }

    public final AbstractDeformityPlanner.InteractiveAxis[] getAxes() {
        // Returns the internal array itself, so changes by the caller affect this bone.
        return mInteractiveAxes;
    }

    public final AbstractDeformityPlanner.InteractiveAxis[] getActiveAxes() {
        // Counting first sizes the result exactly, holding only the active axes in axis order.
        int count = getActiveAxisCount();
        int activeN = 0;
        AbstractDeformityPlanner.InteractiveAxis[] axes = new AbstractDeformityPlanner.InteractiveAxis[count];
        for (int i = 0; i < mInteractiveAxes.length; i++) {
            if (mInteractiveAxes[i].isActive()) {
                axes[activeN++] = mInteractiveAxes[i];
            }
        }
        return axes;
    }

    public void setCuts(Handle[] handles,
                        double shaftRadius,
                        UPoint proxPivot,
                        ULine proxAxis,
                        ULine midAxis,
                        ULine distAxis,
                        boolean singleCora) {
        UPoint coraPoint;
        CoraView coraView;
        ULine proxLine;
        ULine distLine;
        ULine edge1;
        ULine edge2;
        double ang;
        int coraWithCutCount = 0;
        // First pass: count the corae that carry a cut.
        int cutViewCount = mCoraCutViews.length;
        for (int coraN = 0; coraN < cutViewCount; coraN++) {
            coraView = mCoraCutViews[coraN];
            OsteotomyCutViewCora cutView = coraView.getOsteotomyCutView();
            if (cutView != null) {
                coraWithCutCount++;
            }
        }

        // In single-cora mode with two or more cut-carrying corae, the first cora's handles are
        // hidden.
        if (singleCora && (coraWithCutCount >= 2)) {
            mCoraCutViews[0].setVisible(handles, false);
        }

        for (int coraN = 0; coraN < cutViewCount; coraN++) {
            coraView = mCoraCutViews[coraN];
            OsteotomyCutViewCora cutView = coraView.getOsteotomyCutView();
            // A cora's cut is computed when it is active, or when it is the only cora with a cut
            // even if inactive.
            if ((cutView != null) && (cutView.isActive() || (coraWithCutCount == 1))) {
                coraPoint = handles[coraView.getHandleID()].getUserPoint();
                String id = cutView.getID();
                // The cut ID's position decides which two axes meet at this cora. prox uses the
                // proximal axis and the mid axis (distal if no mid); mid uses the proximal and
                // distal axes, each falling back to mid; dist uses mid (proximal if no mid) and
                // the distal axis.
                if (id.equals("gen_prox") ||
                        id.equals("fem_prox") ||
                        id.equals("tib_prox")) {
                    proxLine = proxAxis;
                    distLine = (midAxis == null) ? distAxis : midAxis;
                } else if (id.equals("gen_mid") ||
                        id.equals("fem_mid") ||
                        id.equals("tib_mid")) {
                    proxLine = (proxAxis == null) ? midAxis : proxAxis;
                    distLine = (distAxis == null) ? midAxis : distAxis;
                } else if (id.equals("gen_dist") ||
                        id.equals("fem_dist") ||
                        id.equals("tib_dist")) {
                    proxLine = (midAxis == null) ? proxAxis : midAxis;
                    distLine = distAxis;
                } else {
                    throw new IllegalStateException("Unknown CutView ID (axis position): " + cutView.getID());
                }
                // If either chosen axis is missing, setCut is not called for this cut.
                if ((proxLine != null) && (distLine != null)) {
                    // cut edges run parallel to the proximal axis, one shaft radius either side of the CORA
                    ang = proxLine.getAngle() + Math.PI / 2;
                    // Example: a proximal line at angle 0 gives ang π/2, so both edges run
                    // parallel to it at shaftRadius on opposite sides of the cora, perpendicular
                    // to the axis.
                    edge1 = proxLine.parallelThroughPoint(Geometry.getPolarPoint(coraPoint, ang, shaftRadius));
                    edge2 = proxLine.parallelThroughPoint(Geometry.getPolarPoint(coraPoint, ang, -shaftRadius));
                    mParent.setCut(cutView, coraPoint, proxPivot, proxLine, distLine, edge1, edge2);
                }
            }
        }
        UPoint tip;
        UPoint base;
        UPoint mid;
        double proxDistance;
        double distDistance;
        for (int cutN = 0; cutN < mManualCutViews.length; cutN++) {
            OsteotomyCutViewManual cutView = mManualCutViews[cutN];
            // Manual views with no cut are skipped; the midpoint of the tip and base handles
            // decides which axes the cut uses.
            if (cutView.getCut() != null) {
                tip = handles[cutView.getHandleIDs().getTipID()].getUserPoint();
                base = handles[cutView.getHandleIDs().getBaseID()].getUserPoint();
                mid = tip.midPoint(base);
                // A missing axis scores -1 and so counts as nearest. Example: proximal 4, distal 9
                // makes the cut proximal, pairing the proximal axis with the mid axis if there is
                // one; equal distances keep proximal and distal.
                proxDistance = (proxAxis != null) ? proxAxis.distance(mid) : -1;
                distDistance = (distAxis != null) ? distAxis.distance(mid) : -1;
                proxLine = proxAxis;
                distLine = distAxis;
                if (proxDistance < distDistance) {
                    if (midAxis != null) {
                        distLine = midAxis;
                    }
                } else if (proxDistance > distDistance) {
                    if (midAxis != null) {
                        proxLine = midAxis;
                    }
                }
                if ((proxLine != null) && (distLine != null)) {
                    try {
                        // Parallel axes have no crossing, so the point halfway between the two
                        // segments' midpoints is used as the cora.
                        if (proxLine.isParallelTo(distLine)) {
                            UPoint m1 = proxLine.midPoint();
                            UPoint m2 = distLine.midPoint();
                            coraPoint = m1.midPoint(m2);
                        } else {
                            coraPoint = proxLine.crossing(distLine);
                        }
                        ang = proxLine.getAngle() + Math.PI / 2;
                        edge1 = proxLine.parallelThroughPoint(Geometry.getPolarPoint(coraPoint, ang, shaftRadius));
                        edge2 = proxLine.parallelThroughPoint(Geometry.getPolarPoint(coraPoint, ang, -shaftRadius));
                        mParent.setCut(cutView, coraPoint, proxPivot, proxLine, distLine, edge1, edge2);
                    } catch (ParallelLinesException ex) {
                    } catch (IdenticalPointsException ex) {
                    }
                }
            }
        }
    }

    public void setCora(Handle[] handles, int index, UPoint loc, boolean plannerIsVisible) {
        CoraView currCora = mCoraCutViews[index];
        // A null location hides the cora and drops its node from the set, removing it from the
        // line figures and axis path.
        if (loc == null) {
            currCora.setVisible(handles, false);
            mActiveNodeHandleIDs.remove(new Integer(currCora.getHandleID()));
        } else {
            currCora.setLoc(handles, loc);
            currCora.setVisible(handles, plannerIsVisible);
            // A placed cora is shown only if the planner is visible, but it always joins the
            // active set.
            mActiveNodeHandleIDs.add(new Integer(currCora.getHandleID()));
        }
    }

    public void setSingle(Handle[] handles, UPoint start, UPoint end, boolean isMechanical) {
        // Only the proximal single-end ID joins the active set, so the single axis counts as one
        // node. The distal end is positioned but not tracked.
        mSingleIsMechanical = isMechanical;
        handles[mProxSingleEnd].setUserPoint(start);
        handles[mDistSingleEnd].setUserPoint(end);
        mActiveNodeHandleIDs.add(new Integer(mProxSingleEnd));
    }

    public AbstractDeformityPlanner.InteractiveAxis getAxis(OVCommand command) {
        return (getAxis(command.getKey()));
    }

    public AbstractDeformityPlanner.InteractiveAxis getAxis(OVCommandKey key) {
        // Matches on the command key; the first matching axis is returned.
        AbstractDeformityPlanner.InteractiveAxis foundAxis = AbstractDeformityPlanner.InteractiveAxis.AXIS_NONE;
        for (int i = 0; i < mInteractiveAxes.length; i++) {
            if (key.equals(mInteractiveAxes[i].getCmd().getKey())) {
                foundAxis = mInteractiveAxes[i];
                break;
            }
        }
        return (foundAxis);
    }

    public void addOsteotomyCutView(OsteotomyCutViewManual cutView) {
        // Appends by copying into a one-longer array; duplicates are not checked.
        OsteotomyCutViewManual[] newArray = new OsteotomyCutViewManual[mManualCutViews.length + 1];
        System.arraycopy(mManualCutViews, 0, newArray, 0, mManualCutViews.length);
        newArray[mManualCutViews.length] = cutView;
        mManualCutViews = newArray;
    }

    public void removeOsteotomyCutView(OsteotomyCutView osteotomyCutViewToRemove, Handle[] handles,
                                       FigureList figureList) {
        boolean removed = false;
        // Cora cuts are searched first by identity. A matching CoraView stays, and only its cut is
        // removed.
        for (int i = 0; i < mCoraCutViews.length; i++) {
            CoraView coraView = mCoraCutViews[i];
            if (coraView.getOsteotomyCutView() == osteotomyCutViewToRemove) {
                coraView.removeOsteotomyCutView(handles, figureList);
                removed = true;
                break;
            }
        }
        if (!removed) {
            // Manual views are removed using equals, and only a view found there is disposed. A
            // view found in neither array is left alone.
            List<OsteotomyCutViewManual>    currentManualCuts = new ArrayList<OsteotomyCutViewManual>(Arrays.asList(mManualCutViews));
            if (currentManualCuts.remove(osteotomyCutViewToRemove)) {
                OsteotomyCutViewManual[]    newManualCutViews = new OsteotomyCutViewManual[currentManualCuts.size()];
                currentManualCuts.toArray(newManualCutViews);
                mManualCutViews = newManualCutViews;
                osteotomyCutViewToRemove.dispose(handles, figureList);
                removed = true;
            }
        }
    }

    //Implementation of DranoRaArchiveables
    public void saveObjectArchive(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
        save.writeComplexObject(this, OSTEOTOMY_CORRECTABLE_BONE_ARC);
    }

    public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
        // The axes type is written before the axes so restore can allocate the axes array before
        // the axis entries arrive. Corae and manual views follow in array order.
        save.writeInt(mProxEnd, OSTEOTOMY_PROX_END_ARC);
        save.writeInt(mDistEnd, OSTEOTOMY_DIST_END_ARC);
        save.writeInt(mProxSingleEnd, OSTEOTOMY_PROX_SINGLE_END_ARC);
        save.writeInt(mDistSingleEnd, OSTEOTOMY_DIST_SINGLE_END_ARC);
        save.writeInt(mAxesType, OSTEOTOMY_AXES_TYPE_ARC);

        int i;
        for (i = 0; i < mInteractiveAxes.length; i++) {
            mInteractiveAxes[i].saveObjectArchive(save);
        }
        for (i = 0; i < mCoraCutViews.length; i++) {
            mCoraCutViews[i].saveObjectArchive(save);
        }
        for (i = 0; i < mManualCutViews.length; i++) {
            save.writeComplexObject(mManualCutViews[i], mManualCutViews[i].getArchiveKey());
        }
    }

    public void restoreObjectArchiveData(ObjectRestoreStream restore)
            throws OptionalDataException,
            ClassNotFoundException,
            IOException {
        int length;
        // Each call handles one tagged entry. Unknown tags are skipped, so the remaining entries
        // still load.
        switch (restore.getClassID()) {
            case OSTEOTOMY_MANUAL_CUT_VIEW_ARC:
                // Manual and hidden manual views share one array and are appended in archive
                // order.
                OsteotomyCutViewManual newManualCutView = restore.restoreObjectReference(new OsteotomyCutViewManual());
                length = mManualCutViews.length;
                OsteotomyCutViewManual[] newManualCutViews = new OsteotomyCutViewManual[length + 1];
                System.arraycopy(mManualCutViews, 0, newManualCutViews, 0, length);
                newManualCutViews[length] = newManualCutView;
                mManualCutViews = newManualCutViews;
                break;
            case OSTEOTOMY_HIDDEN_CUT_VIEW_ARC:
                OsteotomyCutViewManualHidden newHiddenCutView = restore.restoreObjectReference(new OsteotomyCutViewManualHidden());
                length = mManualCutViews.length;
                OsteotomyCutViewManual[] newHiddenCutViews = new OsteotomyCutViewManual[length + 1];
                System.arraycopy(mManualCutViews, 0, newHiddenCutViews, 0, length);
                newHiddenCutViews[length] = newHiddenCutView;
                mManualCutViews = newHiddenCutViews;
                break;
            case OSTEOTOMY_CORA_ARC:
                // Corae are appended in archive order, matching the order they were saved in.
                CoraView coraView = restore.restoreObjectReference(new CoraView());
                length = mCoraCutViews.length;
                CoraView[] newCoraViews = new CoraView[length + 1];
                System.arraycopy(mCoraCutViews, 0, newCoraViews, 0, length);
                newCoraViews[length] = coraView;
                mCoraCutViews = newCoraViews;
                break;
            case OSTEOTOMY_PROX_END_ARC:
                mProxEnd = restore.readInt();
                break;
            case OSTEOTOMY_DIST_END_ARC:
                mDistEnd = restore.readInt();
                break;
            case OSTEOTOMY_PROX_SINGLE_END_ARC:
                mProxSingleEnd = restore.readInt();
                break;
            case OSTEOTOMY_DIST_SINGLE_END_ARC:
                mDistSingleEnd = restore.readInt();
                break;
            case OSTEOTOMY_AXES_TYPE_ARC:
                // the axes are rebuilt from their type, then filled in order by the following axis entries
                mAxesType = restore.readInt();
                // Requires mParent; axis entries must come after this tag, because they fill the
                // array allocated here.
                mInteractiveAxes = mParent.makeAxes(mAxesType);
                mAxesIndex = 0;
                break;
            case OSTEOTOMY_INT_AXIS_ARC:
                // Restores into the existing axis object at the current slot, so entries fill
                // slots in saved order.
                mInteractiveAxes[mAxesIndex] = restore.restoreObjectReference(mInteractiveAxes[mAxesIndex]);
                mAxesIndex++;
                break;
            default:
                restore.skipObject();
                break;
        }
    }

    public void setFigureList(FigureList figureList) {
        // Hands the figure list to every cut view, for example after restore.
        for (int i = 0; i < mCoraCutViews.length; i++) {
            mCoraCutViews[i].setFigureList(figureList);
        }
        for (int i = 0; i < mManualCutViews.length; i++) {
            mManualCutViews[i].setFigureList(figureList);
        }
    }

    public void preRestoreToAction(Object o) {
        // Null when archive-constructed and no axes-type entry has been restored, or after
        // dispose.
        if (mInteractiveAxes != null) {
            for (int i = 0; i < mInteractiveAxes.length; i++) {
                mInteractiveAxes[i].preRestoreToAction(o);
            }
        }
    }

    public void reconnectToPlanner(AbstractDeformityPlanner planner) {
        if (mInteractiveAxes != null) {
            for (int i = 0; i < mInteractiveAxes.length; i++) {
                mInteractiveAxes[i].reconnectToPlanner(planner);
            }
        }

    }

    public void restoreToAction(Object o) {
        // Passes the object to cora views, then manual views, then axes.
        for (int i = 0; i < mCoraCutViews.length; i++) {
            mCoraCutViews[i].restoreToAction(o);
        }

        for (int i = 0; i < mManualCutViews.length; i++) {
            mManualCutViews[i].restoreToAction(o);
        }

        if (mInteractiveAxes != null) {
            for (int i = 0; i < mInteractiveAxes.length; i++) {
                mInteractiveAxes[i].restoreToAction(o);
            }
        }
    }

    //Private Implementation
    private String printAxes() {
        // One active flag per axis, each followed by two spaces.
        StringBuffer b = new StringBuffer();
        if (mInteractiveAxes != null) {
            for (int i = 0; i < mInteractiveAxes.length; i++) {
                b.append(mInteractiveAxes[i].isActive());
                b.append("  ");
            }
        }
        return (b.toString());
    }

    private final int getActiveAxisCount() {
        // Counts active axes; zero when there are no axes.
        int count = 0;
        if (mInteractiveAxes != null) {
            for (int i = 0; i < mInteractiveAxes.length; i++) {
                if (mInteractiveAxes[i].isActive()) {
                    count++;
                }
            }
        }
        return (count);
    }

    private final String dumpCoraHandles(int[] coras) {
        // The given IDs, each followed by a space.
        StringBuilder buff = new StringBuilder();
        for (int i = 0; i < coras.length; i++) {
            buff.append(coras[i]);
            buff.append(" ");
        }
        return (buff.toString());
    }

}
