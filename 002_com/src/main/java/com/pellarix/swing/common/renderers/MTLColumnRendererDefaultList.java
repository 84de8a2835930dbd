/*
 * Column renderer whose popup lists the column's current values, where picking one sets the filter
 * text. Each time the popup is prepared, updatePopupComponent clears the list, refills it from the
 * render parent's values with entries unwrapped to their display object, and sizes it. A selection
 * arrives through notifySelectionChanged, goes through the inherited update and filter step, and
 * closes the popup.
 */
package com.pellarix.swing.common.renderers;

import com.pellarix.swing.common.MTLColumnEntry;
import com.pellarix.swing.common.filters.MTLColumnFilterString;
import com.pellarix.swing.common.swing.MTLColumnHeaderListPanel;

import java.awt.Dimension;
import java.util.Collection;

import javax.swing.UIManager;

public class MTLColumnRendererDefaultList extends MTLColumnRendererDefaultString implements MTLColumnHeaderListPanel.MTLHeaderListNotifer
{
	// Panel listing the column's values to choose a filter from.
	protected MTLColumnHeaderListPanel mList;
	

	public MTLColumnRendererDefaultList(int maxDisplayRowCount, boolean allowDirectEditting, String allString)	
	{
		this(maxDisplayRowCount, allowDirectEditting, "", allString);
	}

	
	public MTLColumnRendererDefaultList(int maxDisplayRowCount, boolean allowDirectEditting, String defaultFilterText, String allString)	
	{
		// Typed text matches values that contain it, while a value picked from the list must match
		// exactly.
		this(maxDisplayRowCount, allowDirectEditting,
			 new MTLColumnFilterString(allowDirectEditting ? MTLColumnFilterString.StringFilterType.CONTAINS : MTLColumnFilterString.StringFilterType.EXACT),
			 defaultFilterText,
			 allString);
	}

	public MTLColumnRendererDefaultList(int maxDisplayRowCount, boolean allowDirectEditting, MTLColumnFilterString filter, String allString)	
	{
		this(maxDisplayRowCount, allowDirectEditting, filter, "", allString);
	}

	public MTLColumnRendererDefaultList(int maxDisplayRowCount, boolean allowDirectEditting, MTLColumnFilterString filter, String defaultFilterText, String allString)	
	{
		super(allowDirectEditting, filter, defaultFilterText);
		
		mList = new MTLColumnHeaderListPanel(maxDisplayRowCount, allString);
		mList.setHeaderListNotifer(this);
		mList.setBackground(UIManager.getColor("Table.background"));
		
		mPopupMenu.addFilterComponent(mList);
	}
	
	
	@Override
	protected void updatePopupComponent(int columnIndex, int width, int height)
	{
		// Clearing first keeps values from earlier openings from piling up.
		mList.clear();
		
		// Uses the render parent recorded by getHeaderFilterComponent, so the header must be built
		// before the popup is prepared.
		Collection valueList = getMTLRenderParent().getValues(columnIndex);
		for (Object value : valueList)
		{
			if (value instanceof MTLColumnEntry)
			{
				value = ((MTLColumnEntry) value).getDisplayObject();
			}
			mList.addItem(value);
		}
		mList.updateListUI(new Dimension(width, height));
		mList.invalidate();
		mList.validate();
		// Keeps the given width but replaces the height with the list's height, measured after
		// validation. The popup later widens itself to at least the list's preferred width.
		super.updatePopupComponent(columnIndex, width, (int) mList.getPreferredSize().getHeight());
	}
	
	
	// MTLHeaderListNotifer
	public void notifySelectionChanged(Object selectedObject)
	{
		// A null selection gives empty text, which clears the filter and brings back the default
		// header text.
		String selectedText = "";
		if (selectedObject != null)
		{
			selectedText = selectedObject.toString(); 
		}
		update(selectedText);
		complete();
	}
}
