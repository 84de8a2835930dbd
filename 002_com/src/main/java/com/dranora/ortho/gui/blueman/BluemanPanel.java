/*
 * Shows a body figure image on a layered Swing pane and places, for each body area and side, a
 * drawn hotspot plus a transparent button over it that receives the mouse. The figure comes from a
 * BluemanList by name, and each time it changes every hotspot pair is reshaped, moved, and shown
 * or hidden according to the figure's hotspots and whether the model has procedures for that area.
 * Entering an enabled button builds a foldout row of procedure buttons beside the spot. Clicking
 * one becomes the user selection, is announced as a property change and is drawn as an icon on the
 * figure. Foldout visibility is driven by mouse status codes through one shared hide flag, with
 * hiding delayed on exit so the pointer can travel from hotspot to foldout.
 */
package com.dranora.ortho.gui.blueman;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.env.typelists.ProcedureType;
import com.dranora.env.typelists.Species;
import com.dranora.gui.OVBorderFactory;
import com.dranora.gui.OVColorFactory;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.blueman.bluemen.Blueman;
import com.dranora.ortho.gui.util.HotspotButton;
import com.dranora.ortho.gui.util.TransparentHotspotButton;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.series.Series;
import com.dranora.util.GuiDelay;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

public class BluemanPanel extends JLayeredPane implements GuiDelay.Executor, MTLDisposable
{
	private static final OVResourceBundle mResBundle   = OVResourceBundle.getBundle("com.dranora.ortho.gui.blueman.ResBundle");
	/**
	 * Property name used when the selection changes; listeners get the old and new UserSelection
	 * as values.
	 */
	public static final String BLUEMANSELECTIONMADE    = "bluemanprocedureselect";

	/**
	 * Pixel size the figure image is scaled to; it is also the panel's preferred and minimum size.
	 */
	public static final int BLUEMAN_WIDTH  = 240;
	public static final int BLUEMAN_HEIGHT = 240;
	/**
	 * Status codes for changeFoldoutPanelStatus; any other value makes it throw
	 * IllegalArgumentException.
	 */
	private static final int IMAGE_ENTERED      = 101;
	private static final int BLUEMAN_CHANGED    = 102;
	private static final int PROCEDURE_CHANGED  = 103;
	private static final int HOTSPOT_ENTERED    = 104;
	private static final int HOTSPOT_EXITED     = 105;
	private static final int BUTTON_ENTERED     = 106;
	private static final int BUTTON_EXITED      = 107;

	/**
	 * Higher layer numbers paint above lower ones, so a foldout covers the buttons, the buttons
	 * cover the selection icon, and the selection icon covers the hotspot drawings.
	 */
	private static final Integer IMAGELAYER            = 1;
	private static final Integer SWITCHLAYER           = 2;
	private static final Integer HOTSPOTDISPLAYLAYER   = 3;
	private static final Integer SELECTIONDISPLAYLAYER = 4;
	private static final Integer BUTTONLAYER           = 5;
	private static final Integer FOLDOUTLAYER          = 6;

	// model
	private BluemanModel           mModel;

	// gui
	private JPanel                 mActiveFoldoutPanel;
	/**
	 * Label carrying the active selection's icon. It is null whenever no icon is placed, and paint
	 * uses that to retry drawing.
	 */
	private JLabel                 mCurrentSelectionLabel;
	/**
	 * One BlueSpot per hotspot pair, in the order addLayerComponents adds them; setEnabled and
	 * drawActiveAreas walk this list.
	 */
	private List <BlueSpot>        mButtonList  = new ArrayList <BlueSpot> ();
	JLabel                         mImage       = new JLabel();
	private UserSelection          mActiveSelection;
	/**
	 * When false, setButton attaches no mouse adapters and newly built procedure buttons start
	 * disabled.
	 */
	private boolean                m_panelEnabled = true;
	// -----

	// data
	private BluemanList            mBluemen;
	/**
	 * Empty until a figure is chosen; getCurrentBlueman then fills it from preferences when
	 * usePreferences is set.
	 */
	private String                 mCurrentBluemanName  = "";
	private LifeStage              mLifeStage;
	// -----

	// individuals
	private HotspotButton        mLeftHipHotspot              = new HotspotButton();
	/**
	 * Each area has a HotspotButton that draws the shape and a TransparentHotspotButton on the
	 * higher button layer that takes the mouse; addHotspot hides both until setButton decides.
	 */
	private TransparentHotspotButton  mLeftHipButton                = new TransparentHotspotButton();
	private HotspotButton        mRightHipHotspot             = new HotspotButton();
	private TransparentHotspotButton  mRightHipButton               = new TransparentHotspotButton();
	private HotspotButton        mPelvisHotspot               = new HotspotButton();
	private TransparentHotspotButton  mPelvisButton                 = new TransparentHotspotButton();
	private HotspotButton        mLeftKneeHotspot             = new HotspotButton();
	private TransparentHotspotButton  mLeftKneeButton               = new TransparentHotspotButton();
	private HotspotButton        mRightKneeHotspot            = new HotspotButton();
	private TransparentHotspotButton  mRightKneeButton              = new TransparentHotspotButton();

	private HotspotButton mLeftShoulderHotspot             = new HotspotButton();
	private TransparentHotspotButton   mLeftShoulderButton               = new TransparentHotspotButton();
	private HotspotButton mRightShoulderHotspot            = new HotspotButton();
	private TransparentHotspotButton   mRightShoulderButton              = new TransparentHotspotButton();

	private HotspotButton               mRightClavicleHotspot            = new HotspotButton();
	private TransparentHotspotButton    mRightShoulderGirdleButton       = new TransparentHotspotButton();
	private HotspotButton               mLeftClavicleHotspot             = new HotspotButton();
	private TransparentHotspotButton    mLeftShoulderGirdleButton        = new TransparentHotspotButton();

	private HotspotButton         mLeftElbowHotspot            = new HotspotButton();
	private TransparentHotspotButton   mLeftElbowButton              = new TransparentHotspotButton();
	private HotspotButton         mRightElbowHotspot           = new HotspotButton();
	private TransparentHotspotButton   mRightElbowButton             = new TransparentHotspotButton();

	private HotspotButton         mLeftWristHotspot            = new HotspotButton();
	private TransparentHotspotButton   mLeftWristButton              = new TransparentHotspotButton();
	private HotspotButton         mRightWristHotspot           = new HotspotButton();
	private TransparentHotspotButton   mRightWristButton             = new TransparentHotspotButton();

	private HotspotButton         mLeftAnkleHotspot            = new HotspotButton();
	private TransparentHotspotButton   mLeftAnkleButton              = new TransparentHotspotButton();
	private HotspotButton         mRightAnkleHotspot           = new HotspotButton();
	private TransparentHotspotButton   mRightAnkleButton             = new TransparentHotspotButton();

	private HotspotButton         mLeftHandHotspot             = new HotspotButton();
	private TransparentHotspotButton   mLeftHandsButton             = new TransparentHotspotButton();
	private HotspotButton         mRightHandHotspot            = new HotspotButton();
	private TransparentHotspotButton   mRightHandsButton            = new TransparentHotspotButton();
	private HotspotButton         mLeftFootHotspot             = new HotspotButton();
	private TransparentHotspotButton   mLeftFeetButton              = new TransparentHotspotButton();
	private HotspotButton         mRightFootHotspot            = new HotspotButton();
	private TransparentHotspotButton   mRightFeetButton             = new TransparentHotspotButton();

	// sub regions
	private HotspotButton         mLeftHumerusHotspot            = new HotspotButton();
	private TransparentHotspotButton   mLeftHumerusButton              = new TransparentHotspotButton();
	private HotspotButton         mRightHumerusHotspot           = new HotspotButton();
	private TransparentHotspotButton   mRightHumerusButton             = new TransparentHotspotButton();
	private HotspotButton         mLeftForearmRadiusHotspot            = new HotspotButton();
	private TransparentHotspotButton   mLeftForearmButton              = new TransparentHotspotButton();
	private HotspotButton         mRightForearmHotspot           = new HotspotButton();
	private TransparentHotspotButton   mRightForearmButton             = new TransparentHotspotButton();
	private HotspotButton         mLeftFemurHotspot            = new HotspotButton();
	private TransparentHotspotButton   mLeftFemurButton              = new TransparentHotspotButton();
	private HotspotButton         mRightFemurHotspot           = new HotspotButton();
	private TransparentHotspotButton   mRightFemurButton             = new TransparentHotspotButton();
	private HotspotButton         mLeftTibiaHotspot          = new HotspotButton();
	private TransparentHotspotButton   mLeftTibiaFibulaButton            = new TransparentHotspotButton();
	private HotspotButton         mRightTibiaHotspot         = new HotspotButton();
	private TransparentHotspotButton   mRightTibiaFibulaButton          = new TransparentHotspotButton();

	// compound areas
	private HotspotButton         mLeftFullArmHotspot             = new HotspotButton( false );
	private TransparentHotspotButton   mLeftFullArmButton               = new TransparentHotspotButton();
	private HotspotButton         mRightFullArmHotspot            = new HotspotButton( false );
	private TransparentHotspotButton   mRightFullArmButton              = new TransparentHotspotButton();

	private HotspotButton         mLeftFullLegHotspot              = new HotspotButton( false );
	private TransparentHotspotButton   mLeftFullLegButton                = new TransparentHotspotButton();
	private HotspotButton         mRightFullLegHotspot             = new HotspotButton( false );
	private TransparentHotspotButton   mRightFullLegButton               = new TransparentHotspotButton();

	private HotspotButton         mLeftAllHotspot                = new HotspotButton();
	private TransparentHotspotButton   mLeftAllButton                  = new TransparentHotspotButton();
	private HotspotButton         mRightAllHotspot               = new HotspotButton();
	private TransparentHotspotButton   mRightAllButton                 = new TransparentHotspotButton();

	// spine
	private HotspotButton         mCervicalHotspot            = new HotspotButton();
	private TransparentHotspotButton   mCervicalButton              = new TransparentHotspotButton();
	private HotspotButton         mThoracicHotspot           = new HotspotButton();
	private TransparentHotspotButton   mThoracicButton             = new TransparentHotspotButton();
	private HotspotButton         mLumbarHotspot            = new HotspotButton();
	private TransparentHotspotButton   mLumbarButton              = new TransparentHotspotButton();
	private HotspotButton         mFullSpineHotspot            = new HotspotButton();
	private TransparentHotspotButton   mFullSpineButton              = new TransparentHotspotButton();

	// flags
	private boolean                mHideFoldoutPanel = false;

	/**
	 * When true, the chosen figure name is read from OVPreferences the first time one is needed
	 * and written back by the key overload of setCurrentBlueman.
	 */
	private boolean                mUsePreferences = false;


	/**
	 * Order matters: addLayerComponents must fill mButtonList before updateBlueman, because
	 * updateBlueman reaches setButton for every spot through drawActiveAreas.
	 */
	public BluemanPanel( BluemanModel  model, Species species, LifeStage showOnlyStage, boolean usePreferences )
	{
		setNames();

		mModel          = model;
		mLifeStage      = showOnlyStage;
		mUsePreferences = usePreferences;
		// Only figures for this species and life stage are available to every later lookup by name
		// or by type.
		mBluemen        = new BluemanList( species, mLifeStage );

		addLayerComponents();
		updateBlueman();
		mImage.addMouseListener( new ImageLabelMouseAdapter( this ) );

	}

	public boolean usePreferences()
	{
		return mUsePreferences;
	}

	/**
	 * If a selection exists but its label could not be placed (getValidPoint returns null while
	 * the panel still has zero size), each paint retries until the panel is laid out.
	 */
	public void paint( Graphics g )
	{
		super.paint( g );
		if( mCurrentSelectionLabel == null && mActiveSelection != null )
		{
			drawCurrentSelection();
		}
	}

	public LifeStage getLifeStage()
	{
		// Taken from the figure now shown, not from the stage passed to the constructor.
		return getCurrentBlueman().getLifeStage();
	}

	public UserSelection getUserSelection()
	{
		return mActiveSelection;
	}

	/**
	 * The label is removed here as well as in setUserSelection. setUserSelection skips the removal
	 * if the label is already null.
	 */
	public void clearSelection()
	{
		if( mCurrentSelectionLabel != null )
		{
			remove( mCurrentSelectionLabel );
		}

		setUserSelection( null );
	}

	/**
	 * mHideFoldoutPanel is the state shared with delayedExecution. Enter events clear it so a
	 * pending delayed hide does nothing, and exit events set it and schedule a hide. Image, figure
	 * and procedure changes set it and hide at once.
	 */
	public void changeFoldoutPanelStatus( int status )
	{
		switch( status )
		{
			case IMAGE_ENTERED:
				mHideFoldoutPanel = true;
				hideFoldoutPanel( true );
				break;
			case BLUEMAN_CHANGED:
				mHideFoldoutPanel = true;
				hideFoldoutPanel( true );
				break;
			case PROCEDURE_CHANGED:
				mHideFoldoutPanel = true;
				hideFoldoutPanel( true );
				break;
			case HOTSPOT_ENTERED:
				if( mActiveFoldoutPanel != null )
				{
					mActiveFoldoutPanel.setVisible( true );
				}

				mHideFoldoutPanel = false;
				break;
			case HOTSPOT_EXITED:
				mHideFoldoutPanel = true;
				hideFoldoutPanel( false );
				break;
			case BUTTON_ENTERED:
				if( mActiveFoldoutPanel != null )
				{
					mActiveFoldoutPanel.setVisible( true );
				}

				mHideFoldoutPanel = false;
				break;
			case BUTTON_EXITED:
				mHideFoldoutPanel = true;
				hideFoldoutPanel( false );
				break;
			default:
				throw( new IllegalArgumentException( "BluemenPanel.changeFoldoutPanelStatus() Unknown status <" + status + ">" ) );
		}
	}

	/**
	 * With forceHide false, this panel is handed to a GuiDelay as its executor on a daemon thread,
	 * so the hide happens later and the thread does not keep the JVM running. With true, the hide
	 * runs now on the caller's thread.
	 */
	public void hideFoldoutPanel( boolean forceHide )
	{
		if( !forceHide )
		{
			GuiDelay guiDelay = new GuiDelay( this, 1 );
			Thread   guiDelayThread = new Thread( guiDelay, "GuiDelay" );
			guiDelayThread.setDaemon( true );
			guiDelayThread.start();
		}
		else
		{
			delayedExecution();
		}
	}

	/**
	 * Synchronized because it can be reached from the GuiDelay thread as well as the event thread.
	 * It acts only if the flag is still set, so re-entering a hotspot or foldout in between keeps
	 * the panel. The mouse adapter keeps its own reference, so the removed panel is re-added on
	 * the next entry.
	 */
	public synchronized void delayedExecution()
	{
		if( mHideFoldoutPanel )
		{
			if( mActiveFoldoutPanel != null )
			{
				mActiveFoldoutPanel.setVisible( false );
				remove( mActiveFoldoutPanel );
				mActiveFoldoutPanel = null;
				repaint();
			}
		}
	}

	// motion
	private void updateBlueman()
	{
		// Any open foldout was positioned for the previous figure's hotspots, so it is dropped
		// before redrawing.
		changeFoldoutPanelStatus( BLUEMAN_CHANGED );

		Blueman      currentBlueMan = getCurrentBlueman();
		if( currentBlueMan != null )
		{
			Image        image          = currentBlueMan.getMainImage();
			Dimension    iconDimension  = new Dimension( BLUEMAN_WIDTH, BLUEMAN_HEIGHT );

			if( image != null )
			{
				// The image is scaled to 240 by 240 with smooth scaling whatever its own size;
				// without an image only the display name text remains.
				ImageIcon    imgicon = new ImageIcon( image.getScaledInstance( iconDimension.width, iconDimension.height, Image.SCALE_SMOOTH ) );
				mImage.setIcon( imgicon );
			}
			else
			{
				mImage.setIcon( null );
			}
			mImage.setText( currentBlueMan.getDisplayName() );
			mImage.setPreferredSize( iconDimension );
			mImage.setSize( iconDimension );
			setPreferredSize( iconDimension );
			setMinimumSize( iconDimension );
			mImage.revalidate();
			// Reapplies the new figure's shapes, locations and enabled states to every spot.
			drawActiveAreas( mModel );
		}
	}

	/**
	 * Keeps the selection across a figure change only when its procedure suits the new figure's
	 * procedure type, species, life stage and the selected area, and the figure has a hotspot for
	 * that area and side. Otherwise the selection is cleared. It only acts when a selection label
	 * exists.
	 */
	private void updateActiveButtons()
	{
		if( mActiveSelection != null && mCurrentSelectionLabel != null )
		{
			Blueman       currentBlueMan = getCurrentBlueman();
			Procedure     procedure      = mActiveSelection.getProcedure();

			if( procedure.isProcedureTypeAppropriate( currentBlueMan.getProcedureType() )  &&
			    procedure.isSpeciesAppropriate( currentBlueMan.getSpecies()             )  &&
			    procedure.isBodyAreaAppropriate( mActiveSelection.getBodyArea()         )  &&
			    procedure.isLifeStageAppropriate( currentBlueMan.getLifeStage()         )  &&
			    currentBlueMan.hasHotspot( mActiveSelection.getBodyArea(), mActiveSelection.getProcedureLaterality() )    )
			{
				// A copy is stamped with the new figure's life stage and procedure type, so the
				// held selection object is not changed in place.
				UserSelection newSelection = mActiveSelection.getCopy();
				newSelection.setLifeStage(    currentBlueMan.getLifeStage()    );
				newSelection.setProcedureType( currentBlueMan.getProcedureType() );

				setUserSelection( newSelection );


				ProcedureLaterality laterality = newSelection.getProcedureLaterality();
				Icon                icon       = procedure.getIcon( laterality );
				// The icon is moved to the matching hotspot on the new figure; if no location can
				// be computed yet, the label keeps its old position.
				Point               iconLoc    = getIconLocation( newSelection.getBodyArea(), laterality, icon );

				if( iconLoc != null )
				{
					mCurrentSelectionLabel.setLocation( iconLoc );
					drawCurrentSelection();
				}
			}
			else
			{
				remove( mCurrentSelectionLabel );
				setUserSelection( null );
			}
		}
		else
		{
			setUserSelection( null );
		}
	}

	/**
	 * The flag is stored before the loop because setButton reads it to decide whether to attach
	 * mouse adapters. Disabling hides only the transparent buttons; the hotspot drawings stay
	 * visible.
	 */
	public void setEnabled( boolean flag )
	{
		m_panelEnabled = flag;

		Iterator i = mButtonList.iterator();
		while( i.hasNext() )
		{
			BlueSpot spot = (BlueSpot)i.next();
			if( flag )
			{
				setButton( spot, mModel );
			}
			else
			{
				spot.getTransparentHotspot().setVisible( false );
			}
		}

		drawCurrentSelection();
		super.setEnabled( flag );
	}

	/**
	 * Only a null selection removes the label here. The change of state, the event and the redraw
	 * all happen in firePropertyChange.
	 */
	public void setUserSelection( UserSelection selection )
	{
		if( selection == null && mCurrentSelectionLabel != null )
		{
			remove( mCurrentSelectionLabel );
			mCurrentSelectionLabel = null;
			repaint();
		}
		firePropertyChange( selection );
	}

	/**
	 * Ignores NOT_SET type or stage, and does nothing if no figure matches or the match is already
	 * shown. Unlike the key overload, this one writes the name to OVPreferences whether or not
	 * usePreferences is set.
	 */
	public void setCurrentBlueman( Species species, ProcedureType type, LifeStage stage )
	{
		if( type != ProcedureType.NOT_SET && stage != LifeStage.NOT_SET )
		{
			Blueman blueman = mBluemen.getBlueman( species, type, stage );
			if( blueman != null && ( ! blueman.toString().equals( mCurrentBluemanName ) ) )
			{
				mCurrentBluemanName = blueman.toString();
				OVPreferences.setBlueman( mCurrentBluemanName );

				updateBlueman();
				updateActiveButtons();
			}
		}
	}

	/**
	 * Compares the key itself with the stored name, so a key naming the current figure causes no
	 * redraw.
	 */
	public void setCurrentBlueman( String key )
	{
		// If the save file associated with the current series did not contain info on
		// the blueman used then the key is empty, so use the default blueman.
		if( ( key == null || key.length() == 0 ) && mBluemen.isEmpty() == false )
		{
			key = "blue_adult";
		}

		// The name is stored before updateBlueman so that the nested getCurrentBlueman calls made
		// while redrawing resolve to this figure.
		Blueman blueman = mBluemen.getBlueman( key );
		if( blueman != null && ( ! key.equals( mCurrentBluemanName ) ) )
		{
			mCurrentBluemanName = key;
			if( usePreferences() )
			{
				OVPreferences.setBlueman( mCurrentBluemanName );
			}

			updateBlueman();
			updateActiveButtons();
		}
	}

	/**
	 * Resolves the shown figure lazily: the preference name is used first when enabled, then the
	 * stored name, and the list's default if the name is unknown. Choosing the default calls
	 * setCurrentBlueman, which redraws the panel as a side effect of this getter.
	 */
	public Blueman getCurrentBlueman()
	{
		if( usePreferences() )
		{
			if( mCurrentBluemanName.length() == 0 )
			{
				setCurrentBlueman( OVPreferences.getBlueman() );
			}
		}

		Blueman blueman = mBluemen.getBlueman( mCurrentBluemanName );
		if( blueman == null )
		{
			blueman = mBluemen.getDefaultBlueman();
			setCurrentBlueman( blueman.toString() );
		}
		return blueman;
	}

	public Blueman[] getBluemen( Species species, ProcedureType procedureType )
	{
		return mBluemen.getBluemen( species, procedureType );
	}

	/**
	 * The order of the addHotspot calls fixes the order of mButtonList and of components within
	 * each layer.
	 */
	private void addLayerComponents()
	{
		add( mImage, IMAGELAYER );

		addHotspot( mLeftHipButton,  mLeftHipHotspot,  BodyArea.HIP, ProcedureLaterality.LEFT );
		addHotspot( mRightHipButton, mRightHipHotspot, BodyArea.HIP, ProcedureLaterality.RIGHT   );

		addHotspot( mLeftKneeButton,  mLeftKneeHotspot,  BodyArea.KNEE, ProcedureLaterality.LEFT  );
		addHotspot( mRightKneeButton, mRightKneeHotspot, BodyArea.KNEE, ProcedureLaterality.RIGHT );

		addHotspot( mLeftShoulderButton,  mLeftShoulderHotspot,  BodyArea.SHOULDER, ProcedureLaterality.LEFT  );
		addHotspot( mRightShoulderButton, mRightShoulderHotspot, BodyArea.SHOULDER, ProcedureLaterality.RIGHT );

		addHotspot( mLeftShoulderGirdleButton,  mLeftClavicleHotspot,  BodyArea.SHOULDER_GIRDLE, ProcedureLaterality.LEFT  );
		addHotspot( mRightShoulderGirdleButton, mRightClavicleHotspot, BodyArea.SHOULDER_GIRDLE, ProcedureLaterality.RIGHT );

		addHotspot( mPelvisButton,  mPelvisHotspot,  BodyArea.PELVIS, ProcedureLaterality.CENTRAL  );

		addHotspot( mCervicalButton,  mCervicalHotspot,   BodyArea.SPINE_CERVICAL, ProcedureLaterality.CENTRAL  );
		addHotspot( mThoracicButton,  mThoracicHotspot,   BodyArea.SPINE_THORACIC, ProcedureLaterality.CENTRAL  );
		addHotspot( mLumbarButton,    mLumbarHotspot,     BodyArea.SPINE_LUMBAR,   ProcedureLaterality.CENTRAL  );
		addHotspot( mFullSpineButton, mFullSpineHotspot,  BodyArea.SPINE_FULL,     ProcedureLaterality.CENTRAL  );

		addHotspot( mLeftElbowButton,  mLeftElbowHotspot,  BodyArea.ELBOW, ProcedureLaterality.LEFT  );
		addHotspot( mRightElbowButton, mRightElbowHotspot, BodyArea.ELBOW, ProcedureLaterality.RIGHT );

		addHotspot( mLeftWristButton,  mLeftWristHotspot,  BodyArea.WRIST, ProcedureLaterality.LEFT  );
		addHotspot( mRightWristButton, mRightWristHotspot, BodyArea.WRIST, ProcedureLaterality.RIGHT );

		addHotspot( mLeftAnkleButton,  mLeftAnkleHotspot,  BodyArea.ANKLE, ProcedureLaterality.LEFT  );
		addHotspot( mRightAnkleButton, mRightAnkleHotspot, BodyArea.ANKLE, ProcedureLaterality.RIGHT );

		addHotspot( mLeftHandsButton,  mLeftHandHotspot,   BodyArea.HANDS, ProcedureLaterality.LEFT  );
		addHotspot( mRightHandsButton, mRightHandHotspot,  BodyArea.HANDS, ProcedureLaterality.RIGHT );

		addHotspot( mLeftFeetButton,   mLeftFootHotspot,   BodyArea.FEET, ProcedureLaterality.LEFT   );
		addHotspot( mRightFeetButton,  mRightFootHotspot,  BodyArea.FEET, ProcedureLaterality.RIGHT  );

		// sub regions of hotspots
		addHotspot( mLeftHumerusButton,       mLeftHumerusHotspot,       BodyArea.UPPER_ARM, ProcedureLaterality.LEFT );
		addHotspot( mRightHumerusButton,      mRightHumerusHotspot,      BodyArea.UPPER_ARM, ProcedureLaterality.RIGHT );

		addHotspot( mLeftForearmButton,        mLeftForearmRadiusHotspot,  BodyArea.LOWER_ARM, ProcedureLaterality.LEFT );
		addHotspot( mRightForearmButton,       mRightForearmHotspot,       BodyArea.LOWER_ARM, ProcedureLaterality.RIGHT );

		addHotspot( mLeftFemurButton,         mLeftFemurHotspot,         BodyArea.THIGH, ProcedureLaterality.LEFT      );
		addHotspot( mRightFemurButton,        mRightFemurHotspot,        BodyArea.THIGH, ProcedureLaterality.RIGHT     );

		addHotspot( mLeftTibiaFibulaButton,  mLeftTibiaHotspot,    BodyArea.LOWER_LEG,  ProcedureLaterality.LEFT      );
		addHotspot( mRightTibiaFibulaButton, mRightTibiaHotspot,   BodyArea.LOWER_LEG,  ProcedureLaterality.RIGHT      );

		addHotspot( mLeftFullArmButton,  mLeftFullArmHotspot, BodyArea.FULL_ARM, ProcedureLaterality.LEFT  );
		addHotspot( mRightFullArmButton, mRightFullArmHotspot, BodyArea.FULL_ARM, ProcedureLaterality.RIGHT );

		addHotspot( mLeftFullLegButton,  mLeftFullLegHotspot,   BodyArea.FULL_LEG, ProcedureLaterality.LEFT  );
		addHotspot( mRightFullLegButton, mRightFullLegHotspot,  BodyArea.FULL_LEG, ProcedureLaterality.RIGHT  );

		addHotspot( mLeftAllButton,  mLeftAllHotspot,   BodyArea.ALL, ProcedureLaterality.LEFT  );
		addHotspot( mRightAllButton, mRightAllHotspot,  BodyArea.ALL, ProcedureLaterality.RIGHT  );
	}

	/**
	 * Both components start hidden; setButton later shows them only for hotspots the current
	 * figure has.
	 */
	private void addHotspot( TransparentHotspotButton   button,
	                         HotspotButton         hotspot,
	                         BodyArea               bodyArea,
	                         ProcedureLaterality    procedureLaterality )
	{
		button.setVisible( false );
		hotspot.setVisible( false );

		add( button,  BUTTONLAYER );
		add( hotspot, HOTSPOTDISPLAYLAYER );

		BlueSpot spot = new BlueSpot( hotspot, button, bodyArea, procedureLaterality );
		mButtonList.add( spot );
	}

	/**
	 * Releases references and listeners. The panel must not be used afterwards, since mButtonList,
	 * mModel and mBluemen are then null.
	 */
	public void dispose()
	{
		mModel                        = null;
		mActiveFoldoutPanel           = null;
		mCurrentSelectionLabel        = null;
		mActiveSelection              = null;

		mLifeStage   = null;

		if( mImage != null )
		{
			MouseListener[] listeners = mImage.getMouseListeners();
			for( int i=0; i<listeners.length; ++i )
			{
				mImage.removeMouseListener( listeners[ i ] );
			}

			mImage.removeAll();
			mImage = null;
		}

		if( mBluemen != null )
		{
			mBluemen.clear();
			mBluemen = null;
		}

		// Disposing each BlueSpot first lets it remove its mouse adapters and free their foldout
		// panels before the list is emptied.
		DisposeUtils.disposeCollection( mButtonList );
		DisposeUtils.clearCollection( mButtonList );
		mButtonList = null;

		removeAll();
	}

	// motion
	private void drawCurrentSelection()
	{
		// Rebuilds the label from scratch on every call: it removes the old one and sizes the new
		// one 4 pixels larger than the icon, so a 16 by 16 icon gives a 20 by 20 label with a 1
		// pixel border in the figure's background colour. The label is added on the selection
		// layer only if a location can be computed.
		if( mActiveSelection != null )
		{
			if( mCurrentSelectionLabel != null )
			{
				remove( mCurrentSelectionLabel );
				mCurrentSelectionLabel = null;
			}

			Procedure          procedure = mActiveSelection.getProcedure();
			ProcedureLaterality laterality = mActiveSelection.getProcedureLaterality();
			BodyArea            area = mActiveSelection.getBodyArea();

			if( area != BodyArea.NOT_SET )
			{
				Blueman currentBlueMan = getCurrentBlueman();

				mCurrentSelectionLabel = new JLabel();
				mCurrentSelectionLabel.setOpaque( true );
				mCurrentSelectionLabel.setBackground( OVColorFactory.getBackgroundColor() );
				Icon icon = procedure.getIcon( laterality );
				mCurrentSelectionLabel.setIcon( icon );

				Dimension size = new Dimension( icon.getIconWidth() + 4, icon.getIconHeight() + 4 );
				mCurrentSelectionLabel.setPreferredSize( size );
				mCurrentSelectionLabel.setSize( size );
				mCurrentSelectionLabel.setBorder( OVBorderFactory.createLineBorder( getCurrentBlueman().getBackgroundColor(), 1 ) );

				// A selection made for another life stage or procedure type first switches the
				// figure, so the icon lands on that figure's hotspot geometry.
				if( currentBlueMan.getLifeStage()        != mActiveSelection.getLifeStage() ||
				    currentBlueMan.getProcedureType()    != mActiveSelection.getProcedureType() )
				{
					setCurrentBlueman( mActiveSelection.getSpecies(),
					                   mActiveSelection.getProcedureType(),
					                   mActiveSelection.getLifeStage() );
					currentBlueMan = getCurrentBlueman();
				}

				if( currentBlueMan.hasHotspot( mActiveSelection.getBodyArea(), mActiveSelection.getProcedureLaterality() ) )
				{
					Point iconLoc = getIconLocation( area, laterality, icon );
					if( iconLoc != null )
					{
						mCurrentSelectionLabel.setLocation( iconLoc );
						add( mCurrentSelectionLabel, SELECTIONDISPLAYLAYER );
					}
					else
					{
						// Leaving the label null makes paint retry once the panel has a size.
						mCurrentSelectionLabel = null;
					}
				}
			}
			else
			{
				mCurrentSelectionLabel = null;
			}
		}
	}


	/**
	 * revalidate follows because spots may have been moved, resized, shown or hidden.
	 */
	private void drawActiveAreas( BluemanModel model )
	{
		Iterator i = mButtonList.iterator();
		while( i.hasNext() )
		{
			BlueSpot spot = ( BlueSpot )( i.next() );

			setButton( spot, model );
		}

		this.revalidate();
	}

	/**
	 * A spot is drawn whenever the figure has that hotspot. It is clickable only if the model has
	 * procedures for the figure's species, type, area and stage and the figure enables that area.
	 * Example: the figure has a left knee but the model has no knee procedures, so the drawing
	 * shows with the no-procedure tooltip and the transparent button stays hidden.
	 */
	private void setButton( BlueSpot spot, BluemanModel model )
	{
		boolean visible = false;
		boolean enabled = false;

		Blueman    currentBlueMan = getCurrentBlueman();

		// visible depends on whether it's a valid hotspot for the current Blueman
		visible = currentBlueMan.hasHotspot( spot.getBodyArea(), spot.getProcedureLaterality() );

		if( visible )
		{
			// enabled depends on whether its body area has procedures

			// first check if there are procedures
			boolean hasProcedure = model.hasProcedure( currentBlueMan.getSpecies(),
			                                           currentBlueMan.getProcedureType(),
			                                           spot.getBodyArea(),
			                                           currentBlueMan.getLifeStage()   );

			// then check if it's enabled
			boolean hotspotEnabled = currentBlueMan.isHotspotEnabled( spot.getBodyArea() );

			// then determine enabled status for real
			enabled = hasProcedure && hotspotEnabled;

			// lastly, determine what the displaying and hotspot looks like
			// size
			Shape  areaShape = currentBlueMan.getHotspotArea( spot.getBodyArea(), spot.getProcedureLaterality() );

			// location on image
			Point  location = currentBlueMan.getHotspotLocation( spot.getBodyArea(), spot.getProcedureLaterality() );

			// set it
			spot.getHotspot().setShape( areaShape );
			spot.getHotspot().setColor( currentBlueMan.getEnabledColor(), currentBlueMan.getDisabledColor() );
			spot.getHotspot().setLocation( location );

			// set enabled
			spot.getHotspot().setEnabled( enabled );

			if( enabled == true )
			{
				// The transparent button gets the same shape and location as the drawing, so the
				// mouse region matches what is painted.
				spot.getTransparentHotspot().setShape( currentBlueMan.getHotspotArea( spot.getBodyArea(), spot.getProcedureLaterality() ) );
				spot.getTransparentHotspot().setLocation( currentBlueMan.getHotspotLocation( spot.getBodyArea(), spot.getProcedureLaterality() ) );

				// Old adapters are removed so repeated calls do not stack listeners. This also
				// drops any foldout cached for the previous figure, because the new adapter builds
				// its own.
				MouseListener[] oldListeners = spot.getTransparentHotspot().getMouseListeners();
				for( int j=0; j<oldListeners.length; ++j )
				{
					if( oldListeners[ j ] instanceof BluemanMouseAdapter )
					{
						spot.getTransparentHotspot().removeMouseListener( oldListeners[ j ] );
					}
				}

				// When the panel is disabled, the button can be shown but hovering over it opens
				// nothing.
				if( m_panelEnabled == true )
				{
					MouseListener   listener = new BluemanMouseAdapter( this, spot.getBodyArea(), spot.getProcedureLaterality() );
					spot.getTransparentHotspot().addMouseListener( listener );
				}
			}
			else
			{
				// tell the user why it is disabled
				if( hotspotEnabled == false )
				{
					// If the area is disabled on the figure, that reason wins over a missing
					// procedure.
					spot.getHotspot().setTooltip( mResBundle.getString( "hotspotDisabled_Tooltip" ) );
				}
				else if( hasProcedure == false )
				{
					spot.getHotspot().setTooltip( mResBundle.getString( "hasNoProcedure_Tooltip" ) );
				}
			}
		}

		// Two visibility rules: the drawing needs only the hotspot, while the clickable layer
		// needs the hotspot and the enabled state.
		spot.getTransparentHotspot().setVisible( visible && enabled );
		spot.getHotspot().setVisible( visible );
	}

	/**
	 * Fires only on a real change: null clears an existing selection, and non-null fires when it
	 * does not equal the current one. The field is updated before firing, so listeners calling
	 * getUserSelection see the new value.
	 */
	private void firePropertyChange( UserSelection selection )
	{
		if( ( selection == null && mActiveSelection != null ) ||
		    ( selection != null && ( ! selection.equals( mActiveSelection ) ) ) )
		{
			UserSelection oldSelection = mActiveSelection;
			mActiveSelection = selection;
			firePropertyChange( BLUEMANSELECTIONMADE, oldSelection, selection );

			drawCurrentSelection();
			repaint();
		}
	}


	// API
	private Point getIconLocation( BodyArea              area,
	                               ProcedureLaterality   side,
	                               Icon                  icon )
	{
		// Passes the height before the width to match the order of the five-argument form,
		// treating the icon as a row of one.
		return getIconLocation( area, side, icon.getIconHeight(), icon.getIconWidth(), 1 );
	}

	/**
	 * Centres the first icon on the hotspot's bounds, then shifts a row of several. Example: spot
	 * at (100,50) with 40 by 20 bounds gives centre (120,60). A 20 by 16 icon starts at (110,52).
	 * For three icons, CENTRAL moves x to 90 so the row 90 to 150 is centred, RIGHT moves x to 70
	 * so the last icon sits on the spot, and LEFT keeps 110.
	 */
	private Point getIconLocation( BodyArea              area,
	                               ProcedureLaterality   side,
	                               int                   iconHeight,
	                               int                   iconWidth,
	                               int                   numberOfIcons )
	{
		Point iconLoc      = null;

		if( area != BodyArea.NOT_SET )
		{
			Blueman currentBlueMan = getCurrentBlueman();
			Shape   hsArea = currentBlueMan.getHotspotArea( area, side );
			Point   hsLoc  = currentBlueMan.getHotspotLocation( area, side );

			if( hsArea != null && hsLoc  != null )
			{
				// Center point of hot spot
				int centreX = ( int )( hsLoc.x+( hsArea.getBounds().getWidth() / 2.0 ) );
				int centreY = ( int )( hsLoc.y+( hsArea.getBounds().getHeight() / 2.0 ) );

				// Calculate top left corner of icon so it will be centered
				int iconLocX = ( int )( centreX - ( iconWidth / 2.0 ) );
				int iconLocY = ( int )( centreY - ( iconHeight / 2.0 ) );

				// If central then position the icon artifically to the left.
				if( side == ProcedureLaterality.CENTRAL )
				{
					iconLocX = iconLocX -( ( iconWidth * ( numberOfIcons - 1 ) ) / 2 );
				}
				// If right base the pos on the top right (ie the end of the line of buttons).
				else if( side == ProcedureLaterality.RIGHT )
				{
					iconLocX = iconLocX -( ( iconWidth * ( numberOfIcons - 1 ) ) );
				}

				// now validate the location - dont go off the edge
				iconLoc = getValidPoint( iconLocX, iconLocY, iconWidth, iconHeight, numberOfIcons );
			}
		}

		return iconLoc;
	}

	private Point getValidPoint( int iconLocX, int iconLocY, int iconWidth, int iconHeight, int numberOfIcons )
	{
		// Clamps the whole row inside the panel. Right and bottom overflow are pulled back first,
		// then negatives are set to 0, so a row wider than the panel pins to the left edge.
		// Example: panel 240 wide, row at x 200 and 60 wide, so x becomes 180.
		Rectangle bounds       = new Rectangle( iconLocX, iconLocY, iconWidth * numberOfIcons, iconHeight );
		Rectangle actualBounds = getBounds();
		Point     position      = null;

		// Width is 0 if the panel is not realized (not visible). In this
		// case just return null.
		if( actualBounds.width > 0 && actualBounds.height > 0 )
		{
			if( actualBounds.width < bounds.x + bounds.width )
			{
				bounds.x = actualBounds.width - bounds.width;
			}
			if( bounds.x < 0 )
			{
				bounds.x = 0;
			}
			if( actualBounds.height < bounds.y + bounds.height )
			{
				bounds.y = actualBounds.height - bounds.height;
			}
			if( bounds.y < 0 )
			{
				bounds.y = 0;
			}
			position = new Point( bounds.x, bounds.y );
		}

		return position;
	}

	/**
	 * Ties a drawn hotspot and its clickable button to one body area and side. On dispose it owns
	 * the button's mouse listeners: it removes all of them and disposes any BluemanMouseAdapter
	 * among them.
	 */
	private static class BlueSpot
		implements MTLDisposable
	{
		private HotspotButton         mHotspot;
		private TransparentHotspotButton   mButton;
		private BodyArea               mBodyArea;
		private ProcedureLaterality    mLaterality;

		BlueSpot( HotspotButton hotspot, TransparentHotspotButton button, BodyArea bodyArea, ProcedureLaterality laterality )
		{
			mHotspot     = hotspot;
			mButton      = button;
			mBodyArea    = bodyArea;
			mLaterality  = laterality;
		}

		public HotspotButton getHotspot()
		{
			return mHotspot;
		}

		public TransparentHotspotButton getTransparentHotspot()
		{
			return mButton;
		}

		public BodyArea getBodyArea()
		{
			return mBodyArea;
		}

		public ProcedureLaterality getProcedureLaterality()
		{
			return mLaterality;
		}

		public void dispose()
		{
			mHotspot     = null;

			if( mButton != null )
			{
				MouseListener[] listeners = mButton.getMouseListeners();
				for( int i=0; i<listeners.length; ++i )
				{
					mButton.removeMouseListener( listeners[ i ] );
					if( listeners[ i ] instanceof BluemanMouseAdapter )
					{
						( ( BluemanMouseAdapter)( listeners[ i ] ) ).dispose();
					}
				}

				mButton      = null;
			}

			mBodyArea    = null;
			mLaterality  = null;
		}
	}

	// inner classes
	private static class BluemanMouseAdapter extends MouseAdapter
	{
		/**
		 * Empty pixels on each side of every procedure button, so each button adds its width plus
		 * 4 to the foldout width.
		 */
		private final static int    BORDER   = 2;

		/**
		 * Built on the first entry and reused on later entries; setButton replaces the whole
		 * adapter, which forces a rebuild for a new figure.
		 */
		private JPanel                    mFoldoutPanel;
		private ProcedureLaterality        mProcedureLaterality;
		private BodyArea                   mArea;
		private BluemanPanel              mParentBluemanPanel;

		public BluemanMouseAdapter( BluemanPanel parentBluemanPanel, BodyArea area, ProcedureLaterality laterality )
		{
			mParentBluemanPanel  = parentBluemanPanel;
			mProcedureLaterality = laterality;
			mArea                = area;
		}

		/**
		 * Leaving the hotspot schedules a delayed hide, which entering the foldout buttons cancels
		 * by clearing the flag.
		 */
		public void mouseExited( MouseEvent event )
		{
			mParentBluemanPanel.changeFoldoutPanelStatus( HOTSPOT_EXITED );
		}

		public void mouseEntered( MouseEvent event )
		{
			if( mFoldoutPanel == null )
			{
				int      buttonWidth = 0;
				int      maxWidth    = 0;
				int      maxHeight   = 0;

				Blueman currentBlueMan = mParentBluemanPanel.getCurrentBlueman();
				Border   border        = OVBorderFactory.createLineBorder( currentBlueMan.getBackgroundColor(), 1 );
				Color    backgroundColour = OVColorFactory.paler( currentBlueMan.getBackgroundColor(), 4 );


				mFoldoutPanel = new JPanel();
				mFoldoutPanel.setBorder( new CompoundBorder( border,
				                                             OVBorderFactory.createEmptyBorder( 1, 1, 0, 1 )  ) );
				mFoldoutPanel.setBackground( backgroundColour );
				// A no-argument GridLayout puts all the added spacer panels in one row of
				// equal-width cells.
				mFoldoutPanel.setLayout( new GridLayout() );

				// Find the procedures for this blueman, this area, and life stage
				List procedures = mParentBluemanPanel.mModel.getProcedureList( currentBlueMan.getSpecies(),
				                                                               currentBlueMan.getProcedureType(),
				                                                               mArea,
				                                                               currentBlueMan.getLifeStage() );

				// Start from the end of the line for the side, add procedures moving towards the start.
				// As we go in this direction the ProcedurelLaterality will record the side that the icons are
				// going to appear at.
				boolean         isRight     = ( mProcedureLaterality == ProcedureLaterality.RIGHT );
				int             numProcedures = 0;
				ListIterator    i           = null;

				if( isRight )
				{
					// If on the right go backwards through the procedures.
					i = procedures.listIterator( procedures.size() );
				}
				else
				{
					// If on the left or central use normal iteration.
					i = procedures.listIterator();
				}

				// The condition picks hasNext or hasPrevious to match the direction chosen above,
				// so both directions visit every procedure once.
				while( ( ( isRight == false ) && i.hasNext() ) ||
				       ( isRight && i.hasPrevious() ) )
				{
					boolean      addProcedure = true;
					Procedure    procedure = null;
					if( isRight )
					{
						procedure = ( Procedure )( i.previous() );
					}
					else
					{
						procedure = ( Procedure )( i.next() );
					}

					// Special conditions:  If the hotspot under the mouse is all then there might be 2 possible
					// icons. If one side of the blueman which is represented by ALL is bigger than the
					// other then we want to show the icon of the smaller side. If a procedure does not have
					// this smaller hotspot in its possible body areas then add the procedure to the list.
					if( mArea == BodyArea.ALL )
					{
						//Calculate the smaller other side.
						BodyArea[]    areas = procedure.getAppropriateBodyAreas();
						// Checks the procedure's areas in order. If ALL comes first, the procedure
						// is kept. If an area comes first for which the figure has a hotspot on
						// this side, the procedure is dropped, since that hotspot offers it. If
						// neither occurs, the default keeps it.
						for( int j=0; j<areas.length; j++ )
						{
							if( areas[j] == BodyArea.ALL )
							{
								addProcedure = true;
								break;
							}
							else if( currentBlueMan.hasHotspot( areas[j], mProcedureLaterality ) )
							{
								addProcedure = false;
								break;
							}
						}
					}

					if( addProcedure )
					{
						// The species comes from the current series, not from the figure shown.
						Species species = Series.getSpeciesType( Series.getCurrentSeries() );
						ProcedureButton button = new ProcedureButton( new UserSelection( species,
						                                                                 procedure,
						                                                                 currentBlueMan.getProcedureType(),
						                                                                 mProcedureLaterality,
						                                                                 currentBlueMan.getLifeStage(),
						                                                                 mArea ),
						                                              backgroundColour );
						button.setEnabled( mParentBluemanPanel.m_panelEnabled );
						button.setName( procedure.getKey() );
						button.addActionListener( new ProcedureButtonListener( mParentBluemanPanel ) );
						// The spacer panel also gets the adapter, so the pointer crossing the gaps
						// between buttons still counts as being on the foldout rather than leaving
						// it.
						button.addMouseListener( new ProcedureButtonMouseAdapter( mParentBluemanPanel ) );
						JPanel spacerPanel = new JPanel( new BorderLayout() );
						spacerPanel.setBorder( OVBorderFactory.createEmptyBorder( 0, BORDER, 0, BORDER ) );
						spacerPanel.setOpaque( false );
						spacerPanel.addMouseListener( new ProcedureButtonMouseAdapter( mParentBluemanPanel ) );
						spacerPanel.add( button, BorderLayout.CENTER );
						mFoldoutPanel.add( spacerPanel );

						// buttonWidth ends as the last added button's width plus borders and is
						// passed as the width of every icon. Example: three buttons 24 wide give
						// buttonWidth 28 and a row width of 84.
						buttonWidth = button.getWidth() + ( BORDER*2 );
						maxHeight = Math.max( maxHeight, button.getHeight() );
						maxWidth += buttonWidth;

						numProcedures++;
					}
				}

				Dimension  panelSize = new Dimension( maxWidth, maxHeight );
				mFoldoutPanel.setSize( panelSize );
				mFoldoutPanel.setPreferredSize( panelSize );

				// With no procedures added, the empty panel keeps its default location but is
				// still added below.
				if( numProcedures > 0 )
				{
					Procedure firstProc = ( Procedure )( procedures.get( 0 ) );


					// Use the BluemenPanels getIconLocation as it works in coordinates of the BluemenPanel
					Point pos = mParentBluemanPanel.getIconLocation( mArea,
					                                                 mProcedureLaterality,
					                                                 maxHeight,
					                                                 buttonWidth,
					                                                 numProcedures );

					if( pos != null )
					{
						mFoldoutPanel.setLocation( pos );
					}
					else
					{
						// Dropping the panel makes the next entry rebuild it, for example once the
						// panel has been laid out and has a size.
						mFoldoutPanel = null;
					}
				}
			}

			if( mFoldoutPanel != null )
			{
				// Only one foldout is shown at a time; another spot's foldout is removed before
				// this one is added on the top layer.
				if( mParentBluemanPanel.mActiveFoldoutPanel != mFoldoutPanel )
				{
					if( mParentBluemanPanel.mActiveFoldoutPanel != null )
					{
						mParentBluemanPanel.remove( mParentBluemanPanel.mActiveFoldoutPanel );
						mParentBluemanPanel.repaint();
						mParentBluemanPanel.mActiveFoldoutPanel = null;
					}

					mParentBluemanPanel.mActiveFoldoutPanel = mFoldoutPanel;
					mParentBluemanPanel.add( mParentBluemanPanel.mActiveFoldoutPanel, FOLDOUTLAYER );
				}
			}

			// Clears the hide flag last, so a delayed hide left over from a previously exited
			// hotspot finds nothing to do.
			mParentBluemanPanel.changeFoldoutPanelStatus( HOTSPOT_ENTERED );
		}

		/**
		 * Also clears the parent reference, so a later mouse event on this adapter would fail;
		 * BlueSpot removes it from the button before disposing it.
		 */
		private void dispose()
		{
			DisposeUtils.removeAll( new Container[]{ mFoldoutPanel } );

			mFoldoutPanel        = null;
			mProcedureLaterality = null;
			mArea                = null;
			mParentBluemanPanel  = null;
		}

		/**
		 * A click applies the button's selection through the private firePropertyChange, resets
		 * the button, passes focus on from the panel's parent, and then closes the foldout at
		 * once.
		 */
		private static class ProcedureButtonListener implements ActionListener
		{
			private BluemanPanel mParentBluemanPanel;

			public ProcedureButtonListener( BluemanPanel parentBluemanPanel )
			{
				mParentBluemanPanel = parentBluemanPanel;
			}

			public void actionPerformed( ActionEvent actionEvent )
			{
				ProcedureButton pb = ( ProcedureButton ) actionEvent.getSource();
				mParentBluemanPanel.firePropertyChange( pb.getUserSelection() );
				pb.resetButton();
				mParentBluemanPanel.getParent().transferFocus();

				mParentBluemanPanel.changeFoldoutPanelStatus( PROCEDURE_CHANGED );
			}
		}
		/**
		 * Entering a procedure button or its spacer keeps the foldout open, and leaving one
		 * schedules the same delayed hide as leaving the hotspot.
		 */
		private static class ProcedureButtonMouseAdapter extends MouseAdapter
		{
			private BluemanPanel mParentBluemanPanel;

			public ProcedureButtonMouseAdapter( BluemanPanel parentBluemanPanel )
			{
				mParentBluemanPanel = parentBluemanPanel;
			}

			public void mouseEntered( MouseEvent e )
			{
				mParentBluemanPanel.repaint();
				mParentBluemanPanel.changeFoldoutPanelStatus( BUTTON_ENTERED );
			}

			public void mouseExited( MouseEvent e )
			{
				mParentBluemanPanel.changeFoldoutPanelStatus( BUTTON_EXITED );
			}
		}
	}

	/**
	 * The image label sits on the lowest layer, so it only receives the pointer outside the
	 * buttons and foldout; entering it closes any foldout immediately.
	 */
	private static class ImageLabelMouseAdapter extends MouseAdapter
	{
		private BluemanPanel mParentBluemanPanel;

		public ImageLabelMouseAdapter( BluemanPanel parentBluemanPanel )
		{
			mParentBluemanPanel = parentBluemanPanel;
		}

		public void mouseEntered( MouseEvent event )
		{
			mParentBluemanPanel.changeFoldoutPanelStatus( IMAGE_ENTERED );
		}
	}

	/**
	 * Gives every hotspot and button a fixed component name before anything else runs; procedure
	 * buttons get their procedure key as name when a foldout is built.
	 */
	private void setNames()
	{
		mLeftHipHotspot.setName( "LeftHipHotspot" );
		mLeftHipButton.setName( "LeftHipButton" );
		mRightHipButton.setName( "RightHipButton" );
		mRightHipHotspot.setName( "RightHipHotspot" );
		mPelvisHotspot.setName( "PelvisHotspot" );
		mPelvisButton.setName( "PelvisButton" );
		mLeftKneeHotspot.setName( "LeftKneeHotspot" );
		mLeftKneeButton.setName( "LeftKneeButton" );
		mRightKneeHotspot.setName( "RightKneeHotspot" );
		mRightKneeButton.setName( "RightKneeButton" );
		mLeftShoulderHotspot.setName( "LeftShoulderHotspot" );
		mLeftShoulderButton.setName( "LeftShoulderButton" );
		mRightShoulderHotspot.setName( "RightShoulderHotspot" );
		mRightShoulderButton.setName( "RightShoulderButton" );
		mRightClavicleHotspot.setName( "RightClavicleHotspot" );
		mRightShoulderGirdleButton.setName( "RightShoulderGirdleButton" );
		mLeftClavicleHotspot.setName( "LeftClavicleHotspot" );
		mLeftShoulderGirdleButton.setName( "LeftShoulderGirdleButton" );
		mLeftElbowHotspot.setName( "LeftElbowHotspot" );
		mLeftElbowButton.setName( "LeftElbowButton" );
		mRightElbowHotspot.setName( "RightElbowHotspot" );
		mRightElbowButton.setName( "RightElbowButton" );
		mLeftWristHotspot.setName( "LeftWristHotspot" );
		mLeftWristButton.setName( "LeftWristButton" );
		mRightWristHotspot.setName( "RightWristHotspot" );
		mRightWristButton.setName( "RightWristButton" );
		mLeftAnkleHotspot.setName( "LeftAnkleHotspot" );
		mLeftAnkleButton.setName( "LeftAnkleButton" );
		mRightAnkleHotspot.setName( "RightAnkleHotspot" );
		mRightAnkleButton.setName( "RightAnkleButton" );
		mLeftHandHotspot.setName( "LeftHandHotspot" );
		mLeftHandsButton.setName( "LeftHandsButton" );
		mRightHandHotspot.setName( "RightHandHotspot" );
		mRightHandsButton.setName( "RightHandsButton" );
		mLeftFootHotspot.setName( "LeftFootHotspot" );
		mLeftFeetButton.setName( "LeftFeetButton" );
		mRightFootHotspot.setName( "RightFootHotspot" );
		mRightFeetButton.setName( "RightFeetButton" );
		mLeftHumerusHotspot.setName( "LeftHumerusHotspot" );
		mLeftHumerusButton.setName( "LeftHumerusButton" );
		mRightHumerusHotspot.setName( "RightHumerusHotspot" );
		mRightHumerusButton.setName( "RightHumerusButton" );
		mLeftForearmRadiusHotspot.setName( "LeftForearmRadiusHotspot" );
		mLeftForearmButton.setName( "LeftForearmButton" );
		mRightForearmHotspot.setName( "RightForearmHotspot" );
		mRightForearmButton.setName( "RightForearmButton" );
		mLeftFemurHotspot.setName( "LeftFemurHotspot" );
		mLeftFemurButton.setName( "LeftFemurButton" );
		mRightFemurHotspot.setName( "RightFemurHotspot" );
		mRightFemurButton.setName( "RightFemurButton" );
		mLeftTibiaHotspot.setName( "LeftTibiaHotspot" );
		mLeftTibiaFibulaButton.setName( "LeftTibiaFibulaButton" );
		mRightTibiaHotspot.setName( "RightTibiaHotspot" );
		mRightTibiaFibulaButton.setName( "RightTibiaFibulaButton" );
		mLeftFullArmHotspot.setName( "LeftFullArmHotspot" );
		mLeftFullArmButton.setName( "LeftFullArmButton" );
		mRightFullArmHotspot.setName( "RightFullArmHotspot" );
		mRightFullArmButton.setName( "RightFullArmButton" );
		mLeftFullLegHotspot.setName( "LeftFullLegHotspot" );
		mLeftFullLegButton.setName( "LeftFullLegButton" );
		mRightFullLegHotspot.setName( "RightFullLegHotspot" );
		mRightFullLegButton.setName( "RightFullLegButton" );
		mLeftAllHotspot.setName( "LeftAllHotspot" );
		mLeftAllButton.setName( "LeftAllButton" );
		mRightAllHotspot.setName( "RightAllHotspot" );
		mRightAllButton.setName( "RightAllButton" );
		mCervicalHotspot.setName( "CervicalHotspot" );
		mCervicalButton.setName( "CervicalButton" );
		mThoracicHotspot.setName( "ThoracicHotspot" );
		mThoracicButton.setName( "ThoracicButton" );
		mLumbarHotspot.setName( "LumbarHotspot" );
		mLumbarButton.setName( "LumbarButton" );
		mFullSpineHotspot.setName( "FullSpineHotspot" );
		mFullSpineButton.setName( "FullSpineButton" );
	}
}
