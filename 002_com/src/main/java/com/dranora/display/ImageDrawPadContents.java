package com.dranora.display;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.display.api.DrawingLayerID;
import com.dranora.display.api.DrawingModel;
import com.dranora.display.api.RescaleListener;
import com.dranora.display.api.Scaling;
import com.dranora.display.api.ZoomManagerInterface;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.DRectangle;
import com.dranora.ortho.geometry.UDimension;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.preferences.OVPrefColourProvider;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.series.MedicalImage;
import com.dranora.ortho.series.ProcedureData;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.WorkflowStage;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.TreeMap;

import javax.swing.JLayeredPane;
import javax.swing.RepaintManager;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * This panel is a container for the actual X-Ray image and the Graphical
 * overlays.
 */
public class ImageDrawPadContents extends JLayeredPane implements Scrollable, MTLDisposable
{
	// Layer IDs for the panels that make up this component.
	private static final Integer IMAGE_LAYER = new Integer(30);
	private static final Integer REGIONS_LAYER = new Integer(60);	// Not currently used
	private static final Integer MESSAGES_LAYER = new Integer(90);
	private static final Integer DRAWING_BACK_LAYER = new Integer(100);
	private static final Integer DRAWING_FRONT_LAYER = new Integer(500);

	/**
	 * Divider for scaling line thickness to output image size, may need
	 * finessing.
	 */
	private static final float THRESHOLD_FOR_THICKER_LINES = 500.0f;

	// Variables to do with font resizing for printout
	private static transient double mFontRatioPixels = -1;
	/**
	 * With 0 no font ratio applies, so export falls back to the zoom-based factor unless a
	 * property gives a positive value.
	 */
	private static transient double DEFAULT_FONT_RATIO = 0;
	
	private static final transient String FONT_RATIO_SYSTEM_KEY = "output_font_ratio_px";
	/**
	 * Checked only when the plain system property is absent.
	 */
	private static final transient String FONT_RATIO_JNLP_KEY = "jnlp." + FONT_RATIO_SYSTEM_KEY;
	
	
	/**
	 * Map of all the panels that can be selected by the user and compose
	 * this panel. The key to each panel is a DrawingLayerID instance that
	 * identifies the panel.
	 */
	private transient TreeMap<DrawingLayerID,VectorPanel> mUserSelectableLayersMap;

	/** Reference to the panel on which the X-Ray image is drawn */
	protected ImagePanel mImageLayer;

	/**
	 * Reference to the panel that shows a brief summary of the procedure and
	 * implant size details of the image
	 */
	protected MessagesPanel mMessagesLayer;

	/**
	 * Reference to panel that shows the scale marks around the X-Ray image
	 * edge. This panel is also the home to the auto-scale algorithm.
	 */
	protected ScalePanel mScaleLayer;

	/**
	 * Reference to the panel where graphical measurements work is done on the
	 * image.
	 */
	protected WorkspacePanel mWorkspacePanel;

	/**
	 * Reference to the manager that renders text tooltips
	 */
	protected OVToolTipManager mToolTipManager = new OVToolTipManager(this);

    /**
     * The most recent click position, in image units.
     * Set to null if there are no recent clicks.
     */
    private UPoint mRecentClick;

    /** Remembered mouse position on the viewport */
	private int mScrollStartX;
	private int mScrollStartY;
	
	/** Where the viewport was when the drag started */
	private int mPortLeft;
	private int mPortTop;
	
	/**
	 * Reference to (user) window/leveling controller. The controller lets the
	 * user change the image appearance by moving the mouse up and down over the
	 * workspace.
	 */
	private WindowLevelingController mWindowLevelingController;
	
	/** Reference to the model held by the DrawPad holding this holder */
	private transient DrawingModel mDrawingModel;
	
	/**
	 * Reference to the zoom manager (initialised once per instance)
	 */
	private transient ZoomManager mZoomManager;
	
	/** Reference to the workspace class (initialised once per instance) */
	private transient Workspace mWorkspace;
	
	/** Size of the output image while it is being built, otherwise null */
	private transient Dimension tBufferedImageSize;
	
    /**
     * Reference to owning DrawPad.
     */
    private transient DrawPad mParent;
    
    /**
     * Current mouse position - for indicator lines etc. Normally
     * set by repeated calls to {@link #rememberCursorLoc(int, int)}
     */
    private transient int mCursorX;
    private transient int mCursorY;
    
    /**
     * Initializes all fields, places all panels, and adds the panels to this
     * component.
     * 
     * @param parent
     *            The owning DrawPad
     * @param view
     *            The templating view passed on to the scale panel
     * @param viewOnly
     *            Whether the drawing panels are view-only
     */
	public ImageDrawPadContents(DrawPad parent, TemplatingView view, boolean viewOnly)
    {
        mParent = parent;
        // Four IDs map to the same workspace panel, while the scale panel has its own entry.
        mUserSelectableLayersMap = new TreeMap<DrawingLayerID,VectorPanel>();
        // Goes through super because the overridden setLayout() rejects any non-null manager.
        super.setLayout(new ImageDrawPadContentsLayout());
 
        // Images...
        mImageLayer = new ImagePanel(Color.BLACK, this, parent);
        // Needs the image layer, so it is created after it.
        mZoomManager = new ZoomManager(mParent, mImageLayer);
        mMessagesLayer = new MessagesPanel();
        // Now the drawings...
        mScaleLayer = new ScalePanel(view, viewOnly);
        mUserSelectableLayersMap.put(DrawingLayerID.SCALING_ID, mScaleLayer);
        mWorkspacePanel = new WorkspacePanel(viewOnly);
        mWorkspacePanel.addLayer(DrawingLayerID.MEASURING_ID);
        mWorkspacePanel.addLayer(DrawingLayerID.TEMPLATING_ID);
        mWorkspacePanel.addLayer(DrawingLayerID.REDUCTION_ID);
        mWorkspacePanel.addLayer(DrawingLayerID.POST_OP_ID);
        mUserSelectableLayersMap.put(DrawingLayerID.MEASURING_ID, mWorkspacePanel);
        mUserSelectableLayersMap.put(DrawingLayerID.TEMPLATING_ID, mWorkspacePanel);
        mUserSelectableLayersMap.put(DrawingLayerID.REDUCTION_ID, mWorkspacePanel);
        mUserSelectableLayersMap.put(DrawingLayerID.POST_OP_ID, mWorkspacePanel);
        
        // Higher JLayeredPane layers paint above lower ones: image 30, messages 90, drawings 100,
        // and the top panel raised to 500.
        add(mImageLayer, IMAGE_LAYER);
        add(mMessagesLayer, MESSAGES_LAYER);
        add(mScaleLayer, DRAWING_BACK_LAYER);
        add(mWorkspacePanel, DRAWING_BACK_LAYER);

    }

	/**
	 * This method should only be called once to set up the drawing model
	 * 
	 * @param model
	 * 
	 * @throws IllegalStateException if the model has already been set
	 */
	public void setDrawingModel(DrawingModel model){
		if (mDrawingModel != null)
			throw new IllegalStateException("A model was already associated with this GUI pad");
		
		// Assigned before the panels and toTopLayer() use it, because getDrawingModel() throws
		// while it is null.
		mDrawingModel = model;
		mImageLayer.setDrawingModel(mDrawingModel);
		mMessagesLayer.setDrawingModel(mDrawingModel, mParent);
		// Created only here, so winLevelTo() does nothing until a model is set.
		mWindowLevelingController = new WindowLevelingController(mDrawingModel.getXRay().getImageDetails());		
		// The workspace panel appears once for each ID it serves, so it is given the model four
		// times.
		Iterator<VectorPanel> mapValues = mUserSelectableLayersMap.values().iterator();
		while (mapValues.hasNext())
		{
			mapValues.next().setDrawingModel(mDrawingModel, mParent);
		}
		
		// Default is to bring the scale layer to the front
		toTopLayer(DrawingLayerID.SCALING_ID, new DrawingLayerID[] {DrawingLayerID.SCALING_ID});
	}
	
	/** 
	 * Returns the reference to the drawing model held by this component
	 * 
	 * @throws IllegalStateException if the model is null
	 */
	public DrawingModel getDrawingModel () {
		if (mDrawingModel == null)
			throw new IllegalStateException("No model has been associated with this GUI pad");
		
		return mDrawingModel;
	}
	
	public void showTip(String text, int mouseX, int mouseY)
	{
		mToolTipManager.showTip(text, mouseX, mouseY);
	}

	public void hitTip(int mouseX, int mouseY)
	{
		mToolTipManager.hitTip(mouseX, mouseY);
	}

	public void hideTip()
	{
		mToolTipManager.hideTip();
	}

	/**
	 * Specifically disables setting the contents' layout, an action carried
	 * out internally by this class.
	 * 
	 * @param mgr
	 *            The desired layout manager.
	 * @throws IllegalStateException
	 *             Upon any attempt to set a non-null layout.
	 */
	public void setLayout(LayoutManager mgr)
	{
		// Only null is accepted from outside.
		if (mgr == null)
			super.setLayout(null);
		else
			throw new IllegalStateException("Layout manager set internally. Do not set from outside!");
	}
	
	/**
	 * Gets the name of this drawing panel (mirroring the name of the 
	 * "owning" drawing model)
	 */
	public String getName(){
		return getDrawingModel().getName();
	}
	
	/**
	 * Returns the scale layer of the GUI component's model (short-cut to the same, 
	 * defined here to keep client code simple)
	 * 
	 * @return The scale layer's panel.
	 */
	public ScalePanel getScalePanel()
	{
		return (ScalePanel) getLayerPanel(DrawingLayerID.SCALING_ID);
	}

    /**
     * Sets the most recent click position, which is used to centre the view
     * at the click position.
     * <p>
     * If <code>clickPosition</code> is <code>null</code> no recent click is
     * remembered. In this case the DrawPad is centered at the centre of the
     * image when {@link #recentClickCentered()} is called.
     * 
     * @param clickPosition
     *            The recent click position, in display coordinates.
     */
    public void setRecentClick(DPoint clickPosition)
    {
        if (clickPosition == null) {
            mRecentClick = null;
        } else {
        	Scaling scaling = getDrawingModel().getScaling();
        	// Kept in image units through the inverse transform and turned back into display
        	// coordinates by getClickPointD(), so the point still holds after the scaling is
        	// rebuilt.
        	mRecentClick = scaling.iTransform(clickPosition);
        }
    }
    
	/**
	 * Returns the image layer of the GUI component.
	 * 
	 * @return The image panel.
	 */
	public ImagePanel getImageLayer()
	{
		return mImageLayer;
	}

	/**
	 * Returns the image area in the units of the image "database"
	 * @return The image area starting at the origin
	 */
	public URectangle getDisplayImageArea()
	{
		UDimension size = getWorkspace().getImageSizeU();
		return new URectangle(0, 0, size.width, size.height);
	}
	
	/**
	 * Returns the area occupied by the displayed image in the current specific
	 * coordinate system units
	 */
	public DRectangle getDisplayImageAreaD()
	{
		return mZoomManager.getDisplayImageAreaD();
	}
	
	/**
	 * Gets any given panel corresponding to a user-selectable layer of this
	 * component's model, or the messages panel for the messaging layer.
	 * 
	 * @param layerID
	 *            The ID of the panel to return.
	 * @return The associated <code>VectorPanel</code> instance.
	 */
	public VectorPanel getLayerPanel(DrawingLayerID layerID)
	{
		VectorPanel panel = mUserSelectableLayersMap.get(layerID);
		// Messaging has no map entry and falls back to the messages layer; other unknown IDs
		// return null.
		if (panel == null && layerID == DrawingLayerID.MESSAGING_ID)
			return mMessagesLayer;
		return panel;
	}
	
	/**
	 * Adds a listener for notifications when scales are changed for this
	 * component (short-cut to the same, defined here to keep client code
	 * simple).
	 * 
	 * @param listener
	 *            The listener to add
	 */
	public void addRescaleListener(RescaleListener listener)
	{
		ScalePanel scalePanel = getScalePanel();
		if (scalePanel != null)
			scalePanel.addRescaleListener(listener);
	}
	
	/**
	 * Removes a listener for notifications when scales are changed for this
	 * component (short-cut to the same, defined here to keep client code
	 * simple)
	 * 
	 * @param listener
	 *            The listener to remove
	 */
	public void removeRescaleListener(RescaleListener listener)
	{
		ScalePanel scalePanel = getScalePanel();
		if (scalePanel != null)
			scalePanel.removeRescaleListener(listener);
	}
	
	/**
	 * Gets the top layer of this DrawPad contents (this is used to show which
	 * panel has the focus)
	 */
	public DrawingLayerID getTopLayer(){
		return getDrawingModel().getTopLayer(); 
	}


	/**
	 * Moves the specified layer to the top of the visual hierarchy, registers
	 * it as the top layer with the model, shows it if it is among the visible
	 * layers and gives it the focus.
	 * 
	 * @param topLayer
	 *            The identifier of the layer to move to front.
	 * @param visibleLayers
	 *            An array of the identifiers of all the layers to be set
	 *            visible.
	 */
	public void toTopLayer(DrawingLayerID topLayer, DrawingLayerID[] visibleLayers)
	{
		// Sets the image and the messages layers at their respective levels, if
		// they are at
		// a different level than that. It is generally expected that this will
		// be necessary
		// up to a single time (i.e., ever, given that those levels are typically
		// maintained).
		if (getLayer(mImageLayer) != IMAGE_LAYER.intValue())
		{
			setLayer(mImageLayer, IMAGE_LAYER.intValue());
		}
		if (getLayer(mMessagesLayer) != MESSAGES_LAYER.intValue())
		{
			setLayer(mMessagesLayer, MESSAGES_LAYER.intValue());
		}

		// Keep the model's top layer in step with the panel
		DrawingModel model = getDrawingModel();
		model.toTopLayer(topLayer);

		// TODO is that REALLY the best way to get a drawing panel for an id? - various methods in this class do it!
		VectorPanel topPanel = mParent.getLayerPanel(topLayer);
		if( topPanel != null )
		{
			// Makes the specified layer visible if included in <code>visibleLayers</code>, invisible if
			// not.
			// Crudely search visible layers for the top layer to trigger showing (there should not normally be too many of them).
			boolean found = false;
			for (int l = 0; l < visibleLayers.length; l++)
			{
				if (visibleLayers[l] == topLayer)
				{
					found = true;
					break;
				}
			}
			topPanel.setVisible(found);
			
			// Moves specified layer to top of display hierarchy
			setLayer(topPanel, DRAWING_FRONT_LAYER.intValue());
		}
		
		updateScaleLayerTooltips();
		// Comes last because setPanelFocus() reads the top layer that the model was just given.
		setPanelFocus();
	}

	public void updateScaleLayerTooltips() {
		getScalePanel().updateTooltip();
	}
	
	/**
	 * Tells us whether the drawing has been zoomed to fit the window
	 * @return true if in size-to-fit mode
	 */
	public final boolean inSizeToFitMode()
	{
		return mZoomManager.isSizeToFit();
	}

	public int getScrollableUnitIncrement(Rectangle visRect, int orientation, int direction)
	{
		int currPos = 0;
		if (orientation == SwingConstants.HORIZONTAL)
		{
			currPos = visRect.x;
		}
		else
		{
			currPos = visRect.y;
		}
		// The unit scroll step is always 20 pixels.
		return 20;
	}

	public int getScrollableBlockIncrement(Rectangle visRect, int orientation, int direction)
	{
		if (orientation == SwingConstants.HORIZONTAL)
		{
			// Block scrolling keeps 20 pixels of the previous view in sight.
			return visRect.width - 20;
		}
		else
		{
			return visRect.height - 20;
		}
	}

	public Dimension getPreferredScrollableViewportSize()
	{
		return getPreferredSize();
	}

	public boolean getScrollableTracksViewportHeight()
	{
		// False keeps the contents' own size, so scrollbars appear when it is larger than the
		// viewport.
		return false;
	}

	public boolean getScrollableTracksViewportWidth()
	{
		return false;
	}
	
	/** 
	 * Drags the view with the mouse.
	 * 
	 * @param initialise Flag to set the origin for drag 
	 * @param x Viewpoint x now
	 * @param y Viewpoint y now
	 */
	public void scrollTo(boolean initialise, int x, int y){
		Point ref = mParent.getViewportRef();
		// A call with initialise true must come first; otherwise the drag origin fields still hold
		// 0 or an older drag.
		if ( initialise ){
			// Set drag origin
			mScrollStartX = x; 
			mScrollStartY = y;
			mPortLeft = ref.x;
			mPortTop = ref.y;
		} else {
			// Effect drag from origin to latest point
			int deltaX = x - mScrollStartX;
			int deltaY = y - mScrollStartY;
			deltaX = deltaX - ref.x + mPortLeft;
			deltaY = deltaY - ref.y + mPortTop;
			DRectangle viewSize = getViewportRectD(true);
			// To move the visible image, the coords of the view rect must
			// change the other way
			int left = mPortLeft - deltaX;
			int top = mPortTop - deltaY;
			Rectangle screenArea = new Rectangle(left, top, (int)viewSize.getWidth()-1, (int)viewSize.getHeight()-1);
			scrollRectToVisible(screenArea);
		}
	}
	
	/**
	 * Returns a reference to the window leveling controller.
	 * 
	 * @return The window leveling controller instance associated with the GUI component.
	 */
	public WindowLevelingController getWindowLevelingController()
	{
		return mWindowLevelingController;
	}
	
    /**
     * Change window & level.
     * 
     * @param initialise
     *            Flag to set the origin for the drag
     * @param x
     *            Viewpoint x-position
     * @param y
     *            Viewpoint y-position
     */
    public void winLevelTo(boolean initialise, int x, int y)
    {
        // Null before a model is set and after dispose().
        if (mWindowLevelingController != null) {
            if (initialise) {
                mWindowLevelingController.initialise(new Point(x, y));
            } else {
                // Effect drag from origin to latest point
                DRectangle viewSize = getViewportRectD(true);
                mWindowLevelingController.update(viewSize, new Point(x, y));
                repaint();
            }
        }
    }
	
	/**
	 * Switches the output calibration of the image on or off
	 */
	public void applyOutputCalibration(boolean apply){
		MedicalImage imgD = mDrawingModel.getXRay().getImageDetails();
		imgD.applyOutputCalibration(apply);
	}
	
	/**
	 * Provides a way to clients to force this panel to redraw the contained
	 * image. This is useful after adjusting display intensities in the
	 * workspace, for example.
	 * 
	 */
	public void forceRefresh()
	{
		if ( mImageLayer != null )
			mImageLayer.forceRefresh();
	}
	
	/**
	 * Ensure drawing panel has the focus (to receive keyboard events)
	 */
	private void setPanelFocus(){
		// Drop the focus on the top layer
		if (mDrawingModel != null)
		{
			DrawingLayerID top = mDrawingModel.getTopLayer();
            VectorPanel theFocusPanel = getLayerPanel(top);
            if (theFocusPanel != null) {
                theFocusPanel.requestFocus();
            }
		}
		
	}
	
	public Dimension getImageSizePix(){
		return mDrawingModel.getImageSizeInPixels();
	}
	
	/**
	 * Lazy getter for the workspace, which can only be built once the image
	 * size in pixels is known
	 * @return The workspace
	 */
	public Workspace getWorkspace()
	{
		// Built on first use, because it needs the image size in pixels.
		if (mWorkspace == null)
		{
			mWorkspace = new Workspace(this);
		}
		return mWorkspace;
	}

	/**
	 * Short cut to get scaling
	 */
	public Scaling getScaling(){
		return getDrawingModel().getScaling();
	}
	
    /**
     * Scrolls so that the most recent click is located at the centre of the
     * display. In size-to-fit mode the click point is just scrolled into view;
     * without a recent click the view returns to the top left corner.
     */
    protected void recentClickCentered()
    {
        if (inSizeToFitMode()) {
        	DPoint point = getClickPointD();
			// Only scrolls a 1 x 1 rectangle at the click into view, so the point is not centred.
			scrollRectToVisible(new Rectangle((int)point.x, (int)point.y, 1, 1));
            // TODO Try to get some centering here
        } else if (mRecentClick == null) {
			// Without a recent move, returns to the top left corner of the
			// screen.
			scrollRectToVisible(new Rectangle());
		} else {
			// Gets the size of the viewport
			
			DRectangle viewSize = getViewportRectD(true);
			int w = (int)viewSize.getWidth();
			int h = (int)viewSize.getHeight();
			
			DPoint point = getClickPointD();
            // Calculate upper-left position to place viewport at such that
            // click point appears at its centre.
			int x1 = (int)point.x - w / 2;
			int y1 = (int)point.y - h / 2;
            // Ensures viewport rectangle upper-left positions are not negative. 
            // If so, rebases at 0.
			if (x1 < 0)		x1 = 0;
			if (y1 < 0)		y1 = 0;
			
			// Given the position of the viewport, makes sure it does not extrude the content size. If so, decreases the size of the viewport rectangle. 
			DRectangle imgSize = mDrawingModel.getDisplayImageAreaD();
			// Shrinks the rectangle so it stays inside the image. For example, image width 1200,
			// x1 700 and w 600 give w 500.
			if (x1 + w > imgSize.getWidth())		w = (int)imgSize.getWidth() - x1;
			if (y1 + h > imgSize.getHeight())		h = (int)imgSize.getHeight() - y1;
			
			Rectangle screenArea = new Rectangle(x1, y1, w, h);

			// Scrolls rectangle into view
			scrollRectToVisible(screenArea);
		}
    }

	public final DRectangle getViewportRectD(boolean scrollbars)
	{
		return mParent.getViewportRectD(scrollbars);
	}

	/**
	 * Applies a zoom of value selected from the zoom options provided. Either
	 * just rebuilds the image layer, or revalidates and repaints and then
	 * rebuilds the scaling.
	 * 
	 * @return The effective zoom after the change
	 */
	public double zoomContents(double zoomParameter, boolean noPaint)
	{
		setPanelFocus();
		
		// Let the zoom manager do its work
		mZoomManager.setZoom(zoomParameter);
		// Then find out what the actual zoom currently is
		double newZoom = mZoomManager.getEffectiveZoom();
		
		// The export path rebuilds the image at pixel size without repainting; the caller rebuilds
		// the scaling itself.
		if (noPaint)
		{
			Dimension size = mDrawingModel.getImageSizeInPixels();
			// Passes the image size to the image panel so that it can fetch
			// an appropriately-sized scaled image.
			mImageLayer.rebuild(size);
		} else
		{
			revalidate();
			mImageLayer.repaint();
			// Build the scaling for this zoom factor
			mDrawingModel.rebuildScaling(null, mParent);
		}

		return newZoom;
	}

	/**
	 * Revalidates the image layer as well as this component.
	 */
	@Override
	public void revalidate()
	{
		// The image layer is revalidated before this component.
		mImageLayer.revalidate();
		super.revalidate();
	}

	/* (non-Javadoc)
	 * @see com.pellarix.common.env.MTLDisposable#dispose()
	 */
	public void dispose(){
		DisposeUtils.dispose(new MTLDisposable[]{mImageLayer, mMessagesLayer, mScaleLayer, mWorkspacePanel, mWindowLevelingController,
				mToolTipManager, mZoomManager, mWorkspace});
		mImageLayer = null;
		mWorkspacePanel = null;
		mScaleLayer = null;
		mMessagesLayer = null;
		mWindowLevelingController = null;
		mToolTipManager = null;
		mZoomManager = null;
		mWorkspace = null;
		
		DisposeUtils.disposeMapValues(mUserSelectableLayersMap);
		DisposeUtils.clearMap(mUserSelectableLayersMap);
		mUserSelectableLayersMap = null;
		
		// After this, getDrawingModel() throws.
		mDrawingModel = null;
		mRecentClick = null;
		mParent = null;
		
		removeAll();
		
	}

	/**
	 * Refreshes the current zoom, optionally rebuilding the workspace first
	 */
	public void refreshZoom(boolean refreshWorkspace)
	{
		if (refreshWorkspace)
			getWorkspace().rebuildWorkspace();
		
		boolean sizeToFit = inSizeToFitMode();
		if (sizeToFit)
			zoomContents(-310.0, false);
		else
			zoomContents(mZoomManager.getEffectiveZoom(), false);
		
		repaint();
		
	}
	
	/**
	 * Returns the size of the output image used for export to DICOM or PNG,
	 * or null when no output image is being built
	 * @return The output image size
	 */
	public Dimension getBufferedImageSize()
	{
		return tBufferedImageSize;
	}
	
	/**
	 * Tells all the vector panels the required font resize factor for subsequent output
	 * @param factor
	 */
	public void resizePanelFonts(double factor)
	{
		mScaleLayer.setFontResizeFactor(factor);
		mMessagesLayer.setFontResizeFactor(factor);
		mWorkspacePanel.setFontResizeFactor(factor);
	}


	/**
	 * Overridden to draw the root lines and the tooltip.
	 */
	@Override
	protected void paintChildren(Graphics g)
	{
		// Children first, then indicator lines, then the tooltip, so each draws over the last.
		super.paintChildren(g);
        drawRoots(g);
		mToolTipManager.renderToolTip((Graphics2D) g);
	}

	/**
	 * Gets the font ratio specified as a JVM system property, or 
	 * the value specified as a JNLP property, in that order. The value is
	 * retrieved lazily, only once.
	 * 
	 * @return	The font size, in pixels, specified for external output.
	 */
	private static final double getFontRatioPixels()
	{
		// -1 marks a value not yet read. The default is stored before parsing, so the properties
		// are read once even when parsing fails.
		if (mFontRatioPixels == -1)
		{
			// This sets the same default up front whatever happens
			mFontRatioPixels = DEFAULT_FONT_RATIO;
			String fontRatioString = System.getProperty(FONT_RATIO_SYSTEM_KEY);
			if (fontRatioString == null)
				fontRatioString = System.getProperty(FONT_RATIO_JNLP_KEY);
			
			if (fontRatioString != null)
			{
				Double doubleValue;
				try
				{
					// A non-numeric property throws and is caught below, leaving the default.
					doubleValue = Double.valueOf(fontRatioString);
					if (doubleValue != null)
						mFontRatioPixels = doubleValue.doubleValue();
				} catch (Exception ex)
				{
					// Do nothing, just use default
				}
			}
		}
		return mFontRatioPixels;
	}
	
	/**
	 * Constructs an scaled updated version of the current drawing panel in a
	 * form suitable for output, e.g. print or saving. The returned image is 
	 * pixel-based and fully described by the dimension value of
	 * tBufferedImageSize
	 * <p>
	 * It features an exact copy graphical elements needed for output.
	 */
	public BufferedImage createBufferedImage(boolean autoSave)
	{
		DPoint tempOrigin;
		Image src;

		boolean zoomed = false;
		double zoomPercent = 100.0d;
		BufferedImage outputImage = null;
		// Graphics of the output image that all layers are drawn into
		Graphics g = null;
		try
		{
			double resizeFactor = 1;
			// If we have a font pixel spec, use that to work out the font
			// resize ratio
			double fontRatio = getFontRatioPixels();
			if (fontRatio > 0.0)
			{
				double resizeFontRatio;
				// Then work out a factor for the vector graphics
				double fullWidth = mDrawingModel.getFullImageSize().width;
				double fullHeight = mDrawingModel.getFullImageSize().height;
				double dominantSide = (fullWidth > fullHeight? fullWidth: fullHeight);
				// Fonts are scaled to the longer full-image side. For example, 3000 / 30 = 100.
				resizeFontRatio = dominantSide / fontRatio;
				resizeFactor = resizeFontRatio;

				zoomPercent = mZoomManager.getEffectiveZoom();
			} else
			{
				zoomPercent = mZoomManager.getEffectiveZoom();
				// Factor undoes the screen zoom for line weights. For example, 50% zoom gives 100
				// / 50 = 2.0.
				resizeFactor = 100 / zoomPercent;
			}
			// Now change the lineweights from screen value to the 100% value
			// but just once there
			resizePanelFonts(resizeFactor);
			
			// Now we can apply the needed zoom for the external output
			if (zoomPercent != 100.0d)
			{
				zoomContents(100.0d, true);
				zoomed = true;
			}
			
			// and then build the scaling for the new zoom factor.
			mDrawingModel.rebuildScaling(mDrawingModel.getImageSizeInPixels(),
					mParent);	
			
			// A little convoluted but necessary to determine whether if must
			// show reduction and measuring lines
			// dependent also on procedure
			boolean savingDicomBW = OVFeatureManager.getExportImageFormat(autoSave).equalsIgnoreCase(
					"DICOM");
			boolean procHasTemplating = false;
			// A single procedure that offers templating is enough to set the flag.
			Iterator<ProcedureData> procedureDataIterator = Series.getCurrentSeries().getProcedureList().iterator();
			while (procedureDataIterator.hasNext())
			{
				ProcedureData procedureData = procedureDataIterator.next();
				Procedure procedure = procedureData.getUserSelection().getProcedure();				
				// Do any of the procedures have templating? Checked against
				// the procedure only here
				if (procedure.isPanelAppropriate(WorkflowStage.TEMPLATING))
					procHasTemplating = true;
			}

			// No templating to show if the templating layer has no visible content
			if (procHasTemplating && !getDrawingModel().hasVisibleContent(DrawingLayerID.TEMPLATING_ID))
				procHasTemplating = false;

			// Double buffering and output calibration are off only for the export; the finally
			// block turns both back on.
			disableDoubleBuffering();
			applyOutputCalibration(false);
			
			DRectangle imageBox = getDisplayImageAreaD();
			DRectangle workspace = getWorkspace().getWorkspaceRectD(imageBox);
			// The output covers the whole workspace rectangle, and tempOrigin places the image
			// inside it. For example, image at (100, 50) and workspace at (0, 0) put the image at
			// (100, 50).
			tBufferedImageSize = new Dimension((int) workspace.getWidth(), (int) workspace.getHeight());
			tempOrigin = new DPoint((int) (imageBox.getX() - workspace.getX()),
					(int) (imageBox.getY() - workspace.getY()));
			// Undone by restoreImageOrigin() in the finally block.
			mImageLayer.setTemporaryImageOrigin(tempOrigin);
			outputImage = new BufferedImage(tBufferedImageSize.width, tBufferedImageSize.height, BufferedImage.TYPE_INT_RGB);
			
			g = outputImage.getGraphics();
			src = mImageLayer.getImage();
			// Adjustments for image panel are undone by
			// restoreImageOrigin()
			g.drawImage(src, (int) tempOrigin.getX(), (int) tempOrigin.getY(), null);
			// Line width grows with the longer output side. For example, 3000 x 2400 gives 3000 /
			// 500 = 6.0.
			float lineWidth = Math.max((float) tBufferedImageSize.width, (float) tBufferedImageSize.height)
					/ THRESHOLD_FOR_THICKER_LINES;

			// MESSAGES
			paintVectorPanel(g, DrawingLayerID.MESSAGING_ID, lineWidth, savingDicomBW);
			
			mImageLayer.drawSubRegions(g, new DRectangle(0, 0, tBufferedImageSize.width, tBufferedImageSize.height));
			// TEMPLATING
			paintVectorPanel(g, DrawingLayerID.TEMPLATING_ID, lineWidth, savingDicomBW);
			
			DrawingLayerID layerID = getDrawingModel().getTopLayer();
			
			// Force in the reduction and measuring lines if editing or
			// saving with no templating.
			if ((!autoSave && ((layerID == DrawingLayerID.REDUCTION_ID || layerID == DrawingLayerID.MEASURING_ID
					|| layerID == DrawingLayerID.SCALING_ID)))
					|| (autoSave && !procHasTemplating))
			{
				paintVectorPanel(g, DrawingLayerID.REDUCTION_ID, lineWidth, savingDicomBW);
			}
			// MEASURING
			// Don't show measuring lines while reducing
			if ((!autoSave && (layerID == DrawingLayerID.MEASURING_ID || layerID == DrawingLayerID.SCALING_ID))
					|| (autoSave && !procHasTemplating))
			{
				paintVectorPanel(g, DrawingLayerID.MEASURING_ID, lineWidth, savingDicomBW);
			}

			// SCALING
			if ((!autoSave && layerID == DrawingLayerID.SCALING_ID))
			{
				paintVectorPanel(g, DrawingLayerID.SCALING_ID, lineWidth, savingDicomBW);
			}
		} finally
		{
			// Restore everything to the way it was before
			if (g != null)
				try{ g.dispose();}catch(Exception e){}
			mImageLayer.restoreImageOrigin();
			if (zoomed)
				zoomContents(zoomPercent, false);
			resizePanelFonts(1);
			enableDoubleBuffering();
			applyOutputCalibration(true);
			mDrawingModel.rebuildScaling(null,
					mParent);
			// Back to null so getBufferedImageSize() reports that no build is in progress.
			tBufferedImageSize = null;

		}
		// Reinstate the on-screen image
		forceRefresh();
	
		return outputImage;
	}

	/**
	 * Invert the on-screen and print image and return whether it is a negative
	 * image now
	 */
	public boolean invertImage()
	{
		MedicalImage image = mDrawingModel.getXRay().getImageDetails();
		boolean ret = image.invertImage();
		// Redraws with the inverted image without rebuilding the workspace.
		refreshZoom(false);
		return ret;
	}

	public ZoomManagerInterface getZoomManager()
	{
		return mZoomManager;
	}

    public void rememberCursorLoc(int cursorX, int cursorY)
    {
        mCursorX = cursorX;
        mCursorY = cursorY;
        DPoint[] roots = mDrawingModel.getIndicatorRoots();
        // Repaints only when at least one root exists; otherwise the cursor position is just
        // stored.
        if (roots != null) {
            for (int i=0; i<roots.length; i++) {
                if (roots[i] != null) {
                    // Repaint so the indicator lines follow the cursor
                    repaint();
                    return;
                }
            }
        }
    }

    private void drawRoots(Graphics g)
    {
        // Colour is restored so the tooltip painted next is not drawn in green.
        Color saved = g.getColor();
        DPoint[] roots = mDrawingModel.getIndicatorRoots();
        // Draw a line from each root to the cursor
        if (roots != null) {
            g.setColor(Color.GREEN);
            for (int i=0; i<roots.length; i++) {
                if (roots[i] != null)
                    g.drawLine((int)roots[i].x, (int)roots[i].y, mCursorX, mCursorY);
            }
        }
        g.setColor(saved);
    }
	
    private void disableDoubleBuffering()
    {
        RepaintManager currentManager = RepaintManager.currentManager(this);
        currentManager.setDoubleBufferingEnabled(false);
    }

    private void enableDoubleBuffering()
    {
        RepaintManager currentManager = RepaintManager.currentManager(this);
        currentManager.setDoubleBufferingEnabled(true);
    }

    private void paintVectorPanel(Graphics g, DrawingLayerID layerID, float lineWidth, boolean savingDicomBW)
    {
        VectorPanel vectorPanel = getLayerPanel(layerID);
        // Saving mode is on only while the panel paints into the output.
        vectorPanel.setSavingMode(true);
        float standardLineWidth = vectorPanel.getStandardLineWidth();
        // Line width is never below 1 pixel or the panel's own standard width. For example, a
        // 400-pixel output gives 400 / 500 = 0.8, which is raised to at least 1.
        if (lineWidth < Math.max(1.0f, standardLineWidth)) {
            lineWidth = Math.max(1.0f, standardLineWidth);
        }
        // Exporting templating image choice inherited from general colour drawings export in general prefs
        // However, exporting in DICOM makes it mandatory to use B/W, independently of any other choices
        if (!savingDicomBW && OVPrefColourProvider.isExportDrawingInColor()) {
            vectorPanel.setStandardLineWidth(lineWidth);
            g.setColor(OVPreferences.getLayerColor(layerID));
        } else {
            // The external line thickness multiplier applies only in the white branch.
            vectorPanel.setStandardLineWidth(lineWidth * OVFeatureManager.getExternalLineThicknessMultiplier());
            g.setColor(Color.WHITE);
        }
        // Paints the panel and its children straight into the output graphics rather than through
        // the normal Swing paint path.
        vectorPanel.paintComponent(g);
        vectorPanel.paintChildren(g);
        // Puts back the width saved before painting so on-screen drawing keeps its screen weight;
        // saving mode is switched off last.
        vectorPanel.setStandardLineWidth(standardLineWidth);
        vectorPanel.setSavingMode(false);
    }
    /**
     * Returns the most recent click point in display coordinates, or the
     * centre of the displayed image if there is no recent click.
     * 
     * @see #recentClickCentered()
     */
    private DPoint getClickPointD()
    {
        DPoint retVal;

        UDimension imgRectU = getWorkspace().getImageSizeU();
        DRectangle imgRectD = getDisplayImageAreaD();

        /* needed to convert between system space */
        double u2d = imgRectD.getWidth() / imgRectU.width;

        if (mRecentClick == null) {
            // With no recent click the centre of the displayed image area is used instead.
            double xD = imgRectD.getX() + imgRectD.getWidth() / 2;
            double yD = imgRectD.getY() + imgRectD.getHeight() / 2;

            retVal = new DPoint(xD, yD);
        } else {
            double xD = mRecentClick.getX() * u2d + imgRectD.getX();
            // Image units count y upward from the bottom of the image while display y grows
            // downward, so y is flipped. For example, with image area top 0, height 800, u2d 4 and
            // a click at y=100, the result is 800 - 400 = 400.
            double yD = imgRectD.getY() + imgRectD.getHeight() - mRecentClick.getY() * u2d;
            retVal = new DPoint(xD, yD);
        }
        return retVal;
    }
}
