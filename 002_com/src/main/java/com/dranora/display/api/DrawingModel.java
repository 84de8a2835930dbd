package com.dranora.display.api;

import com.pellarix.common.env.MTLDisposable;
import com.dranora.display.DrawPad;
import com.dranora.display.model.ImageStatusProducer;
import com.dranora.display.model.colour.ColourProvider;
import com.dranora.env.typelists.DisplayOrder;
import com.dranora.env.typelists.ImageLaterality;
import com.dranora.env.typelists.Species;
import com.dranora.env.typelists.XrayView;
import com.dranora.image.ImageProcessor;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.geometry.DDimension;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.DRectangle;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.ProsthesisTemplate;
import com.dranora.ortho.overlay.incremental.IncrementalCreationManager;
import com.dranora.ortho.series.KeyLocations;
import com.dranora.ortho.series.WorkflowStage;
import com.dranora.ortho.series.XRay;
import com.dranora.ortho.wizard.Wizard;
import com.dranora.region.Region;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.util.Iterator;
import java.util.List;
import java.util.Observer;

/**
 * A class implementing this interface contains everything required to drawing and to manage the content. The drawing it self can be done on a instance
 * of a VectorPad implementation.
 *
 */

public interface DrawingModel extends ImageStatusProducer, DranoRaArchivable, MTLDisposable
{

	/**
	 * Interface fields are implicitly static final. A constant like this is compiled into the code
	 * that uses it, so changing it requires recompiling those callers.
	 */
	public static final int DIAGNOSTIC_DISPLAY_HISTOGRAM = 3001;

	public abstract void dispose();

	public Scaling getScaling();

	/**
	 * Get a scale from two dimensional user space to distances, it is ratio between number of pixels in user space and number of cm in the real world.
	 * 
	 * @return a scale from two dimensional user space units to distances.
	 */
	public double getCentimeterU();

	/**
	 * Rebuilds UserSpace, sets image resolution and also recalculates all measurements.
	 * 
	 * @param implantSize (could be null) size of implant used for rescaling.
	 * @param padRequestingRebuild (could be null) pad for which scaling is to be recalculated.
	 */
	public void rebuildScaling(Dimension implantSize, DrawPad padRequestingRebuild);

	/**
	 * This is subcase of rebuildScaling.
	 */
	public void reScale();

	/**
	 * Sets display model as calibrated or not.
	 */
	public void setCalibrated(boolean calibrated);

	/**
	 * @return whether the image of this drawing model is calibrated.
	 */
	boolean isCalibrated();

	/**
	 * Restores and correctly sets any non persisted properties of displayables on this list.
	 */
	public void restoreDisplayListProperties();

	public void loadImage(XRay xRay);

	/**
	 * 
	 * @return list of all displayable on this drawing model
	 */
	public List<Displayable> collectAllDisplayListItems();

	public Displayable getSelectedItem();

	public void pasteItem(Displayable item, double shift);

	public void addItem(Displayable item);

	public ActionListener getDefaultActionListener();

	public DisplayablesList getTemplatingDisplayList();

	/**
	 * Sets markers on this drawing model according parameters.
	 * 
	 * @param view the x-ray view
	 * @param laterality Left/Right
	 * @param speciesType the species
	 */
	public void setMarkers(XrayView view, ImageLaterality laterality, Species speciesType);

	/**
	 * Method is used to inform drawing model, that there was a hit, this drawing model is on the top of the z-order at this point, and the hit was
	 * processed.
	 */
	public void gotHit();

	/**
	 * @param overlayLayerID layer ID of overlay
	 * @param overlay overlay to add
	 */
	public void addOverlay(DrawingLayerID overlayLayerID, Displayable overlay);

	/**
	 * Remove overlay with given ID
	 * 
	 * @param overlayLayerID layer ID of overlay to remove
	 * @param overlay overlay to remove
	 */
	public void removeOverlay(DrawingLayerID overlayLayerID, Displayable overlay);

	public void requestFocus();

	public void flipImage(boolean vertical, boolean horizontal, boolean rotate90);

	/**
	 * A convenience method to add a Region to the regions controlled by this drawing model
	 */
	public void addRegion(Region region);

	/**
	 * A convenience method to remove a Region from the regions controlled by this drawing model
	 */
	public void removeRegion(Region region);

	public void changeRegionDisplayOrder(Region region, DisplayOrder order);

	public boolean invertImage();

	public ULine getFlipAxis();

	public Graphics2D getGraphicsContext();

	public DDimension getDrawingPanelSize();

	public URectangle getDrawingPanelUBoundary();

	public DRectangle getDisplayImageAreaD();

	public URectangle getDisplayImageArea();

	public Rectangle getVisibleArea();

	public KeyLocations.Location getKeyLocation(String string, UPoint uPoint);

	public void initialiseKeyLocation(String string, UPoint uPoint);

	public boolean hasOwnResolution();

	public KeyLocations.Location getKeyLocation(String keyLocation);

	public boolean isKeyLocationSet(String key);

	/**
	 * Registration is keyed by observer and key location, while unregistering takes only the
	 * observer.
	 */
	public void registerInterestInKeyLocation(Observer observer, String keyLocation);

	public void unregisterInterestInKeyLocation(Observer observer);

	/**
	 * @return boolean <code>true</code> if we are in the middle of a save to image output, <code>false</code> otherwise.
	 */
	public boolean weAreSaving();

	/**
	 * @param b <code>true</code> if we are in the middle of a save to image output, <code>false</code> otherwise.
	 */
	public void setSavingMode(boolean b);

	/**
	 * Determines if this drawing model has a wizard in the process of creating something and so needs to receive mouseMoved and mouseDragged
	 * <code>MouseEvent</code> even if the previous click was not within the display imageArea.
	 * 
	 * @return <code>true</code> if a wizard currently exists on this drawing model that is measuring, <code>false</code> otherwise.
	 */
	public boolean isWizardMeasuringActive();

	public void addWizard(Wizard w);

	/**
	 * To be called by a Wizard that wants to be deleted. Allows this drawing model to move it to a new displaymodel if required.
	 * 
	 * @param wizard
	 * @param stage
	 */
	public void transferWizard(Wizard wizard, WorkflowStage stage);

	public void removeWizard(Wizard w);

	public void removeDisplayable(Displayable displayedObject);

	public boolean hasVisibleContent();

	public void repaint();

	public DrawingLayerID getTopLayer();

	/**
	 * NO_LAYER_ID is only a placeholder, so pass a real layer here.
	 */
	public void toTopLayer(DrawingLayerID id);

	public DisplayCallbackHandler getView();

	public void userInput(int keyCode, InputEvent e, boolean keyDown);

	/**
	 * Takes integer coordinates.
	 */
	public Cursor checkCursor(int x, int y, boolean modifiersDown);

	/**
	 * Updates all measurements on this drawing model that are dependent on the specified dependency Displayable.
	 * 
	 * @param pivot
	 */
	public void updateAllMeasurements(Displayable pivot);

	public boolean contains(Displayable displayedObject);

	/**
	 * @param template
	 */
	public ProsthesisTemplate[] getTemplatesForProsthesis(Prosthesis template);

	public void associatePad(DrawPad pad);

	public XRay getXRay();

	public Dimension getImageSizeInPixels();

	public Dimension getFullImageSize();

	public ImageProcessor getImageProcessor(Region region);

	public List<Region> getRegions();

	public void setDefaultActionListener(ActionListener al, DrawingLayerID id, Displayable.MeasureType type);

	/**
	 * Determines whether the displayable is at the bottom of the drawing order.
	 * 
	 * @param dis
	 */
	public boolean isBottom(Displayable dis);

	public boolean isTop(Displayable dis);

	/**
	 * Changes the draw order of a displayable within the display list
	 * 
	 * @param displayable
	 * @param order
	 */
	public void changeDisplayOrder(Displayable displayable, DisplayOrder order);

	public InternalDisplayablesList getLayerList(DrawingLayerID id);

	public DrawingLayerID[] getSupportedLayers();

	public void clearMoved(DrawingLayerID layerID);

	/**
	 * Returns the default colour provider associated with the given layer of this drawing model.
	 */
	public ColourProvider getDefaultColourProvider(DrawingLayerID layerID);

	/**
	 * Returns an iterator over the displayables of the given layer of this model.
	 */
	public Iterator<Displayable> getDisplayblesIterator(DrawingLayerID layerID);

	/**
	 * Associates a manager with this drawingModel enabling it to be notified of incremental creation events.
	 * 
	 * @param creationManager
	 */
	public void registerManagerWithMonitors(IncrementalCreationManager creationManager);

	/**
	 * Associates a monitor with this drawingModel enabling it to be notified of incremental creation events.
	 * 
	 * @param monitor
	 */
	public void addIncrementalCreationMonitor(IncrementalCreationMonitor monitor);

	public String getName();

	/**
	 * The per-layer overload; the no-argument one covers the whole model.
	 */
	public boolean hasVisibleContent(DrawingLayerID layerID);

	/**
	 * Repaints only the given region; the no-argument overload repaints everything.
	 */
	public void repaint(Rectangle repaintRegion);

	/**
	 * @param displayedScale The image resolution in the drawModel
	 */
	public void setResolution(Double displayedScale);


	public void setFontResizeFactor(double ratio);

	public void killIndicatorRoots();

	public DPoint[] getIndicatorRoots();

	public void setIndicatorRoots(DPoint[] rootCoords);


	public DrawPad getPad();

	public void stopIncrementalCreation();

	public void rotateByKey(int keyCode);

	public void deleteSelection();
	
	 /**
	  * Deltas are ints, so a selection cannot be moved by a fractional amount through this call.
	  */
	 public void moveSelection(int deltaX, int deltaY);
	 
	 public void postRestore();

}
