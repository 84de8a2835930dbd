/*
 * Edits a boolean cell through one reused, centered check box that takes its colours from the
 * shared renderer cell rules. getCellEditorComponent loads the value into the box before returning
 * it, and getValue reads the box's selection back.
 */
package com.pellarix.swing.common.editors;

import com.pellarix.swing.common.MTLColumnEntry;
import com.pellarix.swing.common.MTLRenderParent;
import com.pellarix.swing.common.renderers.MTLColumnRendererDefault;
import com.pellarix.swing.common.renderers.MTLColumnRendererDefaultBoolean;

import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class MTLColumnEditorDefaultBoolean extends MTLColumnRendererDefaultBoolean implements MTLColumnEditor {

	private JCheckBox mEntryCheckBox = new JCheckBox();

	public MTLColumnEditorDefaultBoolean() {
		mEntryCheckBox.setHorizontalAlignment(JTextField.CENTER);
	}

	@Override
	public JComponent getCellEditorComponent(MTLRenderParent parentComponent, Object value, boolean isSelected, int rowIndex, int columnIndex) {
		// The same box serves every cell, so it is reloaded before each return to reflect this
		// cell's value.
		setValue(value);
		mEntryCheckBox.setBackground(MTLColumnRendererDefault.getCellBackground(rowIndex, isSelected));
		mEntryCheckBox.setForeground(MTLColumnRendererDefault.getCellForeground(rowIndex, isSelected));
		return mEntryCheckBox;
	}

	@Override
	public void addActionListener(ActionListener l) {
		mEntryCheckBox.addActionListener(l);
	}

	@Override
	public Object getValue() {
		boolean value = mEntryCheckBox.isSelected();
		return value;
	}

	@Override
	public void setValue(Object value) {
		// Anything that is not a Boolean or a String, including null, leaves the box unchecked.
		boolean checkValue = false;

		Object booleanValue = value;
		if (value instanceof MTLColumnEntry) {
			booleanValue = ((MTLColumnEntry) value).getDisplayObject();
		}

		if (booleanValue instanceof Boolean) {
			checkValue = (Boolean) booleanValue;
		}
		else if (booleanValue instanceof String) {
			// Only the exact lowercase text "true" checks the box; "True" or " true" leave it
			// unchecked.
			checkValue = booleanValue.equals("true");
		}

		mEntryCheckBox.setSelected(checkValue);
	}

	@Override
	public int getClickCount() {
		// One click is enough to start editing this cell.
		return 1;
	}
}
