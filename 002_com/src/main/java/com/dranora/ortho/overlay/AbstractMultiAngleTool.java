package com.dranora.ortho.overlay;

import com.dranora.display.api.Displayable;
import com.dranora.display.api.DrawingModel;
import com.dranora.gui.propertiesdialog.types.BooleanPropertyType;
import com.dranora.gui.propertiesdialog.types.StringPropertyType;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.AbstractLabelFigure;
import com.dranora.ortho.figure.AbstractMeterFigure;
import com.dranora.ortho.figure.FigureList;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.toolbar.buttons.displaylistitem.ToolProperties;
import com.dranora.util.DebugUtils;

import java.awt.event.ActionListener;
import java.util.Observable;

/**
 * This is an abstract base class for building an indicator consisting
 * of two or more line segments.  Measure tools can be placed on 
 * each segment.<br>
 * Derived classes should add new segments to the end of the
 * line of handles using addHandle() to add the handles or
 * addHandle(Displayable.Handle, int) to add a previously
 * existing handle.
 * Figures demarking the segments should be added to the
 * mFigureList.
 * allocateHandles() should be overridden in the
 * derived class if more handles need to be allocated
 * when the constructing handles are dragged.
 *
 */
public abstract class AbstractMultiAngleTool 
    extends AbstractTool 
    implements MeterActionListener {
    
    /**
     * Set by addActionListener, where a null argument is replaced by this tool; cleared in
     * dispose.
     */
    private ActionListener mListener;
    
    /** Working variable to store segment starting position */
    private transient int mSegMoveStart;
    /** Working variable to store segment ending position */
    private transient int mSegMoveEnd;
    
    /**
     * Interface for node construction and manipulation
     */
    public static interface MultiAngleNode {
        /**
         * Get the bounding box in userspace.
         * @param handles handles for current tool
         * @return bounding box
         */
        Boundary getBounds(Handle[] handles);
        
        /**
         * Get the base handle index
         * TODO: MFR: Clarify meaning of base and root. For the moment, base and root are the same.
         */
        int getBaseHandleIndex();
        
        /**
         * Get the first handle index
         */
        int getFirstHandleIndex();
        
        /**
         * Get the last handle index
         */
        int getLastHandleIndex();
        
        /**
         * Get the index of the segment end handle (belonging to previous segment)
         * 
         * @return segent end handle index
         */
        int precedingSegmentLastHandleIndex();
        
        /**
         * Get the meter for this node.
         * @return meter
         */
        AbstractMeterFigure getMeter();

        /**
         * Remove this node's figures from the given list.
         * @param figures figure list
         */
        void removeFigures(FigureList figures);

        /**
         * Dispose this object and associate data.
         */
        void dispose();
        
        /**
         * Set derived points
         * 
         * @param allHandles set of all handles
         * @param segmentLen segment length
         */
        void setDerived(Handle[] allHandles, double segmentLen);
        
        /**
         * Get the bounds of this node's handles.
         *
         * @param allHandles set of all handles
         * @return bounds of all handles
         */
        Boundary getNodeBounds(Handle[] allHandles);
    }
    
    /**
     * Start the construction of a two segment line using the
     * point given as a starting point.
     * @param model Drawing model.
     * @param startPoint Point to start the segment.
     * @param firstPoint First point
     */
    public AbstractMultiAngleTool(DrawingModel model,
            DPoint startPoint,
            DPoint firstPoint) {
        super(model);
    }
    
    /**
     * Start the construction of a two segment line using the
     * point given as a starting point.
     * @param model Drawing model.
     * @param startPoint Point to start the segment.
     * @param firstPoint First point
     */
    public AbstractMultiAngleTool(DrawingModel model,
            UPoint startPoint, 
            UPoint firstPoint) {
        super(model);
    }
    
    /**
     * Simple Constructor
     */
    public AbstractMultiAngleTool() {
        super();
        // Gives the tool its own ToolProperties, the set later read for LABEL and SHOW_METERS.
        setProperties(new ToolProperties());
    }
    
    /**
     * Get the number of handles per joint
     * @return handle per joint
     */
    protected abstract int getHandlesPerJoint();
    
    /**
     * Get the array of angle nodes
     * @return array of angle nodes
     */
    protected abstract MultiAngleNode[] getNodes();

    /**
     * Get the multi-angle tool listener.
     * @return listener
     */
    protected ActionListener getMeterActionListener() {
        return mListener;
    }

    /**
     * Get the index of the handle that has to move for
     * some drag actions.
     * @return Index of handle that has to move.
     */
    protected abstract int getEndHandleID();
    
    /**
     * @see com.dranora.ortho.overlay.AbstractTool#update(java.util.Observable, java.lang.Object)
     */
    public void update(Observable o, Object arg) {
        // Keep this order: roots are updated, figures are rebuilt, and the change is completed
        // before the base class handles the update.
        updateIndicatorRoots();
        rebuildFigures();
        completeChange();
        super.update(o, arg);
    }
    
    /**
     * @see com.dranora.ortho.overlay.AbstractIndicator#updateFromProperties(java.util.Observable, java.lang.Object)
     */
    public void updateFromProperties(Observable o, Object arg) {
        super.updateFromProperties(o, arg);
        // Read once. A meter is touched only when its visibility differs, so setChanged fires only
        // on a real change.
        boolean showmeters = BooleanPropertyType.getValue(getProperties(),
                ToolProperties.SHOW_METERS);
        if (getNodes()!=null) {
            for (int i=0; i< getNodes().length; i++) {
                // Null entries in the node array are skipped.
                if (getNodes()[i]!=null) {
                	AbstractMeterFigure meter = getNodes()[i].getMeter();
                    if (meter != null) {
                        if (meter.getMeasuresVisible() != showmeters) {
                            meter.setMeasuresVisible(showmeters);
                            setChanged();
                        }
                    }
                }
            }
            // Runs whenever the node array exists, even if no meter changed.
            updateAnnotation();
        }
    }
    
    /**
     * @see com.dranora.ortho.overlay.AbstractIndicator#updateAnnotation(com.dranora.ortho.env.lang.OVResourceBundle, java.lang.String)
     */
    protected boolean updateAnnotation(OVResourceBundle resBundle, String annotationKey) {
        // Base annotation first. The result is true if the base changed or any meter was annotated
        // or cleared.
        boolean changed = super.updateAnnotation();
        if (!(getNodes()==null)) {
            // Counts only meters given a numbered annotation, so numbers stay consecutive past
            // skipped or null nodes.
            int labelCount = 1;
            for (int i=0; i< getNodes().length; i++) {
                if (getNodes()[i]!=null) {
                	AbstractMeterFigure meter = getNodes()[i].getMeter();
                    if (meter != null) {
                        String label = StringPropertyType.getValue(getProperties(),
                                ToolProperties.LABEL);
                        // A missing label or missing meter text leaves the meter as is, does not
                        // advance the number and does not mark a change.
                        if (label == null || meter.getText() == null) {
                            continue;
                        } else if (label.length() == 0) {
                            // An empty label clears the annotation without using up a number.
                            meter.setAnnotation("", getView());
                        } else {
                            I18NString[] labelExtras = { I18NString.getI18NString(label), null };
                            // With more than 10 nodes every number uses getI18NString00; with 10
                            // or fewer, getI18NString.
                            labelExtras[1] = getNodes().length > 10 ? I18NString.getI18NString00(labelCount) :
                                I18NString.getI18NString(labelCount);
                            // Arguments are {label, number}. Example: label "A" on the third
                            // numbered meter passes ("A", 3) to annotationKey.
                            meter.setAnnotation(resBundle.getString(annotationKey, labelExtras),
                            		getView());
                            labelCount++;
                        }
                        changed = true;
                    }
                }
            }
        }
        return changed;
    }
    
    /**
     * @see com.dranora.ortho.overlay.AbstractTool#getTooltip()
     */
    public String getTooltip() {
        // Same value as the LABEL property, so this may be null.
        return StringPropertyType.getValue(getProperties(),
                ToolProperties.LABEL);
    }
    
    /**
     * Restore the properties of the tool but reset the
     * viewmeasuremode of the figures to force re-generation.
     * @param view Object implementing "Restorable"
     */
    public void restoreToAction(Object view) {
        // Order differs from update(): figures are rebuilt before roots, then measurements and
        // annotation are refreshed.
        super.restoreToAction(view);
        rebuildFigures();
        updateIndicatorRoots();
        updateMeasurements();
        updateAnnotation();
    }
    
    /**
     * @see com.dranora.ortho.overlay.AbstractIndicator#updateMeasurements()
     */
    public void updateMeasurements() {
        // With no node array there is nothing to measure.
        if (getNodes()==null)
            return;
        for (int figN = 0; figN < getNodes().length; figN++) {
            AbstractMultiAngleTool.MultiAngleNode curr = getNodes()[figN];
            AbstractMeterFigure meter = curr.getMeter();
            
            if (meter != null) {
                String label = StringPropertyType.getValue(getProperties(),
                        ToolProperties.LABEL);
                // Skipped when there is no label, no meter text, or the annotation equals the
                // label; only the remaining meters are recomputed.
                if (label == null || meter.getText() == null) {
                    continue;
                } else if (meter.getAnnotation().equals(label)) {
                    continue;
                }
                // Recomputed from the current handle positions.
                meter.updateValue(mHandles);
            }
        }
    }
    
    /**
     * Add a listener for the meter associated with an indicator
     * @param listener Action listener
     */
    public void addActionListener(ActionListener listener) {
        if (listener == null) {
            listener = this;
        }
        mListener = listener;  //Register with nodes for creating new added handles
        // Requires a non-null node array with no null entries.
        for (int figN = 0; figN < getNodes().length; figN++) {
        	AbstractLabelFigure meter = getNodes()[figN].getMeter();
            
            if (meter != null) {
                meter.addActionListener(listener);
            }
        }
    }
    
    /**
     * Dispose this object and all associated data.
     */
    public void dispose() {
        // Only the tool's reference is dropped; listeners already added to meters are not removed
        // here.
        mListener = null;
        super.dispose();
    }
    
    /**
     * Test to see if there are any listeners for this class
     * @return true if there is a listener
     */
    public boolean hasActionListener() {
        // True if any meter has a listener; null meters are skipped. Requires a non-null node
        // array with no null entries.
        for (int figN = 0; figN < getNodes().length; figN++) {
        	AbstractLabelFigure meter = getNodes()[figN].getMeter();
            
            if (meter == null) {
                continue;
            }
            
            if (meter.hasActionListener()) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * @see com.dranora.ortho.overlay.AbstractIndicator#getMeasureType()
     */
    public Displayable.MeasureType getMeasureType() {
        // Always an angle measure, whatever the derived tool.
        return Displayable.MeasureType.ANGLE_MEASURE_TYPE;
    }
    
    /**
     * This method will be invoked at the start of any drag
     * of the indicator.
     * @param shiftDown true if the shift key is down
     * @param right true if the right button is used
     * @param hitX global user coordinates
     * @param hitY global user coordinates
     */
    public void startDrag(boolean shiftDown, boolean right, int hitX, int hitY) {
        super.startDrag(shiftDown, right, hitX, hitY);
        // Derived handles are recomputed after the base drag step, so extension points follow the
        // moved roots.
        setDerived();
    }
    
    /**
     * This method will be invoked for every drag of the indicator
     * motion.
     * @param shiftDown true if the shift key is down
     * @param hitX global user coordinates
     * @param hitY global user coordinates
     */
    public void continueDrag(boolean shiftDown, int hitX, int hitY) {
        super.continueDrag(shiftDown, hitX, hitY);
        // Recomputed on every drag step, after the base class has moved the handles.
        setDerived();
    }
    
    /**
     * This method will be invoked to initiate an indicator move
     * (relative motion) action.  Subsequent calls to moveMe()
     * will move the indicator.
     * Note: Derived objects should override this method when they can have
     * more than one segment.
     * @param segStart Starting index
     * @param segEnd Ending index
     */
    protected void setMoveSegment(int segStart, int segEnd) {
        // Indices into mHandles. A negative value in either one turns moveMe into a no-op.
        mSegMoveStart = segStart;
        mSegMoveEnd = segEnd;
    }
    
    /**
     * Move the indicator by the relative amount defined.<br>
     * Note: Derived objects should override this method when they can have
     * more than one segment.  Also, they should use the segement selected
     * with a prior call to setMoveSection().
     * @param dx horizontal display offset
     * @param dy vertical display offset
     */
    public void moveMe(int dx, int dy) {
        // Offsets are applied to mFirstHitPoints, not to the current positions, so dx and dy are
        // totals since the drag began and repeated calls do not accumulate.
        if (mSegMoveStart >= 0
                && mSegMoveEnd >= 0) {
            mHandles[mSegMoveStart].setDisplayPoint(mFirstHitPoints[mSegMoveStart].x + dx,
            		mFirstHitPoints[mSegMoveStart].y + dy);
            mHandles[mSegMoveEnd].setDisplayPoint(mFirstHitPoints[mSegMoveEnd].x + dx,
            		mFirstHitPoints[mSegMoveEnd].y + dy);
            setDerived();
        }
    }
    
    /**
     * Set derived points (non-movable)
     */
    protected void setDerived() {
        // indx stays below length - 1 so extI is in range. Example with getHandlesPerJoint() of 3:
        // indx 1 uses start 0, root 1, ext 2; indx 4 uses start 2, root 4, ext 5.
        for (int indx = 1; indx < mHandles.length - 1; indx+=getHandlesPerJoint()) {
            int startI = indx == 1 ? 0 : indx - 2;
            int rootI = indx;
            int extI = indx + 1;
            UPoint start = mHandles[startI].getUserPoint();
            UPoint root = mHandles[rootI].getUserPoint();
            // Coincident start and root give no direction, so the extension handle keeps its
            // previous position.
            if (start.distance(root) > 0.0) {
                double ang = Geometry.angle(start, root);
                // Calculate a point a short distance from root along the start-root angle.
                UPoint e = Geometry.getPolarPoint(root, ang, 0.1);
                // Overwrites the extension handle, so any direct move of it is replaced on the
                // next call.
                mHandles[extI].setUserPoint(e);
            }
        }
    }
    
    /**
     * Generate bounding-box and assign to boundary
     * @return bounding box boundary
     */
    protected Boundary updateBounds() {
        // A copy of the base bounds, grown by each node's bounds. A null node array or null
        // entries are not allowed here.
        Boundary bounds = new Boundary(super.updateBounds());
        MultiAngleNode figSets[] = getNodes();
        
        for (int figN = 0; figN < figSets.length; figN++) {
            AbstractMultiAngleTool.MultiAngleNode curr = figSets[figN];
            
            bounds.addBoundary(curr.getBounds(mHandles));
        }
        return bounds;
    }
    
    /**
     * Remove all figures and associated data.
     */
    protected void removeAllFigures() {
        // A null array means nothing to remove; null entries are skipped. Each node drops its
        // figures before it is disposed.
        if (getNodes() == null) {
            return;
        }
        
        for (int figN = 0; figN < getNodes().length; figN++) {
            AbstractMultiAngleTool.MultiAngleNode curr = getNodes()[figN];
            if (curr == null) {
                continue;
            }
            
            curr.removeFigures(mFigureList);
            curr.dispose();
        }
    }

    /**
     * Rebuild the array and add new objects.
     */
    protected abstract void rebuildFigures();

    /**
     * Delete the segment ending in the handle that corresponds
     * to the index given and re-link to other handles.
     * @param handle Vertex index
     * @return true if the segment was deleted
     */
    public boolean deleteNode(int handle) {
        boolean nodesDeleted = false;
        
        // Two deleteHandle calls. If index 0 was given, the second call uses 1; if the index
        // equals mHandles.length after the first deletion, it uses one less.
        deleteHandle(handle);
        if (handle == 0) {
            ++handle;
        } else if (handle == mHandles.length) {
            --handle;
        }
        deleteHandle(handle);
        // Always true, so setDerived and update always run and the method always returns true.
        nodesDeleted = true;
        
        if (nodesDeleted) {
            setDerived();
            // Re-runs root update, figure rebuild and completeChange through update().
            update(null, null);
        }
        return nodesDeleted;
    }
    
    /**
     * Determine which segment the point is on and return it's Node.
     * @param hitPoint Point of the hit
     * @return node associated with segment hit, or null if none are.
     */
    protected MultiAngleNode findHitSegment(DPoint hitPoint) {
        MultiAngleNode node = null;
        
        for (int nodeN = 0; nodeN < getNodes().length; nodeN++) {
            // The first node whose bounds contain the point wins; coordinates are truncated to
            // int. Returns null if no node matches.
            if (getNodes()[nodeN].getBounds(mHandles).contains((int)hitPoint.x,
                    (int)hitPoint.y)) {
                node = getNodes()[nodeN];
                break;
            }
        }
        return node;
    }
    
    /**
     * Debug output: for each handle, its index, display point, style and visibility, written via
     * DebugUtils.
     */
    private void dumpHandles(String note) {
        //@TODO: Make this more robust by using the I18N routines
        StringBuffer out = new StringBuffer("Dump of handles for ");
        out.append(AbstractMultiAngleTool.class.getName());
        out.append("  Note: ");
        out.append(note);
        for (int i = 0; i < mHandles.length; i++) {
            out.append("\n  ");
            out.append(i);
            out.append('=');
            out.append(mHandles[i]);
            out.append(", dsply=");
            out.append(mHandles[i].getDisplayPoint());
            out.append(", style=");
            out.append(mHandles[i].getDisplayStyle());
            out.append(", vis=");
            out.append(mHandles[i].getVisible());
        }
        //@TODO: Allow different error levels.
        DebugUtils.println(out.toString());
    }
}
