package com.dranora.ortho.overlay;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.Displayable;
import com.dranora.display.api.DrawingModel;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.figure.LabelFigure;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.figure.MeterDisplay;
import com.dranora.ortho.geometry.DDimension;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.UDimension;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.overlay.incremental.IncrementalCreationManager;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.toolbar.buttons.displaylistitem.ToolProperties;

import java.awt.event.ActionListener;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.OptionalDataException;

/**
 * A line with a label specifying the length in units, where this is derived
 * from a calibration specified by a point and a vector.
 */
public class MeasurementVernier
        extends AbstractTool
        implements MeterActionListener
{
    /**
     * The handle that adjusts the vernier across the display image area.
     */
    public static final int WEDGE_ADJUST = 0;

    /**
     * The handle that sets the position of the calibration.
     */
    public static final int CAL_REF = 1;

    /**
     * The handle that represents the point of the wedge.
     */
    public static final int WEDGE_POINT = 2;

    /**
     * The handle that represents base of the first side of the wedge.
     */
    public static final int WEDGE_BASE_A = 3;

    /**
     * The handle that represents base of the second side of the wedge.
     */
    public static final int WEDGE_BASE_B = 4;

    /**
     * The handle that represents position of the measurement label.
     */
    public static final int LABEL_POS = 5;

    /**
     * The handle that represents the point where the ruler is placed on the
     * outer A side of the wedge.
     */
    public static final int CAL_A_OUT = 6;

    /**
     * The handle that represents the point where the ruler is placed on the
     * inner A side of the wedge.
     */
    public static final int CAL_A_IN = 7;

    /**
     * The handle that represents the point where the ruler is placed on the
     * inner B side of the wedge.
     */
    public static final int CAL_B_IN = 8;

    /**
     * The handle that represents the point where the ruler is placed on the
     * outer B side of the wedge.
     */
    public static final int CAL_B_OUT = 9;

    /**
     * The number of handles.
     */
    public static final int HANDLE_COUNT = 10;

    /**
     * Store text to use for a tool tip.
     */
    protected String mToolTipText;

    /**
     * The figure that represents the measurement label.
     */
    protected transient LabelFigure mLabel;

    /**
     * Construct a measurement vernier.
     * 
     * @param model
     *            The drawing model to which the figure belongs. The model can
     *            be set to null, but this may lead to a <code>null pointer</code>
     *            exception being raised sometime in the future.
     * @param wedgeBase
     *            The point where the vernier is placed on the image.
     * @param calRef
     *            The reference point for the calibration.
     * @param labelVis
     *            The visibility value of the vernier meter.
     */
    public MeasurementVernier(DrawingModel model,
        DPoint wedgeBase,
        DPoint calRef,
        boolean labelVis)
    {
        this(model, wedgeBase, calRef, null, labelVis);
    }

    /**
     * Construct a measurement vernier.
     * 
     * @param model
     *            The drawing model to which the figure belongs. The model can
     *            be set to null, but this may lead to a <code>null pointer</code>
     *            exception being raised sometime in the future.
     * @param wedgeBase
     *            The point where the vernier is placed on the image.
     * @param calRef
     *            The reference point for the calibration.
     * @param toolTip
     *            The text to use for the tool tip.
     * @param labelVis
     *            The visibility value of the vernier meter.
     */
    public MeasurementVernier(DrawingModel model,
        DPoint wedgeBase,
        DPoint calRef,
        String toolTip,
        boolean labelVis)
    {
        super(model);
        mToolTipText = toolTip;
        mHandles = new Handle[HANDLE_COUNT];
        mHandles[WEDGE_ADJUST] = new Handle(model, wedgeBase);
        mHandles[CAL_REF] = new Handle(model, calRef);
        // The label is created and added before the derived handles because deriveHandles sets its
        // text and reads its size. Calling deriveHandles before this point would dereference a
        // null label.
        mLabel = new LabelFigure(LABEL_POS, new MeterDisplay("0"));
        mLabel.setToolTipText(toolTip);
        mFigureList.addFigure(mLabel);
        // Every derived handle must exist before deriveHandles runs, since it writes each of them
        // and getMeasure reads the wedge and outer calibration handles.
        mHandles[WEDGE_POINT] = new Handle(model);
        mHandles[WEDGE_BASE_A] = new Handle(model);
        mHandles[WEDGE_BASE_B] = new Handle(model);
        mHandles[LABEL_POS] = new Handle(model);
        mHandles[CAL_A_OUT] = new Handle(model);
        mHandles[CAL_A_IN] = new Handle(model);
        mHandles[CAL_B_IN] = new Handle(model);
        mHandles[CAL_B_OUT] = new Handle(model);
        // Now derive the secondary handles
        deriveHandles();
        // Set the display style for all of the handles
        mHandles[WEDGE_ADJUST].setDisplayStyle(Handle.PERISCOPE_STYLE);
        // Only WEDGE_ADJUST and CAL_REF stay visible. The rest are recomputed from those two on
        // every bounds update, so a drag of them would be overwritten.
        mHandles[WEDGE_POINT].setVisible(false);
        mHandles[WEDGE_BASE_A].setVisible(false);
        mHandles[WEDGE_BASE_B].setVisible(false);
        mHandles[LABEL_POS].setVisible(false);
        mHandles[CAL_A_OUT].setVisible(false);
        mHandles[CAL_A_IN].setVisible(false);
        mHandles[CAL_B_IN].setVisible(false);
        mHandles[CAL_B_OUT].setVisible(false);

        // Add the wedge to the figure list
        mFigureList.addFigure(new LineFigure(WEDGE_POINT, WEDGE_BASE_A));
        // Figures refer to handles by index, so the index constants must keep matching the slots
        // filled in mHandles.
        mFigureList.addFigure(new LineFigure(WEDGE_POINT, WEDGE_BASE_B));
        mFigureList.addFigure(new LineFigure(WEDGE_BASE_A, WEDGE_BASE_B, true));
        // Add the vernier to the figure list
        mFigureList.addFigure(new LineFigure(CAL_A_OUT, CAL_A_IN, true));
        mFigureList.addFigure(new LineFigure(CAL_B_OUT, CAL_B_IN, true));
        // Enable or disable the measurements label on the vernier.
        mLabel.setMeasuresVisible(labelVis);
    }

    /**
     * Construct a measurement vernier.
     * 
     * @param model
     *            The drawing model to which the figure belongs.
     */
    public MeasurementVernier(DrawingModel model, UPoint wedgeBase, UPoint calRef)
    {
        // Passes a null tool tip. This path always shows the measurements label, unlike the DPoint
        // constructors, which take its visibility as an argument.
        this(model, wedgeBase, calRef, null);
    }

    /**
     * Construct a measurement vernier.
     * 
     * @param model
     *            The drawing model to which the figure belongs.
     * @param toolTip
     *            The message to use for a tool tip.
     */
    public MeasurementVernier(DrawingModel model,
        UPoint wedgeBase,
        UPoint calRef,
        String toolTip)
    {
        // Same order as the DPoint form: label first, then all derived handles, then
        // deriveHandles, then visibility and figures.
        super(model);
        mToolTipText = toolTip;
        mHandles = new Handle[HANDLE_COUNT];
        mHandles[WEDGE_ADJUST] = new Handle(model, wedgeBase);
        mHandles[CAL_REF] = new Handle(model, calRef);
        mLabel = new LabelFigure(LABEL_POS, new MeterDisplay("0"));
        mLabel.setToolTipText(toolTip);
        mFigureList.addFigure(mLabel);
        mHandles[WEDGE_POINT] = new Handle(model);
        mHandles[WEDGE_BASE_A] = new Handle(model);
        mHandles[WEDGE_BASE_B] = new Handle(model);
        mHandles[LABEL_POS] = new Handle(model);
        mHandles[CAL_A_OUT] = new Handle(model);
        mHandles[CAL_A_IN] = new Handle(model);
        mHandles[CAL_B_IN] = new Handle(model);
        mHandles[CAL_B_OUT] = new Handle(model);
        // Now derive the secondary handles
        deriveHandles();
        // Set the display style for all of the handles
        mHandles[WEDGE_ADJUST].setDisplayStyle(Handle.PERISCOPE_STYLE);
        mHandles[WEDGE_POINT].setVisible(false);
        mHandles[WEDGE_BASE_A].setVisible(false);
        mHandles[WEDGE_BASE_B].setVisible(false);
        mHandles[LABEL_POS].setVisible(false);
        mHandles[CAL_A_OUT].setVisible(false);
        mHandles[CAL_A_IN].setVisible(false);
        mHandles[CAL_B_IN].setVisible(false);
        mHandles[CAL_B_OUT].setVisible(false);

        // Add the wedge to the figure list
        mFigureList.addFigure(new LineFigure(WEDGE_POINT, WEDGE_BASE_A));
        mFigureList.addFigure(new LineFigure(WEDGE_POINT, WEDGE_BASE_B));
        mFigureList.addFigure(new LineFigure(WEDGE_BASE_A, WEDGE_BASE_B, true));
        // Add the vernier to the figure list
        mFigureList.addFigure(new LineFigure(CAL_A_OUT, CAL_A_IN, true));
        mFigureList.addFigure(new LineFigure(CAL_B_OUT, CAL_B_IN, true));
        // Enable the measurements label on the vernier.
        mLabel.setMeasuresVisible(true);
    }

    /**
     * Constructs a measurement vernier that should be used when
     * de-serialising.
     */
    public MeasurementVernier()
    {
        // Leaves mHandles and mLabel unset. restoreToAction must run before any method that uses
        // the label or the handles.
        setProperties(new ToolProperties());
    }

    /**
     * Save data representing a measurement vernier.
     * 
     * @param save
     *            The stream to use for saving the vernier data.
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
        // The tool tip is written only when present, so a restored vernier with no 10950 item
        // keeps a null tool tip.
        if (mToolTipText != null)
        {
            // This tag must match the case in restoreObjectArchiveData.
            save.writeSimpleObject(mToolTipText, MEASUREMENT_VERNIER_TIP_ARC);
        }
    }

    /**
     * Provide the a tag to identify the content of the class to the archiver.
     * 
     * @return A value that identifies this tool to the archive.
     */
    protected int getArchiveKey()
    {
        // Identifies this class to the archiver; it differs from the value used by the vertical
        // line tool.
        return TOOL_MEASUREMENT_VERNIER_ARC;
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
        // Called once per archived item. Any tag this class does not handle goes to the
        // superclass, so this class's tags must not collide with the superclass's.
        switch (restore.getClassID())
        {
            case MEASUREMENT_VERNIER_TIP_ARC:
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
        // mLabel is transient, so after the superclass restore the label and every line figure are
        // rebuilt in the same order the constructors add them.
        super.restoreToAction(view);
        mLabel = new LabelFigure(LABEL_POS, new MeterDisplay("0"));
        mLabel.setToolTipText(mToolTipText);
        mFigureList.addFigure(mLabel);
        // Add the wedge to the figure list
        mFigureList.addFigure(new LineFigure(WEDGE_POINT, WEDGE_BASE_A));
        mFigureList.addFigure(new LineFigure(WEDGE_POINT, WEDGE_BASE_B));
        mFigureList.addFigure(new LineFigure(WEDGE_BASE_A, WEDGE_BASE_B, true));
        // Add the vernier to the figure list
        mFigureList.addFigure(new LineFigure(CAL_A_OUT, CAL_A_IN, true));
        mFigureList.addFigure(new LineFigure(CAL_B_OUT, CAL_B_IN, true));
    }

    /**
     * Add an action listener to the measurements label figure.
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
     * Determine if an action listener has already been added to the
     * measurements label figure.
     * 
     * @return <CODE>true</CODE> if a meter availability listener has already
     *         been added to the measures label.
     */
    public boolean hasActionListener()
    {
        // Requires mLabel, so it must not be called on a deserialised vernier before
        // restoreToAction.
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
     * Returns the distance between the points where the calibration line
     * crosses the two sides of the wedge.
     * 
     * @return The measured distance in user units.
     */
    public double getMeasure()
    {
        // The measure is the distance between the points where the line through the two outer
        // calibration points crosses each wedge side. Both sides start at WEDGE_POINT.
        UPoint wedgePoint = mHandles[WEDGE_POINT].getUserPoint();
        ULine wedgeA = new ULine(wedgePoint, mHandles[WEDGE_BASE_A]
                .getUserPoint());
        ULine wedgeB = new ULine(wedgePoint, mHandles[WEDGE_BASE_B]
                .getUserPoint());
        ULine cal = new ULine(mHandles[CAL_A_OUT].getUserPoint(),
            mHandles[CAL_B_OUT].getUserPoint());
        UPoint measA = Geometry.crossingPoint(cal, wedgeA);
        UPoint measB = Geometry.crossingPoint(cal, wedgeB);
        return Geometry.distance(measA, measB);
    }

    /**
     * Returns the region occupied by this figure.
     * 
     * @return The bounds of this figure.
     */
    protected Boundary updateBounds()
    {
        Boundary bounds = new Boundary();
        // mLabel is null on a deserialised vernier until restoreToAction, hence the check.
        if (mLabel != null)
        {
            bounds.addShape(mLabel.getLabelBounds());
        }
        // Update all of the handles
        deriveHandles();

        // Update the wedge
        GeneralPath path = new GeneralPath();
        // Handles are derived first, so the wedge and scale-mark bounds use the current primary
        // handle positions.
        DPoint p = mHandles[WEDGE_POINT].getDisplayPoint();
        path.moveTo((float) p.x, (float) p.y);
        p = mHandles[WEDGE_BASE_A].getDisplayPoint();
        path.lineTo((float) p.x, (float) p.y);
        p = mHandles[WEDGE_BASE_B].getDisplayPoint();
        path.lineTo((float) p.x, (float) p.y);
        // Closing the path makes the wedge a triangle from its point through both base corners.
        path.closePath();
        bounds.addShape(path);

        // Update the scale marks
        path = new GeneralPath();
        p = mHandles[CAL_A_OUT].getDisplayPoint();
        path.moveTo((float) p.x, (float) p.y);
        p = mHandles[CAL_A_IN].getDisplayPoint();
        path.lineTo((float) p.x, (float) p.y);
        // A second moveTo starts a separate segment, so the two scale marks are not joined across
        // the gap between the jaws.
        p = mHandles[CAL_B_IN].getDisplayPoint();
        path.moveTo((float) p.x, (float) p.y);
        p = mHandles[CAL_B_OUT].getDisplayPoint();
        path.lineTo((float) p.x, (float) p.y);
        // Stroking turns the two open marks into an outline with the stroke's width.
        bounds.addShape(STROKE_FACTORY.createStrokedShape(path));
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
     * Determine the states of the secondary handles given the primary handles.
     */
    private void deriveHandles()
    {
        // Derive the points for the wedge
        UPoint calRef = mHandles[CAL_REF].getUserPoint();
        // All derived points are laid out relative to the direction from CAL_REF to WEDGE_ADJUST.
        UPoint wedgeAdj = mHandles[WEDGE_ADJUST].getUserPoint();
        double angle = Geometry.angle(calRef, wedgeAdj);
        // In user units, baseRad is 0.1 / 20 = 0.005. The base corners sit 0.005 either side of
        // WEDGE_ADJUST, perpendicular to that direction, giving a base width of 0.01.
        double wedgeLen = 0.1;
        double baseRad = wedgeLen / 20.0;
        mHandles[WEDGE_BASE_A].setUserPoint(Geometry.getPolarPoint(wedgeAdj,
            angle + Figure.RIGHT_ANGLE, baseRad));
        mHandles[WEDGE_BASE_B].setUserPoint(Geometry.getPolarPoint(wedgeAdj,
            angle - Figure.RIGHT_ANGLE, baseRad));
        mHandles[WEDGE_POINT].setUserPoint(Geometry.getPolarPoint(wedgeAdj,
            angle + Math.PI, wedgeLen));

        // Derive the points for the vernier
        double jaws = 0.001;// Size of the gap between the jaws
        // Inner ends are 0.001 either side of CAL_REF and outer ends 0.051 away. Each mark is
        // therefore 0.05 long, with a 0.002 gap between the inner ends.
        mHandles[CAL_A_IN].setUserPoint(Geometry.getPolarPoint(calRef, angle
                + Figure.RIGHT_ANGLE, jaws));
        mHandles[CAL_B_IN].setUserPoint(Geometry.getPolarPoint(calRef, angle
                - Figure.RIGHT_ANGLE, jaws));
        mHandles[CAL_A_OUT].setUserPoint(Geometry.getPolarPoint(calRef, angle
                + Figure.RIGHT_ANGLE, jaws + 0.05));
        mHandles[CAL_B_OUT].setUserPoint(Geometry.getPolarPoint(calRef, angle
                - Figure.RIGHT_ANGLE, jaws + 0.05));

        // Update the label to set it on the other side of the line
        if (mLabel == null)
        {
            return;
        }
        mLabel.setForcedText(Measurements.formatValue(getMeasure(), 1, true));
        // The text is set before the size is read, so the label position fits the new value.
        // getMeasure here relies on the wedge and calibration handles set above.
        DDimension labelSize = new DDimension(mLabel.getLabelSize());
        // The label size is in display units and is converted through the model's scaling so it
        // can serve as a user-space distance.
        UDimension uLabelSize = getDrawingModel().getScaling().iDTransform(
            labelSize);
        // Adding PI reverses the direction, placing the label from WEDGE_ADJUST back towards
        // CAL_REF, at a distance taken from the label's size in user units.
        mHandles[LABEL_POS].setUserPoint(Geometry.getPolarPoint(wedgeAdj, angle
                + Math.PI, Geometry.length(uLabelSize)));
    }
}
