package com.dranora.ortho.overlay;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.Displayable;
import com.dranora.display.api.DrawingModel;
import com.dranora.gui.propertiesdialog.types.BooleanPropertyType;
import com.dranora.gui.propertiesdialog.types.StringPropertyType;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.figure.LineMeterFigure;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.overlay.incremental.IncrementalCreationManager;
import com.dranora.ortho.toolbar.buttons.displaylistitem.ToolProperties;

import java.awt.event.ActionListener;
import java.awt.geom.Line2D;
import java.io.IOException;
import java.io.OptionalDataException;
import java.util.Observable;

/**
 * A line with a label specifying the length in units.
 */
public class MeasurementVertLine
        extends AbstractTool
        implements MeterActionListener
{
    /**
     * The handle representing the straight section for the first vertical
     * measurement.
     */
    public static final int USER_1 = 0;

    /**
     * the handle representing one end of the straight section for the second
     * vertical measurement.
     */
    public static final int USER_2 = 1;

    /**
     * The handle representing one end of the meter on the straight section for
     * the first vertical measurement.
     */
    public static final int METER_1 = 2;

    /**
     * The handle representing one end of the meter on the straight section for
     * the second vertical measurement.
     */
    public static final int METER_2 = 3;

    /**
     * The handles representing one end of the meter bar on the straight section
     * for the first vertical measurement.
     */
    public static final int BAR_1_A = 4;

    /**
     * Paired with BAR_1_A as the other end of the first bar.
     */
    public static final int BAR_1_B = 5;

    /**
     * The handles representing one end of the meter bar on the straight section
     * for the second vertical measurement.
     */
    public static final int BAR_2_A = 6;

    /**
     * Paired with BAR_2_A as the other end of the second bar.
     */
    public static final int BAR_2_B = 7;

    /**
     * The number of handles.
     */
    public static final int HANDLE_COUNT = 8;

    /**
     * The stored measurement of the line length.
     */
    protected double mLen = 0.0;

    /**
     * Store text to use for a tool tip.
     */
    protected String mToolTipText;

    /**
     * The figure that represents the measurement label.
     */
    protected transient LineMeterFigure mLabel;

    /**
     * Constructs a vertical line measurement tool.
     * 
     * @param model
     *            The drawing model to which the figure belongs.
     * @param toolTip
     *            The message to use for a tool tip.
     */
    public MeasurementVertLine(DrawingModel model,
        DPoint start,
        DPoint end,
        String toolTip,
        boolean labelVis)
    {
        super(model);
        mToolTipText = toolTip;
        mHandles = new Handle[HANDLE_COUNT];
        mHandles[USER_1] = new Handle(model, start);
        mHandles[USER_2] = new Handle(model, end);
        // The label is tied to METER_1 and METER_2 by index and is added first, so it precedes the
        // bar figures in the list.
        mLabel = new LineMeterFigure(METER_1, METER_2, toolTip);
        mFigureList.addFigure(mLabel);
        // Every derived handle must exist before deriveHandles runs, since it writes each of them.
        mHandles[METER_1] = new Handle(model);
        mHandles[METER_2] = new Handle(model);
        mHandles[BAR_1_A] = new Handle(model);
        mHandles[BAR_1_B] = new Handle(model);
        mHandles[BAR_2_A] = new Handle(model);
        mHandles[BAR_2_B] = new Handle(model);
        // Now derive the secondary handles
        deriveHandles();
        // Set the display style for all of the handles
        mHandles[METER_1].setVisible(false);
        // Only USER_1 and USER_2 stay visible. The others are recomputed from them whenever the
        // bounds are updated, so a drag of them would be overwritten.
        mHandles[METER_2].setVisible(false);
        mHandles[BAR_1_A].setVisible(false);
        mHandles[BAR_1_B].setVisible(false);
        mHandles[BAR_2_A].setVisible(false);
        mHandles[BAR_2_B].setVisible(false);

        // Add the bar to the meter
        mFigureList.addFigure(new LineFigure(BAR_1_A, BAR_1_B, true));
        mFigureList.addFigure(new LineFigure(BAR_2_A, BAR_2_B, true));
        // Enable or disable the measurements label on the meter.
        mLabel.setMeasuresVisible(labelVis);
    }

    /**
     * Constructs a vertical line measurement tool for de-serialising.
     */
    public MeasurementVertLine()
    {
        // Create the default properties
        setProperties(new ToolProperties());
        // Override defaults
        getProperties().addEntry(ToolProperties.SHOW_METERS, false);
        getProperties().setEntry(ToolProperties.SHOW_METERS, "true", false);
    }

    /**
     * Provide the a tag to identify the content of the class to the archiver.
     * 
     * @return A value that identifies this tool to the archive.
     */
    protected int getArchiveKey()
    {
        // Identifies this class to the archiver; it differs from the value used by the vernier.
        return TOOL_VERTICAL_LINE_MM_ARC;
    }

    /**
     * Save data representing a vertical line measurement tool.
     * 
     * @param save
     *            The stream to use for saving the line data.
     * 
     * @exception IOException
     *                Thrown if an error occurs during writing.
     * @exception ClassNotFoundException
     *                Thrown if a class does not exist or cannot be found.
     */
    public void saveObjectArchiveData(ObjectArchiveStream save)
            throws IOException, ClassNotFoundException
    {
        super.saveObjectArchiveData(save);
        // mLen is always written, but the tool tip only when non-null, so a tool restored with no
        // 10412 item keeps a null tool tip. Both tags must match the cases in
        // restoreObjectArchiveData.
        save.writeDouble(mLen, MEASUREMENT_VERTLINE_LEN_ARC);
        if (mToolTipText != null)
        {
            save.writeSimpleObject(mToolTipText, MEASUREMENT_VERTLINE_TIP_ARC);
        }
    }

    /**
     * Restore a figure from an ObjectArchiveStream.
     * 
     * @param restore
     *            Stream from which to extract any data for the current class.
     * 
     * @exception OptionalDataException
     *                Thrown if any requested optional data is missing from the
     *                stream.
     * @exception ClassNotFoundException
     *                Thrown if a class does not exist or cannot be found.
     * @exception IOException
     *                Thrown if an error occurs during reading.
     */
    public void restoreObjectArchiveData(ObjectRestoreStream restore)
            throws OptionalDataException, ClassNotFoundException, IOException
    {
        // Called once per archived item. Unhandled tags go to the superclass, so this class's tags
        // must not collide with the superclass's.
        switch (restore.getClassID())
        {
            case MEASUREMENT_VERTLINE_LEN_ARC:
                mLen = restore.readDouble();
                break;
            case MEASUREMENT_VERTLINE_TIP_ARC:
                mToolTipText = restore.readString();
                break;
            default:
                super.restoreObjectArchiveData(restore);
                break;
        }
    }

    /**
     * Perform any modifications needed prior to displaying the actions. These
     * are applied to all actions associated with the displayable object.
     * 
     * @param view
     *            The view associated with the Displayable.
     */
    public void restoreToAction(Object view)
    {
        // mLabel is transient, so the label and both bars are rebuilt here before the superclass
        // step.
        mLabel = new LineMeterFigure(METER_1, METER_2, mToolTipText);
        mFigureList.addFigure(mLabel);
        mFigureList.addFigure(new LineFigure(BAR_1_A, BAR_1_B, true));
        mFigureList.addFigure(new LineFigure(BAR_2_A, BAR_2_B, true));
        super.restoreToAction(view);
        // Runs after the superclass step, so the meter value and annotation are computed from the
        // state that step restores.
        updateMeasurements();
        updateAnnotation();
    }

    /**
     * Update the measurement shown by the meter label from the handles.
     */
    public void updateMeasurements()
    {
        // mLabel is null on a deserialised tool before restoreToAction and after dispose; nothing
        // is updated then.
        if (mLabel != null)
        {
            mLabel.updateValue(mHandles);
        }
    }

    /**
     * Add an action listener to the text figure.
     * 
     * @param listener
     *            The listener to add.
     */
    public void addActionListener(ActionListener listener)
    {
        // A null listener attaches this tool itself to the label.
        if (listener == null)
        {
            listener = this;
        }
        mLabel.addActionListener(listener);
    }

    /**
     * Perform all pre-delete actions in preparation for deletion and then do
     * them.
     */
    public void dispose()
    {
        // Clearing mLabel lets the null checks in updateMeasurements and updateBounds skip it
        // after disposal. addActionListener, hasActionListener and updateFromProperties still
        // dereference it, so they must not be called afterwards.
        DisposeUtils.dispose(new MTLDisposable[]{mLabel});
        mLabel = null;
        super.dispose();
    }

    /**
     * Determine if an action listener has already been added to the text
     * figure.
     * 
     * @return <CODE>true</CODE> if a meter availability listener has already
     *         been added to the text figure.
     */
    public boolean hasActionListener()
    {
        // Requires mLabel: only valid after construction or restoreToAction and before dispose.
        return mLabel.hasActionListener();
    }

    /**
     * The type of measurements that this meter actually reports.
     * 
     * @return The measurements type of the meter.
     */
    public Displayable.MeasureType getMeasureType()
    {
        return Displayable.MeasureType.LINEAR_MEASURE_TYPE;
    }

    /**
     * Returns the length of the meter between the two vertical lines.
     * 
     * @return The distance between the meter end points in user units.
     */
    public double getMeasure()
    {
        // Both meter ends share the midpoint's y, so this equals the horizontal gap between the
        // user points. For example, (2,5) and (7,1) give meter ends (2,3) and (7,3) and a measure
        // of 5.
        return Geometry.distance(mHandles[METER_1].getUserPoint(), mHandles[METER_2]
                .getUserPoint());
    }

    /**
     * Returns the stored measurement of the line length.
     * 
     * @return The stored measurement.
     */
    public double getMeasurement()
    {
        // Returns the archived value, which is separate from getMeasure.
        return mLen;
    }

    /**
     * Returns the region occupied by this figure.
     * 
     * @return The bounds of this figure.
     */
    protected Boundary updateBounds()
    {
        Boundary bounds = new Boundary();
        // Update all of the handles
        deriveHandles();

        // Update the meter line between the two vertical lines.
        DPoint p1 = mHandles[METER_1].getDisplayPoint();
        // Handles are derived first, so the bounds use the current user point positions.
        DPoint p2 = mHandles[METER_2].getDisplayPoint();
        Line2D.Double line = new Line2D.Double(p1.x, p1.y, p2.x, p2.y);
        // Create the label
        if (mLabel != null)
        {
            bounds.addShape(mLabel.getLabelBounds());
        }
        // Only the meter line is stroked; the bars are added as plain lines.
        bounds.addShape(STROKE_FACTORY.createStrokedShape(line));
        // Now do the bars
        p1 = mHandles[BAR_1_A].getDisplayPoint();
        p2 = mHandles[BAR_1_B].getDisplayPoint();
        bounds.addShape(new Line2D.Double(p1.x, p1.y, p2.x, p2.y));
        p1 = mHandles[BAR_2_A].getDisplayPoint();
        p2 = mHandles[BAR_2_B].getDisplayPoint();
        bounds.addShape(new Line2D.Double(p1.x, p1.y, p2.x, p2.y));
        return bounds;
    }

    /**
     * Create a creation manager to handle the figure creation process.
     * 
     * @return An instance of <CODE>IncrementalCreationManager</CODE> if the
     *         figure will be created in an incremental manner, or
     *         <CODE>null</CODE> if it will not.
     */
    protected IncrementalCreationManager createCreationManager()
    {
        // No incremental creation needed
        return null;
    }

    /**
     * Associate properties with tool.
     * 
     * @param changedSubject
     *            The properties object referenced by the ToolProperties ID.
     * @param changedObject
     *            Data object supplied by the changedSubject. Generally this can
     *            be ignored and the new value retrieved from the subject.
     */
    public void updateFromProperties(Observable changedSubject,
        Object changedObject)
    {
        super.updateFromProperties(changedSubject, changedObject);
        // Turn the label visibility on or off.
        boolean showmeters = BooleanPropertyType.getValue(getProperties(),
            ToolProperties.SHOW_METERS);
        // A change is signalled only when visibility actually differs, so unchanged properties
        // raise no notification.
        if (showmeters != mLabel.getMeasuresVisible())
        {
            mLabel.setMeasuresVisible(showmeters);
            setChanged();
        }
        // Update the displayed annotation
        if (updateAnnotation())
        {
            setChanged();
        }
    }

    /**
     * Update the annotation to be displayed on the meter.
     * 
     * @return <CODE>true</CODE> if the annotation changes.
     */
    protected boolean updateAnnotation()
    {
        boolean changed = super.updateAnnotation();
        String label = StringPropertyType.getValue(getProperties(),
            ToolProperties.LABEL);
        // The annotation is replaced only when a label property exists, the meter already has
        // text, and the annotation differs. A change reported by the superclass is returned either
        // way.
        if (label != null && mLabel.getText() != null
                && !mLabel.getAnnotation().equals(label))
        {
            mLabel.setAnnotation(label, getView());
            changed = true;
        }
        return changed;
    }

    /**
     * Get the tool-tip string associated with this tool.
     * 
     * @return The tool-tip string to assign to this tool.
     */
    public String getTooltip()
    {
        // The tool tip comes from the LABEL property, not from mToolTipText.
        return StringPropertyType.getValue(getProperties(),
            ToolProperties.LABEL);
    }

    /**
     * Determine the states of the secondary handles given the primary handles.
     */
    private void deriveHandles()
    {
        // Get the primary points
        UPoint u1 = mHandles[USER_1].getUserPoint();
        UPoint u2 = mHandles[USER_2].getUserPoint();
        // Bars run vertically through each user point's x from y = 0 to the height of the display
        // image area. With a height of 400, u1 = (2,5) gives a first bar from (2,0) to (2,400).
        URectangle bounds = getDrawingModel().getDisplayImageArea();
        // Update the measure end points
        UPoint mid = u1.midPoint(u2);
        // The meter is horizontal at the midpoint's y, joining the two bars.
        mHandles[METER_1].setUserPoint(u1.x, mid.y);
        mHandles[METER_2].setUserPoint(u2.x, mid.y);
        // Update the first bar
        mHandles[BAR_1_A].setUserPoint(u1.x, 0);
        mHandles[BAR_1_B].setUserPoint(u1.x, bounds.getHeight());
        // Update the second bar
        mHandles[BAR_2_A].setUserPoint(u2.x, 0);
        mHandles[BAR_2_B].setUserPoint(u2.x, bounds.getHeight());
    }
}
