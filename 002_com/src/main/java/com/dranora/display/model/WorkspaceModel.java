package com.dranora.display.model;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.DrawPad;
import com.dranora.display.api.DisplayCallbackHandler;
import com.dranora.display.api.Displayable;
import com.dranora.display.api.DisplayablesList;
import com.dranora.display.api.DrawingLayerID;
import com.dranora.display.api.DrawingModel;
import com.dranora.display.api.IncrementalCreationMonitor;
import com.dranora.display.api.InternalDisplayablesList;
import com.dranora.display.api.Scaling;
import com.dranora.display.model.colour.ColourProvider;
import com.dranora.env.OVAutoObservable;
import com.dranora.env.OVObservable;
import com.dranora.env.typelists.CompassDirection;
import com.dranora.env.typelists.DisplayOrder;
import com.dranora.env.typelists.ImageLaterality;
import com.dranora.env.typelists.Species;
import com.dranora.env.typelists.XrayView;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.image.ImageProcessor;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.geometry.DDimension;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.DRectangle;
import com.dranora.ortho.geometry.MDimension;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.gui.TimePassing;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.ProsthesisTemplate;
import com.dranora.ortho.orthopad.ScalingModel;
import com.dranora.ortho.overlay.AnatomicMarker;
import com.dranora.ortho.overlay.ClinicalUseMarker;
import com.dranora.ortho.overlay.DisplayListItem;
import com.dranora.ortho.overlay.incremental.IncrementalCreationManager;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.series.KeyLocations;
import com.dranora.ortho.series.MedicalImage;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.WorkflowStage;
import com.dranora.ortho.series.XRay;
import com.dranora.ortho.wizard.Wizard;
import com.dranora.region.Region;
import com.dranora.region.controller.ImageRegionController;
import com.dranora.region.version1.EditableImageRegion;
import com.dranora.region.version1.PastedEditableImageRegion;
import com.dranora.util.DebugUtils;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.io.IOException;
import java.io.OptionalDataException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import javax.swing.JFrame;

/**
 * The WorkspaceModel is the embodiment of the logical / physical content of
 * the roster.  It does NOT encapsulate user-actions or appearance.
 */
public class WorkspaceModel implements DrawingModel, Observer
{
    

    /** For model change notification */
    private final OVObservable mModelChangeNotifier = new OVAutoObservable( getClass() );

    /** To convert between image-coords (living in units of mm) to user-coords */
    private MillimeterSpaceManager mUserSpaceManager;

    /** An interface to the drawing pad. */
    private transient DisplayCallbackHandler mCallbackHandler;

    /** Image management manager */
    private ImageManager    mImageManager;

    /** Handles keyboard and mouse input, and repaints the pad, restoring it */
    private BasicDisplayController mDisplayController;
    /** Singular/individual Location of key parts of the image for action controllers to refer to */
    private KeyLocations    mKeyLocations;

    /** image size in pixels and is-calibrated cache */
    private transient DisplaySpaceManager mDisplaySpaceManager;

    /** This indicates if we have an own image resolution in mm per pixel */
    private boolean mHasOwnResolution;
    
    /** The physical extent of the 'displayed' image in mm. */
    private transient MDimension mImageSizeMM;

    /**
     * Cached rectangle specifying size of image at full resolution, i.e. no 
     * sub-sampling.
     */
    private transient Dimension mDisplayableFullSizeImage;

    /** This is a temporary storage to the initial set of indicator points. */
    private transient DPoint        mIndicatorRoots[];
    
    /** Flag which states when the object is in saving mode */
    private transient boolean               mWeAreSaving;

    /** An array of independent incremental creation monitors */
    private transient List<IncrementalCreationMonitor>  mIncrementalCreationMonitors;
    
    /** The set of observers for image-status */
    private Set<ImageStatusObserver> mImageErrorObservers; 
    
    /** For overall calibration in series Setup, only. */
    private boolean mCalibrated;

    /**
     * Construct and configure the model.
     */
    public WorkspaceModel( DisplayCallbackHandler view, boolean viewOnly )
    {        
        // The no-argument constructor builds the monitor and observer collections and a first
        // image manager. init then replaces that image manager and builds the display controller,
        // the space managers and the layers.
        this();
        init( view );
        // Key locations are only created on this path. A model built with the no-argument
        // constructor gets them in restoreToAction.
        mKeyLocations        = new KeyLocations( this );
    }

    /**
     * This leaves the view, display controller, space managers and key locations null. They come
     * from init or from restoreObjectArchiveData and restoreToAction, and until then getPad and
     * the controller-forwarding methods fail.
     */
    public WorkspaceModel()
    {
        mIncrementalCreationMonitors = new ArrayList<IncrementalCreationMonitor>();
        mImageErrorObservers = new HashSet<ImageStatusObserver>();
        mImageManager = new BasicImageManager( this );
        // The monitor is added at construction, so every manager later passed to
        // registerManagerWithMonitors also reports to the help observer.
        addIncrementalCreationMonitor( new IncrementalCreationObserverForwarder( Help.getObserver() ) );

    }

    /**
     * Configures the model on creation.
     */
    private void init( DisplayCallbackHandler view )
    {
        mCallbackHandler        = view;
        mDisplayController           = new BasicDisplayController( this );
        mDisplayController.addLayer( DrawingLayerID.SCALING_ID );
        mDisplayController.addLayer( DrawingLayerID.REDUCTION_ID );
        mDisplayController.addLayer( DrawingLayerID.MEASURING_ID );
        mDisplayController.addLayer( DrawingLayerID.TEMPLATING_ID );
        mDisplayController.addLayer( DrawingLayerID.POST_OP_ID );
        mDisplayController.addLayer( DrawingLayerID.MESSAGING_ID );
        mUserSpaceManager       = new MillimeterSpaceManager( );
        mImageManager           = new BasicImageManager( this );
        mDisplaySpaceManager    = new DisplaySpaceManager( );
        mWeAreSaving            = false;
    }
    
    /**
     * Dispose
     */
    public void dispose()
    {
        // The null checks in getXRay, removeRegion and unregisterInterestInKeyLocation let those
        // calls run after dispose. Methods that forward straight to the display controller or
        // image manager do not. The view handler is kept.
        DisposeUtils.dispose( new MTLDisposable[] { mKeyLocations, mUserSpaceManager, mDisplaySpaceManager, mImageManager, mDisplayController, mModelChangeNotifier } );
        DisposeUtils.clearCollection( mImageErrorObservers );
        DisposeUtils.clearCollection( mIncrementalCreationMonitors );
        this.mIncrementalCreationMonitors = null;
        this.mKeyLocations = null;
        this.mImageErrorObservers = null;
        this.mUserSpaceManager = null;
        this.mDisplaySpaceManager = null;
        this.mImageManager = null;
        this.mDisplayController = null;
        this.mCalibrated = false;
    }

	public final Scaling getScaling()
	{
		final XRay xray  = this.getXRay();
		return ( xray == null ? null : xray.getScaling() );
	}

    /**
     * Obtain a double representing the number of usr-coordinate units which
     * makes 1 cm.
     */
    public double getCentimeterU()
    {
    	double cm = 0d;
    	final Scaling scaling = this.getScaling();
    	if ( scaling != null )
    	{
    		cm = scaling.mmToUsr( 10d );
    	}
    	return cm;
    }
    
    /**
     * Constructs a scaling for the recent display size
     */
    public void rebuildScaling( final Dimension explicit_pad_size, final DrawPad pad )
    {
		// This requires a loaded x-ray. getScaling returns null without one, and the next line
		// would then fail.
		final Scaling scale = this.getScaling();
		scale.setExplicitPadSize( explicit_pad_size );
	    final MDimension sizeMM = mImageSizeMM;
	    // Only a positive mm size is passed on. The 0x0 size left by a quick-and-dirty load, or a
	    // null size before any load, leaves the scaling's size as it was.
	    if( ( sizeMM != null ) && ( sizeMM.width > 0 ) && ( sizeMM.height > 0 ) )
	    {
	    	scale.setImageSizeMM( sizeMM );
	    }

  		final DRectangle imageBox = pad.getDisplayImageAreaD();
			
		DebugUtils.println( DranoRaDebugControl.ZOOM, "WorkspaceModel.rebuildScaling(explicitSize=" + explicit_pad_size + ") imgBox=" + imageBox + ", imageMM=" + sizeMM );

		if ( ( imageBox.getWidth() > 0 ) && ( imageBox.getHeight() > 0 ) )
		{
			// With an explicit pad size the image box is moved to the origin. The transform then
			// places the image at the top-left of that size instead of where it sits on the live
			// pad.
			if ( explicit_pad_size != null )
			{
				imageBox.setX(0d);
				imageBox.setY(0d);
			}
			scale.setImageTransform( imageBox );

			// Centring on the recent click happens only for the live pad, not for an explicit
			// size.
			if ( explicit_pad_size == null )
			{
				this.sendRecentClickCenteredToObservers();
			}
			this.sendRedrawRulersToObservers();
		}
		// This runs even when the image box is empty and the transform was left unchanged.
		this.reScale();
    }
    
    public final void reScale()
    {
	    mDisplayController.reScale();
    }

	/**
	 * Set status of bulk calibration
	 * @param calibrated
	 */
	public final void setCalibrated( final boolean calibrated )
	{
		this.mCalibrated = calibrated;
	}

    /**
     * Check status of bulk calibration
     * @return calibration status
     */
    public final boolean isCalibrated()
    {
        return ( this.mCalibrated );
    }

    /**
     * If the Scaling is a ScalingModel it is returned, else null
     * @return ScalingModel or null
     */
    public final ScalingModel getScalingModel()
    {
    	final Scaling s = this.getScaling();
    	if (s instanceof ScalingModel)
    	{
    		return (ScalingModel) s;
    	}
    	return null;
    }
    
    public final DRectangle getDisplayImageAreaD()
    {
    	return this.getPad().getDisplayImageAreaD();
    }
    
    /**
     * Obtain the default action listener from the error-observers
     */
    public final ActionListener getDefaultActionListener()
    {
    	// The first non-null listener in HashSet iteration order wins. If several observers supply
    	// a listener, the choice is unspecified. The result is null when none supplies one.
    	ActionListener listener = null;
    	for( Iterator<ImageStatusObserver> i = mImageErrorObservers.iterator(); i.hasNext(); )
		{
			final ImageStatusObserver observer = i.next();
			listener = observer.getDefaultActionListener();
			if ( listener != null )
			{
				break;
			}
		}
    	return listener;
    }
    
    /**
     * Register an incremental-creation manager created by this model
     * with all the monitors associated with this model
     */
    public final void registerManagerWithMonitors( final IncrementalCreationManager manager )
    {
		// Only monitors present at this call are registered. A monitor added later does not reach
		// managers registered earlier.
		for ( Iterator<IncrementalCreationMonitor> i = mIncrementalCreationMonitors.iterator(); i.hasNext(); )
		{
			manager.registerEventMonitor( i.next() );
		}
    }
	/**
	 * Add an incremental creation monitor to the monitor array
	 */
	public final void addIncrementalCreationMonitor( final IncrementalCreationMonitor monitor )
	{
		this.mIncrementalCreationMonitors.add( monitor );
	}
	
    /**
     * Register an action listener to a snapshot model's layers
     * The ActionListener is called based on a mouse click 
     * @param defaultListener
     */
    public final void setDefaultActionListener( final ActionListener defaultListener, DrawingLayerID primaryLayer, Displayable.MeasureType measureType )
    {
		mDisplayController.setDefaultActionListener( defaultListener, primaryLayer, measureType );
    }
    
   /**
     * Get the draw pad.
     * @return the draw pad
     */
    public final DrawPad getPad()
    {
        return mCallbackHandler.getImageDrawPad();
    }

    /**
     *  Associate the supplied observer to hande error conditions 
     *  @param observer to handle error cnditions
     */
    public final void addImageStatusObserver( ImageStatusObserver observer )
    {
        mImageErrorObservers.add( observer );
    }
        
    /**
     *  Remove the specified observer
     *  @param observer to remove
     */
    public final void removeImageStatusObserver( ImageStatusObserver observer )
    {
        mImageErrorObservers.remove( observer );
    }

   /**
     * Pass on user-input to the display-controller for processing.
     *
     * @param eventType the type of event
     * @param event the mouse event concerned
     */
    public final void userInput( final int eventType, final InputEvent event, final boolean is_in_zoomed )
    {
    	mDisplayController.userInput( eventType, event, is_in_zoomed );
    }
    
    /**
     *  Check the cursor for a given location.
     * @param xpos x-position of the mouse
     * @param ypos y-position of the mouse
     * @return resulting appropriate Cursor
     */
    public final Cursor checkCursor( final int xpos, final int ypos, final boolean inZoomed )
    {
        return ( mDisplayController.checkCursor( xpos, ypos, inZoomed ) );
    }
    
    /**
     * Kill off the cached indicator roots. Once fetched, 
     * they are no longer needed.
     */
    public final void killIndicatorRoots()
    {
		mIndicatorRoots = null;
    }
   
    /**
     * Get the cached indicator root points
     * 
     * @return the indicator points - possibly null
     */
    public final DPoint[] getIndicatorRoots()
    {
        return ( mIndicatorRoots );
    }

    /**
     * Set the cached indicator roots
     * @param roots points to cache
     */
    public final void setIndicatorRoots( DPoint[] roots )
    {
        mIndicatorRoots = roots;
    }

    /**
     * Obtain the x-ray object model
     */
    public final XRay getXRay()
    {	
        // The null check lets this, and getScaling through it, return null after dispose.
        return  ( this.mImageManager == null ? null : this.mImageManager.getXRay() );
    }
    
    /**
     * Obtain the x-ray's processor
     */
    public final ImageProcessor getImageProcessor( final Region region )
    {
        // The region argument is not consulted. The x-ray's displayable image is returned for any
        // region, including null.
        return ( this.getXRay() == null ? null : this.getXRay().getDisplayableImage() );
    }

    /**
     * Obtain the dimensions of the image-size in pixels, while
     * taking into account the down-sampling
     */
    public final Dimension getImageSizeInPixels()
    {
        // This requires a loaded x-ray. The capped size is truncated, so 1023.7 x 800.2 gives 1023
        // x 800.
        final DDimension dd = this.getXRay().getImageDetails().getDisplayableImage().getCappedDisplaySize();
        return( new Dimension( (int) dd.width, (int) dd.height ) );
    }

    /**
     * Obtain the dimensions of the actual imageSize in pixels, with no
     * down-sampling correction.
     */
    public final Dimension getFullImageSize()
    {
        // A copy is returned, so callers cannot change the cached size. The size is 0x0 before any
        // image size has been computed.
        final Dimension displayableImageSize = 
            mDisplayableFullSizeImage == null
                ? new Dimension()
                : new Dimension( mDisplayableFullSizeImage );
        if ( this.getXRay().getImageDetails().getDisplayableImage().getAnticlockwise90() )
        {   // On a 90 degree rotation we swap the width and height
            return( new Dimension( displayableImageSize.height, displayableImageSize.width ) );
        }
        return ( displayableImageSize );
    }
    
    /**
     * Supply the DrawPad which is visually associated with this model
     * Repaints are passed to the drawPad
     * @param pad the associated drawPad object
     */
    public final synchronized void associatePad( final DrawPad pad )
    {
        // The pad becomes an observer of the change notifier, so every repaint and
        // repaint(Rectangle) reaches it. More than one pad can be associated.
        pad.setDrawingModel( this );
        mModelChangeNotifier.addObserver( pad );
    }

    /**
     * Repaints the area of the DrawPad given by the supplied argument,
     * if it is a Rectangle
     * @param argument specifying area to repaint
     */
    public final void update( final Observable o, final Object argument )
    {
        // Only a Rectangle argument triggers a repaint. Any other notification is ignored.
        if  ( argument instanceof Rectangle )
        {
            this.repaint( (Rectangle) argument );
        }
    }
    
    /**
     * Request restoration of the displayLists properties, e.g whether they are 
     * visible and editable. Only required if extra restore functionality is 
     * required. (We don't restore them in the normal way.) 
     */
    public final void restoreDisplayListProperties()
    {
        mDisplayController.restoreDisplayListProperties();
    }

    /**
     * Loads the image contained by the supplied file into the draw space
     * @param xray - object model for a new full image to be loaded
     */
    public final void loadImage( XRay xray )
    {
        // The x-ray goes to the image manager first, because loadAndCacheImage reads it back
        // through getXRay and getImageProcessor.
        mImageManager.addXRay( xray );
        loadAndCacheImage( xray, false );
        // The diagnostic goes to every image-status observer, and only while the SHOW_LUT debug
        // signature is active.
        if ( DebugUtils.isSignatureActive( DranoRaDebugControl.SHOW_LUT ) )
        {
            final ImageProcessor ip = this.getImageProcessor( null );
            if ( ip != null )
            {
				Iterator<ImageStatusObserver> i = this.mImageErrorObservers.iterator();
				while( i.hasNext() )
				{
					i.next().displayDiagnostic( 3001, ip );
				}
            }
        }
    }
    
   /**
     * Obtain a list of all the displayable objects in this snapshot model.
     * 
     * @return the List of items - not null.
     */
    public final List<Displayable> collectAllDisplayListItems()
    {	
    	return (mDisplayController.collectAllDisplayListItems() );
    }

    /**
     * Obtain the interface for easy access to method calls implemented by
     * the view in practical terms.  This is ability is required by objects
     * with a model but involving restore-archive actions.
     * @return DisplayCallbackHandler
     */
    public final DisplayCallbackHandler getView()
    {
        return ( mCallbackHandler );
    }

	/**
	 * Does any list contain the supplied item. 
	 */
	public final boolean contains( final Displayable item )
	{
		final InternalDisplayablesList[] lists = mDisplayController.getDisplayablesLists();
		for( int i = 0; i < lists.length; i++ )
		{
			if ( lists[i].contains( item ) )
			{
				return true;
			}
		}
		return false;
	}

    /**
     * Obtain the templates of a given prosthesis.
     */
    public final ProsthesisTemplate[] getTemplatesForProsthesis( final Prosthesis prosthesis )
    {
        final List<ProsthesisTemplate> foundTemplates = new ArrayList<ProsthesisTemplate>();
        
        final DisplayablesList[] list = mDisplayController.getDisplayablesLists();
        for( int i=0; i < list.length; i++ )
        {
            final DisplayablesList dlist = list[i];
            for( final Iterator it = dlist.iterator(); it.hasNext(); )
            {
                // Every entry is cast to DisplayListItem, so a list holding any other Displayable
                // type would throw ClassCastException.
                DisplayListItem item = (DisplayListItem) it.next();
                if( item instanceof ProsthesisTemplate )
                {
                    ProsthesisTemplate template = ((ProsthesisTemplate)item);
                    // A null prosthesis matches every template. Otherwise templates are matched by
                    // reference, not by equals.
                    if( prosthesis == null || prosthesis == template.getProsthesis())
                    {
                        foundTemplates.add( template );
                    }
                }
            }
        }
        
        return( foundTemplates.toArray( new ProsthesisTemplate[0] ) );
    }

    /**
     * Forwarded clear Call
     */
    public final void clearMoved( DrawingLayerID layerID )
    {
        mDisplayController.clearMoved( layerID );
    }
    
    /**
     * Obtain the default colour provider of the specified layer.
     * The specified layer should be a drawing layer.
     * @see DrawingLayerID
     */
    public final ColourProvider getDefaultColourProvider( final DrawingLayerID layer )
    { 
    	return ( mDisplayController.getDefaultColourProvider( layer ) );
    }

    /**
     * Obtain the iterator to the displayables of the specified layer.
     * If no layer is specified then the iteration is over all layers.
     * @see BasicDisplayController#getDisplayblesIterator(DrawingLayerID)
     * @see DrawingLayerID
     */
    public final Iterator<Displayable> getDisplayblesIterator( DrawingLayerID layerID )
    {
        return ( mDisplayController.getDisplayblesIterator( layerID ) );
    }
    
    /**
     * See if we are currently hovering over, or there is a selected item.
     * @return item selected, or NULL
     */
    public final Displayable getSelectedItem()
    {
    	return ( mDisplayController.getSelectedItem() );
    }
    
    /**
     * Add the supplied displayable to the display list on a paste operation
     * @param copyItem the item to be pasted
     */
    public void pasteItem( Displayable copyItem, double scale)
    {
    	Displayable newItem = null;
        // Only editable image regions are pasted. Any other item is ignored.
        if( copyItem instanceof EditableImageRegion )
        {
            newItem = new PastedEditableImageRegion( this, (EditableImageRegion)copyItem, scale );
            addItem( newItem );
        }
    }

    /**
     * Obtain the list of operational (stable) displayables
     * for managing templates
     */
    public final DisplayablesList getTemplatingDisplayList()
    {
    	return ( mDisplayController.getTemplatingDisplayList( ));
    }
    
    /**
     * Setting up markers based on preference
     */
    public final void setMarkers( final XrayView xrayView, final ImageLaterality imageLaterality, final Species species )
    {
        final List<Displayable> markersToRemove = new ArrayList<Displayable>();
        final InternalDisplayablesList list = getLayerList( DrawingLayerID.MESSAGING_ID );
		// Markers are collected first and removed afterwards, so the list is not changed while its
		// iterator is in use. Each removed marker is also disposed.
		for ( Iterator i = list.iterator(); i.hasNext(); )
		{
		    final Object curr = i.next();
		    if ( (curr instanceof AnatomicMarker) || (curr instanceof ClinicalUseMarker ))
		    {
		        markersToRemove.add( (Displayable)curr );
		    }
        }

		for( final Iterator<Displayable> i = markersToRemove.iterator(); i.hasNext(); )
		{
		    final Displayable marker = i.next();
		    list.remove( marker );
		    marker.dispose();
		}
		
		// All four markers take their colour from the top layer's default provider, not from the
		// messaging layer they sit in.
		final ColourProvider currentLayerColour = this.getDefaultColourProvider( mDisplayController.getTopLayer() );
        final ClinicalUseMarker northMarker = new ClinicalUseMarker( this, CompassDirection.NORTH );
        northMarker.setColourAncestor( currentLayerColour );
        northMarker.setSelection( false );
        list.add( northMarker );

        final ClinicalUseMarker southMarker = new ClinicalUseMarker( this, CompassDirection.SOUTH );
        southMarker.setColourAncestor( currentLayerColour );
        southMarker.setSelection( false );
        list.add( southMarker);

   		final AnatomicMarker westMarker = new AnatomicMarker( this, CompassDirection.WEST );
		list.add( westMarker );
        westMarker.setContent( species, imageLaterality, xrayView );
        westMarker.setColourAncestor( currentLayerColour );
        westMarker.setSelection( false );
        
        final AnatomicMarker eastMarker = new AnatomicMarker( this, CompassDirection.EAST );
        list.add( eastMarker);
        eastMarker.setContent( species, imageLaterality, xrayView );
        eastMarker.setColourAncestor( currentLayerColour );
        eastMarker.setSelection( false );

    }

	public final void gotHit()
	{
		if ( this.mCallbackHandler != null )
		{
			this.mCallbackHandler.gotHit();
		}
	}
	
	public final boolean hasVisibleContent()
	{
		boolean hasVis = false;
		final DrawingLayerID[] layerIDs = this.getSupportedLayers();
		for( int i = 0 ; i < layerIDs.length; i++ )
		{
		    DisplayablesList curr = this.getLayerList( layerIDs[i] );
		    // Layers without a list are skipped.
		    if ( curr != null && curr.hasVisibleContent() )
		    {
		    	hasVis = true;
		        break;
		    }
		}
		return hasVis;
	}
	
	/**
	 * Does the indicated layer have visible content
	 */
	public final boolean hasVisibleContent( final DrawingLayerID layer )
	{
	    // A layer with no list counts as having no visible content.
	    boolean hasVis = true;
	    final InternalDisplayablesList list = this.getLayerList( layer );
	    if ( list == null || !list.hasVisibleContent() )
	    {
	    	hasVis = false;
	    }
	    return hasVis;
	}
	
	public final void transferWizard( Wizard wiz, WorkflowStage stage )
	{	
	    // The wizard must leave its old layer before setStage runs, because removeWizard and
	    // addWizard both pick the layer from the wizard's current stage. Swapping these steps
	    // would remove it from the new layer and leave it in the old one.
	    removeWizard( wiz );
	    wiz.setStage( stage );
	    addWizard( wiz );
	}
	
	public final void removeWizard( Wizard wiz )
    {
        final DrawingLayerID layerID = DrawingLayerID.getLayerIDFromStage( wiz.getWorkflowStage() );
        // A stage that maps to no layer is ignored, both here and in addWizard.
        if ( layerID != DrawingLayerID.NO_LAYER_ID )
        {   
            this.removeOverlay( layerID, wiz );
        }
    }
	
    public final void removeTemplate( ProsthesisTemplate templ )
    {
        this.removeOverlay( DrawingLayerID.TEMPLATING_ID, templ );
        // The template is removed from the templating layer only, then disposed.
        templ.dispose();
    }
    
    public final void addWizard( Wizard wiz )
    {
        final DrawingLayerID layerID = DrawingLayerID.getLayerIDFromStage( wiz.getWorkflowStage() );
        if ( layerID != DrawingLayerID.NO_LAYER_ID )
        {   
            this.addOverlay( layerID, wiz, wiz.getColourProvider() );
            // Adding a wizard repaints, while removeWizard does not.
            this.repaint();
        }
    }
	
	/**
	 * Add the supplied item to the display-list and mark it as a
	 * part of the model
	 * @param newItem the item to be added
	 */
	public final void addItem( final Displayable newItem )
	{ 
	    mDisplayController.addItem( newItem );
	}
	
	/**
	 * Add the supplied region.
	 */
	public final void addRegion( final Region rgn )
	{
		mImageManager.addRegion( rgn );
	}

	/**
	 * Add the supplied displayable directly to the overlay list
	 */
	public final void addOverlay( DrawingLayerID layerID, Displayable displayable )
	{
	    final InternalDisplayablesList list = this.getLayerList( layerID );
	    // A layer without a list silently drops the displayable, here and in the three-argument
	    // form.
	    if ( list != null ) list.add( displayable );
	} 
	
	/**
	 * Add the supplied displayable as an overlay, to the specified layer and assign the 
	 * specified colour source for use.
	 */
	public final void addOverlay( DrawingLayerID layerID, Displayable displayable, ColourProvider colourSource )
	{
	    final InternalDisplayablesList list = this.getLayerList( layerID );
	    if ( list != null ) list.add( displayable, colourSource );
	}
	
	/**
	 * Remove the supplied displayable directly from the overlay list
	 */
	public final void removeOverlay( final DrawingLayerID layerID, final Displayable displayable )
	{
	    final InternalDisplayablesList list = this.getLayerList( layerID );
	    if ( list != null )
        {   
	       list.remove( displayable );
        }
	} 
	
	public final void removeDisplayable( Displayable displayable )
	{
	    mDisplayController.removeDisplayable( displayable );
	}
	
    
    /**
     * Forwarded requestFocus() call
     */
	public final void requestFocus()
	{
	    this.getPad().requestFocus();
	}
   
   /**
     * This method notifies the xray of a required flip
     * @param horizontal - flip required
     * @param vertical - flip-required
     * @param anticlockwise - rotation required
     */
    public final void flipImage( boolean  horizontal, boolean vertical, boolean anticlockwise )
    {
        final XRay xray = this.getXRay();
        if ( xray != null )
        {
            final MedicalImage image = xray.getImageDetails();
            if ( image != null )
            {
                image.flipImage( horizontal, vertical, anticlockwise );
				// The zoom refresh is sent only when there was an image to flip.
				this.sendRefreshZoomToObservers( true );
            }
        }
    }   
    
    /**
     * This method notifies the xray of a required invert
     */
    public final boolean invertImage()
    {
        boolean isInverted = false;
        final XRay xray = this.getXRay();
        if ( xray != null )
        {
            final MedicalImage image = xray.getImageDetails();
            if ( image != null )
            {
                // The result is false when there is no x-ray or image details, and then no zoom
                // refresh is sent.
                isInverted = image.invertImage();
				this.sendRefreshZoomToObservers( false );
            }
        }
        return isInverted;
    }   

	
	/**
	 * Remove the supplied region.
	 */
	public final void removeRegion( final Region rgn )
	{
	    // These null checks let region removal run after dispose.
	    if ( this.mImageManager != null ) mImageManager.removeRegion( rgn );
	    if ( this.mDisplayController != null ) mDisplayController.removeRegion( rgn );
	}
	
	/**
	 * Change the Series-display-order of the supplied region 
	 */
	public final void changeRegionDisplayOrder( final Region region, final DisplayOrder order )
	{
	    mImageManager.changeRegionDisplayOrder( region, order );
	    this.repaint();
	}
	
	/**
	 * Obtain a set (list) of the current regions
	 * @see ImageManager#getRegions
	 * @return List of Region
	 */
	public final List<Region> getRegions()
	{
	    return ( mImageManager.getRegions() );
	}
	
    /**
     * Obtaint the user-space axis-line about which we flip.  
     * This should represent the mid-line of the image.
     */
    public ULine getFlipAxis()
    {
    	ULine line = null;
        final Scaling scaling = this.getScaling();
        if ( scaling != null ) 
        {
            final URectangle rect = scaling.getUserspaceLimits();
            // The axis is vertical at the userspace mid-line. Limits 800 wide and 600 high from
            // (0, 0) give a line at x = 400 running from y = 0 to y = 600.
            final double x = rect.getX() + rect.getWidth() / 2d;
            line = new ULine( new UPoint( x, rect.getY() ), new UPoint( x, rect.getY() + rect.getHeight() ) );
        } 
        else
        {
        	// Without a scaling, a vertical line (angle pi/2) through (0.5, 0) is used.
        	line = new ULine( new UPoint( 0.5d, 0.0d ), Math.PI / 2d );
        }
        return line;
    }
    
    /**
     *  Obtain the graphicsContext to facilitate direct drawing
     *  @returns the derived DrawPad graphicsContext 
     */
    public final Graphics2D getGraphicsContext()
    {
    	return this.getPad().getGraphicsContext();
    }
    
    /**
     * Obtain the dimensions of the draw pad in which the image resides, in real pixels
     * @return Dimension of the draw pad
     */
    public final DDimension getDrawingPanelSize()
    {
    	DDimension size = null;
        if ( mCallbackHandler != null )
        {
        	// Without a view, the size is derived from the scaling's user boundary, so a scaling
        	// must exist then.
        	size = this.getPad().getDrawingPanelSize();
        }
        else
        {
            final URectangle ubounds = this.getDrawingPanelUBoundary();
            final Scaling    scaling = this.getScaling();
            size = scaling.dTransform( ubounds.getSize() ); 
        }   
        return size;
    }
    
    
    /**
     * Obtain the top-left origin and dimensions of the input area in user-pixels.
     * @return URectangle 
     */
    public final URectangle getDrawingPanelUBoundary()
    {
        if ( mCallbackHandler != null )
        {
            return this.getPad().getDrawingPanelUBoundary();
        }
        else
        {
            // Without a view, this and getDisplayImageArea both return the scaling's user
            // boundary.
            return this.getScaling().getUBoundary(); 
        }
    }

    /**
     * Obtain the top-left origin and dimensions of the input area in
     * user-pixels, corrected for caching.
     * 
     * @return URectangle corrected-for-caching
     */
    public final URectangle getDisplayImageArea()
    {
        if ( mCallbackHandler != null )
        {
            return this.getPad().getDisplayImageArea();
        }
        else
        {
            return this.getScaling().getUBoundary(); 
        }
    }
    
    /**
     * Obtain the visible area of the pad
     */
    public final Rectangle getVisibleArea()
    {
        return this.getPad().getVisibleArea();
    }
    
    /**
     * Verify whether the model has its own resolution
     * @return by returning a boolean
     */
    public final boolean hasOwnResolution()
    {
        return mHasOwnResolution;
    }

    /**
     * Resolution established manually, with this object.  This means
     * that it will not obtain it through the image.
     */
    public final void setResolution( final Double resolution )
    {
        final XRay xray = this.getXRay();
        if( xray != null )
        {
            final MedicalImage image = xray.getImageDetails();
            if( image != null )
            {   
               final Scaling scaling = this.getScaling();
               // The resolution is applied only when an x-ray, its image details and a scaling all
               // exist. Otherwise the call does nothing, and mHasOwnResolution is never changed
               // here.
               if( scaling != null )
               {
                   scaling.setCalibratedStatus( 2 );
                   image.setResolution( resolution );
               }
            }
        }
    }

    public final KeyLocations.Location getKeyLocation( final String key, final UPoint initialPosition )
    {
        return mKeyLocations.getLocation( key, initialPosition );
    }

    public final void initialiseKeyLocation( final String key, final UPoint initialPosition )
    {
        mKeyLocations.initialiseLocation( key, initialPosition );
    }
    
    public final KeyLocations.Location getKeyLocation( String key )
    {
        return mKeyLocations.getLocation( key );
    }
    
    public final boolean isKeyLocationSet( String key )
    {
        return mKeyLocations.isSet( key );
    }
    
    public final void registerInterestInKeyLocation( Observer obs, String key )
    {
        mKeyLocations.registerInterest( key, obs );
    }
    
    public final void unregisterInterestInKeyLocation( Observer obs )
    {
    	// This is the only key-location call that tolerates a null mKeyLocations, as after
    	// dispose.
    	if ( mKeyLocations != null )
    	{
    		mKeyLocations.unregisterInterest( obs );
    	}
    }

    /**
     * Update all Measurements together
     */
    public final void updateAllMeasurements( final Displayable measuredItem )
    {
        mDisplayController.updateAllMeasurements( measuredItem );
    }

    /**
     * Set the saving mode of this object
     */
    public final void setSavingMode( final boolean weAreSaving )
    {
        mWeAreSaving = weAreSaving;
    }

    /**
     * Query whether we are in save-mode as an object archive. In non-
     * restore modes you should this flag with extreme caution. 
     */
    public final boolean weAreSaving()
    {
        return mWeAreSaving;
    }

	public final boolean isWizardMeasuringActive()
	{
		boolean active = false;
		if ( this.mCallbackHandler != null )
		{
			active = this.mCallbackHandler.isWizardMeasuringActive();
		}
		return active;
	}

    /**
     * Method repaint
     */
    public final void repaint()
    {
        // Every associated pad is notified.
        mModelChangeNotifier.notifyObservers();
    }

    /**
     * Method repaint
     */
    public final void repaint( final Rectangle bounds )
    {        
        mModelChangeNotifier.notifyObservers( bounds );
    }
    
    /**
     * Obtain the list related to the given layer identifier.
     * 
     * @param layerID layer for which to obtain the list
     * @return the related layer list.
     */
    public final InternalDisplayablesList getLayerList( final DrawingLayerID layerID )
    {
        return( mDisplayController.getDisplayablesList( layerID ) );
    }

    /**
     * Obtain the layers which are available on the model.
     * 
     * @return ordered array of layers supported by the model. NOT null.
     */
    public final DrawingLayerID[] getSupportedLayers()
    {
        return( mDisplayController.getSupportedLayers() );
    }
    
    /**
     * Obtain the top layer of the model.
     */
    public final DrawingLayerID getTopLayer()
    {
        return( mDisplayController.getTopLayer() );
    }
    
    public final void toTopLayer( DrawingLayerID topLayer )
    {
       mDisplayController.toTopLayer( topLayer );
    }
    
    /**
     * Return true in case the Displayable is the bottom-most one
     */
    public boolean isBottom( Displayable toCheck )
    {
        boolean isBottom = true;
        DrawingLayerID layerID;
        // This is true only when the item is at position 0 in every layer it draws on. An item
        // with no layers counts as bottom.
        for ( Iterator<DrawingLayerID> i = toCheck.getDrawingLayersIterator(); i.hasNext(); )
        {
            layerID = i.next();
            final DisplayablesList layerList = this.getLayerList( layerID );
            final int pos = layerList.getDisplayOrder( toCheck );
            isBottom = ( pos == this.getBottomPosition() );
            if ( !isBottom )
            {
                break;
            }
        }

        return isBottom;

    }

	/**
	 * Return true in case the Displayable is the top-most one
	 */
	public boolean isTop( final Displayable toCheck )
	{
	    boolean isTop = true;
	    // Unlike isBottom, this is true when the item is top in any one of its layers. An item
	    // with no layers also counts as top.
	    for ( Iterator<DrawingLayerID> i = toCheck.getDrawingLayersIterator(); i.hasNext(); )
	    {
	        final DrawingLayerID layerID = i.next();
	        final DisplayablesList layerList = this.getLayerList( layerID );
	        final int pos = layerList.getDisplayOrder( toCheck );
	        isTop = ( pos == this.getTopPosition( layerList ) );
	        if ( isTop )
	        {
	            break;
	        }
	    }
	    
	    return isTop;
	}
	
	
	/**
	 * Reorders the supplied displayable in the supplied direction. This is 
	 * performed for all layers individually, with each layer treated 
	 * independently.
	 */
	public void changeDisplayOrder( final Displayable displayable, final DisplayOrder order )
	{
	    // BLANK is a no-op. Any order other than the four handled below throws
	    // IllegalArgumentException.
	    if ( order != DisplayOrder.BLANK )
	    {
	        int newPosition = -1;
	        InternalDisplayablesList layerList;
	        DrawingLayerID layerID;
	        for ( Iterator<DrawingLayerID> layerI = displayable.getDrawingLayersIterator(); layerI.hasNext(); )
	        {
	            layerID = layerI.next();
	            layerList = mDisplayController.getDisplayablesList( layerID );
	            
	            if ( order == DisplayOrder.TO_BACK )
	            {
	                newPosition = this.getBottomPosition();
	            }
	            else if ( order == DisplayOrder.BACKWARDS )
	            {
	                // Moving backwards from position 0 gives -1, which the check below skips, so
	                // an item already at the bottom stays put.
	                newPosition = layerList.getDisplayOrder( displayable ) - 1;
	            }
	            else if ( order == DisplayOrder.FORWARDS )
	            {
	                newPosition = layerList.getDisplayOrder( displayable ) + 1;
	            }
	            else if ( order == DisplayOrder.TO_FRONT )
	            {
	                // On an empty list the top position is -1, which the check below also skips.
	                newPosition = this.getTopPosition( layerList );
	            }
	            else
	            {
	                throw new IllegalArgumentException( "Unknown Display-order " + order );
	            }
	            if ( newPosition != -1 )
	            {
	                layerList.setDisplayOrder( displayable, newPosition );
	            }
	        }
	    }
	}
	
    /**
     * Set the font-resize factor on the zoomed-list only.
     * 
     * @see BasicDisplayController#setFontResizeFactor
     * @param resize relative factor to increase the font-size by
     */
	public void setFontResizeFactor( double resize )
	{
		mDisplayController.setFontResizeFactor( resize );
	}

    public String getName()
    {
        if ( this.mCallbackHandler == null )
        {
            // "unknown" is returned when no view is set.
            return "unknown";
        }
        else
        {
            return this.mCallbackHandler.toString();
        }
    }
    
    private void loadAndCacheImage( final XRay xray, final boolean quickAndDirty )
    {
        ImageLoadingException exception = null;
        // Cleared first so that a failed load leaves no size from a previous image.
        mImageSizeMM = null;
        final JFrame frame = OVDialogFactory.getCurrentFrame();
        try
        {
            // The finally block removes the busy state and sends idle status, also when the
            // out-of-memory handler returns.
            TimePassing.addBusyComponent( frame );
            this.sendStatusMaxToObservers( 10 );
            this.sendStatusToObservers( "Loading_image", 1 );

            // Try to determine the type of image we're loading and notify any listeners
            // we may have about the status of the loading operation.
            final RemoteResource xrayResource = xray.getImageResource();
            // Unsupported types throw IllegalArgumentException, which the Exception handler below
            // logs and reports like any other failure. TIFF is accepted only when futures are
            // enabled for the current series.
            if ( xrayResource.isJpeg() )
            {
                this.sendStatusToObservers( "Loading_JPEG_image", 2 );
            }
            else if ( xrayResource.isDicom() )
            {
                this.sendStatusToObservers( "Loading_DICOM_image", 2 );
            }
            else if ( xrayResource.isBmp() )
            {
                this.sendStatusToObservers( "Loading_BMP_image", 2 );
            }
            else if ( Series.isFuturesEnabled( Series.getCurrentSeries() ) && xrayResource.isTiff() )
            {
                this.sendStatusToObservers( "Loading_TIFF_image", 2 );
            }
            else
            {
                throw new IllegalArgumentException( "Un-supported Image type, image = " + xrayResource.getName() );
            }
            loadImageProcessor( xray, quickAndDirty );
            // A positive preset size from the x-ray overrides whatever loadImageProcessor left in
            // mImageSizeMM.
            MDimension presetSizeMM = xray.getImageDimensionsMM();
            if ( presetSizeMM.height > 0 && presetSizeMM.width > 0 )
            {
                mImageSizeMM = presetSizeMM;
            }
            final ImageProcessor imageProcessor = this.getImageProcessor( null );
            if ( imageProcessor == null )
            {
                mImageSizeMM = null;
            }
            else
            {
                // This needs the loaded processor and the mm size set above. It fills the
                // full-size pixel cache that getFullImageSize reads.
                this.calcDisplayableImageSize( mImageSizeMM );
                this.setImageProcessorInObservers( imageProcessor );
            }
        }
        catch ( OutOfMemoryError e )
        {
            // Warn the user then quit
            System.gc();
            // This handler must stay ahead of catch ( Error ), since OutOfMemoryError is an Error.
            // The application is told to quit, and the finally block still runs after the return.
            this.sendErrorsToObservers( "Out_of_memory_quit", I18NString.getI18NString( "[IMGMEM]" ) );

            Log.reportException( "WorkspaceModel", e );
            Environment.quit( false, true );
            return;
        }
        // Any other failure is wrapped in an ImageLoadingException, logged
        // and reported to the image observers.
        catch ( Error e )
        {
            // The message text comes from the first image-status observer only. With no observers
            // it is an empty string.
            String errorFromObserver = this.getI18NStringFromObserver( "LoadingError", I18NString.getI18NString( "[IMGERR]" ) );
            exception = new ImageLoadingException( xray.getImageURL().toExternalForm(), "Error occured while loading DICOM image", errorFromObserver, e );
            Log.reportException( "Couldn't load the image.", exception );
            this.sendErrorsToObservers( exception.getLocalisedMessageKey(), I18NString.getI18NString( errorFromObserver ) );
        }
        catch ( Exception e )
        {
            String errorFromObserver = this.getI18NStringFromObserver( "LoadingException", I18NString.getI18NString( "[IMGEXP]" ) );
            exception = new ImageLoadingException( xray.getImageURL().toExternalForm(), "Exception occured while loading DICOM image", errorFromObserver, e );
            Log.reportException( "Couldn't load the image.", exception );
            this.sendErrorsToObservers( exception.getLocalisedMessageKey(), I18NString.getI18NString( errorFromObserver ) );
        }
        finally
        {
            TimePassing.removeBusyComponent( frame );
            this.sendIdleStatusToObservers();
        }
    }
    
    private void loadImageProcessor( XRay xray, boolean quickAndDirty ) throws Exception
    {
        // Stages 3 to 9 continue the progress count that loadAndCacheImage started against a
        // maximum of 10.
        this.sendStatusToObservers( 3 );
        this.sendStatusToObservers( 4 );
        ImageProcessor imageProcessor = this.getImageProcessor( null );
        this.sendStatusToObservers( 5 );
        // An image which has not successfully loaded is represented by a
        // null ImageProcessor.
        if ( imageProcessor == null )
        {
            // A null processor means the x-ray did not decode. Throwing here sends control to the
            // Exception handler in loadAndCacheImage, which logs the failure and reports it to the
            // observers.
            throw new ImageLoadingException( xray.getImageURL().toExternalForm(), "ImageProcessor is null", this
                    .getI18NStringFromObserver( "Failed_to_decode", null ) );
        }
        this.sendStatusToObservers( 6 );
        this.sendStatusToObservers( 7 );
        // A decode error recorded on the x-ray fails the load in the same way as a null processor.
        final String imgError = xray.getRecentError();
        if ( imgError != null )
        {
            throw new ImageLoadingException( xray.getImageURL().toExternalForm(), imgError, this
                    .getI18NStringFromObserver( "Failed_to_decode", null ) );
        }
        this.sendStatusToObservers( 8 );
        // Ensure we set the image-size correctly ...
        if ( !quickAndDirty )
        {
            // Only a full load clears the own-resolution flag. A quick-and-dirty load keeps
            // whatever the previous load found.
            mHasOwnResolution = false;
        }
        final Dimension srcSize = imageProcessor.getOriginalSize();
        // The original pixel size is recorded on the x-ray before its mm dimensions are read back
        // below.
        xray.setOriginalPixelSize( srcSize.width, srcSize.height );
        // The size is reset to 0x0 here. In quick-and-dirty mode it stays 0x0, and rebuildScaling
        // skips that size because it only passes on positive ones.
        mImageSizeMM = new MDimension( 0.0, 0.0 );
        if ( !quickAndDirty )
        {
            final MDimension mm = xray.getImageDimensionsMM();
            if ( mm.height > 0 && mm.width > 0 )
            {
                mImageSizeMM = mm;
                mHasOwnResolution = true;
            }
            // Ensure we have something sensible
            if ( !mHasOwnResolution )
            {
                // With a default of 10 pixels per mm, a 3000x2400 source gives 300x240 mm.
                final double resMM = OVPreferences.getDefaultImageResMM();
                mImageSizeMM = new MDimension( srcSize.width / resMM, srcSize.height / resMM );
            }
        }
        this.sendStatusToObservers( 9 );
    }

	private void sendStatusMaxToObservers( final int max )
	{
		for ( final Iterator<ImageStatusObserver> i = this.mImageErrorObservers.iterator(); i.hasNext(); )
		{
			i.next().notifyStatusMax( max );
		}
	}

	private void sendIdleStatusToObservers()

	{
		for ( final Iterator<ImageStatusObserver> i = this.mImageErrorObservers.iterator(); i.hasNext(); )
		{
			i.next().notifyIdleStatus();
		}
	}

	private void sendStatusToObservers( final int stage )
	{
		for ( final Iterator<ImageStatusObserver> i = this.mImageErrorObservers.iterator(); i.hasNext(); )
		{
			i.next().notifyStatus( stage );
		}
	}

    private void sendRedrawRulersToObservers()
    {
        for ( final Iterator<ImageStatusObserver> i = this.mImageErrorObservers.iterator(); i.hasNext(); )
        {
            i.next().notifyRedrawRulers();
        }
    }
    
    /**
     * Notify the listener to refresh the zoomed if one exists
     * @param refreshWorkspace - true, in case it is known that the image has not changed but
     *                           that the workspace and underlying graphics need refreshing
     */
    private void sendRefreshZoomToObservers( boolean refreshWorkspace )
    {
        for( Iterator<ImageStatusObserver> i = mImageErrorObservers.iterator(); i.hasNext(); )
        {
            i.next().notifyRefreshZoom( refreshWorkspace );
        }
    }

    private void sendStatusToObservers( final String i18nkey, final int stage )
    {
        for ( final Iterator<ImageStatusObserver> i = this.mImageErrorObservers.iterator(); i.hasNext(); )
        {
            i.next().notifyStatus( i18nkey, stage );
        }
    }
    
    private void sendRecentClickCenteredToObservers()
    {
    	for ( Iterator<ImageStatusObserver> i = this.mImageErrorObservers.iterator(); i.hasNext(); )
    	{
    		i.next().notifyRecentClickCentered();
    	}
    }
    
    private void setImageProcessorInObservers( final ImageProcessor processor )
    {
        for ( final Iterator<ImageStatusObserver> i = this.mImageErrorObservers.iterator(); i.hasNext(); )
        {
            i.next().setImageProcessor( processor );
        }
    }
    
    /**
     * Only the first observer in HashSet order is asked, so which one answers is unspecified when
     * several are registered. With none registered the result is an empty string.
     */
    private String getI18NStringFromObserver( final String key, final I18NString arg )
    {
        final Iterator<ImageStatusObserver> iterator = this.mImageErrorObservers.iterator();
        if ( iterator.hasNext() )
        {
            final ImageStatusObserver imageStatusObserver = iterator.next();
            return ( imageStatusObserver.lookupI18N( key, arg ) );
        }
        return "";
    }
    
    private void sendErrorsToObservers( final String i18nKey, final I18NString arg )
    {
        for ( final Iterator<ImageStatusObserver> i = this.mImageErrorObservers.iterator(); i.hasNext(); )
        {
            i.next().notifyError( i18nKey, arg );
        }
    }

    /**
     * Determine the displayable full-size image in pixels and the image size
     * in mm. Without a known mm size the default image resolution is used;
     * otherwise the image is shrunk along one axis so that its pixels are square
     * in mm.
     */
    private void calcDisplayableImageSize( MDimension mmSize )
    {
        final String tname = "############## calcDisplayableImageSize #######################";
        DebugUtils.println( DranoRaDebugControl.SCALING_MODEL, tname );
        
        final ImageProcessor ip = this.getXRay().getImageDetails().getDisplayableImage();
        DDimension cappedSize = ip.getCappedDisplaySize();

        // The capped size is swapped for a 90 degree rotation before the mm ratios are taken. This
        // way the displayed width is compared with the mm width.
        if ( ip.getAnticlockwise90() )
        {
            cappedSize = new DDimension( cappedSize.height, cappedSize.width );
        }

        DebugUtils.println( DranoRaDebugControl.SCALING_MODEL, "imageSize: " + cappedSize.width + ", " + cappedSize.height );

        // A null mm size falls back to the preference resolution, read as pixels per mm. So 1 /
        // resolution is the mm covered by one displayed pixel.
        if ( mmSize == null )
        {
            mDisplayableFullSizeImage = new Dimension( (int)cappedSize.width, (int)cappedSize.height );
            final double displayedPixelSizeMM = 1 / OVPreferences.getDefaultImageResMM();
            mImageSizeMM = new MDimension( cappedSize.getWidth() * displayedPixelSizeMM, cappedSize.getHeight() * displayedPixelSizeMM );
        }
        else
        {
            DebugUtils.println( DranoRaDebugControl.SCALING_MODEL, "mmSize: " + mmSize.width + ", " + mmSize.height );
            final double pixWidthMM = mmSize.width / cappedSize.width;
            final double pixHeightMM = mmSize.height / cappedSize.height;
            DebugUtils.println( DranoRaDebugControl.SCALING_MODEL, "pix/mm: " + pixWidthMM + ", " + pixHeightMM );

            // Whichever axis covers more mm per pixel keeps its pixel count, and the other axis is
            // shrunk so that both axes share one mm-per-pixel value. For a 1000x800 capped image
            // over 400x400 mm, pixels are 0.4 mm wide and 0.5 mm high, so the width becomes
            // (int)(1000 * 0.8 + .5) = 800. The result is 800x800, at 0.5 mm per pixel each way.
            // The + .5 rounds to nearest for these positive sizes.
            if ( pixWidthMM > pixHeightMM )
            {
                final double heightReductionFactor = pixHeightMM / pixWidthMM;
                // The full image will be smaller than the original.
                mDisplayableFullSizeImage = new Dimension( (int)cappedSize.width,
                        (int)( cappedSize.height * heightReductionFactor + .5 ) );
            }
            else if ( pixWidthMM < pixHeightMM )
            {
                final double widthReductionFactor = pixWidthMM / pixHeightMM;
                // The full image will be smaller than the original.
                mDisplayableFullSizeImage = new Dimension( (int)( cappedSize.width * widthReductionFactor + .5 ),
                        (int)cappedSize.height );
            }
            else
            {
                mDisplayableFullSizeImage = new Dimension( (int)cappedSize.width, (int)cappedSize.height );
            }
            // A new MDimension is built from the supplied size rather than keeping the argument.
            mImageSizeMM = new MDimension( mmSize.width, mmSize.height );
        }
    }
    
    /**
     * Stop any incremental creation in progress
     */
    public void stopIncrementalCreation()
    {
        mDisplayController.stopIncrementalCreation();
    }
    
    //////////////////////////////////////////////////////////////////////////////////////////
    //                                     OV extras                                        //
    //////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Method rotateByKey. Rotate objects based on key event
     */
    public void rotateByKey( final int keyCode )
    {
        mDisplayController.rotateByKey( keyCode );
    }
    
    /**
     * Method deleteSelection. Deletes objects based on key event
     */
    public void deleteSelection()
    {
        mDisplayController.deleteSelection();
    }
    
    /**
     * Method moveSelection. Moves objects based on key event
     */
    public void moveSelection( final int deltaX, final int deltaY )
    {
        mDisplayController.moveSelection( deltaX, deltaY );
    }
    
    /**
     * Get the position of an item at the top of the provided display list
     * 
     * @param layerList the list to query
     * 
     * @return position of the top item, -1 on an empty list
     */
    private int getTopPosition( DisplayablesList layerList )
    {
       // An empty list gives -1.
       return( layerList.size() - 1 );
    }

    
    /**
     * Get the position of an item at the bottom of the z-stack
     * 
     * @return always 0
     */
    private int getBottomPosition()
    {
        return 0;
    }
    
    /**
     * Save the model
     */
	public void saveObjectArchive( final ObjectArchiveStream save ) throws ClassNotFoundException, IOException
	{
		save.writeComplexObject( this, WORKSPACE_MODEL_ARC );
	}
	
	/**
	 * Save the data
	 */
	public void saveObjectArchiveData( final ObjectArchiveStream save ) throws ClassNotFoundException, IOException
	{		

		// These IDs must match the cases in restoreObjectArchiveData.
		save.writeBoolean( this.mHasOwnResolution, WORKSPACE_MODEL_OWN_RES_ARC );
    	save.writeBoolean( this.mCalibrated, WORKSPACE_MODEL_CALIBRATED_ARC );
        
        // Save the various manager models
        mUserSpaceManager.saveObjectArchive( save );
        mImageManager.saveObjectArchive( save );     
        mDisplayController.saveObjectArchive( save );
        mKeyLocations.saveObjectArchive( save );       
	}
	
	/**
	 * Restore this data
	 */
	public void restoreObjectArchiveData( final ObjectRestoreStream restore ) throws ClassNotFoundException, IOException, OptionalDataException
	{
		// This is called once per archived record, and the class ID selects the field it fills.
		// 4303 and 4306 match the booleans written by saveObjectArchiveData. The manager records
		// come from each manager's own saveObjectArchive.
		int classID = restore.getClassID();

		switch( classID )
		{
			case 4200:
				mKeyLocations = restore.restoreObjectReference( new KeyLocations( restore ) );
				mKeyLocations.restoreModel( this );
				break;
			case 4303:
				mHasOwnResolution = restore.readBoolean();
				break;
       		case 4306:
       			mCalibrated = restore.readBoolean();
       			break;
       		case 4310:
				  mUserSpaceManager = restore.restoreObjectReference( new MillimeterSpaceManager() );
				  break;
			case 4330:
				mImageManager = restore.restoreObjectReference( new BasicImageManager() );
				break;
			case 4350: 
				mDisplayController = restore.restoreObjectReference( new BasicDisplayController() );
				break;
			default:
				// A record with an unknown ID is skipped whole, so the records that follow are
				// still read in step.
				restore.skipObject();
				break;		    
		}
	} 
	
	/**
	 * Connect this view up 
	 */
	public void restoreToAction( final Object view )
	{
		if ( mKeyLocations == null )
		{
			mKeyLocations = new KeyLocations( this );
		}
		// The view is set before the managers below are connected. Until this point getPad fails
		// on a restored model.
		mCallbackHandler = (DisplayCallbackHandler)view;

		mUserSpaceManager.restoreToAction( this );
		mImageManager.restoreToAction( this );
		WorkspaceRestoreToActionAccess rta = new WorkspaceRestoreToActionAccess( mCallbackHandler, this );
		mDisplayController.restoreToAction( rta );
		
		// This runs after the image manager is restored, since regions are looked up in it by ID.
		// NO_LAYER_ID iterates over every layer.
		reconnectRegions( mDisplayController.getDisplayblesIterator( DrawingLayerID.NO_LAYER_ID ) );
	}
	
	/**
	 * Connect any measurement objects up to the supplied object
	 */
	public void postRestore()
	{
		// The two passes run in this order, the first completing before the second starts.
		mDisplayController.postRestore1( this );
        mDisplayController.postRestore2( this );

	}
	
	/**
	 * Reconnect all the regions to whatever is using them, by
	 * ID.
	 */
	private void reconnectRegions( final Iterator<Displayable> displayables ) 
	{
		while ( displayables.hasNext() )
		{
		    final Displayable curr = displayables.next();
		    
		    if( curr instanceof ImageRegionController )
		    {   
		        final ImageRegionController controller = (ImageRegionController)curr;
		        // The region is found by the ID the controller saved. The debug signature decides
		        // whether the region is connected to the controller or to the view.
		        final int regionID = controller.retoredRegionID();
		        final Region toConnect = mImageManager.findRegionByID( regionID );
		        controller.setControlledRegion( toConnect );
				if ( DebugUtils.isSignatureActive( DranoRaDebugControl.USE_NEW_IMAGE_DISPLAY ) )
				{
					toConnect.restoreToAction( controller );
				}
				else
				{
					toConnect.restoreToAction( this.getView() );
				}
		    }
		}
	}

}
