package com.dranora.ortho.overlay;

import com.dranora.display.api.DrawingLayerID;
import com.dranora.display.api.DrawingModel;
import com.dranora.ortho.figure.DotFigure;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.overlay.incremental.IncrementalCreationManager;
import com.dranora.ortho.overlay.incremental.SingleClickCreationManager;
import com.dranora.ortho.toolbar.buttons.displaylistitem.ToolProperties;

import java.awt.Color;

/**
 * This tool represents a dot in the image. It is used for annotations.
 */
public class AnnotationDot extends AbstractTool {
    /**
     * Transient, so it is null after restore until restoreToAction rebuilds it.
     */
    private transient DotFigure mFig;


	/**
	 * Creates a dot at the given location.
	 * @param   model a model
	 * @param   loc the location of the dot on the image
	 */
	public AnnotationDot(DrawingModel model, DPoint loc) {
		super(model);
		// A single hidden handle holds the dot location.
		mHandles  = new Handle[1];
		mHandles[0] = new Handle(model, loc);
		mHandles[0].setDisplayStyle(Handle.CROSS_HAIR_STYLE);
		mHandles[0].setVisible(false);

		mFig = new DotFigure(0);
		mFigureList.addFigure(mFig);
        // Each call below resets the explicit colour, so the default colour of the last working
        // layer wins.
        for (DrawingLayerID layer : DrawingLayerID.WORKING_LAYERS) {
            addDrawingLayer(layer);
        }
	}

	/**
	 * No-argument constructor; sets default tool properties.
	 */
	public AnnotationDot() {
		setProperties(new ToolProperties());
	}

    /**
     * @return false
     */
    @Override
    public boolean isDragCreatable() {
        return false;
    }

    @Override
    public void addDrawingLayer(DrawingLayerID layer) {
        super.addDrawingLayer(layer);
        DrawingModel model = getDrawingModel();
        // The dot takes the default colour of the layer just added.
        Color color = model.getDefaultColourProvider(layer).getColor();
        setExplicitColor(color);
	}

    @Override
    public void restoreToAction(Object view) {
        super.restoreToAction(view);
        mFig = new DotFigure(0);
		mFigureList.addFigure(mFig);
        // Meter display is switched off on every restore.
        getProperties().setVisible(ToolProperties.SHOW_METERS, false);
	}

    /**
     * @return the bounds
     */
    @Override
    public Boundary getActiveDisplayBounds() {
        // Computed fresh on each call instead of using stored bounds.
        return updateBounds();
	}

    @Override
    public Boundary updateBounds() {
        // An empty boundary before the figure exists.
        if (mFig == null) {
            return new Boundary();
        }

        return mFig.getBounds(mHandles);
    }

    /**
    * @see AbstractTool#getArchiveKey
    * @return the archive key of this tool
    */
    @Override
    protected int getArchiveKey() {
        return TOOL_ANNOTATION_DOT_ARC;
    }

	@Override
	protected IncrementalCreationManager createCreationManager() {
		return new SingleClickCreationManager();
	}
}
