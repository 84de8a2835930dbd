/*
 * Frames one data view with a title strip: five workflow stage tabs on the left, a title label in
 * the centre, and zoom, tile and close buttons on the right. Content is swapped in by addContent
 * and back to a blank label by removeContent, with mEmpty tracking which is shown. A
 * TemplatingView attached through setView is observed, so its notifications rewrite the title
 * text. refreshPanel enables stage tabs from the current series' procedures, recolours from the
 * view's current layer colour and selects the tab for the drawing model's top layer. Mouse presses
 * and button actions route foreground changes through the owning DataAreaPanel, and toForeground
 * applies the foreground state.
 */
package com.dranora.ortho.gui;

import com.pellarix.swing.icons.TriangleIcon;
import com.pellarix.swing.panel.tabbed.MTLTabContainerBasicExternal;
import com.pellarix.swing.panel.tabbed.MTLTabbedPane;
import com.dranora.display.DrawPad;
import com.dranora.display.api.DrawingLayerID;
import com.dranora.display.api.DrawingModel;
import com.dranora.display.api.ZoomManagerInterface;
import com.dranora.env.typelists.ImageLaterality;
import com.dranora.gui.OVBorderFactory;
import com.dranora.gui.OVColorFactory;
import com.dranora.gui.OVFontFactory;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.zoom.ZoomControlPanel;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.series.ProcedureData;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.WorkflowStage;
import com.dranora.resources.OVHolderLoaderType;
import com.dranora.resources.OVIconHolder;
import com.dranora.resources.ResourceLoaderJAR;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * This panel holds views of the data.
 */
public class DataPanel extends JPanel implements Observer, OVPreferences.OVPreferencesChangedListener, ZoomControlPanel.ZoomingPanel {
	/**
	 * Text bundle for titles and tooltips, and an image bundle whose keys name the icon resources
	 * loaded below.
	 */
	private static final OVResourceBundle mResBundle	=	OVResourceBundle.getBundle
		("com.dranora.ortho.gui.ResBundle")                                                    ;
	private static final OVResourceBundle mResImages       =OVResourceBundle.getImageBundle("com.dranora.ortho.gui.ResImages") ;
	/**
	 * The outer line border is applied in toForeground, and only to panels that hold content.
	 */
	private static final Border EXT_BORDER                 =BorderFactory.createLineBorder(Color.black,1)                       ;
	private static final Border INT_TITLE_BORDER           =BorderFactory.createEmptyBorder(3,3,0,3)                           ;
	private static final Border INT_CONTENT_BORDER         =BorderFactory.createEmptyBorder(0,3,3,3)                           ;
	/**
	 * Values for mPanelStatus. removeContent sets MAXIMISED_PANEL, addContent sets NORMAL_PANEL,
	 * and refreshWindowControls treats only MAXIMISED_PANEL specially.
	 */
	public static final int MAXIMISED_PANEL=1                                                  ;
	public static final int NORMAL_PANEL=2                                                     ;
	public static final int MINIMISED_PANEL=3                                                  ;
	/**
	 * Normal and rollover icon pairs for the tile button in its expand and shrink forms, then for
	 * the close button; refreshWindowControls swaps between the two tile pairs.
	 */
	private static final OVIconHolder FULLSCREENICON         =ResourceLoaderJAR.getResourceAsIconHolder  ( mResImages
		.getString("icons_maximise"),OVHolderLoaderType.ON_DEMAND)                                                               ;
	private static final OVIconHolder MULTISCREENICON        =ResourceLoaderJAR.getResourceAsIconHolder  ( mResImages
		.getString("icons_restore"),OVHolderLoaderType.ON_DEMAND)                                                                ;
	private static final OVIconHolder FULLSCREENPRESSEDICON  =ResourceLoaderJAR.getResourceAsIconHolder( mResImages
		.getString("icons_maximisedpressed"),OVHolderLoaderType.ON_DEMAND)                       ;
	private static final OVIconHolder MULTISCREENPRESSEDICON =ResourceLoaderJAR.getResourceAsIconHolder( mResImages
		.getString("icons_restorepressed"),OVHolderLoaderType.ON_DEMAND)                         ;
	private static final OVIconHolder CLOSE_ICON             =ResourceLoaderJAR.getResourceAsIconHolder  ( mResImages
		.getString("icons_close"),OVHolderLoaderType.ON_DEMAND)                                                                  ;
	private static final OVIconHolder CLOSE_PRESSED_ICON     =ResourceLoaderJAR.getResourceAsIconHolder  ( mResImages
		.getString("icons_closepressed"),OVHolderLoaderType.ON_DEMAND)                               ;
	// Components.
	private JPanel              mTopPanel     ;
	/**
	 * Shows the possibly shortened X-ray name with side and projection; a press on it selects this
	 * panel through SelectMeAction.
	 */
	private JLabel              mTitleBar     ;
	private ZoomControlPanel    mZoomControl  ;
	private JButton             mTile         ;
	private JButton             mClose        ;
	/**
	 * Either mBlankContent or the panel passed to addContent; it is never null after construction.
	 */
	private JComponent          mContent      ;
	/**
	 * True while the blank placeholder is shown; it gates toForeground, removeContent and
	 * getContent.
	 */
	private boolean             mEmpty        ;
	private JLabel              mBlankContent ;
	/**
	 * Owning area that performs foreground switching and zooming for this panel.
	 */
	private DataAreaPanel       mArea         ;
	/**
	 * Spacers in the icon panel, created in getIconPanel; setColor recolours them, so it depends
	 * on getIconPanel having run.
	 */
	private JPanel              mSepPanel     ;
	private JPanel              mSepPanel2    ;
	/**
	 * Holds one of the MAXIMISED, NORMAL or MINIMISED constants; it only affects how
	 * refreshWindowControls compresses the tabs and which tile icon it shows.
	 */
	private int                 mPanelStatus                                       ;
	private boolean             mIsForeground                   =  false           ;
	/**
	 * One tab per workflow stage, all added to mTabbedPane in this order.
	 */
	protected StageControl      mToScaling                                         ;
	protected StageControl      mToMeasuring                                       ;
	protected StageControl      mToReduction                                       ;
	protected StageControl      mToTemplating                                      ;
	protected StageControl      mToPostOp                                          ;
	/**
	 * Observed view that refreshPanel and refreshTitleBarText read; it stays null until setView is
	 * called.
	 */
	private TemplatingView      mTemplatingView =  null                            ;
	/**
	 * Title supplied with the content; empty while the panel is empty.
	 */
	private String              mXrayName       =  ""                              ;
	private MTLTabbedPane       mTabbedPane                                        ;
	/**
	 * Builds the title strip and a blank content area, then registers for preference changes; the
	 * panel starts empty with NORMAL status.
	 */
	public DataPanel( DataAreaPanel area )
	{
		super()                                                        ;
		mPanelStatus = NORMAL_PANEL                                    ;
		mArea        = area                                            ;
		mEmpty       = true                                            ;
		// Both listeners react to presses on the panel itself: one picks a help topic by content
		// type, the other brings this panel to the foreground.
		addMouseListener( new MouseClickedTracker  ( this) )           ;
		addMouseListener( new MouseActivationListener( this) )         ;
		setPreferredSize( new HDimension( 550, 450) )                  ;
		setLayout( new BorderLayout() )                                ;
		mTitleBar = new JLabel()                                       ;
		mTitleBar.setFont( OVFontFactory.STANDARD_BOLD_FONT.getFont() );
		mTitleBar.setHorizontalAlignment( JLabel.CENTER )              ;
		mTitleBar.setHorizontalTextPosition( JLabel.CENTER )           ;
		mTitleBar.setToolTipText( mResBundle.getString
			( "Click_to_select_this" ))                                ;
		mTitleBar.addMouseListener( new SelectMeAction(this) )         ;
		mTopPanel = new JPanel()                                       ;
		mTopPanel.setMinimumSize( new HDimension(550, 30) )            ;
		mTopPanel.setPreferredSize( new HDimension(100, 30) )          ;
		mTopPanel.setLayout( new BorderLayout() )                      ;
		// Tabs are added in the order Scaling, Planning, Reduction, Templating, Post-op;
		// refreshPanel relies on that order when it maps the top drawing layer to indices 0 to 4.
		mTabbedPane = new MTLTabbedPane( MTLTabbedPane.TabbedMode.EXTERNAL ) ;
		mToScaling = new StageControl( mResBundle.getString
			("Scaling"),mResBundle.getString("Scaling_Abbr")           ,mResBundle.getString
			("Go_to_Scaling_Panel_"),Environment.getActions()
			.getToScalingAction(this) ,OVPreferences.getScaleColor() ) ;
		mTabbedPane.addTab( mToScaling )                               ;
		// Unlike the other stages, Planning uses the four-argument constructor, so its tooltip
		// starts out equal to its title.
		mToMeasuring = new StageControl( mResBundle.getString
			("Planning"),mResBundle.getString("Planning_Abbr")
			,Environment.getActions().getToMeasuringAction(this)        ,OVPreferences.getMeasureColor()) ;
		mTabbedPane.addTab( mToMeasuring )                             ;
		mToReduction = new StageControl( mResBundle
			.getString("Reduction")                                    ,mResBundle.getString
			("Reduction_Abbr")                                         ,Environment.getActions()
			.getToReductionAction(this) ,OVPreferences
			.getReductionColor() )                                     ;
		mTabbedPane.addTab( mToReduction )                             ;
		mToTemplating = new StageControl( mResBundle
			.getString("Templating")                                   ,mResBundle.getString
			( "Templating_Abbr" )                                      ,Environment.getActions()
			.getToTemplatingAction(this),OVPreferences
			.getTemplateColor() )                                      ;
		mTabbedPane.addTab( mToTemplating )                            ;
		mToPostOp = new StageControl( mResBundle.getString("PostOp")
			                         ,mResBundle.getString("PostOp_Abbr")
			                         ,Environment.getActions().getToPostOpAction
			( this) ,OVPreferences.getPostOpColor())                   ;
		mTabbedPane.addTab( mToPostOp          )                       ;
		mTopPanel.add(mTabbedPane,BorderLayout.WEST)                   ;
		mTopPanel.add(mTitleBar,BorderLayout.CENTER)                   ;
		// getIconPanel also creates mTile, mClose, mZoomControl and both spacers, which
		// refreshWindowControls and setColor use later.
		mTopPanel.add(getIconPanel(),BorderLayout.EAST)                ;
		mBlankContent = new JLabel()                                   ;
		// The blank label is the initial content, so mContent is never null even while empty.
		mContent = mBlankContent                                       ;
		add(mBlankContent,BorderLayout.CENTER)                         ;
		add(mTopPanel,BorderLayout.NORTH)                              ;
		OVPreferences.registerPreferencesChangedListener(this
			,OVPreferences.USER_PREFS)                                 ;
	}
	/**
	 * This is called when preferences change. It recolores panel.
	 */
	@Override
	public void prefsChanged()
	{
		// refreshPanel dereferences mTemplatingView, so a preference change only recolours a panel
		// that has both content and a view.
		if ( !isEmpty()   &&   mTemplatingView != null )
		{
			refreshPanel()                      ;
		}
	}
	/**
	 * Returns whether this data panel holds no data.
	 */
	public boolean isEmpty()
	{
		return( mEmpty );
	}
	/**
	 * This method returns true if this panel is the foreground panel.
	 */
	public boolean isForeground()
	{
		return( mIsForeground )             ;
	}
	/**
	 * This method is called to make this panel the foreground.
	 */
	public void makeMeForeground()
	{
		// Focus is requested on the area before asking it to switch foreground to this panel.
		mArea.requestFocus()                ;
		mArea.makeMeForeground( this )      ;
	}
	/**
	 * This method determines if this is the foreground panel and adjusts its appearance accordingly.
	 */
	public void toForeground( boolean fg )
	{
		// An empty panel can never become the foreground; its flag is forced to false instead.
		if ( !mEmpty )
		{
			mIsForeground = fg                     ;
			// Borders are applied only once content is present, so an empty panel has no line
			// border.
			mTopPanel.setBorder(INT_TITLE_BORDER)  ;
			mContent.setBorder(INT_CONTENT_BORDER) ;
			setBorder(EXT_BORDER)                  ;
			// mIsForeground is set first because refreshPanel picks the paler or the doubly-argued
			// paler colour from it; this also requires a view to have been set.
			refreshPanel()                         ;
			// Only the foreground panel paints its title strip background; a background panel lets
			// its parent show through.
			mTopPanel.setOpaque(mIsForeground)     ;
			setPanelStatus( mPanelStatus )         ;
		}
		else
		{
			mIsForeground = false                  ;
		}
	}
	/**
	 * This method adds view content into the panel.
	 */
	public void addContent( JPanel content, String title )
	{
		// removeContent resets to the blank label and MAXIMISED status; the steps that follow
		// replace the label and set NORMAL status.
		removeContent()                     ;
		remove(mBlankContent)               ;
		mContent = content                  ;
		add(mContent,BorderLayout.CENTER)   ;
		mXrayName        =title             ;
		setPanelStatus(NORMAL_PANEL)        ;
		// Cleared last, after the content is in place, so isEmpty stays true until the swap is
		// complete; the panel is left non-foreground by removeContent until toForeground runs.
		mEmpty           =false             ;
	}
	/**
	 * This method sets a new templating view as the active view for this panel.
	 */
	public void setView( TemplatingView view )
	{
		// Re-setting the same view is a no-op, which avoids registering this observer twice.
		if ( mTemplatingView != view )
		{
			if ( mTemplatingView != null) mTemplatingView.deleteObserver( this ) ;
			mTemplatingView = view                                               ;
			// The view must not be null, since addObserver is called on it directly.
			mTemplatingView.addObserver(this)                                    ;
		}
	}
	/**
	 * Removes content from the Data Panel.
	 */
	public void removeContent()
	{
		// The content component is removed only when real content is present; an empty panel
		// already shows mBlankContent.
		if ( !mEmpty )
		{
			remove(mContent)                ;
			mContent   = mBlankContent      ;
			add(mBlankContent,"Center")     ;
		}
		// Fields are reset even on an already empty panel, so calling this twice is harmless.
		mIsForeground   =  false            ;
		mXrayName       =  ""               ;
		mEmpty          =  true             ;
		setPanelStatus(MAXIMISED_PANEL)     ;
	}
	/**
	 * Zooms the image pad and reports whether its effective zoom moved; for example, from an
	 * effective 100, a request that returns 200 yields true, while a returned 100 yields false.
	 */
	public boolean zoomContents( double zoomLevel )
	{
		boolean changed                        ;
		double origPercentage                  ;
		double percentage                      ;
		DrawPad pad                            ;
		// mContent is cast to XRayPanel, so this is only valid while the content is an XRayPanel;
		// the blank label or another panel type throws ClassCastException.
		pad         = ((XRayPanel)mContent) .getImageDrawPad() ;
		changed     =false                     ;
		// With no draw pad, nothing zooms and false is returned.
		if ( pad != null )
		{
			origPercentage  = pad.getZoomManager().getEffectiveZoom() ;
			percentage      =pad.zoomContents(zoomLevel,false)        ;
			changed         =( origPercentage != percentage)          ;
		}
		return( changed )                      ;
	}
	/**
	 * Returns the pad's zoom manager, or null when the XRayPanel has no draw pad; the same
	 * XRayPanel cast applies.
	 */
	public ZoomManagerInterface getZoomPercentages()
	{
		DrawPad pad                            ;
		pad =  ((XRayPanel)mContent)
			.getImageDrawPad()                 ;
		if ( pad != null )
		{
			return( pad.getZoomManager() )     ;
		}
		return( null )                         ;
	}
	/**
	 * This method will return the JPanel currently displayed in the Data Panel.
	 */
	public JComponent getContent()
	{
		// Callers get null rather than the placeholder label while the panel is empty.
		if ( mEmpty  )
		{
			return( null )                     ;
		}
		else
		{
			return( mContent )                 ;
		}
	}
	/**
	 * This method will set the status to indicate if this is the maximised, normal or minimised window.
	 */
	public void setPanelStatus( int panelStatus )
	{
		// Only records the status; repainting the controls to match is left to
		// refreshWindowControls.
		mPanelStatus = panelStatus ;
	}
	/**
	 * This returns the appropriate xray name.
	 */
	public String getTitleName()
	{
		return( mXrayName )                 ;
	}
	/**
	 * This method is called by the Templating view when it is changed.
	 */
	@Override
	@SuppressWarnings("unused")
	public void update( Observable source, Object indicator )
	{
		// Any change notice from the view, whatever its source or indicator, rewrites the title
		// text.
		refreshTitleBarText()      ;
	}
	/**
	 * This method will refresh the text used to display the xray name on the title bar.
	 */
	private void refreshTitleBarText()
	{
		String name           ;
		String sideString     ;
		int    nameLength     ;
		ImageLaterality side  ;
		name = mXrayName                                           ;
		nameLength = name.length()                                 ;
		// Names longer than 35 characters keep their first 15 and last 15 characters around " ...
		// "; a 40-character name shows characters 0 to 14, the separator, then characters 25 to
		// 39, 35 characters in all.
		if ( nameLength > 35 )
		{
			name =  mXrayName.substring(0,15) +" ... "
				+ mXrayName.substring
				(nameLength - 15,nameLength)                       ;
			// Only shortened names set the full name as the tooltip; shorter names leave the
			// existing tooltip in place.
			mTitleBar.setToolTipText( mXrayName )                  ;
		}
		side       = mTemplatingView.getXrayLaterality()                ;
		// "??" stands in for the side when the view's laterality is NOT_SET.
		sideString="??"                                                 ;
		if ( side != ImageLaterality.NOT_SET )
		{
			sideString=side.toAbbreviationString ()            ;
		}
		// The result reads as name [side + projection], using each value's abbreviation.
		mTitleBar.setText( name+" ["+sideString+" + "
			+ mTemplatingView.getCurrentXrayViewProjection().toAbbreviationString()+"]" );
	}
	/**
	 * This method is called to refresh the tile button and the tabs. These change appearance
	 * based on the current status of the panel, whether it is in the foreground and how many
	 * data panels there are.
	 */
	public void refreshWindowControls()
	{
		boolean compressed           ;
		// Tabs use their short titles unless the panel is maximised, and otherwise only when it is
		// in the background or at least two panels exist; a normal foreground panel alone keeps
		// full titles, but gets short ones once a second panel exists.
		compressed = ( mPanelStatus != MAXIMISED_PANEL ) &&( !mIsForeground || MainFrame.getFrame().getPanelCount() >= 2 ) ;
		mToScaling.setCompressed(compressed)       ;
		mToMeasuring.setCompressed(compressed)     ;
		mToReduction.setCompressed(compressed)     ;
		mToTemplating.setCompressed(compressed)    ;
		mToPostOp.setCompressed(compressed)        ;
		// A maximised panel offers to shrink with the restore icons; any other status offers to
		// expand with the maximise icons.
		if ( mPanelStatus == MAXIMISED_PANEL )
		{
			mTile.setToolTipText(mResBundle.getString("Press_to_shrink_this"))  ;
			mTile.setIcon(MULTISCREENICON.getIcon())                            ;
			mTile.setRolloverIcon( MULTISCREENPRESSEDICON.getIcon()  )          ;
		}
		else
		{
			mTile.setToolTipText(mResBundle.getString("Press_to_expand_this"))  ;
			mTile.setIcon(FULLSCREENICON.getIcon())                             ;
			mTile.setRolloverIcon( FULLSCREENPRESSEDICON.getIcon()   )          ;
		}
	}
	/**
	 * This method is used to refresh the panel. It should be called when the childview changes.
	 */
	private void refreshPanel()
	{
		boolean isPlanningAppropriate        ;
		boolean isReductionAppropriate       ;
		boolean isTemplatingAppropriate      ;
		boolean isPostOpAppropriate          ;
		Procedure procedure                  ;
		ProcedureData procedureData          ;
		Iterator procedureDataIterator       ;
		Color panelColor                     ;
		DrawingModel model                   ;
		DrawingLayerID layerID               ;
		int selectedIndex                    ;
		boolean postopEnabled                ;
		// Scaling is always available; every other stage depends on the procedures and on scaling
		// being done.
		mToScaling.setEnabled(true)          ;
		isPlanningAppropriate            = false                       ;
		isReductionAppropriate           = false                       ;
		isTemplatingAppropriate          = false                       ;
		isPostOpAppropriate              = false                       ;
		// A stage counts as appropriate when any procedure in the current series supports it; an
		// empty procedure list leaves all four false.
		procedureDataIterator            =Series.getCurrentSeries()
			.getProcedureList().iterator()                             ;
		while( procedureDataIterator.hasNext() )
		{
			procedureData    = (ProcedureData)procedureDataIterator.next()        ;
			procedure        = procedureData.getUserSelection().getProcedure()    ;
			if ( procedure.isPanelAppropriate(WorkflowStage.PLANNING    ) )
			{
				isPlanningAppropriate  = true                          ;
			}
			if ( procedure.isPanelAppropriate(WorkflowStage.REDUCTION   ) )
			{
				isReductionAppropriate = true                          ;
			}
			if ( procedure.isPanelAppropriate(WorkflowStage.TEMPLATING  ) )
			{
				isTemplatingAppropriate= true                          ;
			}
			if ( procedure.isPanelAppropriate(WorkflowStage.POSTOP      ) )
			{
				isPostOpAppropriate    = true                          ;
			}
		}
		// The post-op tab is added or removed to match the series; its enabled state is still set
		// below.
		postopEnabled =Series.isPostOpEnabled(Series
				.getCurrentSeries()                                    )    ;
		if ( postopEnabled )
		{
			mTabbedPane.addTab(mToPostOp)       ;
		}
		else
		{
			mTabbedPane.removeTab(mToPostOp)    ;
		}
		// Each stage tab is enabled only when some procedure supports it and the view is scaled;
		// otherwise its tooltip says whether scaling is needed first or the stage is unsupported.
		if ( isPlanningAppropriate )
		{
			if ( mTemplatingView.isScaled() )
			{
				mToMeasuring.setEnabled(true)                          ;
				mToMeasuring.setToolTipText(mResBundle
					.getString("Go_to_Planning_Panel_"))               ;
			}
			else
			{
				mToMeasuring.setEnabled(false)                         ;
				mToMeasuring.setToolTipText(mResBundle
					.getString("Scaling_image_before"))                ;
			}
		}
		else
		{
			mToMeasuring.setEnabled(false)                             ;
			mToMeasuring.setToolTipText(mResBundle
				.getString("Stage_not_supported"))                     ;
		}
		if ( isReductionAppropriate )
		{
			if ( mTemplatingView.isScaled() )
			{
				mToReduction.setEnabled(true)                          ;
				mToReduction.setToolTipText(mResBundle
					.getString("Go_to_Reduction_Panel_"))              ;
			}
			else
			{
				mToReduction.setEnabled(false)                         ;
				mToReduction.setToolTipText(mResBundle
					.getString("Scaling_image_before"))                ;
			}
		}
		else
		{
			mToReduction.setEnabled(false)                             ;
			mToReduction.setToolTipText(mResBundle
				.getString("Stage_not_supported"))                     ;
		}
		if (isTemplatingAppropriate    )
		{
			if ( mTemplatingView.isScaled() )
			{
				mToTemplating.setEnabled(true)                         ;
				mToTemplating.setToolTipText(mResBundle
					.getString("Go_to_Templating_Panel_"))             ;
			}
			else
			{
				mToTemplating.setEnabled(false)                        ;
				mToTemplating.setToolTipText(mResBundle
					.getString("Scaling_image_before"))                ;
			}
		}
		else
		{
			mToTemplating.setEnabled(false)                            ;
			mToTemplating.setToolTipText(mResBundle
				.getString("Stage_not_supported"))                     ;
		}
		if ( isPostOpAppropriate )
		{
			if ( mTemplatingView.isScaled() )
			{
				mToPostOp.setEnabled( true )                           ;
				mToPostOp.setToolTipText
					(mResBundle.getString("Go_to_Postop_Panel"))       ;
			}
			else
			{
				mToPostOp.setEnabled( false )                          ;
				mToPostOp.setToolTipText
					(mResBundle.getString("Scaling_image_before"))     ;
			}
		}
		else
		{
			mToPostOp.setEnabled( false )                              ;
			mToPostOp.setToolTipText
				(mResBundle.getString("Stage_not_supported"))          ;
		}
		// The panel and tab colour comes from the view's current layer; foreground panels use
		// paler(c) and background panels use paler(c, 2).
		panelColor               = mTemplatingView
			.getCurrentLayerColor()                                    ;
		if ( mIsForeground )
		{
			setColor(OVColorFactory.paler(panelColor))                 ;
			mTabbedPane.setBackground( OVColorFactory
				.paler(panelColor))                                    ;
		}
		else
		{
			setColor(OVColorFactory.paler(panelColor,2))               ;
			mTabbedPane.setBackground(OVColorFactory
				.paler(panelColor,2))                                  ;
		}
		model     = mTemplatingView.getDrawingModel()                  ;
		layerID   =model .getTopLayer()                               ;
		// Maps the top drawing layer to the tab index from the constructor's order; any other
		// layer leaves -1 and keeps the current selection.
		selectedIndex=-1                                               ;
		if ( layerID == DrawingLayerID.SCALING_ID)                selectedIndex = 0 ;
		else if ( layerID == DrawingLayerID.MEASURING_ID)         selectedIndex = 1 ;
		else if ( layerID == DrawingLayerID.REDUCTION_ID)         selectedIndex = 2 ;
		else if ( layerID ==DrawingLayerID.TEMPLATING_ID )        selectedIndex = 3 ;
		else if ( layerID ==DrawingLayerID.POST_OP_ID    )        selectedIndex = 4 ;
		// The selection is changed only when it differs from the current one.
		if (selectedIndex!=-1   &&  selectedIndex != mTabbedPane.getSelectedIndex())
		{
			mTabbedPane.setSelectedIndex(selectedIndex)            ;
		}
		// Tab text colours are reread from preferences on every refresh, which is how prefsChanged
		// shows new stage colours.
		mToScaling.setForeground(OVPreferences.getScaleColor())    ;
		mToMeasuring.setForeground(OVPreferences.getMeasureColor()) ;
		mToReduction.setForeground(OVPreferences.getReductionColor()) ;
		mToTemplating.setForeground(OVPreferences.getTemplateColor()) ;
		mToPostOp.setForeground(OVPreferences.getPostOpColor())    ;
		// Title text and window controls are refreshed after the tabs and colours are set, then
		// the tabbed pane repaints its tabs.
		refreshTitleBarText()       ;
		refreshWindowControls()     ;
		mTabbedPane.refresh(false)  ;
	}
	/**
	 * Sets the color of the data panel and all sub-components.
	 */
	public void setColor(Color c)
	{
		// Recolours this panel, the title strip, the current content and both spacers.
		setBackground(c)                    ;
		mTopPanel.setBackground(c)          ;
		mTitleBar.setBackground(c)          ;
		mContent.setBackground(c)           ;
		mSepPanel.setBackground(c)          ;
		mSepPanel2.setBackground(c)         ;
	}
	/**
	 * Returns the view which is used by this data panel.
	 */
	public TemplatingView getView()
	{
		return( mTemplatingView )           ;
	}
	/**
	 * Returns the Panel that is used to hold buttons for zooming and maximising this panel.
	 */
	private JPanel getIconPanel()
	{
		// Builds the right side of the title strip as a horizontal row: zoom control, spacer, tile
		// button, spacer, close button.
		JPanel iconPanel=new JPanel()                            ;
		iconPanel.setOpaque(false)                               ;
		mZoomControl=new ZoomControlPanel(this)                  ;
		// The tile button starts in its expand form; refreshWindowControls switches it to shrink
		// when the panel is maximised.
		mTile=new JButton(new DataPanel.TileMeAction(this))      ;
		mTile.setOpaque(false)                                   ;
		mTile.setIcon(FULLSCREENICON.getIcon())                  ;
		mTile.setRolloverIcon( FULLSCREENPRESSEDICON.getIcon()  );
		// Minimum, preferred and maximum sizes are equal, so BoxLayout keeps both buttons a fixed
		// size.
		mTile.setMaximumSize(new HDimension(32,17))              ;
		mTile.setMinimumSize(new HDimension(32,17))              ;
		mTile.setPreferredSize(new HDimension(32,17))            ;
		mTile.setToolTipText(mResBundle.getString("Press_to_expand_this")) ;
		mClose=new JButton(new CloseMeAction(this))              ;
		mClose.setOpaque(false)                                  ;
		mClose.setIcon(CLOSE_ICON.getIcon())                     ;
		mClose.setRolloverIcon( CLOSE_PRESSED_ICON.getIcon()  )  ;
		mClose.setMaximumSize(new HDimension(32,17))             ;
		mClose.setMinimumSize(new HDimension(32,17))             ;
		mClose.setPreferredSize(new HDimension(32,17))           ;
		mClose.setToolTipText(mResBundle.getString("Close_this_view_")) ;
		iconPanel.setLayout(new BoxLayout(iconPanel,BoxLayout.X_AXIS))  ;
		mSepPanel=new JPanel()                                   ;
		mSepPanel.setOpaque(false)                               ;
		// The first spacer may flex between its minimum and maximum widths; the second is fixed.
		mSepPanel.setMaximumSize(new HDimension(15,17))          ;
		mSepPanel.setMinimumSize(new HDimension(5,17))           ;
		mSepPanel.setPreferredSize(new HDimension(10,17))        ;
		mSepPanel2=new JPanel()                                  ;
		mSepPanel2.setOpaque(false)                              ;
		mSepPanel2.setMaximumSize(new HDimension(5,17))          ;
		mSepPanel2.setMinimumSize(new HDimension(5,17))          ;
		mSepPanel2.setPreferredSize(new HDimension(5,17))        ;
		iconPanel.add(mZoomControl)                              ;
		iconPanel.add(mSepPanel)                                 ;
		iconPanel.add(mTile)                                     ;
		iconPanel.add(mSepPanel2)                                ;
		iconPanel.add(mClose  )                                  ;
		return( iconPanel )                                      ;
	}
	/**
	 * Tab used to control access to window.
	 */
	public static class StageControl extends MTLTabContainerBasicExternal {
		private String mTitleNormal     ;
		private String mTitleCompressed ;
		private Action mAction          ;
		public StageControl( String title
			,String compressedTitle
			,Action action,Color color )
		{
			// The title also serves as the tooltip.
			this( title,compressedTitle,title,action,color ) ;
		}
		public StageControl( String title
			,String compressedTitle
			,String tooltip,Action action,Color color         )
		{
			super( title,tooltip,null,color )                 ;
			// Both titles are padded with one space on each side; setCompressed chooses between
			// them.
			mTitleNormal      = " "+title+" "                 ;
			mTitleCompressed  = " "+compressedTitle+" "      ;
			mAction           = action                        ;
		}
		/**
		 * Set the foreground color. Checks for brightness and adjusts accordingly.
		 */
		@Override
		public void setForeground(Color foreground)
		{
			// Every colour goes through OVColorFactory.checkBrightness before it reaches the tab.
			super.setForeground(OVColorFactory.checkBrightness(foreground) ) ;
		}
		/**
		 * Sets whether the title is compressed or not.  The compressed versions of the lbels are shorter
		 * and it is used when windows are running out of space.
		 */
		public void setCompressed( boolean compressed )
		{
			if ( compressed )
			{
				setTitle( mTitleCompressed )   ;
			}
			else
			{
				setTitle( mTitleNormal )       ;
			}
		}
		/**
		 * This method is called when the tab is selected and its current view is made visible.
		 * Once the view is made visible, the action is called to put it back in the foreground.
		 */
		@Override
		public void becomingVisible()
		{
			// The action is run with a null event, so each stage action has to accept a null
			// ActionEvent.
			mAction.actionPerformed( null )  ;
		}
	}
	/**
	 * Action used to manually tile or expand the window.
	 */
	public static class TileMeAction extends AbstractAction {
		private DataPanel mParentDataPanel ;
		public TileMeAction( DataPanel dataPanel )
		{
			super()                        ;
			mParentDataPanel = dataPanel   ;
		}
		@Override
		public void actionPerformed( @SuppressWarnings("unused")
		ActionEvent e )
		{
			// Nested classes may read the outer class's private mArea directly; foreground is set
			// before zooming.
			mParentDataPanel.mArea.makeMeForeground
				( mParentDataPanel )                                        ;
			mParentDataPanel.mArea.zoomMe( mParentDataPanel )               ;
			Help.setHelpContext( Help.getContextInstance
				(HelpContextCategoryID.GENERAL,HelpContextSectionID.WINDOW_CONTROLS ) ) ;
		}
	}
	/**
	 * Action used to close a window.
	 */
	private static class CloseMeAction extends AbstractAction {
		private DataPanel mParentDataPanel ;
		public CloseMeAction( DataPanel dataPanel )
		{
			super()                                                              ;
			mParentDataPanel = dataPanel                                         ;
		}
		@Override
		public void actionPerformed( @SuppressWarnings("unused")
		ActionEvent e )
		{
			// Nothing happens unless the main frame reports that it can close; otherwise this
			// panel becomes foreground and editing of the environment's current view is closed.
			if ( MainFrame.getFrame().canClose () )
			{
				mParentDataPanel.mArea.makeMeForeground( mParentDataPanel )      ;
				Environment.getCurrentView().closeEditing()                      ;
			}
		}
	}
	/**
	 * Action used to select a window.
	 */
	private static class SelectMeAction extends MouseAdapter {
		private DataPanel mParentDataPanel ;
		public SelectMeAction( DataPanel dataPanel )
		{
			super()                        ;
			mParentDataPanel = dataPanel   ;
		}
		@Override
		@SuppressWarnings("unused")
		public void mousePressed( MouseEvent e )
		{
			mParentDataPanel.makeMeForeground()                              ;
			Environment.getActions().getShowCurrentEditorPanelAction().perform()   ;
			Help.setHelpContext( Help.getContextInstance
				(HelpContextCategoryID.GENERAL,HelpContextSectionID.WINDOW_CONTROLS ) )  ;
		}
	}
	/**
	 * Static innerclass used to trap click events on the data panel for activation
	 * of the panel on the mouse press
	 */
	private static class MouseActivationListener extends MouseAdapter {
		private DataPanel mParentDataPanel ;
		public MouseActivationListener( DataPanel dataPanel )
		{
			mParentDataPanel = dataPanel   ;
		}
		@Override
		@SuppressWarnings("unused")
		public void mousePressed( MouseEvent e )
		{
			mParentDataPanel.makeMeForeground()                             ;
			Help.setHelpContext( Help.getContextInstance
				(HelpContextCategoryID.GENERAL,HelpContextSectionID.WINDOW_CONTROLS))  ;
		}
	}
	/**
	 * Mouse Listener used to detect when a mouse is clicked on the panel.  It then sets the appropriate  help topic to display.
	 */
	public static class MouseClickedTracker implements MouseListener {
		private DataPanel mParentDataPanel ;
		public MouseClickedTracker( DataPanel dataPanel )
		{
			super()                        ;
			mParentDataPanel = dataPanel   ;
		}
		@Override
		public void mouseClicked( @SuppressWarnings("unused")
		MouseEvent e )
		                              {}
		@Override
		@SuppressWarnings("unused")
		public void mousePressed( MouseEvent e )
		{
			// XRayPanel content selects the data panel help topic; anything else, including the
			// blank label, selects the report panel topic.
			if ( mParentDataPanel.mContent instanceof XRayPanel                   )
			{
				Help.setHelpContext( Help.getContextInstance(HelpContextCategoryID
					.GENERAL,HelpContextSectionID.DATA_PANEL ) )                        ;
			}
			else
			{
				Help.setHelpContext( Help.getContextInstance(HelpContextCategoryID
					.GENERAL,HelpContextSectionID.REPORT_PANEL) )                       ;
			}
		}
		@Override
		public void mouseReleased( @SuppressWarnings("unused")
		MouseEvent e )
		                              {}
		@Override
		public void mouseEntered( @SuppressWarnings("unused")
		MouseEvent e )
		                              {}
		@Override
		public void mouseExited( @SuppressWarnings("unused")
		MouseEvent e )
		                              {}
	}
	/**
	 * Label showing a small left-pointing triangle icon with a 4-pixel left inset; setForeground
	 * recolours the icon instead of calling the label's own setForeground.
	 */
	private static class TriangleLabel extends JLabel {
		public TriangleLabel()
		{
			super(new TriangleIcon  (5,5,TriangleIcon
				  .Direction.LEFT))                                     ;
			setBorder(OVBorderFactory.createEmptyBorder(0,4,0,0))       ;
		}
		@Override
		public void setForeground( Color color )
		{
			((TriangleIcon)getIcon()).setForeground(color)              ;
		}
	}
}
