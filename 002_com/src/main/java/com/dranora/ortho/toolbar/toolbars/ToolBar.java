package com.dranora.ortho.toolbar.toolbars;

import com.pellarix.common.env.MTLDisposable;
import com.dranora.ortho.toolbar.ToolBarComponent;
import com.dranora.ortho.toolbar.ToolBarComponentSettings;

import java.awt.Component;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JToolBar;

/**
 * A toolbar registered with the ToolBarSystem under its unique ID. It holds one ToolBarComponent
 * per tool settings added, keyed by the tool's unique ID, and at most one of them is selected.
 */
public abstract class ToolBar extends JToolBar implements MTLDisposable
{
	private final String mUniqueID;

	/** The components in the order they were added. */
	private final Map<String, ToolBarComponent> mComponents = new LinkedHashMap<String, ToolBarComponent>();

	/** The ID of the selected component, or null. */
	private String mSelectedID;

	public ToolBar(String uniqueID)
	{
		mUniqueID = uniqueID;
		setFloatable(false);
		setRollover(true);
	}

	public String getUniqueID()
	{
		return mUniqueID;
	}

	/**
	 * Creates the component of the tool settings and adds it to the toolbar.
	 */
	protected ToolBarComponent addComponent(ToolBarComponentSettings settings)
	{
		ToolBarComponent component = settings.createToolBarComponent(this);
		synchronized (mComponents)
		{
			mComponents.put(component.getUniqueID(), component);
		}
		add((Component)component);
		return component;
	}

	/**
	 * Called before the components are looked at; a toolbar that builds its components in the
	 * background waits for them here.
	 */
	protected void waitForComponents()
	{
	}

	/**
	 * Selects the component with the given ID and deselects the others. An ID this toolbar does not
	 * hold (such as "") deselects all.
	 *
	 * @return true if this toolbar holds the component, i.e. the selection moved here.
	 */
	public boolean setSelectedComponent(String componentID)
	{
		waitForComponents();
		boolean found = false;
		synchronized (mComponents)
		{
			for (ToolBarComponent component : mComponents.values())
			{
				component.setSelected(componentID);
				if (component.isSelected())
					found = true;
			}
			// A group component takes the ID of any of its tools, so the ID is checked through the
			// components rather than the map keys.
			if (!found && mComponents.containsKey(componentID))
				found = true;
		}
		mSelectedID = found ? componentID : null;
		return found;
	}

	/**
	 * The selected component, or null.
	 */
	public ToolBarComponent getSelectedComponent()
	{
		waitForComponents();
		synchronized (mComponents)
		{
			if (mSelectedID == null)
				return null;

			for (ToolBarComponent component : mComponents.values())
			{
				if (component.isSelected())
					return component;
			}
			return mComponents.get(mSelectedID);
		}
	}

	/**
	 * The component with the given ID, or null.
	 */
	public ToolBarComponent getComponent(String componentID)
	{
		waitForComponents();
		synchronized (mComponents)
		{
			return mComponents.get(componentID);
		}
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		waitForComponents();
		synchronized (mComponents)
		{
			for (ToolBarComponent component : mComponents.values())
				component.setEnabled(enabled);
		}
	}

	public void dispose()
	{
		waitForComponents();
		synchronized (mComponents)
		{
			for (ToolBarComponent component : mComponents.values())
				component.dispose();
			mComponents.clear();
		}
		mSelectedID = null;
		removeAll();
	}
}
