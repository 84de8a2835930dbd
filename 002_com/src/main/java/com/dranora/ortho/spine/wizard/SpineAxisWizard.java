package com.dranora.ortho.spine.wizard;

import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.Orientation;
import com.dranora.env.typelists.Species;
import com.dranora.env.typelists.VertebraID;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.figure.TextNoteFigure;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.overlay.widget.Widget;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.spine.SpineUtils;
import com.dranora.util.DebugUtils;

import java.awt.geom.GeneralPath;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Spine Axis Wizard that establishes the vertebra handles and the cranial and
 * caudal handles of the spine axis.
 */
public class SpineAxisWizard extends AbstractSpineWizard {

    /** Used to represent the spine axis caudal handle in the overlay */
    private static final int CAUDAL_HANDLE;
    /** Used to represent the spine axis cranial handle in the overlay */
    private static final int CRANIAL_HANDLE;
    /** Used to represent the spine axis caudal axis handle in the overlay */
    private static final int CAUDAL_AXIS_HANDLE;
    /** Used to represent the spine axis cranial axis handle in the overlay */
    private static final int CRANIAL_AXIS_HANDLE;
    /** The number of handles in this Wizard, all of which are not widget handles. */
    private static final int NON_WIDGET_HANDLE_COUNT;

    /**
     * Must stay above WIZARD_I18N_NAME, which reads it while the class is being initialized.
     */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.spine.wizard.ResBundle");

    /** The Wizard's name for XML externalization and user-messages */
    private static final String WIZARD_NAME = "Spine_Axis_Wizard";
    private static final String WIZARD_I18N_NAME = mResBundle.getString(WIZARD_NAME);

    private static final Set<VertebraID> ALL_VERTEBRA;

    static {
        // Handle indices follow the vertebra handles. With N vertebra IDs, indices 0..N-1 are
        // vertebrae, CAUDAL is N, CRANIAL is N+1, CAUDAL_AXIS is N+2 and CRANIAL_AXIS is N+3, so
        // the count is N+4. For example, 5 IDs would give 5, 6, 7, 8 and a count of 9.
        ALL_VERTEBRA = SpineUtils.getAllVertebraIDs(Species.HUMAN);
        CAUDAL_HANDLE = ALL_VERTEBRA.size();
        CRANIAL_HANDLE = CAUDAL_HANDLE + 1;
        CAUDAL_AXIS_HANDLE = CRANIAL_HANDLE + 1;
        CRANIAL_AXIS_HANDLE = CAUDAL_AXIS_HANDLE + 1;
        NON_WIDGET_HANDLE_COUNT = CRANIAL_AXIS_HANDLE + 1;
    }

    /**
     * Constructor for when creating a new instance of this class.
     *
     * @param parentView
     *            The parent templating view of the wizard.
     * @param nextHandle
     *            The handle to start the handle numbers with.
     */
    public SpineAxisWizard(TemplatingView parentView, int nextHandle) {
        // The count passed here must cover every index written in buildHandlesList and must agree
        // with getNonWidgetHandleCount.
        super(WIZARD_I18N_NAME, parentView, NON_WIDGET_HANDLE_COUNT, nextHandle);
    }

    /**
     * Constructor for when creating a blank Wizard that will be restored by
     * {@link SpineWizardRestorer}.
     */
    public SpineAxisWizard() {
        // Used by SpineWizardRestorer for archive key 21508. Handles are not built by this
        // constructor.
        super(WIZARD_I18N_NAME);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void buildHandlesList(boolean isLeftManipulator) {
        // Vertebra handles take indices 0..N-1 in the set's iteration order. buildNonWidgetFigures
        // walks the same set to attach labels, so both loops must see the same order.
        Iterator<VertebraID> i = ALL_VERTEBRA.iterator();
        int handleCount = 0;
        while (i.hasNext()) {
            VertebraID vid = i.next();
            this.mHandles[handleCount] = new Handle(getDrawingModel());
            this.mHandles[handleCount].setVisible(true);
            // Vertebra handles are shown but cannot be dragged.
            this.mHandles[handleCount].setInteractive(false);
            this.mHandles[handleCount].setDisplayStyle(Handle.SPOT_STYLE);
            this.mHandles[handleCount].setKeyLocation(vid.getKey(), new UPoint(2d,2d));
            handleCount++;
        }
        //Desired Cranial
        this.mHandles[CRANIAL_HANDLE] = new Handle(getDrawingModel());
        this.mHandles[CRANIAL_HANDLE].setVisible(false);
        this.mHandles[CRANIAL_HANDLE].setKeyLocation(Orientation.CRANIAL.getKey(), null);
        //Desired Caudal
        this.mHandles[CAUDAL_HANDLE] = new Handle(getDrawingModel());
        this.mHandles[CAUDAL_HANDLE].setVisible(false);
        this.mHandles[CAUDAL_HANDLE].setKeyLocation(Orientation.CAUDAL.getKey(), null);

        //Effective Cranial
        this.mHandles[CRANIAL_AXIS_HANDLE] = new Handle(getDrawingModel());
        this.mHandles[CRANIAL_AXIS_HANDLE].setVisible(false);
        // The suffix keeps this key distinct from the desired cranial handle's key. The label text
        // below uses the same suffix.
        this.mHandles[CRANIAL_AXIS_HANDLE].setKeyLocation(Orientation.CRANIAL.getKey()
                + "_0,1,0", null);
        //Effective Caudal
        this.mHandles[CAUDAL_AXIS_HANDLE] = new Handle(getDrawingModel());
        this.mHandles[CAUDAL_AXIS_HANDLE].setVisible(false);
        this.mHandles[CAUDAL_AXIS_HANDLE].setKeyLocation(Orientation.CAUDAL.getKey()
                + "_0,0,0", null);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void buildNonWidgetFigures() {
        // Each label is tied to the handle index that buildHandlesList gave the same vertebra.
        Iterator<VertebraID> i = ALL_VERTEBRA.iterator();
        int handleCount = 0;
        while (i.hasNext()) {
            VertebraID vid = i.next();
            TextNoteFigure cranialLabel = new TextNoteFigure(handleCount);
            cranialLabel.setText(vid.toAbbreviationString());
            this.mFigureList.addFigure(cranialLabel);
            handleCount++;
        }

        TextNoteFigure cranialLabel = new TextNoteFigure(CRANIAL_HANDLE);
        cranialLabel.setText("Superior");
        this.mFigureList.addFigure(cranialLabel);

        TextNoteFigure caudalLabel = new TextNoteFigure(CAUDAL_HANDLE);
        caudalLabel.setText("Inferior");
        this.mFigureList.addFigure(caudalLabel);

        // This line joins the desired caudal and cranial handles. The second line below joins the
        // effective pair.
        LineFigure spineAxis = new LineFigure(CAUDAL_HANDLE, CRANIAL_HANDLE);
        this.mFigureList.addFigure(spineAxis);

        cranialLabel = new TextNoteFigure(CRANIAL_AXIS_HANDLE);
        cranialLabel.setText("Superior_0,1,0");
        this.mFigureList.addFigure(cranialLabel);

        caudalLabel = new TextNoteFigure(CAUDAL_AXIS_HANDLE);
        caudalLabel.setText("Inferior_0,0,0");
        this.mFigureList.addFigure(caudalLabel);

        spineAxis = new LineFigure(CAUDAL_AXIS_HANDLE, CRANIAL_AXIS_HANDLE);
        this.mFigureList.addFigure(spineAxis);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final int getNonWidgetHandleCount() {
        return NON_WIDGET_HANDLE_COUNT;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected List<Widget> buildWidgets() {
        // There are no widgets, so every handle counts as a non-widget handle.
        return Collections.emptyList();
    }

    /**
     * {@inheritDoc}
     *
     * Creates a simple boundary around the two spine axis lines.
     */
    @Override
    protected Boundary updateBounds() {

        // Runs before the display points are read so that any derived positions are current. In
        // this class it does nothing.
        this.setDerived();

        DPoint cranialD = this.mHandles[CRANIAL_HANDLE].getDisplayPoint();
        DPoint caudialD = this.mHandles[CAUDAL_HANDLE].getDisplayPoint();

        DPoint cranialDA = this.mHandles[CRANIAL_AXIS_HANDLE].getDisplayPoint();
        DPoint caudialDA = this.mHandles[CAUDAL_AXIS_HANDLE].getDisplayPoint();

        GeneralPath gp = new GeneralPath();
        // The second moveTo starts a separate subpath, so no segment joins the two axis lines.
        gp.moveTo((float) cranialD.getX(), (float) cranialD.getY());
        gp.lineTo((float) caudialD.getX(), (float) caudialD.getY());
        gp.moveTo((float) cranialDA.getX(), (float) cranialDA.getY());
        gp.lineTo((float) caudialDA.getX(), (float) caudialDA.getY());

        // Stroking turns the zero-width lines into an area that the boundary can enclose.
        return new Boundary(STROKE_FACTORY.createStrokedShape(gp));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setDerived() {
    }

    /**
     *
     * {@inheritDoc}
     */
    @Override
    public void dispose() {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BodyAxis[] getAppropriateAxis() {
    	return BodyAxis.SAGITTAL_AND_TRANSVERSE;
    }

    /** {@inheritDoc} */
    @Override
    public final HelpContext getHelpContext() {
    	return Help.getContextInstance(HelpContextCategoryID.SPINE_WIZARDS, HelpContextSectionID.GENERAL);
    }

    /**
     * Only active when the spine view debug signature is active and futures
     * are enabled for the current series.
     */
    @Override
    public boolean isActive() {
        // Active only when the base check passes, the spine view debug signature is on, and
        // futures are enabled for the current series. If the signature is off, the result is
        // always false.
        boolean allowed = super.isActive();
        if (allowed) {
            if (DebugUtils.isSignatureActive(DranoRaDebugControl.SPINE_VIEW)) {
                return Series.isFuturesEnabled(Series.getCurrentSeries());
            } else {
                allowed = false;
            }
        }
        return allowed;
    }

    @Override
    protected int getArchiveKey() {
        // 21500 + 8 = 21508, which must match the SpineAxisWizard case in SpineWizardRestorer.
        return SpineWizardRestorer.RESTORER_KEY + 8;
    }
}
