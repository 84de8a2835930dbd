package com.dranora.ortho.overlay;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.Displayable;
import com.dranora.display.api.DrawingModel;
import com.dranora.gui.propertiesdialog.types.BooleanPropertyType;
import com.dranora.gui.propertiesdialog.types.StringPropertyType;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.figure.LineMeterFigure;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.IdenticalPointsException;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.overlay.incremental.FixedIncrementalCreationManager;
import com.dranora.ortho.overlay.incremental.IncrementalCreationManager;
import com.dranora.ortho.toolbar.buttons.displaylistitem.ToolProperties;

import java.awt.event.ActionListener;
import java.awt.geom.Line2D;
import java.io.IOException;
import java.io.OptionalDataException;
import java.util.Observable;

/**
 * A measurement line. The two points of the measure line are specified
 * model-relative. The Handles are managed internally during drawing.
 * 
 *  
 */

public class MeasurementLine extends AbstractTool implements MeterActionListener {

	protected double mLen = 0.0; // Legacy length value, archived but not otherwise used
	
	/**
	 * End bar length.
	 * mBarLen = 0.0 	means end bars are off.
	 * mBarLen = 0.3	means end bars of 0.3 Length are shown
	 */
	protected double mBarLen;
	
    /**
     * These slots are fixed. The label reads slots 0 and 1, the endbar figures read pairs 2/3 and
     * 4/5, and HANDLE_COUNT sizes the array.
     */
    public static final int POINT_1 = 0; // Start point handle
    public static final int POINT_2 = 1; // End point handle
    public static final int BAR_1_A = 2; // Bar1 end handle
    public static final int BAR_1_B = 3; // Bar1 end handle
    public static final int BAR_2_A = 4; // Bar2 end handle
    public static final int BAR_2_B = 5; // Bar2 end handle
    public static final int HANDLE_COUNT = 6; // Handle count

	protected transient LineMeterFigure mLabel; // Label object
	protected String mToolTipText; // Tool tip text

	// ----------------------------------------------------------------------
	/**
	 * Construct a MeasurementLine with a parent model and 2 specified points.
	 * <p>
	 * 
	 * @param pModel
	 *            Parent model
	 * @param pPt1
	 *            Specified point 1
	 * @param pPt2
	 *            Specified point 2
	 * @param pLabelVis
	 *            Is the label visible on creation?
	 */
	public MeasurementLine(DrawingModel pModel, DPoint pPt1, DPoint pPt2, boolean pLabelVis) {
		this(pModel, pPt1, pPt2, null, pLabelVis);
	}

	public MeasurementLine(DrawingModel pModel, DPoint pPt1, DPoint pPt2, String pToolTipText, boolean pLabelVis) {
		super(pModel);
		// The bar length is taken from the feature setting when the line is created. A restore
		// replaces it with the archived 10403 value.
		mBarLen = OVFeatureManager.getEndBarLength(); // Get end bar length

        mToolTipText = pToolTipText; // Save the supplied tool tip, might be null

		mHandles = new Handle[HANDLE_COUNT]; // Create the handles array
        mHandles[POINT_1] = new Handle(pModel, pPt1); // Create the 1st fixed handle
        mHandles[POINT_2] = new Handle(pModel, pPt2); // Create the 2nd fixed handle

        // Create the label (its visibility is set to the supplied value below)
        mLabel = new LineMeterFigure(0, 1, pToolTipText);
        mFigureList.addFigure(mLabel);

        // The endbar slots must be filled before deriveHandles, which calls setUserPoint on them
        // and would throw on a null slot. It also reads POINT_1 and POINT_2, so those come first.
        mHandles[BAR_1_A] = new Handle(pModel);
        mHandles[BAR_1_B] = new Handle(pModel);
        mHandles[BAR_2_A] = new Handle(pModel);
        mHandles[BAR_2_B] = new Handle(pModel);
        deriveHandles(); 	// Derive the positions of the endbar handles

        mHandles[BAR_1_A].setVisible(false); // Endbar handles are invisible
        mHandles[BAR_1_B].setVisible(false);
        mHandles[BAR_2_A].setVisible(false);
        mHandles[BAR_2_B].setVisible(false);

        mFigureList.addFigure(new LineFigure(BAR_1_A, BAR_1_B, true)); // Display endbar 1.
        mFigureList.addFigure(new LineFigure(BAR_2_A, BAR_2_B, true)); // Display endbar 2.
        
        // Only this constructor sets label visibility from a parameter. The UPoint constructors
        // leave the figure's own default.
        mLabel.setMeasuresVisible(pLabelVis);
	}

	public MeasurementLine(DrawingModel pModel, UPoint pPt1, UPoint pPt2) {
		this(pModel, pPt1, pPt2, null);
	}

	public MeasurementLine(DrawingModel pModel, UPoint pPt1, UPoint pPt2, String pToolTipText) {
		super(pModel);
		mBarLen = OVFeatureManager.getEndBarLength(); // Get end bar length

        mToolTipText = pToolTipText; // Save the supplied tool tip, might be null

		mHandles = new Handle[HANDLE_COUNT]; // Create the handles array
        mHandles[POINT_1] = new Handle(pModel, pPt1); // Create the 1st fixed handle
        mHandles[POINT_2] = new Handle(pModel, pPt2); // Create the 2nd fixed handle

        // Create the label
        mLabel = new LineMeterFigure(0, 1, pToolTipText);
        mFigureList.addFigure(mLabel);

        mHandles[BAR_1_A] = new Handle(pModel);
        mHandles[BAR_1_B] = new Handle(pModel);
        mHandles[BAR_2_A] = new Handle(pModel);
        mHandles[BAR_2_B] = new Handle(pModel);
        deriveHandles(); 	// Derive the positions of the endbar handles

        mHandles[BAR_1_A].setVisible(false); // Endbar handles are invisible
        mHandles[BAR_1_B].setVisible(false);
        mHandles[BAR_2_A].setVisible(false);
        mHandles[BAR_2_B].setVisible(false);

        mFigureList.addFigure(new LineFigure(BAR_1_A, BAR_1_B, true)); // Display endbar 1.
        mFigureList.addFigure(new LineFigure(BAR_2_A, BAR_2_B, true)); // Display endbar 2.
	}

	/**
	 * No handles, label or bar length are set here. mBarLen keeps the Java default 0.0 (bars off)
	 * unless the archive supplies 10403, and mLabel stays null until restoreToAction.
	 */
	public MeasurementLine() {
		setProperties(new ToolProperties());
		getProperties().addEntry(ToolProperties.SHOW_METERS,false);
		getProperties().setEntry(ToolProperties.SHOW_METERS, "true", false); // Show Measures default to true
	}
	
	protected IncrementalCreationManager createCreationManager() {
		// A line is created from exactly two points.
		return new FixedIncrementalCreationManager(this,2);
	}

	/**
	 * Save this MeasurementLine's data for archival, along with data from super class
	 */
	public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
		super.saveObjectArchiveData(save);
		save.writeDouble(mLen, MEASUREMENT_LINE_LEN_ARC);// Not used
		save.writeDouble(mBarLen, MEASUREMENT_BAR_LEN_ARC);
		// A null tool tip is not written, so a restored line then keeps mToolTipText null.
		if (mToolTipText != null)
			save.writeSimpleObject(mToolTipText, MEASUREMENT_LINE_TIP_ARC);
	}

	/**
	 * Restore this MeasurementLine object during ToolItem restore
	 */
	public void restoreObjectArchiveData(ObjectRestoreStream restore) throws OptionalDataException, ClassNotFoundException, IOException {
		switch (restore.getClassID()) {
		case MEASUREMENT_LINE_LEN_ARC: // Not used
			// The value is read back only so that a later save writes it out again.
			mLen = restore.readDouble();
			break;
		case MEASUREMENT_LINE_TIP_ARC:	// Tool tip
			mToolTipText = restore.readString();
			break;
		case MEASUREMENT_BAR_LEN_ARC: // Bar length
			mBarLen = restore.readDouble();
			break;			
		default: // Let parents try
			super.restoreObjectArchiveData(restore);
		}
	}

	/**
	 * Return archive key
	 */
	protected int getArchiveKey() {
		return TOOL_MEASUREMENT_LINE_ARC;
	}

	/**
	 * MTLArchivable restore callback, i.e. done after restoring
	 * 
	 */
	public void restoreToAction(Object action) { // Recreate the transient figures

		// Label and endbar figures are transient, so they are rebuilt here, before
		// super.restoreToAction and before re-measuring.
		mLabel = new LineMeterFigure(0, 1, mToolTipText);
		mFigureList.addFigure(mLabel);
		mFigureList.addFigure(new LineFigure(BAR_1_A, BAR_1_B, true)); // Display endbar 1.
		mFigureList.addFigure(new LineFigure(BAR_2_A, BAR_2_B, true)); // Display endbar 2.

		super.restoreToAction(action);
		updateMeasurements();
		updateAnnotation();
	}

	public void updateMeasurements() {
		if (mLabel != null) {
			mLabel.updateValue(mHandles);
		}
	}

	public void addActionListener(ActionListener listener) {
		if (listener == null) // If no specific listener, just use self
			listener = this;
		mLabel.addActionListener(listener);
	}

	public void dispose() {
		MTLDisposable[] gc = { mLabel };
		DisposeUtils.dispose(gc);
		mLabel = null;
		super.dispose(); // Let the super do the rest
	}

	public boolean hasActionListener() {
		return (mLabel.hasActionListener());
	}

	public Displayable.MeasureType getMeasureType() {
		return Displayable.MeasureType.LINEAR_MEASURE_TYPE;
	}

	public double getMeasure() {
		// This is the live distance between the end points in user coordinates. For example, (0,
		// 0) to (3, 4) gives 5.0.
		return Geometry.distance(mHandles[POINT_1].getUserPoint(), mHandles[POINT_2].getUserPoint());
	}
	
	public double getMeasurement() {
		// This returns the archived legacy value, not the current length. Use getMeasure for the
		// live distance.
		return mLen;
	}


	protected Boundary updateBounds() {
		// A new Boundary is built on every call, from display coordinates.
		Boundary bounds = new Boundary();
		DPoint dp = mHandles[POINT_1].getDisplayPoint();
		DPoint dp2 = mHandles[POINT_2].getDisplayPoint();
		Line2D.Double line = new Line2D.Double(dp.x, dp.y, dp2.x, dp2.y);

		if (mLabel != null) {
			bounds.addShape(mLabel.getLabelBounds());
		}
		// The stroked outline is used, so the bounds cover the drawn width even for a horizontal
		// or vertical line.
		bounds.addShape(STROKE_FACTORY.createStrokedShape(line));

		// Endbars, re-derived from the current end points
		deriveHandles();
        // deriveHandles has just moved the endbar handles, so a changed mBarLen takes effect here.
        // With mBarLen 0, each bar shrinks to its end point.
        dp = mHandles[BAR_1_A].getDisplayPoint();
        dp2 = mHandles[BAR_1_B].getDisplayPoint();
		bounds.addShape(new Line2D.Double(dp.x, dp.y, dp2.x, dp2.y));
        dp = mHandles[BAR_2_A].getDisplayPoint();
        dp2 = mHandles[BAR_2_B].getDisplayPoint();
        bounds.addShape(new Line2D.Double(dp.x, dp.y, dp2.x, dp2.y));
		return bounds;
	}

	/**
	 * Update this object from its properties: meter visibility, annotation and endbars.
	 */
	public void updateFromProperties(Observable o, Object arg) {
		super.updateFromProperties(o, arg);
		boolean showmeters = BooleanPropertyType.getValue(getProperties(), ToolProperties.SHOW_METERS);
		if (showmeters != mLabel.getMeasuresVisible()) {
			mLabel.setMeasuresVisible(showmeters);
			setChanged();
		}
		if (updateAnnotation()) {
			setChanged();
		}
		
		boolean showendbars = BooleanPropertyType.getValue(getProperties(), ToolProperties.SHOW_ENDBARS);
		if(showendbars) {
			// Only the values 0 and 0.3 are toggled. Any other length, from the feature setting or
			// an archive, is left as it is by both branches; for example, 0.5 stays 0.5 when
			// SHOW_ENDBARS is false.
			if(mBarLen == 0) {
				mBarLen=0.3;
				setChanged();
			}
		} else if(!showendbars) {
			if(mBarLen == 0.3) {
				// The endbar handles are not moved here. They pick up the new length the next time
				// deriveHandles runs, as in updateBounds.
				mBarLen=0;
				setChanged();
			}
		}
	}
	
	protected boolean updateAnnotation() {
		boolean changed = super.updateAnnotation();
		String label = StringPropertyType.getValue(getProperties(), ToolProperties.LABEL);
		// The annotation is updated only when a LABEL property exists and the label already has
		// text.
		if(label != null && mLabel.getText() != null) {
			if(!mLabel.getAnnotation().equals(label)) {
				mLabel.setAnnotation(label, getView());
				changed = true;
			}
		}
		return changed;
	}

	
	public String getTooltip() {
		return StringPropertyType.getValue(getProperties(), ToolProperties.LABEL);
	}	

	/**
	 * Positions the endbar handles from the two end points (pt1 and pt2).
	 * The endbars are at right angles to the line between pt1 and pt2,
	 * extending mBarLen to either side of each end point.
	 */
	private void deriveHandles() {
		UPoint pt1 = mHandles[POINT_1].getUserPoint();
		UPoint pt2 = mHandles[POINT_2].getUserPoint();
		double angle = 0.0;
		
		try {
			// When both end points are identical, the angle stays 0.0 and the bars are placed as
			// if the line ran at angle 0, instead of the call failing.
			angle = Geometry.angle(pt1, pt2);	// Check for degenerate line
		} catch (IdenticalPointsException e) {
			// Do nothing
		}
		
		double rightAng = Math.PI / 2.0;		// Radians in a right angle
		
		// BAR1, pt1
		mHandles[BAR_1_A].setUserPoint(Geometry.getPolarPoint(pt1, angle + rightAng, mBarLen));
		mHandles[BAR_1_B].setUserPoint(Geometry.getPolarPoint(pt1, angle - rightAng, mBarLen));
		
		// BAR2, pt2
		mHandles[BAR_2_A].setUserPoint(Geometry.getPolarPoint(pt2, angle + rightAng, mBarLen));
		mHandles[BAR_2_B].setUserPoint(Geometry.getPolarPoint(pt2, angle - rightAng, mBarLen));
	}
}
