/*
 * Shows the X-ray of a TemplatingView in a DrawPad and passes overlay requests on to the view's
 * drawing model. The constructor builds the pad, links it to the model and loads the image. The
 * overlay, layer and marker methods all fetch the model through getView(), so they depend on the
 * view held by the superclass and must not be called after dispose has cleared it.
 */
package com.dranora.ortho.gui;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.display.DrawPad;
import com.dranora.display.api.DrawingLayerID;
import com.dranora.display.api.DrawingModel;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.orthopad.ImageDrawPad;
import com.dranora.ortho.overlay.DisplayListItem;
import com.dranora.ortho.overlay.OverlayInserter;
import com.dranora.ortho.series.TemplatingView;

import java.awt.BorderLayout;
import java.awt.print.PrinterJob;

/**
 * Implementation of ViewPanel for handling XRay images
 */
public class XRayPanel extends ViewPanel implements OverlayInserter, MTLDisposable {

    private DrawPad mPad;

    public XRayPanel(TemplatingView view, boolean viewOnly) {
        super(view);
        try {
            // Any failure while building the pad or loading the image is logged and swallowed, so
            // the panel still exists but mPad may be null or show no image.
            initComponents(view, viewOnly);
        } catch (Exception e) {
            Log.reportException(e);
        }
    }

    /**
     * @see com.pellarix.common.env.MTLDisposable#dispose()
     */
    @Override
    public void dispose() {
        // The pad is disposed before the superclass drops the view and removes the child
        // components.
        DisposeUtils.dispose(new MTLDisposable[] { mPad });
        mPad = null;
        super.dispose();
    }

    @Override
    public String getTitle() {
        return getView().getXRay().toString();
    }

    public DrawPad getImageDrawPad() {
        return mPad;
    }

    public final ImageDrawPad getImagePad() {
        // Builds a new ImageDrawPad on the current model on every call; the result is not kept.
        return new ImageDrawPad(getDrawingModel());
    }

    public boolean printPad(PrinterJob printerJob) {
        return false;
    }

    /**
     * @see com.dranora.ortho.overlay.OverlayInserter#addOverlay(com.dranora.display.api.DrawingLayerID,
     *      com.dranora.ortho.overlay.DisplayListItem)
     */
    public void addOverlay(DrawingLayerID layer, DisplayListItem overlayObject) {
        getDrawingModel().addOverlay(layer, overlayObject);
    }

    /**
     * @see com.dranora.ortho.overlay.OverlayInserter#restoreDisplayListProperties()
     */
    public void restoreDisplayListProperties() {
        getDrawingModel().restoreDisplayListProperties();
    }

    /**
     * @see com.dranora.ortho.overlay.OverlayInserter#switchToLayer(com.dranora.display.api.DrawingLayerID)
     */
    public void switchToLayer(DrawingLayerID layerToSwitch) {
        getDrawingModel().toTopLayer(layerToSwitch);
    }

    private DrawingModel getDrawingModel() {
        return getView().getDrawingModel();
    }

    private void initComponents(TemplatingView view, boolean viewOnly) throws Exception {

        // create an image pad to show the xray
        final DrawingModel model = view.getDrawingModel();
        mPad = new DrawPad(view, viewOnly);
        // The model is given the pad before the image is loaded into it.
        model.associatePad(mPad);
        model.loadImage(view.getXRay());
        // put them into one component
        setLayout(new BorderLayout());
        add(mPad, BorderLayout.CENTER);

    }

    public void setMarkers(final TemplatingView view) {
        // Marker values come from the view passed in, but they are applied to the drawing model of
        // this panel's own view.
        getDrawingModel().setMarkers(view.getCurrentXrayViewProjection(), view.getXrayLaterality(),
                view.getSpeciesType());
    }

}
