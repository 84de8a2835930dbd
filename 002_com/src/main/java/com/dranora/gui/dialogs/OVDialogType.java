/*
 * Four dialog kinds, each holding the int that getType hands to JOptionPane, matching
 * ERROR_MESSAGE through QUESTION_MESSAGE.
 */
package com.dranora.gui.dialogs;

public enum OVDialogType {

    ERROR(0),
    INFORMATION(1),
    WARNING(2),
    QUESTION(3)
    
    ;

    private int mOptionPaneType;

    OVDialogType(int optionPaneType) {
        mOptionPaneType = optionPaneType;
    }

    int getType() {
        return mOptionPaneType;
    }
}
