package com.dranora.gui.fields.keycheck;

import com.dranora.ortho.env.lang.OVResourceBundle;

import java.awt.Component;

/**
 * Accepts port numbers from 0 to 65535 and uses the base class's warn-and-revert flow.
 */
@SuppressWarnings("serial")
public class PortFieldAdapter extends PrefFieldAdapter {
    private static final OVResourceBundle mResBundle = OVResourceBundle
            .getBundle("com.dranora.gui.fields.keycheck.ResBundle");

    private static final int NEGATIVE_ERROR = BAD_DATA_ERROR + 1;

    private static final int TOO_BIG_ERROR = NEGATIVE_ERROR + 1;

    /**
     * Constructor.
     * 
     * @param fieldType
     *            A field identifier.
     * @param updater
     *            A FieldUpdater that will store the data into the preferences.
     */
    public PortFieldAdapter(final int fieldType, final FieldUpdater updater,
            final Component containingPanel) {
        super(fieldType, updater, containingPanel);
    }

    /**
     * Sets the data in preferences. This method is only called when the data
     * are valid. Subclasses should override this method if the data adapted is
     * not a simple string or if the displayed text does not parse correctly
     * into the stored data.
     */
    @Override
    protected void updateField(final int fieldType, String newVal, final String defaultValue) {
        // Empty input is stored as "0", and the default value argument is not used.
        if (newVal.length() == 0) {
            newVal = "0";
        }
        mPrefsUpdater.updateField(fieldType, newVal);
    }

    @Override
    protected String getErrorMessage(final int err) {
        String msg = "";
        switch (err) {
        case BAD_DATA_ERROR:
            msg = mResBundle.getString("enter_number");
            break;

        // Both range errors share one message.
        case NEGATIVE_ERROR:
            msg = mResBundle.getString("port_out_of_range");
            break;

        case TOO_BIG_ERROR:
            msg = mResBundle.getString("port_out_of_range");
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
    @Override
    protected int checkVal(String text) {
        int err = NO_ERROR;
        try {
            if ((text.length() > 0)) {
                final long val = Long.parseLong(text);
                // A lone "-" fails Long.parseLong and is bad data, so unlike IntFieldAdapter no
                // partial negative entry is accepted.
                if (val < (long) 0) {
                    err = NEGATIVE_ERROR;
                }
                // This test and the one above cannot both hold, so at most one range code is set.
                if (val > 65535L) {
                    err = TOO_BIG_ERROR;
                }
            }
        } catch (NumberFormatException ex) {
            if (text.length() > 0) {
                err = BAD_DATA_ERROR;
            }
        }

        return err;
    }
}
