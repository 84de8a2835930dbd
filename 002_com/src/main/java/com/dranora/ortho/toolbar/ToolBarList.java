package com.dranora.ortho.toolbar;

import com.dranora.ortho.toolbar.toolbars.ToolBar;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ToolBarList 
{
	/**
	 * Keyed by toolbar unique ID in ascending order, and that order decides which toolbar wins a
	 * search. Adding a toolbar whose ID is already present replaces the old one.
	 */
	private final Map<String, ToolBar> mToolbar;
	
	public ToolBarList()
	{
		mToolbar = new TreeMap<String, ToolBar>();
	}
	
	public void addToolBar(ToolBar toolBar)
	{
		mToolbar.put(toolBar.getUniqueID(), toolBar);
	}
	
	public void removeToolBar(ToolBar toolBar)
	{
		mToolbar.remove(toolBar.getUniqueID());
	}
	
	public ToolBar getToolBar(String toolBarID)
	{
		return mToolbar.get(toolBarID);
	}
	
	/**
	 * Set the toolbar components selected status. If toolBarID is not null the uniqueID will be searched for first. However if a component
	 * is found the toolBarID is updated to be the actual uniqueID of the toolbar. The purpose for that is when calling unselect on a
	 * component all other components will get unselected if they are selected. If this update did not occur then when activating a
	 * component from another toolbar where the toolbar with the id did not get the component selected, it would remove the selection
	 * of the component that was selected.
	 * 
	 * @param toolbarID
	 * 		the ID of the toolbar to search in, can be null to indicate only one toolbar will have the component
	 * @param componentID
	 * 		the component to perform the select option on
	 */
	public boolean setSelectedComponent(String toolbarID, String componentID)
	{
		boolean changed = false;		
		if (toolbarID != null)
		{
			ToolBar toolbar = getToolBar(toolbarID);
			if (toolbar != null)
			{
				changed = toolbar.setSelectedComponent(componentID);
				if (changed)
					toolbarID = toolbar.getUniqueID(); //Update the unique id reference to indicate the toolbar actually wanting to change the state
			}
		}
		
		// With no toolbar named, the first toolbar in key order that accepts componentID takes the
		// selection, and every toolbar after it is cleared with an empty ID. After a named toolbar
		// changed, every other toolbar is cleared.
		if ((toolbarID == null) || changed)
		{
			Set<Map.Entry<String, ToolBar>> entries = mToolbar.entrySet();
			for (Map.Entry<String, ToolBar> mapEntry : entries)
			{
				String currentToolBarID = mapEntry.getKey();
				if ((toolbarID == null) || !currentToolBarID.equals(toolbarID))
				{
					ToolBar toolbar = mapEntry.getValue();
					if (!changed)
					{
						changed = toolbar.setSelectedComponent(componentID);
					}
					else
					{
						//This toolbar needs to be reset
						toolbar.setSelectedComponent("");
					}
				}
			}
		}
		// True only if some toolbar reported a change.
		return changed;
	}
	
	/**
	 * Get the component which is selected from all the different toolbars. If no component is 
	 * selected then null is returned
	 */
	public ToolBarComponent getSelectedComponent()
	{
		// Returns the first selection in key order, or null if no toolbar has one or the list is
		// empty.
		ToolBarComponent component = null;
		for (ToolBar toolbar : mToolbar.values())
		{
			component = toolbar.getSelectedComponent();
			if (component != null)
				break;
		}
		
		return component;
	}
	
	/**
	 * Get the toolbar which is active
	 */
	public ToolBar getSelectedToolBar()
	{
		ToolBar toolbar = null;
		for (ToolBar currentToolbar : mToolbar.values())
		{
			ToolBarComponent component = currentToolbar.getSelectedComponent();
			if (component != null)
			{
				toolbar = currentToolbar;
				break;
			}
		}		
		return toolbar;
	}
	
	public ToolBarComponent getComponent(String toolbarID, String componentID)
	{		
		ToolBarComponent component = null;
		if (toolbarID != null)
		{
			ToolBar toolbar = getToolBar(toolbarID);
			if (toolbar != null)
			{
				component = toolbar.getComponent(componentID);
				//Do nothing with returned reference, if value is null then it will fall to try all the other toolbars
			}				
		}
		
		// Falls back to all toolbars when the named one is missing or lacks the component. The
		// named toolbar is skipped because it was already tried.
		if ((toolbarID == null) || (component == null))
		{
			Set<Map.Entry<String, ToolBar>> entries = mToolbar.entrySet();
			for (Map.Entry<String, ToolBar> mapEntry : entries)
			{
				String currentToolBarID = mapEntry.getKey();
				if ((toolbarID == null) || !currentToolBarID.equals(toolbarID))
				{
					//Only try getting the toolbar if not searched before or want to search all
					ToolBar toolbar = mapEntry.getValue();
					component = toolbar.getComponent(componentID);
					if (component != null)
						return component;
				}
			}
		}
		return component;
	}
}
