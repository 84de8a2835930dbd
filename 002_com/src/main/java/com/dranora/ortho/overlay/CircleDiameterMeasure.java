/*
 * Adds a distance meter to the diameter circle so the measured value, a label and a tooltip appear
 * alongside it. Each constructor lets the superclass place the handles and circle figure, then
 * appends a DistanceMeterFigure tied to the endpoint handles. updateFromProperties syncs meter
 * visibility and the annotation label. Archiving adds the tooltip text, and restoreToAction
 * recreates the meter before the superclass restore and then refreshes its value and annotation.
 */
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
import com.dranora.ortho.toolbar.buttons.displaylistitem.ToolProperties;

import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.OptionalDataException;
import java.util.Observable;

public class CircleDiameterMeasure extends CircleDiameter
        implements MeterActionListener {
    /**
     * Passed to each new meter figure and archived so a restored meter gets the same text.
     */
    protected String              mToolTipText;

    /**
     * Transient: restoreToAction recreates it and dispose sets it to null.
     */
    protected transient DistanceMeterFigure mFigure;

    public CircleDiameterMeasure(DrawingModel model, DPoint p1, DPoint p2) {
        this(model, p1, p2, null);
    }

    public CircleDiameterMeasure(DrawingModel model, DPoint p1, DPoint p2, String toolTip) {
        super(model, p1, p2);
        mToolTipText = toolTip;
        // Built with index 0, the POINT_1 slot, and POINT_2; this DPoint path does not call
        // updateLabel, unlike the UPoint constructor.
        mFigure = new DistanceMeterFigure(0, POINT_2, mToolTipText);
        mFigureList.addFigure(mFigure);
    }

    public CircleDiameterMeasure(DrawingModel model, UPoint p1, UPoint p2) {
        this(model, p1, p2, null);
    }

    public CircleDiameterMeasure(DrawingModel model, UPoint p1, UPoint p2, String toolTip) {
        this(model, p1, p2, toolTip, true);
    }

    protected CircleDiameterMeasure(DrawingModel model, UPoint p1, UPoint p2, String toolTip,
                                    boolean dragOnCreate) {
        super(model, p1, p2, dragOnCreate);
        mToolTipText = toolTip;
        mFigure = new DistanceMeterFigure(0, POINT_2, mToolTipText);
        mFigureList.addFigure(mFigure);
        // The superclass constructor has already derived the handles, so the label reads settled
        // positions.
        mFigure.updateLabel(mHandles);
    }

    /**
     * mFigure stays null until restoreToAction.
     */
    public CircleDiameterMeasure() {
    }

    @Override
    public void updateFromProperties(Observable o, Object arg) {
        super.updateFromProperties(o, arg);
        boolean showmeters = BooleanPropertyType.getValue(getProperties(), ToolProperties.SHOW_METERS);
        // setChanged is called only when visibility actually flips.
        if (showmeters != mFigure.getMeasuresVisible()) {
            mFigure.setMeasuresVisible(showmeters);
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
        // The annotation is replaced only when a label is set, the figure has text and the label
        // differs from the current one.
        if (label != null && mFigure.getText() != null && !mFigure.getAnnotation().equals(label)) {
            mFigure.setAnnotation(label, getView());
            changed = true;
        }
        return changed;
    }

    @Override
    public String getTooltip() {
        return StringPropertyType.getValue(getProperties(), ToolProperties.LABEL);
    }

    public void addActionListener(ActionListener listener) {
        if (listener == null) {
            // A null listener registers this tool itself as the meter's listener.
            listener = this;
        }
        mFigure.addActionListener(listener);
    }

    @Override
    public void dispose() {
        // The figure is released and nulled before the superclass dispose; updateMeasurements
        // checks for null, but the other figure accessors do not.
        DisposeUtils.dispose(new MTLDisposable[]{mFigure});
        mFigure = null;
        super.dispose();
    }

    public boolean hasActionListener() {
        return mFigure.hasActionListener();
    }

    public Displayable.MeasureType getMeasureType() {
        return Displayable.MeasureType.LINEAR_MEASURE_TYPE;
    }


    @Override
    public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
        super.saveObjectArchiveData(save);

        save.writeSimpleObject(mToolTipText, CIRCLE_DIAM_MEAS_TEXT_ARC);
    }

    @Override
    protected int getArchiveKey() {
        return TOOL_CIRCLE_DIAMETER_MM_ARC;
    }

    @Override
    public void restoreObjectArchiveData(ObjectRestoreStream restore) throws OptionalDataException, ClassNotFoundException, IOException {
        switch (restore.getClassID()) {
            case CIRCLE_DIAM_MEAS_FORMAT_ARC:
                // Records of this kind are skipped without being read into a field.
                restore.skipKnownObject();
                break;

            case CIRCLE_DIAM_MEAS_TEXT_ARC:
                mToolTipText = restore.readString();
                break;

            default:
                super.restoreObjectArchiveData(restore);
                break;
        }
    }

    @Override
    public void restoreToAction(Object view) {
        // Here the meter joins the figure list before the circle, which the superclass restore
        // then adds.
        mFigure = new DistanceMeterFigure(0, POINT_2, mToolTipText);
        mFigureList.addFigure(mFigure);
        super.restoreToAction(view);
        // Runs after the superclass restore so the value reflects the restored handles.
        updateMeasurements();
        updateAnnotation();

    }

    @Override
    public void updateMeasurements() {
        if (mFigure != null) {
            // The value is read from the current handle positions on each call.
            mFigure.updateValue(mHandles);
        }
    }

    @Override
    protected IncrementalCreationManager createCreationManager() {
        return new FixedIncrementalCreationManager(this, 2);

    }
}
