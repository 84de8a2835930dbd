/*
 * Base text filter for a column header: a header field showing the current filter text (or a
 * greyed default), an optional direct-editing field, and a popup menu that subclasses fill. The
 * editing field's text is the filter state. update writes into it, refreshes the header and runs
 * the inherited filter, while getFilters reads it back. Key releases refilter as the user types,
 * Enter applies and closes, and Escape or focus loss restore the last header text.
 */
package com.pellarix.swing.common.renderers;

import com.pellarix.swing.common.MTLRenderParent;
import com.pellarix.swing.common.filters.MTLColumnFilter;
import com.pellarix.swing.common.filters.MTLColumnFilterString;
import com.pellarix.swing.common.swing.MTLColumnHeaderFilterPanel;
import com.dranora.gui.OVColorFactory;

import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

public class MTLColumnRendererDefaultString extends MTLColumnRendererDefault
{
	/**
	 * Display-only field. The editing field below holds the actual filter text.
	 */
	protected JTextField mHeaderField;
	protected JTextField mEditingField; 
	
	// Popup menu holding the filter component.
	protected MTLDefaultFilterPopupMenu mPopupMenu;
	/**
	 * A single filter object, reused with its string overwritten on each getFilters call.
	 */
	private MTLColumnFilterString mFilter;

	private boolean mAllowDirectEditting;
	
	/**
	 * Read by the listeners to tell the placeholder apart from real filter text.
	 */
	public String mFilterDefaultText = "";
	
	public MTLColumnRendererDefaultString(MTLColumnFilterString.StringFilterType patternType)
	{
		this(true, patternType);	
	}
	
	public MTLColumnRendererDefaultString(MTLColumnFilterString.StringFilterType patternType, String defaultFilterText)
	{
		this(true, patternType, defaultFilterText);	
	}

	protected MTLColumnRendererDefaultString(boolean allowDirectEditting)
	{
		this(allowDirectEditting, MTLColumnFilterString.StringFilterType.CONTAINS);	
	}

	protected MTLColumnRendererDefaultString(boolean allowDirectEditting, String defaultFilterText)
	{
		this(allowDirectEditting, MTLColumnFilterString.StringFilterType.CONTAINS, defaultFilterText);	
	}
	
	protected MTLColumnRendererDefaultString(boolean allowDirectEditting, MTLColumnFilterString.StringFilterType patternType)
	{
		this(allowDirectEditting, patternType, "");	
	}
	
	protected MTLColumnRendererDefaultString(boolean allowDirectEditting, MTLColumnFilterString filter)
	{
		this(allowDirectEditting, filter, "");	
	}
	
	protected MTLColumnRendererDefaultString(boolean allowDirectEditting, MTLColumnFilterString.StringFilterType patternType, String defaultFilterText)
	{
		this(allowDirectEditting, new MTLColumnFilterString(patternType), defaultFilterText);	
	}
	
	protected MTLColumnRendererDefaultString(boolean allowDirectEditting, MTLColumnFilterString filter, String defaultFilterText)
	{
		mAllowDirectEditting = allowDirectEditting;
		mFilter = filter;
		mFilterDefaultText = defaultFilterText; 

		mPopupMenu = new MTLDefaultFilterPopupMenu();

		mHeaderField = new JTextField();
		mEditingField = new JTextField();
		mEditingField.addKeyListener(new FieldKeyListener(this));
		mEditingField.addFocusListener(new FieldFocusListener(this));

		// Runs at construction so the header shows the default text from the start.
		updateHeader();
	}
	
	@Override
	public MTLColumnHeaderFilterPanel getHeaderFilterComponent(int columnIndex, MTLRenderParent parentComponent, int width, int height)
	{
		setMTLRenderParent(parentComponent);
		
		MTLColumnHeaderFilterPanel filterHeader = new MTLColumnHeaderFilterPanel();
		filterHeader.addFilterComponent(mHeaderField);
		// Without direct editing, the header offers no typing field, only the popup.
		if (mAllowDirectEditting)
		{
			filterHeader.addFilterEditingComponent(mEditingField);
		}
		filterHeader.addFilterPopupButton(getHeaderPopupComponent(columnIndex, width, height), getPopupMenuIcon());
		return filterHeader;
	}

	@Override
	public MTLDefaultFilterPopupMenu getHeaderPopupComponent(int columnIndex, int width, int height)
	{
		// Only a subclass that added a filter component gets a popup. Otherwise this returns null
		// and no popup is offered.
		if (mPopupMenu.getComponentCount() > 0)
		{
			updatePopupComponent(columnIndex, width, height);
			return mPopupMenu;
		}
		return null;
	}

	public MTLColumnFilter[] getFilters()
	{
		// Returns null, not an empty array, when no text is entered.
		MTLColumnFilter[] filters = null;
		String searchValue = mEditingField.getText();
		if (searchValue.length() > 0)
		{
			mFilter.setString(searchValue);
			filters = new MTLColumnFilterString[] {mFilter};
		}
		return filters;
	}
		
	public void resetFilters()
	{
		update("");
		complete();
	}
	
	protected void updatePopupComponent(int columnIndex, int width, int height)
	{
		updatePopupComponentSize(width, height);
	}
	
	protected void updatePopupComponentSize(int width, int height)
	{
		mPopupMenu.setPreferredSize(new Dimension(width, height));
	}
	
	protected void update(String value)
	{
		// Set the editing text, refresh the header and filter
		if (!mEditingField.getText().equals(value))
		{
			mEditingField.setText(value);
		}
		updateHeader();
		super.filter();
	}
	
	private void updateHeader()
	{
		String editingText = mEditingField.getText();
		if (editingText.length() > 0)
		{
			mHeaderField.setText(editingText);
			mHeaderField.setForeground(OVColorFactory.getForegroundColor());
		}
		else
		{
			// An empty filter shows the default text in the lighter color.
			mHeaderField.setText(mFilterDefaultText);
			mHeaderField.setForeground(OVColorFactory.getForegroundLighterColor());
		}
		mHeaderField.repaint();
	}

	protected void complete()
	{
		// Hides the popup before the inherited completion step.
		mPopupMenu.setVisible(false);
		super.complete();
	}

	private static class FieldFocusListener implements FocusListener
	{
		private MTLColumnRendererDefaultString mParent;

		public FieldFocusListener(MTLColumnRendererDefaultString parent)
		{
			mParent = parent;
		}

		public void focusGained(FocusEvent event) {}

		public void focusLost(FocusEvent event)
		{
			JTextField textfield = (JTextField) event.getSource();
			String headerText = mParent.mHeaderField.getText();
			// When the header shows the placeholder there is no filter, so the field gets empty
			// text rather than the placeholder.
			if (headerText.equals(mParent.mFilterDefaultText))
			{
				headerText = "";
			}
			textfield.setText(headerText);
			if (textfield.getParent() != null)
			{
				// On leaving the field, it is taken out of its container.
				textfield.getParent().remove(textfield);
			}
			mParent.complete();
		}
	}

	private static class FieldKeyListener extends KeyAdapter
	{
		private MTLColumnRendererDefaultString mParent;
		
		public FieldKeyListener(MTLColumnRendererDefaultString parent)
		{
			mParent = parent;
		}

		public void keyPressed(KeyEvent event)
		{
			JTextField textfield = (JTextField) event.getSource();
			if (event.getKeyCode() == KeyEvent.VK_ENTER)
			{
				mParent.update(textfield.getText());
				mParent.complete();
			}
			else if (event.getKeyCode() == KeyEvent.VK_ESCAPE)
			{
				// Escape discards the edit without calling update, so neither the header nor the
				// filtering changes.
				String headerText = mParent.mHeaderField.getText();
				textfield.setText(headerText.equals(mParent.mFilterDefaultText) ? "" : headerText);
				mParent.complete();
			}
		}

		public void keyReleased(KeyEvent event)
		{
			int keyCode = event.getKeyCode();
			// Caret and shift keys don't change the text, so they skip the refilter that every
			// other key release runs.
			if (keyCode != KeyEvent.VK_END && keyCode != KeyEvent.VK_HOME && keyCode != KeyEvent.VK_SHIFT && keyCode != KeyEvent.VK_LEFT && keyCode != KeyEvent.VK_RIGHT)
			{
				JTextField textfield = (JTextField) event.getSource();
				mParent.update(textfield.getText());
			}
		}
	}
}
