/*
 * Builds a dialog showing version details, the office address, optional support contacts, legal
 * notices and, when the license system is off, the current user's registration name and code. The
 * constructor assembles this once into a vertical flow panel inside a scroll pane. Each call to
 * setVisible(true) then rewrites the registration text in the shared mNoticesArea and centres the
 * dialog before showing it, so user details changed after construction still appear. The resource
 * bundles and the address text are static and resolved once, when the class loads.
 */
package com.dranora.ortho.gui;

import com.pellarix.swing.panel.verticalflow.MTLVerticalFlowPanel;
import com.pellarix.swing.panel.verticalflow.VFMode;
import com.pellarix.swing.panel.verticalflow.VFPosition;
import com.dranora.gui.OVBorderFactory;
import com.dranora.gui.OVColorFactory;
import com.dranora.gui.OVDialogs;
import com.dranora.gui.OVFontFactory;
import com.dranora.gui.OVLabel;
import com.dranora.gui.OVScrollPane;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.ortho.env.DropImageReceiver;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.env.Version;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.gui.splash.OVDetailsSplashPanel;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class 
	AboutBox 
extends
	OVDialogs
{
	/**
	 * Shared by every instance and by the static getVersionPanel, so it must be initialised before
	 * OFFICE_ADDRESS, which reads it during class loading.
	 */
	private static final OVResourceBundle		mResBundle	=
		OVResourceBundle.getResourceBundle("com.dranora.ortho.gui.ResBundle");
	private static final OVResourceBundle		mLegalBundle	= 
		OVResourceBundle.getLegalBundle("com.dranora.ortho.ResLegalBundle");

	/**
	 * Formatted once, by passing three I18NString arguments into the "address" resource;
	 * getAddressPanel then puts a fixed company prefix in front of it.
	 */
	private static final String					OFFICE_ADDRESS	=
		mResBundle.getString
		(
			"address",
			new I18NString[]
			{
				I18NString.getI18NString("1 Example Street, Sample Park, Sampletown,\nSamplecounty, AB1 2CD"),
				I18NString.getI18NString("http://www.vendor.example"),
				I18NString.getI18NString("info@vendor.example")
			}
		);
	/**
	 * The same text area is returned by getRegistrationPanel and rewritten by updateUserDetails.
	 * It only appears on screen when the registration section is added, but updateUserDetails
	 * writes to it on every showing either way.
	 */
	private JTextArea mNoticesArea = new JTextArea();

	public
	AboutBox()
	{
		// The parent is whatever frame is current at construction, and the help context ties this
		// dialog to the ABOUT category's PANEL section.
		super
		(
			OVDialogFactory.getCurrentFrame(),
			true,
			Help.getContextInstance
			(
				HelpContextCategoryID.ABOUT,
				HelpContextSectionID.PANEL
			)
		);
		setTitle
		(
			mResBundle.getString
			(
				"About", I18NString.getI18NString(OVFeatureManager.getProductName())
			)
		);
		// The content has to be set before pack() so that pack() sizes the dialog to fit it;
		// setResizable(false) afterwards keeps that size.
		setPanel(getDetailsPanel());

		DropImageReceiver.registerComponents(this);
		pack();
		setResizable(false);
	}

	/**
	 * Creates a titled panel holding the special version message, if there is one.
	 */
	public static JPanel
	getVersionPanel()
	{
		// This panel is built separately from the dialog's own version section, which uses a
		// splash panel instead.
		JPanel verInfo = new JPanel();

		verInfo.setBorder(OVBorderFactory.createTitledBorder(mResBundle.getString("Version_Information")));
		verInfo.setLayout(new BoxLayout(verInfo, BoxLayout.Y_AXIS));

		String specialMessage = Version.getSpecialMessage();

		// With no special message, the panel holds only its titled border and the spacer.
		if (specialMessage != null)
		{

			JLabel temp = new JLabel(specialMessage);

			verInfo.add(temp);
		}
		// The fixed 15-unit vertical gap gives the panel some height even when no message label
		// was added.
		verInfo.add(Box.createRigidArea(new HDimension(0, 15)));
		return verInfo;
	}

	/**
	 * Shows the AboutBox at the middle OfDranoRa.
	 */
	@Override
	public void
	setVisible
	(boolean visible)
	{
		// Only showing the dialog refreshes and repositions it; hiding just passes through to the
		// superclass.
		if (visible)
		{
			// The text is refreshed before the dialog is centred and shown, so it reflects the
			// current user at that moment.
			updateUserDetails();
			OVDialogFactory.setMiddleOfDranoRa(this);
		}
		super.setVisible(visible);
	}

	private void
	updateUserDetails()
	{
		// Builds two lines, the registration name and then the registration code, each formatted
		// through the bundle; setText replaces any earlier text rather than adding to it.
		String userDetails = mResBundle.getString
		(
			"Registration_Name_",
			I18NString.getI18NString
			(
				Environment.getCurrentUserName()
			)
		);

		userDetails += "\n" + mResBundle.getString
		(
			"Registration_Code_SER",
			I18NString.getI18NString
			(
				Environment.getCurrentRegistrationNumber()
			)
		);
		mNoticesArea.setText(userDetails);
	}

	/**
	 * Creates the scrollable panel with version, support, notice and registration details
	 */
	private JComponent
	getDetailsPanel()
	{
		// Sections are added top to bottom in this order: version, support (optional), additional
		// notices, registration (optional).
		MTLVerticalFlowPanel detailsTab =
			new MTLVerticalFlowPanel("AboutBox.DetailsPanel");

		detailsTab.setBorder(OVBorderFactory.createEmptyBorder(5, 10, 5, 15));
		detailsTab.setBackground(OVColorFactory.getBackgroundColor());

		// Panel hosting the splash panel
		JPanel versionInfo = new JPanel();

		versionInfo.setLayout(new BoxLayout(versionInfo, BoxLayout.Y_AXIS));
		versionInfo.setBorder(OVBorderFactory.createTitledBorder(mResBundle.getString("Version_Information")));

		OVDetailsSplashPanel panel = new OVDetailsSplashPanel();
		panel.setForeground(OVColorFactory.getForegroundColor());
		panel.retranslateGUI();
		versionInfo.add(panel);

		versionInfo.add(getAddressPanel());

		detailsTab.add(versionInfo, VFPosition.CENTER, VFMode.FIXED);

		// A null result means every support field was empty, and the whole support section is then
		// left out.
		JPanel supportNotices = getSupportNoticesPanel();

		if (supportNotices != null)
		{
			JPanel supportInfo = new JPanel();

			supportInfo.setLayout(new BorderLayout());
			supportInfo.setBorder
			(
				OVBorderFactory.createTitledBorder(mResBundle.getString("Support_Information"))
			);
			supportInfo.add(supportNotices, BorderLayout.CENTER);

			detailsTab.add(supportInfo, VFPosition.CENTER, VFMode.FIXED);
		}

		JPanel additionalNotices = new JPanel();

		additionalNotices.setLayout(new BorderLayout());
		additionalNotices.setBorder
		(
			OVBorderFactory.createTitledBorder(mResBundle.getString("Additional_Notices"))
		);
		additionalNotices.add(getAdditionalNoticesPanel(), BorderLayout.CENTER);

		detailsTab.add(additionalNotices, VFPosition.CENTER, VFMode.FIXED);

		// The registration section is shown only when the license system is not in use.
		if (!OVFeatureManager.useLicenseSystem())
		{
			JPanel registrationDetails = new JPanel();

			registrationDetails.setLayout(new BorderLayout());
			registrationDetails.setBorder
			(
				OVBorderFactory.createTitledBorder(mResBundle.getString("Registration_Details"))
			);
			registrationDetails.add(getRegistrationPanel(), BorderLayout.CENTER);

			detailsTab.add(registrationDetails, VFPosition.CENTER, VFMode.FIXED);
		}

		//Add scrolling ability
		OVScrollPane scrollPane = new OVScrollPane(detailsTab);

		// The text areas wrap their lines, so turning off horizontal scrolling makes long text
		// wrap to the width instead of widening the view. scrollToTop makes the view open at the
		// first section.
		scrollPane.setHorizontalScrollBarPolicy(OVScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.scrollToTop();

		return scrollPane;
	}

	private JComponent
	getRegistrationPanel()
	{
		// Sets up the shared area to wrap at word boundaries and to be read-only;
		// updateUserDetails then fills in its text.
		mNoticesArea.setFont(OVFontFactory.SMALL_FONT.getFont());
		mNoticesArea.setLineWrap(true);
		mNoticesArea.setWrapStyleWord(true);
		mNoticesArea.setEditable(false);

		updateUserDetails();

		return mNoticesArea;
	}

	private JPanel
	getSupportNoticesPanel()
	{
		// Go through and see if we need to bother creating this panel.
		String supportName = OVFeatureManager.getSupportName();
		// length() is called on each of these values, so every getter must return a non-null
		// string.
		String supportTelephone = OVFeatureManager.getSupportTelephone();
		String supportEmail = OVFeatureManager.getSupportEmail();
		String supportWebsite = OVFeatureManager.getSupportWebsite();

		JPanel panel = null;

		// If we do need the panel, add in the values.
		if
		(
			(supportName.length() > 0)			||
			(supportTelephone.length() > 0)		||
			(supportEmail.length() > 0)			||
			(supportWebsite.length() > 0)
		)
		{
			panel = new JPanel();

			//Create a new layout manager for the panel
			GridBagLayout gridbag = new GridBagLayout();
			GridBagConstraints gridBagConst = new GridBagConstraints();

			panel.setLayout(gridbag);

			//The GridBagConstraints objects needs some generic settings.
			//We always want the components to expand to the width of the cell.
			gridBagConst.fill = GridBagConstraints.HORIZONTAL;
			//We always want the components aligned to the top left of the cell.
			gridBagConst.anchor = GridBagConstraints.NORTHWEST;
			//We want some padding around the cells.
			gridBagConst.ipady = 3;
			gridBagConst.ipadx = 3;
			gridBagConst.insets = new Insets(2, 2, 2, 2);

			// Each field that is present takes the next free row, so absent fields leave no gaps.
			// For example, with the name empty and the telephone and email set, the telephone goes
			// in row 0 and the email in row 1.
			int count = 0;

			if (supportName.length() > 0)
			{
				addLabelPanel
				(
					panel,
					gridbag,
					gridBagConst,
					count,
					mResBundle.getString("Support_Name"),
					supportName
				);
				count ++;
			}

			if (supportTelephone.length() > 0)
			{
				addLabelPanel
				(
					panel,
					gridbag,
					gridBagConst,
					count,
					mResBundle.getString("Support_Telephone"),
					supportTelephone
				);
				count ++;
			}

			if (supportEmail.length() > 0)
			{
				addLabelPanel
				(
					panel,
					gridbag,
					gridBagConst,
					count,
					mResBundle.getString("Support_Email"),
					supportEmail
				);
				count ++;
			}

			if (supportWebsite.length() > 0)
			{
				// The website is shown through the "website_url" resource format rather than as
				// the raw value.
				addLabelPanel
				(
					panel,
					gridbag,
					gridBagConst,
					count,
					mResBundle.getString("Support_Website"),
					mResBundle.getString("website_url", I18NString.getI18NString(supportWebsite))
				);
				count ++;
			}
		}
		return panel;
	}

	/**
	 * The constraints object is shared and changed in place. Each call therefore sets gridx,
	 * gridy, gridwidth and weightx itself, so that values from the previous row cannot carry over,
	 * while fill, anchor, padding and insets come from the caller.
	 */
	private void
	addLabelPanel
	(
		JPanel panel,
		GridBagLayout gridbag,
		GridBagConstraints gridBagConst,
		int row,
		String labelString,
		String valueString
	)
	{
		int colPosition = 0;

		// Add the label title for the category in  the left column.
		gridBagConst.gridx = colPosition;
		gridBagConst.gridy = row;
		gridBagConst.gridwidth = 1;
		// A weight of 0 keeps the label column at its natural width.
		gridBagConst.weightx = 0;

		OVLabel label = new OVLabel(labelString);

		gridbag.setConstraints(label, gridBagConst);
		//This puts the label into the panel.
		panel.add(label);
		colPosition ++;

		// Now add the value in the right column.
		gridBagConst.gridx = colPosition;
		//This specifies that this is the last component in this row.
		gridBagConst.gridwidth = GridBagConstraints.REMAINDER;
		// The value column gets weight 1 so it takes all the extra width, and REMAINDER ends the
		// row.
		gridBagConst.weightx = 1;

		OVLabel value = new OVLabel(valueString);

		value.setFont(OVFontFactory.STANDARD_FONT.getFont());
		gridbag.setConstraints(value, gridBagConst);
		//This puts the label into the panel.
		panel.add(value);
	}

	private JComponent
	getAdditionalNoticesPanel()
	{
		// The three legal notices are joined with newlines in a fixed order.
		String notices = mLegalBundle.getString("Patents_message");

		notices += "\n" + mLegalBundle.getString("includes_RSA");
		notices += "\n" + mLegalBundle.getString("includes_L2FProdSkins");

		JTextArea noticesArea = new JTextArea(notices);

		noticesArea.setFont(OVFontFactory.SMALL_FONT.getFont());
		noticesArea.setLineWrap(true);
		noticesArea.setWrapStyleWord(true);
		noticesArea.setEditable(false);

		return noticesArea;
	}

	private JComponent
	getAddressPanel()
	{
		// The company prefix and the formatted address are joined with no separator other than the
		// trailing space in the prefix.
		JTextArea address = new JTextArea
		(
			"Example Vendor Ltd. " +
			OFFICE_ADDRESS
		);

		address.setFont(OVFontFactory.SMALL_FONT.getFont());
		address.setLineWrap(true);
		address.setWrapStyleWord(true);
		address.setEditable(false);

		return address;
	}
}
