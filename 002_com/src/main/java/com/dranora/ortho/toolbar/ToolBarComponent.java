package com.dranora.ortho.toolbar;

import com.pellarix.common.env.MTLDisposable;
import com.dranora.ortho.toolbar.buttons.ToolBarButton;

import java.util.Observer;

/**
 * A single tool within a toolbar. As an Observer it can react to Observable notifications.
 * setSelected receives the ID of the component being selected, not a flag.
 */
public interface ToolBarComponent extends Observer, MTLDisposable
{
	/**
	 * Return the unique ID of this component
	 */
	public String getUniqueID();
	
	/**
	 * Return the toolbars unique ID
	 */
	public String getToolBarUniqueID();
	
	/**
	 * Get the button which represents this component
	 */
	public ToolBarButton getButton();
	
	/**
	 * Get the settings related to this toolbar component
	 */
	public ToolBarComponentSettings getSettings();
	
	/**
	 * Make the component active or inactive
	 */
	public void setSelected(String selectedID);
	
	/**
	 * True if this component is selected
	 */
	public boolean isSelected();
	
	/**
	 * True if this component is to be shown
	 */
	public boolean isShowing();
	
	/**
	 * Make this tool bar enabled
	 */
	public void setEnabled(boolean enabled);
}
