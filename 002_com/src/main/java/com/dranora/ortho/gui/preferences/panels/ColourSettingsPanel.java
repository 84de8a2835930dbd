/*
 * Lets the user pick the drawing colours used for scaling, planning, reduction, templating and
 * post-op overlays, and shows them on a sample x-ray as they change. Building the panel starts a
 * daemon loader thread. That thread builds the list of coloured entries, a colour chooser and a
 * preview pad with measurement lines, then hands the filled panel to this panel on the event
 * thread. The first time the panel is shown, it waits for that thread. Choosing a list entry loads
 * its colour into the chooser, and each chooser change is written back to that entry and to the
 * edit-preferences control by layer ID. The outer panel holds the current entry and the static
 * preview pad, which both the list and the chooser listeners read.
 */
package com.dranora.ortho.gui.preferences.panels;

import com.dranora.display.DrawPad;
import com.dranora.display.VectorPanel;
import com.dranora.display.api.DisplayCallbackHandler;
import com.dranora.display.api.DrawingLayerID;
import com.dranora.display.api.DrawingModel;
import com.dranora.display.api.Scaling;
import com.dranora.display.model.BasicDisplayCallbackHandler;
import com.dranora.display.model.WorkspaceModel;
import com.dranora.display.model.colour.ColourProvider;
import com.dranora.env.typelists.Species;
import com.dranora.gui.OVBorderFactory;
import com.dranora.gui.OVColorFactory;
import com.dranora.gui.OVFontFactory;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.gui.preferences.PreferencesTab;
import com.dranora.ortho.overlay.MeasurementLine;
import com.dranora.ortho.preferences.EditPrefsControl;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;
import com.dranora.ortho.series.MedicalImage;
import com.dranora.ortho.series.XRay;
import com.dranora.resources.ResourceLoaderJAR;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Component for editing the colors of several custom types of data:
 * scaling, planning, reduction, templating and surgical planning situations.
 *
 */
public class ColourSettingsPanel extends InternalPrefsPanel
{
    /**
     * Localized labels and tooltips read by this panel and by the static nested classes, which
     * reach it as a static field.
     */
    private static final OVResourceBundle mResBundle =
	    OVResourceBundle.getBundle( "com.dranora.ortho.gui.preferences.panels.ResBundle" );

    /**
     * Defines all URLs to all the icons that are used in this preference panel.
     */
    private static final OVResourceBundle mImgURLBundle =
	    OVResourceBundle.getImageBundle( "com.dranora.ortho.gui.preferences.panels.ResImages" );

    /**
     * Created once in initComponents; owns the colour panel and everything it holds.
     */
    private ColorPanelLoader mColorPanelLoader;
    /**
     * The entry the chooser edits. The loader sets it to the first entry while building, list
     * selection replaces it, and the chooser listener and reset button read it.
     */
    private ColoredThing mCurrColoredThing;
    /**
     * Static so the static loader class can repaint it from its chooser listener. Each loader run
     * assigns a new pad here, replacing any earlier one.
     */
    private static DrawPad mPad;

    /**
     * Passes the localized title and tooltip to the superclass, then starts background loading.
     */
    public ColourSettingsPanel( PreferencesTab parent, EditPrefsControl editPrefsControl )
    {
	super( parent,
	       mResBundle.getString("Settings_Color"),
	       mResBundle.getString("Settings_Color_Tooltip"),
	       editPrefsControl );

	initComponents();
    }

    public void becomingVisible()
    {

	// Waits for the loader the first time the panel is shown, then revalidates the colour panel; the
	// loader adds the filled panel itself, on the event thread.
	if( mFirstTime )
	{
	    // Blocks the caller until the loader thread ends or ten seconds pass, whichever comes
	    // first.
	    mColorPanelLoader.complete();
	    mColorPanelLoader.getColorPanel().revalidate();
	    // Cleared so later showings skip the wait and the revalidate.
	    mFirstTime = false;
	}
    }

    public void becomingInvisible()
    {
	// nothing needs to be done here
    }


    /**
     * The loader is a static nested class, so it reaches the current entry only through these
     * accessors.
     */
    private ColoredThing getColoredThing()
    {
	return mCurrColoredThing;
    }

    private void setColoredThing( ColoredThing coloredThing )
    {
	mCurrColoredThing = coloredThing;
    }

    private EditPrefsControl getEditPrefsControl()
    {
	return mEditPrefsControl;
    }

    private void initComponents()
    {
	// Sets the inherited enable flag before loading starts.
	mEnablePanel = true;

	// The loader keeps this panel so it can later call addItem, revalidate and the entry and
	// preferences accessors on it.
	mColorPanelLoader = new ColorPanelLoader( this );
	// The loader thread fills the panel, then adds it on the event thread.
	mColorPanelLoader.start();
    }

    /**
     * Background thread that builds the whole colour-editing panel off the event thread and then
     * gives it to the parent on the event thread.
     */
    private static class ColorPanelLoader extends Thread
    {
	/**
	 * True only when makeColorDisplaySettingsPanel ran to its last statement without throwing.
	 */
	private boolean mFinished = false;
	private final JPanel mColorPanel;
	/**
	 * Set by run after building, or by complete once join returns, even when join timed out.
	 */
	private boolean mComplete;
	private JColorChooser mColorChooser;
	private ColoredThings mColoredEntityList;
	private final ColourSettingsPanel mParentColourSettingsPanel;
	private JList mColorList;

	public ColorPanelLoader( ColourSettingsPanel colourSettingsPanel )
	{
	    super( "ColorPanelLoader" );

	    // A daemon thread does not keep the JVM alive if it is still building at exit.
	    setDaemon( true );

	    // Created here rather than in run, so getColorPanel returns a non-null panel even before
	    // the thread has run.
	    mColorPanel = new JPanel();
	    mParentColourSettingsPanel = colourSettingsPanel;
	}

        public void setColorChooser( Color colour )
	{
	    // When the colour differs from the chooser's current one, its selection model fires the
	    // chooser listener, which writes the colour back to the current entry and to preferences.
	    mColorChooser.setColor( colour );
	}

	/**
	 * Returns the Visual Component for this thread.<p>
	 */
	public final JPanel getColorPanel()
	{
	    return mColorPanel;
	}

	/**
	 * Completes the loading of the preview.<p>
	 *
	 * @return Whether the loading of the preview is complete.
	 */
	public final boolean complete()
	{
	    // Waits only when loading is not marked complete and the thread is still running. If the
	    // thread already died from an exception, mComplete stays false and is returned as is.
	    if( !mComplete && isAlive() )
	    {
		// We are only waiting for now, so raise the priority of this thread.
		setPriority( Thread.MAX_PRIORITY );

		try
		{
		    // Returns after 10000 ms even if the thread is still running; no exception is raised
		    // for a timeout.
		    join( 10000 );
		}
		catch( InterruptedException ex )
		{
		    // An interrupt while waiting becomes an unchecked exception, so callers need no
		    // checked handling.
		    throw new IllegalStateException( "Preview creation was interrupted.", ex );
		}

		// Marked complete even after a timeout, so later calls return at once instead of waiting
		// again.
		mComplete = true;
	    }

	    return mComplete;
	}

	/**
	 * Completes the creation of the preview.
	 */
	public void completePreview()
	{
	    // Unlike complete, this checks that the build actually reached its end.
	    if( !mFinished )
	    {
		complete();

		// For example, if building threw midway, mFinished is still false after the wait and this
		// throws.
		if( !mFinished )
		{
		    throw new IllegalStateException( "Can't create a preview." );
		}
	    }
	}

	public void run()
	{
	    // All Swing components here are built on this loader thread, before any of them is added
	    // to a shown container.
	    makeColorDisplaySettingsPanel();

	    // Set before queueing the hand-off, so a later complete call returns without joining.
	    mComplete = true;

	    // Only the filled panel joins the shown components, and on the event thread.
	    SwingUtilities.invokeLater( new Runnable()
		{
		    public void run()
		    {
			// Runs on the event thread; the parent's layout is redone so the newly added panel is
			// sized and shown.
			mParentColourSettingsPanel.addItem( mColorPanel, false );
			mParentColourSettingsPanel.revalidate();
		    }
		}
		);
	}

	private void colorListSelectionChanged( ListSelectionEvent e )
	{
	    // Ignores intermediate events while the selection is still changing, and a cleared selection,
	    // which keeps the last item; only a settled selection updates the chooser.
	    if( !e.getValueIsAdjusting() && ( ( JList )e.getSource() ).getSelectedValue() != null )
	    {
		// get the selected color
		JList src = ( JList )e.getSource();
		// The list model is built from the ColoredThings vector, whose elements are all
		// ColoredThing, so this cast holds.
		ColoredThing coloredThing = ( ColoredThing )src.getSelectedValue();

		// Recorded as current so the next chooser change is applied to this entry.
		mParentColourSettingsPanel.setColoredThing( coloredThing );

		// set the colorChooser to display this color
		setColorChooser( coloredThing.getColor() );
	    }
	}

	/**
	 * Builds a vertical panel. The chooser pane is added first, inside initColorChooserPanel, and
	 * the row of spacer, entry list, preview and spacer is added below it.
	 */
	private void makeColorDisplaySettingsPanel()
	{
	    mColorPanel.setLayout( new BoxLayout( mColorPanel, BoxLayout.Y_AXIS ) );
	    mColorPanel.setBackground( OVColorFactory.TRANSPARENT );

	    JPanel previewMaster = new JPanel();
	    previewMaster.setLayout( new BoxLayout( previewMaster, BoxLayout.X_AXIS ) );
	    previewMaster.setBackground( OVColorFactory.TRANSPARENT );

	    JPanel colorListMaster = new JPanel();
	    colorListMaster.setLayout( new BorderLayout() );
            colorListMaster.setBorder( OVBorderFactory.createTitledBorder( mResBundle.getString("Items") ) );
	    colorListMaster.setBackground( OVColorFactory.TRANSPARENT );

	    // The entries present depend on the light-product and post-op checks in the ColoredThings
	    // constructor.
	    mColoredEntityList = new ColoredThings( mParentColourSettingsPanel );

	    // make sure the enitties are cosistent with the preferences
            mColoredEntityList.updateColorsFromPrefs( mParentColourSettingsPanel.getEditPrefsControl() );

	    // record this in the parent object
	    mParentColourSettingsPanel.setColoredThing( ( ColoredThing )mColoredEntityList.mContents.get( 0 ) );

            mColorList = new JList( mColoredEntityList.mContents );
	    mColorList.setBackground( OVColorFactory.getBackgroundColor() );
	    mColorList.setCellRenderer( new ColorListCellRenderer() );
	    // Selected before the listener is attached, so no event fires; the current entry was
	    // already set to this same first item.
	    mColorList.setSelectedIndex( 0 );
	    mColorList.getSelectionModel().setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
	    mColorList.addListSelectionListener(
		new ListSelectionListener()
		{
		    public void valueChanged( ListSelectionEvent e )
		    {
			colorListSelectionChanged( e );
		    }
		}
		);

            // Writes the default colour for all five layers, including planning and post-op even
            // when they are not listed. It then refreshes the entries from those defaults and
            // re-shows the current entry's colour in the chooser.
            JButton reset = new JButton( mResBundle.getString("Reset_to_Defaults") );
	    reset.addActionListener( new ActionListener()
		{
		    public void actionPerformed( ActionEvent event )
		    {
			// get the defaults
			EditPrefsControl editPrefsControl = mParentColourSettingsPanel.getEditPrefsControl();

			editPrefsControl.setScaleColor( OVPreferences.getDefaultScaleColor() );
			editPrefsControl.setMeasureColor( OVPreferences.getDefaultMeasureColor() );
			editPrefsControl.setReductionColor( OVPreferences.getDefaultReductionColor() );
			editPrefsControl.setTemplateColor( OVPreferences.getDefaultTemplateColor() );
			editPrefsControl.setPostOpColor( OVPreferences.getDefaultPostOpColor() );

			// update the colored things from these colors
			mColoredEntityList.updateColorsFromPrefs(
                            mParentColourSettingsPanel.getEditPrefsControl() );

			// set the color chooser's color
			setColorChooser(
			    mParentColourSettingsPanel.getColoredThing().getColor() );
		    }
		}
		);

	    colorListMaster.add( mColorList,
				   BorderLayout.CENTER );
	    colorListMaster.add( reset,
				   BorderLayout.SOUTH );
	    // Fixed list area size, so the list width stays the same whatever the entry names are.
	    colorListMaster.setPreferredSize( new HDimension( 175, 250 ) );
	    colorListMaster.setMinimumSize( new HDimension( 175, 250 ) );
	    colorListMaster.setBackground( OVColorFactory.TRANSPARENT );


	    // Animal products try the veterinary image first; any species falls back to the default
	    // image when that lookup yields null.
	    URL url = null;

	    // Load the species-specific preview image.
	    if( OVFeatureManager.getProductSpecies() == Species.ANIMAL )
	    {
		// load the pet xray
		url = ResourceLoaderJAR.getResourceAsURL(
			mImgURLBundle.getString("preview_xray_vet"));
	    }

	    if( url == null )
	    {
		// load the default human xray
		url = ResourceLoaderJAR.getResourceAsURL(
			mImgURLBundle.getString("preview_xray"));
	    }

	    // The chooser and the preview pad are built only when one of the image lookups found a
	    // URL.
	    if( url != null )
	    {
		previewMaster.add( Box.createRigidArea( new HDimension( 40, 250 ) ) );
		previewMaster.add( colorListMaster );

		// create a XRay to use as a preview
		MedicalImage medicalImage = new MedicalImage();

		RemoteResource remoteResource = new RemoteResourceFile(url, false /*readOnly*/);

		medicalImage.setSource( remoteResource );
		XRay xray = new XRay( medicalImage );
		// Marks the sample image as internal on the XRay object.
		xray.setIsInternalXray( true );

		// Any failure while building the preview pad is logged here; the spacer and chooser below
		// are still built, just without a preview.
		try
		{
		    mPad = new DrawPad();
		    mPad.setPreferredSize( new HDimension( 285, 250 ) );
		    mPad.setMinimumSize( new HDimension( 285, 250 ) );

		    DisplayCallbackHandler fakeView =
                                new BasicDisplayCallbackHandler( mPad );
		    DrawingModel model = new WorkspaceModel( fakeView, false );
                    
                    // The same x-ray is loaded once before and once again after the pad is
                    // associated with the model.
                    model.loadImage(xray);
                    model.associatePad(mPad);
                    model.loadImage(xray);
                    
		    VectorPanel layerPanel = mPad.getLayerPanel( model.getTopLayer() );
		    // Clears the tooltip on the top layer's panel so hovering the preview shows none.
		    layerPanel.setToolTipText(null);
                    
		    // create the measurement lines
		    initMeasurementLines( mPad, model.getScaling() );

		    JPanel previewPanel = new JPanel();

		    previewPanel.setLayout( new BorderLayout() );
		    previewPanel.setPreferredSize( new HDimension( 250, 250 ) );
		    previewPanel.setMinimumSize( new HDimension( 250, 250 ) );
		    // Placed at the east edge of the preview area.
		    previewPanel.add( mPad, BorderLayout.EAST );
		    previewMaster.add( previewPanel );
		}
		catch( Exception ex )
		{
                    Log.reportException( "ColourSettingsPanel." +
                                         "makeColorDisplaySettingsPanel(): " +
                                         "Can't create example PAD!",
                                       ex );
                    
		}
		previewMaster.add( Box.createRigidArea( new HDimension( 40,250 ) ) );




		// Built after the pad, because the chooser listener repaints mPad on each colour change.
		initColorChooserPanel();
		mColorChooser.setPreviewPanel( previewMaster );
	    }



	    mColorPanel.setBackground( OVColorFactory.TRANSPARENT );
	    mColorPanel.add( previewMaster );


	    // Reached only when no step above threw; completePreview relies on this flag.
	    mFinished = true;
	}

	private void initMeasurementLines( DrawPad pad, Scaling scaling )
	{
	    UPoint firstLineStart = new UPoint( 0.05, 0.51 );
	    UPoint firstLineEnd = new UPoint( 0.75, 0.81 );
	    final double previewImageMeasureLine1MM = 280;

	    // Applies the scale to the first measurement line.
	    if( scaling != null )
	    {
		// For example, dx is 0.70 and dy is 0.30, so the length is sqrt(0.58), about 0.762 units.
		// That length is calibrated to 280, which makes every line, being the same length, measure
		// that value.
		double lineLength = firstLineStart.distance( firstLineEnd );
		scaling.setPhysicalMeasurement( lineLength, previewImageMeasureLine1MM );
	    }

	    double positionIncrement = 0.07;

	    // set the top layer to the Scaling layer
	    DrawingModel model = pad.getDrawingModel();
	    // Makes the scaling layer the top layer before the lines are created, which is also the
	    // layer that receives them.
	    model.toTopLayer( DrawingLayerID.SCALING_ID );
	    MeasurementLine measureLine1 = new MeasurementLine( model, firstLineStart, firstLineEnd );
        MeasurementLine measureLine2 = new MeasurementLine(model, new UPoint(firstLineStart.x, firstLineStart.y - positionIncrement), new UPoint(firstLineEnd.x, firstLineEnd.y - positionIncrement));
        MeasurementLine measureLine3 = new MeasurementLine(model, new UPoint(firstLineStart.x, firstLineStart.y - 2.0*positionIncrement), new UPoint(firstLineEnd.x, firstLineEnd.y - 2.0*positionIncrement));
        MeasurementLine measureLine4 = new MeasurementLine(model, new UPoint(firstLineStart.x, firstLineStart.y - 3.0*positionIncrement), new UPoint(firstLineEnd.x, firstLineEnd.y - 3.0*positionIncrement));
        MeasurementLine measureLine5 = new MeasurementLine(model, new UPoint(firstLineStart.x, firstLineStart.y - 4.0*positionIncrement), new UPoint(firstLineEnd.x, firstLineEnd.y - 4.0*positionIncrement));

	    // All lines go on the scaling layer. The fifth is added only when post-op is enabled, a
	    // separate check from the post-op-permitted check that decides the post-op list entry.
	    model.addOverlay( DrawingLayerID.SCALING_ID, measureLine1 );
        model.addOverlay( DrawingLayerID.SCALING_ID, measureLine2 );
        model.addOverlay( DrawingLayerID.SCALING_ID, measureLine3 );
        model.addOverlay( DrawingLayerID.SCALING_ID, measureLine4 );

	    if( OVPreferences.isPostOpEnabled() ){
            model.addOverlay( DrawingLayerID.SCALING_ID, measureLine5 );
        }

	    // Each line draws with the colour of the entry it is given, so editing an entry's colour
	    // and repainting the pad updates the matching line. getColoredThing returns null for an
	    // entry that is not in the list.
	    measureLine1.setColourAncestor(
		mColoredEntityList.getColoredThing( DrawingLayerID.SCALING_ID ) );
	    measureLine2.setColourAncestor(
		mColoredEntityList.getColoredThing( DrawingLayerID.MEASURING_ID ) );
	    measureLine3.setColourAncestor(
		mColoredEntityList.getColoredThing( DrawingLayerID.REDUCTION_ID ) );
	    measureLine4.setColourAncestor(
		mColoredEntityList.getColoredThing( DrawingLayerID.TEMPLATING_ID ) );
	    measureLine5.setColourAncestor(
		mColoredEntityList.getColoredThing( DrawingLayerID.POST_OP_ID ) );
	}

	/**
	 * The chooser starts with the scale colour stored in OVPreferences, the same layer as the
	 * first, preselected entry.
	 */
	private void initColorChooserPanel( )
	{
	    // create the color chooser, the list is just the default

	    mColorChooser = new JColorChooser( OVPreferences.getScaleColor() );
	    mColorChooser.setOpaque( false );

	    // remove the HSB tab

	    AbstractColorChooserPanel[] chooserPanels =
		mColorChooser.getChooserPanels();

	    // Iterates over an array fetched before any removal, so removing a panel does not disturb
	    // the loop. Panels are matched by their display name, ignoring case.
	    for( int cp = 0; cp < chooserPanels.length; cp++ )
	    {
		String panelName = chooserPanels[ cp ].getDisplayName();

		if( panelName.equalsIgnoreCase( "HSB" ) )
		{
		    mColorChooser.removeChooserPanel( chooserPanels[ cp ] );
		}
		else if( panelName.equalsIgnoreCase( "RGB" ) )
		{
		    chooserPanels[ cp ].setToolTipText(
                                mResBundle.getString("Rgb_Tooltip") );
		}
		else if( panelName.equalsIgnoreCase( "Swatches" ) )
		{
		    chooserPanels[ cp ].setToolTipText(
                                mResBundle.getString("Swatches_Tooltip") );
		}
	    }

	    // Wrapping the chooser in a FlowLayout panel keeps it at its preferred size inside the
	    // vertical box.
	    JPanel colorChooserPane = new JPanel();
	    colorChooserPane.add( mColorChooser );

	    mColorPanel.add( colorChooserPane );

	    // Every chooser colour change goes to the current entry, which repaints its parent, and to
	    // the preferences setter for that entry's layer.
	    mColorChooser.getSelectionModel().addChangeListener( new ChangeListener()
		{
		    public void stateChanged( ChangeEvent e )
		    {
			// get the new color
			final Color pickedColor = mColorChooser.getColor();
			ColoredThing coloredThing = mParentColourSettingsPanel.getColoredThing();

			if( coloredThing != null)
			{
			    coloredThing.setColor( pickedColor );
			    DrawingLayerID layerID = coloredThing.getID();

			    // Layer IDs are compared by identity. An ID with no branch below updates only the
			    // entry and the preview.
			    if( layerID == DrawingLayerID.SCALING_ID )
			    {
				mParentColourSettingsPanel.getEditPrefsControl().
				    setScaleColor( pickedColor );
			    }
			    else if( layerID == DrawingLayerID.MEASURING_ID )
			    {
				mParentColourSettingsPanel.getEditPrefsControl().
				    setMeasureColor( pickedColor );
			    }
			    else if( layerID == DrawingLayerID.REDUCTION_ID )
			    {
				mParentColourSettingsPanel.getEditPrefsControl().
				    setReductionColor( pickedColor );
			    }
			    else if( layerID == DrawingLayerID.TEMPLATING_ID )
			    {
				mParentColourSettingsPanel.getEditPrefsControl().
				    setTemplateColor( pickedColor );
			    }
			    else if( layerID == DrawingLayerID.POST_OP_ID )
			    {
				mParentColourSettingsPanel.getEditPrefsControl().
				    setPostOpColor( pickedColor );
			    }

			    // update the current image to show how the color change looks
			    mPad.repaint();
			}
		    }
		}
		);
	}
    } // end class ColorPanelLoader


    /**
     * Class that has a name, Drawing.Layer ID and color associated with it.<p>
     */
    private static class ColoredThing implements ColourProvider
    {
	////////////////////////////////////////////////////////////////////////
	// Member Variables //

	private String mName;
	private DrawingLayerID mID;
	/**
	 * Black until updateColorsFromPrefs sets the stored colour.
	 */
	private Color mColor = Color.BLACK;
	/**
	 * Repainted on every colour change so the list redraws with the new text colour; the loader
	 * passes the ColourSettingsPanel here.
	 */
	private Component mParent;

	////////////////////////////////////////////////////////////////////////
	// Constructors //

	/**
	 * @param name The name of this entity.
	 * @param ID The ID of this entity
	 * @param component The parent container for this object.
	 */
	ColoredThing(
            String name, DrawingLayerID ID, Component component )
	{
	    mName = name;
	    mID = ID;
	    mParent = component;
	}

	////////////////////////////////////////////////////////////////////////
	// Setters and Getters //

	public void setColor( Color c ){
	    // Accepts any value, null included, and repaints the parent at once.
	    mColor = c;
	    mParent.repaint();
	}

	public Color getColor(){
	    return mColor;
	}

	public String getName(){
	    return mName;
	}

	/**
	 * Returns only the name, the same text the list renderer shows.
	 */
	public String toString(){
	    return mName;
	}

	public DrawingLayerID getID(){
	    return mID;
	}
    }


    /**
     * Class that keeps track of all elements that should be able to have a color in this
     * preference pane.
     */
    private static class ColoredThings
    {
	////////////////////////////////////////////////////////////////////////
	// Member Variables //

	private Vector mContents = new Vector();

	////////////////////////////////////////////////////////////////////////
	// Constructors //

	/**
	 * @param parentComponent The parent container for the colored object.
	 */
	public ColoredThings( Component parentComponent )
	{
	    // Each label is a category name followed directly by this string, with no separator added.
	    // Entries appear as scaling, planning (not in light products), reduction, templating, then
	    // post-op (when permitted). For example, a light product without post-op gets three
	    // entries.
	    String colorString = mResBundle.getString("Color");

	    mContents.add( new ColoredThing(
                                mResBundle.getString("Scaling") + colorString,
			       DrawingLayerID.SCALING_ID, parentComponent ) );

		if( ! OVFeatureManager.isLight() ){
			mContents.add( new ColoredThing(
                                    mResBundle.getString("Planning") + colorString,
				   DrawingLayerID.MEASURING_ID, parentComponent ) );
		}

	    mContents.add( new ColoredThing(
                                mResBundle.getString("Reduction") + colorString,
			       DrawingLayerID.REDUCTION_ID, parentComponent ) );
	    mContents.add( new ColoredThing(
                                mResBundle.getString("Templating") + colorString,
			       DrawingLayerID.TEMPLATING_ID, parentComponent ) );

		if( OVPreferences.isPostOpPermitted() ){

			mContents.add( new ColoredThing(
                                    mResBundle.getString("PostOp") + colorString,
				   DrawingLayerID.POST_OP_ID, parentComponent ) );
		}
	}

	////////////////////////////////////////////////////////////////////////
	// Public Methods //

	public void updateColorsFromPrefs( EditPrefsControl editPrefsControl )
	{
	    // Skips planning and post-op under the same checks the constructor used, so each lookup
	    // here finds an entry as long as those checks give the same answers as they did then.
	    getColoredThing( DrawingLayerID.SCALING_ID ).setColor(
                    editPrefsControl.getScaleColor() );
		if( ! OVFeatureManager.isLight() ){
			getColoredThing( DrawingLayerID.MEASURING_ID ).setColor(
                                    editPrefsControl.getMeasureColor() );
		}
	    getColoredThing( DrawingLayerID.REDUCTION_ID ).setColor(
                    editPrefsControl.getReductionColor() );
	    getColoredThing( DrawingLayerID.TEMPLATING_ID ).setColor(
                    editPrefsControl.getTemplateColor() );

		if( OVPreferences.isPostOpPermitted() ){
		    getColoredThing( DrawingLayerID.POST_OP_ID ).setColor(
                                editPrefsControl.getPostOpColor() );
		}
	}

	/**
	 * Linear scan comparing IDs by identity; returns the first match, or null when no entry has
	 * that ID.
	 */
	public ColoredThing getColoredThing( DrawingLayerID ID )
	{
	    ColoredThing found = null;
	    Iterator i = mContents.iterator();

	    while( i.hasNext() )
	    {
		ColoredThing ct = ( ColoredThing )i.next();

		if( ct.getID() == ID )
		{
		    found = ct;
		    break;
		}
	    }

	    return found;
	}

	/**
	 * Null when no entry has that ID, so callers must handle a missing layer.
	 */
	public Color getColor( DrawingLayerID ID )
	{
	    Color found = null;

	    ColoredThing ct = getColoredThing( ID );

	    if( ct != null )
	    {
		found = ct.getColor();
	    }

	    return found;
	}

	/**
	 * Returns the color of the colored thing with the specified name.<p>
	 *
	 * @return The color of the thing, null if there is no such entity.
	 */
	public Color getColor( String name )
	{
	    Color found = null;

	    Iterator i = mContents.iterator();

	    while( i.hasNext() )
	    {
		ColoredThing ct = ( ColoredThing )i.next();

		// The full label, including the colour suffix, must match, ignoring case.
		if( ct.getName().equalsIgnoreCase( name ) )
		{
		    found = ct.getColor();
		    break;
		}
	    }

	    return found;
	}
    }


    /**
     * Custom list cell renderer to display colored things.<p>
     */
    private static class ColorListCellRenderer implements ListCellRenderer
    {
	/**
	 * Builds a new label for every call. Its text colour is the entry's own colour, so the list
	 * itself previews each colour, and an etched border marks the selected row.
	 */
	public Component getListCellRendererComponent(
	    JList list,
	    Object value,
	    int index,
	    boolean isSelected,
	    boolean cellHasFocus )
	{

	    JLabel cell = new JLabel( ( ( ColoredThing )value ).getName() );

	    cell.setForeground( ( ( ColoredThing ) value ).getColor() );
	    cell.setBackground( OVColorFactory.getBackgroundColor() );
	    // A plain AWT Dimension, 40 wide and 25 high, fixes each row's preferred height.
	    cell.setPreferredSize( new Dimension( 40, 25 ) );
	    cell.setFont( OVFontFactory.STANDARD_FONT.getFont() );

	    if( isSelected )
	    {
		cell.setBorder( BorderFactory.createEtchedBorder() );
	    }
	    else
	    {
		cell.setBorder( BorderFactory.createEmptyBorder() );
	    }

	    return cell;
	}
    } // end class ColorListCellRenderer
} // end class ColourSettingsPanel
