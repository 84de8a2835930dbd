/*
 * Provides static entry points that show message dialogs built by MessageDialog, each call
 * blocking until the modal dialog is hidden. A null title is replaced by a localized default
 * chosen from the message type. The OK label and the default checkbox text come from the same
 * resource bundle. Plain messages get an OK button and a scroll pane when the text is long,
 * checkbox messages report the checkbox state once closed, and hold messages have no button, so
 * only their controller can close them. Two builder methods return sample panels whose buttons
 * call these entry points, with and without a counting controller.
 */
package com.dranora.gui.dialogs;

import com.dranora.ortho.env.lang.OVResourceBundle;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

class MessageDialogs {
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.gui.dialogs.ResBundle");
	/**
	 * Default size for the short overloads: text wraps at 450 pixels, and text taller than the
	 * 100-pixel scroll area keeps a scroll pane.
	 */
	private static final int DEFAULT_WIDTH = 450;
	private static final int DEFAULT_HEIGHT = 100;
	
	static void showMessage(Component parent, String message, String title, int type, MessageDialogController controller) {
		showMessage(parent, message, title, type, DEFAULT_WIDTH, DEFAULT_HEIGHT, controller);
	}
	
	static void showMessage(Component parent, String message, String title, int type, int width, int scrollHeight, MessageDialogController controller) {
		title = processTitle(title, type);
		// A null checkbox text means no checkbox is added.
		MessageDialog dialog = new MessageDialog(parent, title, message, null, mResBundle.getString("OK"), type, width, scrollHeight, controller);
		dialog.setVisible(true);
	}
	
	static boolean showPreferenceCheckboxMessage(Component parent, String message, String title, int type, MessageDialogController controller) {
		return showCheckboxMessage(parent, message, title, type, mResBundle.getString("DontShowAgain"), controller);
	}

	static boolean showCheckboxMessage(Component parent, String message, String title, int type, String checkboxText, MessageDialogController controller) {
		title = processTitle(title, type);
		// A height of -1 disables the scroll pane, so the text is sized to its full wrapped height
		// at width 450. isSelected is read only after the blocking show returns.
		MessageDialog dialog = new MessageDialog(parent, title, message, checkboxText, mResBundle.getString("OK"), type, DEFAULT_WIDTH, -1, controller);
		dialog.setVisible(true);
		return dialog.isSelected();
	}

	static void showHoldMessage(Component parent, String message, String title, int type, MessageDialogController controller) {
		showHoldMessage(parent, message, title, type, DEFAULT_WIDTH, DEFAULT_HEIGHT, controller);
	}

	static void showHoldMessage(Component parent, String message, String title, int type, int width, int scrollHeight, MessageDialogController controller) {
		// A hold dialog has no button and ignores the window close control, so its controller is
		// the only thing that can hide it.
		assert(controller != null);
		title = processTitle(title, type);
		// A null button text yields a dialog with no buttons.
		MessageDialog dialog = new MessageDialog(parent, title, message, null, null, type, width, scrollHeight, controller);
		dialog.setVisible(true);
	}

	/**
	 * Only a null title is replaced; an empty string is kept. For example, null with ERROR_MESSAGE
	 * gives the Title_Error entry, and a type not listed, such as PLAIN_MESSAGE, falls to
	 * Title_Message.
	 */
	static String processTitle(String title, int type) {
		if (title == null) {
			switch (type) {
			case JOptionPane.ERROR_MESSAGE:
				title = mResBundle.getString("Title_Error");
				break;
			case JOptionPane.INFORMATION_MESSAGE:
				title = mResBundle.getString("Title_Information");
				break;
			case JOptionPane.WARNING_MESSAGE:
				title = mResBundle.getString("Title_Warning");
				break;
			case JOptionPane.QUESTION_MESSAGE:
				title = mResBundle.getString("Title_Question");
				break;
			default:
				title = mResBundle.getString("Title_Message");
				break;
			}
		}
		return title;
	}
	
	/**
	 * Each handler runs on the event thread and each show blocks, so the four standard dialogs
	 * appear one after another, each closing when its controller finishes counting.
	 */
	static JPanel createExampleThreadedPanel() {
		JPanel dialogsPanel = new JPanel();
		dialogsPanel.setBorder(BorderFactory.createTitledBorder("Threaded Messages"));
		JButton standardButton = new JButton("Standard Titles");
		standardButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// With updateButton false the controller appends its counter to the message, since
				// a hold dialog has no button to update.
				MessageDialogs.showHoldMessage((JButton)e.getSource(), "Error Message", "Message", JOptionPane.ERROR_MESSAGE, new ExampleDialogController(false));
				MessageDialogs.showHoldMessage((JButton)e.getSource(), "Question Message", "Message", JOptionPane.QUESTION_MESSAGE, new ExampleDialogController(false));
				MessageDialogs.showHoldMessage((JButton)e.getSource(), "Information Message", "Message", JOptionPane.INFORMATION_MESSAGE, new ExampleDialogController(false));
				MessageDialogs.showHoldMessage((JButton)e.getSource(), "Warning Message", "Message", JOptionPane.WARNING_MESSAGE, new ExampleDialogController(false));
			}
		});
		dialogsPanel.add(standardButton);
		
		JButton customTitleButton = new JButton("Custom Title");
		customTitleButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String message = "Two hydrogen atoms walk into a bar.\nOne says, 'I've lost my electron.'\nThe other says, 'Are you sure?'\nThe first replies, 'Yes, I'm positive...'";
				MessageDialogs.showMessage((JButton)e.getSource(), message, "CUSTOM TITLE Message", JOptionPane.QUESTION_MESSAGE, new ExampleDialogController(true));
			}
		});
		dialogsPanel.add(customTitleButton);
		
		JButton customSizeButton = new JButton("Custom Size");
		customSizeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String message = 	"You don't have to be at a desk but you must be sitting.\n\n" +
									"While sitting at your desk make clockwise circles with your right foot.\n\n" +
									"While doing this, draw the number '6' in the air with your right hand.\n\n" +
									"Your foot will change direction.";
				// Passes an explicit size; the scroll pane stays only if the wrapped text is
				// taller than its viewport.
				MessageDialogs.showMessage((JButton)e.getSource(), message, "CUSTOM SIZE Message", JOptionPane.QUESTION_MESSAGE, 200, 100, new ExampleDialogController(true));
			}
		});
		dialogsPanel.add(customSizeButton);
		
		JButton prefCheckBoxButton = new JButton("Preference CheckBox");
		prefCheckBoxButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// show holds the checkbox state, read after the dialog closes.
				boolean show = MessageDialogs.showPreferenceCheckboxMessage((JButton)e.getSource(), "This message displays each time!", "CHECKBOX PREFS Message", JOptionPane.QUESTION_MESSAGE, new ExampleDialogController(true));
				System.out.println("Message: Preferences Checkbox set to <" + show + ">");
			}
		});
		dialogsPanel.add(prefCheckBoxButton);
		
		JButton customCheckBoxButton = new JButton("Custom CheckBox");
		customCheckBoxButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				boolean show = MessageDialogs.showCheckboxMessage((JButton)e.getSource(), "This message displays each time!", "CHECKBOX CUSTOM Message", JOptionPane.QUESTION_MESSAGE, "I always do", new ExampleDialogController(true));
				System.out.println("Message: Custom Checkbox set to <" + show + ">");
			}
		});
		dialogsPanel.add(customCheckBoxButton);
		
		return dialogsPanel;
	}
	
	/**
	 * Same buttons without a controller, so each dialog stays open until the user closes it.
	 */
	static JPanel createExamplePanel() {
		JPanel dialogsPanel = new JPanel();
		dialogsPanel.setBorder(BorderFactory.createTitledBorder("Message"));
		JButton standardButton = new JButton("Standard Titles");
		standardButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				MessageDialogs.showMessage((JButton)e.getSource(), "Error Message", null, JOptionPane.ERROR_MESSAGE, null);
				MessageDialogs.showMessage((JButton)e.getSource(), "Question Message", null, JOptionPane.QUESTION_MESSAGE, null);
				MessageDialogs.showMessage((JButton)e.getSource(), "Information Message", null, JOptionPane.INFORMATION_MESSAGE, null);
				MessageDialogs.showMessage((JButton)e.getSource(), "Warning Message", null, JOptionPane.WARNING_MESSAGE, null);
			}
		});
		dialogsPanel.add(standardButton);
		
		JButton customTitleButton = new JButton("Custom Title");
		customTitleButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String message = "Two hydrogen atoms walk into a bar.<br>One says, 'I've lost my electron.'<br>The other says, 'Are you sure?'<br>The first replies, 'Yes, I'm positive...'";
				MessageDialogs.showMessage((JButton)e.getSource(), message, "CUSTOM TITLE Message", JOptionPane.QUESTION_MESSAGE, null);
			}
		});
		dialogsPanel.add(customTitleButton);
		
		JButton customSizeButton = new JButton("Custom Size");
		customSizeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String message = 	"You don't have to be at a desk but you must be sitting.\n\n" +
									"While sitting at your desk make clockwise circles with your right foot.\n\n" +
									"While doing this, draw the number '6' in the air with your right hand.\n\n" +
									"Your foot will change direction.";
				MessageDialogs.showMessage((JButton)e.getSource(), message, "CUSTOM SIZE Message", JOptionPane.QUESTION_MESSAGE, 200, 150, null);
			}
		});
		dialogsPanel.add(customSizeButton);
		
		JButton prefCheckBoxButton = new JButton("Preference CheckBox");
		prefCheckBoxButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				boolean show = MessageDialogs.showPreferenceCheckboxMessage((JButton)e.getSource(), "This message displays each time!", "CHECKBOX PREFS Message", JOptionPane.QUESTION_MESSAGE, null);
				System.out.println("Message: Preferences Checkbox set to <" + show + ">");
			}
		});
		dialogsPanel.add(prefCheckBoxButton);
		
		JButton customCheckBoxButton = new JButton("Custom CheckBox");
		customCheckBoxButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				boolean show = MessageDialogs.showCheckboxMessage((JButton)e.getSource(), "This message displays each time!", "CHECKBOX CUSTOM Message", JOptionPane.QUESTION_MESSAGE, "I always do", null);
				System.out.println("Message: Custom Checkbox set to <" + show + ">");
			}
		});
		dialogsPanel.add(customCheckBoxButton);
		
		return dialogsPanel;
	}
	
	/**
	 * Counting controller for the sample panels: it updates the button or the message text every
	 * half second and then closes the dialog itself.
	 */
	private static class ExampleDialogController implements MessageDialogController {
		private MessageDialogManager mDialog;
		private boolean mUpdateButton;
		
		public ExampleDialogController(boolean updateButton) {
			mUpdateButton = updateButton;
		}
		
		public void setDialog(MessageDialogManager dialog) {
			mDialog = dialog;
		}
		
		/**
		 * Polls every 100 ms until the dialog is shown, because the thread starts just before the
		 * modal show.
		 */
		public void run() {
			if (mDialog != null) {
				int counter = 0;
				while(!mDialog.isVisible()) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
				// Trace: the text gets (0) through (5); in the pass that shows (5) the counter is
				// 5, so after the sleep setVisible(false) hides and disposes the dialog, and the
				// next isVisible check ends the loop about three seconds in. If the user closes it
				// first, isVisible turns false and the loop ends early.
				while(mDialog.isVisible()) {
					if (mUpdateButton) {
						mDialog.updateButtonText(mDialog.getInitialButtonText() + " (" + counter + ")");
					} else {
						mDialog.updateMessageText(mDialog.getInitialMessageText() + " (" + counter + ")");
					}
					try {
						Thread.sleep(500);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					if (counter >= 5) {
						mDialog.setVisible(false);
					}
					counter++;
				}
			}
		}
		
		/**
		 * Nothing to release, since the run loop ends by itself once isVisible turns false.
		 */
		public void dialogClosing() {
		}
	}
}
