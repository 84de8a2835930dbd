/*
 * Shared base for the TPLO measurement wizards; it owns the measuring-side flag, the side-specific
 * key-point names and three blade observers. Subclasses build their handles and call
 * initBladeObservers. After that, any change to the blade center, size or end key locations
 * reaches bladeMoved and then the subclass's setDerived. On restore, the side flag is read from
 * the archive, and restoreToAction rebuilds the figures and observers before the parent finishes.
 * Measurements go to the view's Measurements under the wizard's laterality. Dragging the body is
 * disabled, so only handles move.
 */
package com.dranora.orthovet.wizard.osteotomy;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.Side;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.activity.TemplatingActivity;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.series.KeyLocations;
import com.dranora.ortho.series.MeasurementKey;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.WorkflowStage;
import com.dranora.orthovet.wizard.ProsthesisWizardVET;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.Observable;
import java.util.Observer;

public abstract class TPLOMeasurementWizardVET extends ProsthesisWizardVET
{
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle(
            "com.dranora.orthovet.wizard.osteotomy.ResBundle");

    /**
     * Wizard-local identifiers that getKeyPoint turns into left or right key-point names.
     */
    public static final int TUBEROSITY_KEY = 100;
    public static final int CUT_CLOSEST_KEY = 101;
    public static final int CUT_CRAN_KEY = 102;
    public static final int ROTATOR_KEY = 103;
    public static final int PLAT_CAUD_KEY = 104;
    public static final int PLAT_CRAN_KEY = 105;
    public static final int BLADE_CTR_KEY = 106;
    public static final int BLADE_SIZE_KEY = 107;
    public static final int BLADE_END_KEY = 108;
    public static final int TALUS_CRANIAL_KEY = 109;
    public static final int TALUS_ARC_KEY = 110;
    public static final int TALUS_CAUDAL_KEY = 111;

    protected static final int NO_DRAG = 0;

    // Archive id for the measuring side flag
    private static final int ID_ISLEFT = 990007122;

    /**
     * Set by updateFigureFlip, archived under ID_ISLEFT, and read by subclasses to pick default
     * positions.
     */
    protected boolean mMeasuringLeft;

    /**
     * Not archived; they are re-created by initBladeObservers or restoreToAction and released by
     * dispose.
     */
    private transient BladeObserver mBladeCtr;
    private transient BladeObserver mBladeSizeObserver;
    private transient BladeObserver mBladeEndObserver;

    /**
     * Ties one key location to the wizard, so that moving that blade point re-derives the wizard's
     * geometry.
     */
    protected static class BladeObserver implements Observer, MTLDisposable
    {
        TPLOMeasurementWizardVET mParent;
        KeyLocations.Location mKeyPoint;

        public BladeObserver(TPLOMeasurementWizardVET parent, KeyLocations.Location keyPoint)
        {
            mParent = parent;
            mKeyPoint = keyPoint;

            // Registration happens in the constructor, so each instance must later be disposed to
            // unregister.
            mKeyPoint.addObserver(this);
        }

        @Override
        public void dispose()
        {
            // The reference is cleared after unregistering, so a second dispose does nothing.
            if (mKeyPoint != null)
            {
                mKeyPoint.deleteObserver(this);
                mKeyPoint = null;
            }
        }

        public void update(Observable o, Object arg)
        {
            // Only notifications that carry this exact location as the argument are forwarded; any
            // other argument is ignored.
            if (mKeyPoint == arg)
            {
                mParent.bladeMoved(mKeyPoint);
            }
        }
    }

    /**
     * Constructor
     *
     * @param wizI18Name The i18n name of the wizard
     * @param view       The parent view
     * @param handleCount THe number of handles to use
     * @param id         The id for the wizard
     * @param laterality The laterality of the wizard
     */
    public TPLOMeasurementWizardVET(String wizI18Name, TemplatingView view, int handleCount,
                                    int id, MeasurementLaterality laterality)
    {
        super(wizI18Name, view, handleCount, id, laterality);
    }

    /**
     * Constructor for use when defining a class
     * variable to access the static constants, methods and fields.
     *
     * @param wizI18Name The i18n name of the wizard
     */
    public TPLOMeasurementWizardVET(String wizI18Name)
    {
        super(wizI18Name);
    }

    // MTLDisposable implementation

    @Override
    public void dispose()
    {
        // All three observers are unregistered from their key locations, and the references are
        // dropped so they can be rebuilt on restore.
        DisposeUtils.dispose(new MTLDisposable[]{mBladeCtr, mBladeSizeObserver, mBladeEndObserver});

        mBladeCtr = null;
        mBladeSizeObserver = null;
        mBladeEndObserver = null;
    }

    /**
     * Get the procedure(s) for this action.
     *
     * @return The applicable procedures.
     */
    @Override
    public final Procedure[] getAppropriateProcedures()
    {
        // Offered for both the elective and the standard TPLO procedure.
        return new Procedure[]{
                TemplatingActivity.TPLO_ELECTIVE_VET,
                TemplatingActivity.TPLO_VET,
        };
    }

    /**
     * Get the laterality(ies) for this actions
     *
     * @return The appropriate lateralities
     */
    @Override
    public MeasurementLaterality[] getAppropriateLaterality()
    {
        return MeasurementLaterality.LEFT_AND_RIGHT;
    }

    /**
     * Get the appropriate plane for this action.
     *
     * @return The apppropriate plane.
     */
    @Override
    public BodyAxis[] getAppropriateAxis()
    {
        return BodyAxis.TRANSVERSE.getSingletonArray();
    }

    /**
     * Get the appropriate workflow stages for this action.
     *
     * @return The apppropriate workflow stages.
     */
    @Override
    protected WorkflowStage[] getAppropriateWorkflowStages()
    {
        return WorkflowStage.PLANNING.getSingletonArray();
    }

    /**
     * Write the object's data to a stream.
     *
     * @param save The stream to write to.
     * @throws IOException in the event of an exception.
     */
    @Override
    public void saveObjectArchiveData(ObjectArchiveStream save)
            throws IOException, ClassNotFoundException
    {
        // Parent data is written first; the side flag follows, tagged with its own id for
        // restoreObjectArchiveData.
        super.saveObjectArchiveData(save);
        save.writeBoolean(mMeasuringLeft, ID_ISLEFT);
    }

    /**
     * Read the object's data from a stream.
     *
     * @param restore The restore stream.
     * @throws OptionalDataException in the event of an abnormal data exception.
     * @throws ClassNotFoundException in the event a class cannot be found.
     * @throws IOException in the event of an abnormal IO exception.
     */
    @Override
    public void restoreObjectArchiveData(ObjectRestoreStream restore)
            throws OptionalDataException, ClassNotFoundException, IOException
    {
        // Each archived item is dispatched by its id; only the side flag is read here, and every
        // other id goes to the parent.
        switch (restore.getClassID())
        {
            case ID_ISLEFT:
                mMeasuringLeft = restore.readBoolean();
                break;

            default:
                super.restoreObjectArchiveData(restore);
                break;
        }
    }

    @Override
    public void restoreToAction(Object view)
    {
        // Figures and observers are rebuilt before the parent restores, because neither is part of
        // the archive.
        addFigures();

        // Here the locations are looked up by name alone, with no default positions.
        mBladeCtr = new BladeObserver(this, getDrawingModel().getKeyLocation(getKeyPoint(BLADE_CTR_KEY)));
        mBladeSizeObserver = new BladeObserver(this, getDrawingModel().getKeyLocation(getKeyPoint(BLADE_SIZE_KEY)));
        mBladeEndObserver = new BladeObserver(this, getDrawingModel().getKeyLocation(getKeyPoint(BLADE_END_KEY)));

        super.restoreToAction(view);
    }

    /**
     * Maps a key id and side to a key-point name. For example, TUBEROSITY_KEY with beLeftSide true
     * gives "TibTuberosityLeftVet". Any id without a case, CUT_CLOSEST_KEY among them, throws
     * IllegalArgumentException.
     */
    public static String getKeyPoint(int kpid, boolean beLeftSide)
    {
        switch (kpid)
        {
            case TUBEROSITY_KEY:
                return beLeftSide ? "TibTuberosityLeftVet" : "TibTuberosityRightVet";

            case CUT_CRAN_KEY:
                return beLeftSide ? "TPLOCutCranLeftVet" : "TPLOCutCranRightVet";

            case ROTATOR_KEY:
                return beLeftSide ? "TPLOCutCranLeftVet" : "TPLOCutCranRightVet";

            case PLAT_CAUD_KEY:
                return beLeftSide ? "TibPlatCaudLeftVet" : "TibPlatCaudRightVet";

            case PLAT_CRAN_KEY:
                return beLeftSide ? "TibPlatCranLeftVet" : "TibPlatCranRightVet";

            case BLADE_CTR_KEY:
                return beLeftSide ? "TPLOBladeCtrLeftVet" : "TPLOBladeCtrRightVet";

            case BLADE_SIZE_KEY:
                return beLeftSide ? "TPLOBladeSizeLeftVet" : "TPLOBladeSizeRightVet";

            case BLADE_END_KEY:
                return beLeftSide ? "TPLOBladeEndLeftVet" : "TPLOBladeEndRightVet";

            case TALUS_CRANIAL_KEY:
                return beLeftSide ? "TalusCranLeftVet" : "TalusCranRightVet";

            case TALUS_ARC_KEY:
                return beLeftSide ? "TalusDistLeftVet" : "TalusDistRightVet";

            case TALUS_CAUDAL_KEY:
                return beLeftSide ? "TalusCaudLeftVet" : "TalusCaudRightVet";

            default:
                throw new IllegalArgumentException("Unsupported Key point identifier " + kpid);
        }
    }

    /**
     * Called by subclasses while building handles; passing defaults lets each blade key location
     * be looked up with a starting position.
     */
    protected void initBladeObservers(TPLODefaultPositionsVET defaults)
    {
        mBladeCtr = new BladeObserver(this, getDrawingModel().getKeyLocation(getKeyPoint(BLADE_CTR_KEY), defaults.getBladeCenterPoint()));
        mBladeSizeObserver = new BladeObserver(this, getDrawingModel().getKeyLocation(getKeyPoint(BLADE_SIZE_KEY), defaults.getBladeSizeHandle()));
        mBladeEndObserver = new BladeObserver(this, getDrawingModel().getKeyLocation(getKeyPoint(BLADE_END_KEY), defaults.getBladeEndHandle()));
    }

    /**
     * Shorthand that takes the label from this package's bundle.
     */
    protected final void updateMeasurement(MeasurementKey key, String nameKey,
                                           double val, int units)
    {
        updateMeasurement(key, nameKey, val, units, mResBundle);
    }

    protected final void updateMeasurement(MeasurementKey key, String nameKey,
                                           double val, int units, OVResourceBundle resBundle)
    {
        TemplatingView view = getView();
        Measurements m = view.getMeasurements();
        MeasurementLaterality lat = getLaterality();
        // Despite the variable name, this is just the display label fetched by nameKey; it is
        // passed to addMeasurement with the value, units, laterality and uncalSpace().
        String angleString = resBundle.getString(nameKey);
        m.addMeasurement(key, lat, view, angleString, val, uncalSpace(), units);
    }

    /**
     * Left empty, so dragging the wizard body moves nothing.
     */
    @Override
    protected void startBodyDrag(boolean shiftDown, boolean specialDrag, int hitX, int hitY)
    {
    }

    @Override
    protected void continueBodyDrag(boolean shiftDown, int hitX, int hitY)
    {
    }

    /**
     * Called both when handles are built and in restoreToAction, so each call adds figures for the
     * current handles.
     */
    protected abstract void addFigures();

    /**
     * Records the side and mirrors every handle across the model's flip axis; every slot in
     * mHandles must hold a handle before this is called.
     */
    @Override
    protected final void updateFigureFlip(boolean beLeftSide)
    {
        mMeasuringLeft = beLeftSide;

        ULine centerScreen = getDrawingModel().getFlipAxis();

        for (int hNum = 0; hNum < mHandles.length; hNum++)
        {
            UPoint pt = mHandles[hNum].getUserPoint();
            UPoint reflected = centerScreen.reflect(pt);
            mHandles[hNum].setUserPoint(reflected);
        }
    }

    protected final String getKeyPoint(int kpid)
    {
        // The side comes from the current display side, not from mMeasuringLeft.
        boolean beLeftSide = getDisplaySide() == Side.LEFT;
        return getKeyPoint(kpid, beLeftSide);
    }

    /**
     * Runs for every forwarded blade change and re-derives the handle positions that depend on the
     * blade.
     */
    protected void bladeMoved(KeyLocations.Location keyPoint)
    {
        setDerived();
    }
}
