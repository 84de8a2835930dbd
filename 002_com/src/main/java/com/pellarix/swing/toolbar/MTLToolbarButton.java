/*
 * Toolbar button that adds a select-entry flag to MTLIconButton; the flag decides whether its text
 * shows in SELECTED text mode.
 */
package com.pellarix.swing.toolbar;

import com.pellarix.swing.button.MTLIconButton;

import java.awt.Color;

import javax.swing.Icon;

public class MTLToolbarButton extends MTLIconButton {

    private boolean mSelectEntry = false;

    public MTLToolbarButton(String tip, Color background) {
        super(tip, background);
        // With no icon given, the button is always a select entry.
        mSelectEntry = true;
    }

    public MTLToolbarButton(Icon icon, String tip, Color background, boolean selectEntry) {
        super(icon, tip, 2, background);
        mSelectEntry = selectEntry;
    }

    public MTLToolbarButton(Icon onIcon, Icon offIcon, String tip, Color background, boolean selectEntry) {
        super(onIcon, offIcon, tip, 2, background);
        mSelectEntry = selectEntry;
    }

    public boolean isSelectEntry() {
        return mSelectEntry;
    }

}
