/*
 * Abstract on-screen template for one assembly of a prosthesis, drawn over an X-ray view. It turns
 * template database records into figures for each matching component, and places a fixed array of
 * handles from an origin handle, a reference angle and a flip flag. The user can move it, either
 * along a constraint axis or freely, rotate it by dragging or by key, and mirror it across the
 * drawing model's flip axis. The drag mode is picked once in startBodyDrag from mRotating and
 * mUsesConstrainedDrag, and the continue, end and clear steps follow the same branch. The first
 * entry of the figure list acts as the master figure. Archiving writes tagged fields, and
 * restoreToAction then re-links the prosthesis by type and archive count.
 */
package com.dranora.ortho.manufacturer;

import com.pellarix.archive.ArchivableMetaData;
import com.dranora.archive.Archivable;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.DrawingLayerID;
import com.dranora.display.api.DrawingModel;
import com.dranora.display.api.Scaling;
import com.dranora.display.api.VectorPad;
import com.dranora.display.model.colour.ColourManager;
import com.dranora.display.model.colour.ColourProvider;
import com.dranora.env.typelists.AssemblyName;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.DisplayOrder;
import com.dranora.env.typelists.Orientation;
import com.dranora.env.typelists.ProsthesisType;
import com.dranora.env.typelists.Side;
import com.dranora.env.typelists.XrayView;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.gui.propertiesdialog.ItemPropertiesList;
import com.dranora.gui.propertiesdialog.types.BooleanPropertyType;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.figure.WarningTextFigure;
import com.dranora.ortho.geometry.DLine;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.IdenticalPointsException;
import com.dranora.ortho.geometry.UDimension;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.DisplayableArchivableMetaData;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.overlay.animator.displayable.AnimateableDisplayable;
import com.dranora.ortho.report.ReportItem;
import com.dranora.ortho.series.ProcedureData;
import com.dranora.ortho.series.ProcedureList;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.templateselections.TemplateSelection;
import com.dranora.ortho.templateselections.TemplateSelections;
import com.dranora.ortho.trauma.TraumaTemplateFigure;
import com.dranora.templatedb.TemplateConstants;
import com.dranora.util.DebugUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.OptionalDataException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public abstract class ProsthesisTemplate extends AnimateableDisplayable implements TemplateConstants, Archivable
{
    /**
     * One resource bundle shared by all instances; it supplies the tooltip entry format and the
     * warning texts built in setTemplateFigure.
     */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.manufacturer" +
                                                                                  ".ResBundle");

    /**
     * The handle ID for moving template bodies
     */
    public static final int MOVEMENT_POINT_HANDLE = 0;

    /**
     * The handle ID for template bodies that maintain a point relative to the bone
     * as they rotate about the set origin point.
     */
    public static final int INVARIANT_POINT_HANDLE = 1;

    /**
     * The handle ID for template bodies that rotate about a set point.
     */
    public static final int ROTATION_POINT_HANDLE = 2;

    /**
     * The handle ID for the point of origin used for rotation about a point and for positioning the template.
     */
    public static final int ORIGIN_POINT_HANDLE = 3;

    /**
     * The handle ID for a custom purpose.
     */
    public static final int CUSTOM_POINT_HANDLE = 4;

    /**
     * The number of standard (i.e. non-optional) handles.
     */
    protected static final int STANDARD_HANDLE_COUNT = 5;

    /**
     * The constant value that identifies {@link TemplateProperties} objects.
     */
    protected static final int TEMPLATE_PROPERTIES_ID = 10000;

    /**
     * Index in the figure list of the figure treated as master; getMasterComponent reads this
     * slot, so whichever figure sits first in the list is the master.
     */
    protected static final int ASSEMBLY_MASTER_COMPONENT = 0;
    /**
     * Distance in display pixels that the pointer must exceed from the rotation centre before
     * rotate changes anything, so a drag that starts on or near the centre leaves the template
     * still.
     */
    protected static final int MIN_PIX_DRAG_BEFORE_ROTATE = 5;

    /**
     * Owning prosthesis. When set through setProsthesis, its colour manager becomes the colour
     * ancestor. It is null after dispose and, on the restore path, until restoreToAction finds it.
     */
    private Prosthesis mProsthesis;
    /**
     * View that supplies the current X-ray view, the drawing pads and the series editor; cleared
     * by dispose.
     */
    private TemplatingView mView;

    /**
     * Template angle in radians, as Math.cos and Math.toRadians are applied to it. Figures receive
     * it through setAngle, and setDependentPoints uses it to place the rotation, movement and
     * invariant handles around the origin.
     */
    private double mRefAngle;
    /**
     * Set from needsFlip whenever a figure is inserted or restored; it chooses the sign of the
     * sideways offset in setDependentPoints.
     */
    protected boolean mFlipped;
    protected String mAssemblyName;
    /**
     * Null until initialiseConstraints builds it or a restore reads it; getConstrainedPoint
     * projects onto it.
     */
    private DLine mMainAxis; // the line (along the axis of the shaft) that we're constrained to move the origin handle along
    /**
     * Compared with mRefAngle in initialiseConstraints to decide whether the axis must be rebuilt;
     * also returned by getConstraintAngle.
     */
    private double mSavedAngle; // the angle at the constraint
    /**
     * Receives the display coordinates of the movement handle when the axis is built. The
     * constructor creates it before initialiseConstraints writes its fields.
     */
    private UPoint mSavedRef; // the reference position at the constraint

    /**
     * Chosen in startBodyDrag (shift or right button) and read by the continue, end and clear
     * steps, so each drag stays in one mode from start to finish.
     */
    private transient boolean mRotating;
    /**
     * True only after the pointer has moved past the pixel threshold in rotate; it makes
     * getRotatingAngle return the live angle instead of the stored one.
     */
    private transient boolean mIsActuallyRotating;
    /**
     * Ensures calculateRefAngle adds the drag's angle change to mRefAngle at most once, and only
     * for a drag that really rotated.
     */
    private boolean mRotationPerformed;
    /**
     * Offset in display pixels from the grab point to the movement handle, measured in
     * startMoveRef, so the handle keeps its distance from the pointer and does not jump onto it.
     */
    private transient double mRefVectX;
    private transient double mRefVectY;
    /**
     * Most recent angle from the rotation centre to the pointer; together with the start angle it
     * gives the rotation so far.
     */
    private transient double mTmpAngle;
    /**
     * Polar radius of each handle about the rotation centre, captured when rotation starts and
     * indexed like mHandles; rotate rebuilds handle positions from these and mRotationAngles.
     */
    private transient double[] mRotationRadii;
    /**
     * Polar angle of each handle about the rotation centre, paired with mRotationRadii by handle
     * index.
     */
    private transient double[] mRotationAngles;
    /**
     * For trauma figures, rotation runs about the point where the drag began; this is null outside
     * such a rotation.
     */
    private transient DPoint mFreeRotationCentre;
    /**
     * For trauma figures, false until the first pointer move past the threshold captures the start
     * angle and handle polar coordinates; reset by endRotate.
     */
    private transient boolean mRotateInitialised;
    /**
     * Defaults to true. When a subclass turns it off, body drags fall through to the superclass
     * behaviour and requiresAxisLine reports false.
     */
    private transient boolean mUsesConstrainedDrag = true;
    /**
     * Turned on when a figure for a master component is displayed and off when such a component is
     * cleared.
     */
    private transient boolean mShowAssemblyExtras;
    /**
     * Read from the archive only. restoreToAction uses it to find the matching prosthesis and then
     * sets it back to null.
     */
    private ProsthesisType mProsthesisType;
    /**
     * True for a newly built template so positionFigureFromWizard places it once. Any user move,
     * nudge or handle drag clears it, and it is archived.
     */
    private boolean mRequiresPositioningFromWizard;

    /**
     * True if this template has been set on the drawing model (false it generates a warning message)
     */
    private boolean mHasBeenSet = false;
    /**
     * Visibility read from the TEMPLATE_VISIBILITY_ARC record, held until restoreToAction, when
     * the properties list exists.
     */
    private transient boolean mVisibleOld;
    /**
     * Set when a visibility record was restored, so restoreToAction writes mVisibleOld into the
     * show entry.
     */
    private transient boolean mBCVisibility;
    /**
     * Archive count of the prosthesis at save time; restoreToAction matches it to choose between
     * prostheses of the same type.
     */
    private int mArchiveCount = 0;


    /**
     * Create a new template instance.
     *
     * @param view     The view.
     * @param assembly The assembly name.
     */
    public ProsthesisTemplate(TemplatingView view, String assembly, Prosthesis prosthesis)
    {
        // The superclass is bound to the view's drawing model, so the view must be non-null here.
        super(view.getDrawingModel());
        mView = view;
        mAssemblyName = assembly;
        // A new template waits for positionFigureFromWizard to give it its first placement.
        mRequiresPositioningFromWizard = true;
        mRotating = false;
        setProsthesis(prosthesis);
        // Sized for the standard handles only; buildHandlesList fills every slot.
        mHandles = new Handle[STANDARD_HANDLE_COUNT];
        // Must exist before initialiseConstraints copies coordinates into its fields.
        mSavedRef = new UPoint();
        mUsesConstrainedDrag = true;
    }

    /**
     * Create a new template for restore.
     */
    public ProsthesisTemplate()
    {
        // Restore constructor. View and prosthesis arrive later through restoreToAction, and the
        // position comes from the archive, so wizard placement is off.
        mBCVisibility = false;
        mUsesConstrainedDrag = true;
        mRequiresPositioningFromWizard = false;
    }

    /**
     * Returns the tooltip to be used for this displayable.
     */
    public String getTooltip()
    {
        // Builds the text as the report title, a blank line, then one line per report item.
        String tooltip = getProsthesis().getReportTitle();
        tooltip += "\n\n";
        //
        Vector report = getProsthesis().getReport();
        for (int i = 0; i < report.size(); i++)
        {
            ReportItem item = (ReportItem) report.get(i);
            // Items of type 12 add only a line break, items of type 13 are left out, and every
            // other item adds its text followed by a newline.
            if (12 == item.getType()) tooltip += '\n';
            else if (13 == item.getType()) continue;
            else
            {
                String label = item.getLabel();
                String value = item.getValue();
                // When both label and value are present they go through the "TooltipEntry"
                // resource format. Otherwise whichever one is non-empty is added as it is, and an
                // item with neither adds just the newline.
                if (label.length() > 0 && value.length() > 0)
                {
                    tooltip += mResBundle.getString("TooltipEntry", new I18NString[]{I18NString.getI18NString(label),I18NString.getI18NString(value)});
                }
                else if (label.length() > 0) tooltip += label;
                else if (value.length() > 0) tooltip += value;
                tooltip += '\n';
            }
        }
        return tooltip;
    }

    /**
     * Display on the OverlayController that controls this ColourProvider.
     */
    public void setColourAncestor(ColourProvider ancestor)
    {
        // Ignored while a prosthesis is attached, because setProsthesis already made the
        // prosthesis colour manager the ancestor and this keeps it from being replaced.
        if (mProsthesis == null) super.setColourAncestor(ancestor);
    }

    private void setProsthesis(Prosthesis prosthesis)
    {
        // Links the colour ancestor only for a non-null prosthesis; passing null leaves the
        // previous ancestor in place.
        mProsthesis = prosthesis;
        if (mProsthesis != null)
        {
            ColourManager manager = mProsthesis.getColourManager();
            super.setColourAncestor(manager);
        }
    }

    /**
     * Hook called at the end of flipHandles; it does nothing here.
     */
    public void flipBends()
    {
    }

    /**
     * Depending upon the context, this may become master assembly
     */
    public boolean setSelection(boolean b)
    {
        // Selecting also asks the view to make this the current display item. The view call is
        // written first in the OR so it runs even when the superclass already reported a change,
        // and the result is true if either changed.
        boolean changeMade = super.setSelection(b);
        if (mView != null)
        {
            if (b) changeMade = mView.setCurrentDisplayListItem(this) || changeMade;
        }
        return changeMade;
    }

    /**
     * Get rid of complex sub-OverlayDisplayLists.
     */
    public void dispose()
    {
        // References are dropped before the superclass dispose; later calls that need the view or
        // prosthesis will then fail.
        mProsthesis = null;
        mView = null;
        super.dispose();
    }

    /**
     * Set up a properties entry based on the result of <code>makeProperties()</code>.
     * No need to call <code>initialiseProperties()</code> as this is handled by the base class.
     */
    protected void setupProperties()
    {
        // TemplateProperties reads its settings from this template.
        setProperties(new TemplateProperties(this));
    }

    protected void initialiseProperties()
    {
        // The order entry is set to blank, lock to false and show to true. updateFromProperties
        // runs before the superclass initialisation.
        ItemProperties properties = getProperties();
        if (properties != null)
        {
            // Default the order, lock and show status.
            properties.setEntry(TemplateProperties.ENTRY_KEY_ORDER, DisplayOrder.BLANK, false);
            properties.setEntry(TemplateProperties.ENTRY_KEY_LOCK, "false", false);
            properties.setEntry(TemplateProperties.ENTRY_KEY_SHOW, "true", false);
        }
        updateFromProperties();
        super.initialiseProperties();
    }

    public int getPropertiesID()
    {
        // Fixed identifier that marks TemplateProperties objects.
        return TEMPLATE_PROPERTIES_ID;
    }

    /**
     * Returns the proper name of the prosthesis this displayable represents.
     */
    public String getProsthesisNameDisplay()
    {
        String name;
        Prosthesis prosthesis = getProsthesis();
        // Falls back to the restored prosthesis type while no prosthesis is linked, which is only
        // before restoreToAction resolves it.
        if (prosthesis != null) name = prosthesis.getProsthesisTypeContainer().getProsthesisTypeI18N();
        else name = mProsthesisType.getI18NString();
        return name;
    }

    protected boolean isMasterAssembly(int id)
    {
        // Instance hook over the static table, so subclasses can change which components count as
        // master.
        return isAssemblyMaster(id);
    }

    public static boolean isAssemblyMaster(int id)
    {
        // Fixed table of component IDs. For example, 104 is master, 100 is not, and an ID in
        // neither list, such as 9, throws IllegalStateException, so every new component ID must be
        // added to one of the two lists.
        return switch (id)
        {
            case 1, 2, 3, 4, 104, 105, 200, 201, 203, 300, 301, 303, 311, 322, 400, 401, 402,
                    510, 511, 512, 520, 521, 522, 601, 602, 603, 701, 1000, 1002 -> true;
            case 5, 6, 7, 100, 101, 102, 103, 204, 302, 310, 320, 702, 1001, 1003 -> false;
            default -> throw new IllegalStateException("Unexpected component ID = " + id);
        };
    }

    public String inspectData(String clausePrefix)
    {
        // Debug dump. clausePrefix starts the text and also separates the prosthesis, view and
        // figure-list parts, and the figure list is nested with four extra spaces.
        StringBuilder local = new StringBuilder(clausePrefix);
        local.append("assem=");
        local.append(mAssemblyName);
        local.append(", flip=");
        local.append(mFlipped);
        local.append(", xrayType=");
        local.append(this.getViewType());
        local.append(", showExtras=");
        local.append(mShowAssemblyExtras);
        local.append(clausePrefix).append("  Prosthesis=").append(mProsthesis);
        local.append(clausePrefix).append("  View=").append(mView);
        local.append(clausePrefix).append("  FigureList:").append(mFigureList.inspectData(clausePrefix + "    "));
        return local.toString();
    }

    /**
     * View to be used directly during restore <b>only</b>.
     */
    public void setView(TemplatingView view)
    {
        // Plain setter with no other updates; restoreToAction uses it after restoring the
        // superclass state.
        mView = view;
    }

    public XrayView getViewType()
    {
        // Needs a non-null view; after dispose this throws.
        return mView.getCurrentXrayView();
    }

    public TemplatingView getView()
    {
        return mView;
    }

    public String getAssemblyName()
    {
        return mAssemblyName;
    }

    public String getAssemblyNameDisplay()
    {
        // Maps the stored assembly name to its AssemblyName entry to get the translated text.
        AssemblyName assemblyName = AssemblyName.getAssemblyName(mAssemblyName);
        return assemblyName.getI18NString();
    }

    public Prosthesis getProsthesis()
    {
        return mProsthesis;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Property list support below here...

    /**
     * Get the properties list that describe this displayable to the user: the properties of
     * the prosthesis followed by those of the displayable itself.
     */
    public ItemPropertiesList getPropertiesList()
    {
        // Prosthesis properties come first, then this displayable's own; the second addAll passes
        // true to ItemPropertiesList.
        ItemPropertiesList templatePropertiesList = new ItemPropertiesList();
        templatePropertiesList.addAll(getProsthesis().getPropertiesList());
        templatePropertiesList.addAll(super.getPropertiesList(), true);
        return templatePropertiesList;
    }

    public final ArchivableMetaData getArchivableMetaData()
    {
        // Every template reports the plugin kind of archive metadata.
        return DisplayableArchivableMetaData.PLUGIN;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Archive and restore support below here...

    public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException
    {
        // Superclass data is written first, then each field under its own tag;
        // restoreObjectArchiveData dispatches on these same tags, so any tag change must be made
        // on both sides. The view and prosthesis must both be set when saving.
        super.saveObjectArchiveData(save);
        save.writeDouble(mRefAngle, TEMPLATE_REFANGLE_ARC);
        save.writeDouble(mSavedAngle, TEMPLATE_ANGLE_ARC);
        // Written for completeness; restore skips it and takes the view type from the live view.
        save.writeInt(getViewType().getInt(), TEMPLATE_XRAY_TYPE_ARC);
        save.writeBoolean(mFlipped, TEMPLATE_FLIP_ARC);
        // Saved so restoreToAction can tell apart prostheses of the same type.
        save.writeInt(mProsthesis.getArchiveCount(), TEMPLATE_PROSTHESIS_COUNT_ARC);
        save.writeBoolean(mRequiresPositioningFromWizard, TEMPLATE_REQUIRES_WIZARD_POSITIONING);

        save.writeSimpleObject(mAssemblyName, TEMPLATE_ASSEMBLY_ARC);
        // The literal tag -200170 must match the case of the same value in
        // restoreObjectArchiveData.
        save.writeSimpleObject(mProsthesis.getProsthesisType().getArchiveString(), -200170);

        // Written only when present. The axis is always written in its display-coordinate form,
        // while restore also accepts the user-coordinate form.
        if (mMainAxis != null)
        {
            mMainAxis.saveObjectArchive(save, TEMPLATE_AXIS_D_ARC);
        }
        if (mSavedRef != null)
        {
            mSavedRef.saveObjectArchive(save, TEMPLATE_REF_ARC);
        }
    }

    /**
     * Archivable Object Support.
     * Not used; the data is restored through <code>restoreObjectArchiveData()</code> and the
     * prosthesis reference is reset in <code>restoreToAction()</code>.
     */
    public final void restoreObjectArchive(ObjectRestoreStream restore) throws OptionalDataException, ClassNotFoundException, IOException
    {
        // This method should not be called
        assert false : "Method should never be called as of Mars - RM";
    }

    public void restoreObjectArchiveData(ObjectRestoreStream restore) throws OptionalDataException, ClassNotFoundException, IOException
    {
        // Called once per tagged record, so records may arrive in any order; tags not handled here
        // go to the superclass.
        switch (restore.getClassID())
        {
            case TEMPLATE_REFANGLE_ARC -> mRefAngle = restore.readDouble();
            case TEMPLATE_ANGLE_ARC -> mSavedAngle = restore.readDouble();
            case TEMPLATE_XRAY_TYPE_ARC -> restore.skipKnownObject(); // Not restored, the view type comes from the current view
            case TEMPLATE_FLIP_ARC -> mFlipped = restore.readBoolean();
            case TEMPLATE_PROSTHESIS_COUNT_ARC ->// Archive count of the prosthesis
                    mArchiveCount = restore.readInt();
            case TEMPLATE_REQUIRES_WIZARD_POSITIONING -> mRequiresPositioningFromWizard = restore.readBoolean();
            case TEMPLATE_ASSEMBLY_ARC -> mAssemblyName = restore.readString();
            // Kept until restoreToAction, when the properties list exists to receive it.
            case TEMPLATE_VISIBILITY_ARC ->
            {
                mVisibleOld = restore.readBoolean();
                mBCVisibility = true;
            }
            case -200170 -> mProsthesisType = ProsthesisType.getProsthesisType(restore.readString());
            // The start and end points of the user-coordinate line are copied one by one into a
            // DLine.
            case TEMPLATE_AXIS_U_ARC ->
            {
                ULine mainAxisU = restore.restoreObjectReference(new ULine());
                mMainAxis = new DLine(new DPoint(mainAxisU.getStartPoint()), new DPoint(mainAxisU.getEndPoint()));
            }
            case TEMPLATE_AXIS_D_ARC -> mMainAxis = restore.restoreObjectReference(new DLine());
            case TEMPLATE_REF_ARC ->
                    mSavedRef = restore.restoreObjectReference(new UPoint());
            default -> super.restoreObjectArchiveData(restore);
        }
    }

    // This will be called on restores and 'other' like copies
    public void restoreToAction(Object jpiv)
    {
        // Two call forms: a TemplatingView alone, or an Object array holding the view and a
        // ProcedureList. Any other argument fails with a ClassCastException.
        if (jpiv instanceof TemplatingView)
        {
            super.restoreToAction((TemplatingView) jpiv);
            setView((TemplatingView) jpiv);
        }
        else
        {
            Object[] params = (Object[]) jpiv;
            TemplatingView view = (TemplatingView) params[0];
            setView(view);
            ProcedureList procedureDataList = (ProcedureList) params[1];
            // Drag state left over from before is reset, so a restored template never starts in
            // the middle of a rotation.
            mStartDragAngle = 0;
            mRotating = false;

            // The prosthesis type is non-null only after an archive restore. Each procedure is
            // asked for the first prosthesis of that type, and that prosthesis is taken only if
            // its archive count equals the saved one; the loop stops at the first match.
            if (mProsthesisType != null)
            {
                mProsthesis = null;
                Iterator i = procedureDataList.iterator();
                while (i.hasNext() && (mProsthesis == null))
                {
                    ProcedureData procedureData = (ProcedureData) i.next();
                    Prosthesis prosthesisOfTheSameType = procedureData.getProsthesisList().findFirst(mProsthesisType);
                    if ((prosthesisOfTheSameType != null) &&
                        (prosthesisOfTheSameType.getArchiveCount() == mArchiveCount))
                    {
                        setProsthesis(prosthesisOfTheSameType);
                    }
                }
                if (mProsthesis == null)
                {
                    // No match means the template cannot be drawn, so restore fails at this point.
                    throw new NullPointerException("ProsthesisTemplate - Unable to restore." +
                                                   " The " + mAssemblyName + " Prosthesis for " + mProsthesisType + " is null and shouldn't be.\n" +
                                                   "Maybe the Prosthesis is not available.");
                }
                // Cleared so a later restoreToAction with the same template skips the search and
                // keeps the linked prosthesis.
                mProsthesisType = null;
            }
            super.restoreToAction(view); // Come after mProsthesis is restored
            // Only applied when a visibility record was restored; it overrides the show entry
            // without the extra notification flag.
            if (mBCVisibility)
            {
                // Now we know the properties list exists
                if (mVisibleOld)
                {
                    getProperties().setEntry(TemplateProperties.ENTRY_KEY_SHOW, "true", false);
                }
                else
                {
                    getProperties().setEntry(TemplateProperties.ENTRY_KEY_SHOW, "false", false);
                }
            }
        }
        // Both call forms end by letting subclasses restore their extra handles, starting after
        // index 0.
        restoreExtraHandles(0);
    }

    public void restoreProperties()
    {
        // Delegates with the superclass flag set to true.
        super.restoreProperties(true);
    }

    public String toString()
    {
        // A null view is allowed here, so toString also works after dispose.
        XrayView viewType = null;
        if (mView != null) viewType = mView.getCurrentXrayView();
        return "{ProsthesisTemplate: " + getAssemblyName() + ", view=" + viewType + " " + mFigureList + "}";
    }

    public HelpContext getHelpContext()
    {
        // Help.NONE unless a prosthesis is linked, in which case its type container provides
        // context 101.
        HelpContext key = Help.NONE;
        if (mProsthesis != null) key = mProsthesis.getProsthesisTypeContainer().getHelpContext(101);
        return key;
    }

    /**
     * Sub-classed from Displayable, we cannot delete these objects by ourself.
     *
     * @return always <code>false</code>
     */
    public boolean canDelete()
    {
        // Templates belong to their prosthesis and are not removed from the display list on their
        // own.
        return false;
    }

    protected void updateFigures(boolean forceEditorRefresh)
    {
        // When the show entry is true, measurement laterality is initialised from the prosthesis'
        // procedure data before the figures are rebuilt.
        boolean visible = BooleanPropertyType.getValue(getProperties(), TemplateProperties.ENTRY_KEY_SHOW);
        if (visible)
            mView.initialiseMeasurementLaterality(getProsthesis().getProcedureData());
        if (mProsthesis != null)
        {
            // Each component goes through setTemplateFigure, which acts only on those belonging to
            // this assembly; a null component array is skipped, and measurements are refreshed
            // afterwards.
            ProsthesisComponent[] components = mProsthesis.getComponents();
            if (components != null)
            {
                for (int i = 0; i < components.length; i++)
                {
                    setTemplateFigure(components[i]);
                }
            }

            updateTemplatedMeasurements();
        }
    }

    public void positionFigureFromWizard(boolean force)
    {
        // Runs once unless forced, then clears the flag so later calls leave a position set by the
        // user alone. The two getDisplayPoint calls discard their results.
        if (force || mRequiresPositioningFromWizard)
        {
            getMovementHandle().getDisplayPoint();
            positionFigureFromWizard();
            getMovementHandle().getDisplayPoint();
            mRequiresPositioningFromWizard = false;
        }
    }

    /**
     * Subclass hook that computes the first position of the template.
     */
    protected abstract void positionFigureFromWizard();

    public boolean getShowExtras()
    {
        // True after a master component figure was displayed and until such a component is
        // cleared.
        return mShowAssemblyExtras;
    }

    private void setShowExtras(boolean val)
    {
        mShowAssemblyExtras = val;
    }

    private void setTemplateFigure(ProsthesisComponent component)
    {
        // A null component is rejected with IllegalArgumentException.
        if (component == null) throw new IllegalArgumentException("Illegal component (" + component + ") for " + mProsthesis.getProsthesisType());
        // Parameters for the warning texts: the component name and the product name.
        I18NString[] warningParams = {I18NString.getI18NString(mProsthesis.getComponentNameI18N(component)),I18NString.getI18NString(mProsthesis.getProduct().getNameI18N())};
        int componentID = component.getID();
        String componentAssemblyName = mProsthesis.getAssemblyNameForComponent(component.getID());
        // Components of other assemblies are left for their own templates.
        if (mAssemblyName.equals(componentAssemblyName))
        {
            TemplateSelections selections = mProsthesis.getProcedureData().getTemplateSelections();
            TemplateSelection selection = selections.getRecordSelector().selectRecord(mProsthesis, componentID);

            String errorMessage;
            // NO_RECORDS gives no message and builds no figure. VALID builds the figure from the
            // prosthesis' enhanced record for the current body axis, or warns when the view has no
            // record. The two selection failures warn with their own messages.
            switch (selection.getResultType())
            {
                case NO_RECORDS:
                    errorMessage = null;
                    break;
                case VALID:
                    TemplateDBRecord dbRec = selection.getSelectedRecord(getView().getCurrentXrayBodyAxis());
                    if (dbRec != null)
                    {
                        TemplateDBRecord enhancedDbRec = mProsthesis.getEnhancedRecord(dbRec);
                        boolean succeeded = displayTemplateFigure(enhancedDbRec, componentID, null);
                        errorMessage = succeeded ? null : mResBundle.getString("Warning_fail_making", warningParams);
                    }
                    else
                    {
                        // no record for the current view
                        errorMessage = mResBundle.getString("Warning_no_record_in_view", warningParams);
                    }
                    break;
                case INSUFFICIENT_SELECTIONS:
                    errorMessage = mResBundle.getString("Warning_not_enough_params", warningParams);
                    break;
                case INVALID_SELECTIONS:
                    errorMessage = mResBundle.getString("Warning_no_matching", warningParams);
                    break;
                default:
                    throw new UnsupportedOperationException("SelectionResultType unsupported: " + selection.getResultType());
            }
            // A missing message marks the template as set, which lets getActiveDisplayBounds
            // report real bounds. A message removes the component's figure and may show the
            // warning.
            if (errorMessage == null) mHasBeenSet = true;
            else clearFigure(componentID, errorMessage);
            // The message is stored on the component even when it is null, which clears an earlier
            // warning.
            component.setWarningMessage(errorMessage); // So that the other components know.
            // The current editor is refreshed after every handled component, not only when the
            // figure changed.
            mView.getSeries().getCurrentEditor().refresh();
        }
    }

    private boolean displayTemplateFigure(TemplateDBRecord dbRec, int componentID, String warningMessage)
    {
        // The figure is built on the templating layer panel. Only TemplateFigure results are
        // inserted, so a null or other figure returns false and produces the failure warning.
        VectorPad templatePanel = mView.getImageDrawPad().getLayerPanel(DrawingLayerID.TEMPLATING_ID);
        Figure fig = dbRec.makeFigure(templatePanel, this, mProsthesis);
        boolean succeeded = false;
        if (fig instanceof TemplateFigure)
        {
            ((TemplateFigure) fig).setWarning(warningMessage);
            insertFigure(dbRec, (TemplateFigure) fig);
            // Considered "master"
            if (isMasterAssembly(componentID))
            {
                setShowExtras(true);
            }
            succeeded = true;
        }
        return succeeded;
    }

    /**
     * Called to add newly calculated figure.
     */
    protected void insertFigure(TemplateDBRecord record, TemplateFigure f) // Interface to TemplateFigure
    {
        // Flip is decided first because setDependentPoints, called next, reads mFlipped to place
        // the handles.
        mFlipped = needsFlip(record);
        rememberRecord(record);
        // now need to reposition the handles
        setDependentPoints(mFlipped);
        // Prosthesis figures take their reference from the movement handle and the current angle.
        // Trauma figures take the movement and custom handles and start index
        // STANDARD_HANDLE_COUNT (five) as references. Any other figure type gets only the handle
        // update.
        if (f instanceof ProsthesisTemplateFigure)
        {
            ProsthesisTemplateFigure templateFig = (ProsthesisTemplateFigure) f;
            // set up the ref
            templateFig.setRefHandles(MOVEMENT_POINT_HANDLE);
            templateFig.setAngle(mRefAngle);
            setFigure(record, templateFig, getBodyAxis());
        }
        else if (f instanceof TraumaTemplateFigure)
        {
            TraumaTemplateFigure traumaFig = (TraumaTemplateFigure) f;
            // set up the repere
            traumaFig.setRefHandles(MOVEMENT_POINT_HANDLE, CUSTOM_POINT_HANDLE, STANDARD_HANDLE_COUNT);
            setTraumaFigure(record, traumaFig, getBodyAxis());
        }
        completeChange();
    }

    public Orientation getOrientationToXRay()
    {
        // Orientation of the prosthesis relative to the current view; getBodyAxis maps it to the
        // body axis used for figures.
        return mProsthesis.getOrientationToView(getView());
    }

    public final BodyAxis getBodyAxis()
    {
        return BodyAxis.getBodyAxis(getOrientationToXRay());
    }

    public Side getDisplaySide()
    {
        // The side is derived from the procedure laterality, the current X-ray view and the body
        // laterality.
        ProcedureData pData = getProsthesis().getProcedureData();
        return Side.getSide(pData.getProcedureLaterality(), getView().getCurrentXrayView(), pData.getBodyLaterality());
    }

    protected boolean needsFlip(TemplateDBRecord record)
    {
        // Flip only when the record's drawn side and the display side are both set and differ. For
        // example, two different set sides give true, while NOT_SET on either side or a null
        // record gives false.
        boolean flip = false;
        if (record != null)
        {
            Side displaySide = getDisplaySide();
            Side recordDrawnSide = record.getDrawnSide();
            if (recordDrawnSide != Side.NOT_SET && displaySide != Side.NOT_SET)
                if (displaySide != recordDrawnSide) flip = true;
        }
        return flip;
    }

    public void restoreFigure(TemplateDBRecord record, ProsthesisTemplateFigure figure)
    {
        // The figure list is emptied and this single figure is installed. Here the body axis comes
        // from the current X-ray view, not from the prosthesis orientation used by insertFigure.
        mFlipped = needsFlip(record);
        // remove old figures
        mFigureList.clear();
        // set up the ref
        figure.setRefHandles(MOVEMENT_POINT_HANDLE);
        figure.setAngle(mRefAngle);
        BodyAxis axis = BodyAxis.getBodyAxis(mView.getCurrentXrayView());
        setFigure(record, figure, axis);
        mFigureList.addFigure(figure);

        // draw figure if in read-only mode.
        if (getView().getSeries().getReadOnly())
        {
            getProperties().setEntry(TemplateProperties.ENTRY_KEY_SHOW, "true");
        }
    }

    /**
     * Subclass hook that lays out a prosthesis figure against the handles for the given body axis.
     */
    protected abstract void setFigure(TemplateDBRecord record, ProsthesisTemplateFigure figure, BodyAxis axis);

    /**
     * Subclass hook for trauma figures, with the same role as setFigure.
     */
    protected abstract void setTraumaFigure(TemplateDBRecord record, TraumaTemplateFigure traumaFigure, BodyAxis axis);

    private void clearFigure(int componentID, String message)
    {
        // The component's figures are removed first. Its old warning is then replaced, but the new
        // warning figure is added only for a master component, and only a master component turns
        // extras off.
        removeTemplateFigure(componentID); // only component level. Assembly level handled by string
        if (message != null)
        {
            WarningTextFigure warning = new WarningTextFigure(0, componentID, message);
            removeWarningFigure(componentID); // only component level. Assembly level handled by string
            if (isMasterAssembly(componentID)) mFigureList.addFigure(warning);
        }
        if (isMasterAssembly(componentID)) setShowExtras(false);
        completeChange();
    }

    public void startDrag(boolean snapAxes, boolean isRotating, int x, int y)
    {
        // Before the superclass starts the drag, a master prosthesis figure leaves constrained
        // drawing and drops any rotation marks.
        Object obj = getMasterComponent();
        if (obj != null && obj instanceof ProsthesisTemplateFigure)
        {
            ((ProsthesisTemplateFigure) obj).constrainDrawing(false);
            ((ProsthesisTemplateFigure) obj).killRotatePoints();
        }
        super.startDrag(snapAxes, isRotating, x, y);
    }

    public void nudgeMe(int xKey, int yKey)
    {
        // A keyboard nudge counts as a user placement, so wizard positioning will not override it.
        mRequiresPositioningFromWizard = false;
        super.nudgeMe(xKey, yKey);
        updateTemplatedMeasurements();
    }

    protected void updateAnimation()
    {
        // Delegates to the view, which updates every prosthesis template animation.
        getView().updateProsthesisTemplateAnimations();
    }

    public void updateTemplatedMeasurements() //public to be called from TemplateFigure
    {
        // Callers use this after each position change to keep measurements in step.
        updateAnimation();
    }

    private Object getMasterComponent()
    {
        // Returns the first figure, or null for an empty list; it may be a warning figure, so
        // callers check its type.
        Object obj = null;
        if (mFigureList.size() > 0)
            obj = mFigureList.get(ProsthesisTemplate.ASSEMBLY_MASTER_COMPONENT);
        return obj;
    }

    /**
     * Does nothing here.
     */
    public void setMessage(String message)
    {
    }


    /**
     * What to do when  being moved.
     * May be overridden if desired. <br>
     * Rotation is done with the shift key or the right button held down.
     */
    protected void startBodyDrag(boolean shiftDown, boolean rightButton, int hitX, int hitY)
    {
        // The mode is fixed here: shift or the right button rotates, otherwise the body is dragged
        // along the constraint axis, or freely when constrained drag is off.
        mRotating = shiftDown || rightButton;
        if (mRotating) startRotate(hitX, hitY);
        else if (mUsesConstrainedDrag) startConstrainedDrag(hitX, hitY);
        else super.startBodyDrag(shiftDown, rightButton, hitX, hitY);
    }

    /**
     * what to do while being moved
     */
    protected void continueBodyDrag(boolean shiftDown, int hitX, int hitY)
    {
        // Any drag step counts as a user placement.
        mRequiresPositioningFromWizard = false;
        if (mRotating) rotate(hitX, hitY);
        else if (mUsesConstrainedDrag) constrainedDrag(hitX, hitY);
        else super.continueBodyDrag(shiftDown, hitX, hitY);
        updateTemplatedMeasurements();
    }

    /**
     * What to do on a mouse up when displayable is dragged
     */
    protected void endBodyDrag(boolean shiftDown)
    {
        // Ends the mode chosen at start; rotation folds the drag angle into mRefAngle.
        if (mRotating) endRotate();
        else if (mUsesConstrainedDrag) endConstrainedDrag();
        else super.endBodyDrag(shiftDown);
        updateTemplatedMeasurements();
    }

    /**
     * What to do on a mouse up after a double click
     */
    protected void clearBodyDrag(boolean shiftDown)
    {
        // After a double click the rotation marks are dropped before the rotation ends and the
        // angle change is applied.
        if (mRotating)
        {
            Object obj = getMasterComponent();
            if (obj != null && obj instanceof ProsthesisTemplateFigure)
            {
                ((ProsthesisTemplateFigure) obj).killRotatePoints();
            }
            endRotate();
        }
        else if (mUsesConstrainedDrag) endConstrainedDrag();
        else super.clearBodyDrag(shiftDown);
        updateTemplatedMeasurements();
    }


    private void removeWarningFigure(int componentID)
    {
        // Matching warning figures are removed through the iterator, so the list is not changed
        // behind the running loop, and each one is disposed.
        Iterator i = mFigureList.iterator();
        while (i.hasNext())
        {
            Figure curr = (Figure) i.next();
            if (curr instanceof WarningTextFigure && ((WarningTextFigure) curr).getComponentID() == componentID)
            {
                i.remove();
                curr.dispose();
            }
        }
    }

    protected void removeTemplateFigure(Figure f)
    {
        // Removes one figure from the list and disposes it.
        mFigureList.removeFigure(f);
        f.dispose();
    }

    private void removeTemplateFigure(int componentID)
    {
        // Matches are collected first and removed afterwards, because removeFigure changes the
        // list being iterated. Both prosthesis and trauma figures of the component are removed.
        List<Figure> figsToRemove = new ArrayList<Figure>();
        Iterator i = mFigureList.iterator();
        while (i.hasNext())
        {
            Figure curr = (Figure) i.next();
            if (curr instanceof ProsthesisTemplateFigure)
            {
                ProsthesisTemplateFigure templFig = (ProsthesisTemplateFigure) curr;
                if (templFig.getComponentID() == componentID)
                    figsToRemove.add(templFig);
            }
            else if (curr instanceof TraumaTemplateFigure)
            {
                TraumaTemplateFigure templFig = (TraumaTemplateFigure) curr;
                if (templFig.getComponentID() == componentID)
                    figsToRemove.add(templFig);
            }
        }
        i = figsToRemove.iterator();
        while (i.hasNext())
        {
            removeTemplateFigure((Figure) i.next());
        }
    }

    /**
     * Hook for subclasses to keep the record used by insertFigure; it does nothing here.
     */
    protected void rememberRecord(TemplateDBRecord r)
    {
    }

    /**
     * Reset bounding points and rotation line according to a new scale
     */
    public void reScale()
    {
        // After the superclass rescales, the dependent handles are placed again from the origin
        // with the current flip.
        super.reScale();
        setDependentPoints(mFlipped);
    }

    protected void setDependentPoints(boolean Flip)
    {
        // Each dependent handle is the origin plus its subclass vector turned by mRefAngle in user
        // coordinates: height runs along (-cos a, sin a) and width along (sin a, cos a), with
        // width added when flipped and subtracted otherwise. For example, at a = 0 with width 2
        // and height 10, a flipped offset is (-10, 2) and an unflipped one is (-10, -2). The
        // origin and custom handles are not moved.
        UPoint ref = mHandles[ORIGIN_POINT_HANDLE].getUserPoint();
        double ang = mRefAngle;
        UDimension v;
        //
        v = getRotationPointVector();
        double xt = -v.height * Math.cos(ang);
        double yt = v.height * Math.sin(ang);
        if (Flip)
        {
            xt += v.width * Math.cos(Math.PI / 2.0 - ang);
            yt += v.width * Math.sin(Math.PI / 2.0 - ang);
        }
        else
        {
            xt -= v.width * Math.cos(Math.PI / 2.0 - ang);
            yt -= v.width * Math.sin(Math.PI / 2.0 - ang);
        }
        mHandles[ROTATION_POINT_HANDLE].setUserPoint(ref.x + xt, ref.y + yt);
        //
        v = getDragPointVector();
        xt = -v.height * Math.cos(ang);
        yt = v.height * Math.sin(ang);
        if (Flip)
        {
            xt += v.width * Math.cos(Math.PI / 2.0 - ang);
            yt += v.width * Math.sin(Math.PI / 2.0 - ang);
        }
        else
        {
            xt -= v.width * Math.cos(Math.PI / 2.0 - ang);
            yt -= v.width * Math.sin(Math.PI / 2.0 - ang);
        }
        mHandles[MOVEMENT_POINT_HANDLE].setUserPoint(ref.x + xt, ref.y + yt);
        //
        v = getInvariantPointVector();
        xt = -v.height * Math.cos(ang);
        yt = v.height * Math.sin(ang);
        if (Flip)
        {
            xt += v.width * Math.cos(Math.PI / 2.0 - ang);
            yt += v.width * Math.sin(Math.PI / 2.0 - ang);
        }
        else
        {
            xt -= v.width * Math.cos(Math.PI / 2.0 - ang);
            yt -= v.width * Math.sin(Math.PI / 2.0 - ang);
        }
        mHandles[INVARIANT_POINT_HANDLE].setUserPoint(ref.x + xt, ref.y + yt);
    }

    /**
     * Select the current template record for the given component in the current view.
     */
    protected TemplateDBRecord getCurrentRecord(int componentID)
    {
        // Same selection as setTemplateFigure, but the record is returned as it is, which can be
        // null when the current body axis has none.
        ProcedureData pd = getProsthesis().getProcedureData();
        TemplateSelection selection = pd.getTemplateSelections().getRecordSelector().selectRecord(getProsthesis(), componentID);
        return selection.getSelectedRecord(getView().getCurrentXrayBodyAxis());
    }

    /**
     * Set the position of the template. Derived dependent values such as rotation line and other points
     * are then fixed.
     *
     * @param ref   The new origin of the prosthesis template.
     * @param angle The new reference angle of the prosthesis template.
     */
    protected void positionFigure(UPoint ref, double angle)
    {
        // The angle is stored before the origin moves, because setDependentPoints reads both.
        mRefAngle = angle;
        mHandles[ORIGIN_POINT_HANDLE].setUserPoint(ref);
        setDependentPoints(mFlipped);
    }

    /**
     * Hook for subclasses that add handles after the given index; it does nothing here.
     */
    protected void buildExtraHandles(int lastHandleID, DrawingModel pad)
    {
    }

    /**
     * Restore-time counterpart of buildExtraHandles; it does nothing here.
     */
    protected void restoreExtraHandles(int lastHandleID)
    {
    }

    /**
     * Hook called by updateBounds before the bounds are measured; it does nothing here.
     */
    protected void setDerived()
    {
    }

    /**
     * Get vector to be used to reposition the rotation point with respect to the
     * reference point.
     *
     * @return UDimension vector to position the rotation point
     */
    protected UDimension getRotationPointVector()
    {
        // All three vector hooks return a zero vector, so unless overridden the dependent handles
        // sit on the origin.
        return new UDimension();
    }

    /**
     * Get vector to be used to reposition the movement point with respect to the
     * reference point.
     *
     * @return UDimension vector to position the movement point
     */
    protected UDimension getDragPointVector()
    {
        return new UDimension();
    }

    /**
     * Get vector to be used to reposition the invariant point with respect to the
     * reference point.
     *
     * @return UDimension vector to position the invariant point
     */
    protected UDimension getInvariantPointVector()
    {
        return new UDimension();
    }

    /**
     * Fills mHandles with the handles for the template figures.
     * Only the movement handle is visible.
     */
    protected void buildHandlesList()
    {
        // Five handles are created at default points, and only the movement handle is visible,
        // with the drag style. Extra handles come next, then the bounds are computed.
        mHandles[MOVEMENT_POINT_HANDLE] = new Handle(getDrawingModel(), new UPoint()); //reference
        mHandles[MOVEMENT_POINT_HANDLE].setDisplayStyle(Handle.DRAG_HANDLE_STYLE);
        //
        mHandles[INVARIANT_POINT_HANDLE] = new Handle(getDrawingModel(), new UPoint());
        mHandles[INVARIANT_POINT_HANDLE].setVisible(false);
        //
        mHandles[ORIGIN_POINT_HANDLE] = new Handle(getDrawingModel(), new UPoint());
        mHandles[ORIGIN_POINT_HANDLE].setVisible(false);
        //
        mHandles[ROTATION_POINT_HANDLE] = new Handle(getDrawingModel(), new UPoint());
        mHandles[ROTATION_POINT_HANDLE].setVisible(false);
        //
        mHandles[CUSTOM_POINT_HANDLE] = new Handle(getDrawingModel(), new UPoint());
        mHandles[CUSTOM_POINT_HANDLE].setVisible(false);
        //
        buildExtraHandles(0, getDrawingModel());
        updateBounds();
    }

    /**
     * Does the point passed as argument hit the displayable?
     */
    public final boolean hitMe(int x, int y)
    {
        // Non-interactive templates are never hit. Otherwise a miss on the figures still hits
        // inside a 21 by 21 box around the movement handle; for a handle at (100, 100) that covers
        // x and y from 90 up to 111.
        boolean isHit = false;
        if (isInteractive())
        {
            isHit = (super.hitMe(x, y));
            if (!isHit)
            {
                DPoint ref = mHandles[MOVEMENT_POINT_HANDLE].getDisplayPoint();
                Rectangle2D refBounds = new Rectangle2D.Double(ref.x - 10, ref.y - 10, 21, 21);
                isHit = refBounds.contains(x, y);
            }
        }
        return isHit;
    }

    /**
     * When in interactive mode we can select the display list elements This should be overridden by the views.
     */
    protected boolean isInteractive()
    {
        // Interactive by default; views may override this to disable hit testing.
        return true;
    }

    public Figure getHitSlaveFigure(int x, int y)
    {
        // Returns the first prosthesis figure other than the master whose boundary contains the
        // point, or null. Trauma and warning figures are never returned.
        Figure returnFig = null;
        if (mFigureList != null && mFigureList.size() > 0)
        {
            ProsthesisTemplateFigure masterFig = null;
            Object obj = getMasterComponent();
            if (obj != null && obj instanceof ProsthesisTemplateFigure) masterFig = (ProsthesisTemplateFigure) obj;
            Iterator i = mFigureList.iterator();
            while (i.hasNext())
            {
                Figure curr = (Figure) i.next();
                if (curr instanceof ProsthesisTemplateFigure)
                {
                    ProsthesisTemplateFigure subFig = (ProsthesisTemplateFigure) curr;
                    if (subFig != masterFig)
                    {
                        Shape boundary = subFig.getBoundary();
                        if (boundary.contains(x, y))
                        {
                            returnFig = subFig;
                            break;
                        }
                    }
                }
            }
        }
        return returnFig;
    }

    /**
     * Sets the help context for the selector.
     */
    public void notifyHelp()
    {
        // Points help at the prosthesis selector section of templating.
        Help.setHelpContext(Help.getContextInstance(HelpContextCategoryID.TEMPLATING_PROSTHESIS, HelpContextSectionID.SELECTOR));
    }

    public Boundary getActiveDisplayBounds()
    {
        // Empty bounds until at least one component was set without a warning, then the active
        // bounds without circles.
        if (!mHasBeenSet) return new Boundary();//Empty
        else return updateBounds(false);
    }

    /**
     * Add diagnostic (or other non-image content) to dbg data.
     *
     * @param g The object to draw upon.
     */
    public void drawDiagnostics(Graphics g)
    {
        super.drawDiagnostics(g);
        // Only with the handle debug signature active, the hidden handles are drawn: origin as a
        // green ring, rotation as a red dot, invariant as a blue ring with a cross, and custom as
        // a brown X. The original colour is restored afterwards.
        if (DebugUtils.isSignatureActive(DranoRaDebugControl.SHOW_TEMPLATE_HANDLES))
        {
            Color tmpColor = g.getColor();
            DPoint orig = mHandles[ORIGIN_POINT_HANDLE].getDisplayPoint();
            g.setColor(Color.GREEN);
            g.drawArc((int) orig.x - 4, (int) orig.y - 4, 8, 8, 0, 360);
            DPoint rot = mHandles[ROTATION_POINT_HANDLE].getDisplayPoint();
            g.setColor(Color.RED);
            g.fillArc((int) rot.x - 3, (int) rot.y - 3, 6, 6, 0, 360);
            DPoint invar = mHandles[INVARIANT_POINT_HANDLE].getDisplayPoint();
            g.setColor(Color.BLUE);
            g.drawArc((int) invar.x - 8, (int) invar.y - 8, 16, 16, 0, 360);
            g.drawLine((int) invar.x - 8, (int) invar.y, (int) invar.x + 8, (int) invar.y);
            g.drawLine((int) invar.x, (int) invar.y - 8, (int) invar.x, (int) invar.y + 8);
            DPoint cust = mHandles[CUSTOM_POINT_HANDLE].getDisplayPoint();
            g.setColor(new Color(170, 83, 36));
            g.drawLine((int) cust.x - 4, (int) cust.y - 4, (int) cust.x + 4, (int) cust.y + 4);
            g.drawLine((int) cust.x - 4, (int) cust.y + 4, (int) cust.x + 4, (int) cust.y - 4);
            g.setColor(tmpColor);
        }
    }

    protected Boundary updateBounds()
    {
        // Full bounds, circles included.
        return updateBounds(true);
    }

    protected Boundary updateBounds(boolean includeCircles)
    {
        // An empty figure list gives an empty boundary. Otherwise each prosthesis figure is scaled
        // to pixels per millimetre and placed from the handles before it is measured, so the
        // bounds follow the current handles.
        Boundary boundary = new Boundary();
        if (mFigureList != null && mFigureList.size() > 0)
        {
            setDerived();
            boundary.addBoundary(getVisibleHandleBounds());
            Scaling s = getDrawingModel().getScaling();
            Iterator i = mFigureList.iterator();
            while (i.hasNext())
            {
                Boundary subBound = null;
                Figure curr = (Figure) i.next();
                if (curr instanceof ProsthesisTemplateFigure)
                {
                    ProsthesisTemplateFigure subFig = (ProsthesisTemplateFigure) curr;
                    subFig.setScale(s.mmToPix(1.0));
                    subFig.setDisplayRefPoint(mHandles, false);
                    Shape shape = null;
                    if (includeCircles) shape = subFig.getBoundary();
                    else shape = subFig.getActiveDisplayBoundary();
                    // A rectangle with zero position and size is skipped. A rectangle with any
                    // non-zero value, even zero-sized away from the origin, is added.
                    Rectangle rect = shape.getBounds();
                    // Empty bounding boxes return a zero rectangle and are not added.
                    if (rect.getX() > 0 || rect.getY() > 0 || rect.getWidth() > 0 || rect.getHeight() > 0)
                        subBound = new Boundary(shape);
                }
                else if (curr instanceof WarningTextFigure)
                    subBound = new Boundary(((WarningTextFigure) curr).getShape(mHandles));
                if (subBound != null)
                    boundary.addBoundary(subBound);
            }
        }
        return boundary;
    }

    protected void startHandleDrag(boolean p_shiftDown, boolean p_altDown, int p_hitX, int p_hitY)
    {
        // The movement handle position is read before the superclass moves it. If that handle was
        // the one dragged, every other handle is shifted by the same amount; for example, a move
        // from (10, 20) to (13, 18) shifts the rest by (3, -2), keeping the template rigid.
        UPoint origRef = mHandles[MOVEMENT_POINT_HANDLE].getUserPoint();
        super.startHandleDrag(p_shiftDown, p_altDown, p_hitX, p_hitY);
        if (MOVEMENT_POINT_HANDLE == mDragHandleIndex)
        {
            // If the reference point is dragged, then the rest of the template is moved too
            UPoint newRef = mHandles[MOVEMENT_POINT_HANDLE].getUserPoint();
            for (int i = 0; i < mHandles.length; i++)
            {
                if (i != MOVEMENT_POINT_HANDLE)
                {
                    UPoint curr = mHandles[i].getUserPoint();
                    mHandles[i].setUserPoint(curr.x + (newRef.x - origRef.x), curr.y + (newRef.y - origRef.y));
                }
            }
        }
    }

    protected void continueHandleDrag(boolean p_shiftDown, int p_hitX, int p_hitY)
    {
        // Same rigid shift as at drag start. Measurements are refreshed before the superclass
        // applies this step.
        mRequiresPositioningFromWizard = false;
        UPoint origRef = mHandles[MOVEMENT_POINT_HANDLE].getUserPoint();
        updateTemplatedMeasurements();
        super.continueHandleDrag(p_shiftDown, p_hitX, p_hitY);
        if (MOVEMENT_POINT_HANDLE == mDragHandleIndex)
        {
            // If the reference point is dragged, then the rest of the template is moved too
            UPoint newRef = mHandles[MOVEMENT_POINT_HANDLE].getUserPoint();
            for (int i = 0; i < mHandles.length; i++)
            {
                if (i != MOVEMENT_POINT_HANDLE)
                {
                    UPoint curr = mHandles[i].getUserPoint();
                    mHandles[i].setUserPoint(curr.x + (newRef.x - origRef.x), curr.y + (newRef.y - origRef.y));
                }
            }
        }
    }

    protected void endHandleDrag(boolean p_shiftDown)
    {
        // The dragged index is captured before the superclass call, and the rigid shift checks
        // that captured index.
        int draggedHandle = mDragHandleIndex;
        UPoint origRef = mHandles[MOVEMENT_POINT_HANDLE].getUserPoint();
        updateTemplatedMeasurements();
        super.endHandleDrag(p_shiftDown);
        if (MOVEMENT_POINT_HANDLE == draggedHandle)
        {
            // If the reference point is dragged, then the rest of the template is moved too
            UPoint newRef = mHandles[MOVEMENT_POINT_HANDLE].getUserPoint();
            for (int i = 0; i < mHandles.length; i++)
            {
                if (i != MOVEMENT_POINT_HANDLE)
                {
                    UPoint curr = mHandles[i].getUserPoint();
                    mHandles[i].setUserPoint(curr.x + (newRef.x - origRef.x), curr.y + (newRef.y - origRef.y));
                }
            }
        }
    }

    protected void startMoveRef(double dispX, double dispY)
    {
        // Stores the offset from the grab point to the movement handle, then applies it at once.
        DPoint p = mHandles[MOVEMENT_POINT_HANDLE].getDisplayPoint();
        mRefVectX = p.x - dispX;
        mRefVectY = p.y - dispY;
        moveRef(dispX, dispY);
    }

    /**
     * Moving the reference also translates all the other handles by the same amount.
     *
     * @param x Position of the reference in X
     * @param y Position of the reference in Y
     */
    protected void moveRef(double x, double y)
    {
        // The movement handle goes to the pointer plus the stored offset in display pixels. The
        // move it made in user coordinates is then applied to every other handle.
        UPoint prevRef = mHandles[MOVEMENT_POINT_HANDLE].getUserPoint();
        mHandles[MOVEMENT_POINT_HANDLE].setDisplayPoint(x + mRefVectX, y + mRefVectY);
        UPoint newRef = mHandles[MOVEMENT_POINT_HANDLE].getUserPoint();
        double translationX = newRef.x - prevRef.x;
        double translationY = newRef.y - prevRef.y;
        for (int i = 0; i < mHandles.length; i++)
        {
            if (i != MOVEMENT_POINT_HANDLE)
            {
                UPoint curr = mHandles[i].getUserPoint();
                mHandles[i].setUserPoint(curr.x + translationX, curr.y + translationY);
            }
        }
    }

    protected void endMoveRef(double x, double y)
    {
        // The final position is applied the same way as during the drag.
        moveRef(x, y);
    }

    protected void startRotate(int dispX, int dispY)
    {
        // Nothing happens when locked. A master prosthesis figure rotates about the rotation
        // handle; the start angle stays NaN when the grab is too close to the centre and is taken
        // later by rotate. A trauma figure rotates about the grab point, and its snapshot waits
        // for the first move past the threshold.
        if (!isLocked())
        {
            boolean okToRotate = false;
            DPoint rot = getRotationCenterPoint();
            Object obj = getMasterComponent();
            if (obj != null && obj instanceof ProsthesisTemplateFigure)
            {
                DPoint hit = new DPoint(dispX, dispY);
                mStartDragAngle = Double.NaN;
                if (!Geometry.closeTo(rot, hit))
                    mStartDragAngle = Geometry.angle(rot, hit);
                ((ProsthesisTemplateFigure) obj).setRotatePoints(dispX, dispY, rot.x, rot.y);
                okToRotate = true;
            }
            else if (obj != null && obj instanceof TraumaTemplateFigure)
            {
                // The rotation is done about where the rotation started
                mFreeRotationCentre = new DPoint(dispX, dispY);
                mRotateInitialised = false;
                ((TraumaTemplateFigure) obj).setRotatePoints(dispX, dispY, dispX, dispY);
            }
            if (okToRotate)
            {
                // The arrays are reallocated only when the handle count differs, then refilled
                // with each handle's polar position about the centre.
                if (mRotationRadii == null || mRotationRadii.length != mHandles.length)
                {
                    mRotationRadii = new double[mHandles.length];
                    mRotationAngles = new double[mHandles.length];
                }
                for (int i = 0; i < mHandles.length; i++)
                {
                    mRotationRadii[i] = Geometry.distance(mHandles[i].getDisplayPoint(), rot);
                    try
                    {
                        // A handle on the centre has radius zero, so the angle left from before
                        // does not change where it goes.
                        mRotationAngles[i] = Geometry.angle(rot, mHandles[i].getDisplayPoint());
                    }
                    catch (IdenticalPointsException ipe)
                    {
                        // Do nothing as we don't know what the angle would be.
                    }
                }
            }
        }
    }

    protected void setUsesConstrainedDrag(boolean yOrN)
    {
        // Subclasses choose here between constrained and free body dragging.
        mUsesConstrainedDrag = yOrN;
    }

    protected boolean requiresAxisLine()
    {
        // An axis line is needed exactly when drags are constrained.
        return mUsesConstrainedDrag;
    }

    protected double getRotatingAngle()
    {
        // During a real rotation the angle is the stored angle plus the change since the start,
        // for example 0.5 + 1.2 - 1.0 = 0.7. Otherwise the stored angle is returned.
        double ang;
        if (mIsActuallyRotating)
        {
            ang = mRefAngle + mTmpAngle - getStartDragAngle();
        }
        else
        {
            ang = getRefAngle();
        }
        return ang;
    }

    protected void rotate(int x, int y)
    {
        Object obj = getMasterComponent();
        if (obj != null && obj instanceof ProsthesisTemplateFigure)
        {
            // For a master prosthesis figure, once past the threshold, a still-unknown start angle
            // is replaced by the current one, so the first step rotates by zero. Every figure gets
            // the new angle, and each handle except the rotation handle is placed again from its
            // snapshot, turned by the same change.
            assert mRotationRadii != null && mRotationRadii.length == mHandles.length;
            DPoint hit = new DPoint(x, y);
            DPoint rot = getRotationCenterPoint();
            if (Geometry.distance(hit, rot) > MIN_PIX_DRAG_BEFORE_ROTATE)
            {
                mIsActuallyRotating = true;
                mRotationPerformed = true;
                mTmpAngle = Geometry.angle(rot, hit);
                if (Double.isNaN(mStartDragAngle)) mStartDragAngle = mTmpAngle;
                double realAngle = mRefAngle + mTmpAngle - getStartDragAngle();
                Iterator i = mFigureList.iterator();
                while (i.hasNext())
                {
                    Figure curr = (Figure) i.next();
                    if (curr instanceof ProsthesisTemplateFigure)
                    {
                        ((ProsthesisTemplateFigure) curr).setAngle(realAngle);
                    }
                }
                DPoint ref = mHandles[ROTATION_POINT_HANDLE].getDisplayPoint();
                double rotAng = Geometry.angle(getRotationCenterPoint(), hit) - getStartDragAngle();
                for (int j = 0; j < mHandles.length; j++)
                {
                    if (j != ROTATION_POINT_HANDLE)
                    {
                        mHandles[j].setDisplayPoint(Geometry.getPolarPoint(ref, rotAng + mRotationAngles[j], mRotationRadii[j]));
                    }
                }
                ((ProsthesisTemplateFigure) obj).setRotatePoints(x, y, (int) rot.x, (int) rot.y);
            }
        }
        else if (obj instanceof TraumaTemplateFigure)
        {
            // Trauma figures rotate about the grab point. The first move past the threshold
            // records the start angle and the polar snapshot, and the rotation marks are updated
            // on every call, even below the threshold.
            DPoint hit = new DPoint(x, y);
            if (Geometry.distance(hit, mFreeRotationCentre) > MIN_PIX_DRAG_BEFORE_ROTATE)
            {
                mIsActuallyRotating = true;
                mRotationPerformed = true;
                mTmpAngle = Geometry.angle(mFreeRotationCentre, hit);
                if (!mRotateInitialised)
                {
                    mStartDragAngle = mTmpAngle;
                    mRotateInitialised = true;
                    if (mRotationRadii == null || mRotationRadii.length != mHandles.length)
                    {
                        mRotationRadii = new double[mHandles.length];
                        mRotationAngles = new double[mHandles.length];
                    }
                    for (int i = 0; i < mHandles.length; i++)
                    {
                        mRotationRadii[i] = Geometry.distance(mHandles[i].getDisplayPoint(), mFreeRotationCentre);
                        mRotationAngles[i] = Geometry.angle(mFreeRotationCentre, mHandles[i].getDisplayPoint());
                    }
                }
                double rotAng = mTmpAngle - getStartDragAngle();
                for (int i = 0; i < mHandles.length; i++)
                {
                    if (i != ROTATION_POINT_HANDLE)
                        mHandles[i].setDisplayPoint(Geometry.getPolarPoint(mFreeRotationCentre, rotAng + mRotationAngles[i], mRotationRadii[i]));
                }
            }
            ((TraumaTemplateFigure) obj).setRotatePoints(x, y, (int) mFreeRotationCentre.x, (int) mFreeRotationCentre.y);
        }
    }

    protected void endRotate()
    {
        // Clears both rotation flags. For a master figure of either kind the angle change is
        // folded into mRefAngle and the marks are removed; for trauma the free centre is cleared
        // as well.
        mRotating = false;
        mIsActuallyRotating = false;
        Object obj = getMasterComponent();
        if (obj != null && obj instanceof ProsthesisTemplateFigure)
        {
            calculateRefAngle();
            ((ProsthesisTemplateFigure) obj).killRotatePoints();
        }
        else if (obj != null && obj instanceof TraumaTemplateFigure)
        {
            calculateRefAngle();
            ((TraumaTemplateFigure) obj).killRotatePoints();
            mRotateInitialised = false;
            mFreeRotationCentre = null;
        }
    }

    private void calculateRefAngle()
    {
        // For example, a reference angle of 0.2 with start 1.0 and last angle 1.5 becomes 0.7; a
        // drag that never passed the threshold leaves it unchanged.
        if (mRotationPerformed)
        {
            // Only update if rotation was performed
            mRefAngle += mTmpAngle - getStartDragAngle();
            mRotationPerformed = false;
        }
    }

    private double getStartDragAngle()
    {
        // A start angle that was never set counts as zero.
        return Double.isNaN(mStartDragAngle) ? 0 : mStartDragAngle;
    }

    public void rotateByKey(int direction)
    {
        // Each key press turns by 0.1 degree times the direction, about 0.001745 radians for a
        // direction of 1.
        direction = correctDirection(direction); // Handle any reversal of the direction required
        Object obj = getMasterComponent();
        if (obj instanceof ProsthesisTemplateFigure)
        {
            // Prosthesis figures turn about the rotation handle in user coordinates. Handles on
            // the centre get angle 0 so Geometry.angle is not called for identical points.
            // mRefAngle and the figures go one way while the handles are placed at their angle
            // minus the same amount.
            UPoint rot = mHandles[ROTATION_POINT_HANDLE].getUserPoint();
            int nHandles = mHandles.length;
            double[] rDist = new double[nHandles];
            double[] rAng = new double[nHandles];
            for (int i = 0; i < nHandles; i++)
            {
                if (i != ROTATION_POINT_HANDLE)
                {
                    // Record the values of the handles relative to the specified rotation handle.
                    rDist[i] = Geometry.distance(mHandles[i].getUserPoint(), rot);
                    rAng[i] = 0.0;
                    if (rDist[i] > 0.0)
                    {
                        rAng[i] = Geometry.angle(rot, mHandles[i].getUserPoint());
                    }
                }
            }
            double rotationAmount = Math.toRadians(direction * 0.1);
            mRefAngle = mRefAngle + rotationAmount;
            Iterator i = mFigureList.iterator();
            while (i.hasNext())
            {
                Figure curr = (Figure) i.next();
                if (curr instanceof ProsthesisTemplateFigure)
                {
                    ((ProsthesisTemplateFigure) curr).setAngle(mRefAngle);
                }
            }
            for (int j = 0; j < nHandles; j++)
            {
                if (j != ROTATION_POINT_HANDLE)
                {
                    // Again a clockwise rotation is a negative angle, hence the use of direction to govern the sign.
                    mHandles[j].setUserPoint(Geometry.
                            getPolarPoint(rot, rAng[j] - rotationAmount, rDist[j]));
                }
            }
        }
        else if (obj instanceof TraumaTemplateFigure)
        {
            // Trauma figures turn every handle about the movement handle in display coordinates,
            // and mRefAngle is not changed. A handle on the centre raises IdenticalPointsException
            // and stays where it is.
            DPoint rot = mHandles[MOVEMENT_POINT_HANDLE].getDisplayPoint();
            int nHandles = mHandles.length;
            for (int i = 0; i < nHandles; i++)
            { // Rotate all the points about the movement handle
                try
                {
                    double dist = Geometry.distance(rot, mHandles[i].getDisplayPoint());
                    double ang = Geometry.angle(rot, mHandles[i].getDisplayPoint());
                    ang += Math.toRadians(direction * 0.1);
                    mHandles[i].setDisplayPoint(Geometry.getPolarPoint(rot, ang, dist));
                }
                catch (IdenticalPointsException ipe)
                {
                    // Do nothing since the point does not need to be repositioned.  
                }
            }
        }
    }

    private DPoint getRotationCenterPoint()
    {
        // Display position of the rotation handle, used as the rotation centre.
        return mHandles[ROTATION_POINT_HANDLE].getDisplayPoint();
    }

    public Handle getInvariantHandle()
    {
        return mHandles[INVARIANT_POINT_HANDLE];
    }

    public Handle getMovementHandle()
    {
        return mHandles[MOVEMENT_POINT_HANDLE];
    }

    public Handle getCustomHandle()
    {
        return mHandles[CUSTOM_POINT_HANDLE];
    }

    public double getRefAngle()
    {
        return mRefAngle;
    }

    /**
     * Allows for any sub templates to reverse the direction of rotation through the keyboard.
     */
    protected int correctDirection(int dir)
    {
        // Returns the direction unchanged; subclasses override it to reverse keyboard rotation.
        return dir;
    }

    protected void initialiseConstraints()
    {
        // The axis passes through the movement handle's display point at mRefAngle. It is rebuilt
        // only when the angle or that point has changed since it was saved, so repeated drags
        // reuse the same line.
        DPoint ref = mHandles[MOVEMENT_POINT_HANDLE].getDisplayPoint();
        if (mMainAxis == null)
        {
            mMainAxis = new DLine(ref, mRefAngle);
            mSavedAngle = mRefAngle;
            mSavedRef.x = ref.x;
            mSavedRef.y = ref.y;
        }
        else
        {
            if (mRefAngle != mSavedAngle || ref.x != mSavedRef.x || ref.y != mSavedRef.y)
            {
                mMainAxis.setLine(ref, mRefAngle);
                mSavedAngle = mRefAngle;
                mSavedRef.x = ref.x;
                mSavedRef.y = ref.y;
            }
        }
    }

    /**
     * The angle of the constraint axis.
     * Useful if you want to add additional items along the axis
     */
    protected double getConstraintAngle()
    {
        // Angle saved when the axis was last built.
        return mSavedAngle;
    }

    /**
     * Get the point on the constraint line closest to the point supplied.
     */
    protected DPoint getConstrainedPoint(DPoint point)
    {
        // Projects the point onto the constraint axis and returns a new DPoint;
        // initialiseConstraints must run first.
        DPoint closest = mMainAxis.closestPoint(point);
        return new DPoint(closest.x, closest.y);
    }

    private void startConstrainedDrag(int dispX, int dispY)
    {
        // Order matters: constrained drawing goes on, the axis is brought up to date, and the grab
        // point is projected before the offset is measured, so the handle then only slides along
        // the axis.
        Object obj = getMasterComponent();
        if (obj instanceof ProsthesisTemplateFigure)
        {
            ((ProsthesisTemplateFigure) obj).constrainDrawing(true);
        }
        initialiseConstraints();
        DPoint constr = getConstrainedPoint(new DPoint(dispX, dispY));
        startMoveRef(constr.x, constr.y);
    }

    private void constrainedDrag(int dispX, int dispY)
    {
        // Each step projects the pointer onto the axis before moving the reference.
        DPoint constr = getConstrainedPoint(new DPoint(dispX, dispY));
        moveRef(constr.x, constr.y);
    }

    private void endConstrainedDrag()
    {
        // The position is already final from the last step; only constrained drawing is turned
        // off.
        Object obj = getMasterComponent();
        if (obj != null && obj instanceof ProsthesisTemplateFigure)
        {
            ((ProsthesisTemplateFigure) obj).constrainDrawing(false);
        }
    }

    /**
     * Causes all handles to be translated across the flip axis.
     */
    public void flipHandles()
    {
        // Every handle is reflected across the drawing model's flip axis and the angle is
        // mirrored; for example, 0.3 becomes about 2.8416. mFlipped is not changed here.
        mRotating = false;
        ULine centerLine = getDrawingModel().getFlipAxis();
        for (int handleNum = 0; handleNum < mHandles.length; handleNum++)
        {
            mHandles[handleNum].setUserPoint(centerLine.reflect(mHandles[handleNum].getUserPoint()));
        }
        mRefAngle = Math.PI - mRefAngle;
        flipBends();
    }
}
