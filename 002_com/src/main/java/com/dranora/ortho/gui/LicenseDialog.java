/*
 * Shows the licence agreement text in a custom dialog, with either agree and disagree buttons or a
 * single close button, and records what the dialog reports through hitOKButton. All of this runs
 * in the constructor, so agreed() is read after construction. If no licence text is returned, no
 * dialog is shown and agreed() stays false.
 */
package com.dranora.ortho.gui;

import com.dranora.gui.OVFontFactory;
import com.dranora.gui.OVScrollPane;
import com.dranora.gui.dialogs.DialogFieldKeyListener;
import com.dranora.gui.dialogs.OVCustomDialog;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.license.LicenseAgreementTab;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * Dialog for confirming the Licencing agreement
 */
public class LicenseDialog {
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.ResBundle");

	/**
	 * If the user agrees to the licence
	 */
	private boolean mAgreed = false;

	public boolean agreed() {
		return mAgreed;
	}

	/**
	 * Stores the pressed button's index in the dialog's option pane as its value, then hides the
	 * dialog.
	 */
	private static class ButtonAction implements ActionListener {
		private OVCustomDialog mDialog;
		private int mPosition;

		public ButtonAction(OVCustomDialog dialog, int position) {
			mDialog = dialog;
			mPosition = position;
		}

		public void actionPerformed(ActionEvent evt) {
			mDialog.getOptionPane().setValue(mPosition);
			mDialog.setVisible(false);
		}
	}

	/**
	 * @param displayAgreeButtons  If you just want a close button, put false; if you also want I Agree and I Don't Agree buttons put true
	 */
	public LicenseDialog(Component parent, boolean displayAgreeButtons) {
		OVScrollPane scroller = LicenseAgreementTab.getLicenseAgreement();

		// Without licence text the whole dialog is skipped and mAgreed keeps its false default.
		if (scroller != null) {
			JButton[] options = new JButton[0];

			scroller.setPreferredSize(new HDimension(800, 600));

			if (displayAgreeButtons) {
				JButton AgreeButton = new JButton(mResBundle.getString("IAgree"));
				JButton DisAgreeButton = new JButton(mResBundle.getString("IDisagree"));

				options = new JButton[] { AgreeButton, DisAgreeButton };
			}
			else
			{
				JButton CloseButton = new JButton(mResBundle.getString("Close"));
				CloseButton.setFont(OVFontFactory.STANDARD_BOLD_FONT.getFont());
				options = new JButton[] { CloseButton };
			}

			OVCustomDialog dialog = OVDialogFactory.createCustom(parent, mResBundle.getString("License_Agreement"),
					new JComponent[]{scroller}, OVDialogType.QUESTION, options);

			// Each button gets its own index: agree is 0 and disagree is 1, or close alone is 0.
			for (int i = 0; i < options.length; i++) {
				options[i].addActionListener(new ButtonAction(dialog, i));
			}

			if (!displayAgreeButtons)
				scroller.addKeyListener(new DialogFieldKeyListener(dialog));

			dialog.setVisible(true);

			// Read only after the dialog has been made visible, so the value set by a button's
			// ButtonAction is available to hitOKButton.
			mAgreed = dialog.hitOKButton();
		}
	}
}
