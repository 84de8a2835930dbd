/*
 * Checks a preference text field by length only. On key release, processComponent reads the text
 * and checkVal flags it when a positive maximum length is exceeded; valid text goes unchanged to
 * the FieldUpdater. On error, the warn state is raised while the dialog shows, so the inherited
 * keyPressed puts back the last accepted text, and the field is then reset to that text.
 */
package com.dranora.gui.fields.keycheck;

import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;

import java.awt.Component;

import javax.swing.text.JTextComponent;

@SuppressWarnings("serial")
public class StringFieldAdapter extends PrefFieldAdapter {
    private static final OVResourceBundle mResBundle = OVResourceBundle
            .getBundle("com.dranora.gui.fields.keycheck.ResBundle");

    /**
     * Defined as the next code after BAD_DATA_ERROR so it stays distinct from the base class
     * codes.
     */
    private static final int TOO_BIG_ERROR = BAD_DATA_ERROR + 1;

    private int mMaxLength;

    /**
     * Constructor.
     * 
     * @param fieldType
     *            A field identifier.
     * @param updater
     *            A FieldUpdater that will store the data into the preferences.
     */
    public StringFieldAdapter(final int fieldType, final FieldUpdater updater,
            final Component containingPanel) {
        // A maximum length of 0 means checkVal never reports a length error.
        this(fieldType, updater, containingPanel, 0);
    }

    /**
     * Constructor.
     * 
     * @param fieldType
     *            A field identifier.
     * @param updater
     *            A FieldUpdater that will store the data into the preferences.
     */
    public StringFieldAdapter(final int fieldType, final FieldUpdater updater,
            final Component containingPanel, int maxLength) {
        super(fieldType, updater, containingPanel);
        mMaxLength = maxLength;
    }

    @Override
    protected void processComponent(JTextComponent textComponent) {
        int err = NO_ERROR;
        String result = "";
        try {
            result = textComponent.getText();
            err = checkVal(result);
        } catch (Exception e) {
            // Any exception from reading or checking the text counts as bad data, which
            // getErrorMessage reports as illegal characters.
            err = BAD_DATA_ERROR;
        }

        if (err == NO_ERROR) {
            updateField(mFieldType, result, mDefaultValue);
        } else {
            // While the dialog is open, keyPressed resets the field to mDefaultText instead of
            // recording new text.
            mWarnState = true;
            final String msg = getErrorMessage(err);

            OVDialogFactory.showMessage(mContainingPanel, msg, OVDialogType.ERROR);

            mWarnState = false;
            // With a maximum of 5, typing "abcdef" leaves mDefaultText as "abcde" from keyPressed,
            // so the field reverts to "abcde".
            textComponent.setText(mDefaultText);
        }
    }

    @Override
    protected void updateField(final int fieldType, String newVal, final String defaultValue) {
        // Empty text is stored as it is; defaultValue is not used here.
        mPrefsUpdater.updateField(fieldType, newVal);
    }

    @Override
    protected String getErrorMessage(int err) {
        String msg = "";
        switch (err) {
        case BAD_DATA_ERROR:
            msg = mResBundle.getString("illegal_characters");
            break;

        case TOO_BIG_ERROR:
            msg = mResBundle.getString("string_too_big", I18NString.getI18NString(mMaxLength));
            break;

        default:
            msg = mResBundle.getString("illegal_characters");
            break;
        }

        return msg;
    }

    /**
     * @param text
     *            the text to check
     * @return the error code. 0 means no error.
     */
    @Override
    protected int checkVal(String text) {
        int err = NO_ERROR;

        // A zero or negative maximum skips the length check, so any text is accepted.
        if (mMaxLength > 0) {
            if (text.length() > mMaxLength) {
                err = TOO_BIG_ERROR;
            }
        }

        return err;
    }
}
