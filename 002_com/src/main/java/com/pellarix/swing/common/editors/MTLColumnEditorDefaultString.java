package com.pellarix.swing.common.editors;

import com.pellarix.swing.common.MTLColumnEntry;
import com.pellarix.swing.common.MTLRenderParent;
import com.pellarix.swing.common.filters.MTLColumnFilterString;
import com.pellarix.swing.common.renderers.MTLColumnRendererDefault;
import com.pellarix.swing.common.renderers.MTLColumnRendererDefaultString;

import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class MTLColumnEditorDefaultString extends MTLColumnRendererDefaultString implements MTLColumnEditor {

	private JTextField mEntryTextField = new JTextField();

	/**
	 * Defaults to a mode that allows direct editing of the filter text field.
	 * @param patternType how to filter the value
	 */
	public MTLColumnEditorDefaultString(MTLColumnFilterString.StringFilterType patternType) {
		// Direct editing is on; the pattern type decides how typed text is matched.
		this(true, patternType);
	}

	/**
	 * Defaults to a mode that allows direct editting of the filter text field.
	 * @param patternType how to filter the value
	 * @param defaultFilterText the string to use for the filter value
	 */
	public MTLColumnEditorDefaultString(MTLColumnFilterString.StringFilterType patternType, String defaultFilterText) {
		this(true, patternType, defaultFilterText);
	}

	/**
	 * Protected constructors default to CONTAINS matching and empty filter text wherever those are
	 * not given.
	 */
	protected MTLColumnEditorDefaultString(boolean allowDirectEditting) {
		this(allowDirectEditting, MTLColumnFilterString.StringFilterType.CONTAINS);
	}

	protected MTLColumnEditorDefaultString(boolean allowDirectEditting, String defaultFilterText) {
		this(allowDirectEditting, MTLColumnFilterString.StringFilterType.CONTAINS, defaultFilterText);
	}

	/**
	 * Defaults the filter text to empty.
	 * @param allowDirectEditting if you are allowed to directly type into the text field
	 * @param patternType how to filter the value
	 */
	protected MTLColumnEditorDefaultString(boolean allowDirectEditting, MTLColumnFilterString.StringFilterType patternType) {
		this(allowDirectEditting, patternType, "");
	}

	protected MTLColumnEditorDefaultString(boolean allowDirectEditting, MTLColumnFilterString filter) {
		this(allowDirectEditting, filter, "");		
	}

	/**
	 * Creates the filter from the given pattern type.
	 * @param allowDirectEditting if you are allowed to directly type into the text field
	 * @param patternType how to filter the value
	 * @param defaultFilterText the string to use for the filter value
	 */
	protected MTLColumnEditorDefaultString(boolean allowDirectEditting, MTLColumnFilterString.StringFilterType patternType, String defaultFilterText) {
		// Every call builds its own filter, so two editors made this way never share one.
		this(allowDirectEditting, new MTLColumnFilterString(patternType), defaultFilterText);
	}

	/**
	 * Every constructor ends here; the text field is set to left alignment after the parent
	 * renderer is built.
	 */
	protected MTLColumnEditorDefaultString(boolean allowDirectEditting, MTLColumnFilterString filter, String defaultFilterText) {
		super(allowDirectEditting, filter, defaultFilterText);
		mEntryTextField.setHorizontalAlignment(SwingConstants.LEFT);
	}

	@Override
	public JComponent getCellEditorComponent(MTLRenderParent parentComponent, Object value, boolean isSelected, int rowIndex, int columnIndex) {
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
		// Returns the typed text as a String, not the original entry object.
		return mEntryTextField.getText();
	}

	@Override
	public void setValue(Object value) {
		Object stringValue = value;

		if (value instanceof MTLColumnEntry) {
			stringValue = ((MTLColumnEntry) value).getDisplayObject();
		}

		// The value must not be null; an entry is shown as the text of its display object.
		mEntryTextField.setText(stringValue.toString());
	}

	@Override
	public int getClickCount() {
		// Two clicks are needed, so a single click does not start editing.
		return 2;
	}
}
