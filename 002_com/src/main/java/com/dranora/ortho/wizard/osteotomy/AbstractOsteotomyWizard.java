/*
 * Gives osteotomy planning wizards their shared mouse handling, cut geometry and reduction
 * animator, while subclasses supply the cuts and the animator itself. Cuts and rectangular boxes
 * are kept as index sets into the inherited mHandles array. Body drags move or rotate them, handle
 * drags resize them, and setCut rebuilds every handle of one cut from a Cora point, two fragment
 * axes and two bone edges. Transient fields carry drag state from a start call to its continue and
 * end calls, so a start must come first. reduceMe creates the animator and puts it on the
 * reduction layer, and removeAnimation, clear or dispose release it together with its lazily built
 * status object.
 */
package com.dranora.ortho.wizard.osteotomy;

import com.dranora.ortho.figure.Figure;
import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.DrawingLayerID;
import com.dranora.display.api.DrawingModel;
import com.dranora.display.api.Scaling;
import com.dranora.display.api.VectorPad;
import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.OsteotomyCutType;
import com.dranora.env.typelists.Species;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.gui.propertiesdialog.ItemPropertiesDialog;
import com.dranora.gui.propertiesdialog.ItemPropertiesList;
import com.dranora.gui.propertiesdialog.types.BooleanPropertyType;
import com.dranora.ortho.activity.PlanningActivity;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.activity.TemplatingActivity;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.AbstractLabelFigure;
import com.dranora.ortho.figure.PolygonFigure;
import com.dranora.ortho.geometry.DDimension;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.IdenticalPointsException;
import com.dranora.ortho.geometry.UCircle;
import com.dranora.ortho.geometry.UDimension;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.gui.MainFrame;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.overlay.widget.Widget;
import com.dranora.ortho.series.CutList;
import com.dranora.ortho.series.MeasurementKey;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.ProcedureData;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.WorkflowStage;
import com.dranora.ortho.wizard.Wizard;
import com.dranora.ortho.wizard.WizardProperties;
import com.dranora.util.DebugUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.OptionalDataException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * Subclasses must implement makeAnimator and resetAnimator(animator), and override
 * getActiveCutCount and both getCutView methods. With the defaults here no cut is ever found, so
 * clicks, drags and reduction only reach the box and base-class paths.
 */
public abstract class AbstractOsteotomyWizard extends Wizard
{

    /**
     * Shared bundle for the short updateMeasurement overload, the removal confirmation text and
     * the message shown when there are no active cuts.
     */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.wizard.osteotomy.ResBundle");

    public static final String MEASURE_LABEL_A_MPFA = "FEM_aMPFA_range";
    public static final String MEASURE_LABEL_FEM_M_LPFA = "FEM_mLPFA_range";
    public static final String MEASURE_LABEL_A_LDFA = "FEM_aLDFA_range";
    public static final String MEASURE_LABEL_LEG_M_LDFA = "LEG_mLDFA_range";
    public static final String MEASURE_LABEL_FEM_M_LDFA = "FEM_mLDFA_range";
    public static final String MEASURE_LABEL_PDFA = "PDFA_range";
    public static final String MEASURE_LABEL_AMA = "AMA_range";
    public static final String MEASURE_LABEL_LDTA = "LDTA_range";
    public static final String MEASURE_LABEL_ADTA = "ADTA_range";
    public static final String MEASURE_LABEL_MPTA = "MPTA_range";
    public static final String MEASURE_LABEL_PPTA = "PPTA_range";


    /**
     * Written after the base data under OSTEOTOMY_WIZ_VERSION_ARC and read back into
     * tOstWizArchiveVersion. An archive without that entry leaves the field at 0, which
     * restoreCutToAction treats as the older layout.
     */
    private static final int OSTEOTOMY_ARCHIVE_VERSION = 1;

    /**
     * Values of mDraggingComponent. startBodyDrag and startRotate set CUT_DRAG or BOX_DRAG, and
     * clearBodyDrag and endBodyDrag reset it to NO_DRAG.
     */
    protected static final int NO_DRAG = 0;
    protected static final int CUT_DRAG = 1;
    protected static final int BOX_DRAG = 2;
    /**
     * X offset in user units used by constrainCoraCutHandle to park a dragged tip or base just
     * beside Cora instead of letting it cross to the other side.
     */
    private static final double LOCKED_CUT_CORA_DISTANCE = 0.001;

    // Display page objects
    protected transient int mDraggingComponent = NO_DRAG;
    /**
     * Display-space offset from the press point to the reference handle: the cut tip for cut
     * drags, the box close1 corner for box drags. continueBodyDrag subtracts it so the object
     * keeps that offset under the pointer.
     */
    protected transient DPoint mRefVect = new DPoint(0, 0);
    /**
     * Set for shift or special body drags. While it is true, calcBoxBounds and getCutBounds also
     * add the line from the rotation centre to their boundaries.
     */
    protected transient boolean mRotating;

    /**
     * Cut being moved or rotated, set by startBodyDrag or startRotate and cleared when the drag
     * ends.
     */
    protected transient OsteotomyCutView mDraggingCut;
    /**
     * Box being moved or rotated, found by hitBox at drag start.
     */
    protected transient BoxState mDraggingBox;
    // Archiver
    private transient int tOstWizArchiveVersion = 0;
    // Work Objects
    private transient OsteotomyCutView mClickedCut;

    // Working data
    private AbstractDeformityAnimator mAnimator;
    /**
     * Built on first use by getAnimatorStatus, or read from an archive. It is disposed and nulled
     * in the same places as mAnimator.
     */
    private DeformityAnimatorStatus mDeformityAnimatorStatus;
    /**
     * Grown one slot per addBox call, and the slot index is the box id handed back to subclasses.
     * It stays null until the first addBox, which boxBounds, setBox and hitBox check for.
     */
    private BoxState[] mBoxes;

    // Constructors
    protected AbstractOsteotomyWizard(String i18NName, TemplatingView view,
                                      int hCount, int id,
                                      WorkflowStage workflowStage,
                                      MeasurementLaterality laterality)
    {
        super(i18NName, view, hCount, id, workflowStage, laterality);
    }

    protected AbstractOsteotomyWizard(String i18NName)
    {
        super(i18NName);
    }

    // Animator methods
    public boolean hasAnimator()
    {
        return mAnimator != null;
    }

    @Override
    protected List<Widget> buildWidgets()
    {
        // A fresh empty list each time, so these wizards add no widgets of their own.
        return new ArrayList<Widget>();
    }

    /**
     * Called by reduceMe after any old animator is gone. Returning null leaves the wizard without
     * reduction, and reduceMe then returns false.
     */
    public abstract AbstractDeformityAnimator makeAnimator();

    public DeformityAnimatorStatus getAnimatorStatus()
    {
        // The status is made once, from the animator's own workflow stage and this wizard's
        // laterality. A status restored from an archive is kept as it is, and with no animator and
        // no restored status the result is null.
        if (hasAnimator() && mDeformityAnimatorStatus == null) {
            mDeformityAnimatorStatus = new DeformityAnimatorStatus(mAnimator,
                                                                   getView(),
                                                                   mAnimator.getWorkflowStage(),
                                                                   mLaterality);
        }
        return mDeformityAnimatorStatus;
    }

    /**
     * Subclass hook that puts the animator back in its start state. The no-argument resetAnimator
     * calls it before making the animator and its fragments visible.
     */
    public abstract void resetAnimator(AbstractDeformityAnimator animator);

    public void removeAnimation(String message)
    {
      // Uses the current data panel as the parent of the confirmation dialog.
      removeAnimation(MainFrame.getCurrentDataPanel(), message);
    }

    public void removeAnimation(Component dialogComponent, String message)
    {
        if (mAnimator != null) {
            boolean okToRemove = (mDeformityAnimatorStatus != null);
            // A null message falls back to the bundle's confirmation text, which is how reduceMe
            // calls this method.
            if (message == null)
            {
                message = mResBundle.getString("Reduction_loss_confirm");
            }

              // Whenever an animator exists the user is asked, and the answer alone decides
              // whether anything is removed.
              okToRemove = OVDialogFactory.showConfirmationYesNo(dialogComponent,
                            message,
                            "",
                            OVDialogType.QUESTION);

            // On "no" nothing changes. In reduceMe that leaves mAnimator non-null, so no new
            // animator is made and reduceMe returns false.
            if (okToRemove) {
                getDrawingModel().removeOverlay(DrawingLayerID.REDUCTION_ID, mAnimator);
                // Both objects are disposed in one call and then nulled, so later calls see no
                // animator and getAnimatorStatus returns null.
                DisposeUtils.dispose(new MTLDisposable[]{mDeformityAnimatorStatus, mAnimator});
                mDeformityAnimatorStatus = null;
                mAnimator = null;
                // The view returns to measuring once the reduction overlay is gone.
                getView().toMeasuring();
            }
        }
    }

    protected void resetAnimator()
    {
        // Needs mAnimator to be non-null. reduceMe calls this only right after a successful
        // makeAnimator.
        resetAnimator(mAnimator);
        mAnimator.setVisible(true);
        mAnimator.setFragmentVisibilities(true);
        getDrawingModel().repaint();
    }

    /**
     * Hook called from updateFromProperties. Subclasses that own axis-definer handles override it
     * to show or hide them.
     */
    public void setAxisDefinersVisible(boolean vis)
    {
        // Default method to do nothing.  Generic "overlays" don't have axis
        // definers.
    }

    @Override
    public void updateFromProperties(Observable o, Object arg)
    {
        super.updateFromProperties(o, arg);
        WizardProperties properties = (WizardProperties) getProperties();
        // Acts only when the show entry has been given a value, and its boolean is passed on to
        // setAxisDefinersVisible after the base class has applied the properties.
        if (properties.isValueSet(WizardProperties.ENTRY_KEY_SHOW)) {
            boolean show = BooleanPropertyType.getValue(properties,
                                                        WizardProperties.ENTRY_KEY_SHOW);
            setAxisDefinersVisible(show);
        }
    }

    // Display Page Methods

    @Override
    protected void handleClick(boolean shiftDown, boolean rightButton, int hitX,
                               int hitY)
    {
        boolean handled = false;
        // The subclass lookup decides whether the click lands on a cut, and the default returns
        // null.
        OsteotomyCutView cut = getCutView(hitX, hitY);
        // Clear mode?
        if (mClickedCut != null) {
            // The previous clicked cut is always deselected first, so mClickedCut names at most
            // one selected cut at a time.
            mClickedCut.setViewSelected(false);
            mClickedCut = null;
        }
        // Clicked a cut?
        if (cut != null) {
            mClickedCut = cut;
            // handleClickOnCut returns false when the cut has no properties, and the click then
            // goes on to the base class.
            handled = handleClickOnCut(rightButton, hitX, hitY, mClickedCut);
        } else { // Make sure that all "selects" are cleared
            // On a miss the selection flag is cleared on every cut view of the current procedure,
            // not only on the one last clicked.
            ProcedureData currProcedure = getView().getSeries()
                    .getProcedureList().getCurrentProcedureData();
            CutList.CutViewIterator cuts = currProcedure.getOsteotomyCutViews();
            while (cuts.hasNext()) {
                cuts.nextView().setViewSelected(false);
            }
        }

        if (!handled) {
            // Reached on a miss and on a cut hit that was not handled, so base-class handle and
            // body selection still work there.
            super.handleClick(shiftDown, rightButton, hitX, hitY);
        }
    }
    /**
     * Sets the help context and makes the cut the selected cut of the current procedure. When the
     * cut has a non-empty properties list, it also shows that list in the properties dialog, and
     * in the right-click menu if displayProperties is true. It returns true only in that non-empty
     * case, and any exception is logged and counted as not handled.
     */
    private boolean handleClickOnCut(boolean displayProperties,
                                     int hitX, int hitY,
                                     OsteotomyCutView cut)
    {
        boolean handled = false;
        try {
            Help.setHelpContext(cut.getHelpContext());
            ItemPropertiesList propertiesList = cut.getPropertiesList();
            ProcedureData currProcedure = getView().getSeries()
                    .getProcedureList().getCurrentProcedureData();
            currProcedure.setSelectedCut(cut);

            if (propertiesList != null && !propertiesList.isEmpty()) {
                handled = true;
                ItemPropertiesDialog.getDialog().setDisplayItem(
                        propertiesList, this);
                if (displayProperties) {
                    getRightClickMenu().show(MainFrame.getFrame().
                                             getCurrentPanel().getContent(),
                                             propertiesList, hitX, hitY);
                    // After the popup menu opens, the drag handle index is cleared so no handle is
                    // treated as being dragged.
                    mDragHandleIndex = -1;
                }
                killIndicatorRoots();
            }
        } catch (Exception ex) {
            Log.reportException("CUT " + cut + " does not exist.", ex);
        }
        return handled;
    }
    // Reduction Page Methods

    protected boolean reduceMe()
    {
        // Returns true only when a new animator was created, added as an overlay and started.
        boolean reduced = false;
        // With no active cuts (the default count is 0) the user only gets a message and nothing
        // else changes.
        if (getActiveCutCount() == 0) {
            OVDialogFactory.showMessage(MainFrame.getCurrentDataPanel(),
                                      mResBundle.getString("create_visible_cuts"),
                                      OVDialogType.INFORMATION);
        } else {
            // Get rid of old animator
            if (mAnimator != null) {
                // Asks the user first. If they decline, mAnimator stays set, the block below is
                // skipped, and reduced stays false.
                removeAnimation(null);
            }

            // Start from scratch?
            if (mAnimator == null) {
                mAnimator = makeAnimator();
                if (mAnimator != null) {
                    // The stage is set to REDUCTION before the overlay is added to the reduction
                    // layer.
                    mAnimator.setStage(WorkflowStage.REDUCTION);
                    getDrawingModel().addOverlay(DrawingLayerID.REDUCTION_ID, mAnimator);
                    reduced = true;
                }
            }
            if (reduced && mAnimator != null) {
                // Order after creation: switch the view to reduction, select the animator, then
                // reset it, which also makes it and its fragments visible and repaints.
                getView().toReduction();
                mAnimator.setSelection(true);
                resetAnimator();
            }
        }
        return reduced;
    }

    @Override
    public void dispose()
    {
        // The drawing model is read before super.dispose() and used after it, to take the animator
        // overlay off the reduction layer.
        DrawingModel model = getDrawingModel();
        super.dispose();
        if (mAnimator != null && model != null) {
            model.removeOverlay(DrawingLayerID.REDUCTION_ID, mAnimator);
        }
        // Passes the status and the animator to DisposeUtils together, then nulls every cut, box
        // and animator reference held here.
        DisposeUtils.dispose(new MTLDisposable[]{mAnimator, mDeformityAnimatorStatus});
        mAnimator = null;
        mDeformityAnimatorStatus = null;
        mDraggingCut = null;
        mDraggingBox = null;
        mClickedCut = null;
        mBoxes = null;
    }

    @Override
    public void clear()
    {
        // Releases the animator, its status and the clicked cut before the base clear.
        DisposeUtils.dispose(new MTLDisposable[]{mDeformityAnimatorStatus, mAnimator});
        mDeformityAnimatorStatus = null;
        mAnimator = null;
        mClickedCut = null;
        // Unlike dispose, this leaves the drawing model overlays, mBoxes and the drag fields as
        // they are before the base clear runs.
        super.clear();
    }

    @Override
    public Procedure[] getAppropriateProcedures()
    {
        // Planning and templating procedures for which this wizard is offered.
        return new Procedure[]{PlanningActivity.PLANNING_DEFORMITY_LIMB,
        TemplatingActivity.ALL_OSTEOTOMY,
        TemplatingActivity.ADULT_OSTEOTOMY,
        TemplatingActivity.CHILD_OSTEOTOMY,
        TemplatingActivity.INFANT_OSTEOTOMY,
        TemplatingActivity.MISCELLANEOUS_DEFORMITY_PROCEDURE
        };
    }

    @Override
    public MeasurementLaterality[] getAppropriateLaterality()
    {
        // Both sides are accepted, and the actual side comes from getLaterality() when
        // measurements are stored.
        return MeasurementLaterality.LEFT_AND_RIGHT;
    }

    @Override
    protected Species[] getAppropriateSpecies()
    {
        return Species.HUMAN.getSingletonArray();
    }

    @Override
    protected WorkflowStage[] getAppropriateWorkflowStages()
    {
        return WorkflowStage.PLANNING.getSingletonArray();
    }

    @Override
    protected LifeStage[] getAppropriateLifeStages()
    {
        return LifeStage.ALL.getSingletonArray();
    }

    @Override
    protected BodyArea[] getAppropriateBodyArea()
    {
        // Arm and leg regions only, whole or in part.
        BodyArea[] area = {BodyArea.UPPER_ARM, BodyArea.LOWER_ARM,
            BodyArea.FULL_ARM, BodyArea.THIGH, BodyArea.LOWER_LEG, BodyArea.FULL_LEG
        };
        return area;
    }

    protected void updateMeasurement(MeasurementKey key, String nameKey, double val, int units)
    {
        // Looks up the display name in this class's bundle. Subclasses with their own texts call
        // the five-argument form instead.
        updateMeasurement(key, nameKey, val, units, mResBundle);
    }

    protected void updateMeasurement(MeasurementKey key, String nameKey, double val, int units, OVResourceBundle bundle)
    {
        TemplatingView view = getView();
        Measurements m = view.getMeasurements();
        MeasurementLaterality lat = getLaterality();
        // nameKey is a bundle key; the text it maps to becomes the measurement's display name.
        String angleString = bundle.getString(nameKey);
        // Stored under the given key for this wizard's laterality and view, with uncalSpace()
        // deciding the calibration space and units passed through unchanged.
        m.addMeasurement(key, lat, view, angleString, val, uncalSpace(), units);
    }

    @Override
    public boolean isActive()
    {
        // Depends only on whether limb deformity is enabled for the current series, not on this
        // wizard's own view or state.
        return Series.isLimbDeformityEnabled(Series.getCurrentSeries());
    }

    // Archive methods
    @Override
    public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException
    {
        super.saveObjectArchiveData(save);
        // The version entry follows the base data, and restoreObjectArchiveData picks it out by
        // its id.
        save.writeInt(OSTEOTOMY_ARCHIVE_VERSION, OSTEOTOMY_WIZ_VERSION_ARC);
        if (mDeformityAnimatorStatus != null) {
        }
    }

    @Override
    public void restoreObjectArchiveData(ObjectRestoreStream restore) throws OptionalDataException, ClassNotFoundException, IOException
    {
        // Entries are picked by class id, and any id not listed here is passed to the base class.
        switch (restore.getClassID()) {
            case PROCEDURE_DATA_DEFORMITY_ANIMATOR_STATUS:
                // The restored status replaces any current one. It is not linked to an animator
                // until getAnimatorStatus or restoreAsscoiatedAnimator runs.
                mDeformityAnimatorStatus = restore.restoreObjectReference(
                        new DeformityAnimatorStatus());
                break;
            case OSTEOTOMY_WIZ_CUT_REF_ARC:
                // The point is read and not kept, which takes this entry off the stream so later
                // entries stay aligned.
                UPoint cutRef = restore.restoreObjectReference(new UPoint());
                break;
            case OSTEOTOMY_WIZ_OPEN_ARC:
                boolean lt = restore.readBoolean();
                // No longer needed
                break;
            case OSTEOTOMY_WIZ_VERSION_ARC:
                // A value read here switches restoreCutToAction away from the layout used for
                // older archives.
                tOstWizArchiveVersion = restore.readInt();
                break;
            default:
                super.restoreObjectArchiveData(restore);
                break;
        }
    }

    public void restoreAsscoiatedAnimator(AbstractDeformityAnimator animator)
    {
        // Sets the animator during restore without adding it to the drawing model or building its
        // status.
        mAnimator = animator;
    }

    public void restoreCutToAction(OsteotomyCutView cutView, CutHandleIDs handleIDs)
    {
        // Links the cut view to its handle ids before any layout change.
        cutView.setHandleIDs(handleIDs);
        // For archives without a version entry, the cut is marked as not manually sized so setCut
        // will size it again. mHandles also gets one more slot at its end, which starts as null
        // while every existing handle keeps its index.
        if (tOstWizArchiveVersion == 0) {
            cutView.setManuallySized(false);
            Handle[] newHandles = new Handle[mHandles.length + 1];
            System.arraycopy(mHandles, 0, newHandles, 0, mHandles.length);
            mHandles = newHandles;
        }
    }

    public void restoreBoxToAction(int boxIdentifier,
                                   int close1ID, int close2ID,
                                   int distant1ID, int distant2ID,
                                   int rotID, int edgeID,
                                   Color color)
    {
        // Needs mBoxes to already hold a BoxState at boxIdentifier. The handle ids and colour are
        // applied again and a new outline figure is added.
        BoxState box = mBoxes[boxIdentifier];
        box.setHandleIDs(close1ID, close2ID, distant1ID, distant2ID, rotID, edgeID);
        box.mColor = color;
        addBoxFigures(boxIdentifier);
    }

    // Tools for inheritors
    protected int addBox(int close1ID, int close2ID,
                         int distant1ID, int distant2ID,
                         int rotID, int edgeID,
                         Color color)
    {
        // The first call starts from an empty array so the growth code below works unchanged.
        if (mBoxes == null) {
            mBoxes = new BoxState[0];
        }
        // Worked case: with two boxes existingCount is 2, the new array has three slots, the new
        // box goes into slot 2, and 2 is returned as its id.
        int existingCount = mBoxes.length;
        BoxState[] boxes = new BoxState[existingCount + 1];
        for (int i = 0; i < existingCount; i++) {
            boxes[i] = mBoxes[i];
        }
        boxes[existingCount] = new BoxState();
        boxes[existingCount].setHandleIDs(
                close1ID, close2ID,
                distant1ID, distant2ID,
                rotID, edgeID);

        // A null colour is allowed; addBoxFigures then leaves the figure's default colour.
        boxes[existingCount].mColor = color;
        mBoxes = boxes;
        // The outline figure is added at once, but the box has no axis or bounds until setBox runs
        // for this id.
        addBoxFigures(existingCount);
        return existingCount;

    }

    protected void addBoxFigures(int boxId)
    {
        BoxState box = mBoxes[boxId];
        // Corners go close1, close2, distant2, distant1 and the polygon closes back to close1.
        // This is the same order calcBoxBounds uses, so the drawn outline and the hit area match.
        int[] handleIndeces = {
            box.mClose1ID,
            box.mClose2ID,
            box.mDistant2ID,
            box.mDistant1ID
        };
        PolygonFigure boxFig = new PolygonFigure(handleIndeces, Figure.DASHED_STYLE);
        if (box.mColor != null) {
            boxFig.setColor(box.mColor);
        }
        boxFig.setTransparency(0.10f, 1.0f);
        // The figure goes into the wizard's figure list and is also kept on the box, so rotation
        // code can set and clear its rotate points.
        mFigureList.addFigure(boxFig);
        box.mFigure = boxFig;

    }

    protected void setOsteotomyType(OsteotomyCutView cutView, OsteotomyCutType type)
    {
        // A null cut view is ignored; otherwise the type is set and setDerived() is called.
        if (cutView != null) {
            cutView.setType(type);
            setDerived();
        }
    }

    protected void setPositionLockedToCora(OsteotomyCutViewCora cutView, boolean locked)
    {
        // No null check here, so callers must pass an existing Cora cut view.
        cutView.setPositionLockedToCora(locked);
        setDerived();
    }

    protected UPoint[] getHandleLocations()
    {
        // One entry per slot of mHandles, index for index, so callers can look up a handle's
        // position by its id.
        UPoint[] locs = new UPoint[mHandles.length];
        for (int i = 0; i < mHandles.length; i++) {
            locs[i] = new UPoint(mHandles[i].getUserPoint());
        }
        return locs;
    }

    protected boolean setBox(int boxId, URectangle panelBoundary)
    {
        // Returns false only when no box has been added; otherwise boxId must be a valid index.
        if (mBoxes == null) {
            return false;
        }
        BoxState box = mBoxes[boxId];
        // Set axis
        UPoint centerClose = Geometry.midPoint(mHandles[box.mClose1ID].getUserPoint(),
                mHandles[box.mClose2ID].getUserPoint());
        UPoint centerDistant = Geometry.midPoint(mHandles[box.mDistant1ID].getUserPoint(),
                mHandles[box.mDistant2ID].getUserPoint());
        box.mAxis = new ULine(centerClose, centerDistant);
        mHandles[box.mRotID].setUserPoint(centerClose);
        // Place the box edge to minimize the rotation to to the distant part
        if ((panelBoundary.getWidth() > 0) && (panelBoundary.getHeight() > 0)) {
            ULine centerGuide = box.mAxis.clippedLine(panelBoundary);
            UPoint p1 = centerGuide.getEndPoint();
            UPoint p2 = centerGuide.getStartPoint();
            // testP lies 5 user units from centerClose in the direction Geometry.angle gives from
            // p1 to p2. If the angle at centerClose between testP and centerDistant is under a
            // right angle, that direction leads toward the distant corners and the edge handle
            // goes on p2; otherwise it goes on p1.
            UPoint testP = Geometry.getPolarPoint(centerClose, Geometry.angle(p1, p2), 5.0);
            double testAng = Geometry.angle(testP, centerClose, centerDistant);
            if (Math.abs(testAng) < Math.PI / 2) {
                mHandles[box.mEdgeID].setUserPoint(p2);
            } else {
                mHandles[box.mEdgeID].setUserPoint(p1);
            }

        }
        // Bounds come from the corners' display points, so they must be recomputed after any
        // handle move.
        calcBoxBounds(box);
        return true;
    }

    protected ULine getBoxAxis(int boxId)
    {
        // Null until setBox has run for this box.
        return mBoxes[boxId].mAxis;
    }

    protected Boundary getCutBoundary(OsteotomyCutView cutView)
    {
        // A null cut view yields an empty boundary rather than an exception.
        if (cutView != null) {
            return cutView.getBounds(mHandles);
        }
        return new Boundary();
    }

    @Override
    public void draw(VectorPad panel, Graphics g, boolean selected)
    {
        // Only delegates; cuts and box outlines are drawn through the figures and handles the base
        // class holds.
        super.draw(panel, g, selected);
    }

    @Override
    public int hitHandle(int x, int y)
    {
        int handleID = -1;
        OsteotomyCutView cutView = getCutView(x, y);
        // When the point is over a cut, only that cut's handles are tested, and a miss there
        // returns -1 without trying the base handles.
        if (cutView != null) {
            handleID = cutView.hitHandle(mHandles, x, y);
        } else {
            handleID = super.hitHandle(x, y);
        }
        return handleID;
    }

    /**
     * Rebuilds every handle of one cut from the Cora point, the proximal reference point, the two
     * fragment axes and the two bone edges. It sets the cut angle, length, tip and base, the
     * proximal and distal marks, and the label position, then the translation, and finally
     * refreshes the cut list. Circular and wedge types have separate branches, and Cora-locked
     * cuts are placed relative to Cora. Nothing happens when the view has no underlying cut.
     */
    protected void setCut(OsteotomyCutView cutView,
                          UPoint coraPoint, UPoint proxRef,
                          ULine proxFragAxis, ULine distFragAxis,
                          ULine edge1, ULine edge2)
    {
        if (cutView.getCut() != null) {
            Scaling scaling = getView().getScaling();
            CutHandleIDs handleIDs = cutView.getHandleIDs();
            UPoint tip = mHandles[handleIDs.getTipID()].getUserPoint();
            UPoint base = mHandles[handleIDs.getBaseID()].getUserPoint();
            double axisPAng = proxFragAxis.getAngle();
            double axisDAng = distFragAxis.getAngle();
            // Points 1000 user units along each axis on either side of Cora. They serve as far
            // reference points for the angle and side tests below.
            UPoint axisPProxToCora = coraPoint.polarPoint(axisPAng, -1000.0);
            UPoint axisPDistToCora = coraPoint.polarPoint(axisPAng, 1000.0);
            UPoint axisDDistToCora = coraPoint.polarPoint(axisDAng, 1000.0);

            boolean autoPosition = false;
            if (cutView instanceof OsteotomyCutViewCora) {
                // For Cora cuts the cut angle is the clockwise angle at Cora from the proximal
                // axis's distal direction to the distal axis direction.
                double deformityAngle = Geometry.clockwiseAngle(axisPDistToCora,
                                                                coraPoint,
                                                                axisDDistToCora);
                cutView.setCutAngle(deformityAngle);
                OsteotomyCutViewCora cutViewCora = (OsteotomyCutViewCora) cutView;
                // Automatic placement applies only to cuts locked to Cora that the user has not
                // resized.
                autoPosition = cutViewCora.isPositionLockedToCora()
                        && !cutViewCora.isManuallySized();
            } else { // Keep displayedtip to base angle
                // Other cut types take their cut angle from the current base-to-tip direction, so
                // the displayed angle does not change.
                double deformityAngle = Geometry.angle(base, tip);
                cutView.setCutAngle(deformityAngle);

            }
            // Base cut length upon existing geometry
            double cutLength = tip.distance(base);
            // A zero tip-to-base length marks a new cut. Worked case: edge points closest to Cora
            // 30 units apart give a cutLength of 30. If an edge line has identical points, 20 mm
            // converted to user units is used instead.
            if (cutLength == 0 || autoPosition) { // new cut, set from geometry
                try {
                    UPoint p1 = edge1.closestPoint(coraPoint);
                    UPoint p2 = edge2.closestPoint(coraPoint);
                    cutLength = p1.distance(p2);
                } catch (IdenticalPointsException ex) {
                    cutLength = scaling.mmToUsr(20.0);
                }
            }
            double cutAxisAng = 0;
            try {
                // When tip and base coincide the axis angle stays at 0.
                cutAxisAng = tip.angle(base);
            } catch (IdenticalPointsException ignore) {
            }

            // The centre handle is hidden by default; only the unlocked circular branch shows it
            // again.
            mHandles[handleIDs.getCenterID()].setVisible(false);
            if (cutView.getType().isCircular()) { // Circular cut
                // Tip and base display angles differ by π, so their arrows point opposite ways
                // along the cut axis.
                double tipHandleAngle = -cutAxisAng - Math.PI;
                double baseHandleAngle = -cutAxisAng;
                // The radius is half the cut length unless a manual thickness in mm is set. Worked
                // case: a manual thickness of 24 mm gives a 12 mm radius, converted to user units.
                double radius = cutLength / 2;
                double manuallySizedRadiusMm = cutView.getCutThicknessManualMm() / 2.0; // Is NaN if not manually sized
                if (!Double.isNaN(manuallySizedRadiusMm) && (manuallySizedRadiusMm
                        != 0d)) {
                    radius = scaling.mmToUsr(manuallySizedRadiusMm);
                }
                if (cutView instanceof OsteotomyCutViewCora && ((OsteotomyCutViewCora) cutView).isPositionLockedToCora()) {
                    boolean tipChanged = mHandles[handleIDs.getTipID()].hasChanged();
                    boolean baseChanged = mHandles[handleIDs.getBaseID()].hasChanged();
                    // With neither tip nor base moved and no manual sizing, the cut axis defaults
                    // to perpendicular to the proximal axis. Once a handle has changed, its
                    // current angle is kept.
                    if (!tipChanged && !baseChanged) {
                        if (!cutView.isManuallySized()) {
                            // Default cut axis perpendicular to the proximal axis
                            cutAxisAng = axisPAng + (Math.PI / 2);
                            cutView.setTipToBaseAngle(cutAxisAng);
                        }
                    } else {
                        cutView.setTipToBaseAngle(cutAxisAng);
                        tip = coraPoint.polarPoint(cutAxisAng, -radius);
                        base = coraPoint.polarPoint(cutAxisAng, radius);
                    }
                    // Position tip and base about Cora from the cut axis angle and radius
                    tip = coraPoint.polarPoint(cutAxisAng, -radius);
                    base = coraPoint.polarPoint(cutAxisAng, radius);
                    // When position is Locked to Cora, the graphics are done a little differently
                    // than when position is just autocalculated or manually sized.
                } else {
                    // Unlocked circular cuts show a movable centre handle and keep their own
                    // tip-to-base angle.
                    mHandles[handleIDs.getCenterID()].setVisible(true);
                    cutView.setTipToBaseAngle(cutAxisAng);

                    // NaN compares false here, so only a positive manual thickness rebuilds tip
                    // and base around the centre handle. Otherwise the centre follows the tip-base
                    // midpoint.
                    if (manuallySizedRadiusMm > 0) { // Established before?
                        // Then tip and base already calculted.
                        coraPoint = mHandles[handleIDs.getCenterID()].getUserPoint();
                        tip = coraPoint.polarPoint(cutAxisAng, -radius);
                        base = coraPoint.polarPoint(cutAxisAng, radius);
                    } else {
                        coraPoint = tip.midPoint(base);
                    }
                }
                // The distance from the proximal reference to the cut midpoint is stored in mm.
                UPoint cutRef = tip.midPoint(base);
                cutView.setDistanceFromProximal(scaling.usrToMm(proxRef.distance(
                        cutRef)));
                mHandles[handleIDs.getTipID()].setUserPoint(tip);
                mHandles[handleIDs.getBaseID()].setUserPoint(base);
                mHandles[handleIDs.getCenterID()].setUserPoint(coraPoint);

                // Manually sized circular cuts switch their tip and base to SQUARE_STYLE and are not
                // draggable; otherwise they use ARROW_STYLE and stay interactive.
                boolean interactive = true;
                int style = Handle.ARROW_STYLE;
                if (manuallySizedRadiusMm > 0) {
                    style = Handle.SQUARE_STYLE;
                    interactive = false;
                }
                mHandles[handleIDs.getTipID()].setDisplayStyle(style);
                mHandles[handleIDs.getBaseID()].setDisplayStyle(style);
                mHandles[handleIDs.getTipID()].setInteractive(interactive);
                mHandles[handleIDs.getBaseID()].setInteractive(interactive);

                mHandles[handleIDs.getTipID()].setDisplayAngle(tipHandleAngle);
                mHandles[handleIDs.getBaseID()].setDisplayAngle(baseHandleAngle);
                mHandles[handleIDs.getCenterID()].setDisplayAngle(tipHandleAngle);

                // Proximal and Distal tips on Center Axis
                ULine cutAxis = new ULine(coraPoint, cutAxisAng);
                UCircle circle = new UCircle(radius, coraPoint);
                UPoint[] arcPoints = circle.getArc(tip, base, false);
                UPoint mid = arcPoints[0];
                if (cutAxis.sameSide(axisPProxToCora, mid)) { // Center on axis is proximal
                    mHandles[handleIDs.getProxID()].setUserPoint(mid);
                    mHandles[handleIDs.getDistID()].setUserPoint(base);
                } else { // Center on axis is distal
                    mHandles[handleIDs.getProxID()].setUserPoint(base);
                    mHandles[handleIDs.getDistID()].setUserPoint(mid);
                }
            } else { // Wedge or angular cut
                // For wedge cuts locked to Cora, the cut axis comes from Cora and the line joining
                // the far proximal and far distal axis points.
                if (cutView instanceof OsteotomyCutViewCora && ((OsteotomyCutViewCora) cutView).isPositionLockedToCora()) {
                    ULine concavityLine = new ULine(axisPProxToCora, axisDDistToCora);
                    cutAxisAng = cutView.setTipToBaseAngle(coraPoint, concavityLine);
                    if (cutView.isManuallySized()) { // cut already placed and sized (or maunally sized)
                        cutLength = tip.distance(base);
                        // While tip or base is being dragged, their dragged positions are kept.
                        // Otherwise the tip is put back at its stored signed distance from Cora
                        // and the base one cut length beyond it.
                        if (mDragHandleIndex != handleIDs.getTipID() && mDragHandleIndex != handleIDs.getBaseID()) {
                            double tipDist = cutView.getTipDistance();
                            tip = coraPoint.polarPoint(cutAxisAng, tipDist);
                            // Keep the cut length
                            base = tip.polarPoint(cutAxisAng, cutLength);
                        }
                    } else { // Base tip positions completely relative to Cora
                        // Centred on Cora. Worked case: a length of 40 gives a tip distance of
                        // -20, so the tip is 20 units on one side of Cora, the base 20 on the
                        // other, and -20 is stored.
                        double tipDist = -cutLength / 2.0;
                        tip = coraPoint.polarPoint(cutAxisAng, tipDist);
                        base = coraPoint.polarPoint(cutAxisAng, -tipDist);
                        cutView.setTipDistance(tipDist);
                    }

                }
                UPoint cutRef = tip.midPoint(base);
                cutView.setDistanceFromProximal(scaling.usrToMm(proxRef.distance(
                        cutRef)));
                mHandles[handleIDs.getTipID()].setUserPoint(tip);
                mHandles[handleIDs.getBaseID()].setUserPoint(base);
                mHandles[handleIDs.getCenterID()].setUserPoint(tip.midPoint(base));

                // Wedge tips use the bullseye style and bases the arrow style, and both stay
                // draggable.
                mHandles[handleIDs.getTipID()].setDisplayStyle(Handle.BULLSEYE_STYLE);
                mHandles[handleIDs.getBaseID()].setDisplayStyle(Handle.ARROW_STYLE);
                mHandles[handleIDs.getTipID()].setInteractive(true);
                mHandles[handleIDs.getBaseID()].setInteractive(true);

                UPoint cutBaseA = new UPoint();
                UPoint cutBaseB = new UPoint();

                double cutAngle = cutView.getCutAngleManual();
                double cutThickness = cutView.getCutThicknessMm(mHandles, scaling);
                // With no manual cut angle, the two base corners sit one thickness either side of
                // the base, perpendicular to the axis. Worked case: length 40 and a projected
                // angulation of 30° give 40·tan(15°) ≈ 10.7 units each side.
                if (Double.isNaN(cutAngle)) { // Wedge to old style cut
                    cutAngle = Math.PI;
                    cutThickness = cutLength * Math.tan(cutView.getProjectedAngulation() / 2);
                    cutBaseA = base.polarPoint(cutAxisAng + (cutAngle / 2), cutThickness);
                    cutBaseB = base.polarPoint(cutAxisAng + (cutAngle / 2), -cutThickness);
                } else { // Angle from manually set Cut mm.
                    double angle = tip.angle(base);
                    cutLength = tip.distance(base);
                    cutBaseA = tip.polarPoint(angle + (cutAngle / 2), cutLength);
                    cutBaseB = tip.polarPoint(angle - (cutAngle / 2), cutLength);
                }
                // Which is proximal?
                UPoint cutAOnProxAxis = proxFragAxis.closestPoint(cutBaseA);
                UPoint cutBOnProxAxis = proxFragAxis.closestPoint(cutBaseB);
                if (cutAOnProxAxis.distance(proxFragAxis.getEndPoint())
                        < cutBOnProxAxis.distance(proxFragAxis.getEndPoint())) {
                    mHandles[handleIDs.getDistID()].setUserPoint(cutBaseA);
                    mHandles[handleIDs.getProxID()].setUserPoint(cutBaseB);
                } else {
                    mHandles[handleIDs.getDistID()].setUserPoint(cutBaseB);
                    mHandles[handleIDs.getProxID()].setUserPoint(cutBaseA);
                }
                mHandles[handleIDs.getBaseID()].setDisplayAngle(-cutAxisAng);
            }
            // Label
            AbstractLabelFigure label = cutView.getLabelFigure();
            if (label != null) {
                // Set dimension according to type
                // Set angular or linear label measurement here.
                if (cutView.getType() == OsteotomyCutType.CLOSED || cutView.getType()
                        == OsteotomyCutType.DOME) {
                    label.setMeasuresVisible(isVisible());
                    String mmMsg = Measurements.formatMMValue(cutView.
                            getCutThicknessMm(mHandles, scaling));
                    label.setForcedText(mmMsg);
                } else {
                    label.setMeasuresVisible(false);
                }

                // Place label based on text size,
                DDimension size = new DDimension(label.getLabelSize());
                // The label size is converted to user units and its diagonal measured. Below 0.3
                // user units, 50 pixels is used instead.
                UDimension uLabelSize = scaling.iDTransform(size);
                double labelSize = Geometry.length(uLabelSize);
                if (labelSize < .3) { // Hack
                    labelSize = scaling.pixToUsr(50.0);
                }
                // The label centre sits past the base along the cut axis, 15 pixels plus half the
                // label diagonal away, so it clears the base handle.
                UPoint labelPos = base.polarPoint(cutAxisAng, scaling.pixToUsr(15.0)
                        + labelSize / 2.0);
                mHandles[handleIDs.getLabelID()].setUserPoint(labelPos);
            }
            // Set cut translation
            ULine cutLine = new ULine(tip, base);
            try {
                // The translation is the distance between the cut line's crossings with the two
                // fragment axes. Its sign comes from the clockwise angle at the proximal crossing
                // from proxRef to the distal crossing, and it is stored in mm.
                UPoint translocationProx = Geometry.crossingPoint(cutLine,
                                                                  proxFragAxis);
                UPoint translocationDist = Geometry.crossingPoint(cutLine,
                                                                  distFragAxis);
                double dir = Geometry.clockwiseAngle(proxRef, translocationProx,
                                                     translocationDist);
                double trans = Geometry.distance(translocationProx,
                                                 translocationDist);
                double transMm = scaling.usrToMm(dir >= 0 ? trans : -trans);
                cutView.setTranslationMm(transMm);
            } catch (Exception ignore) {
            }

            // Runs last so the cut list sees the final handle positions and values.
            cutView.getCut().updateCutList();
        }
    }

    @Override
    protected void updateFigureFlip(boolean beLeftSide)
    {
        // Do Nothing here
    }

    @Override
    public boolean setSelection(boolean selected)
    {
        // On deselection the clicked cut loses its flag, but mClickedCut still refers to it.
        if (!selected && mClickedCut != null) {
            mClickedCut.setViewSelected(selected);
        }
        return super.setSelection(selected);
    }

    protected boolean isNudgable()
    {
        // Subclasses override this to stop whole-wizard nudges; clicked cuts are handled before
        // this check.
        return true;
    }

    @Override
    public void nudgeMe(int dX, int dY)
    {
        // A clicked cut takes priority: its handles move together unless it is locked. A locked
        // clicked cut blocks the whole-wizard nudge as well.
        if (mClickedCut != null) {
            // Don't move locked cuts
            if (!mClickedCut.isLocked()) {
                CutHandleIDs ids = mClickedCut.getHandleIDs();
                for (int id : ids.getHandles()) {
                    nudgeHandle(mHandles[id], dX, dY);
                }
            }
        } else if (isNudgable()) {
            super.nudgeMe(dX, dY);
        }
    }

    @Override
    protected void startHandleDrag(boolean shiftDown,
                                   boolean rightButton,
                                   int hitX, int hitY)
    {
        // When we just show the cuts, we get no click for positioning.
        handleClick(shiftDown, shiftDown, hitX, hitY);
        // The base call sets mDragHandleIndex, which is then used to find the cut that owns the
        // grabbed handle.
        super.startHandleDrag(shiftDown, rightButton, hitX, hitY);
        OsteotomyCutView cutView = getCutView(mDragHandleIndex);
        if (cutView != null) {
            // Selects that cut without the popup menu.
            handleClickOnCut(false, hitX, hitY, cutView);
            // Cut locked to Cora must drag along the line through Cora at the tip to base angle
            if (cutView instanceof OsteotomyCutViewCora) {
                OsteotomyCutViewCora cutViewCora = (OsteotomyCutViewCora) cutView;
                if (cutViewCora.isPositionLockedToCora()) {
                    double tipToBaseAng = cutViewCora.getTipToBaseAngle();
                    // With a NaN tip-to-base angle the case is logged and no new constraint is
                    // set.
                    if (Double.isNaN(tipToBaseAng)) {
                        DebugUtils.println("AbstractOsteotomyWizard.startHandleDrag() tipToBaseAng is NaN for OsteotomyCutViewCora[" + cutViewCora.getCoraID() + "]");
                    } else {
                        UPoint cora = mHandles[cutViewCora.getCoraID()].getUserPoint();
                        // The line through Cora at the tip-to-base angle is later used by the
                        // constrain methods to limit tip and base drags.
                        ULine constraint = new ULine(cora, tipToBaseAng);
                        cutView.setConstraint(constraint);
                    }
                }
            }
        }
    }

    @Override
    protected void continueHandleDrag(boolean shiftDown, int hitX, int hitY)
    {
        OsteotomyCutView cutView = getCutView(mDragHandleIndex);
        // Only locked cuts are constrained, and only while their tip or base is dragged; unlocked
        // cuts and other handles drag freely.
        if (cutView != null && cutView.isLocked()) {
            CutHandleIDs handleIDs = cutView.getHandleIDs();
            if (mDragHandleIndex == handleIDs.getTipID() || mDragHandleIndex == handleIDs.getBaseID()) {
                // The drag marks the cut as manually sized, so setCut afterwards keeps its length
                // instead of deriving it again.
                cutView.setManuallySized(true);
                Handle handleEffected = (cutView instanceof OsteotomyCutViewCora)
                        ? constrainCoraCutHandle((OsteotomyCutViewCora) cutView, hitX, hitY)
                        : constrainCutHandle(cutView, hitX, hitY);
                // The hit is replaced by the constrained handle's display point, truncated to int,
                // so the base drag places the handle on the line.
                DPoint dHit = handleEffected.getDisplayPoint();
                hitX = (int) dHit.x;
                hitY = (int) dHit.y;
            }
        }
        super.continueHandleDrag(shiftDown, hitX, hitY);
    }

    private final Handle constrainCutHandle(OsteotomyCutView cutView, int hitX, int hitY)
    {
        // Projects the hit onto the constraint line. With a null constraint or identical points
        // the handle stays put, and the dragged handle is returned either way.
        ULine constraint = cutView.getConstraint();
        Handle handleEffected = mHandles[mDragHandleIndex];
        try {
            if (constraint != null) {
                UPoint hitPoint = getView().getScaling().iTransform(hitX, hitY);
                UPoint closest = constraint.closestPoint(hitPoint);
                handleEffected.setUserPoint(closest);
            }
        } catch (IdenticalPointsException ex) {
        }
        return handleEffected;
    }

    private Handle constrainCoraCutHandle(OsteotomyCutViewCora cutView, int hitX, int hitY)
    {
        CutHandleIDs handleIDs = cutView.getHandleIDs();
        ULine constraint = cutView.getConstraint();
        Handle handleEffected = mHandles[mDragHandleIndex];
        // The other end of the cut: base when the tip is dragged, tip otherwise.
        Handle oppositeHandle = mHandles[(mDragHandleIndex == handleIDs.getTipID()) ? handleIDs.getBaseID()
                : handleIDs.getTipID()];

        try {
            if (constraint != null) {
                // Control range by keeping the dragged handle on its own side of Cora.
                UPoint hitPoint = getView().getScaling().iTransform(hitX, hitY);
                UPoint coraPoint = mHandles[cutView.getCoraID()].getUserPoint();
                UPoint oppositePoint = oppositeHandle.getUserPoint();
                UPoint constrainedPoint = constraint.closestPoint(hitPoint);
                // If Cora is no longer between the opposite handle and the projected point, the
                // handle would cross Cora. It is instead moved to 0.001 units beside Cora in x, on
                // its current x side, then projected back onto the line.
                if (cutView.isPositionLockedToCora() && !coraPoint.isBetween(oppositePoint, constrainedPoint)) {
                    // Handle has moved past Cora.
                    // Place it just beside Cora, on the side where the handle was.
                    // This does not have an exact midpoint matematical constraint;
                    // it is only a usable software tool.
                    UPoint handleEffectedPoint = handleEffected.getUserPoint();
                    // Worked case: Cora at x 10 and the handle at x 8 give negate true, so the
                    // candidate is x 9.999 before projection.
                    boolean negate = ((handleEffectedPoint.getX() < coraPoint.getX()));
                    double distance = (negate) ? -LOCKED_CUT_CORA_DISTANCE : LOCKED_CUT_CORA_DISTANCE;
                    constrainedPoint = new UPoint(coraPoint.getX() + distance, coraPoint.getY());
                    constrainedPoint = constraint.closestPoint(constrainedPoint);
                }
                handleEffected.setUserPoint(constrainedPoint);
                // The signed tip offset is recomputed after every constrained move so setCut can
                // rebuild the cut from it.
                double tipVec = calcTipVector(cutView.getCoraID(), handleIDs);
                cutView.setTipDistance(tipVec);
            }
        } catch (IdenticalPointsException ignore) {
        }
        return handleEffected;
    }

    /**
     * Returns the tip-to-Cora distance, negated when the tip-to-Cora and Cora-to-base directions
     * agree within π/2. Worked case: tip, Cora and base in a line in that order, with tip 5 from
     * Cora, give equal angles and -5. A tip past Cora on the base side gives a positive value.
     */
    private double calcTipVector(int coraID, CutHandleIDs handleIDs)
    {
        // Compare the tip to Cora and Cora to base angles.
        // If they differ by less than Pi/2, the tip offset is negative;
        // otherwise it is positive.
        UPoint cora = mHandles[coraID].getUserPoint();
        UPoint tip = mHandles[handleIDs.getTipID()].getUserPoint();
        UPoint base = mHandles[handleIDs.getBaseID()].getUserPoint();
        double tipCora = tip.angle(cora);
        double coraBase = cora.angle(base);
        double cutLength = base.distance(tip);
        double tipOffs = tip.distance(cora);
        // Folds the angle difference into the range 0 to π before comparing with π/2.
        double angDiff = Math.abs(tipCora - coraBase) % (2 * Math.PI);
        if (Math.min(angDiff, 2 * Math.PI - angDiff) < (Math.PI / 2)) {
            tipOffs = -tipOffs;
        }
        return tipOffs;
    }

    // Page click handlers
    @Override
    protected void startBodyDrag(boolean shiftDown, boolean specialDrag, int hitX, int hitY)
    {
        mDraggingComponent = NO_DRAG;
        // Shift or special drags rotate; plain drags move a cut or a box.
        mRotating = shiftDown || specialDrag;
        if (mRotating) {
            startRotate(hitX, hitY);
        } else {
            // Selecting through handleClick first sets mClickedCut, which becomes the cut to drag.
            handleClick(shiftDown, shiftDown, hitX, hitY);
            mDraggingCut = mClickedCut;
            // Locked cuts are not moved and fall through to the box test.
            if ((mDraggingCut != null) && (!mDraggingCut.isLocked())) {
                CutHandleIDs handleIDs = mDraggingCut.getHandleIDs();
                DPoint tip = mHandles[handleIDs.getTipID()].getDisplayPoint();
                mRefVect.x = hitX - tip.x;
                mRefVect.y = hitY - tip.y;
                mDraggingComponent = CUT_DRAG;
            } else {
                // No cut, no rotation, check box
                mDraggingBox = hitBox(hitX, hitY);
                if (mDraggingBox != null) {
                    mDraggingComponent = BOX_DRAG;
                    mRefVect.x = hitX - mHandles[mDraggingBox.mClose1ID].
                            getDisplayPoint().x;
                    mRefVect.y = hitY - mHandles[mDraggingBox.mClose1ID].
                            getDisplayPoint().y;
                }
            }
        }
    }

    @Override
    protected void continueBodyDrag(boolean shiftDown, int hitX, int hitY)
    {
        // Any body drag marks the wizard as manipulated, even when nothing under the pointer
        // moves.
        setHasBeenManipulated(true);
        // Move according to mode
        if (mRotating) {
            rotate(hitX, hitY);
        } else {
            if ((mDraggingCut != null) && !mDraggingCut.isLocked()) {
                CutHandleIDs handleIDs = mDraggingCut.getHandleIDs();
                DPoint ref = mHandles[handleIDs.getTipID()].getDisplayPoint();
                // Worked case: grabbed 4 px right of the tip, so mRefVect.x is 4. With the tip at
                // 100 and the pointer at 110, relX is 10, the cut moves by 6, and the tip ends at
                // 106, still 4 px left of the pointer.
                double relX = hitX - ref.x;
                double relY = hitY - ref.y;
                mDraggingCut.moveRelative(mHandles, relX - mRefVect.x, relY
                        - mRefVect.y);
            }
            if (mDraggingBox != null) {

                // Boxes use the close1 corner as their reference point, matching the offset stored
                // in startBodyDrag.
                DPoint ref = mHandles[mDraggingBox.mClose1ID].getDisplayPoint();
                double relX = hitX - ref.x;
                double relY = hitY - ref.y;
                moveBox(mDraggingBox, relX - mRefVect.x, relY - mRefVect.y);
            }

        }
    }

    @Override
    protected void clearBodyDrag(boolean shiftDown)
    {
        // Ends any rotation but does not call the base endBodyDrag, unlike endBodyDrag.
        if (mRotating) {
            endRotate();
        }

        mDraggingCut = null;
        mDraggingBox = null;
        mDraggingComponent = NO_DRAG;
    }

    @Override
    protected void endBodyDrag(boolean shiftDown)
    {
        // Rotate points are cleared before the base class finishes the drag, then all drag fields
        // are reset.
        if (mRotating) {
            endRotate();
        }
        super.endBodyDrag(shiftDown);
        mDraggingCut = null;
        mDraggingBox = null;
        mDraggingComponent = NO_DRAG;
    }

    protected void startRotate(int hitX, int hitY)
    {
        // Cut or box?
        mDraggingCut = getCutView(hitX, hitY);
        // The inherited radius and angle arrays are indexed by handle id. They are grown to the
        // current handle count with old values kept, since handles can be added after the first
        // rotation.
        if (mRadii == null) {    // first time
            mRadii = new double[mHandles.length];
            mAngles = new double[mHandles.length];
        } else {    // Make sure dimensions support existing handles
            if (mRadii.length < mHandles.length) {
                double[] newRadii = new double[mHandles.length];
                System.arraycopy(mRadii, 0, newRadii, 0, mRadii.length);
                mRadii = newRadii;
            }
            if (mAngles.length < mHandles.length) {
                double[] newAngles = new double[mHandles.length];
                System.arraycopy(mAngles, 0, newAngles, 0, mAngles.length);
                mAngles = newAngles;
            }
        }
        if (mDraggingCut != null) {
            // Locked cuts rotate only when circular. A locked non-circular cut under the pointer
            // starts no rotation, and no box is tested either.
            if (!mDraggingCut.isLocked() || mDraggingCut.getType().isCircular()) {
                CutHandleIDs handleIDs = mDraggingCut.getHandleIDs();
                // Circular cuts turn about the midpoint of tip and base, so both handles get a
                // radius and start angle. Other cuts turn about the tip, so only the base needs
                // them.
                if (mDraggingCut.getType().isCircular()) {
                    // Cut Circular cut about circle ctr defined by tip, base
                    mRotCtr = mHandles[handleIDs.getTipID()].getDisplayPoint().
                            midPoint(mHandles[handleIDs.getBaseID()].
                                    getDisplayPoint());
                    mRadii[handleIDs.getTipID()] = Geometry.distance(
                            mHandles[handleIDs.getTipID()].getDisplayPoint(),
                            mRotCtr);
                    mAngles[handleIDs.getTipID()] = Geometry.angle(mRotCtr,
                                                                   mHandles[handleIDs.
                            getTipID()].getDisplayPoint());
                } else { // Cut rotates abot tip
                    mRotCtr = mHandles[handleIDs.getTipID()].getDisplayPoint();
                }
                // The pointer's start angle about the centre; rotate applies the change from it to
                // every stored handle angle.
                mStartDragAngle = Geometry.angle(mRotCtr, new DPoint(hitX, hitY));
                mRadii[handleIDs.getBaseID()] = Geometry.distance(
                        mHandles[handleIDs.getBaseID()].getDisplayPoint(), mRotCtr);
                mAngles[handleIDs.getBaseID()] = Geometry.angle(mRotCtr,
                                                                mHandles[handleIDs.
                        getBaseID()].getDisplayPoint());
                mDraggingCut.setRotatePoints(mRotCtr.x, mRotCtr.y, hitX,
                                             hitY);
                mDraggingComponent = CUT_DRAG;
            }
        } else {
            mDraggingBox = hitBox(hitX, hitY);
            if (mDraggingBox != null) {
                // Boxes turn about their rotation handle, and all four corners get a radius and
                // start angle about it.
                mRotCtr = mHandles[mDraggingBox.mRotID].getDisplayPoint();
                mStartDragAngle = Geometry.angle(mRotCtr, new DPoint(hitX, hitY));
                mRadii[mDraggingBox.mClose1ID] = Geometry.distance(
                        mHandles[mDraggingBox.mClose1ID].getDisplayPoint(), mRotCtr);
                mAngles[mDraggingBox.mClose1ID] = Geometry.angle(mRotCtr,
                                                                 mHandles[mDraggingBox.
                        mClose1ID].getDisplayPoint());
                mRadii[mDraggingBox.mClose2ID] = Geometry.distance(
                        mHandles[mDraggingBox.mClose2ID].getDisplayPoint(), mRotCtr);
                mAngles[mDraggingBox.mClose2ID] = Geometry.angle(mRotCtr,
                                                                 mHandles[mDraggingBox.
                        mClose2ID].getDisplayPoint());
                mRadii[mDraggingBox.mDistant1ID] = Geometry.distance(
                        mHandles[mDraggingBox.mDistant1ID].getDisplayPoint(),
                        mRotCtr);
                mAngles[mDraggingBox.mDistant1ID] = Geometry.angle(mRotCtr,
                                                                   mHandles[mDraggingBox.
                        mDistant1ID].getDisplayPoint());
                mRadii[mDraggingBox.mDistant2ID] = Geometry.distance(
                        mHandles[mDraggingBox.mDistant2ID].getDisplayPoint(),
                        mRotCtr);
                mAngles[mDraggingBox.mDistant2ID] = Geometry.angle(mRotCtr,
                                                                   mHandles[mDraggingBox.
                        mDistant2ID].getDisplayPoint());

                mDraggingBox.mFigure.setRotatePoints(mRotCtr.x, mRotCtr.y, hitX, hitY);
                mDraggingComponent = BOX_DRAG;
            }
        }

    }

    protected void rotate(int hitX, int hitY)
    {
        if (mDraggingCut != null) {
            // Mirrors startRotate: locked non-circular cuts do not move.
            if (mDraggingCut.isLocked() && !mDraggingCut.getType().isCircular()) {
                // No locked cuts unless they are circular
            } else {
                CutHandleIDs handleIDs = mDraggingCut.getHandleIDs();
                mDraggingCut.setRotatePoints(mRotCtr.x, mRotCtr.y, hitX, hitY);
                double hitAngle = Geometry.angle(mRotCtr, new DPoint(hitX, hitY));
                double angleDelta = hitAngle - mStartDragAngle;
                // Each handle goes to its start angle plus the pointer's angle change, at its
                // stored radius. Worked case: a base at 0.5 rad, with the pointer turning from 1.0
                // to 1.3 rad, moves to 0.8 rad at the same distance.
                mHandles[handleIDs.getBaseID()].setDisplayPoint(Geometry.
                        getPolarPoint(mRotCtr, (mAngles[handleIDs.getBaseID()]
                        + angleDelta), mRadii[handleIDs.getBaseID()]));
                if (mDraggingCut.getType().isCircular()) {
                    mHandles[handleIDs.getTipID()].setDisplayPoint(Geometry.
                            getPolarPoint(mRotCtr,
                                          (mAngles[handleIDs.getTipID()]
                            + angleDelta), mRadii[handleIDs.getTipID()]));
                }
                // Axis
                mHandles[handleIDs.getCenterID()].setUserPoint(mHandles[handleIDs.
                        getTipID()].getUserPoint().midPoint(mHandles[handleIDs.
                                getBaseID()].getUserPoint()));
            }
        }
        // Only the four corners turn; the edge handle, axis and bounds are not updated here.
        if (mDraggingBox != null) {
            mDraggingBox.mFigure.setRotatePoints(mRotCtr.x, mRotCtr.y, hitX, hitY);
            double hitAngle = Geometry.angle(mRotCtr, new DPoint(hitX, hitY));
            double angleDelta = hitAngle - mStartDragAngle;
            mHandles[mDraggingBox.mClose1ID].setDisplayPoint(Geometry.
                    getPolarPoint(mRotCtr,
                                  (mAngles[mDraggingBox.mClose1ID]
                    + angleDelta), mRadii[mDraggingBox.mClose1ID]));
            mHandles[mDraggingBox.mClose2ID].setDisplayPoint(Geometry.
                    getPolarPoint(mRotCtr,
                                  (mAngles[mDraggingBox.mClose2ID]
                    + angleDelta), mRadii[mDraggingBox.mClose2ID]));
            mHandles[mDraggingBox.mDistant1ID].setDisplayPoint(Geometry.
                    getPolarPoint(mRotCtr,
                                  (mAngles[mDraggingBox.mDistant1ID]
                    + angleDelta), mRadii[mDraggingBox.mDistant1ID]));
            mHandles[mDraggingBox.mDistant2ID].setDisplayPoint(Geometry.
                    getPolarPoint(mRotCtr,
                                  (mAngles[mDraggingBox.mDistant2ID]
                    + angleDelta), mRadii[mDraggingBox.mDistant2ID]));

        }
    }

    protected void endRotate()
    {
        if (mDraggingCut != null) {
            // Clears the rotation guide on the cut or box figure before dropping the reference.
            mDraggingCut.killRotatePoints();
            mDraggingCut = null;

        }
        if (mDraggingBox != null) {
            mDraggingBox.mFigure.killRotatePoints();
            mDraggingBox = null;
        }
        mRotating = false;
    }

    // Status and other info methods
    protected Boundary boxBounds(int boxIdentifier)
    {
        // Gives an empty boundary with no boxes. A box whose bounds were never calculated returns
        // null.
        if (mBoxes == null) {
            return new Boundary();
        }
        return mBoxes[boxIdentifier].mBounds;
    }

    protected void calcBoxBounds(BoxState box)
    {
        // The path uses the corner display points in outline order, so bounds are in display
        // coordinates and must be rebuilt after handles move.
        GeneralPath path = new GeneralPath();
        DPoint p1 = mHandles[box.mClose1ID].getDisplayPoint();
        DPoint p2 = mHandles[box.mClose2ID].getDisplayPoint();
        DPoint p3 = mHandles[box.mDistant2ID].getDisplayPoint();
        DPoint p4 = mHandles[box.mDistant1ID].getDisplayPoint();
        path.moveTo((float) p1.x, (float) p1.y);
        path.lineTo((float) p2.x, (float) p2.y);
        path.lineTo((float) p3.x, (float) p3.y);
        path.lineTo((float) p4.x, (float) p4.y);
        path.closePath();
        box.mBounds = new Boundary(path);
        // While rotating, the boundary also covers the line from the rotation centre to the
        // figure's rotate point.
        if (mRotating && (mRotCtr != null)) {
            DPoint rotatePoint = box.mFigure.getRotatePoint();
            if (rotatePoint != null) {
                // Add a connecting line between the two
                path = new GeneralPath();
                path.moveTo((float) mRotCtr.x, (float) mRotCtr.y);
                path.lineTo((float) rotatePoint.x, (float) rotatePoint.y);
                box.mBounds.addPath(path);
            }
        }
    }

    protected void moveBox(BoxState box, double dX, double dY)
    {
        // The four corners and the rotation handle shift by the same display delta. The edge
        // handle, axis and bounds are left for setBox or calcBoxBounds.
        DPoint ref = mHandles[box.mClose1ID].getDisplayPoint();
        mHandles[box.mClose1ID].setDisplayPoint(ref.x + dX, ref.y + dY);
        ref = mHandles[box.mClose2ID].getDisplayPoint();
        mHandles[box.mClose2ID].setDisplayPoint(ref.x + dX, ref.y + dY);
        ref = mHandles[box.mDistant1ID].getDisplayPoint();
        mHandles[box.mDistant1ID].setDisplayPoint(ref.x + dX, ref.y + dY);
        ref = mHandles[box.mDistant2ID].getDisplayPoint();
        mHandles[box.mDistant2ID].setDisplayPoint(ref.x + dX, ref.y + dY);
        ref = mHandles[box.mRotID].getDisplayPoint();
        mHandles[box.mRotID].setDisplayPoint(ref.x + dX, ref.y + dY);
    }

    public Boundary getCutBounds(OsteotomyCutView cutView)
    {
        // The cut view supplies its own bounds from the handle array.
        Boundary boundary = cutView.getBounds(mHandles);
        // While rotating, the line from the rotation centre to the tip's display point is added to
        // the boundary.
        if (mRotating && (mRotCtr != null)) {
            CutHandleIDs handleIDs = cutView.getHandleIDs();
            DPoint p1 = mHandles[handleIDs.getTipID()].getDisplayPoint();
            DPoint rotatePoint = p1;
            {
                // Add a connecting line between the two
                GeneralPath path = new GeneralPath();
                path.moveTo((float) mRotCtr.x, (float) mRotCtr.y);
                path.lineTo((float) rotatePoint.x, (float) rotatePoint.y);
                boundary.addPath(path);
            }
        }
        return boundary;
    }

    protected Boundary cutBounds()
    {
        // Default with no shapes, for subclasses to override.
        return new Boundary();
    }

    // Default implementations
    protected int getActiveCutCount()
    {
        // Default of zero, which makes reduceMe only show its message; subclasses return their
        // real count.
        return 0;
    }

    protected OsteotomyCutView getCutView(int handleID)
    {
        // Default that ties no handle to a cut, so handle drags never get cut constraints.
        return null;
    }

    protected OsteotomyCutView getCutView(int hitX, int hitY)
    {
        // Default hit test that finds no cut, so clicks and drags fall through to boxes and the
        // base class.
        return null;

    }

    private BoxState hitBox(int hitX, int hitY)
    {
        BoxState hitBox = null;
        if (mBoxes != null) {
            // Boxes are tested in id order, and the first whose bounds contain the point wins.
            for (int i = 0; i < mBoxes.length; i++) {
                BoxState box = mBoxes[i];
                if (box.mBounds.contains(hitX, hitY)) {
                    hitBox = box;
                    break;
                }
            }
        }
        return hitBox;
    }

    // References for generic Box shapes
    // To use generic rotation, scaling, and translation methods,
    // Divide boxes into component if needed
    public static class BoxState implements DranoRaArchivable
    {

        /**
         * Indices into the wizard's mHandles for the four corners, the rotation handle and the
         * edge handle.
         */
        protected transient int mClose1ID;
        protected transient int mClose2ID;
        protected transient int mDistant1ID;
        protected transient int mDistant2ID;
        protected transient int mRotID;
        protected transient int mEdgeID;
        /**
         * Optional outline colour applied when the figure is made.
         */
        protected transient Color mColor;

        /**
         * Axis from the close midpoint to the distant midpoint, set by setBox.
         */
        protected transient ULine mAxis;
        /**
         * Display-space hit area rebuilt by calcBoxBounds; hitBox reads it.
         */
        protected transient Boundary mBounds;
        /**
         * Outline figure made by addBoxFigures or restoreToAction, and used to show rotation
         * guides.
         */
        protected transient PolygonFigure mFigure;

        // Constructors

        public BoxState()
        {
        }

        // Getter and setter methods
        public void setHandleIDs(int close1ID, int close2ID,
                                 int distant1ID, int distant2ID,
                                 int rotID, int edgeID)
        {
            mClose1ID = close1ID;
            mClose2ID = close2ID;
            mDistant1ID = distant1ID;
            mDistant2ID = distant2ID;
            mRotID = rotID;
            mEdgeID = edgeID;
        }

        public void setColor(Color color)
        {
            mColor = color;
        }

        // DranoRaArcivable interface methods
        @Override
        public void saveObjectArchive(ObjectArchiveStream save) throws IOException, ClassNotFoundException
        {
            // Writes this box as a complex object under OSTEOTOMY_BOX_ARC.
            save.writeComplexObject(this, OSTEOTOMY_BOX_ARC);
        }

        public void saveObjectArchive(ObjectArchiveStream save, int theObjectID) throws IOException, ClassNotFoundException
        {
            // Same as the form above, but with an object id chosen by the caller.
            save.writeComplexObject(this, theObjectID);
        }

        /**
         * Writes no fields; every field of the box is transient, so after a restore the ids come
         * from restoreBoxToAction.
         */
        @Override
        public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException
        {
        }

        @Override
        public void restoreObjectArchiveData(ObjectRestoreStream restore) throws OptionalDataException, ClassNotFoundException, IOException
        {
            // Every entry is skipped whatever its class id.
            switch (restore.getClassID()) {
                default:
                    restore.skipObject();
            }
        }

        @Override
        public void restoreToAction(Object o)
        {
            // Same corner order as addBoxFigures, but no colour or transparency is set and the
            // figure is not added to any figure list here.
            int[] handleIndeces = {
                mClose1ID,
                mClose2ID,
                mDistant2ID,
                mDistant1ID
            };
            mFigure = new PolygonFigure(handleIndeces, Figure.DASHED_STYLE);
        }

    }

}
