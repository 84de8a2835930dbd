/*
 * A modal dialog for creating or editing one DICOM connection: its name, AE title, port, IP
 * address and connection type. The constructor stores the given connection and list, then
 * intComponents fills the fields, lays out the form, builds the help text and shows the dialog.
 * The type radio buttons call refreshFields to enable or disable the text fields. OK runs
 * doOKAction, which checks the fields in a fixed order and, if all pass, replaces mConnection with
 * a newly created connection and closes. Callers then read detailsOK() and getConnection().
 */
package com.dranora.ortho.gui.preferences;

import com.dranora.dicomservices.DicomConnectionType;
import com.dranora.dicomservices.OVDicomConnection;
import com.dranora.dicomservices.OVDicomConnectionList;
import com.dranora.dicomservices.OVDicomServiceUtils;
import com.dranora.gui.OVColorFactory;
import com.dranora.gui.OVDialogs;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.gui.fields.NumberParser;
import com.dranora.gui.i18n.OVI18NLabel;
import com.dranora.gui.i18n.OVI18NRadioButton;
import com.dranora.gui.i18n.OVI18NTextField;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class DicomConnectionDetailsDialog extends OVDialogs
{
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle( "com.dranora.ortho.gui.preferences.ResBundle");

	private OVI18NTextField mNameField = new OVI18NTextField(25);
	private OVI18NTextField mIPAddressField = new OVI18NTextField(25);
	private OVI18NTextField mPortField = new OVI18NTextField(18);
	private OVI18NTextField mAETitleField = new OVI18NTextField(25);
	/**
	 * Only the buttons added to the ButtonGroup in intComponents are mutually exclusive, and the
	 * group depends on which connection types are available.
	 */
	private OVI18NRadioButton mSupportsLocal = new OVI18NRadioButton( mResBundle.getString("dolocal_field"));
	private OVI18NRadioButton mSupportsQuery = new OVI18NRadioButton( mResBundle.getString("doquery_field"));
	private OVI18NRadioButton mSupportsStore = new OVI18NRadioButton( mResBundle.getString("dostore_field"));
	private OVI18NRadioButton mSupportsQueryStore = new OVI18NRadioButton( mResBundle.getString("doquerystore_field"));

	/**
	 * Filled in once by intComponents in the same order as the form rows, and shown unchanged by
	 * showHelp.
	 */
	private StringBuffer mHelpMessage = new StringBuffer();
	/**
	 * Set to true only when doOKAction passes every check, so Cancel or closing the window leaves
	 * it false.
	 */
	private boolean mDetailsOK = false;
	private boolean mSupportLocalConnections;
	/**
	 * The NO_CONNECTION sentinel means a new connection is being made; intComponents compares
	 * against it by identity to decide whether to prefill the fields.
	 */
	private OVDicomConnection mConnection = OVDicomConnection.NO_CONNECTION;
	/**
	 * Read only by doOKAction, to reject a name already used by another connection.
	 */
	private OVDicomConnectionList mConnectList;

	/**
	 * One constraints object is shared by every row; its gridy is advanced after each row so rows
	 * stack downward.
	 */
	private GridBagLayout mGridBag = new GridBagLayout();
	private GridBagConstraints mGridConst = new GridBagConstraints();

	public DicomConnectionDetailsDialog(JDialog parent, OVDicomConnection connect,
			OVDicomConnectionList connectList ,
			boolean supportLocalConnections)
	{
		super(parent, true);
		mSupportLocalConnections = supportLocalConnections;
		mConnection = connect;
		mConnectList = connectList ;
		setTitle( mResBundle.getString("Connection_Details"));
		// Builds the form and shows the dialog, so it must run after the fields above have been
		// assigned.
		intComponents(parent);
	}

	public OVDicomConnection getConnection()
	{
		return mConnection;
	}

	public boolean detailsOK() {
		return mDetailsOK ;
	}

	/**
	 * Enables fields from the selected type. For example, with Store selected, store is true and
	 * all four fields are enabled. With Local selected, the IP field is disabled and set to
	 * localhost, so the IP check in doOKAction still passes.
	 */
	private void refreshFields()
	{
		boolean local = mSupportsLocal.isSelected() ;
		boolean query = mSupportsQuery.isSelected() || mSupportsQueryStore.isSelected() ;
		boolean store = mSupportsStore.isSelected() || mSupportsQueryStore.isSelected() ;

		setFieldEnablement( mNameField, local || query || store ) ;
		setFieldEnablement( mAETitleField, local || query || store ) ;
		setFieldEnablement( mPortField, local || query || store ) ;
		setFieldEnablement( mIPAddressField, query || store ) ;

		if (local)
		{
			mIPAddressField.setText("localhost");
		}
	}

	/**
	 * Counts the connection kinds on offer. For example, local support plus query/retrieve without
	 * network exports gives 2, so the user must choose and the type row is shown; with 1 (or 0) no
	 * choice is offered.
	 */
	private boolean needsTypeSetUp()
	{
		int types = 0 ;
		if(mSupportLocalConnections)
		{
			types++ ;
		}
		if(OVFeatureManager.doQueryRetrieve())
		{
			types++ ;
		}
		if (OVFeatureManager.doDicomNetworkExports())
		{
			types++ ;
		}
		return types > 1 ;
	}

	/**
	 * Also changes the background, so disabled fields look greyed out and not just read-only.
	 */
	private void setFieldEnablement(OVI18NTextField field, boolean enabled)
	{
		field.setEnabled(enabled);
		if (!enabled)
		{
			field.setBackground(OVColorFactory.getForegroundLighterColor());
		}
		else
		{
			field.setBackground(OVColorFactory.getBackgroundColor());
		}
	}

	private void intComponents(Component parent)
	{
		// Group membership follows the same feature checks used for the layout below. Only the
		// grouped buttons exclude each other.
		ButtonGroup buttonGroup = new ButtonGroup() ;

		if(mSupportLocalConnections)
		{
			buttonGroup.add(mSupportsLocal) ;
		}
		if(OVFeatureManager.doQueryRetrieve())
		{
			if (OVFeatureManager.doDicomNetworkExports())
			{
				// The combined query-and-store choice exists only when both features are on.
				buttonGroup.add(mSupportsQueryStore) ;	
			}
			buttonGroup.add( mSupportsQuery);
		}
		if (OVFeatureManager.doDicomNetworkExports())
		{
			buttonGroup.add(mSupportsStore) ;
		}


		// An existing connection prefills every field and selects the one radio button that
		// matches its type flags.
		if (mConnection != OVDicomConnection.NO_CONNECTION)
		{
			mNameField.setText(mConnection.getName());
			mIPAddressField.setText(mConnection.getIPAddress());
			mPortField.setText(NumberParser.asString(mConnection.getPort()));
			mAETitleField.setText(mConnection.getAETitle());
			boolean local = mConnection.getType().canDoLocal() ;
			boolean query = mConnection.getType().canBeQueried();
			boolean store = mConnection.getType().canDoStore();
			// Local wins over the other flags; query plus store maps to the combined button rather
			// than to either single one.
			if (local)
			{
				mSupportsLocal.setSelected(true);
			}
			else if (query && store)
			{
				mSupportsQueryStore.setSelected(true) ;
			}
			else if (query)
			{
				mSupportsQuery.setSelected(true);
			}
			else if (store)
			{
				mSupportsStore.setSelected(true);
			}
		}
		else if (!needsTypeSetUp())
		{
			if (mSupportLocalConnections)
			{
				mSupportsLocal.setSelected(true) ;
			}
			else if (OVFeatureManager.doQueryRetrieve())
			{
				mSupportsQuery.setSelected(true);
			}
			else
			{
				mSupportsStore.setSelected(true) ;
			}
		}

		JPanel mainPanel = new JPanel() ;
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));

		JPanel panel = new JPanel(mGridBag);

		// Starting constraints for the first row (gridy 0); addFieldPair and the type row change
		// only gridx and gridy.
		mGridConst.fill = GridBagConstraints.BOTH;
		mGridConst.anchor = GridBagConstraints.NORTHWEST;
		mGridConst.gridheight = 1;
		mGridConst.gridwidth = 1;
		mGridConst.gridx = 0;
		mGridConst.gridy = 0;
		mGridConst.ipadx = 3;
		mGridConst.ipady = 3;
		mGridConst.insets = new Insets(2, 2, 2, 2);

		// The type row sits at the top, so the field rows start one row lower when it is present.
		if (needsTypeSetUp())
		{
			JPanel allowCheckboxes = new JPanel();
			allowCheckboxes.setLayout(new BoxLayout(allowCheckboxes, BoxLayout.X_AXIS));
			mHelpMessage.append( mResBundle.getString("type_field")).append("\n") ;
			if (mSupportLocalConnections)
			{
				allowCheckboxes.add(mSupportsLocal) ;
				mSupportsLocal.addActionListener(new CheckboxListener(this));
				mHelpMessage.append( mResBundle.getString("dolocal_help") ).append("\n") ;
			}
			if (OVFeatureManager.doQueryRetrieve())
			{
				allowCheckboxes.add(mSupportsQuery) ;
				mSupportsQuery.addActionListener(new CheckboxListener(this));
				mHelpMessage.append( mResBundle.getString("doquery_help")).append("\n") ;
			}
			if (OVFeatureManager.doDicomNetworkExports())
			{
				allowCheckboxes.add(mSupportsStore) ;
				mSupportsStore.addActionListener(new CheckboxListener(this));
				mHelpMessage.append( mResBundle.getString("dostore_help")).append("\n") ;
				// The combined button is placed after Store and gets no help line of its own.
				if (OVFeatureManager.doQueryRetrieve())
				{
					allowCheckboxes.add(mSupportsQueryStore) ;
					mSupportsQueryStore.addActionListener(new CheckboxListener(this));
				}
			}
			mHelpMessage.append("\n") ;

			OVI18NLabel label = new OVI18NLabel( mResBundle.getString("type_field"));
			mGridConst.gridx = 0;
			mGridBag.setConstraints(label, mGridConst);
			panel.add(label);
			mGridConst.gridx = 1;
			mGridBag.setConstraints(allowCheckboxes, mGridConst);
			panel.add(allowCheckboxes);
			mGridConst.gridy++;
		}

		// Rows and help entries are added in the same order (name, AE title, port, IP), so the
		// help text follows the form.
		addFieldPair(panel, mResBundle.getString( "name_field" ), mNameField);
		mHelpMessage.append(mResBundle.getString( "name_title" )).append("\n") ;
		mHelpMessage.append(mResBundle.getString( "name_help" )).append("\n\n") ;

		addFieldPair(panel, mResBundle.getString("aetitle_field"), mAETitleField);
		mHelpMessage.append(mResBundle.getString( "aetitle_title" )).append("\n") ;
		mHelpMessage.append(mResBundle.getString( "aetitle_help" )).append("\n\n") ;

		addFieldPair(panel, mResBundle.getString("port_field"), mPortField);
		mHelpMessage.append(mResBundle.getString( "port_title" )).append("\n") ;
		mHelpMessage.append(mResBundle.getString( "port_help" )).append("\n\n") ;

		addFieldPair(panel, mResBundle.getString( "ipaddress_field" ), mIPAddressField);
		mHelpMessage.append(mResBundle.getString( "ipaddress_title" )).append("\n") ;
		mHelpMessage.append(mResBundle.getString( "ipaddress_help" )).append("\n\n") ;
		mHelpMessage.append("\n\n") ;

		JPanel buttonPanel = new JPanel() ;
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));

		JButton okButton = new JButton( mResBundle.getString( "OK" ));
		okButton.addActionListener( new OKAction(this) );
		buttonPanel.add(okButton) ;
		buttonPanel.add(Box.createHorizontalStrut(5));
		JButton cancelButton = new JButton( mResBundle.getString( "Cancel" ));
		cancelButton.addActionListener( new CancelAction(this) );
		buttonPanel.add(cancelButton) ;
		buttonPanel.add(Box.createHorizontalStrut(5));
		JButton helpButton = new JButton( mResBundle.getString( "Help" ));
		helpButton.addActionListener( new HelpAction(this) );
		buttonPanel.add(helpButton);

		mainPanel.add(panel);
		mainPanel.add(buttonPanel);
		setPanel(mainPanel);
		// Runs after layout so the enabled state matches the button selected above; for an edit
		// marked local this also overwrites the stored IP with localhost.
		refreshFields();
		Dimension size = mainPanel.getPreferredSize() ;
		// Pads the preferred size by 50 pixels in width and 100 in height.
		setSize(size.width + 50, size.height + 100);
		OVDialogFactory.setMiddleOfComponent(this, parent) ;
		this.setVisible(true);
	}

	/**
	 * Puts the label in column 0 and the field in column 1 on the current row, then moves gridy
	 * down one, so each call adds exactly one row.
	 */
	private void addFieldPair(JPanel panel, String name, JComponent field)
	{
		OVI18NLabel label = new OVI18NLabel(name);
		mGridConst.gridx = 0;
		mGridBag.setConstraints(label, mGridConst);
		panel.add(label);
		mGridConst.gridx = 1;
		mGridBag.setConstraints(field, mGridConst);
		panel.add(field);
		mGridConst.gridy++;
	}

	private void showHelp()
	{
		
		// Shows the text built by intComponents in a fixed 550 by 225 information box over the
		// parent.
		OVDialogFactory.showMessage(getParent(), mHelpMessage.toString(),  mResBundle.getString( "Help" ),
				OVDialogType.INFORMATION, 550, 225);
	}

	/**
	 * Checks run in order (name, IP, port, AE title), and each later check runs only while
	 * mDetailsOK is still true, so message holds the first failure found.
	 */
	private void doOKAction()
	{
		String message = "";
		mDetailsOK = true;
		String nameText = "" ;
		String ipAddressText = "";
		String portText = "" ;
		String aetitleText = "";
		int portNum = 0;

		if ( mNameField != null )
		{
			nameText = mNameField.getText().trim();
			if (nameText.length() < 1) 
			{
				message = mResBundle.getString("must_have_connection_name");
				mDetailsOK = false;
			}
			else if (!nameText.equalsIgnoreCase(mConnection.getName()))
			{
				for (OVDicomConnection connect : mConnectList.getConnections())
				{
					if (connect.getName().equalsIgnoreCase(nameText))
					{
						message =  mResBundle.getString("must_have_unique_name");
						mDetailsOK = false;
					}
				}
			}
		}

		if (mDetailsOK)
		{
			ipAddressText = mIPAddressField.getText().trim();
			if (ipAddressText.length() < 1)
			{
				message = mResBundle.getString("must_have_ip_address");
				mDetailsOK = false;
			}
		}

		if (mDetailsOK)
		{
			// Unlike the name and IP, the port text is not trimmed before parsing.
			portText = mPortField.getText();
			if (portText.length() < 1)
			{
				message = mResBundle.getString("must_have_port");
				mDetailsOK = false;
			}
			else
			{
				try
				{
					portNum = NumberParser.parseInteger(portText);
				}
				catch (ParseException ex)
				{
					// an unparsable port leaves portNum at 0 and is reported below
				}
				finally
				{
					// Runs whether parsing succeeded or threw, so "0", "-5" and unparsable text
					// all end with portNum below 1 and get the same message.
					if (portNum < 1)
					{
						message = mResBundle.getString("port_must_be_numeric");
						mDetailsOK = false;
					}
				}
			}
		}

		if (mDetailsOK)
		{
			aetitleText = mAETitleField.getText();
			if (aetitleText.length() < 1)
			{
				mDetailsOK = false;
				message = mResBundle.getString("must_have_aetitle");
			}
		}

		if (mDetailsOK)
		{
			// Type flags are worked out in the same way as in refreshFields, so the combined
			// button sets both query and store.
			boolean local = mSupportsLocal.isSelected() ;
			boolean query = mSupportsQuery.isSelected()  || mSupportsQueryStore.isSelected();
			boolean store = mSupportsStore.isSelected() || mSupportsQueryStore.isSelected();

			DicomConnectionType  type = new DicomConnectionType(local, query, store);
			// A new connection object is built rather than changing the one passed in; callers get
			// it through getConnection.
			mConnection = OVDicomServiceUtils.getOVDicomServices().createOVDicomConnection(nameText, ipAddressText, portNum, aetitleText, type ) ;
			close() ;
		}
		else
		{
			// On failure the dialog stays open with its fields as entered, so the user can correct
			// them and press OK again.
			OVDialogFactory.showMessage(getParent(), message,
					mResBundle.getString("Please_Try_again"),
					OVDialogType.ERROR);
		}
	}

	/**
	 * Reacts to any type radio button change by recomputing which fields are enabled.
	 */
	private static class CheckboxListener implements ActionListener
	{
		private DicomConnectionDetailsDialog mConnectionDetailsDialog;

		public CheckboxListener( DicomConnectionDetailsDialog connectionDetailsDialog )
		{
			mConnectionDetailsDialog = connectionDetailsDialog;
		}

		public void actionPerformed( ActionEvent e )
		{
			mConnectionDetailsDialog.refreshFields();
		}
	}

	/**
	 * Closes without validating, so mDetailsOK stays false and mConnection keeps its initial
	 * value.
	 */
	private static class CancelAction implements ActionListener
	{
		private DicomConnectionDetailsDialog mConnectionDetailsDialog;

		public CancelAction( DicomConnectionDetailsDialog connectionDetailsDialog )
		{
			mConnectionDetailsDialog = connectionDetailsDialog;
		}

		public void actionPerformed( ActionEvent evt )
		{
			mConnectionDetailsDialog.close() ;
		}
	}

	/**
	 * Routes the OK button to doOKAction, which decides whether the dialog closes.
	 */
	private static class OKAction implements ActionListener
	{
		private DicomConnectionDetailsDialog mConnectionDetailsDialog;

		public OKAction( DicomConnectionDetailsDialog connectionDetailsDialog )
		{
			mConnectionDetailsDialog = connectionDetailsDialog;
		}

		public void actionPerformed( ActionEvent evt )
		{
			mConnectionDetailsDialog.doOKAction();
		}
	}

	/**
	 * Routes the Help button to showHelp.
	 */
	private static class HelpAction implements ActionListener
	{
		private DicomConnectionDetailsDialog mConnectionDetailsDialog;

		public HelpAction( DicomConnectionDetailsDialog connectionDetailsDialog )
		{
			mConnectionDetailsDialog = connectionDetailsDialog;
		}

		public void actionPerformed( ActionEvent evt )
		{
			mConnectionDetailsDialog.showHelp();
		}
	}
}
