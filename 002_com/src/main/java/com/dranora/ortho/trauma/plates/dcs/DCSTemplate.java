package com.dranora.ortho.trauma.plates.dcs;

import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.gui.editors.BasicEditor;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.trauma.plates.PlateTemplate;

import java.util.Observable;

/**
 * This class represents a DCS or DHS plate. It notifies the editor to execute a screw placement step after the plate is
 * repositioned.
 */
public class DCSTemplate extends PlateTemplate {

    /**
     * Creates a new DCSTemplate
     *
     * @param inView the TemplatingView being presented
     * @param name   the name of the template
     * @param proto  the Prosthesis that contains this template
     */
    public DCSTemplate(TemplatingView inView, String name, Prosthesis proto) {
        super(inView, name, proto);
        URectangle inImage = getDrawingModel().getDisplayImageArea();
        // Starts at the centre of the display area rotated -90 degrees. This is the opposite turn
        // to RetroPlateTemplate's +90.
        positionFigure(inImage.getCenter(), Math.toRadians(-90.00));
    }

    /**
     * Restores me from a persistent store.
     */
    public DCSTemplate() {
    }

    @Override
    public void endDrag(boolean shiftDown, int hitX, int hitY) {
        super.endDrag(shiftDown, hitX, hitY);

        // After the user has repositioned the plate, we may need a screw placement step.
        BasicEditor editor = getView().getSeries().getCurrentEditor();
        // The editor is refreshed only at the FINISH stage. At any other stage, finishing a drag
        // leaves the editor untouched.
        if (editor.getWorkflowStage() == Series.FINISH) {
            editor.refresh();
        }
    }

    @Override
    public void updateFromProperties(Observable source, Object arg) {
        super.updateFromProperties(source, arg);

        // After the user has repositioned the plate, we may need a screw placement step.
        BasicEditor editor = Series.getCurrentSeries().getCurrentEditor();
        // This applies the same stage check after a properties change. Here the editor comes from
        // the current series, not from this template's view.
        if (editor.getWorkflowStage() == Series.FINISH) {
            editor.refresh();
        }
    }
}
