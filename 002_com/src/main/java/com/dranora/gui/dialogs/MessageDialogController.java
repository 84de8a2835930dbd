/*
 * Runnable paired with a dialog: given its manager first, told when it closes.
 */
package com.dranora.gui.dialogs;

public interface MessageDialogController extends Runnable {
	public void setDialog(MessageDialogManager dialog);
	public void dialogClosing();
}
