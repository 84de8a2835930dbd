/*
 * Builds a one-line text field for a free-text custom field, starting from the entry's current
 * value. A key adapter updates the entry after each key release. When the text reaches the entry's
 * size, it restores the stored text and beeps instead.
 */
package com.dranora.gui.customfields.types;

import com.dranora.gui.customfields.data.CustomFieldEntry;
import com.dranora.gui.i18n.OVI18NTextField;

import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class TextFieldCustomFieldType extends CustomFieldType {

	private static final String KEY = "text";

	public TextFieldCustomFieldType() {
		super(KEY);
	}

	public JComponent getPanelComponent(CustomFieldEntry parent) {
		OVI18NTextField item = new OVI18NTextField(parent.getValue());
		item.addKeyListener(new StringFieldKeyAdapter(parent));

		return item;
	}

	public String getDTDElement() {
		// Declares the text element with optional children in the order listed and an optional
		// language attribute.
		return "<!ELEMENT text (position?, label?, postlabel?, size?, default?, tooltip?)>\n"
				+ //$NON-NLS-1$
				"  <!ATTLIST text xml:lang CDATA #IMPLIED>"; //$NON-NLS-1$
	}

	private static class StringFieldKeyAdapter extends KeyAdapter {
		private CustomFieldEntry mParent;
		private int mFieldLength = 0;

		public StringFieldKeyAdapter(CustomFieldEntry parent) {
			mParent = parent;
		}

		public void keyPressed(KeyEvent e) {
			if (e.getKeyCode() != KeyEvent.VK_ESCAPE && e.getKeyCode() != KeyEvent.VK_ENTER
					&& e.getKeyCode() == KeyEvent.VK_DELETE && !(e.getSource() instanceof JTextField)) {
			}
		}

		public void keyReleased(KeyEvent e) {
			if (e.getSource() instanceof JTextField) {
				JTextField field = (JTextField) e.getSource();
				int maxSize = mParent.getSize();
				// Length is checked on release, after the key's character is already in the field,
				// so the limit applies to the full new text.
				if (maxSize != -1 && field.getText().length() >= maxSize) {
					field.setText(mParent.getValue());
					Toolkit.getDefaultToolkit().beep();
				} else {
					mParent.setValue(field.getText());
				}
			}
		}
	}
}
