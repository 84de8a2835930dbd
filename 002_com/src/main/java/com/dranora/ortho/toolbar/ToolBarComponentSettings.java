package com.dranora.ortho.toolbar;

import com.dranora.display.api.Displayable;
import com.dranora.display.api.DrawingModel;
import com.dranora.display.api.GlobalCreationManagment;
import com.dranora.display.api.PotentialDisplayableCreator;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.toolbar.buttons.ButtonType;
import com.dranora.ortho.toolbar.toolbars.ToolBar;

/**
 * Settings describing a toolbar component and how it creates displayable items.
 */
public abstract class ToolBarComponentSettings implements PotentialDisplayableCreator
{
	/**
	 * Set to true by setCreationStarted(true) and cleared by registerPerformed. It decides which
	 * path unregisterPerformed takes.
	 */
	private boolean mCreated;
	
	/**
	 * The id which is used by the client application. Therefore it is not gauranteed to
	 * be unique but is used to identifying the components and used to represent 
	 * the archive key version of a tool.
	 */
	private String mUniqueID;
	
	private String mDisplayName;
	
	private String mToolTipText;
	
	/**
	 * The constructor always overwrites this default with the value passed in, including null.
	 */
	private HelpContext mHelpContext = Help.NONE;
	
	/**
	 * The type of button that is to be used when the component is selected
	 */
	private ButtonType mButtonType;

	/**
	 * Create an abstract component settings class
	 * 
	 * @param uniqueID
	 * @param displayName
	 * @param tooltip
	 * @param helpContext
	 * @param buttonType
	 */
	public ToolBarComponentSettings(String uniqueID, String displayName, String tooltip, HelpContext helpContext, ButtonType buttonType)
	{
		mUniqueID = uniqueID;
		mDisplayName = displayName;
		mToolTipText = tooltip;
		mHelpContext = helpContext;
		mButtonType = buttonType;
	}
	
	public String getUniqueID()
	{
		return mUniqueID;
	}
	
	public String getDisplayName()
	{
		return mDisplayName;
	}
	
	public String getToolTipText()
	{
		return mToolTipText;
	}
	
	public HelpContext getHelpContext()
	{
		return mHelpContext;
	}
	
	public ButtonType getButtonType()
	{
		return mButtonType;
	}
	
	/**
	 * Base defaults: always selected, always expecting to create, and valid for any model.
	 * Subclasses override these where needed.
	 */
	public boolean isSelected()
	{
		return true;
	}
	
	/**
	 * Create and return a tool bar component.
	 */
	public abstract ToolBarComponent createToolBarComponent(ToolBar parent);
	
	/**
	 * Perform the action of the tool bar
	 */
	public abstract void performAction();
	
	public boolean isExpectingToCreate()
	{
		return true;
	}
	
	/**
	 * This is if the contol is a window leveling control
	 * @return
	 */
	public boolean isWindowLevelingControl()
	{
		return false;
	}
	
	/**
	 * The base creator makes no item and reports cursor type -1.
	 */
	@Override
	public Displayable createDisplayableItem(DrawingModel model, DPoint prevPoint, DPoint point, String toolTip) 
	{
		return null;
	}

	@Override
	public int getCursorType(boolean handleSelected, int hitX, int hitY) 
	{
		return -1;
	}

	@Override
	public boolean isValidForModel(DrawingModel drawingModel)
	{
		return true;
	}
	
	/**
	 * Return the reason why the creation of this toolbar failed, or null if there is none
	 */
	public String getCreationFailedMessage()
	{
		return null;
	}
	
	/**
	 * True if the creation started
	 * @param started
	 */
	public final void setCreationStarted(boolean started)
	{
		mCreated = started;
	}
	
	/**
	 * Called when a register has successfully occurred
	 */
	public final void registerPerformed()
	{
		setCreationStarted(false);
	}
	
	/**
	 * Called when a unregister occurs
	 */
	public final void unregisterPerformed()
	{
		// If a creation had started, the toolbars go back to the pointer tool. Otherwise, if this
		// tool is still the selection, it is set again as the expecting creator.
		// getSelectedComponentID never returns null, so the equals call below cannot fail on it.
		if (mCreated)
		{
			//A component has been created
			ToolBarSystem.resetToolBar();
		}
		else if (ToolBarSystem.getSelectedComponentID().equals(mUniqueID))
		{
			//The component hasnt been created but is the selected so reset it as expecting creator
			GlobalCreationManagment.setExpectingCreator(this);
		}		
	}
	
	@Override
	public ItemProperties getProperties()
	{
		return null;
	}
}
