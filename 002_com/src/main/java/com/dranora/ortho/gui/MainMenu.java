/*
 * Builds the application's menu bar (File, Panel, Image, Window and Help menus) plus a
 * right-aligned status panel showing the institution, the user and an optional hide button. The
 * constructor builds each menu once; after that, refreshMenu is the single place that re-derives
 * enabled state, colours, tooltips and visibility from the current series, its current view and
 * the open panel count. It runs again on every user-preference change through the registered
 * listener, and callers invoke it after state changes. The Window menu also carries one entry per
 * open x-ray panel, managed by addWindowItem, removeWindowItem and clearWindowsMenu, while the
 * Help menu is filled asynchronously on the event thread after construction.
 */
package com.dranora.ortho.gui;

import com.pellarix.swing.button.MTLIconButton;
import com.pellarix.swing.layout.WrappingLayout;
import com.dranora.display.api.Displayable;
import com.dranora.display.api.DrawingLayerID;
import com.dranora.display.api.DrawingModel;
import com.dranora.gui.OVBorderFactory;
import com.dranora.gui.OVColorFactory;
import com.dranora.gui.OVFontFactory;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.gui.i18n.OVI18NLabel;
import com.dranora.license.LicenseManager;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.env.ActionSet;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.env.ValidationManager;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVImageResourceBundle;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.env.security.User;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.gui.editors.basket.InBasketEditor;
import com.dranora.ortho.gui.zoom.ZoomItem;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.series.ProcedureData;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.WorkflowStage;
import com.dranora.region.version1.EditableImageRegion;
import com.dranora.util.DebugUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;

/**
 * This Class contains the functionality to display the different menu items and the information panel
 * on the mainframe.
 */
public class MainMenu extends JMenuBar implements OVPreferences.OVPreferencesChangedListener
{
	/**
	 * Supplies the visible menu text and tooltips; the image bundle and the shortcut-key bundle
	 * below are looked up once per class and shared by every instance and nested class.
	 */
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.ResBundle");
	private static final OVImageResourceBundle mImgBundle = OVImageResourceBundle.getBundle("com.dranora.ortho.gui.ResImages");
	/**
	 * Holds mnemonic strings, of which only the first character is used, and accelerator strings
	 * that are parsed with KeyStroke.getKeyStroke(String).
	 */
	private static final OVResourceBundle mResKeyBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.ResShortcutKeysBundle");

	/**
	 * Pixel size of the hide-button icon; getOffSetHeight also returns it when that button exists.
	 */
	private static final int BUTTON_SIZE = 12;
	/**
	 * Longest institution or user name shown unshortened in the status panel; longer names are cut
	 * and get the full text as a tooltip.
	 */
	private static final int RIGHT_DISPLAY_SIZE = 60;
	private static final int USER_MENU_COUNT = 20;

	// Menus
	private JMenu mWindowMenu;
	private JMenu mPanelMenu;
	private JMenu mFileMenu;
	private JMenu mImageMenu;

	// items
	private JMenuItem mExaminationItem;
	private JMenuItem mNotesItem;
	private JMenuItem mFinishItem;
	private JMenuItem mScaleItem;
	private JMenuItem mMeasureItem;
	private JMenuItem mReductionItem;
	private JMenuItem mTemplateItem;
	private JMenuItem mPostOpItem;
	private JMenuItem mMeasuresVisibleItem;
	private JMenuItem mPrintReportItem;
	private JMenuItem mJpegReportItem;
	private JMenuItem mPrintXRayItem;
	private JMenuItem mJpegXRayItem;

	private JMenuItem mToggleNextWindowItem;
	private JMenuItem mInBasketItem;
	private JMenuItem mOutBasketItem;
	private JMenuItem mWebPACSViewerItem;
	private JMenuItem mBrowseItem;
	private JMenuItem mOpenItem;
	private JMenuItem mOpenFolder;
	private JMenuItem mOpenCD;
	private JMenuItem mQueryRetrieve;
	private JMenuItem mImportDicom;
	private JMenu mHelpMenu;


	/**
	 * Right-hand status area; created after the menus and added after a horizontal glue so it sits
	 * at the far right of the bar.
	 */
	private InformationPanel mInformationBar;
	private int mChangeUserNum;
	private ActionSet mActions;
	private boolean mCanChangeUsers = true;

	/**
	 * These four rotation and flip items exist from field initialisation; createImageMenu only
	 * attaches their actions, and refreshMenu enables them only while the current x-ray is not
	 * scaled.
	 */
	private JMenuItem mFlipHorizontal = new JMenuItem();
	private JMenuItem mFlipVertical = new JMenuItem();
	private JMenuItem mClockwise90 = new JMenuItem();
	private JMenuItem mAnticlockwise90 = new JMenuItem();
    
	private JMenuItem mShowTags;

	/**
	 * mActions must be assigned before any create method runs, because those methods read it to
	 * build items. Registering as a user-preferences listener means each preference change re-runs
	 * refreshMenu through prefsChanged.
	 */
	MainMenu(Action expandOrShrinkAction, Action toggleNextWindowAction, Action closeCurrentWindowAction)
	{
		Color backgroundColor = OVColorFactory.paler(OVColorFactory.getDranoRaColor(), 4);
		Color borderColor = OVColorFactory.paler(OVColorFactory.getDranoRaColor(), 2);
		setBackground(backgroundColor);
		setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, borderColor));
		
		mActions = Environment.getActions();
        
		mFileMenu = createFileMenu();
		mPanelMenu = createPanelMenu();  
		mImageMenu = createImageMenu();
		mWindowMenu = createWindowMenu(expandOrShrinkAction, toggleNextWindowAction, closeCurrentWindowAction);
		mHelpMenu = createHelpMenu();
		mInformationBar = new InformationPanel(backgroundColor, borderColor);

		add(mFileMenu);
		add(mPanelMenu);
		add(mImageMenu);
		add(mWindowMenu);
		add(mHelpMenu);
		add(Box.createHorizontalGlue());
		add(mInformationBar);
		OVPreferences.registerPreferencesChangedListener(this, OVPreferences.USER_PREFS);
	}

	/**
	 * Returns 12 (BUTTON_SIZE) when the status panel holds a hide button, otherwise 4.
	 */
	public int getOffSetHeight()
	{
		int offSetHeight = 4;
		if (mInformationBar.hasButtonShown())
		{
			offSetHeight = BUTTON_SIZE;
		}
		return offSetHeight;
	}

	/**
	 * Notifies listener that one or more preferences have changed.
	 */
	public void prefsChanged()
	{
		refreshMenu();
	}    
    
	/**
	 * Tints the Panel menu title with the colour configured for the given layer; the next
	 * refreshMenu resets it to black.
	 */
	public void setPanelMenuColor(DrawingLayerID id)
	{
		mPanelMenu.setForeground(OVPreferences.getLayerColor(id));
	}
	
	/**
	 * Every flag starts false and zero, so with no current series all examination-dependent items
	 * end up disabled and the Window and Image menus are switched off. Must run after
	 * construction, because it dereferences the items the create methods build unconditionally.
	 */
	public void refreshMenu()
	{
		boolean openedExamination = false;
		boolean hasCurrentOpenedXrays = false;
		boolean isCurrentXrayScaled = false;
		int numberOfOpenedXrays = 0;
		Color panelMenuColor = new Color(0, 0, 0);
		
		Series examination = Series.getCurrentSeries();
		if (examination != null)
		{
			// An examination counts as opened only when the series has a patient; a view existing
			// means an x-ray is open, and its scaled state gates planning, printing and saving.
			openedExamination = (examination.getPatient() != null);
			TemplatingView view = examination.getCurrentView();
			if (view != null)
			{
				hasCurrentOpenedXrays = true;
				isCurrentXrayScaled = view.isScaled();				
			}
			// The open-panel count is read only when a series exists, so it stays 0 without one.
			if(MainFrame.getFrame() != null)
			{
				numberOfOpenedXrays = MainFrame.getFrame().getPanelCount();
			}
		}
		
		// Files menu
		if (mBrowseItem != null)
		{
			mBrowseItem.setEnabled(!openedExamination);
		}
		if (mOpenItem != null)
		{
			// This branch only ever disables the open item; when no examination is open it keeps
			// whatever state it already had.
			if (openedExamination)
			{
				mOpenItem.setEnabled(false);
			}
		}
		if (mWebPACSViewerItem != null)
		{
			mWebPACSViewerItem.setEnabled(!openedExamination);
		}
		if (mOpenFolder != null)
		{
			mOpenFolder.setEnabled(!openedExamination);
		}
		if (mOpenCD != null)
		{
			mOpenCD.setEnabled(!openedExamination);
		}
		if (mQueryRetrieve != null)
		{
			mQueryRetrieve.setEnabled(!openedExamination); 
		}
		if (mImportDicom != null)
		{
			mImportDicom.setEnabled(!openedExamination);
		}
		
		if (mInBasketItem != null)
		{
			mInBasketItem.setEnabled(!openedExamination);
		}
        
		if (mOutBasketItem != null) { mOutBasketItem.setEnabled(!openedExamination); }
        
		boolean copyEnabled = false;
		boolean pasteEnabled = false;

		Series ser = Series.getCurrentSeries();
		// The selection and clipboard checks are skipped for read-only series; a paste candidate
		// must be an EditableImageRegion to count.
		if ((ser != null)&&(!ser.getReadOnly()) )
		{
			TemplatingView view = ser.getCurrentView();
			if (view != null)
			{
				DrawingModel model = view.getDrawingModel();
				if (model != null)
				{
					Displayable copyItem = model.getSelectedItem();
					if (copyItem != null)
					{
						copyEnabled = true;
					}
					Displayable pasteItem = ser.getCopyItem();
					if (pasteItem != null)
					{
						if ((pasteItem instanceof EditableImageRegion))
						{
							pasteEnabled = true;
						}
					}
				}
			}
		}

        // Panels menu
        mPanelMenu.setForeground(panelMenuColor);
        // The Panel menu follows the examination state, while notes, report and scaling follow the
        // presence of a current view.
        mPanelMenu.setEnabled(openedExamination);
		mExaminationItem.setEnabled(openedExamination);
		mNotesItem.setEnabled(hasCurrentOpenedXrays);
        mFinishItem.setEnabled(hasCurrentOpenedXrays);
        // Report output needs only an open view, but x-ray output needs a scaled view; each also
        // depends on its feature permission.
        mPrintReportItem.setEnabled(hasCurrentOpenedXrays && OVFeatureManager.permitPrint());
        mJpegReportItem.setEnabled(hasCurrentOpenedXrays && OVFeatureManager.saveXRaysAndReport());
        mPrintXRayItem.setEnabled(isCurrentXrayScaled && OVFeatureManager.permitPrint());
        mJpegXRayItem.setEnabled(isCurrentXrayScaled && OVFeatureManager.saveXRaysAndReport());
		
		mScaleItem.setEnabled(hasCurrentOpenedXrays);
		mScaleItem.setForeground(OVPreferences.getScaleColor());
		
		boolean isPlanningAppropriate = false;
		boolean isReductionAppropriate = false;
		boolean isTemplatingAppropriate = false;
		boolean isPostOpAppropriate = false;
		
		Series series = Series.getCurrentSeries();
		if(series != null)
		{
			// A stage counts as appropriate when at least one procedure in the series supports it.
			// For example, two procedures where only the second supports reduction still set
			// isReductionAppropriate.
			Iterator procedureDataIterator = series.getProcedureList().iterator();
			while( procedureDataIterator.hasNext() )
			{
				ProcedureData procedureData = (ProcedureData)procedureDataIterator.next();
				Procedure procedure = procedureData.getUserSelection().getProcedure();
				if(procedure.isPanelAppropriate(WorkflowStage.PLANNING))
				{
					isPlanningAppropriate = true;
				}
				if(procedure.isPanelAppropriate(WorkflowStage.REDUCTION))
				{
					isReductionAppropriate = true;
				}
				if(procedure.isPanelAppropriate(WorkflowStage.TEMPLATING))
				{
					isTemplatingAppropriate = true;
				}
				if(procedure.isPanelAppropriate(WorkflowStage.POSTOP))
				{
					isPostOpAppropriate = true;
				}
			}
		}		
		mMeasureItem.setForeground(OVPreferences.getMeasureColor());
		mReductionItem.setForeground(OVPreferences.getReductionColor());
		mTemplateItem.setForeground(OVPreferences.getTemplateColor());
		mPostOpItem.setForeground(OVPreferences.getPostOpColor());
		// The post-op item is hidden entirely when the current series does not enable post-op,
		// independent of the enabled state set below.
		mPostOpItem.setVisible(Series.isPostOpEnabled(Series.getCurrentSeries()));
		
		
		// Outcome per stage: scaled and supported gives enabled with a go-to tooltip; supported
		// but unscaled gives disabled with the scale-first tooltip; unsupported gives disabled
		// with the not-supported tooltip in both branches.
		if(isCurrentXrayScaled == true)
		{
			if(isPlanningAppropriate == true)
			{
				mMeasureItem.setEnabled(true);
				mMeasureItem.setToolTipText(mResBundle.getString("Go_to_Planning_Panel_"));			
			}
			else
			{
				mMeasureItem.setEnabled(false);
				mMeasureItem.setToolTipText(mResBundle.getString("Stage_not_supported"));
			}
			
			if(isReductionAppropriate == true)
			{
				mReductionItem.setEnabled(true);
				mReductionItem.setToolTipText(mResBundle.getString("Go_to_Reduction_Panel_"));			
			}
			else
			{
				mReductionItem.setEnabled(false);
				mReductionItem.setToolTipText(mResBundle.getString("Stage_not_supported"));
			}

			if(isTemplatingAppropriate == true)
			{
				mTemplateItem.setEnabled(true);
				mTemplateItem.setToolTipText(mResBundle.getString("Go_to_Templating_Panel_"));			
			}
			else
			{
				mTemplateItem.setEnabled(false);
				mTemplateItem.setToolTipText(mResBundle.getString("Stage_not_supported"));
			}	
			
			if(isPostOpAppropriate == true)
			{
				mPostOpItem.setEnabled(true);
				mPostOpItem.setToolTipText(mResBundle.getString("Go_to_Postop_Panel"));			
			}
			else
			{
				mPostOpItem.setEnabled(false);
				mPostOpItem.setToolTipText(mResBundle.getString("Stage_not_supported"));
			}
		}
		else
		{
			// Without scaling no stage item can be enabled; only the tooltip differs depending on
			// whether the stage would be supported.
			if(isPlanningAppropriate == true)
			{
				mMeasureItem.setEnabled(false);
				mMeasureItem.setToolTipText(mResBundle.getString("Scaling_image_before"));			
			}
			else
			{
				mMeasureItem.setEnabled(false);
				mMeasureItem.setToolTipText(mResBundle.getString("Stage_not_supported"));
			}
			
			if(isReductionAppropriate == true)
			{
				mReductionItem.setEnabled(false);
				mReductionItem.setToolTipText(mResBundle.getString("Scaling_image_before"));			
			}
			else
			{
				mReductionItem.setEnabled(false);
				mReductionItem.setToolTipText(mResBundle.getString("Stage_not_supported"));
			}
			
			if(isTemplatingAppropriate == true)
			{
				mTemplateItem.setEnabled(false);
				mTemplateItem.setToolTipText(mResBundle.getString("Scaling_image_before"));			
			}
			else
			{
				mTemplateItem.setEnabled(false);
				mTemplateItem.setToolTipText(mResBundle.getString("Stage_not_supported"));
			}
			
			if(isPostOpAppropriate == true)
			{
				mPostOpItem.setEnabled(false);
				mPostOpItem.setToolTipText(mResBundle.getString("Scaling_image_before"));			
			}
			else
			{
				mPostOpItem.setEnabled(false);
				mPostOpItem.setToolTipText(mResBundle.getString("Stage_not_supported"));
			}
		}
					
        mFlipHorizontal.setEnabled(!isCurrentXrayScaled);
        mFlipVertical.setEnabled(!isCurrentXrayScaled);
        mClockwise90.setEnabled(!isCurrentXrayScaled);
        mAnticlockwise90.setEnabled(!isCurrentXrayScaled);
        mMeasuresVisibleItem.setEnabled(hasCurrentOpenedXrays);

		// Window menu
		if(numberOfOpenedXrays > 1)
		{
			mToggleNextWindowItem.setEnabled(true);
			mWindowMenu.setEnabled(true);
			mImageMenu.setEnabled(true);
		}
		else if(numberOfOpenedXrays == 1)
		{
			mToggleNextWindowItem.setEnabled(false);
			mWindowMenu.setEnabled(true);
			mImageMenu.setEnabled(true);
		}
		else
		{
			mWindowMenu.setEnabled(false);
			mImageMenu.setEnabled(false);
		}
    
        // The DICOM tag item is shown only while that debug signature is active; it starts hidden.
        mShowTags.setVisible(DebugUtils.isSignatureActive(DranoRaDebugControl.DICOM_TAGS));
                
		refreshCurrentDetails();
		// The hide button is reset and the bar revalidated only when the button exists.
		if (mInformationBar.mHideButton != null)
		{
			mInformationBar.mHideButton.resetButton();
			revalidate();
		}
	}

	/**
	 * Marks the menu item of the given layer as selected. Any ID outside the five handled ones,
	 * including null, throws IllegalArgumentException.
	 */
	public void selectPanelJMenuItem(DrawingLayerID panelID)
	{
		if (panelID == DrawingLayerID.SCALING_ID)
		{
			mScaleItem.setSelected(true);
		}
		else if (panelID == DrawingLayerID.MEASURING_ID)
		{
			mMeasureItem.setSelected(true);
		}
		else if (panelID == DrawingLayerID.REDUCTION_ID)
		{
			mReductionItem.setSelected(true);
		}
		else if (panelID == DrawingLayerID.TEMPLATING_ID)
		{
			mTemplateItem.setSelected(true);
		}
		else if (panelID == DrawingLayerID.POST_OP_ID)
		{
			mPostOpItem.setSelected(true);
		}
		else
		{
			throw new IllegalArgumentException("MainMenu.selectLayerJMenuItem() received unknown layer ID ("
					+ panelID + ")");
		}
	}

	/**
	 * Also called while building the Image menu, so the item gets its initial text and state
	 * there. Without a current view the item is disabled and reads Hide.
	 */
	public void updateShowMeasuresItem()
	{
		TemplatingView view = Environment.getCurrentView();
		if (null == view)
		{
			mMeasuresVisibleItem.setEnabled(false);
			mMeasuresVisibleItem.setText(mResBundle.getString("Hide_Meters"));
		}
		else
		{
			mMeasuresVisibleItem.setEnabled(true);
			// The label names the action a click will take: visible measures offer Hide, hidden
			// ones offer Show.
			if (view.getMeasuresVisible())
			{
				mMeasuresVisibleItem.setText(mResBundle.getString("Hide_Meters"));
			}
			else
			{
				mMeasuresVisibleItem.setText(mResBundle.getString("Show_Meters"));
			}
		}
	}

	/**
	 * Reloads both status labels; each refresh returns early when its label was not created.
	 */
	public void refreshCurrentDetails()
	{
		mInformationBar.refreshCurrentLoggedUserDetails();
		mInformationBar.refreshCurrentLoggedInstitutionDetails();
	}

	/**
	 * Returns an empty menu at once. The daemon, minimum-priority thread only posts the fill work
	 * onto the Swing event thread with invokeLater, so all item changes happen on that thread.
	 */
	private JMenu createHelpMenu()
	{		
		JMenu helpMenu = new JMenu(mResBundle.getString("Help"));
		helpMenu.setBackground(getBackground());

		helpMenu.setMnemonic(mResKeyBundle.getString("help_mnemonic").charAt(0));
		
		
		// The Help menu is returned empty and filled on the event thread, posted from this background thread, so its items
		// appear some time after construction. Items are appended in the order below: help
		// entries, the optional license entry, About, the optional new-data trigger, debug
		// entries, then the resize entry.
		Thread helpMenuThread = new Thread(new Runnable()	
		{
			
			public void run()
			{
				SwingUtilities.invokeLater(new Runnable()
				{
				public void run()
				{

				Help.fillMenu(helpMenu);

				if (OVFeatureManager.useLicenseSystem())
				{
                                  helpMenu.addSeparator();
					// After adding an action, the new last item is fetched by index to override
					// its text from this class's bundle; the same pattern is used for About below.
					helpMenu.add(mActions.getLicenseAction());
					helpMenu.getItem(helpMenu.getItemCount() - 1)
							.setText(mResBundle.getString("LicenseManager_"));
				}

				helpMenu.addSeparator();
				helpMenu.add(mActions.getAboutAction());
				helpMenu.getItem(helpMenu.getItemCount() - 1)
						.setText(mResBundle.getString("About_"));

				if (OVFeatureManager.usePathspeed())
				{
					helpMenu.add(mActions.getTriggerNewDataAction());
				}

                DebugUtils.addMenuItems(helpMenu);
				
                if (DebugUtils.isSignatureActive(DranoRaDebugControl.GUI))
				{
					helpMenu.addSeparator();
                    JMenuItem resizeFrame = new JMenuItem(new AbstractAction("Resize")
                    {
                        // Keeps the frame's current width and sets the height chosen from the
                        // fixed list; cancelling yields null and leaves the size alone. For
                        // example choosing 768 on a 1280-wide frame gives 1280 by 768.
                        public void actionPerformed(ActionEvent event)
                        {
                            JFrame frame = OVDialogFactory.getCurrentFrame();
                            int width = frame.getWidth();
                            
                            String value = OVDialogFactory.showComboboxOKCancel("Select Height Resoltion",
                                                                                new String[] { "1050", "1024", "900", "864", "768", "720", "600"}, "");
                                                                                
                            if (value != null) 
                            {
                                int size = Integer.parseInt(value);
                                frame.setSize(width, size);
                            }
                        }
                    });
					helpMenu.add(resizeFrame);
				}
				}
				});
			}
		});
		helpMenuThread.setName("helpMenuThread");
		helpMenuThread.setDaemon(true);
		helpMenuThread.setPriority(Thread.MIN_PRIORITY);
		helpMenuThread.start();
		
		return helpMenu;
	}

	/**
	 * Builds the File menu in fixed groups separated by separators: management editors, ways to
	 * open or import studies, baskets and the web viewer, adding images, page setup and output,
	 * then quit.
	 */
	private JMenu createFileMenu()
	{
		JMenu fileMenu = new JMenu(mResBundle.getString("File"));
		fileMenu.setBackground(getBackground());

		fileMenu.setMnemonic(mResKeyBundle.getString("file_mnemonic").charAt(0));

		fileMenu.add(mActions.getEditPrefsAction());
		// The item created for the action is the last one in the menu, so it is fetched by index
		// to attach the accelerator.
		JMenuItem prefsItem = fileMenu.getItem(fileMenu.getItemCount() - 1);
		prefsItem.setAccelerator(KeyStroke.getKeyStroke(mResKeyBundle.getString("preferences_accelerator")));
		
		fileMenu.add(mActions.getEditTemplatesAction());
		JMenuItem templateItem = fileMenu.getItem(fileMenu.getItemCount() - 1);
		templateItem.setAccelerator(KeyStroke.getKeyStroke(mResKeyBundle.getString("templatemanagement_accelerator")));
		
		if( OVFeatureManager.checkUsers() )
		{
			fileMenu.add(mActions.getEditUsersAction());
			JMenuItem userManagementItem = fileMenu.getItem(fileMenu.getItemCount() - 1);
			userManagementItem.setAccelerator(KeyStroke.getKeyStroke(mResKeyBundle.getString("usermanagement_accelerator")));
		}
		
		fileMenu.addSeparator();
		

			// The open item always exists; the other open and import entries are stored only when
			// their feature is on, which is why refreshMenu null-checks them.
			mOpenItem = new JMenuItem(mActions.getNewSeriesAction());
			fileMenu.add(mOpenItem);
			if (OVFeatureManager.doBrowse()){
				mBrowseItem = new JMenuItem(mActions.getOpenSeriesAction());
				fileMenu.add(mBrowseItem);
			}
			if(OVFeatureManager.doBrowseFolder())
			{
			  mImportDicom = new JMenuItem(mActions.getImportAction());
			  fileMenu.add(mImportDicom);
			}
			if(OVFeatureManager.doQueryFolder())
			{
				mOpenFolder = new JMenuItem(mActions.getQueryFolderAction());
				fileMenu.add(mOpenFolder);              
			}
			if(OVFeatureManager.doQueryCD())
			{
				mOpenCD = new JMenuItem(mActions.getQueryCDAction());
				fileMenu.add(mOpenCD);
			}
			if(OVFeatureManager.doQueryRetrieve())
			{
				mQueryRetrieve = new JMenuItem(mActions.getQueryRetrieveAction());
				fileMenu.add(mQueryRetrieve);              
			}	
		
		// In and out basket items are created together and only when both basket conditions hold.
		if (InBasketEditor.useInBasket() && OVFeatureManager.useOutBasket())
		{
			mInBasketItem = new JMenuItem(mActions.getOpenInBasketAction());
			fileMenu.add(mInBasketItem);
			mOutBasketItem = new JMenuItem(mActions.getOpenOutBasketAction());
			fileMenu.add(mOutBasketItem);
		}
		if (OVFeatureManager.hasWebPACSViewer())
		{
			mWebPACSViewerItem = new JMenuItem(mActions.getBrowsePACSWebViewerAction());
			fileMenu.add(mWebPACSViewerItem);
		}
		
		fileMenu.addSeparator();
		fileMenu.add(new JMenuItem(mActions.getAddImagesAction()));
		fileMenu.addSeparator();
		fileMenu.add(new JMenuItem(mActions.getPageSetupAction()));
		
		// Print and save items start disabled; refreshMenu enables them once a view is open or
		// scaled and the feature allows it. In demo mode they also carry an explanatory tooltip.
		mPrintReportItem = new JMenuItem(mActions.getPrintReportAction());
		fileMenu.add(mPrintReportItem);
      mPrintReportItem.setMnemonic(mResKeyBundle.getString("printreport_mnemonic").charAt(0));
      mPrintReportItem.setAccelerator(KeyStroke.getKeyStroke(mResKeyBundle.getString("printreport_accelerator")));
		mPrintReportItem.setEnabled(false);
		if (OVFeatureManager.isDemo())
		{
			mPrintReportItem.setToolTipText(mResBundle.getString("Printing_is_not"));
		}
		mJpegReportItem = new JMenuItem(mActions.getSaveReportAction());
		fileMenu.add(mJpegReportItem);
		mJpegReportItem.setEnabled(false);
		if (OVFeatureManager.isDemo())
		{
			mJpegReportItem.setToolTipText(mResBundle.getString("Savejpeg_is_not"));
		}
		
		mPrintXRayItem = new JMenuItem(mActions.getPrintXRayAction());
		fileMenu.add(mPrintXRayItem);
      mPrintXRayItem.setAccelerator(KeyStroke.getKeyStroke(mResKeyBundle.getString("printxray_accelerator")));
		mPrintXRayItem.setEnabled(false);
		if (OVFeatureManager.isDemo())
		{
			mPrintXRayItem.setToolTipText(mResBundle.getString("Printing_is_not"));
		}
		mJpegXRayItem = new JMenuItem(mActions.getSaveXRayAction());
		fileMenu.add(mJpegXRayItem);
		mJpegXRayItem.setEnabled(false);
		if (OVFeatureManager.isDemo())
		{
			mJpegXRayItem.setToolTipText(mResBundle.getString("Savejpeg_is_not"));
		}
		
		fileMenu.addSeparator();

		fileMenu.add(new JMenuItem(mActions.getQuitAction()));
		fileMenu.getItem(fileMenu.getItemCount() - 1).setMnemonic(mResKeyBundle.getString("quit_mnemonic").charAt(0));
		fileMenu.getItem(fileMenu.getItemCount() - 1).setAccelerator(KeyStroke.getKeyStroke(mResKeyBundle.getString("quit_accelerator")));
		return fileMenu;
	}

	/**
	 * Builds the Panel menu. The menu itself starts disabled, while its items start mostly enabled
	 * or disabled and are reconciled by refreshMenu.
	 */
	private JMenu createPanelMenu()
	{
		JMenu layersMenu = new JMenu(mResBundle.getString("Panel"));
		layersMenu.setBackground(getBackground());

		layersMenu.setMnemonic(mResKeyBundle.getString("panel_mnemonic").charAt(0));

		mExaminationItem = new JMenuItem( Environment.getActions().getShowExamPanelAction() );
		mExaminationItem.setEnabled(true);
		layersMenu.setEnabled(false);
		layersMenu.add(mExaminationItem);
		
		mNotesItem = new JMenuItem( Environment.getActions().getShowNotepadPanelAction() );
        mNotesItem.setEnabled(true);
		layersMenu.add(mNotesItem);

		mFinishItem = new JMenuItem( Environment.getActions().getShowReportPanelAction() );
        mFinishItem.setEnabled(true);
		layersMenu.add(mFinishItem);
		
		layersMenu.addSeparator();
		
		mScaleItem = new JMenuItem(Environment.getActions().getToScalingAction());
		mScaleItem.setText(mResBundle.getString("Scaling"));
		mScaleItem.setToolTipText(mResBundle.getString("Go_to_Scaling_Panel_"));
		mScaleItem.setForeground(OVPreferences.getScaleColor());
		mScaleItem.setEnabled(false);
		layersMenu.add(mScaleItem);

		// The planning item is always created and stored because refreshMenu updates it
		// unconditionally; it is only left out of the visible menu in the light version.
		mMeasureItem = new JMenuItem(Environment.getActions().getToMeasuringAction());
		mMeasureItem.setText(mResBundle.getString("Planning"));
		mMeasureItem.setToolTipText(mResBundle.getString("Go_to_Planning_Panel_"));
		mMeasureItem.setForeground(OVPreferences.getMeasureColor());
		mMeasureItem.setEnabled(false);
		// Only add the planning item if it is not the light version of the program.
		if (!OVFeatureManager.isLight())
		{
			layersMenu.add(mMeasureItem);
		}

		mReductionItem = new JMenuItem(Environment.getActions().getToReductionAction());
		mReductionItem.setText(mResBundle.getString("Reduction"));
		mReductionItem.setToolTipText(mResBundle.getString("Go_to_Reduction_Panel_"));
		mReductionItem.setForeground(OVPreferences.getReductionColor());
		mReductionItem.setEnabled(false);
		layersMenu.add(mReductionItem);
		
		ActionSet.ToTemplatingAction templatingAction = Environment.getActions().getToTemplatingAction();
		mTemplateItem = new JMenuItem(templatingAction);
		mTemplateItem.setText(mResBundle.getString("Templating"));
		mTemplateItem.setToolTipText(mResBundle.getString("Go_to_Templating_Panel_"));
		mTemplateItem.setForeground(OVPreferences.getTemplateColor());
		mTemplateItem.setEnabled(false);
		layersMenu.add(mTemplateItem);

		mPostOpItem = new JMenuItem(Environment.getActions().getToPostOpAction());
		mPostOpItem.setText(mResBundle.getString("PostOp"));
		mPostOpItem.setForeground(OVPreferences.getPostOpColor());
		mPostOpItem.setEnabled(false);
		layersMenu.add(mPostOpItem);

		return layersMenu;
	}

	/**
	 * Builds the Image menu, disabled until refreshMenu sees at least one open panel.
	 */
	private JMenu createImageMenu()
	{
		JMenu imageMenu = new JMenu(mResBundle.getString("Image"));
		imageMenu.setBackground(getBackground());

		imageMenu.setMnemonic(mResKeyBundle.getString("imagemenu_mnemonic").charAt(0));
		imageMenu.setEnabled(false);

		mFlipHorizontal.setAction(mActions.getFlipHorizontalAction());
		imageMenu.add(mFlipHorizontal);
		mFlipVertical.setAction(mActions.getFlipVerticalAction());
		imageMenu.add(mFlipVertical);
		mClockwise90.setAction(mActions.getClockwise90Action());
		imageMenu.add(mClockwise90);
		mAnticlockwise90.setAction(mActions.getAnticlockwise90Action());
		imageMenu.add(mAnticlockwise90);

		imageMenu.addSeparator();

		// dynamic menu - add in zoom types/magnitudes
		ZoomItem[] zoomingTypes = ZoomItem.getZoomingTypes();
		if( zoomingTypes.length > 0 )
		{
			for( int i = 0; i < zoomingTypes.length; i++ )
			{
				imageMenu.add(zoomingTypes[i].getMenuItemInstance());
			}
		}

		ZoomItem[] zoomingInOut = ZoomItem.getZoomingInOut();
		if( zoomingInOut.length > 0 )
		{
			for( int i = 0; i < zoomingInOut.length; i++ )
			{
				imageMenu.add(zoomingInOut[i].getMenuItemInstance());
			}
		}
		
		imageMenu.addSeparator();
		
		mMeasuresVisibleItem = new JMenuItem();
		mMeasuresVisibleItem.setMnemonic(mResKeyBundle.getString("showmeasures_mnemonic").charAt(0));
		mMeasuresVisibleItem.setAccelerator(KeyStroke.getKeyStroke(mResKeyBundle.getString("showmeasures_accelerator")));
		mMeasuresVisibleItem.addActionListener(new MeasureVisActionListener());		
		// Sets the initial text and enabled state before the item is shown, because this listener
		// only toggles the view and does not update the label.
		updateShowMeasuresItem();
		imageMenu.add(mMeasuresVisibleItem);

		// Hidden by default; refreshMenu shows it only when the DICOM-tags debug signature is
		// active.
		mShowTags = new JMenuItem(mResBundle.getString("showDicomTags"));
		mShowTags.addActionListener(mActions.getShowTagsAction());
		mShowTags.setVisible(false);
		imageMenu.add(mShowTags);

		return imageMenu;
	}

	/**
	 * Builds the Window menu with three fixed items and a trailing separator; per-panel entries
	 * added later come after that separator.
	 */
	private JMenu createWindowMenu(Action expandOrShrinkAction, Action toggleNextWindowAction, Action closeCurrentWindowAction)
	{
		JMenu viewsMenu = new JMenu(mResBundle.getString("Window"));
		viewsMenu.setBackground(getBackground());
		viewsMenu.setMnemonic(mResKeyBundle.getString("windowmenu_mnemonic").charAt(0));
		viewsMenu.setEnabled(false);
		viewsMenu.add(new JMenuItem(expandOrShrinkAction));

		mToggleNextWindowItem = new JMenuItem();
		mToggleNextWindowItem.setAction(toggleNextWindowAction);
		mToggleNextWindowItem.setEnabled(false);
		viewsMenu.add(mToggleNextWindowItem);

		viewsMenu.add(new JMenuItem(closeCurrentWindowAction));

		viewsMenu.addSeparator();

		return viewsMenu;
	}

	/**
	 * Adds a Window entry for the panel only when it is an XRayPanel and no existing entry already
	 * refers to that same panel instance, so calling it twice for one panel adds one entry.
	 */
	public void addWindowItem(ViewPanel panel)
	{
		boolean absent = true;
		for (int i = 0; i < mWindowMenu.getItemCount(); i++)
		{
			JMenuItem item = mWindowMenu.getItem(i);

			if (item != null)
			{
				Action action = item.getAction();

				// Only per-panel entries carry a ViewControlAction, so fixed items and separators,
				// for which getItem returns null, are skipped.
				if (action instanceof ViewControlAction)
				{
					if (((ViewControlAction) action).matches(panel))
					{
						absent = false;
						break;
					}
				}
			}
		}
		if ((panel instanceof XRayPanel) && absent)
		{
			mWindowMenu.add(new JMenuItem(new ViewControlAction((XRayPanel) panel)));
		}
	}

	/**
	 * Removes the Window entry whose action refers to exactly this panel instance; fixed items are
	 * never touched.
	 */
	public void removeWindowItem(ViewPanel panel)
	{
		for (int i = 0; i < mWindowMenu.getItemCount(); i++)
		{
			JMenuItem item = mWindowMenu.getItem(i);

			if (item != null)
			{
				Action action = item.getAction();

				if (action instanceof ViewControlAction)
				{
					if (((ViewControlAction) action).matches(panel))
					{
						mWindowMenu.remove(item);
					}
				}
			}
		}
	}

	public void clearWindowsMenu()
	{
		// Walks from the end so that removing an entry does not shift the indices still to be
		// visited; only per-panel entries are removed.
		for (int i = mWindowMenu.getItemCount() - 1; i >= 0; i--)
		{
			JMenuItem item = mWindowMenu.getItem(i);
			if (item != null)
			{
				Action action = item.getAction();

				if (action instanceof ViewControlAction)
				{
					mWindowMenu.remove(item);
				}
			}
		}

		// update actions
		Environment.getActions().getOpenSeriesAction().setEnabled(true);
		Environment.getActions().getAddImagesAction().setEnabled(false);

	}

	/**
	 * Right-aligned status strip. Its labels and hide button exist only when their feature
	 * applies, so every method here checks them for null.
	 */
	private static class InformationPanel extends JPanel
	{
		private StatusLabel mCurrentInstitution;
		private StatusLabel mCurrentUser;
		private MTLIconButton mHideButton;

		public InformationPanel(Color background, Color borderColor)
		{
			setBackground(background);
			WrappingLayout alignment = new WrappingLayout(WrappingLayout.Alignment.RIGHT);
			setLayout(alignment);

			// The institution label is shown only with the license system, and the user label only
			// in multi-user mode; the strut spaces them either way.
			if (OVFeatureManager.useLicenseSystem())
			{
				mCurrentInstitution = new StatusLabel(mResBundle.getString("institution"));
				add(mCurrentInstitution);
			}

			// add gap between items
			add(Box.createHorizontalStrut(3));
			
			if (Environment.getAPI().isMultiUser())
			{
				mCurrentUser = new StatusLabel(mResBundle.getString("user"));
				add(mCurrentUser);
			}

			ImageIcon hideButtonIcon = mImgBundle.getIcon("Application_Hide_icon",
					BUTTON_SIZE);
			String hideWindowButtonText = "";
			String hideWindowButtonToolTip = "";
			// The hide button text comes from the first condition that holds, host switching
			// before a plain hide. An empty text means neither applies and no button is created,
			// which hasButtonShown and getOffSetHeight rely on.
			if (OVFeatureManager.usePathspeed())
			{
				hideWindowButtonText = mResBundle.getString("Switch_to", I18NString.getI18NString(OVFeatureManager.getHostName()));
				I18NString[] msgArgs =
				{ I18NString.getI18NString(OVFeatureManager.getProductName()),
						I18NString.getI18NString(OVFeatureManager.getHostName()) };
				hideWindowButtonToolTip = mResBundle.getString("Click_to_hide", msgArgs);
			}
			else if (OVFeatureManager.showMinimizeButton())
			{
				hideWindowButtonText = mResBundle.getString("Hide_Window");
				hideWindowButtonToolTip = mResBundle.getString("Hide_Window_ToolTip");
			}
			if (hideWindowButtonText.length() > 0)
			{
				ActionSet.HideAction hideAction = Environment.getActions().getHideAction();
				mHideButton = new MTLIconButton(hideButtonIcon, hideWindowButtonText, getBackground());
				mHideButton.addActionListener(hideAction);
				mHideButton.setToolTipText(hideWindowButtonToolTip);
				mHideButton.setFont(OVFontFactory.STANDARD_FONT.getFont());
				mHideButton.setTextVisible(true);
				mHideButton.setBorder(new CompoundBorder(OVBorderFactory.createMatteBorder(0, 1, 0, 0),
						OVBorderFactory.createEmptyBorder(0, 3, 0, 0)));
				add(mHideButton);
			}

			// Fills both labels right away so they are not blank until the first refresh.
			refreshCurrentLoggedInstitutionDetails();
			refreshCurrentLoggedUserDetails();
		}

		public boolean hasButtonShown()
		{
			return mHideButton != null;
		}

		public void refreshCurrentLoggedInstitutionDetails()
		{
			if (mCurrentInstitution != null)
			{
				// The tooltip is cleared first so that a name now short enough does not keep the
				// full text from an earlier long name.
				mCurrentInstitution.setToolTipText(null);
				String institutionName = LicenseManager.getManager().getInstitutionName();
				// Names over 60 characters keep their first 59 and gain "...", so a 75-character
				// name shows as 62 characters with the full name as tooltip.
				if (institutionName.length() > RIGHT_DISPLAY_SIZE)
				{
					mCurrentInstitution.setToolTipText(institutionName);
					institutionName = institutionName.substring(0, RIGHT_DISPLAY_SIZE - 1) + "...";
				}
				mCurrentInstitution.setText(institutionName);
			}
		}

		public void refreshCurrentLoggedUserDetails()
		{
			if (mCurrentUser != null)
			{
				mCurrentUser.setToolTipText(null);
				// Falls back from the full name to the login name and then to a default text; only
				// a real name is shortened, the default text never is.
				String owningUser = Environment.getAPI().getFullUserName();
				if ((owningUser == null) || (owningUser.length() == 0))
				{
					owningUser = Environment.getAPI().getCurrentUserName();
				}
				if ((owningUser == null) || (owningUser.length() == 0))
				{
					owningUser = mResBundle.getString("Default_User");
				}
				else if (owningUser.length() > RIGHT_DISPLAY_SIZE)
				{
					mCurrentUser.setToolTipText(owningUser);
					owningUser = owningUser.substring(0, RIGHT_DISPLAY_SIZE - 1) + "...";
				}
				mCurrentUser.setText(owningUser);
			}
		}

		/**
		 * Two labels side by side: a bold prefix with two spaces on the left and the changing
		 * value in the centre, which setText replaces.
		 */
		private static class StatusLabel extends JPanel
		{
			private OVI18NLabel mText = new OVI18NLabel();

			public StatusLabel(String text)
			{
				setOpaque(false);
				setLayout(new BorderLayout());
				OVI18NLabel prefixText = new OVI18NLabel(text + "  ");
				prefixText.setFontType(OVFontFactory.STANDARD_BOLD_FONT, OVFontFactory.BIG_BOLD_FONT);
				prefixText.setOpaque(false);
				add(prefixText, BorderLayout.WEST);
				mText = new OVI18NLabel();
				mText.setFontType(OVFontFactory.STANDARD_FONT, OVFontFactory.BIG_FONT);
				mText.setOpaque(false);
				add(mText, BorderLayout.CENTER);
			}

			public void setText(String text)
			{
				mText.setText(text);
			}
		}
	}

	/**
	 * Action behind a per-panel Window entry; its menu text is the panel title at the time of
	 * creation, and matches compares by identity, not equality.
	 */
	private static class ViewControlAction extends AbstractAction
	{
		ViewPanel mPanel;

		public ViewControlAction(ViewPanel panel)
		{
			super(panel.getTitle());
			mPanel = panel;
		}

		public boolean matches(ViewPanel panel)
		{
			return (panel == mPanel);
		}

		public void actionPerformed(ActionEvent e)
		{
			// Only x-ray panels are acted on; the panel's x-ray is started as a view in the
			// current series.
			if (mPanel instanceof XRayPanel)
			{
				Series.getCurrentSeries().startView(mPanel.getView().getXRay());
			}
		}
	}

	/**
	 * Clears the current series' view when there is a series; with none it does nothing.
	 */
	public static class ExaminationActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			Series series = Series.getCurrentSeries();
			if (series != null)
			{
				series.setCurrentView(null);
			}
		}
	}

	/**
	 * Flips the current view's measure visibility; without a view the click is ignored.
	 */
	private static class MeasureVisActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			TemplatingView view = Environment.getCurrentView();
			if (null != view)
			{
				view.setMeasuresVisible(!view.getMeasuresVisible());
			}
		}
	}

	/**
	 * Switches the logged-in user to the name carried as the action command, asking for a password
	 * until it is accepted or the dialog is cancelled.
	 */
	private static class ChangeUserActionListener implements ActionListener
	{
		private MainMenu mParentMainMenu;

		private ChangeUserActionListener(MainMenu parentMainMenu)
		{
			mParentMainMenu = parentMainMenu;
		}

		public void actionPerformed(ActionEvent evt)
		{
			boolean passwordOK = false;
			String cmd = evt.getActionCommand();

			User user2Switch = OVPreferences.getUser(cmd, true);
			if (user2Switch != null)
			{
				String message = mResBundle.getString("Enter_password");
                                String password = "";

				while (!passwordOK)
				{
					// When passwords are off or the user has no password, the stored password is
					// used without prompting; otherwise the dialog asks again on each pass.
					if ((!OVFeatureManager.usePasswords()) || (user2Switch.getPassword().length() == 0))
					{
						password = user2Switch.getPassword();
					}
					else
					{
						password = OVDialogFactory.showPasswordWithFixedUsername(message, cmd);
					}
					// Check if the user has cancelled the dialog...
					if (password == null)
					{
						break;
					}
					// On success preferences are exported and validation notifications logged
					// before the loop ends; on failure the prompt switches to the try-again
					// message.
					if (Environment.getAPI().setCurrentUserName(cmd, password))
					{
						OVPreferences.exportPrefs();
						ValidationManager.getManager().logNotifications();
						passwordOK = true;
					}
					message = mResBundle.getString("Enter_password_again");
				}
			}
			else
			{
				OVDialogFactory.showMessage(mResBundle.getString("User_not_found"), OVDialogType.WARNING);
			}

			// The status labels are refreshed here only when no switch succeeded, including an
			// unknown user or a cancel.
			if (!passwordOK)
			{
				mParentMainMenu.refreshCurrentDetails();
			}
		}
	}
}
