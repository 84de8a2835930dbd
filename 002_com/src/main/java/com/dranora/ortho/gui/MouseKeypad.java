/*
 * Builds an on-screen number pad: a right-aligned text field, a NumericPad of buttons and an OK
 * button in a grid-bag layout. Pad buttons append their command text to the field, or remove its
 * last character for "<". Every change, typed or clicked, must leave the text a plain unsigned
 * decimal number. OK sends the field text as the command of an ActionEvent to listeners added
 * through addActionListener.
 */
package com.dranora.ortho.gui;

import com.dranora.gui.fields.NumberParser;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.lang.OVResourceBundle;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class MouseKeypad extends JPanel {

    // "\\d*" matches any sequence of digits
    // "\\.?" matches an optional '.'
    // "\\d*" matches any sequence of digits
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.ResBundle");
    /**
     * The whole text must match, so empty text, "12.", ".5" and "3.14" pass, while "1.2.3" and
     * "-1" fail.
     */
    private static Pattern ALLOWEDPATTERN = Pattern.compile("\\d*\\.?\\d*");

    GridBagLayout mGridBagLayout = new GridBagLayout();

    JTextField mDisplayField = new JTextField();
    NumericPad mNumpad = new NumericPad();
    JButton mAcceptButton = new JButton();

    public MouseKeypad() {
	try {
	    // The document is installed before jbInit sets the starting text, so that text also passes
	    // through the filter.
	    mDisplayField.setDocument(new FloatDocument());
	    jbInit();
	    mNumpad.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent actionEvent) {
		    String theAction = actionEvent.getActionCommand();
		    String currentText = mDisplayField.getText();
		    String newText = null;
		    // Backspace on empty text leaves it empty.
		    if (theAction.equals("<")) {
			if (currentText.length() != 0) {
			    newText = currentText.substring(0, currentText.length() - 1);
			} else {
			    newText = currentText;
			}
		    } else {
			newText = currentText + theAction;
		    }
		    // A result that fails the pattern leaves the field unchanged; for example, "." pressed
		    // on "1.5" gives "1.5.", which is rejected.
		    if (isStringValid(newText)) {
			mDisplayField.setText(newText);
		    }
		}
	    });
	} catch (Exception e) {
	    Log.reportException("Unable to initialise MouseKeypad", e);
	}
    }

    public void addActionListener(ActionListener listener) {
	// Listeners are kept in JComponent's listenerList under ActionListener.class.
	listenerList.add(ActionListener.class, listener);
    }

    public void removeActionListener(ActionListener listener) {
	listenerList.remove(ActionListener.class, listener);
    }

    public ActionListener[] getActionListeners() {
	return listenerList.getListeners(ActionListener.class);
    }

    private void jbInit() throws Exception {
	mDisplayField.setVerifyInputWhenFocusTarget(true);
	// The formatted 100.0 goes through FloatDocument, so it appears only if it matches the
	// pattern.
	mDisplayField.setText(NumberParser.asString(100.0));
	mDisplayField.setHorizontalAlignment(SwingConstants.RIGHT);
	this.setLayout(mGridBagLayout);
	this.setBorder(BorderFactory.createLineBorder(Color.black));
	this.setMaximumSize(new Dimension(139, 297));
	this.setMinimumSize(new Dimension(10, 10));
	this.setOpaque(true);
	this.setPreferredSize(new Dimension(10, 10));
	this.setToolTipText("");
	this.setVerifyInputWhenFocusTarget(true);
	mAcceptButton.setMaximumSize(new Dimension(85, 25));
	mAcceptButton.setMinimumSize(new Dimension(41, 25));
	mAcceptButton.setPreferredSize(new Dimension(82, 25));
	mAcceptButton.setText(mResBundle.getString("OK"));
	mAcceptButton.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent actionEvent) {
		String textFieldContents = mDisplayField.getText();
		// The field text, checked only against the pattern, becomes the action command for
		// listeners to parse.
		ActionEvent av = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, textFieldContents);
		fireActionPerformed(av);
	    }
	});

	this.add(mDisplayField, new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0, GridBagConstraints.NORTH,
		GridBagConstraints.HORIZONTAL, new Insets(0, 0, 2, 0), 0, 0));
	this.add(
		mNumpad, new GridBagConstraints(0, 1, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER,
			GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 5, -113));
	this.add(
		mAcceptButton, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHEAST,
			GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

    }

    protected boolean isStringValid(String text) {
	boolean stringOK = false;
	Matcher matcher = ALLOWEDPATTERN.matcher(text);
	stringOK = matcher.matches();

	return stringOK;
    }

    private void fireActionPerformed(ActionEvent event) {
	ActionListener targets[] = getActionListeners();
	// Listeners are called from the last added to the first.
	for (int i = targets.length - 1; i >= 0; i--) {
	    targets[i].actionPerformed(event);
	}
    }

    class FloatDocument extends PlainDocument {
	@Override
	public void insertString(int offset, String s, AttributeSet attributeSet) throws BadLocationException {
	    // Checks the current text with s appended at its end; only when that passes is s inserted
	    // at offset.
	    String newText = getText(0, getLength()) + s;
	    if (isStringValid(newText)) {
		super.insertString(offset, s, attributeSet);
	    }
	}
    }

}
