package com.dranora.ortho.overlay;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.DrawingModel;
import com.dranora.env.typelists.VertebraID;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.ortho.geometry.DLine;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.overlay.incremental.IncrementalCreationManager;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.spine.SpineModel;
import com.dranora.ortho.spine.SpineUtils;
import com.dranora.ortho.spine.wizard.BasicVertebraWidget;
import com.dranora.ortho.spine.wizard.SpineWizardChangeNotifier;
import com.dranora.ortho.spine.wizard.VertebraWidget;
import com.dranora.ortho.spine.wizard.VertebraWidgetProperties;
import com.dranora.ortho.toolbar.buttons.displaylistitem.ToolProperties;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.Collections;
import java.util.List;

/**
 * This annotation uses the abstract class "AbstractWidgetContainer", and also supports
 * VertebraWidgets. Basically, it is a very simple composite of a panel of widgets, the user
 * interface to change the name of the vertebra that is part of this Landmark.
 * <p>
 * This class is aware of the vertebra widget so it can serialize the vertebra it is managing
 */
public class Centroid extends AbstractWidgetContainer {

    // Forwards spine model changes to the vertebra widget; created lazily.
    private transient SpineWizardChangeNotifier mSpineWizardChangeNotifier;

    // The vertebra widget associated to the overlay, this is the UI element to change the label.
    private transient VertebraWidget mVertebraWidget;
    /**
     * True only for instances made by the no-arg constructor; passed to BasicVertebraWidget when
     * it is built.
     */
    private transient boolean mIsRestore = false;

    // Our first vertebra id, this is what we will make the widget to default to on creation!
    private static final VertebraID DEFAULT_VERTEBRA = VertebraID.NOT_SET;
    /**
     * No handles of its own; mHandles entries are reached through the widget's getHandleIndex.
     */
    private static final int NUM_HANDLES = 0;

    // Required during serialization so we can persist the initial vertebra label
    private VertebraID mInitialVertebraID = DEFAULT_VERTEBRA;


    /**
     * Constructor - uses the abstract WidgetContainer but we don't have handles of our own;
     * the handles come from the vertebra widget.
     */
    public Centroid(DrawingModel canvas, DPoint pos1, DPoint pos2, DPoint pos3) {
        super(canvas, NUM_HANDLES);
    }

    public Centroid() {
        super(NUM_HANDLES);
        mIsRestore = true;
        setProperties(new ToolProperties());
    }

    /**
     * On first use, creates the notifier, registers it with the spine model of this overlay's
     * templating view if one is found, and hands its rebuild request to the widget.
     * mVertebraWidget must already exist.
     */
    private final SpineWizardChangeNotifier getSpineWizardChangeNotifier() {
        if (mSpineWizardChangeNotifier == null) {
            mSpineWizardChangeNotifier = new SpineWizardChangeNotifier(this);
            TemplatingView view =
                    DisplayListItem.findTemplatingViewFor(this, Series.getCurrentSeries().getViewList());
            if (view != null) {
                SpineModel sm = SpineUtils.getSpineModel(view);
                sm.addSpineModelChangeObserver(mSpineWizardChangeNotifier, view);
            }
            mVertebraWidget.setRebuildWidgetsRequest(mSpineWizardChangeNotifier.getRebuildWidgetsRequest());
        }
        return mSpineWizardChangeNotifier;
    }

    public void dispose() {
        // The notifier is created lazily, so there is nothing to unregister unless it exists.
        if (mSpineWizardChangeNotifier != null) {
            TemplatingView view =
                    DisplayListItem.findTemplatingViewFor(this, Series.getCurrentSeries().getViewList());
            if (view != null) {
                SpineModel sm = SpineUtils.getSpineModel(view);
                sm.removeSpineModelChangeObserver(mSpineWizardChangeNotifier, view);
            }
            mSpineWizardChangeNotifier.dispose();
            mSpineWizardChangeNotifier = null;

        }
        // The widget is disposed and cleared before the superclass is disposed.
        DisposeUtils.dispose(new MTLDisposable[]{mVertebraWidget});
        mVertebraWidget = null;

        super.dispose();
    }

    /**
     * Builds the vertebra widget, just sets to the first available by default (NOT_SET atm).
     */
    @Override
    protected List buildWidgets(TemplatingView view) {
        // Falls back to NOT_SET so the widget is never built with a null vertebra.
        if (mInitialVertebraID == null) {
            mInitialVertebraID = DEFAULT_VERTEBRA;
        }
        mVertebraWidget = new BasicVertebraWidget(mInitialVertebraID, view, mIsRestore);

        mVertebraWidget.setHelpContext(Help.getContextInstance(HelpContextCategoryID.GENERAL_TOOL,
                HelpContextSectionID.CENTROID));

        // Track changes in the widget.
        mVertebraWidget.addObserver(this);

        // When spine features are off for the current series, the vertebra ID entry is hidden from
        // the widget's properties.
        boolean spineEnabled = Series.isSpinalEnabled(Series.getCurrentSeries());
        ItemProperties widgetProps = mVertebraWidget.getProperties();
        if (!spineEnabled) {
            widgetProps.setVisible(VertebraWidgetProperties.ENTRY_KEY_VERTEBRA_ID, false);
        }

        return Collections.singletonList(mVertebraWidget);
    }

    /**
     * We do nothing here as this Landmark does not have handles of its own.
     */
    @Override
    protected void buildHandlesList() {
    }

    public void saveObjectArchiveData(ObjectArchiveStream save) throws
            IOException, ClassNotFoundException {
        super.saveObjectArchiveData(save);
        // Saves the widget's current vertebra, not the creation default. Updating
        // mInitialVertebraID keeps a later rebuild on the same value. Requires the widget to
        // exist.
        mInitialVertebraID = mVertebraWidget.getVertebraID();
        // ID -200189 must match the check in restoreObjectArchiveData.
        save.writeSimpleObject(mInitialVertebraID.getArchiveString(),
                -200189);
    }

    public void restoreObjectArchiveData(ObjectRestoreStream restore) throws
            OptionalDataException, ClassNotFoundException, IOException {
        if (restore.getClassID() == -200189) {
            mInitialVertebraID = VertebraID.getVertebraID(restore.readString());
        } else {
            super.restoreObjectArchiveData(restore);
        }
    }

    public void restoreToAction(Object user) {
        // Widget will be re-created in the parent class restore method
        super.restoreToAction(user);
        // The superclass restore rebuilds the widget, so the notifier hookup has to come after it.
        mVertebraWidget.setRebuildWidgetsRequest(getSpineWizardChangeNotifier().getRebuildWidgetsRequest());
    }

    /**
     * No incremental creation manager; creation is done through startCreate and continueCreate.
     */
    @Override
    protected IncrementalCreationManager createCreationManager()  {
        return null;
    }

    public void startCreate(boolean shiftMod, int x, int y) {
        // Place all of the widget's handles at the initial point.
        setSelection(true);

        DPoint initialPoint = new DPoint(x, y);

        // All four widget handles start at the press point; continueCreate spreads them apart.
        mHandles[mVertebraWidget.getHandleIndex(0)].setDisplayPoint(initialPoint);
        mHandles[mVertebraWidget.getHandleIndex(1)].setDisplayPoint(initialPoint);
        mHandles[mVertebraWidget.getHandleIndex(2)].setDisplayPoint(initialPoint);
        mHandles[mVertebraWidget.getHandleIndex(3)].setDisplayPoint(initialPoint);

        // Rebuild the widgets, the only one being this vertebra widget in this tool.
        mVertebraWidget.setRebuildWidgetsRequest(getSpineWizardChangeNotifier().getRebuildWidgetsRequest());
    }

    // Create 2 auxiliary handles
    public void continueCreate(boolean shiftMod, int x, int y) {
        // Handle 1 stays fixed and handle 2 follows the cursor. Handles 0 and 3 go on the
        // perpendicular through the midpoint at half the start-to-cursor distance, making a square
        // with 1 and 2 as opposite corners. From (0,0) to (10,0): middle (5,0), distance 5, so the
        // corners are (5,5) and (5,-5).
        DPoint initialPoint = mHandles[mVertebraWidget.getHandleIndex(1)].getDisplayPoint();
        DPoint createPoint = new DPoint(x, y);
        mHandles[mVertebraWidget.getHandleIndex(2)].setDisplayPoint(createPoint);

        // Calculate auxiliary handles
        DLine startToEndCreate = new DLine(initialPoint, createPoint);
        DPoint middle = startToEndCreate.midPoint();
        double middleDistance = initialPoint.distance(middle);
        DLine perpendicular = startToEndCreate.perpendicularThroughPoint(middle);
        DPoint createSuperiorRight = perpendicular.extend(middle, middleDistance);
        DPoint createInferiorLeft = perpendicular.extend(middle, -middleDistance);

        // Ensure createSuperiorRight is on the same side of startToEndCreate as initialPoint rotated by 90 degrees
        DPoint superiorRightSide = initialPoint.rotateBy(createPoint, Math.PI / 2);
        // Swapping puts handle 0 on the same side as the rotated point, whichever way the user
        // drags.
        if (startToEndCreate.sameSide(superiorRightSide, createInferiorLeft)) {
            DPoint tmp = createInferiorLeft;
            createInferiorLeft = createSuperiorRight;
            createSuperiorRight = tmp;
        }

        mHandles[mVertebraWidget.getHandleIndex(0)].setDisplayPoint(createSuperiorRight);
        mHandles[mVertebraWidget.getHandleIndex(3)].setDisplayPoint(createInferiorLeft);
    }

    /**
     * Returns the unique archive key for this type of annotation.
     * 
     * @return
     *      the archive key of the centroid annotation.
     */
    protected int getArchiveKey() {
        // Identifies this type in saved archives; must stay unique and unchanged.
        return TOOL_CENTROID_ARC;
    }
}
