package com.dranora.ortho.toolbar;

import com.dranora.display.api.GlobalCreationManagment;
import com.dranora.ortho.toolbar.toolbars.MainToolBar;
import com.dranora.ortho.toolbar.toolbars.ToolBar;

/**
 * Class to hold all the toolbars and components within the system.
 */
public class ToolBarSystem implements ToolBarConstants
{
	/**
	 * One process-wide list, filled in the static initializer.
	 */
	private static ToolBarList mToolbars;	
	
	/**
	 * Order matters: the list must exist and hold the main toolbar before resetToolBar runs.
	 * Otherwise no toolbar can select the pointer tool and no expecting creator is set.
	 */
	static
	{
		//load up static items
		mToolbars = new ToolBarList();		
		mToolbars.addToolBar(new MainToolBar(TOOLBAR_MAIN));
		resetToolBar();
	}

	/**
	 * Quick method of getting the component from the all the available toolbars. Will find the first
	 * entry in (not limiting the search to the passed in parent). If known about the parent it could be faster
	 * at finding the component from the parent.
	 * 
	 * @param componentID
	 * @return
	 */
	public static ToolBarComponent getComponent(String componentID)
	{		
		return getComponent(null, componentID);
	}
	
	/**
	 * Method to help make the toolbar enabled. if a tool bar exists matching the unique ID then it will be set as enabled
	 * 
	 * @param toolbarID
	 * 		the unique ID of this toolbar
	 * @param enabled
	 * 		true to enable this toolbar, false to disable it
	 */
	public static void setToolBarEnabled(String toolbarID, boolean enabled)
	{
		ToolBar toolbar = getToolBar(toolbarID);
		if (toolbar != null)
		{
			toolbar.setEnabled(enabled);
		}
	}
	
	/**
	 * Replaces any registered toolbar that has the same unique ID.
	 */
	public static void addToolBar(ToolBar toolBar)
	{
		mToolbars.addToolBar(toolBar);
	}
	
	public static void removeToolBar(ToolBar toolBar)
	{
		mToolbars.removeToolBar(toolBar);
	}
	
	public static ToolBar getToolBar(String toolBarID)
	{
		return mToolbars.getToolBar(toolBarID);
	}
	
	/**
	 * Get the active toolbar which is the toolbar which contains an active component. If no 
	 * component is active then null is returned.
	 */
	public static ToolBar getSelectedToolBar()
	{
		return mToolbars.getSelectedToolBar();
	}
	
	public static ToolBarComponent getSelectedComponent()
	{
		return mToolbars.getSelectedComponent();
	}
	
	/**
	 * Set the components back to initial state
	 */
	public static void resetToolBar()
	{
		// A null toolbar ID searches every toolbar for the pointer tool.
		setSelectedComponent(null, TOOL_POINTER);		
	}
	
	public static String getSelectedComponentID()
	{
		// NOT_SELECTED is returned instead of null, so callers can call equals on the result.
		String mID = NOT_SELECTED;
		ToolBarComponent component = mToolbars.getSelectedComponent();
		if (component != null)
			mID = component.getUniqueID();
		return mID;
	}
	
	/**
	 * Will try and ensure the toolbar with unique ID toolbarID is selected. If toolbarID equals null then it will be
	 * treated with care as all toolbars will be searched through to find the component to select. This way of doing
	 * things is in place because it is expected each toolbar will be a unique object instance. Therefore if a button
	 * from one toolbar is pressed and the other toolbar is passed in, then the component will always fail to be
	 * selected.
	 * 
	 * @param toolbarID
	 * 		the uniqueID of the toolbar to select from, can be null to search for first component with id of componentID
	 * @param componentID
	 * 		the unique name of the component to set selected
	 * @return
	 * 		true if was able to perform the selection
	 */
	public static boolean setSelectedComponent(String toolbarID, String componentID)
	{
		boolean selected = mToolbars.setSelectedComponent(toolbarID, componentID);
		// Only a changed selection updates the expecting creator. This relies on the list holding
		// a selected component once it has reported a change.
		if (selected)
			GlobalCreationManagment.setExpectingCreator(getSelectedComponent().getSettings());
		return selected;
	}
	
	/**
	 * Get the toolbar component which equals the one that was passed in. If the toolbarID is not equal to null then
	 * the toolbar component is located from within that toolbar. However if couldnt find the toolbar or the component
	 * within the toolbar search all the toolbars for the component.
	 * 
	 * @param toolbarID
	 * 		the toolbar to search in. can be set to null to search all toolbars	 
	 * @param componentID
	 * 		the name of the component to find
	 * @return
	 * 		null if the component could not be found either in the specified toolbar or one of the others if the
	 * 		toolbar was not found or the component was not in the first component. Returns the toolbar component
	 * 		if it is found
	 */
	public static ToolBarComponent getComponent(String toolbarID, String componentID)
	{
		return mToolbars.getComponent(toolbarID, componentID);
	}
}
