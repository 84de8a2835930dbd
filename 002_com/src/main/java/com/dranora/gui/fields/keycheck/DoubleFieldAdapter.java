package com.dranora.gui.fields.keycheck;

import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.gui.fields.NumberParser;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;

import java.awt.Component;
import java.text.ParseException;

import javax.swing.text.JTextComponent;

/**
 * Validates a decimal field against optional bounds, where a NaN bound leaves that side unchecked.
 * After two warnings in a row, the next invalid entry is stored as the default instead of warning
 * again.
 */
@SuppressWarnings("serial")
public class DoubleFieldAdapter extends PrefFieldAdapter {
    private static final OVResourceBundle mResBundle = OVResourceBundle
            .getBundle("com.dranora.gui.fields.keycheck.ResBundle");

    private static final int TOO_SMALL_ERROR = BAD_DATA_ERROR + 1;

    private static final int TOO_BIG_ERROR = TOO_SMALL_ERROR + 1;

    /**
     * This is the first code left free, so subclasses of this class can number their own errors
     * from it.
     */
    protected static final int NEXT_ERROR_DOUBLE = TOO_BIG_ERROR + 2;

    // Reported instead of TOO_SMALL_ERROR / TOO_BIG_ERROR when a combined
    // min/max range message is requested.
    private static final int OUT_OF_RANGE = TOO_BIG_ERROR + 1;

    // Track the number of times this field has issued an error. After two
    // warnings, the next invalid entry stores the default value instead of
    // warning again. This gives the user a chance to leave the field even if
    // the contents are still invalid.
    private int tErrorCount = 0;

    protected double mMin;

    protected double mMax;

    // Whether range errors use the combined min/max message.
    private boolean mRangeErrorMessage = false;

    /**
     * Constructor. Uses field type 0 and no FieldUpdater.
     * 
     * @param containingPanel
     *            The component the error dialogs are shown over.
     */
    public DoubleFieldAdapter(Component containingPanel) {
        // NaN for both bounds turns off range checks, so the default value becomes "0".
        this(0, FieldUpdater.NON_FIELDUPDATER, containingPanel, Double.NaN, Double.NaN);
    }

    /**
     * Constructor.
     * 
     * @param fieldType
     *            A field identifier.
     * @param updater
     *            A FieldUpdater that will store the data into the preferences.
     */
    public DoubleFieldAdapter(int fieldType, FieldUpdater updater, Component containingPanel) {
        this(fieldType, updater, containingPanel, Double.NaN, Double.NaN);
    }

    /**
     * Constructor. For providing min and max values.
     * 
     * @param fieldType
     *            A field identifier.
     * @param updater
     *            A FieldUpdater that will store the data into the preferences.
     */
    public DoubleFieldAdapter(int fieldType, FieldUpdater updater, Component containingPanel,
            double min, double max, boolean rangeErrorMessage) {
        this(fieldType, updater, containingPanel, min, max);

        mRangeErrorMessage = rangeErrorMessage;
    }

    /**
     * Constructor. For providing min and max values.
     * 
     * @param fieldType
     *            A field identifier.
     * @param updater
     *            A FieldUpdater that will store the data into the preferences.
     */
    public DoubleFieldAdapter(int fieldType, FieldUpdater updater, Component containingPanel,
            double min, double max) {
        super(fieldType, updater, containingPanel);
        this.mMin = min;
        this.mMax = max;
        // Any comparison with NaN is false, so an unset bound never causes this exception.
        if (max < min) {
            throw new IllegalArgumentException("Max must be greater than min");
        }
        // Empty input is stored as the minimum when one is given, otherwise as zero. With a
        // minimum of 2.5, an empty field stores the text of 2.5.
        if (!Double.isNaN(mMin)) {
            setDefaultValue(NumberParser.asString(mMin));
        } else {
            setDefaultValue(NumberParser.asString(0));
        }
    }

    @Override
    protected void processComponent(JTextComponent textComponent) {
        // Any exception while reading or checking the text is reported as bad data.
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
            tErrorCount = 0;
        } else {
            // The first two failures warn and revert the text to the last accepted value. The
            // third failure in a row stores the default silently and resets the count.
            if (tErrorCount < 2) {
                mWarnState = true;
                final String msg = getErrorMessage(err);

                OVDialogFactory.showMessage(mContainingPanel, msg, OVDialogType.ERROR);

                mWarnState = false;
                textComponent.setText(mDefaultText);
                tErrorCount++;
            } else {
                updateField(mFieldType, "", mDefaultValue);
                tErrorCount = 0;
            }
        }
    }

    /**
     * Sets the data in preferences. This method is only called when the data
     * are valid. Subclasses should override this method if the data adapted is
     * not a simple string or if the displayed text does not parse correctly
     * into the stored data.
     */
    protected void updateField(final int fieldType, String newVal, final String defaultVal) {
        // A lone "." or "-" is a number still being typed. It is stored as the default rather than
        // as text the parser would reject.
        if ((newVal.length() == 0) || ((newVal.length() == 1) && newVal.matches("[.-].*"))) {
            newVal = defaultVal;
        }
        mPrefsUpdater.updateField(fieldType, newVal);
    }

    protected String getErrorMessage(final int err) {
        String msg = "";
        switch (err) {
        case BAD_DATA_ERROR:
            msg = mResBundle.getString("enter_number");
            break;

        case TOO_SMALL_ERROR:
            msg = mResBundle.getString("number_out_of_range_min", I18NString.getI18NString(mMin));
            break;

        case TOO_BIG_ERROR:
            msg = mResBundle.getString("number_out_of_range_max", I18NString.getI18NString(mMax));
            break;

        case OUT_OF_RANGE:
            // Both bounds are passed so the message can show the whole allowed range.
            I18NString[] ranges = { I18NString.getI18NString(mMin), I18NString.getI18NString(mMax) };
            msg = mResBundle.getString("number_out_of_range_minmax", ranges);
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
            // Empty text is accepted here, and updateField replaces it with the default.
            if ((text.length() > 0)) {
                if ((text.length() == 1) && text.matches("[.-].*")) {
                    if (!Double.isNaN(mMin) && (mMin > 0)) {
                        // a lone - or . is invalid if mMin > 0
                        if (mRangeErrorMessage) {
                            err = OUT_OF_RANGE;
                        } else {
                            err = TOO_SMALL_ERROR;
                        }
                    } else {
                        err = NO_ERROR;
                    }
                } else {
                    double val = NumberParser.parseDouble(text);
                    // The minimum is checked first, so only one bound is ever reported.
                    if (!Double.isNaN(mMin) && (val < mMin)) {
                        if (mRangeErrorMessage) {
                            err = OUT_OF_RANGE;
                        } else {
                            err = TOO_SMALL_ERROR;
                        }
                    } else {
                        if (!Double.isNaN(mMax) && (val > mMax)) {
                            if (mRangeErrorMessage) {
                                err = OUT_OF_RANGE;
                            } else {
                                err = TOO_BIG_ERROR;
                            }
                        }
                    }
                }
            }
        } catch (ParseException ex) {
            // Parse failures count as bad data only for non-empty text.
            if (text.length() > 0) {
                err = BAD_DATA_ERROR;
            }
        }

        return err;
    }
}
