package com.dranora.gui.fields.keycheck;

import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;

import java.awt.Component;

import javax.swing.text.JTextComponent;

/**
 * Validates whole-number fields against a range held as long. Unlike DoubleFieldAdapter, every
 * invalid entry warns and reverts, with no limit on repeated warnings.
 */
@SuppressWarnings("serial")
public class IntFieldAdapter extends PrefFieldAdapter {
    private static final OVResourceBundle mResBundle = OVResourceBundle
            .getBundle("com.dranora.gui.fields.keycheck.ResBundle");

    private static final int TOO_SMALL_ERROR = BAD_DATA_ERROR + 1;

    private static final int TOO_BIG_ERROR = TOO_SMALL_ERROR + 1;

    protected long mMin;

    protected long mMax;

    /**
     * Constructor.
     * 
     * @param fieldType
     *            A field identifier.
     * @param updater
     *            A FieldUpdater that will store the data into the preferences.
     */
    public IntFieldAdapter(final int fieldType, final FieldUpdater updater,
            final Component containingPanel) {
        // The bounds default to the full int range. Input beyond that range is reported as too
        // small or too big. Input beyond the long range fails parsing and counts as bad data.
        this(fieldType, updater, containingPanel, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    /**
     * Constructor. For providing min and max values. These values should be
     * specified in units as displayed to the user.
     * 
     * @param fieldType
     *            A field identifier.
     * @param updater
     *            A FieldUpdater that will store the data into the preferences.
     */
    public IntFieldAdapter(final int fieldType, final FieldUpdater updater,
            final Component containingPanel, final int min, final int max) {
        super(fieldType, updater, containingPanel);
        this.mMin = min;
        this.mMax = max;
        // Empty input and a lone "-" are stored as "0".
        setDefaultValue("0");
    }

    @Override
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
    protected void updateField(final int fieldType, String newVal, final String defaultVal) {
        // checkVal accepts exactly these two partial values, so they must not reach the
        // preferences as entered.
        if ((newVal.length() == 0) || ((newVal.length() == 1) && (newVal.charAt(0) == '-'))) {
            newVal = defaultVal;
        }
        mPrefsUpdater.updateField(fieldType, newVal);
    }

    @SuppressWarnings("unchecked")
    protected String getErrorMessage(final int err) {
        String msg = "";
        switch (err) {
        case BAD_DATA_ERROR:
            msg = mResBundle.getString("enter_number");
            break;

        case TOO_SMALL_ERROR:
        case TOO_BIG_ERROR:
            if (!Double.isNaN(mMin) && !Double.isNaN(mMax)) {
                I18NString[] ranges = { I18NString.getI18NString(mMin),
                        I18NString.getI18NString(mMax) };
                msg = mResBundle.getString("number_out_of_range_minmax", ranges);
            } else if (Double.isNaN(mMin)) {
                msg = mResBundle.getString("number_out_of_range_max", I18NString.getI18NString(mMax));
            } else if (Double.isNaN(mMax)) {
                msg = mResBundle.getString("number_out_of_range_min", I18NString.getI18NString(mMin));
            } else {
                msg = "";
            }
            break;

        default:
            msg = mResBundle.getString("enter_number");
            break;
        }

        return msg;
    }

    /**
     * @param text
     *            the text to check
     * @return the error code. 0 means no error.
     */
    protected int checkVal(String text) {
        int err = NO_ERROR;
        try {
            if ((text.length() > 0)) {
                // Long.parseLong rejects a lone "-", decimals and spaces, and those cases reach
                // the catch below.
                final long val = Long.parseLong(text);
                if (val < mMin) {
                    err = TOO_SMALL_ERROR;
                } else if (val > mMax) {
                    err = TOO_BIG_ERROR;
                }
            }
        } catch (NumberFormatException ex) {
            if (text.length() > 0) {
                // A lone "-" is accepted as the start of a negative number being typed, and
                // updateField stores the default for it.
                if ((text.length() == 1) && (text.charAt(0) == '-')) {
                    err = NO_ERROR;
                } else {
                    err = BAD_DATA_ERROR;
                }
            }
        }

        return err;
    }
}
