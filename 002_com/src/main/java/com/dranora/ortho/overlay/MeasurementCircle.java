package com.dranora.ortho.overlay;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.Displayable;
import com.dranora.display.api.DrawingModel;
import com.dranora.gui.propertiesdialog.types.BooleanPropertyType;
import com.dranora.gui.propertiesdialog.types.StringPropertyType;
import com.dranora.ortho.figure.DistanceMeterFigure;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.overlay.incremental.FixedIncrementalCreationManager;
import com.dranora.ortho.overlay.incremental.IncrementalCreationManager;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.toolbar.buttons.displaylistitem.ToolProperties;

import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.OptionalDataException;
import java.util.Observable;

/**
 * A measurement circle.
 */

public class MeasurementCircle extends ConstructionCircle implements MeterActionListener {

	protected transient DistanceMeterFigure mFigure; // Label object
	protected String mToolTipText; // Tool tip text

	/**
	 * Construct a MeasurementCircle with a parent model and 3 specified points.
	 * <p>
	 * 
	 * @param pPt1	point 1
	 * @param pPt2	point 2
	 * @param pPt3	point 3
	 * @param pModel
	 */
	public MeasurementCircle(DrawingModel pModel, DPoint pPt1, DPoint pPt2, DPoint pPt3) {
		this(pModel, pPt1, pPt2, pPt3, null);
	}

	/**
	 * Construct a MeasurementCircle with a parent model, 3 specified points and a tool tip.
	 * 
	 * @param pModel
	 *            Parent model
	 * @param pPt1	specified point 1
	 * @param pPt2  specified point 2
	 * @param pPt3	specified point 3
	 * @param pToolTipText	tool tip text, may be null
	 */
	public MeasurementCircle(DrawingModel pModel, DPoint pPt1, DPoint pPt2, DPoint pPt3, String pToolTipText) {

		super(pModel, pPt1, pPt2, pPt3);
		mToolTipText = pToolTipText;
		// The label is built on handle indexes 6 and 7, and updateMeasurements passes it the whole
		// mHandles array.
		mFigure = new DistanceMeterFigure(6, 7, mToolTipText);
		mFigureList.addFigure(mFigure);
	}

	/**
	 * Construct a MeasurementCircle with a parent model and 3 specified points.
	 * 
	 * @param pModel
	 */
	public MeasurementCircle(DrawingModel pModel, UPoint pPt1, UPoint pPt2, UPoint pPt3) {
		this(pModel, pPt1, pPt2, pPt3, null);
	}

	public MeasurementCircle(DrawingModel pModel, UPoint pPt1, UPoint pPt2, UPoint pPt3, String pToolTipText) {
		super(pModel, pPt1, pPt2, pPt3);
		mToolTipText = pToolTipText;
		mFigure = new DistanceMeterFigure(6, 7, mToolTipText);
		mFigureList.addFigure(mFigure);
	}

	/**
	 * mFigure stays null until restoreToAction creates it. Methods other than updateMeasurements
	 * dereference it without a check.
	 */
	public MeasurementCircle() {
		getProperties().addEntry(ToolProperties.SHOW_METERS,false);
		getProperties().setEntry(ToolProperties.SHOW_METERS,"true",false);
	}
	
	protected IncrementalCreationManager createCreationManager() {
		// Interactive creation takes a fixed count of 3, matching the three points the
		// constructors take.
		return new FixedIncrementalCreationManager(this,3);
	}

	public void updateFromProperties(Observable o, Object arg) {
		super.updateFromProperties(o, arg);
		boolean showmeters = BooleanPropertyType.getValue(getProperties(), ToolProperties.SHOW_METERS);
		// setChanged is called only when the visibility really changes.
		if (showmeters != mFigure.getMeasuresVisible()) {
			mFigure.setMeasuresVisible(showmeters);
			setChanged();
		}
		if (updateAnnotation()) {
			setChanged();
		}
	}
	
	protected boolean updateAnnotation() {
		boolean changed = super.updateAnnotation();
		
		String label = StringPropertyType.getValue(getProperties(), ToolProperties.LABEL);
		// The annotation is updated only when a LABEL property exists and the figure already has
		// text.
		if(label != null && mFigure.getText() != null) {
			if(!mFigure.getAnnotation().equals(label)) {
				mFigure.setAnnotation(label, getView());
				changed = true;
			}
		}
		return changed;
	}
	
	public String getTooltip() {
		return StringPropertyType.getValue(getProperties(), ToolProperties.LABEL);
	}

	public void addActionListener(ActionListener listener) {
		if (listener == null) {	// If no specific listener, just use self
			listener = this;
		}
		// The listener is attached to the label figure, not to the circle.
		mFigure.addActionListener(listener);
	}

	public void dispose() {
		MTLDisposable[] gc = { mFigure };
		DisposeUtils.dispose(gc);
		// Once this is null, updateMeasurements does nothing, but the other methods that use
		// mFigure would throw.
		mFigure = null;
		super.dispose(); // Let the super do the rest
	}

	public boolean hasActionListener() {
		return mFigure.hasActionListener();
	}

	public Displayable.MeasureType getMeasureType() {
		return Displayable.MeasureType.LINEAR_MEASURE_TYPE;
	}

	/**
	 * Save this MeasurementCircle's data for archival, along with data from super class
	 */
	public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
		super.saveObjectArchiveData(save);
		// The tool tip is written under ID 10702, which restore reads back into mToolTipText.
		save.writeSimpleObject(mToolTipText, MEASUREMENT_CIRCLE_TEXT_ARC);
	}

	/**
	 * Restore this MeasurementCircle object during ToolItem restore
	 */
	public void restoreObjectArchiveData(ObjectRestoreStream restore) throws OptionalDataException, ClassNotFoundException, IOException {
		switch (restore.getClassID()) {
		// Entries with ID 10701 are read past and dropped.
		case MEASUREMENT_CIRCLE_FORMAT_ARC: // Unused
			restore.skipKnownObject();
			break;
		case MEASUREMENT_CIRCLE_TEXT_ARC:	// Tool tip
			mToolTipText = restore.readString();
			break;
		default: // Let parents try
			super.restoreObjectArchiveData(restore);
		}
	}

	/**
	 * Return archive key
	 */
	protected int getArchiveKey() {
		// Kept distinct from the angle key (20116) and the line key (20117).
		return TOOL_MEASUREMENT_CIRCLE_ARC;
	}

	/*
	 * MTLArchivable restore callback, i.e. done after restoring
	 * 
	 */
	public void restoreToAction(Object action) {	// Recreate the transient label

		// The label is rebuilt from mToolTipText, so the restored tool tip must already be read
		// before this runs. The figure is added before super.restoreToAction and before
		// re-measuring.
		mFigure = new DistanceMeterFigure(6, 7, mToolTipText);
		mFigureList.addFigure(mFigure);
		super.restoreToAction(action);
		updateMeasurements();
		updateAnnotation();
	}

	public void updateMeasurements() {
		if (mFigure != null) {
			mFigure.updateValue(mHandles);
		}
	}
	
	protected Boundary updateBounds() {
		Boundary bounds = super.updateBounds();
		TemplatingView pView = getView();
		// Without a view, or when either the figure or the view hides measures, the bounds come
		// only from the superclass and leave out the label.
		if(pView != null) {
			if (mFigure.getMeasuresVisible() && pView.getMeasuresVisible()) {
				bounds.addShape(mFigure.getLabelBounds());
			}
		}
		return bounds;
	}
}
