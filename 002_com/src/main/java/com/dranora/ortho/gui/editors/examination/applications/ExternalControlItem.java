/*
 * Defines the contract that every entry in the external application panel follows, plus a
 * dialog-driven runner the entries share. isActive decides whether the panel lists an item,
 * isEnabled whether its button is enabled for a selection, and execute starts the work. toString
 * returns the display name so the combo box shows it. DialogThread builds the subclass's action,
 * performs it, refreshes the editor's image list and hides the hold dialog.
 */
package com.dranora.ortho.gui.editors.examination.applications;

import com.dranora.gui.dialogs.MessageDialogController;
import com.dranora.gui.dialogs.MessageDialogManager;
import com.dranora.ortho.env.ActionSet;
import com.dranora.ortho.gui.editors.examination.ExaminationEditor;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.XRay;

abstract class ExternalControlItem {

    public abstract String getDisplayName();

    public abstract String getToolTipText();

    public abstract String getToolTipTextDisabled();

    public abstract boolean isActive();

    public abstract boolean isEnabled(XRay[] selectedXRays);

    public abstract void execute(XRay[] selectedXRays);

    public String toString() {
        return getDisplayName();
    }

    /**
     * Base class for running an action on the selected xray images while a hold dialog is shown.
     */
    protected abstract class DialogThread implements MessageDialogController {
        private MessageDialogManager mDialog;
        private ExaminationEditor mEditor;
        private Series mSeries;
        private XRay[] mXRays;

        public DialogThread(ExaminationEditor editor, Series series, XRay[] xrays) {
            mEditor = editor;
            mSeries = series;
            mXRays = xrays;
        }

        protected abstract ActionSet.SafeAction createAction();

        public void setDialog(MessageDialogManager dialog) {
            mDialog = dialog;
        }

        public void dialogClosing() {
        }

        /**
         * setDialog must be called before run, because the finally block hides that dialog even
         * when the action throws. The image list is refreshed only when perform returns normally.
         */
        public void run() {
            try {
                ActionSet.SafeAction action = createAction();
                action.perform();
                mEditor.refreshImageList(getSeries());
            } finally {
                mDialog.setVisible(false);
            }
        }

        protected XRay[] getXRays() {
            return mXRays;
        }

        protected Series getSeries() {
            return mSeries;
        }
    }

}
