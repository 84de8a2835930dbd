/*
 * Edits a list-type cell through a left-aligned text field while inheriting the list renderer's
 * filter setup. The constructors funnel into one that passes the row count, editing flag, string
 * filter, default filter text and filter-all string to the superclass. getCellEditorComponent
 * fills the field from the cell value and applies the shared cell colours, and getValue returns
 * the field's current text.
 */
package com.pellarix.swing.common.editors;

import com.pellarix.swing.common.MTLColumnEntry;
import com.pellarix.swing.common.MTLRenderParent;
import com.pellarix.swing.common.filters.MTLColumnFilterString;
import com.pellarix.swing.common.renderers.MTLColumnRendererDefault;
import com.pellarix.swing.common.renderers.MTLColumnRendererDefaultList;

import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class MTLColumnEditorDefaultList extends MTLColumnRendererDefaultList implements MTLColumnEditor {

	private JTextField mEntryTextField = new JTextField();

	/**
	 * Defaults the filter text to empty.
	 * @param displayRowCount how many rows to display in the filter
	 * @param allowDirectEditting if you are allowed to directly type into the text field
	 * @param filterAll the string to use for the filter value
	 */
	public MTLColumnEditorDefaultList(int displayRowCount, boolean allowDirectEditting, String filterAll) {
		this(displayRowCount, allowDirectEditting, "", filterAll);
	}

	public MTLColumnEditorDefaultList(int displayRowCount, boolean allowDirectEditting, String defaultFilterText, String filterAll) {
		// The filter type follows the editing flag: CONTAINS when direct editing is allowed, EXACT
		// when it is not.
		this(displayRowCount, allowDirectEditting,
			new MTLColumnFilterString(allowDirectEditting ? MTLColumnFilterString.StringFilterType.CONTAINS : MTLColumnFilterString.StringFilterType.EXACT), defaultFilterText, filterAll);
	}

	public MTLColumnEditorDefaultList(int displayRowCount, boolean allowDirectEditting, MTLColumnFilterString filter, String filterAll) {
		// Keeps the caller's filter and uses empty default filter text.
		this(displayRowCount, allowDirectEditting, filter, "", filterAll);		
	}

	public MTLColumnEditorDefaultList(int displayRowCount, boolean allowDirectEditting, MTLColumnFilterString filter, String defaultFilterText, String filterAll) {
		super(displayRowCount, allowDirectEditting, filter, defaultFilterText, filterAll);
		mEntryTextField.setHorizontalAlignment(SwingConstants.LEFT);
	}

	@Override
	public JComponent getCellEditorComponent(MTLRenderParent parentComponent, Object value, boolean isSelected, int rowIndex, int columnIndex) {
		// One field is shared by every cell, so it is refilled before each return.
		setValue(value);
		mEntryTextField.setBackground(MTLColumnRendererDefault.getCellBackground(rowIndex, isSelected));
		mEntryTextField.setForeground(MTLColumnRendererDefault.getCellForeground(rowIndex, isSelected));
		return mEntryTextField;
	}

	@Override
	public void addActionListener(ActionListener l) {
		mEntryTextField.addActionListener(l);
	}

	@Override
	public Object getValue() {
		return mEntryTextField.getText();
	}

	@Override
	public void setValue(Object value) {
		Object stringValue = value;

		// An MTLColumnEntry is shown by its display object rather than by itself.
		if (value instanceof MTLColumnEntry) {
			stringValue = ((MTLColumnEntry) value).getDisplayObject();
		}

		// The value, or the entry's display object, must not be null, because toString is called
		// on it.
		mEntryTextField.setText(stringValue.toString());
	}

	@Override
	public int getClickCount() {
		// Two clicks start editing, unlike the boolean editor's one.
		return 2;
	}
}
