/*
 * Adapts an MTLColumnEditor to Swing's AbstractCellEditor. The constructor copies the editor's
 * click count and wraps the editor in an EditorDelegate whose value accessors forward to the
 * column editor. The delegate is also registered as the editor's action listener, so an action
 * from the editing component stops editing. The public editing methods forward to the delegate,
 * which fires the stopped and canceled events inherited from AbstractCellEditor.
 */
package com.pellarix.swing.common.editors;

import com.pellarix.swing.common.MTLRenderParent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;

public class MTLDefaultCellEditor extends AbstractCellEditor {

	protected MTLColumnEditor editorComponent;

	protected EditorDelegate delegate;

	protected int clickCountToStart = 1;

	public MTLDefaultCellEditor(final MTLColumnEditor columnEditor) {
		editorComponent = columnEditor;

		// Read once here; later changes go through setClickCountToStart.
		clickCountToStart = editorComponent.getClickCount();

		// Only the one-argument setValue and getCellEditorValue forward to the column editor; the
		// four-argument setValue still just stores fields.
		delegate = new EditorDelegate() {
			public void setValue(Object value) {
				columnEditor.setValue(value);
			}

			@Override
			public Object getCellEditorValue() {
				return columnEditor.getValue();
			}
		};

		// With the delegate registered, an action on the editing component, such as Enter in a
		// text field, ends editing.
		columnEditor.addActionListener(delegate);
	}

	public void setClickCountToStart(int count) {
		clickCountToStart = count;
	}

	public int getClickCountToStart() {
		return clickCountToStart;
	}

	@Override
	public Object getCellEditorValue() {
		return delegate.getCellEditorValue();
	}

	@Override
	public boolean isCellEditable(EventObject anEvent) {
		return delegate.isCellEditable(anEvent);
	}

	@Override
	public boolean shouldSelectCell(EventObject anEvent) {
		return delegate.shouldSelectCell(anEvent);
	}

	@Override
	public boolean stopCellEditing() {
		return delegate.stopCellEditing();
	}

	@Override
	public void cancelCellEditing() {
		delegate.cancelCellEditing();
	}

	public class EditorDelegate implements ActionListener, ItemListener, Serializable {

		protected MTLRenderParent parent = null;

		protected Object value;

		protected int row = -1;

		protected int column = -1;

		public Object getCellEditorValue() {
			return value;
		}

		public void setValue(MTLRenderParent parent, Object value, int row, int column) {
			this.parent = parent;
			this.value = value;
			this.row = row;
			this.column = column;
		}

		public boolean isCellEditable(EventObject anEvent) {
			boolean editable = false;

			if (anEvent instanceof MouseEvent) {
				// Only mouse events can start editing: with clickCountToStart 2, a double-click
				// (count 2) starts it and a single click does not. Other events return false.
				editable = ((MouseEvent) anEvent).getClickCount() >= clickCountToStart;
			}

			return editable;
		}

		public boolean shouldSelectCell(EventObject anEvent) {
			return true;
		}

		public boolean startCellEditing(EventObject anEvent) {
			return true;
		}

		public boolean stopCellEditing() {
			// Stopping always succeeds; no check runs before listeners are notified.
			fireEditingStopped();
			return true;
		}

		public void cancelCellEditing() {
			fireEditingCanceled();
		}

		/**
		 * Routes through the outer stopCellEditing, which calls this delegate's stopCellEditing in
		 * turn.
		 */
		public void actionPerformed(ActionEvent e) {
			MTLDefaultCellEditor.this.stopCellEditing();
		}

		public void itemStateChanged(ItemEvent e) {
			MTLDefaultCellEditor.this.stopCellEditing();
		}
	}
}
