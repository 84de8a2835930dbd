package com.dranora.gui.fields.keycheck;

import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.text.JTextComponent;

/**
 * This class is used to ensure that data read via a key-listener is valid. To
 * validate a datatype, subclass this and implement checkVal, updateField and
 * getErrorMessage.
 * 
 */
@SuppressWarnings("serial")
public abstract class PrefFieldAdapter extends KeyAdapter {

    /**
     * Error codes form a chain. Subclasses number their own codes from BAD_DATA_ERROR + 1, which
     * equals NEXT_ERROR, and 0 must stay "no error".
     */
    protected static final int NO_ERROR = 0;

    protected static final int BAD_DATA_ERROR = NO_ERROR + 1;

    protected static final int NEXT_ERROR = BAD_DATA_ERROR + 1;

    protected int mFieldType;

    /**
     * Holds the last text that passed checkVal on a key press, and is restored whenever a later
     * check fails.
     */
    protected String mDefaultText = "";

    /**
     * True only while an error dialog is being shown.
     */
    protected boolean mWarnState;

    protected Component mContainingPanel;

    protected FieldUpdater mPrefsUpdater;

    // Value used in place of an empty field value.
    protected String mDefaultValue;

    /**
     * Constructor.
     * 
     * @param fieldType
     *            A field identifier.
     * @param updater
     *            A FieldUpdater that will store the data into the preferences.
     */
    public PrefFieldAdapter(final int fieldType, final FieldUpdater updater,
            final Component containingComponent) {
        mFieldType = fieldType;
        mPrefsUpdater = updater;
        mContainingPanel = containingComponent;
        // Stays empty until a subclass calls setDefaultValue, so otherwise an empty field is
        // stored as "".
        mDefaultValue = "";
    }

    /**
     * Sets the default value to be used to replace empty field values.
     */
    public void setDefaultValue(String val) {
        mDefaultValue = val;
    }

    /**
     * Called prior to each character being entered in the field.
     * 
     * @param e
     *            the KeyEvent.
     */
    @Override
    public void keyPressed(KeyEvent e) {
        // A key press arrives before its character is inserted. This checks the text as it stood
        // before the key and, if valid, records it as the fallback. Empty text is always recorded.
        Object src = e.getSource();
        if (src instanceof JTextComponent) {
            final JTextComponent textComponent = (JTextComponent) src;
            int err = NO_ERROR;
            // Key presses during a warning reset the field instead of updating the fallback.
            if (mWarnState) {
                textComponent.setText(mDefaultText);
            } else {
                final String text = textComponent.getText();
                if (text.length() > 0) {
                    err = checkVal(text);
                }
                if (err == NO_ERROR) {
                    mDefaultText = text;
                }
            }
        } else {
            throw new IllegalStateException("Only JTextComponents can use this field listener.");
        }
    }

    /**
     * Called during character check time.
     * 
     * @param e
     *            the KeyEvent.
     */
    @Override
    public void keyReleased(KeyEvent e) {
        Object src = e.getSource();
        if (src instanceof JTextComponent) {
            final JTextComponent textComponent = (JTextComponent) src;
            // On release the typed character is in place, so the full new text is validated and
            // then stored or rejected.
            processComponent(textComponent);
        } else {
            throw new IllegalStateException("Only JTextComponents can use this field listener.");
        }
    }

    /**
     * Processes the JTextComponent parameter by retrieving the text value and
     * checking it.
     * 
     * @param textComponent
     *            the JTextComponent to process.
     */
    protected void processComponent(JTextComponent textComponent) {
        int err = NO_ERROR;
        String result = "";
        try {
            result = textComponent.getText();
            err = checkVal(result);
        } catch (Exception e) {
            err = BAD_DATA_ERROR;
        }

        if (err == NO_ERROR) {
            updateField(mFieldType, result, mDefaultValue);
        } else {
            // The flag is set around the dialog so that key presses received meanwhile restore the
            // fallback text. The field is reset again after the dialog.
            mWarnState = true;
            final String msg = getErrorMessage(err);
            OVDialogFactory.showMessage(mContainingPanel, msg, OVDialogType.ERROR);
            mWarnState = false;
            textComponent.setText(mDefaultText);
        }
    }

    /**
     * Sets the data in preferences. This method is only called when the data
     * are valid. Subclasses should override this method if the data adapted is
     * not a simple string or if the displayed text does not parse correctly
     * into the stored data.
     */
    protected abstract void updateField(final int fieldType, String newVal,
            final String defaultValue);

    protected abstract String getErrorMessage(final int err);

    /**
     * @param text
     *            the text to check
     * @return the error code. 0 means no error.
     */
    protected abstract int checkVal(String text);

}
