/*
 * Builds a modal message dialog from a JOptionPane holding a vertical panel. The panel has a
 * read-only wrapping text area, an optional checkbox below it and at most one confirm button. A
 * controller thread can update or close the dialog through the MessageDialogManager methods. The
 * constructor lays everything out and packs the dialog. setVisible(true) starts the controller
 * thread before showing, and setVisible(false) tells the controller, then disposes the dialog and
 * clears mDialog, after which isVisible reports false. isSelected keeps reading the checkbox after
 * closing, so callers can query it once the modal show returns.
 */
package com.dranora.gui.dialogs;

import com.pellarix.swing.panel.verticalflow.MTLVerticalFlowPanel;
import com.pellarix.swing.panel.verticalflow.VFMode;
import com.pellarix.swing.panel.verticalflow.VFPosition;
import com.dranora.gui.OVBorderFactory;
import com.dranora.gui.OVColorFactory;
import com.dranora.gui.OVFontFactory;
import com.dranora.gui.OVScrollPane;
import com.dranora.gui.i18n.OVI18NCheckBox;
import com.dranora.gui.i18n.OVI18NTextArea;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.ScrollPaneConstants;

class MessageDialog implements MessageDialogManager {
	private JDialog mDialog;
	private OVI18NTextArea mTextField;
	private String mDefaultMessageText;
	private JButton mYesButton;
	private String mDefaultButtonText;
	private OVI18NCheckBox mCheckbox;
	/**
	 * Created only when a controller is given; cleared once the dialog is hidden through
	 * setVisible(false).
	 */
	private RunningThread mControllerThread;
	
	MessageDialog(Component parent, String title, String message, String checkboxText, String yesButtonText, int type, int width, int scrollHeight, MessageDialogController controller) {
		if (controller != null) {
			// The controller receives this dialog before its thread can ever start, so run() can
			// rely on setDialog having been called.
			mControllerThread = new RunningThread(controller);
			controller.setDialog(this);
		}
		mDefaultMessageText = message;		
		MTLVerticalFlowPanel panel = new MTLVerticalFlowPanel("MessageDialog <" + title + ">");
		Object[] dialogComponents = new Object[] {panel};
		mTextField = new OVI18NTextArea(mDefaultMessageText);
		mTextField.setEditable(false);
		mTextField.setFontType(OVFontFactory.STANDARD_BOLD_FONT, OVFontFactory.BIG_BOLD_FONT);
		mTextField.setWrapStyleWord(true);
		mTextField.setLineWrap(true);
		
		if (checkboxText != null && checkboxText.length() > 0) {
			mCheckbox = new OVI18NCheckBox(checkboxText);
			mCheckbox.setSelected(false);
			mCheckbox.setFontType(OVFontFactory.STANDARD_ITALIC_FONT, OVFontFactory.STANDARD_FONT);
			panel.add(mCheckbox, VFPosition.BOTTOM, VFMode.FIXED);
		}
		
		// An empty options array leaves the pane with no buttons, which is what a hold message
		// without yes text gets.
		JButton[] options = new JButton[0];
		if (yesButtonText != null && yesButtonText.length() > 0) {
			// The trimmed label is kept so getInitialButtonText returns the base text that a
			// controller appends to.
			mDefaultButtonText = yesButtonText.trim();
			mYesButton = new JButton(mDefaultButtonText);
			mYesButton.setFont(OVFontFactory.STANDARD_BOLD_FONT.getFont());
			options = new JButton[] {mYesButton};
		}
		JOptionPane pane = new JOptionPane(dialogComponents, type, JOptionPane.YES_NO_OPTION, null, options);
		pane.setBackground(OVColorFactory.getBackgroundColor());
		mDialog = pane.createDialog(parent, title);
		OVScrollPane scrollPane = null;
		// A scroll pane is tried only when both sizes are positive; the dialog is packed first so
		// the viewport has a real height to compare against.
		if (width > 0 && scrollHeight > 0) {
			scrollPane = new OVScrollPane(mTextField);
			scrollPane.setBorder(OVBorderFactory.createLineBorder(Color.LIGHT_GRAY, 1));
			scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			scrollPane.setPreferredSize(new Dimension(width, scrollHeight));
			scrollPane.setMaximumSize(new Dimension(width, scrollHeight));
			panel.add(scrollPane, VFPosition.TOP, VFMode.FIXED);
			panel.revalidate();
			mDialog.pack();
			// Drop the scroll pane again when the text fits without scrolling
			int textFieldHeight = (int) mTextField.getPreferredSize().getHeight();
			int viewportHeight = scrollPane.getViewport().getHeight();
			// For example, with scrollHeight 100 a text needing 60 pixels is below the viewport
			// height, so the text area is added bare instead.
			if (textFieldHeight < viewportHeight) {
				panel.remove(scrollPane);
				scrollPane = null;
			}
		}
		if (scrollPane == null) {
			// Without a scroll pane the width is still applied while keeping the text's current
			// preferred height; checkbox dialogs, which pass a height of -1, take this path.
			if (width > 0) {
				mTextField.setPreferredSize(new Dimension(width, mTextField.getPreferredSize().height));
			}
			panel.add(mTextField, VFPosition.TOP, VFMode.FIXED);
			panel.revalidate();
			mDialog.pack();
		} else {
			scrollPane.scrollToTop();
		}
		
		if (mYesButton != null) {
			mYesButton.addActionListener(new CloseDialogAction(mDialog));
			mTextField.addKeyListener(new DialogFieldKeyListener(pane, mDialog));
		} else {
			// With no button, the window close control does nothing, so only a setVisible(false)
			// call, as from a controller, can end the dialog.
			mDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		}
		pane.updateUI();
		
		OVDialogFactory.setMiddleOfComponent(mDialog);
		mDialog.toFront();
		mTextField.requestFocus();
	}
	
	/**
	 * Trims the text and revalidates so the wrapped layout picks up the new length; the sample
	 * controller calls this from its own thread.
	 */
	public void updateMessageText(String message) {
		if (mTextField != null) {
			mTextField.setText(message.trim());
			mDialog.validate();
			mDialog.repaint();
		}
	}
	
	public String getInitialMessageText() {
		return mDefaultMessageText;
	}
	
	public void updateButtonText(String text) {
		if (mYesButton != null) {
			mYesButton.setText(text);
			mDialog.validate();
			mDialog.repaint();
		}
	}
	
	public String getInitialButtonText() {
		return mDefaultButtonText;
	}
	
	/**
	 * The controller starts before the dialog is shown because showing a modal dialog blocks until
	 * it is hidden. On hide, the controller is told first, then the dialog is disposed and
	 * dropped.
	 */
	public void setVisible(boolean visible) {
		if (mControllerThread != null) {
			if (visible) {
				if (!mControllerThread.isAlive()) {
					mControllerThread.start();
				}
			} else {
				mControllerThread.dialogClosing();
				mControllerThread = null;
			}
		}
		mDialog.setVisible(visible);
		if (!visible) {
			mDialog.dispose();
			mDialog = null;
		}
	}
	
	public boolean isVisible() {
		boolean visible = false;
		if (mDialog != null) {
			visible = mDialog.isVisible();
		}
		return visible;
	}
	
	public boolean isSelected() {
		boolean selected = false;
		if (mCheckbox != null) {
			selected = mCheckbox.isSelected();
		}
		return selected;
	}
	
	
	//////////////////////////////////////////////////
	//              Static Classes                  //
	//////////////////////////////////////////////////
	private static class RunningThread extends Thread {
		private final MessageDialogController mController;
		/**
		 * Runs the controller's run() on its own thread and forwards dialogClosing to the same
		 * controller.
		 */
		public RunningThread(MessageDialogController controller) {
			super(controller, "ColorPanelLoader");
			mController = controller;
		}
		public void dialogClosing() {
			mController.dialogClosing();
		}
	}
	
    private static class CloseDialogAction implements ActionListener {
        private JDialog mDialog;

        public CloseDialogAction(JDialog dialog) {
            mDialog = dialog;
        }

        /**
         * Hides the JDialog directly, so MessageDialog.setVisible(false) does not run from a
         * button press; a controller polling isVisible still sees false and stops.
         */
        public void actionPerformed(ActionEvent e) {
            mDialog.setVisible(false);
        }
    }
}
