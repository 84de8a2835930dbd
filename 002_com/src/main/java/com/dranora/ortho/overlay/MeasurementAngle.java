package com.dranora.ortho.overlay;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.Displayable;
import com.dranora.display.api.DrawingModel;
import com.dranora.gui.propertiesdialog.types.BooleanPropertyType;
import com.dranora.gui.propertiesdialog.types.StringPropertyType;
import com.dranora.ortho.figure.AngleMeterFigure;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.toolbar.buttons.displaylistitem.ToolProperties;

import java.awt.event.ActionListener;
import java.awt.geom.Arc2D;
import java.io.IOException;
import java.io.OptionalDataException;
import java.util.Observable;

/*
 *  A measurement angle.
 */

public class MeasurementAngle extends ConstructionAngle implements MeterActionListener {

	protected transient AngleMeterFigure mAngleLabel; //Label object

	/**
	 * Construct a MeasurementAngle with a parent model and 3 specified points:
	 * the end of the first arm, the crossing point and the end of the second arm.
	 * @param pModel
	 */
	public MeasurementAngle(DrawingModel pModel, DPoint line1Pt1, DPoint line1Pt2, DPoint line2Pt2) {
		this(pModel, line1Pt1, line1Pt2, line2Pt2, null);
	}

	public MeasurementAngle(DrawingModel pModel, DPoint line1Pt1, DPoint line1Pt2, DPoint line2Pt2, String toolTip) {
		super(pModel, line1Pt1, line1Pt2, line2Pt2);
		// The label measures handles 0, 1 and 2: the first arm end, the crossing point and the
		// second arm end.
		mAngleLabel=new AngleMeterFigure(0,1,2);
		mFigureList.addFigure(mAngleLabel);
		// This constructor registers the angle itself as a listener on its label.
		mAngleLabel.addActionListener(this);
	}

	public MeasurementAngle(DrawingModel pModel, UPoint line1Pt1, UPoint line1Pt2, UPoint line2Pt2) {
		this(pModel, line1Pt1, line1Pt2, line2Pt2, null);
	}

	public MeasurementAngle(DrawingModel pModel, UPoint line1Pt1, UPoint line1Pt2, UPoint line2Pt2, String toolTip) {
		super(pModel, line1Pt1, line1Pt2, line2Pt2);
		mAngleLabel = new AngleMeterFigure(0,1,2);
		mFigureList.addFigure(mAngleLabel);
		// Adds the SHOW_METERS entry and sets it to "true", as the no-arg constructor also does.
		getProperties().addEntry(ToolProperties.SHOW_METERS,false);
		getProperties().setEntry(ToolProperties.SHOW_METERS,"true",false);
	}

	/**
	 * mAngleLabel stays null here until restoreToAction creates it. updateBounds,
	 * addActionListener and hasActionListener dereference it, so they must not run before then.
	 */
	public MeasurementAngle() {
		getProperties().addEntry(ToolProperties.SHOW_METERS,false);
		getProperties().setEntry(ToolProperties.SHOW_METERS,"true",false);
	}

	/*
	 *  Allow this object to be created by dragging in the view?
	 */
	public boolean isDragCreatable() {
		return (true);
	}

	@Override
	public void updateFromProperties(Observable o, Object arg) {
		super.updateFromProperties(o, arg);
		boolean showmeters = BooleanPropertyType.getValue(getProperties(), ToolProperties.SHOW_METERS);
		// setChanged is called only when the visibility really changes, so an update that changes
		// nothing leaves the item unchanged.
		if (mAngleLabel.getMeasuresVisible() != showmeters) {
			mAngleLabel.setMeasuresVisible(showmeters);
			setChanged();
		}
		if (updateAnnotation()) {
			setChanged();
		}
	}

	@Override
	protected boolean updateAnnotation() {
		boolean changed = super.updateAnnotation();

		String label = StringPropertyType.getValue(getProperties(), ToolProperties.LABEL);
		// The annotation is updated only when a LABEL property exists and the figure already has
		// text.
		if(label != null && mAngleLabel.getText() != null) {
			if(!mAngleLabel.getAnnotation().equals(label)) {
				mAngleLabel.setAnnotation(label, getView());
				changed = true;
			}
		}
		return changed;
	}

	public String getTooltip() {
		return StringPropertyType.getValue(getProperties(), ToolProperties.LABEL);
	}

	/*
	 *  Save this angle's data for archival, along with data from super class
	 */
	public void saveObjectArchiveData(ObjectArchiveStream save)
			throws IOException, ClassNotFoundException {
		super.saveObjectArchiveData(save);
	}

	/*
	 * Return archive key
	 */
	protected int getArchiveKey() {
		// Kept distinct from the other measurement keys: 20117 for the line and 20120 for the
		// circle.
		return TOOL_MEASUREMENT_ANGLE_ARC;
	}

	/*
	 *  Restore this angle object during ToolItem restore
	 */
	public void restoreObjectArchiveData(ObjectRestoreStream restore)
			throws OptionalDataException, ClassNotFoundException, IOException {
		switch (restore.getClassID()) {
		// Entries with ID 10601 are read past and their contents dropped. Every other ID goes to
		// the superclass.
		case MEASUREMENT_ANGLE_FORMAT_ARC:
			// Unused
			restore.skipKnownObject();
			break;
		default: // Let parents try
			super.restoreObjectArchiveData(restore);
		}
	}

	/*
	 * MTLArchivable restore callback, i.e. done after restoring
	 * 
	 */
	public void restoreToAction(Object archIntention) {
		// The label is transient, so it is not restored. It must exist before
		// super.restoreToAction and the re-measure below.
		mAngleLabel = new AngleMeterFigure(0,1,2); // Recreate the transient label
		mFigureList.addFigure(mAngleLabel);
		super.restoreToAction(archIntention);
		updateMeasurements(); // Re-measure after all points set
		updateAnnotation();
	}

	public void updateMeasurements() {
		// The label is null after dispose and after the no-arg constructor, so this method quietly
		// does nothing in either state.
		if (mAngleLabel != null) {
			mAngleLabel.updateValue(mHandles);
		}
	}

	protected Boundary updateBounds() {
		Boundary boundary = super.updateBounds();
		// The bounds box is centred on the crossing handle 1. For example, radius 20 at (100, 50)
		// gives a 40 x 40 frame with its corner at (80, 30).
		double arcRadius = mAngleLabel.getMaxRadius();
		double arcDiam = arcRadius * 2;
		double startAngle = mAngleLabel.getAngleStart();
		double angle = mAngleLabel.getAngle();
		DPoint cross = mHandles[1].getDisplayPoint();
		// PIE closes the arc back to its centre, so the bounds cover the whole wedge and not just
		// the curve.
		Arc2D.Double arc = new Arc2D.Double(cross.x - arcRadius, cross.y - arcRadius, arcDiam, arcDiam, startAngle, angle, Arc2D.PIE);
		// Extend boundary to include angle arc
		boundary.addShape(arc);
		return boundary;
	}

	public void addActionListener(ActionListener listener) {
		// A null listener means this item listens to its own label.
		if (listener == null)	// If no specific listener, just use self
			listener = this;
		mAngleLabel.addActionListener(listener);
	}

	public void dispose() {
		MTLDisposable[] gc = { mAngleLabel };
		DisposeUtils.dispose(gc);
		// After this, updateMeasurements does nothing, but hasActionListener, updateBounds and
		// addActionListener would throw.
		mAngleLabel = null;
		super.dispose();	// Let the super do the rest
	}

	public boolean hasActionListener() {
		return (mAngleLabel.hasActionListener());
	}

	public Displayable.MeasureType getMeasureType() {
		return Displayable.MeasureType.ANGLE_MEASURE_TYPE;
	}
}
