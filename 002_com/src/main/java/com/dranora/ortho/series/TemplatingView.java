package com.dranora.ortho.series;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.DrawPad;
import com.dranora.display.api.DisplayCallbackHandler;
import com.dranora.display.api.Displayable;
import com.dranora.display.api.DisplayablesList;
import com.dranora.display.api.DrawingLayerID;
import com.dranora.display.api.DrawingModel;
import com.dranora.display.api.RescaleListener;
import com.dranora.display.api.Scaling;
import com.dranora.display.model.WorkspaceModel;
import com.dranora.env.OVAutoObservable;
import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.DisplayOrder;
import com.dranora.env.typelists.ImageLaterality;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.Orientation;
import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.env.typelists.ProcedureType;
import com.dranora.env.typelists.Species;
import com.dranora.env.typelists.XrayView;
import com.dranora.examstorage.XRayMetaInfoInterface;
import com.dranora.examstorage.dicom.DicomEncoder;
import com.dranora.examstorage.dicom.DicomStudy;
import com.dranora.examstorage.dicom.DicomUtils;
import com.dranora.gui.OVProgressBar;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.gui.fields.NumberParser;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.gui.propertiesdialog.types.DisplayOrderPropertyType;
import com.dranora.ortho.activity.PlanningActivity;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.env.registries.DeformityPlannerRegistry;
import com.dranora.ortho.env.registries.WizardDescriptor;
import com.dranora.ortho.env.registries.WizardRegistry;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.geometry.MDimension;
import com.dranora.ortho.gui.MainFrame;
import com.dranora.ortho.gui.XRayPanel;
import com.dranora.ortho.gui.blueman.UserSelection;
import com.dranora.ortho.gui.editors.basicview.BasicViewEditor;
import com.dranora.ortho.gui.editors.basicview.templating.TemplatingPanel;
import com.dranora.ortho.manufacturer.KneeProsthesis;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.ProsthesisProperties;
import com.dranora.ortho.manufacturer.ProsthesisTemplate;
import com.dranora.ortho.manufacturer.TemplateList;
import com.dranora.ortho.manufacturer.TemplateProperties;
import com.dranora.ortho.orthopad.ScalingModel;
import com.dranora.ortho.overlay.DisplayListItem;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.RemoteServices;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;
import com.dranora.ortho.remoteservices.file.RemoteServiceUtilFile;
import com.dranora.ortho.report.ImagePageContent;
import com.dranora.ortho.series.transfer.DataTransfer;
import com.dranora.ortho.series.transfer.SaveType;
import com.dranora.ortho.wizard.Wizard;
import com.dranora.ortho.wizard.osteotomy.AbstractDeformityAnimator;
import com.dranora.ortho.wizard.osteotomy.AbstractDeformityPlanner;
import com.dranora.templatedb.TemplateConstants;
import com.dranora.util.DebugUtils;
import com.sun.image.codec.jpeg.ImageFormatException;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.print.Printable;
import java.io.File;
import java.io.IOException;
import java.io.OptionalDataException;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JFileChooser;

/**
 * Class representing a display of an X-Ray.
 */
public class TemplatingView
        implements DisplayCallbackHandler, CurrViewChangeListener, DranoRaArchivable, MTLDisposable {
    private static final OVResourceBundle mResBundle = OVResourceBundle
            .getBundle("com.dranora.ortho.series.ResBundle");
    /**
     * Views a user choice or image view may take. Anything outside this set is converted or
     * ignored.
     */
    private static final Set<XrayView> XRAYVIEWS_DIRECTLY_SUPPORTED = Collections
            .unmodifiableSet(new TreeSet<>(Arrays.asList(
                    new XrayView[] { XrayView.NOT_SET, XrayView.AP, XrayView.PA, XrayView.LL, XrayView.RL, XrayView.ML, XrayView.LM })));

    private static AtomicInteger sUniqueIDCounter = new AtomicInteger();

    /**
     * Shared by all views and only updated by the debug check on save, so it reports the last
     * checked image from any view.
     */
    private static boolean sGreyScale = true;

    private XrayView mUserSpecifiedXrayView = XrayView.NOT_SET;
    private ImageLaterality mUserSpecifiedImageLaterality = ImageLaterality.NOT_SET;

    /**
     * X-ray phase code: 0 not set, 10 pre-op, 11 post-op.
     */
    private int mXrayPhase = 10;

    private int mTemplateSide;
    private int mMeasuringSide;
    private int mUniqueID;
    private boolean mIsAnimalFacade;

    /**
     * The comprehensive model for everything that's drawn on the xray
     */
    private DrawingModel mDrawingModel;

    /**
     * Observers notified when the view settings of this X-ray change.
     */
    private final Observable mObservable;

    private transient boolean mMeasuresVisible = true;

    private transient Series mSeries;
    private transient BasicViewEditor mBasicViewEditor;
    private transient XRayPanel mFrame;
    private transient Set<Wizard> mWizardSet;
    private transient Set<AbstractDeformityPlanner> mDeformityPlannerSet;
    private transient Set<AbstractDeformityAnimator> mDeformityAnimatorSet;

    private final transient TemplateList mTemplateList;

    private transient PrefsChangedMonitor mPrefsChangedMonitor;
    private transient MyRescaleListener mRescaler;

    private transient RemoteResource mLastSavedLocation;

    /* Used during restore only, these values are not kept afterwards.
     */
    private transient Scaling mRestoreScalingModel;
    /**
     * Three states: null means the archive had no scaled flag.
     */
    private transient Boolean mRestoreWeAreScaled;
    private transient boolean mRestoreViewArchived;
    private transient double mRestoreOversize;
    private transient boolean mRestoreHasOversizeText;
    private transient boolean mRestoreHasOversize;
    private transient String mRestoreOversizeText;

    /**
     * Creates a new View of an image.
     * {@link #initialise initialise()} should be called before
     * the object can be used.
     */

    private TemplatingView(Series series) {

        mObservable = new OVAutoObservable(TemplatingView.class);

        mSeries = series;
        mWizardSet = new HashSet<>();
        mDeformityPlannerSet = new HashSet<>();
        mDeformityAnimatorSet = new HashSet<>();
        mPrefsChangedMonitor = new PrefsChangedMonitor(this);
        mTemplateList = new TemplateList();

        OVPreferences.registerPreferencesChangedListener(mPrefsChangedMonitor);
    }

    public static TemplatingView newTemplatingView(Series series) {
        TemplatingView tv = new TemplatingView(series);
        // IDs start at 1. 0 is reserved for a view that has not been given an ID, and isSameAs
        // rejects it.
        tv.mUniqueID = sUniqueIDCounter.incrementAndGet();
        return tv;
    }

    /**
     * The ID stays 0 here until tag 4007 is read from the archive.
     */
    public static TemplatingView restoreTemplatingView(Series series) {
        TemplatingView tv = new TemplatingView(series);
        // Restore operation will be enacted through the restoreObjectArchiveData
        // method later.
        return tv;
    }

    /**
     * Observers are dropped first so teardown triggers no notifications. The sets are disposed
     * through copies, so disposal can change the originals, and are then cleared.
     */
    public void dispose() {
        mObservable.deleteObservers();

        mRestoreScalingModel = null; // Avoid keeping this on the heap.
        if (mTemplateList != null) {
            mTemplateList.setDisplayList(null);
        }
        DisposeUtils.disposeCollectionCopy(mWizardSet);
        DisposeUtils.clearCollection(mWizardSet);
        DisposeUtils.disposeCollectionCopy(mDeformityPlannerSet);
        DisposeUtils.clearCollection(mDeformityPlannerSet);
        DisposeUtils.disposeCollectionCopy(mDeformityAnimatorSet);
        DisposeUtils.clearCollection(mDeformityAnimatorSet);
        DisposeUtils.dispose(new MTLDisposable[] { mRescaler, mFrame, mDrawingModel });
        mFrame = null;
        mDrawingModel = null;

        // The preferences listener is held by a shared registry and must be removed, or this view
        // stays reachable after disposal.
        if (mPrefsChangedMonitor != null) {
            OVPreferences.removePreferencesChangedListener(mPrefsChangedMonitor);
            mPrefsChangedMonitor = null;
        }

        DisposeUtils.dispose(new MTLDisposable[] { mBasicViewEditor });
        mRescaler = null;
        mBasicViewEditor = null;

        // Each procedure of the series drops its reference to this view before the series link is
        // cut.
        if (mSeries != null) {
            Iterator<ProcedureData> plItt = mSeries.getProcedureList().iterator();
            while (plItt.hasNext()) {
                ProcedureData pd = plItt.next();
                pd.removeView(this);
            }
            mSeries = null;
        }
    }

    /**
     * Gives back the scaling model of the drawing model if one exists.
     */

    public ScalingModel getScalingModel() {
        if (mDrawingModel != null) {
            Scaling s = mDrawingModel.getScaling();
            if (s instanceof ScalingModel) {
                return (ScalingModel) s;
            }
        }
        return null;
    }

    /**
     * Collects all of the measurement tools in the implant template set
     *
     * @return Vector of wizards
     */
    public Vector getWizardList() {
        return getMeasurements().getTemporySetSingleSideProsthesisWizards(this);
    }

    /**
     * Returns the current X-ray view as a projection number:
     * the AP value for AP/PA views, the ML value for ML/LM views, otherwise 0.
     */

    public int getCurrentXrayProjection() {
        // Paired projections collapse to one value, so PA reports as AP and LM reports as ML. Any
        // other view gives 0.
        int projection = 0;
        {
            XrayView view = getCurrentXrayView();
            if (view == XrayView.AP || view == XrayView.PA) {
                projection = XrayView.AP.getInt();
            } else if (view == XrayView.ML || view == XrayView.LM) {
                projection = XrayView.ML.getInt();
            }
        }
        return projection;
    }

    public void deleteObserver(Observer o) {
        mObservable.deleteObserver(o);
    }

    public void addObserver(Observer o) {
        mObservable.addObserver(o);
    }

    public DrawingModel getDrawingModel() {
        return mDrawingModel;
    }

    public String getXRayFileName() {
        String name = "";
        XRay xray = getXRay();
        if (xray != null) {
            name = xray.getUniqueIdentifier();
        }
        return name;
    }

    public String getXRayDisplayName() {
        String name = "";
        XRay xray = getXRay();
        if (xray != null) {
            name = xray.toString();
        }
        return name;
    }

    @Override
    public String toString() {
        return new StringBuilder("View of ").append(getXRay()).toString();
    }

    public String inspectData(String clauseStart) {
        StringBuilder builder = new StringBuilder(clauseStart);
        builder.append("ID=");
        builder.append(mUniqueID);
        builder.append(", projection=");
        builder.append(getCurrentXrayView());
        builder.append(", laterality=");
        builder.append(getEffectiveImageLaterality());
        builder.append(", side=");
        builder.append(mTemplateSide);
        builder.append(", img=");
        builder.append(getXRay());
        builder.append(clauseStart);
        builder.append("Templates:");
        builder.append(mTemplateList.inspectData(clauseStart + "  "));

        builder.append(clauseStart);
        builder.append("Wizards:");
        Iterator wizItt = mWizardSet.iterator();
        if (!wizItt.hasNext()) {
            builder.append(" none");
        }
        while (wizItt.hasNext()) {
            builder.append(clauseStart);
            builder.append("  ");
            builder.append(wizItt.next());
        }

        builder.append("Planners:");
        Iterator defPlItt = mDeformityPlannerSet.iterator();
        if (!defPlItt.hasNext()) {
            builder.append(" none");
        }
        while (defPlItt.hasNext()) {
            builder.append(clauseStart);
            builder.append("  ");
            builder.append(defPlItt.next());
        }

        builder.append("Animators:");
        Iterator defAnItt = mDeformityAnimatorSet.iterator();
        if (!defAnItt.hasNext()) {
            builder.append(" none");
        }
        while (defAnItt.hasNext()) {
            builder.append(clauseStart);
            builder.append("  ");
            builder.append(defAnItt.next());
        }

        return builder.toString();
    }

    /**
     * Initialises a new X-ray view and generates a new comprehensive X-ray model for it.
     * This method is expected to be called after object
     * construction in {@link #newTemplatingView(Series)}.
     *
     * @param xray to be shown
     * @param viewOnly   if <code>true</code> no changes are possible
     * @throws NullPointerException if the xray supplied is <code>null</code>.
     */
    public void initialise(XRay xray, boolean viewOnly) throws NullPointerException {
        // Model and frame creation failures are only logged. If they fail, the view is left
        // without a model or frame and the calls below may fail too.
        if (xray == null) {
            throw new NullPointerException("Attempt to initialise a TemplateView with a null X-ray");
        }

        mTemplateSide = 0;
        mMeasuringSide = 0;
        mMeasuresVisible = true;

        try {
            mDrawingModel = new WorkspaceModel(this, viewOnly);
            mDrawingModel.loadImage(xray);
            mFrame = new XRayPanel(this, viewOnly);
        } catch (Exception e) {
            Log.reportException("Can't make X-ray", e);
        }
        mBasicViewEditor = new BasicViewEditor(this, true);

        mRescaler = new MyRescaleListener(this);
        // subscribe to the view change observable
        mSeries.addCurrViewChangeListener(this);

        notifyViewSelectors();

    }

    /**
     * Refreshes the editor (if asked to), the data panel, the templates and the frame.
     */

    public void updateDisplay(boolean refreshEditorPanel) {
        if (mBasicViewEditor != null && refreshEditorPanel) {
            mBasicViewEditor.refresh();
        }
        MainFrame.getFrame().refreshDataPanelForView(this);
        // Templates are only refreshed once the view is calibrated.
        if (mTemplateList != null && isScaled()) {
            mTemplateList.updateFigures(refreshEditorPanel);
        }
        if (mFrame != null) {
            mFrame.repaint();
        }
    }

    public void initialiseMeasurementLaterality(ProcedureData procedureData) {
        Series series = getSeries();
        if (series != null && procedureData != null) {
            Measurements m = series.getMeasurements();
            if (m != null) {
                m.setTemporaryLaterality(MeasurementLaterality.getMeasurementLaterality(procedureData.getProcedureLaterality(),
                        procedureData.getBodyLaterality()), this);
            }

        }
    }

    /**
     * Accessor.
     *
     * @return the Series
     */
    public Series getSeries() {
        return mSeries;
    }

    /**
     * @return the Series species
     */
    public Species getSpeciesType() {
        return getSeries().getSpeciesType();
    }

    /**
     * @return the Series life stage
     */
    public LifeStage getLifeStage() {
        return getSeries().getBaseLifeStage();
    }

    /**
     * Accessor.
     *
     * @return the default editor
     */
    public BasicViewEditor getEditor() {
        return getCurrentEditor();
    }

    /**
     * @return the default editor
     */

    public BasicViewEditor getCurrentEditor() {
        return mBasicViewEditor;
    }

    public void selectAllRecommendations(boolean override) {
        if (!getSeries().getReadOnly()) {
            TemplatingPanel panel = (TemplatingPanel) getCurrentEditor().getCurrentProcedurePanelList()
                    .getProcedurePanel(TemplatingPanel.LAYER_ID);
            panel.selectAllRecommendations(override);
        }
    }

    public void positionTemplateFromWizard(boolean override) {
        if (!getSeries().getReadOnly()) {
            Iterator<ProsthesisTemplate> t = getTemplateList().iterator();
            while (t.hasNext()) {
                ProsthesisTemplate template = t.next();
                if (!template.isLocked()) {
                    template.positionFigureFromWizard(override);
                }
            }
        }
    }

    /**
     * Makes the given item the current one in the editor.
     *
     * @return <code>true</code> iff anything changed.
     */
    public boolean setCurrentDisplayListItem(DisplayListItem displayListItem) {
        boolean changeMade = false;
        if (mBasicViewEditor != null) {
            changeMade = mBasicViewEditor.setCurrentDisplayListItem(displayListItem);
        }
        return changeMade;
    }

    /**
     * Accessor.
     *
     * @return the panel showing the X-Ray.
     */
    public XRayPanel getXRayFrame() {
        return mFrame;
    }

    /**
     * Accessor. Convenience method
     *
     * @return the pad we draw on.
     */
    public DrawPad getImageDrawPad() {
        return getXRayFrame().getImageDrawPad();
    }

    /**
     * Accessor.
     *
     * @return the xray we show.
     */
    public XRay getXRay() {
        if (mDrawingModel == null) {
            return null;
        } else {
            return mDrawingModel.getXRay();
        }
    }

    /**
     * Accessor to the measurement data of the series this view belongs to.
     *
     * @return the measurements
     * @see #getSeries()
     */

    public Measurements getMeasurements() {
        return getSeries().getMeasurements();
    }

    /**
     * Updates the measurements in all active and visible wizards, planners and animators.
     */

    public void updateMeasurements() {
        Iterator<Wizard> i = getWizardIterator();
        while (i.hasNext()) {
            Wizard pWiz = i.next();
            if (pWiz.isActive() && pWiz.isVisible()) {
                pWiz.updateMeasurements();
            }
        }

        Iterator<AbstractDeformityPlanner> plannerIterator = getDeformityPlannerIterator();
        while (plannerIterator.hasNext()) {
            AbstractDeformityPlanner planner = plannerIterator.next();
            if (planner.isActive() && planner.isVisible()) {
                planner.updateMeasurements();
            }
        }

        Iterator<AbstractDeformityAnimator> animatorIterator = getDeformityAnimatorIterator();
        while (animatorIterator.hasNext()) {
            AbstractDeformityAnimator animator = animatorIterator.next();
            if (animator.isActive() && animator.isVisible()) {
                animator.updateMeasurements();
            }
        }
    }

    /**
     * Accessor to the iterator on the wizards
     *
     * @return the wizard iterator
     */
    public Iterator<Wizard> getWizardIterator() {
        return mWizardSet.iterator();
    }

    /**
     * Adds a wizard to the local collection.
     *
     * @param wiz to remember
     * @return boolean, true iff added (not if already there)
     */
    public boolean addWizard(Wizard wiz) {
        return mWizardSet.add(wiz);
    }

    /**
     * @param stage workflow stage to look for
     * @return true iff the local collection holds a wizard of that stage
     */
    public boolean hasWizard(WorkflowStage stage) {
        for (Wizard wizard : mWizardSet) {
            if (wizard.getWorkflowStage() == stage) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates wizard for the local collection.
     *
     * @param descriptor descriptor for the required wizard
     * @param laterality laterality on which to locate the wizard
     * @param workflowStage
     * @return instance of the wizard that was created (otherwise null if failed)
     */
    public Wizard createWizard(WizardDescriptor descriptor, MeasurementLaterality laterality,
                               WorkflowStage workflowStage) {
        // An existing wizard with the same ID and laterality is reused. A newly made instance is
        // not added to mWizardSet here; addWizard does that.
        Wizard wizard = null;
        if (descriptor != null) {
            //First, check if an instance of this wizard already exists on this laterality
            Iterator<Wizard> iterator = getWizardIterator();
            while (iterator.hasNext()) {
                Wizard currentWizard = iterator.next();

                if (currentWizard.getID() == descriptor.getID()
                    && currentWizard.getLaterality() == laterality) {
                    wizard = currentWizard;
                    break;
                }
            }

            if (wizard == null) {
                wizard = descriptor.makeInstance(this, laterality, workflowStage);
            }

        }
        return wizard;
    }

    /**
     * Gives an iterator on the deformity planners
     *
     * @return
     */
    public Iterator<AbstractDeformityPlanner> getDeformityPlannerIterator() {
        return mDeformityPlannerSet.iterator();
    }

    /**
     * Adds a deformity planner to the view
     *
     * @param planner deformity planner to be added to the view
     * @return true if the deformity planner was added (otherwise false if already existed)
     */
    public boolean addDeformityPlanner(AbstractDeformityPlanner planner) {
        // Only a planner that is new to the set is handed to the drawing model, so a duplicate add
        // never registers it twice.
        boolean added = mDeformityPlannerSet.add(planner);
        if (added) {
            getDrawingModel().addWizard(planner);
        }
        return added;
    }

    /**
     * Removes a deformity planner from the view
     *
     * @param planner planner to be removed from the view
     * @return <code>true</code> if the planner was removed (otherwise <code>false</code>
     */
    public boolean removeDeformityPlanner(AbstractDeformityPlanner planner) {
        // The drawing model is told first, even when the planner was never in the set.
        getDrawingModel().removeWizard(planner);
        return mDeformityPlannerSet.remove(planner);
    }

    /**
     * Gives an iterator on the deformity animators
     *
     * @return
     */
    public Iterator<AbstractDeformityAnimator> getDeformityAnimatorIterator() {
        return mDeformityAnimatorSet.iterator();
    }

    /**
     * Adds a deformity animator to the view
     *
     * @param animator to be added to the view
     * @return <code>true<code> if the animator was added (otherwise <code>false</code> if already existed)
     */
    public boolean addDeformityAnimator(AbstractDeformityAnimator animator) {
        boolean added = mDeformityAnimatorSet.add(animator);
        if (added) {
            getDrawingModel().addWizard(animator);
        }
        return added;
    }

    /**
     * Removes a deformity animator from the view
     *
     * @param animator to be removed from the view
     * @return <code>true</code> if the animator was removed (otherwise <code>false</code>
     */
    public boolean removeDeformityAnimator(AbstractDeformityAnimator animator) {
        getDrawingModel().removeWizard(animator);
        return mDeformityAnimatorSet.remove(animator);
    }

    /**
     * Gets the thickness of a knee component
     *
     * @param componentID id of the component
     * @return thickness of the part
     */
    public double getComponentThickness(int componentID) {
        // Only component IDs 3 and 4 are accepted. The last knee prosthesis found across all
        // procedures wins, and 0.0 means none was found.
        switch (componentID) {
            case 3:
            case 4:

                double thickness = 0.0;

                ProcedureList psl = getSeries().getProcedureList();
                Iterator<ProcedureData> setItt = psl.iterator();
                while (setItt.hasNext()) {
                    ProcedureData ps = setItt.next();
                    Iterator<Prosthesis> listItt = ps.getProsthesisList().iterator();
                    while (listItt.hasNext()) {
                        Prosthesis curr = listItt.next();
                        if (curr instanceof KneeProsthesis) {
                            thickness = curr.getThicknessMM(componentID);
                        }
                    }
                }
                return thickness;

            default:
                throw new IllegalArgumentException("Unexpected component ID: " + componentID);

        }
    }

    /**
     * The current top layer of the drawing model.
     *
     * @return the layer to use.
     */

    public final DrawingLayerID getLayerID() {
        return mDrawingModel.getTopLayer();
    }

    public final boolean getMeasuresVisible() {
        return mMeasuresVisible;
    }

    public final Color getCurrentLayerColor() {
        return OVPreferences.getLayerColor(getLayerID());
    }


    public void setMeasuresVisible(boolean visible) {
        if (visible != mMeasuresVisible) {
            mMeasuresVisible = visible;

            MainFrame.getFrame().updateShowMeasuresItem();
            MainFrame.getFrame().getCurrentPanel().repaint();
        }
    }

    public boolean losingCurrency() {
        boolean losingCurrencyOK = false;

        // Only the current view has to hand its editor panel back. For any other view this is
        // always accepted.
        if (isSameAs(Environment.getCurrentView())) {
            MainFrame mainFrame = MainFrame.getFrame();
            if (mainFrame.replaceExistingCurtainPanel(mBasicViewEditor, mSeries.getExaminationEditorPanel())) {
                losingCurrencyOK = true;
                mainFrame.refreshMainMenu();
                mainFrame.setCurrentPanel(null);
            }
        } else {
            // Not the current session - we can loose currency to it without doing anything.
            losingCurrencyOK = true;
        }
        return losingCurrencyOK;
    }


    public final void gainedCurrency() {
        if (isSameAs(Environment.getCurrentView())) {
            setGuiState(getLayerID());
        }
    }

    public ImageLaterality getXrayLaterality() {
        return getEffectiveImageLaterality();
    }

    /**
     * @param laterality is the new laterality for the x-ray
     */
    public void setXrayLaterality(ImageLaterality laterality) {
        if (mUserSpecifiedImageLaterality != laterality) {
            mUserSpecifiedImageLaterality = laterality;
            getXRay().getImageDetails().setSide(laterality);

            refreshMarkers();
            notifyViewSelectors();
        }
    }

    /**
     * @return the current X-ray view. This may have been overridden
     * by the user to be different to the projection stored in the image
     */
    public XrayView getCurrentXrayViewProjection() {
        // For animals only AP and PA are renamed, to CRCA and CACR. Every other view passes
        // through unchanged.
        XrayView xrayView = getCurrentXrayView();

        // Directly report CRCA/CACR for AP/PA projections on animals
        if (mIsAnimalFacade) {
            if (xrayView.equals(XrayView.AP)) {
                return XrayView.CRCA;
            } else if (xrayView.equals(XrayView.PA)) {
                return XrayView.CACR;
            }
        }

        return xrayView;
    }

    /**
     * @return The tooltip for the view of the Xray
     */
    public String getCurrentXrayProjectionToolTipString() {
        XrayView xrayView = getCurrentXrayView();

        // If the image is of an animal use the appropriate string for this image, eg. CRCA for CR AP view
        if (mIsAnimalFacade) {
            if (xrayView.equals(XrayView.AP)) {
                return XrayView.CRCA.toTooltipString();
            } else if (xrayView.equals(XrayView.PA)) {
                return XrayView.CACR.toTooltipString();
            }
        }

        return xrayView.toTooltipString();
    }

    /**
     * @return return the current body axis - this will internally conver xray views to body axis views
     */
    public BodyAxis getCurrentXrayBodyAxis() {
        return BodyAxis.getBodyAxis(getCurrentXrayView());
    }

    /**
     * @return this view's orientation.
     */
    public Orientation getOrientationToPatient(ProcedureLaterality procedureLaterality) {
        return Orientation.getOrientation(getCurrentXrayView(),
                getEffectiveImageLaterality(),
                procedureLaterality);
    }

    /**
     * @param measurementLaterality
     * @return this view's orientation for the side being measured.
     */
    public Orientation getOrientationToPatient(MeasurementLaterality measurementLaterality) {
        ProcedureLaterality sideBeingMeasured = ProcedureLaterality.getProcedureLaterality(measurementLaterality);

        return getOrientationToPatient(sideBeingMeasured);
    }

    /**
     * @param xrayView is the new view for the x-ray
     */
    public void setXrayView(XrayView xrayView) {
        // The facade flag is captured before convertView(), because that call overwrites
        // mIsAnimalFacade. A change of facade alone, with the same view, still counts as a change.
        // Views that are not directly supported after conversion are silently ignored.
        boolean previousVet = mIsAnimalFacade;
        xrayView = convertView(xrayView);

        // Only set the view if it takes effect and is supported
        if (xrayView != mUserSpecifiedXrayView || previousVet != mIsAnimalFacade) {
            if (XRAYVIEWS_DIRECTLY_SUPPORTED.contains(xrayView)) {
                mUserSpecifiedXrayView = xrayView;
                getXRay().getImageDetails().setView(xrayView);

                refreshMarkers();
                notifyViewSelectors();
            }
        }
    }

    /**
     * @return current x-ray phase.
     */
    public String getCurrentXrayPhaseString() {
        String xrayPhase;

        switch (mXrayPhase) {
            case 0:
                xrayPhase = "";
                break;

            case 10:
                xrayPhase = TemplateConstants.XRAY_PHASE_PRE_TEXT;
                break;

            case 11:
                xrayPhase = TemplateConstants.XRAY_PHASE_POST_TEXT;
                break;

            default:
                throw new IllegalArgumentException("Got unknown X-ray phase code (" + mXrayPhase + ")");
        }

        return xrayPhase;
    }

    /**
     * Get the code for the x-ray phase.
     *
     * @return current x-ray phase.
     */
    public int getCurrentXrayPhase() {
        return mXrayPhase;
    }

    /**
     * @param phase is set for this x-ray
     */
    public void setCurrentXrayPhase(int phase) {
        // Only 0, 10 and 11 are accepted, matching the cases getCurrentXrayPhaseString handles.
        // Anything else throws and leaves the phase unchanged.
        switch (phase) {
            case 0:
            case 10:
            case 11:
                mXrayPhase = phase;
                break;

            default:
                throw new IllegalArgumentException("Unknown X-ray phase (" + phase + ")");
        }
    }

    /**
     * @param phase is set for this x-ray
     */
    public void setCurrentXrayPhase(String phase) {
        int xrayPhase;
        // This is the inverse of getCurrentXrayPhaseString. An empty string maps to 0, and an
        // unknown string throws.
        if (phase.equals(TemplateConstants.XRAY_PHASE_PRE_TEXT)) {
            xrayPhase = 10;
        } else if (phase.equals(TemplateConstants.XRAY_PHASE_POST_TEXT)) {
            xrayPhase = 11;
        } else if (phase.equals("")) {
            xrayPhase = 0;
        } else {
            throw new IllegalArgumentException("Got unknown X-ray phase string (" + phase + ")");
        }

        if (mXrayPhase != xrayPhase) {
            mXrayPhase = xrayPhase;
        }
    }

    public Printable getXrayPrintable() {
        return (new ImagePageContent(getImageDrawPad(), getXRay().getReference(), true));
    }

    /**
     * Returns list of templates in this view
     *
     * @return list of templates
     */
    public TemplateList getTemplateList() {
        return mTemplateList;
    }

    /**
     * Save the xray image
     *
     * @param autoSave if <code>true</code> the image is saved to the exam output folder without asking the user
     */
    public void saveXray(boolean autoSave, SaveType saveType) {
        OVProgressBar statusBar = MainFrame.getStatusBar();
        statusBar.setStatusBarMaximum(10);
        statusBar.setStatus(mResBundle.getString("Image_save"), 2);

        // Get a file name
        String name = null;
        // With unique names the image's own file name is not used at all, so repeated saves never
        // collide.
        if (OVFeatureManager.useUniqueOutputNames()) {
            name = DicomUtils.createUID(0);
        } else {
            name = getXRay().getFileName();

            // Remove the file extension if it exists
            int extStart = name.lastIndexOf('.');
            // The test is > 0 rather than >= 0, so a name that only starts with a dot keeps its
            // whole text. For example, "hip.dcm" becomes "hip", while ".scan" stays ".scan".
            if (extStart > 0) {
                name = name.substring(0, extStart);
            }
        }

        RemoteResource examOutputFolder = RemoteServices.getExamOutput(getSeries().getSeriesPath());
        RemoteResource saveFile = null;

        boolean reallySave = false;

        boolean savingJpeg = saveType.shouldSaveJPG();
        boolean savingDicom = saveType.shouldSaveDICOM();
        // The raw DICOM variant is selected by a case-insensitive match on the configured export
        // format name.
        boolean saveRawDicom = OVFeatureManager.getExportImageFormat(autoSave)
                .equalsIgnoreCase("DICOM_COLOR_RAW");

        // An auto save writes straight into the exam output folder without a dialog. JPEG takes
        // precedence when both formats are requested.
        if (autoSave) {
            if (savingJpeg) {
                saveFile = examOutputFolder.makeRemoteResource(name.trim() + "." + RemoteResource.getAutoJpgExtension(),
                        examOutputFolder, false);
                reallySave = true;
            } else if (savingDicom) {
                saveFile = examOutputFolder.makeRemoteResource(name.trim() + RemoteResource.getAutoDicomExtension(),
                        examOutputFolder, false);
                reallySave = true;
            }
        } else {
            try {
                String myDocs = RemoteServiceUtilFile.getUserMyDocuments();
                if (myDocs == null) {
                    Log.reportError("Failed to create save file as unable to find folder for image " + name);
                } else {
                    if (mLastSavedLocation == null) {
                        mLastSavedLocation = new RemoteResourceFile(myDocs, true);
                    }

                    if (savingJpeg) {
                        saveFile = mLastSavedLocation.makeRemoteResource(name.trim() + "_OV.jpg", mLastSavedLocation, false);
                    } else if (savingDicom) {
                        saveFile = mLastSavedLocation.makeRemoteResource(name.trim() + "_OV.DCM", mLastSavedLocation, false);
                    }

                    boolean fileSet = false;
                    // The dialog repeats until the user cancels, picks a file that does not exist,
                    // or confirms the overwrite. A cancel leaves saveFile null, so nothing is
                    // saved.
                    while (!fileSet) {
                        File localStore = new File(myDocs);
                        JFileChooser chooser = new JFileChooser(localStore);
                        chooser.setSelectedFile(new File(saveFile.getFile()));

                        reallySave = (chooser.showSaveDialog(MainFrame.getFrame()) == JFileChooser.APPROVE_OPTION);
                        saveFile = null;

                        File result = chooser.getSelectedFile();
                        if (reallySave && result != null) {
                            RemoteResource localRes = new RemoteResourceFile(result);
                            saveFile = localRes.makeRemoteResource(result.toURL());

                            fileSet = !saveFile.exists();
                            if (!fileSet) {
                                // Cannot create as file already exists
                                String msg = mResBundle.getString("already_exists_overwrite");
                                if (OVDialogFactory.showConfirmationYesNo(msg, OVDialogType.WARNING)) {
                                    fileSet = true;
                                }
                            }
                        } else {
                            saveFile = null;
                            fileSet = true;
                        }

                    }
                }
            } catch (Exception ex) {
                Log.reportException("Failed to create save file " + name, ex);
            }
        }

        statusBar.setStatus(4);

        if (reallySave && saveFile != null) {
            // The saved file becomes the base for the name suggested on the next manual save from
            // this view.
            mLastSavedLocation = saveFile;
            try {
                BufferedImage outputImage = mFrame.getImageDrawPad().createBufferedImage(autoSave);

                // Debug-only check. Every pixel is scanned and the last non-grey one is reported.
                // The result goes into the static flag shared by all views, so it reflects the
                // most recent save from any view.
                if (DebugUtils.isSignatureActive(DranoRaDebugControl.IMAGE_OUTPUT)) {
                    int height = outputImage.getHeight();
                    int width = outputImage.getWidth();
                    boolean passed = true;
                    int savedX = 0;
                    int savedY = 0;
                    for (int i = 0; i < height; i++) {
                        for (int j = 0; j < width; j++) {
                            int pixel = outputImage.getRGB(j, i);
                            int red = (pixel >> 16) & 0x000000FF;
                            int green = (pixel >> 8) & 0x000000FF;
                            int blue = (pixel) & 0x000000FF;
                            if (red != green || red != blue) {
                                passed = false;
                                savedX = j;
                                savedY = i;
                            }
                        }
                    }
                    if (!passed) {
                        DebugUtils.println("Image not saved in greyscale : color at " + savedX + ":" + savedY
                                + " image height = " + height + " image width = " + width);
                        sGreyScale = false;
                    } else {
                        DebugUtils.println("Image is saved in greyscale");
                        sGreyScale = true;
                    }
                }

                statusBar.setStatus(8);

                if (savingJpeg) {
                    writeJPEGImage(outputImage, saveFile);
                } else if (savingDicom) {
                    try {
                        Series series = getSeries();
                        writeDICOMImage(outputImage, saveRawDicom, saveFile, series.getStorage(), getXRay().getXrayInfo(), series.getImageSeriesNumber(),
                                series.getStorage().getBodyPart(), autoSave);
                    } catch (Exception ex) {
                        Log.reportException(ex);
                    }
                }

                statusBar.setStatus(9);
            } catch (OutOfMemoryError e) {
                // A partially written file is deleted before the error is rethrown, so it is not
                // left behind.
                System.gc();
                Log.reportException("Saving XRay failed ", e);
                String message = mResBundle.getString("Out_of_memory_xray");
                OVDialogFactory.showMessage(message, OVDialogType.ERROR);
                if (saveFile != null) {
                    saveFile.delete();
                }
                throw e;
            }
        }

        statusBar.reset2Idle();
    }

    /**
     * This is used to handle changes to the display order for a prosthesis.
     * All templates of the given prosthesis get the new order.
     *
     * @param prosthesis prosthesis to be updated
     */
    public void updatePropertiesForProsthesisTemplate(Prosthesis prosthesis) {
        // Matches go into a separate list before the display order is changed, so the template
        // list is not modified while it is being iterated. If the prosthesis has no order entry,
        // every match gets BLANK.
        if (mTemplateList != null) {
            List<ProsthesisTemplate> changesList = new ArrayList<>();
            DisplayOrder order = DisplayOrder.BLANK;

            Iterator<ProsthesisTemplate> i = mTemplateList.iterator();
            while (i.hasNext()) {
                ProsthesisTemplate template = i.next();
                if (template.getProsthesis() == prosthesis) {
                    ItemProperties properties = prosthesis.getProperties();
                    if (order == DisplayOrder.BLANK && properties.isValueSet(ProsthesisProperties.ENTRY_KEY_ORDER)) {
                        order = DisplayOrderPropertyType.getValue(properties,
                                ProsthesisProperties.ENTRY_KEY_ORDER);
                    }
                    changesList.add(template);
                }
            }
            Iterator<ProsthesisTemplate> templateToChangeItt = changesList.iterator();
            while (templateToChangeItt.hasNext()) {
                ProsthesisTemplate template = templateToChangeItt.next();
                template.changeDisplayOrder(order);
            }
        }
    }

    /**
     * Updates the animations of this X-ray view's templates.
     */
    public void updateProsthesisTemplateAnimations() {
        if (mTemplateList != null) {
            Iterator<ProsthesisTemplate> i = mTemplateList.iterator();
            while (i.hasNext()) {
                ProsthesisTemplate template = i.next();
                template.getAnimationRegionManager().updateAnimation();
            }
        }
    }

    /**
     * Updates the templates of a prosthesis, flipping their handles if asked to,
     * and refreshes the template figures.
     *
     * @param prosthesis     prosthesis to be updated
     * @param reApplyHandles forces the handles to be flipped if the laterality has been changed
     */
    public void updateProsthesisTemplates(Prosthesis prosthesis, boolean reApplyHandles) {
        if (mTemplateList != null) {
            Iterator<ProsthesisTemplate> i = mTemplateList.iterator();
            while (i.hasNext()) {
                ProsthesisTemplate template = i.next();
                // Matching is by identity, not equals(). Only templates built from this exact
                // prosthesis object are affected.
                if (template.getProsthesis() == prosthesis) {
                    if (reApplyHandles) {
                        template.flipHandles();
                    }
                }
            }

            mTemplateList.updateFigures(reApplyHandles);
        }
    }

    /**
     * Closes the data display of this view's frame.
     */

    public void closeEditing() {
        MainFrame.getFrame().closeDataDisplay(mFrame);
    }

    public String getTemplateSide() {
        String side;
        // Codes 3 and 4 give the left and right texts. Any other code falls back to the first
        // procedure's laterality, or the NOT_SET text when there are no procedures.
        switch (getTemplateSideID()) {
            case 3:
                side = TemplateConstants.LEFT_TEXT;
                break;
            case 4:
                side = TemplateConstants.RIGHT_TEXT;
                break;
            default:
                side = ProcedureLaterality.NOT_SET.getI18NString();
                Iterator<ProcedureData> i = mSeries.getProcedureList().iterator();
                if (i.hasNext()) {
                    // Choose the first available procedure
                    side = i.next().getUserSelection().getProcedureLaterality().getI18NString();
                }

                break;
        }

        return side;
    }

    /**
     * Codes 3 and 4 give the left and right texts. Any other measuring code defers to the template
     * side.
     */
    public String getMeasuringSide() {
        switch (getMeasuringSideID()) {
            case 3:
                return TemplateConstants.LEFT_TEXT;
            case 4:
                return TemplateConstants.RIGHT_TEXT;
            default:
                return getTemplateSide();
        }
    }


    /**
     * The measuring side is only filled in when unset (0) unless reset is requested. For example,
     * with template side 4 and measuring side 3, a call without reset keeps 3.
     */
    public void setMeasuringSideID(boolean reset) {
        int side = getTemplateSideID();

        if (getMeasuringSideID() == 0 || reset) {
            mMeasuringSide = side;
        }
    }

    /**
     * Marks the view as calibrated, rebuilds the scaling and the templates
     * and switches to the most suitable workflow layer.
     */

    public void setScaledState() {
        // Calibration must be marked first. buildTemplateList() below only builds templates when
        // isScaled() is true, and it reads that flag from the drawing model. mFrame must be
        // non-null for the pad lookup.
        mDrawingModel.setCalibrated(true); // remember we put ourselves here

        MainFrame.getFrame().refreshMainMenu();

        /* Rebuild the scaling object to use both the
         * Drawing Model and the image pad.
         */
        mDrawingModel.rebuildScaling(null, mFrame.getImageDrawPad());
        mDrawingModel.updateAllMeasurements(null);

        // Update all of the calibration layer tooltips now that we are calibrated
        mDrawingModel.getPad().updateScaleLayerTooltips();

        buildTemplateList();

        // Each flag starts from whether the current procedure offers that stage. Later steps can
        // only narrow them, except the TRAUMA case, which forces reduction on.
        boolean planningOK = false, reductionOK = false, templatingOK = false, postopOK = false;

        ProcedureData procedureData = getSeries().getProcedureList().getCurrentProcedureData();
        Procedure currentProcedure = procedureData.getUserSelection().getProcedure();

        if (currentProcedure.isPanelAppropriate(WorkflowStage.PLANNING)) {
            planningOK = true;
        }

        if (currentProcedure.isPanelAppropriate(WorkflowStage.REDUCTION)) {
            reductionOK = true;
        }

        if (currentProcedure.isPanelAppropriate(WorkflowStage.TEMPLATING)) {
            templatingOK = true;
        }

        // When other stages are available, post-op is offered only for a post-op X-ray (phase 11).
        // For example, a pre-op image (10) of a procedure with templating gets no post-op stage.
        // When nothing else is available, post-op stands alone regardless of phase.
        if (mSeries.isPostOpEnabled() && currentProcedure.isPanelAppropriate(WorkflowStage.POSTOP)) {
            if (planningOK || reductionOK || templatingOK) {
                postopOK = mXrayPhase == 11;
            } else {
                postopOK = true; // POST op is all we have got
            }
        }

        // In the light feature set only templating can remain, so the final choice below is
        // templating or nothing.
        if (OVFeatureManager.isLight()) {
            planningOK = false;
            reductionOK = false;
            postopOK = false;
        } else {
            int workflowMode = OVPreferences.getWorkflowMode();
            if (workflowMode == 300) { // all stages
                Species species = getSeries().getSpeciesType();
                Procedure procedure = Procedure.NOT_SET;
                LifeStage lifeStage = LifeStage.NOT_SET;
                BodyArea bodyArea = BodyArea.NOT_SET;
                ProcedureType procedureType = ProcedureType.NOT_SET;

                UserSelection us = procedureData.getUserSelection();
                procedure = us.getProcedure();
                lifeStage = us.getLifeStage();
                bodyArea = us.getBodyArea();
                procedureType = us.getProcedureType();

                if (lifeStage == LifeStage.NOT_SET) {
                    lifeStage = LifeStage.ADULT;
                }

                if (bodyArea == BodyArea.NOT_SET) {
                    bodyArea = BodyArea.ALL;
                }

                // Each stage is checked against the registries only while a later stage is still
                // available. The last remaining candidate is therefore never pruned. For example,
                // templating is kept unchecked when post-op is off.
                if (templatingOK && postopOK) {
                    templatingOK = WizardRegistry.hasWizard(species, procedure, getCurrentXrayView(), WorkflowStage.TEMPLATING, bodyArea,
                            lifeStage) || hasWizard(WorkflowStage.TEMPLATING);
                }

                if (reductionOK && (templatingOK || postopOK)) {
                    // Only ELECTIVE reduction needs a registered wizard. TRAUMA always allows
                    // reduction. Other procedure types keep the flag as it was.
                    if (procedureType == ProcedureType.ELECTIVE) {
                        reductionOK = WizardRegistry.hasWizard(species, procedure, getCurrentXrayView(), WorkflowStage.REDUCTION, bodyArea,
                                lifeStage) || hasWizard(WorkflowStage.REDUCTION);
                    } else if (procedureType == ProcedureType.TRAUMA) {
                        reductionOK = true;
                    }
                }

                if (planningOK && (reductionOK || templatingOK || postopOK)) {
                    planningOK = WizardRegistry.hasWizard(species, procedure, getCurrentXrayView(), WorkflowStage.PLANNING, bodyArea, lifeStage)
                            ||
                            PlanningActivity.containsProcedure(procedure) ||
                            hasWizard(WorkflowStage.PLANNING);

                    // Deformity planners are registered separately from wizards, so they get a
                    // second chance to enable planning.
                    if (!planningOK) {
                        // There is a special treatment of deformity planners
                        planningOK = DeformityPlannerRegistry.hasDeformityPlanner(species, procedure, getCurrentXrayView(), WorkflowStage.PLANNING,
                                bodyArea, lifeStage);
                    }
                }
            } else if (workflowMode == 301 && planningOK) { // measurement only
                planningOK = true;
                reductionOK = false;
                templatingOK = false;
                postopOK = false;
            } else if (workflowMode == 304 && reductionOK) { // reduction only
                planningOK = false;
                reductionOK = true;
                templatingOK = false;
                postopOK = false;
            } else if (workflowMode == 302 && templatingOK) { // templating only
                planningOK = false;
                reductionOK = false;
                templatingOK = true;
                postopOK = false;
            } else if (workflowMode == 303 && postopOK) { // post-op review only
                planningOK = false;
                reductionOK = false;
                templatingOK = false;
                postopOK = true;
            }
        }

        // Priority is planning, then reduction, then templating, then post-op. If no flag is set,
        // the current layer is left unchanged.
        if (planningOK) {
            toMeasuring();
        } else if (reductionOK) {
            toReduction();
        } else if (templatingOK) {
            toTemplating();
        } else if (postopOK) {
            toPostOp();
        }
    }

    /**
     * @return the oversize value showing in the text field
     */
    public String getOversizeTextField() {
        return mBasicViewEditor.getScalingEditor().getOversizeField();
    }

    public double getOversize() {
        return mBasicViewEditor.getScalingEditor().getOversize();
    }

    /**
     * Sets the oversize value showing in the text field.
     *
     * @return the result of setting the field in the scaling editor
     */
    public boolean setOversizeTextField(double oversize) {
        return mBasicViewEditor.getScalingEditor().setOversizeField(oversize, true);
    }

    /**
     * Makes this view the current view of its series.
     */
    public void gotHit() {
        getSeries().setCurrentView(this);
    }

    /**
     * Method to determine is the viewer is from a calibrated X-ray or not.
     *
     * @return boolean true if the view is scaled
     */
    public boolean isScaled() {
        boolean scaled = false;
        if (mDrawingModel != null) {
            scaled = mDrawingModel.isCalibrated();
        }

        return scaled;
    }

    /**
     * If this view is part of a central only procedure
     *
     * @return boolean true if the templating is central only
     */
    public boolean isCentralOnly() {
        // True only when some procedure is central and none is left or right. An empty procedure
        // list gives false.
        boolean containsSided = false, containsCentral = false, central = false;
        Iterator<ProcedureData> iterator = getSeries().getProcedureList().iterator();
        while (iterator.hasNext()) {
            ProcedureData procedureData = iterator.next();
            if (procedureData.getProcedureLaterality() == ProcedureLaterality.CENTRAL) {
                containsCentral = true;
            }
            if (procedureData.getProcedureLaterality() == ProcedureLaterality.LEFT
                    || procedureData.getProcedureLaterality() == ProcedureLaterality.RIGHT) {
                containsSided = true;
            }
        }
        if (containsCentral && !containsSided) {
            central = true;
        }
        return central;
    }

    /**
     * This switches the display to the scaling layer.
     */

    public void toScaling() {
        setGuiState(DrawingLayerID.SCALING_ID);
    }

    /**
     * This switches the display to the measuring layer.
     */

    public void toMeasuring() {
        setGuiState(DrawingLayerID.MEASURING_ID);
    }

    /**
     * This switches the display to the reduction panel.
     */

    public void toReduction() {
        setGuiState(DrawingLayerID.REDUCTION_ID);
    }

    /**
     * This switches the display to the templating layer.
     */

    public void toTemplating() {
        setGuiState(DrawingLayerID.TEMPLATING_ID);
    }

    /**
     * This switches the display to a post-operative view layer.
     */

    public void toPostOp() {
        setGuiState(DrawingLayerID.POST_OP_ID);
    }

    public boolean isSameAs(TemplatingView s) {
        if (s != null) {
            // Comparing a view whose ID is still 0 is treated as misuse, not as inequality. A null
            // argument simply returns false.
            if (mUniqueID == 0 || s.mUniqueID == 0) {
                throw new IllegalArgumentException("Found session that has not been constructed.");
            }
            return s.mUniqueID == mUniqueID;
        } else {
            return false;
        }
    }

    /**
     * Accessor
     * Code representing the side (L or R) to which recommendations and
     * templates apply.
     *
     * @return template side
     */
    public int getTemplateSideID() {
        // The side codes used here are 3 and 4, as getTemplateSide maps them to left and right
        // text. An explicit template side wins, then the X-ray laterality code, then the first
        // procedure's laterality. With no procedures, the unresolved value is returned as is.
        int side = mTemplateSide;

        // If no specific side is set, use the x-ray laterality
        if (side != 3 && side != 4
                && getXrayLaterality() != null) {
            side = getXrayLaterality().getInt();
        }

        // if the X-ray laterality returns an unspecified laterality, use the selected initial procedure
        if (side != 3 && side != 4) {
            Iterator<ProcedureData> i = mSeries.getProcedureList().iterator();
            if (i.hasNext()) {
                // Choose the first available procedure
                side = i.next().getUserSelection().getProcedureLaterality().getInt();
            }
        }

        return side;
    }

    public boolean isWizardMeasuringActive() {
        // Measuring side 0 or 5 counts as active whatever the template side. Any other code must
        // equal the template side.
        return getMeasuringSideID() == 0 ||
                getMeasuringSideID() == 5 ||
                getMeasuringSideID() == getTemplateSideID();
    }

    /**
     * @return the code of the side being measured.
     */

    public int getMeasuringSideID() {
        return mMeasuringSide;
    }

    /**
     * Accessor.
     *
     * @return our current scaling model
     */

    public Scaling getScaling() {
        if (mDrawingModel == null) {
            return null;
        } else {
            return mDrawingModel.getScaling();
        }
    }

    /**
     * @return <code>true</code> iff this view has content on any visible layer
     */
    public boolean hasDisplayContent() {
        return mDrawingModel.hasVisibleContent();
    }

    /**
     * @param prosthesis <code>prosthesis</code> to examine
     * @return a list of templates for the given prosthesis
     */
    public ProsthesisTemplate[] getTemplatesForProsthesis(Prosthesis prosthesis) {
        // Get a list of templates in the drawing model matching the given prosthesis
        return mDrawingModel.getTemplatesForProsthesis(prosthesis);
    }

    /**
     * Writes the whole object for archiving.
     */

    public void saveObjectArchive(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
        // Views with no calibration and no content are not archived at all, so removeXRayFiles()
        // will leave their image files in place.
        if (isScaled() || hasDisplayContent()) {
            save.writeComplexObject(this, TEMPLATE_VIEW_ARC);
            mRestoreViewArchived = true;

            SaveType saveType = mSeries.getImageSaveType();
            // The image is only exported when a save type is configured and one of the working
            // layers shows something.
            if (saveType != DataTransfer.SAVE_NONE && hasVisibleXrayDataToSave()) {
                saveXray(true, saveType);
            }
        }
    }

    /**
     * @return true if any of the measuring, reduction, templating or post-op layers has visible content
     */
    public boolean hasVisibleXrayDataToSave() {
        return (mDrawingModel.hasVisibleContent(DrawingLayerID.MEASURING_ID) ||
                mDrawingModel.hasVisibleContent(DrawingLayerID.REDUCTION_ID) ||
                mDrawingModel.hasVisibleContent(DrawingLayerID.TEMPLATING_ID) ||
                mDrawingModel.hasVisibleContent(DrawingLayerID.POST_OP_ID));
    }

    /**
     * Writes everything except the class id to the stream.
     * Read back by restoreObjectArchiveData.
     */

    public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
        // Every tag written here must have a matching case in restoreObjectArchiveData. The
        // oversize is read from the scaling editor, so the editor must exist when this runs. The
        // drawing model goes last and is restored from its own tag.
        save.writeInt(mUserSpecifiedImageLaterality.getInt(), TEMPLATE_VIEW_LATERALITY_ARC);
        save.writeInt(mXrayPhase, TEMPLATE_VIEW_XRAYPHASE_ARC);
        save.writeInt(mTemplateSide, TEMPLATE_VIEW_SIDE_ARC);
        save.writeInt(mUniqueID, TEMPLATE_VIEW_UNIQUEID_ARC);
        save.writeDouble(getOversize(), TEMPLATE_VIEW_OVERSIZE_ARC);
        save.writeInt(mMeasuringSide, TEMPLATE_VIEW_MEAS_SIDE_ARC);
        save.writeBoolean(mIsAnimalFacade, TEMPLATE_VIEW_ANIMAL_FACADE_ARC);
        // The view is stored by archive string rather than by integer. On restore, tag -200140
        // reads it back through XrayView.getXrayView(String).
        save.writeSimpleObject(mUserSpecifiedXrayView.getArchiveString(), -200140);

        mDrawingModel.saveObjectArchive(save);
    }

    /**
     * Reads a data item from the archive and restores it to this object.
     */

    public void restoreObjectArchiveData(ObjectRestoreStream restore)
            throws OptionalDataException, ClassNotFoundException, IOException {
        // Each tag here pairs with a tag written in saveObjectArchiveData, so a tag number can
        // only change on both sides together. Unrecognised tags go to skipObject() so the stream
        // stays aligned for the tags that follow.
        switch (restore.getClassID()) {
            case TEMPLATE_VIEW_SCALED_ARC:
                mRestoreWeAreScaled = restore.readBoolean();
                break;

            // This is the integer form of the view. Tag -200140 carries the string form, and
            // whichever of the two is read later wins.
            case TEMPLATE_VIEW_XRAYVIEW_ARC:
                mUserSpecifiedXrayView = XrayView.getXrayView(restore.readInt());
                break;

            /*
             * Obsolete codes that are no longer expected in the archive.
             */
            case TEMPLATE_VIEW_PHYS_SIZE_MM_ARC:
            // These tags only trip an assertion. With assertions disabled they are accepted and
            // nothing is read for them.
            case TEMPLATE_VIEW_MARKER_ARC:
            case SCALING_PHYS_SIZE_MM_ARC:
            case SCALING_MARKER_ARC:
            case SCALING_DISPSIZE_W_ARC:
            case SCALING_DISPSIZE_H_ARC:
            case SCALING_DISPORG_X_ARC:
            case SCALING_DISPORG_Y_ARC:
            case SCALING_ASPECT_X_ARC:
            case SCALING_ASPECT_Y_ARC:
            case SCALING_HAS_RES_ARC:
                assert false : "No longer used as of Mars.";
                break;

            case ASSEMBLY_ARC:
                restore.skipKnownObject();
                break;

            // The drawing model is replaced wholesale here. Every later use of mDrawingModel in
            // restoreToAction depends on this tag having been present.
            case WORKSPACE_MODEL_ARC:
                mDrawingModel = restore.restoreObjectReference(new WorkspaceModel());
                break;

            case TEMPLATE_VIEW_LATERALITY_ARC:
                mUserSpecifiedImageLaterality = ImageLaterality.getImageLaterality(restore.readInt());
                break;

            case TEMPLATE_VIEW_XRAYPHASE_ARC:
                mXrayPhase = restore.readInt();
                break;

            case TEMPLATE_VIEW_SIDE_ARC:
                mTemplateSide = restore.readInt();
                break;

            // This overwrites the ID counter's value with the archived one, so restored views keep
            // the IDs that isSameAs compares.
            case TEMPLATE_VIEW_UNIQUEID_ARC:
                mUniqueID = restore.readInt();
                break;

            // The flags record that a value arrived. This separates a genuine 0.0 from an absent
            // oversize when restoreToAction applies it.
            case TEMPLATE_VIEW_OVERSIZE_ARC:
                mRestoreOversize = restore.readDouble();
                mRestoreHasOversize = true;
                break;

            case TEMPLATE_VIEW_OVERSIZE_TXT_ARC:
                mRestoreOversizeText = restore.readString();
                mRestoreHasOversizeText = true;
                break;

            case TEMPLATE_VIEW_MEAS_SIDE_ARC:
                mMeasuringSide = restore.readInt();
                break;

            case TEMPLATE_VIEW_ANIMAL_FACADE_ARC:
                mIsAnimalFacade = restore.readBoolean();
                break;

            case -200140:
                mUserSpecifiedXrayView = XrayView.getXrayView(restore.readString());
                break;

            default:
                restore.skipObject();
                break;
        }
    }

    /**
     * Rebuilds the runtime state of the view after its data has been restored.
     *
     * @param o the restored object
     */

    public void restoreToAction(Object o) {
        // Order matters throughout this method. The frame must exist before MyRescaleListener is
        // built, because its constructor reads the image pad from getXRayFrame(). The template
        // display list must be attached before the template iterator runs. The editor must exist
        // before the oversize field is set. postRestore() runs before setScaledState(), and the
        // saved layer is reapplied last, so the final layer is the archived one rather than the
        // one setScaledState picks.
        DrawingLayerID savedLayerID = DrawingLayerID.NO_LAYER_ID;

        // Older archives may carry no measuring side (0), so it defaults to the template side. For
        // example, a left-sided view gets 3.
        if (mMeasuringSide == 0) {
            mMeasuringSide = getTemplateSideID();
        }

        /*
         * Use the scaled flag read from the archive if there was one,
         * otherwise the calibration state of the drawing model.
         */

        boolean calibrated = false;
        // A null here means the archive had no tag 4004, so the drawing model's own calibration
        // flag is used instead.
        if (mRestoreWeAreScaled != null) {
            calibrated = mRestoreWeAreScaled.booleanValue();
            mDrawingModel.setCalibrated(calibrated);
        } else {
            calibrated = mDrawingModel.isCalibrated();
        }

        // Captured before anything below can move the top layer. setScaledState() may switch
        // layers, so the saved one is put back at the end.
        savedLayerID = mDrawingModel.getTopLayer();

        try {
            mFrame = new XRayPanel(this, mSeries.getReadOnly());
        } catch (Exception e) {
            Log.reportException("Can't make X-ray", e);
        }

        boolean templatesFound = false;
        DisplayablesList displayablesList = getDrawingModel().getTemplatingDisplayList();
        mTemplateList.setDisplayList(displayablesList);

        // Restore the Templates
        Object[] params = new Object[] { this, mSeries.getProcedureList() };
        {
            Iterator<ProsthesisTemplate> i = mTemplateList.iterator();
            while (i.hasNext()) {
                ProsthesisTemplate item = i.next();
                item.setColourAncestor(mDrawingModel.getDefaultColourProvider(DrawingLayerID.TEMPLATING_ID));
                item.restoreToAction(params);
                templatesFound = false;
            }
        }

        mDrawingModel.restoreToAction(this);
        if (mRestoreScalingModel != null) {
            mRestoreScalingModel = null;
            getXRay().setScalingModel(mRestoreScalingModel);
        }

        mRescaler = new MyRescaleListener(this);

        mSeries.addCurrViewChangeListener(this);

        mMeasuresVisible = true; // default to measures visible

        // Collect the wizards, planners and animators from the display lists
        List<Displayable> displayItems = getDrawingModel().collectAllDisplayListItems();
        // Wizards, planners and animators are not archived in their own sets. They are rebuilt
        // from the restored display lists, and only user-enabled wizards are kept.
        DisplayListItemSorter displayListItems = new DisplayListItemSorter(displayItems);
        mDeformityPlannerSet.addAll(displayListItems.getDeformityPlanners());
        mDeformityAnimatorSet.addAll(displayListItems.getDeformityAnimators());
        mWizardSet.addAll(displayListItems.getWizards());

        mBasicViewEditor = new BasicViewEditor(this, !mSeries.getReadOnly());

        // Scaling and oversize
        if (mRestoreHasOversizeText) {
            // Parse this to the double storage location. For bacwards compatibility with old archives.
            try {
                // Old archives held the oversize as text (tag 4011). It is parsed with UK number
                // formatting, so "1.5" reads as 1.5.
                mRestoreOversize = NumberParser.parseDoubleUK(mRestoreOversizeText);
            } catch (ParseException e) {
                Log.reportError("TemplatingView.restoreToAction(" + mRestoreOversizeText + "): Unable to parse as a number");
            }
            mRestoreHasOversize = true;
        }

        if (mRestoreHasOversize) {
            mBasicViewEditor.getScalingEditor().setOversizeField(mRestoreOversize, false);
        }

        if (!templatesFound) {
            buildTemplateList();
        }

        mDrawingModel.postRestore();

        if (calibrated) {
            setScaledState();
        }

        // NO_LAYER_ID means the model had no top layer, in which case no layer is forced.
        if (savedLayerID != DrawingLayerID.NO_LAYER_ID) {
            setGuiState(savedLayerID); // now it's visible
        }

        updateDisplay(true);
    }

    /**
     * Removes the X-ray file once this view has been archived
     */

    public void removeXRayFiles() {
        // Only a view that was written to the archive in this session may remove its X-ray file.
        if (mRestoreViewArchived && getXRay() != null) {
            getXRay().removeXRayFile(false);
        }
    }

    /**
     * Builds a set of Template drawables from available info
     */

    public void buildTemplateList() {
        // Does nothing until the view is calibrated. Templates that already have a match in the
        // list are skipped, so repeated calls do not duplicate them.
        if (isScaled()) {
            List<ProsthesisTemplate> templates = new ArrayList<ProsthesisTemplate>();
            ProcedureList prostheseSetList = getSeries().getProcedureList();

            Iterator<ProcedureData> pslItt = prostheseSetList.iterator();
            while (pslItt.hasNext()) {
                Iterator<Prosthesis> psItt = pslItt.next().getProsthesisList().iterator();
                while (psItt.hasNext()) {
                    templates.addAll(psItt.next().makeAllTemplates(this));
                }
            }

            DisplayablesList templateDisplayList = getDrawingModel().getTemplatingDisplayList();
            mTemplateList.setDisplayList(templateDisplayList);

            Iterator<ProsthesisTemplate> i = templates.iterator();
            while (i.hasNext()) {
                ProsthesisTemplate curr = i.next();
                if (!mTemplateList.containsMatchingTemplate(curr)) {
                    templateDisplayList.add(curr);
                }
            }
        }
    }

    /**
     * Removes a prosthesis and all its related templates
     *
     * @param prosthesisToRemove to be removed from view
     */

    public void removeProsthesis(Prosthesis prosthesisToRemove) {
        // Matching templates are collected first and removed afterwards, so the display list is
        // not changed while it is being iterated.
        List<ProsthesisTemplate> templatesToDispose = new ArrayList<ProsthesisTemplate>();
        DisplayablesList templateDisplayList = getDrawingModel().getTemplatingDisplayList();

        // Need to get all templates to dispose of
        Iterator<Displayable> i = templateDisplayList.iterator();
        while (i.hasNext()) {
            Displayable displayable = i.next();

            if (displayable instanceof ProsthesisTemplate) {
                ProsthesisTemplate pt = (ProsthesisTemplate) displayable;

                if (prosthesisToRemove == pt.getProsthesis()) {
                    templatesToDispose.add(pt);
                }
            }
        }

        // Dispose of templates found
        for (ProsthesisTemplate pt : templatesToDispose) {
            // Make sure the old templates are unlocked before deleting, so they can delete their interactions etc.
            pt.getProperties().setEntry(TemplateProperties.ENTRY_KEY_LOCK, "false", false);

            pt.disposeOwnedDisplayables();
            templateDisplayList.remove(pt);
            DisposeUtils.dispose(new MTLDisposable[] { pt });
        }
    }

    /**
     * Finds out what ID was allocated to the view. It is allocated by
     * {@link #newTemplatingView(Series)} or read back from the archive.
     *
     * @return the ID
     */

    public final int getUniqueID() {
        return mUniqueID;
    }

    /**
     * Determines whether a display list item belongs to this view's drawing model.
     *
     * @param item item to be matched
     * @return true if the item found on this view
     */

    public final boolean contains(DisplayListItem item) {
        boolean contains = false;
        if (mDrawingModel != null) {
            contains = mDrawingModel.contains(item);
        }
        return contains;
    }

    /**
     * Returns the X-ray view of this image: the user's choice, else the view
     * stored in the image, else the default projection of a hip procedure.
     *
     * @return the current X-ray view
     */
    public final XrayView getCurrentXrayView() {
        // The user's choice wins, then the image's own view, then (for hip procedures only) the
        // first procedure's default projection. The last two paths have side effects. They may
        // store a converted view as the user choice and notify observers, or write the view into
        // the image details.
        XrayView xv = XrayView.NOT_SET;
        if (getXRay() != null) {
            // If the user has specified an xray view, use it
            if (mUserSpecifiedXrayView != XrayView.NOT_SET) {
                xv = mUserSpecifiedXrayView;
            } else {
                // Otherwise try and use the xray view stored in the image
                XrayView imgView = getXRay().getImageDetails().getXrayView();
                if (imgView != XrayView.NOT_SET) {
                    // Supported views still pass through convertView, because it also updates
                    // mIsAnimalFacade for the current species.
                    if (XRAYVIEWS_DIRECTLY_SUPPORTED.contains(imgView)) {
                        xv = convertView(imgView);
                    } else {
                        // Try to convert a view that is not directly supported
                        XrayView convertedView = convertView(imgView);
                        // An unsupported image view that converts to a supported one is remembered
                        // as the user choice. Later calls then take the first branch and skip the
                        // conversion.
                        if (XRAYVIEWS_DIRECTLY_SUPPORTED.contains(convertedView)) {
                            mUserSpecifiedXrayView = convertedView;
                            xv = convertedView;

                            refreshMarkers();
                            notifyViewSelectors();
                        }
                    }
                }
                // Fall back to initial procedure
                else {
                    /*
                     * For a hip procedure use the default projection of the first procedure, if supported
                     */
                    Iterator<ProcedureData> procedureDataIterator = getSeries().getProcedureList().iterator();
                    if (procedureDataIterator.hasNext()) {
                        ProcedureData firstProcedureData = procedureDataIterator.next();
                        if (firstProcedureData.getUserSelection().getBodyArea() == BodyArea.HIP) {
                            Procedure initialProcedure = firstProcedureData.getUserSelection().getProcedure();
                            XrayView procedureView = XrayView.getXrayView(initialProcedure.getDefaultXrayProjection());
                            if (procedureView != XrayView.NOT_SET) {
                                if (XRAYVIEWS_DIRECTLY_SUPPORTED.contains(procedureView)) {
                                    xv = procedureView;
                                    getXRay().getImageDetails().setView(xv);
                                }
                            }
                        }
                    }
                }
            }
        }

        return xv;
    }

    /**
     * Use local overrides or DICOM imported info
     *
     * @return
     */
    private final ImageLaterality getEffectiveImageLaterality() {
        // The user override wins, then the side stored in the image. Failing both, the current
        // procedure's laterality is written into the image details, so later calls find it there.
        // This fallback needs the series to have current procedure data.
        ImageLaterality lat = ImageLaterality.NOT_SET;

        if (mUserSpecifiedImageLaterality != ImageLaterality.NOT_SET) {
            lat = mUserSpecifiedImageLaterality;
        } else if (getXRay() != null) {
            ImageLaterality imgLat = ImageLaterality.getImageLaterality(getXRay().getImageDetails().getSide());
            if (imgLat != ImageLaterality.NOT_SET) {
                lat = imgLat;
            } else {
                /**
                 * Use the laterality of the current procedure
                 */
                ProcedureLaterality firstProcedureLaterality = mSeries.getProcedureList().getCurrentProcedureData().getProcedureLaterality();
                lat = ImageLaterality.getImageLaterality(firstProcedureLaterality.getInt());
                getXRay().getImageDetails().setSide(lat);
            }
        }

        return lat;
    }

    private void writeJPEGImage(BufferedImage img, RemoteResource out) {
        OutputStream reportOut = null;
        try {
            reportOut = out.getOutputStream();
            JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(reportOut);
            JPEGEncodeParam encParam = encoder.getDefaultJPEGEncodeParam(img);
            // Quality 1.0 is the encoder's highest setting. The finally block closes the stream
            // even when encoding fails.
            encParam.setQuality(1.0f, false);
            encoder.setJPEGEncodeParam(encParam);
            encoder.encode(img);
            encoder.getOutputStream().close();
        } catch (ImageFormatException imageEx) {
            Log.reportException(imageEx);
        } catch (IOException ioEx) {
            Log.reportException(ioEx);
        } finally {
            if (reportOut != null) {
                try {
                    reportOut.close();
                } catch (IOException closeEx) {
                    Log.reportException(closeEx);
                }
            }
        }
    }

    private void writeDICOMImage(BufferedImage img,
                                 boolean raw,
                                 RemoteResource out,
                                 ExaminationStorage exam,
                                 XRayMetaInfoInterface xray,
                                 int seriesNum,
                                 String bodyPart,
                                 boolean autoSave) {
        /*
         * Now save the image.
         */
        DicomStudy study = exam.getDicomStudy();
        // An invalid study produces an error dialog and no file is written.
        if (!study.isValid()) {
            String message = mResBundle.getString("Cannot_create_dicom");
            OVDialogFactory.showMessage(message, OVDialogType.ERROR);
        } else {
            int pixW = img.getWidth();
            int pixH = img.getHeight();
            Scaling model = getScaling();
            if (xray != null && model != null) {
                MDimension size = model.getImageSizeMM();
                // Pixel spacing is millimetres per pixel along each axis. For example, 430 mm over
                // 2150 pixels gives 0.2. It is only set when both the metadata and a scaling
                // exist.
                xray.setPixelSpacing(size.width / pixW, size.height / pixH);
            }

            DicomEncoder encoder = new DicomEncoder(img, study, xray, RemoteResource.getAutoDicomType());

            // The file type comes from the auto DICOM type, whatever extension the chosen file
            // name has.
            encoder.write(out, raw, 2, seriesNum, bodyPart, autoSave);
        }
    }

    /**
     * This has a side effect: it sets mIsAnimalFacade from the current procedure's species. Any
     * caller comparing the facade before and after must read it first.
     */
    private XrayView convertView(XrayView xrayView) {
        UserSelection userSelection = getSeries().getProcedureList().getCurrentProcedureData().getUserSelection();

        OVXrayViewConverter convertXrayView = new OVXrayViewConverter(xrayView, userSelection.getSpecies());
        mIsAnimalFacade = convertXrayView.isAnimalFacade();

        return convertXrayView.getConvertedXrayView();
    }

    private void refreshMarkers() {
        if (mFrame != null) mFrame.setMarkers(this);
    }

    /**
     * This method is called from the MyRescaleListener.
     *
     * @param oversizeRatio scaleRatio = desired size / PixelSize
     *                      The text field is cleared if the ratio is not a number or 0
     */

    private void displayNewScale(double oversizeRatio) {
        // NaN or 0 clears the field. Otherwise the oversize is shown as a percentage, 100 / ratio.
        // For example, a ratio of 0.8 shows 125.0 and a ratio of 1.25 shows 80.0.
        if (mBasicViewEditor != null) {
            if (Double.isNaN(oversizeRatio) || oversizeRatio == 0.0) {
                mBasicViewEditor.getScalingEditor().setOversizeField(Double.NaN, false);
            } else {
                double scale = 100.0 / oversizeRatio;
                mBasicViewEditor.getScalingEditor().setOversizeField(scale, false);
            }
        }
    }

    /**
     * Sets all the attributes of the current layer.
     * If the editor cannot be updated the previous layer is put back.
     *
     * @param layerID Layer to set as current state
     * @return <code>true</code> iff a state change may have occurred.
     */

    private boolean setGuiState(DrawingLayerID layerID) {
        // Rule: the layer is switched only when either the editor or the layer actually changes.
        // If the editor refuses the new layer, the frame and model go back to the old one in
        // reverse order.
        DrawingLayerID currentLayerID = mDrawingModel.getTopLayer();
        boolean layerChange = currentLayerID != layerID;
        boolean setGuiOK = false;

        MainFrame mainFrame = MainFrame.getFrame();
        boolean editorChange = mainFrame.pushCurtainPanel(mBasicViewEditor);

        if (editorChange || layerChange) {
            mDrawingModel.toTopLayer(layerID);
            mFrame.switchToLayer(layerID);
            // setGuiOK stays false when nothing changed. In that case the frame is not re-shown
            // and the menus are not refreshed, but the markers below are still refreshed.
            setGuiOK = mBasicViewEditor.updateNow(layerID);
            if (!setGuiOK) {
                // undo
                mFrame.switchToLayer(currentLayerID);
                mDrawingModel.toTopLayer(currentLayerID);
            }
        }

        if (setGuiOK) {
            display();
            mainFrame.setCurrentPanel(mFrame);
            mainFrame.refreshMainMenu();
            mainFrame.refreshExamMenu();
            mainFrame.updateShowMeasuresItem();
        }
        refreshMarkers();

        return setGuiOK;
    }

    /**
     * Just cause the XRayPanel to switch to being visible.
     */

    private final void display() {
        MainFrame.getFrame().addDataDisplay(mFrame, getXRay().toString());
    }

    /**
     * Everybody gets reported when we switch.
     */
    private final void notifyViewSelectors() {
        mObservable.notifyObservers(this);
    }

    protected void beginReduction() {
    }

    protected void endReduction() {
    }

    /**
     * Listens to rescaling of the image pad and updates the oversize field and scaled state
     */
    private static class MyRescaleListener implements RescaleListener, MTLDisposable {

        private TemplatingView mParentTemplatingView;

        private MyRescaleListener(TemplatingView templatingView) {
            mParentTemplatingView = templatingView;

            // This needs the frame to exist. The rescaler is only built after the XRayPanel has
            // been created.
            DrawPad pad = mParentTemplatingView.getXRayFrame().getImageDrawPad();
            if (pad != null) {
                pad.addRescaleListener(this);
            } else {
                Log.reportError("WARNING: TemplatingView.MyRescaleListener found null ImagePad in frame");
            }
        }

        @Override
        public void dispose() {
            if (mParentTemplatingView != null) {
                XRayPanel xp = mParentTemplatingView.getXRayFrame();
                if (xp != null) {
                    DrawPad pad = mParentTemplatingView.getXRayFrame().getImageDrawPad();
                    if (pad != null) {
                        pad.removeRescaleListener(this);
                    }
                }
            }
        }

        /**
         * Shows the new scale and puts the view into the scaled state.
         */

        public void reScaleTo(double oversizeRatio) {
            mParentTemplatingView.displayNewScale(oversizeRatio);
            mParentTemplatingView.setScaledState();
        }
    }

    /*
     * Listens out for preference update events through the singleton
     */
    private static class PrefsChangedMonitor implements OVPreferences.OVPreferencesChangedListener {
        private TemplatingView mParentTemplatingView;

        private PrefsChangedMonitor(TemplatingView templatingView) {
            mParentTemplatingView = templatingView;
        }

        public void prefsChanged() {
            mParentTemplatingView.refreshMarkers();
            XRayPanel xRayPanel = mParentTemplatingView.getXRayFrame();
            // The markers are refreshed first. The full display update is skipped while there is
            // no frame yet.
            if (xRayPanel != null) {
                mParentTemplatingView.updateDisplay(false);
            }
        }
    }

    /**
     * Wrapper that helps to decode a collection of DisplayListItems
     *
     */
    private static class DisplayListItemSorter {

        private List<Displayable> mItems;

        /**
         * Constructor
         */
        public DisplayListItemSorter(List<Displayable> list) {
            mItems = list;
        }

        /**
         * Gets any user enabled wizards from the list
         *
         * @return
         */
        private Collection<Wizard> getWizards() {
            List<Wizard> list = new ArrayList<Wizard>();
            Iterator<Displayable> itr = mItems.iterator();
            while (itr.hasNext()) {
                Displayable item = itr.next();
                if (item instanceof Wizard) {
                    Wizard wizard = (Wizard) item;
                    // Only user-enabled wizards are collected, so other wizards in the display
                    // lists do not end up in mWizardSet on restore.
                    if (wizard.isUserEnabledWizard()) {
                        list.add(wizard);
                    }
                }
            }
            return list;
        }

        /**
         * Gets any deformity planners from the list
         *
         * @return
         */
        private Collection<AbstractDeformityPlanner> getDeformityPlanners() {
            List<AbstractDeformityPlanner> list = new ArrayList<AbstractDeformityPlanner>();
            Iterator<Displayable> itr = mItems.iterator();
            while (itr.hasNext()) {
                Displayable item = itr.next();
                if (item instanceof AbstractDeformityPlanner) {
                    list.add((AbstractDeformityPlanner) item);
                }
            }

            return list;
        }

        /**
         * Gets any deformity animators from the list
         *
         * @return
         */
        private Collection<AbstractDeformityAnimator> getDeformityAnimators() {
            List<AbstractDeformityAnimator> list = new ArrayList<AbstractDeformityAnimator>();
            Iterator<Displayable> itr = mItems.iterator();
            while (itr.hasNext()) {
                Displayable item = itr.next();
                if (item instanceof AbstractDeformityAnimator) {
                    list.add((AbstractDeformityAnimator) item);
                }
            }
            return list;
        }

    }

    /**
     * @return true if the last checked output image was greyscale
     */
    public static boolean isGreyScale() {
        return sGreyScale;
    }
}
