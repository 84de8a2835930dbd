package com.dranora.ortho.gui.editors.basicview.common;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.swing.panel.verticalflow.MTLVerticalFlowPanel;
import com.pellarix.swing.panel.verticalflow.VFMode;
import com.pellarix.swing.panel.verticalflow.VFPosition;
import com.dranora.display.api.GlobalCreationManagment;
import com.dranora.env.commands.OVCommandExecutor;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.gui.OVBorderFactory;
import com.dranora.gui.OVScrollPane;
import com.dranora.gui.commands.CommandPanel;
import com.dranora.gui.panel.collapsible.OVTitledCollapsiblePane;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.env.registries.WizardDescriptor;
import com.dranora.ortho.gui.MainFrame;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.series.ProcedureData;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.WizardsList;
import com.dranora.ortho.series.WorkflowStage;
import com.dranora.ortho.toolbar.ToolBarSystem;
import com.dranora.ortho.wizard.Wizard;
import com.dranora.ortho.wizard.WizardStatus;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public abstract class WizardsControlPanel extends OVTitledCollapsiblePane implements MTLDisposable
{
	/**
	 * This is a sentinel compared by identity. A subclass returns it from getAddWizardsMenu() to
	 * disable the add button.
	 */
	protected static final JPopupMenu DISABLE_POPUP_MENU = new JPopupMenu();
	/**
	 * This list starts empty and is shared by every panel that returns it.
	 */
	protected static final List<Class> DISABLE_COMMAND_CONTROL_PANEL_CLASSES = new ArrayList<Class>();
	protected final static int DISPLAY_ALL_WIZARDS = 0;

	private JPanel mInternalPanel;
	private MTLVerticalFlowPanel mWizardListPanel;
	private OVScrollPane mScrollPanel;
	private WorkflowStage mWorkflowStage = WorkflowStage.NOT_SET;
	private int mAdditionalBorderHeight = 0;
	private boolean mHasAddWizardsButton = false;
	private ProcedureData mProcedureData;
	private MeasurementLaterality mLaterality = MeasurementLaterality.NONE;
	/**
	 * These are frame heights in pixels. Below 838 only one wizard is shown before scrolling, and
	 * from 1024 up the full count is shown.
	 */
	private int mWizardStartScrollHeight = 1024;
	private int mWizardMinScrollHeight = 838;
	
	private Dimension mPreferredSize = new Dimension();
	private Dimension mMinimumSize = new Dimension();
	private Dimension mMaximumSize = new Dimension();

	/**
	 * This method should return the wizards list for the given TemplatingView and Series class defined in
	 * the extending class.
	 * @param view The TemplatingView used to build the wizards list.
	 * @return Returns the wizards list for the given view.
	 */
	protected abstract WizardsList getWizardList(TemplatingView view);
	
	/**
	 * This method returns all available wizards for the given view.
	 * 
	 * @param view The TemplatingView used to build the wizards list.
	 * @return Returns the wizards list for the given view.
	 */
	protected abstract WizardsList getAllWizardList(TemplatingView view);
	
	/**
	 * Additional Wizard control panels can be present. Add each class to be disabled when displaying the wizard
	 * controls to this list.
	 * @return Returns a list of CommandPanel classes that should be disabled when displaying the control panels.
	 *         So in actual fact this list if the classes that should NOT be displayed.
	 */
	protected abstract List<Class> getCommandControlPanelClasses();
	
	/**
	 * The label for the button to allow to add another wizard.
	 * @return Returns the text for the button allowing to add another wizard.
	 */
	protected abstract String getAddButtonText();
	
	/**
	 * States if the procedure/series controlled by this wizard panel should only allow the creation of 
	 * one instance of each wizard.
	 * @return Returns true if only one instance of each wizard should be allowed.
	 */
	protected abstract boolean isWizardSingleInstance();

	/**
	 * States if the wizard items of the listed wizards should be created automatically.
	 * @return Returns true if wizards should be automatically added.
	 */
	protected abstract boolean allowAutoAddWizards();

	/**
	 * States the number of wizards that should be shown in the panel before the scroll bars should
	 * be added. 
	 * 
	 * @return The number of wizards to be shown without the need to scroll, -1 if all should
	 *         be displayed.
	 */
	protected abstract int getNumberWizardsBeforeScroll();

	/**
	 * This is the menu that appears when the button to add wizards is pressed.
	 * 
	 * @return Returns the menu showing wizards that can be added to the Wizard panel.
	 */
	protected abstract JPopupMenu getAddWizardsMenu();
	
	
	public WizardsControlPanel(ProcedureData procedureData, String panelTitle, WorkflowStage workflowStage, boolean showWizardMenu, MouseListener helpTrigger)
	{
		super(panelTitle);
		
		mInternalPanel = new JPanel();
		mInternalPanel.setLayout(new BorderLayout());
		mProcedureData = procedureData;
		mWorkflowStage = workflowStage;
		mHasAddWizardsButton = showWizardMenu;
		if (helpTrigger != null)
		{
			addMouseListener(helpTrigger);
		}
		mWizardListPanel = new MTLVerticalFlowPanel("WizardsControlPanel");
		mScrollPanel = new OVScrollPane(mWizardListPanel);
		mScrollPanel.setBorder(OVBorderFactory.createEmptyBorder());
		mInternalPanel.add(mScrollPanel,BorderLayout.CENTER);
		// These wizards are removed and added again by becomingVisible() at the end of the
		// constructor.
		WizardsList list = getWizardList();
		List<WizardStatus> stauses = list.getWizardStatuses();
		mLaterality = procedureData.getMeasurementLaterality();
		int count = addWizards(stauses);
        
        setVisible(count > 0 || mHasAddWizardsButton);
		
        if (mHasAddWizardsButton)
		{
        	// The flag now means a button was actually added. The constructor's first setVisible
        	// used the requested value, but becomingVisible() below uses this one.
        	mHasAddWizardsButton = false;
        	JPopupMenu menu = getAddWizardsMenu();
        	// The sentinel is compared by identity, so a subclass must return DISABLE_POPUP_MENU
        	// itself to suppress the add button.
        	if (menu != DISABLE_POPUP_MENU)
        	{
				// This counts the top-level entries. An empty menu means nothing can be added, so
				// no button is created.
				int otherWizardCount = menu.getComponentCount();
				if (otherWizardCount > 0)
				{
					JPanel wizardAddPanel = new JPanel();
					wizardAddPanel.setLayout(new BorderLayout());
					wizardAddPanel.setBorder(OVBorderFactory.createEmptyBorder(3,1,1,1));
					
					JPanel wizardAddButtonPanel = new JPanel();
					wizardAddButtonPanel.setLayout(new BoxLayout(wizardAddButtonPanel, BoxLayout.X_AXIS));
					JButton button = new JButton(getAddButtonText());
					// Keeps the button's preferred width and fixes its height at 15.
					button.setPreferredSize(new HDimension((int)button.getPreferredSize().getWidth(),15));
					button.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent e)
						{
							JButton source = (JButton)e.getSource();
							// The menu is rebuilt on every click, so its enabled and disabled
							// entries match the checkboxes present at that moment.
							JPopupMenu popupMenu = getAddWizardsMenu();
							popupMenu.show(source,0,source.getHeight());
						}
					});
					wizardAddButtonPanel.add(button);
					wizardAddButtonPanel.add(Box.createHorizontalGlue());
				
					wizardAddPanel.add(wizardAddButtonPanel,BorderLayout.SOUTH);
					mInternalPanel.add(wizardAddPanel,BorderLayout.SOUTH);
					// The add-button panel's height is included in every later size calculation
					// through mAdditionalBorderHeight.
					mAdditionalBorderHeight += (int)wizardAddPanel.getPreferredSize().getHeight();
					mHasAddWizardsButton = true;
				}
        	}
		}
		
        // The panels components need to be set.
        becomingVisible();
        
        // Add internal panel to TitlePane
        add(mInternalPanel);
    }

	/**
	 * This rebuilds all checkboxes from the current view's list. The laterality is refreshed first
	 * because addWizards() resolves each wizard against it.
	 */
	public void becomingVisible()
	{
		WizardsList list = getWizardList();
		List<WizardStatus> stauses = list.getWizardStatuses();
		mLaterality = mProcedureData.getMeasurementLaterality();
		removeAllWizards();
		int count = addWizards(stauses);
        
        setVisible(count > 0 || mHasAddWizardsButton);
        
        if (allowAutoAddWizards())
        {
			// Create the wizard items automatically; newly created ones start unselected.
			Component components[] = mWizardListPanel.getComponents();
			for ( int i = 0; i < components.length; i++ )
			{
				if (components[i] instanceof WizardCheckBox)
				{
					WizardCheckBox checkbox = (WizardCheckBox)components[i];
					// This must be read before createWizardItem(), which sets mWizard.
					boolean newWizard = checkbox.mWizard == null;
					checkbox.createWizardItem();
					if (newWizard)
					{
						checkbox.setSelected(false);	
					}
				}
			}
        }
        
        recalculateWizardsPanelSize();
	}
	
	public void becomingInvisible()
	{
	}
	
	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		
		mInternalPanel.setEnabled(enabled);
		mWizardListPanel.setEnabled(enabled);
		Component[] components = mWizardListPanel.getComponents();
		for (int i = 0; i < components.length; i++)
		{
			// For WizardCheckBox children this goes through setEnabled(enabled, true), which also
			// toggles the inner JCheckBox.
			components[i].setEnabled(enabled);
		}
	}
	
	/**
	 * After the first call mWizardListPanel is null, so calling it again skips the removal.
	 */
	public void dispose()
	{
		if (mWizardListPanel != null)
		{
			removeAllWizards();
			mWizardListPanel = null;
		}
		mProcedureData = null;
		mScrollPanel = null;
	}

	protected ProcedureData getProcedureData() {
		return mProcedureData;
	}

	protected WorkflowStage getStage() {
		return mWorkflowStage;
	}

	/**
	 * With no current view, the subclass is not asked and an empty list is returned.
	 */
	protected WizardsList getWizardList() {
		TemplatingView view = Series.getCurrentSeries().getCurrentView();
		if (view != null)
		{
			return getWizardList(view);
		}
		else
		{
			return WizardsList.EMPTY_LIST;
		}
	}

	protected List<WizardCheckBox> getWizardsCheckBoxes()
	{
		List<WizardCheckBox> checkboxes = new ArrayList<WizardCheckBox>();
		Object comp[] = mWizardListPanel.getComponents();

		for ( int c = 0; c < comp.length; c++ )
			if ( comp[c] instanceof WizardCheckBox )
				checkboxes.add((WizardCheckBox)comp[c]);
		return checkboxes;
	}

	protected int addWizards(List<WizardStatus> stauses)
	{
		int count = 0;
		for (WizardStatus wizardStatus:stauses)
		{
			// The laterality is resolved per wizard against the procedure's laterality, and the
			// checkbox is bound to that result.
			MeasurementLaterality laterality = wizardStatus.getSupportedMeasurementLaterality(mLaterality);
			Wizard wizard = wizardStatus.getWizard(laterality);
			// While disabled, only wizards that already exist are listed.
			if (isEnabled() || wizard != null )
			{
				WizardCheckBox box = new WizardCheckBox(this, wizardStatus, laterality, isWizardSingleInstance(), allowAutoAddWizards());
				mWizardListPanel.add(box, VFPosition.TOP, VFMode.FIXED);
				box.setVisible(true);
				++count;
			}
		}
		
		recalculateWizardsPanelSize();
		return count;
	}


	private void removeAllWizards()
	{
		Object comp[] = mWizardListPanel.getComponents();

		for ( int c = 0; c < comp.length; c++ )
		{
			if ( comp[c] instanceof WizardCheckBox )
			{
				WizardCheckBox box = (WizardCheckBox)comp[c];
				// Each checkbox is disposed before removal so it stops observing its WizardStatus.
				box.dispose();
			}
		}
		mWizardListPanel.removeAll();
	}

	private void recalculateWizardsPanelSize()
	{
		if(mWizardListPanel != null)
		{
			int currentHeight = mWizardListPanel.getHeight();
			int count = 0;
			// The base height is the add-button panel height plus a fixed margin of 10.
			int preferredPanelSize = mAdditionalBorderHeight+10;
			int minimumPanelSize = preferredPanelSize; 
			int maximumPanelSize = preferredPanelSize; 
					
			int minimumScrollWizardsNum = getNumberWizardsBeforeScroll();
			// Values of 0 or less skip the frame-height adaptation. With -1, every component adds
			// to the minimum height.
			if (minimumScrollWizardsNum > 0)
			{
				// First thing to do is to determine how many wizards should be displayed initially and after which number
				// scroll bars should be displayed.
				int dranoraFrameHeight = MainFrame.getFrame().getHeight();
				if (dranoraFrameHeight < mWizardMinScrollHeight)
				{
					minimumScrollWizardsNum = 1;
				}
				else if (dranoraFrameHeight < mWizardStartScrollHeight)
				{
					// Worked example with the default thresholds 1024 and 838 and 5 wizards before
					// scroll: factor = (1024 - 838) / 5 = 37. A 900-pixel frame drops (1024 - 900)
					// / 37 = 3 wizards, which leaves 2. A frame of 1024 pixels or more keeps all
					// 5.
					int factor = (mWizardStartScrollHeight - mWizardMinScrollHeight)/minimumScrollWizardsNum;
					minimumScrollWizardsNum = minimumScrollWizardsNum - (mWizardStartScrollHeight-dranoraFrameHeight)/factor;
				}
				// The result is clamped so that at least one wizard is always shown without
				// scrolling.
				minimumScrollWizardsNum = minimumScrollWizardsNum > 1?minimumScrollWizardsNum:1;
			}
			Component components[] = mWizardListPanel.getComponents();
			for ( int i = 0; i < components.length; i++)
			{
				double componentHeight = components[i].getPreferredSize().getHeight();
				if (minimumScrollWizardsNum == -1)
				{
					minimumPanelSize = (int)(minimumPanelSize + componentHeight);
				}
				else if (minimumScrollWizardsNum > 0 ? count < minimumScrollWizardsNum : count <= minimumScrollWizardsNum)
				{
					minimumPanelSize = (int)(minimumPanelSize + componentHeight);
				}
				preferredPanelSize = (int)(preferredPanelSize + componentHeight);
				maximumPanelSize = (int)(maximumPanelSize + componentHeight);
				count++;
			}
			if ( preferredPanelSize == 0 )
				preferredPanelSize = currentHeight;
			setPreferredSize(new Dimension((int)mScrollPanel.getPreferredSize().getWidth(), preferredPanelSize));
			if ( minimumPanelSize == 0 )
				minimumPanelSize = currentHeight;
			setMinimumSize(new Dimension((int)mScrollPanel.getPreferredSize().getWidth(), minimumPanelSize));
			if ( maximumPanelSize == 0 )
				maximumPanelSize = currentHeight;
			setMaximumSize(new Dimension((int)mScrollPanel.getPreferredSize().getWidth(), maximumPanelSize));
			
			// Scroll to the bottom when the panel height changes.
			if ( maximumPanelSize > 0 && currentHeight != preferredPanelSize )
			{
				mScrollPanel.scrollToBottom();
			}
		}
	}
	
	/**
	 * A checkbox row with an optional command panel below it. It observes its WizardStatus for one
	 * laterality.
	 */
	protected static class WizardCheckBox extends JPanel implements Observer
	{
		private WizardsControlPanel mParentWizardsControlPanel;
		private JCheckBox mWizardCheckBox;
		private CommandPanel mWizardControlsPanel = null;
		private WizardStatus mWizardStatus;
		private MeasurementLaterality mLaterality;
	   	private Wizard mWizard = null;
	   	private boolean mSingleWizardInstance = true;
	   	private boolean mAlwaysShowCommandPanel = false;
   	
		public WizardCheckBox(WizardsControlPanel parentWizardsControlPanel, WizardStatus statusController, MeasurementLaterality laterality, boolean singleWizardInstance, boolean alwaysShowCommandPanel)
		{
			setLayout(new BorderLayout());
			mParentWizardsControlPanel = parentWizardsControlPanel;
			mSingleWizardInstance = singleWizardInstance;
			mAlwaysShowCommandPanel = alwaysShowCommandPanel;
			mWizardCheckBox = new JCheckBox(" " + statusController.getName());
			mWizardStatus = statusController;
			mLaterality = laterality;
			mWizardStatus.addObserver(mLaterality, this);
			mWizardCheckBox.addActionListener(new WizardSelectionListener());
			mWizard = mWizardStatus.getWizard(mLaterality);
			if (mWizard != null)
			{
	            boolean selected = mWizardStatus.isWizardLateralityStatusSelected(mLaterality, true);
	            mWizardCheckBox.setSelected(selected);
	            
	            // Make sure the existing wizard is placed in the display layer of this stage.
	            mWizard.changeDisplayLayer(mParentWizardsControlPanel.getStage());
			}
			showControlPanel(mAlwaysShowCommandPanel, false);
            add(mWizardCheckBox,BorderLayout.NORTH);
            revalidate();
		}
		
		public void showControlPanel(boolean visible, boolean updateParent)
		{
			// When the panel was built with alwaysShowCommandPanel, the command panel is shown
			// regardless of the requested visibility.
			if (mAlwaysShowCommandPanel) visible=true;
			if (mWizard != null)
			{
				// The wizard exists, we can either be creating it, selecting it or unselecting it.
				if ( mWizardControlsPanel == null && mWizard instanceof OVCommandExecutor)
				{
					mWizardControlsPanel = new CommandPanel(((OVCommandExecutor)mWizard).getCommands(),mParentWizardsControlPanel.getCommandControlPanelClasses());
				}
				
				if ( mWizardControlsPanel != null )
				{
					mWizardControlsPanel.setVisible(visible);
					add(mWizardControlsPanel,BorderLayout.CENTER);
				}
			}
			else if ( mWizardControlsPanel != null )
			{
				// The wizard does not exist, we can only display the minimum here.
				mWizardControlsPanel.setVisible(visible);
			}
		
			if (updateParent)
			{
				mParentWizardsControlPanel.recalculateWizardsPanelSize();
			}
		}
		
	    public void hideWizard()
	    {
	    	if (isSelected())
	    	{
				mWizardCheckBox.setSelected(false);
				mWizardStatus.hideWizard(mLaterality);
	    	}
	    }
		
		public boolean isWizardInView(TemplatingView view)
		{
			boolean inView = false;
			if (mWizard != null)
			{
				inView = view.contains(mWizard);
			}
			return inView;
		}
		
	    @Override
		public void setEnabled(boolean enabled)
	    {
	    	setEnabled(enabled, true);
	    }
	    
	    public void setEnabled(boolean enabled, boolean checkboxEnabled)
	    {
    		super.setEnabled(enabled);
    		mWizardCheckBox.setEnabled(checkboxEnabled);
    		if (mWizardControlsPanel != null)
    		{
    			mWizardControlsPanel.setEnabled(enabled);
    		}
	    }
	    	
		public void setSelected(boolean selected)
		{
			// The last argument is true when several instances are allowed or when the status's
			// stage equals this panel's stage.
			mWizardStatus.setWizardLateralityStatusSelected(mLaterality, selected, !mSingleWizardInstance || mWizardStatus.getStage() == mParentWizardsControlPanel.getStage());
		}

		public void update(Observable o, Object arg)
		{
            // Discarding the command panel makes showControlPanel() rebuild it from the wizard's
            // current commands.
            mWizardControlsPanel = null;
            boolean selected = mWizardStatus.isWizardLateralityStatusSelected(mLaterality, false);
            showControlPanel(selected, true);
           	mWizardCheckBox.setSelected(selected);
		}
		
		/**
		 * A selected wizard becomes the expecting creator only if it is incrementally creatable
		 * and expects to create. Deselecting always removes it.
		 */
		private void ensureWizardCreationState(boolean selected)
		{
			if (mWizard == null)
			{
				return;
			}
			if (selected)
			{
				if (mWizard.isIncrementallyCreatable() && mWizard.isExpectingToCreate())
				{
					GlobalCreationManagment.setExpectingCreator(mWizard);
				}
			}
			else
			{
				GlobalCreationManagment.removeExpectingCreator(mWizard);
			}
		}
		
		/**
		 * The wizard is created at most once. If createWizard returns null, mWizard stays null and
		 * a later call tries again.
		 */
		private void createWizardItem()
		{
			if (mWizard == null)
			{
				mWizard = mWizardStatus.createWizard(mLaterality, mSingleWizardInstance);
				mWizardStatus.addObserver(mLaterality, this);
				mWizardStatus.matchStatus(mLaterality, false);
			}
			if (mWizard != null)
			{
	            mWizard.changeDisplayLayer(mParentWizardsControlPanel.getStage());
			}
            revalidate();
		}
		
		protected WizardDescriptor getWizardDescriptor()
		{
			return mWizardStatus.getDescriptor();
		}
		
		/**
		 * The observer is removed first so that status changes no longer reach a checkbox that has
		 * been taken out of the panel.
		 */
		public void dispose()
		{
			if (mWizardStatus != null)
			{
				mWizardStatus.deleteObserver(this);
				mWizardStatus = null;
			}
			
			mWizardCheckBox = null;				
			mWizardControlsPanel = null;
			removeAll();
		}
		
		private boolean isSelected()
		{
			return mWizardCheckBox.isSelected();
		}
		
		private HelpContext getHelpContext()
		{
			if (mWizard != null)
			{
				return mWizard.getHelpContext();
			}
			return Help.NONE;
		}
	}

	/**
	 * Listener to display wizard components. 
	 */
	private static class WizardSelectionListener implements ActionListener
	{
		public WizardSelectionListener() {
		}
		
		public void actionPerformed(ActionEvent e) {
			actionPerformed((JCheckBox)e.getSource());
		}
		
    	public void actionPerformed(JCheckBox box)
    	{
    		boolean selected = box.isSelected();
    		
    		if (selected)
    		{
				// The toolbar is reset only when a wizard is selected, not when one is deselected.
				ToolBarSystem.resetToolBar();
    		}
    		// This relies on the checkbox's parent being its WizardCheckBox. Any other parent
    		// fails the cast.
    		WizardCheckBox parentPanel = (WizardCheckBox)box.getParent();
    		// The wizard is created first because ensureWizardCreationState() does nothing while
    		// mWizard is null.
    		parentPanel.createWizardItem();
    		parentPanel.ensureWizardCreationState(selected);
    		parentPanel.setSelected(selected);
    		if (selected)
    		{
    			Help.setHelpContext(parentPanel.getHelpContext());
    		}
    	}
	}
	
	/**
	 * Adds the chosen status to the procedure's list, then rebuilds the panel so the new checkbox
	 * appears.
	 */
	protected static class WizardAdditionListener implements ActionListener
	{
		private WizardsControlPanel mParent;
		private WizardsList mWizardList;
		private WizardStatus mWizardStatus;
		
		public WizardAdditionListener(WizardsControlPanel parent, WizardsList wizardList, WizardStatus wizardStatus)
		{
			mParent = parent;
			mWizardList = wizardList;
			mWizardStatus = wizardStatus;
		}
		
		public void actionPerformed(ActionEvent e)
		{
			mWizardList.addWizardStatus(mWizardStatus);
			mParent.becomingVisible();
		}
	}
}
