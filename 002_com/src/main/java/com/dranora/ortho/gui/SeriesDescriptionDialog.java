/*
 * Shows a dialog where the user names a series, reviews or edits its image and report series
 * numbers, and picks where the series is sent, then writes those choices back to the Series. The
 * constructor builds the form, fills the number fields and a time-stamped default description, and
 * installs the window handlers. Choosing a send-to option makes DestinationSelectAction refill the
 * transfer list, and choosing a transfer makes TransferSelectAction refill the scheduler case
 * list, so the three combo boxes form a chain. performOK validates the input, runs the selected
 * SaveOption, sets the exam name and closes; callers then read confirmed().
 */
package com.dranora.ortho.gui;

import com.dranora.env.i18n.DateFormatStyle;
import com.dranora.env.i18n.LocaleFactory;
import com.dranora.gui.OVBorderFactory;
import com.dranora.gui.OVDialogs;
import com.dranora.gui.OVFontFactory;
import com.dranora.gui.OVScrollPane;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.gui.fields.NumberParser;
import com.dranora.gui.i18n.OVI18NTextArea;
import com.dranora.gui.i18n.OVI18NTextField;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.env.Monitors;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.gui.saveoptions.SaveOption;
import com.dranora.ortho.gui.saveoptions.SaveOptionsCreator;
import com.dranora.ortho.gui.saveoptions.schedulerentryoptions.SchedulerEntryOption;
import com.dranora.ortho.gui.saveoptions.schedulerentryoptions.SchedulerNoEntryOption;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.series.Series;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.WindowConstants;

/**
 * The outcome is read through confirmed(); while the dialog is open all of its state lives in the
 * fields below.
 */
public class SeriesDescriptionDialog extends OVDialogs {
	
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle ("com.dranora.ortho.gui.ResBundle");
	
	/**
	 * Upper bound on the stored description length, extra text included; performOK cuts the user's
	 * text so that text plus extra text fits.
	 */
	private static final int MAX_SERIES_DESCRIPTION_CHARS = 64;
	
	private OVI18NTextField mSeriesDescriptionField;	
	private JTextField mImageSeriesNumberField;		
	private JTextField mReportSeriesNumberField;	
	private JComboBox mSendToField;
	private JComboBox mTransferToField;
	private JComboBox mSchedulerCaseField;
	private JTextArea mSchedulerNotes;
		
	private OVScrollPane mNotesScrollPane;
		
	private Series mSeries;
	/**
	 * Storage path of the series, used to build the save options and to decide whether the number
	 * rows are shown; shouldShowSeriesNum allows it to be null.
	 */
	RemoteResource mSeriesResource;	
	/**
	 * True only after performOK passes validation and the chosen SaveOption reports success; false
	 * after cancel or any failed OK.
	 */
	private boolean mConfirmed;
	
	/**
	 * When true both number fields are disabled so the proposed numbers cannot be edited.
	 */
	private boolean mFixedSeriesNum;
		
	/**
	 * Picks the committed rather than saved default description, and is passed to the save option
	 * lookup and the extra text lookup.
	 */
	private boolean mCommit;
	
	/**
	 * When true the series keeps its existing image and report numbers instead of being offered
	 * new ones.
	 */
	private boolean mSeriesNumReplaced;
	
	public SeriesDescriptionDialog (Series ser, boolean commit, boolean seriesNumReplaced) {
		
		super (OVDialogFactory.getCurrentFrame(),true);		

		mCommit = commit;
		mSeries = ser;
		mSeriesResource = mSeries.getSeriesPath();
		mSeriesNumReplaced = seriesNumReplaced;
		// Numbers are fixed when the series is replaced, when the API already supplies a new image
		// number (any value other than -1), or when the numbering strategy is None.
		mFixedSeriesNum = seriesNumReplaced || (Environment.getAPI().getNewImageSeriesNumber() != -1)
				|| (OVFeatureManager.getSeriesNumberStrategy ().equalsIgnoreCase ("None"));	
		
		// Order matters: initComponents creates the text fields, so the setters below would hit
		// null fields if they ran first.
		initComponents();
		setImageSeriesNumber();	
		setReportSeriesNumber();
		
		setSeriesDescription();
		setupWindowHandlers();
		// Selecting the whole default description lets the user replace it just by typing.
		mSeriesDescriptionField.transferFocus();
		mSeriesDescriptionField.setSelectionStart(0);
		mSeriesDescriptionField.setSelectionEnd(mSeriesDescriptionField.getText().length());
		
	}
	
	public boolean confirmed() {
		return mConfirmed;
	}
	
	/**
	 * Proposes an image number: the current one for a replaced series, else the API's new number,
	 * else the current one plus one. Example: the API returns -1 and the series has 4, so the
	 * field shows 5. A result of 0 or less becomes the configured high number under the High
	 * strategy and otherwise stays as it is.
	 */
	private void setImageSeriesNumber() {

		int serNum = -1;
		
		if (mSeriesNumReplaced) {
			serNum = mSeries.getImageSeriesNumber();
		} else {
			
			serNum = Environment.getAPI().getNewImageSeriesNumber();
			if (serNum < 0) {
				serNum = mSeries.getImageSeriesNumber() + 1;
			}
		}


		if (serNum <= 0) {
			if (OVFeatureManager.getSeriesNumberStrategy ().equalsIgnoreCase ("High")) {
				serNum = OVFeatureManager.getSeriesHighNumber();
			}
		}
		
		Integer serNumInt = new Integer(serNum);
		mImageSeriesNumberField.setText(serNumInt.toString());
	}
	
	private void setReportSeriesNumber() {

		// Like the image number, a replaced series keeps its number; otherwise a new one is proposed.
		int serNum = Environment.getAPI().getNewReportSeriesNumber();		
		// Unlike setImageSeriesNumber, the API is queried even for a replaced series, and its
		// answer is then dropped. Example: not replaced, the API returns -1 and the series has 0,
		// giving 1.
		if (mSeriesNumReplaced) {
			serNum = mSeries.getReportSeriesNumber();
		} else if (serNum < 0) {
			serNum = mSeries.getReportSeriesNumber() + 1;
		}
		
		// Example: a series with report number -1 gives 0 here, which under the High strategy
		// becomes getSeriesHighNumber().
		if (serNum <= 0) {
			if (OVFeatureManager.getSeriesNumberStrategy ().equalsIgnoreCase ("High")) {
				serNum = OVFeatureManager.getSeriesHighNumber();
			}
		}
		
		Integer serNumInt = new Integer(serNum);
		mReportSeriesNumberField.setText(serNumInt.toString());
	}

	
	/**
	 * Builds the default text, then ": ", then the current date and time in the medium style of
	 * the language locale.
	 */
	private void setSeriesDescription() {
		String seriesDescription = getDefaultDescriptionText();
		
		Date now = new Date ();
		DateFormat med = LocaleFactory.getLanguageInstance().getDateTimeInstance(DateFormatStyle.MEDIUM, DateFormatStyle.MEDIUM);
		seriesDescription += ": " + med.format(now);
		
		mSeriesDescriptionField.setText(seriesDescription);
	}

	
	/**
	 * Places the form rows above the OK/Cancel bar, sizes the dialog to the panel's preferred size
	 * plus 50 pixels each way, then centres it.
	 */
	private void initComponents() {
	
		JPanel panel = new JPanel ();
		
		panel.setLayout (new BorderLayout());
		panel.setBorder (OVBorderFactory.createTitledBorder (mResBundle.getString ("Series_dialog_title")));
		panel.add (createTopContainer(), BorderLayout.CENTER);				
		panel.add (createBottomContainer(), BorderLayout.SOUTH);
		setPanel (panel);
		
		Dimension size = panel.getPreferredSize ();
		setSize(size.width + 50, size.height + 50);
		
		// center the dialog on the DranoRa monitor

		int x = 0;
		int y = 0;

		Rectangle winRect = Monitors.getDranoRaMonitorBounds();
		// Centers on the DranoRa monitor. For example, a monitor at x=1920, 1920 wide, and a 600
		// wide dialog gives x = 1920 + 660 = 2580.
		x = winRect.x + ((winRect.width - this.getWidth()) / 2);
		y = winRect.y + ((winRect.height - this.getHeight()) / 2);

		setLocation(x, y);
	}

	/**
	 * Lays out the description, number and destination rows on one GridBagLayout. Both builders
	 * share and overwrite a single constraints object; this works because setConstraints stores a
	 * copy, so each component's cell values must be set before its own setConstraints call.
	 */
	private Container createTopContainer() {
		
		JPanel buttonPanel = new JPanel();
		
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints gridBagConst = new GridBagConstraints();
		
		buttonPanel.setLayout (gridbag);
		// These fill, anchor, padding and inset values are never changed afterwards, so they apply
		// to every cell in the grid.
		gridBagConst.fill = GridBagConstraints.HORIZONTAL;
		gridBagConst.anchor = GridBagConstraints.NORTHWEST;
		gridBagConst.ipady = 3;
		gridBagConst.ipadx = 3;
		gridBagConst.insets = new Insets(2, 2, 2, 2);
			
		createSeriesOptions(buttonPanel, gridbag, gridBagConst);
		createDestinationOptions(buttonPanel, gridbag, gridBagConst);
		
		pack();
		return buttonPanel;
	}
	
	/**
	 * Builds rows 0 to 2. In any of the three text fields, Enter runs performOK and Escape runs
	 * performCancel, both on key release.
	 */
	private void createSeriesOptions(JPanel buttonPanel, GridBagLayout gridbag, GridBagConstraints gridBagConst) {
		
		KeyAdapter enterKeyAdapter = new KeyAdapter() {
			public void keyReleased(KeyEvent e) {		
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					performOK();
				}
				else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					performCancel();
				}
			}
		};
		
		gridBagConst.gridx = 0;
		gridBagConst.gridy = 0;
		gridBagConst.gridwidth = 1;
		gridBagConst.weightx = 0.0;				
		JLabel SeriesLabel = new JLabel();
		gridbag.setConstraints (SeriesLabel, gridBagConst);
		SeriesLabel.setFont(OVFontFactory.STANDARD_BOLD_FONT.getFont());
		SeriesLabel.setText(mResBundle.getString ("Series_Description_Text"));
		SeriesLabel.setCursor(new Cursor(Cursor.TEXT_CURSOR));	
		buttonPanel.add(SeriesLabel); 
		
		gridBagConst.gridx = 1;
		gridBagConst.gridy = 0;
		gridBagConst.gridwidth = 2;
		gridBagConst.weightx = 0.0;				
		mSeriesDescriptionField = new OVI18NTextField();
		gridbag.setConstraints (mSeriesDescriptionField, gridBagConst);
		// Only the width is forced; the height stays the field's own preferred height.
		mSeriesDescriptionField.setPreferredSize(new HDimension(350, (int)mSeriesDescriptionField.getPreferredSize().getHeight()));
		mSeriesDescriptionField.setToolTipText(mResBundle.getString ("Enter_Series_Description"));
		mSeriesDescriptionField.setCursor(new Cursor(Cursor.TEXT_CURSOR));
		mSeriesDescriptionField.setFontType(OVFontFactory.STANDARD_BOLD_FONT, OVFontFactory.BIG_BOLD_FONT);	
		mSeriesDescriptionField.addKeyListener (enterKeyAdapter);
		buttonPanel.add(mSeriesDescriptionField); 
		
		gridBagConst.gridx = 0;
		gridBagConst.gridy = 1;
		gridBagConst.gridwidth = 1;
		gridBagConst.weightx = 0.0;				
		JLabel imageSeriesNumLabel = new JLabel();
		gridbag.setConstraints (imageSeriesNumLabel, gridBagConst);
		imageSeriesNumLabel.setFont(OVFontFactory.STANDARD_BOLD_FONT.getFont());
		imageSeriesNumLabel.setText(mResBundle.getString ("Image_Series_Number_Text"));
		imageSeriesNumLabel.setCursor(new Cursor(Cursor.TEXT_CURSOR));		
		
		gridBagConst.gridx = 1;
		gridBagConst.gridy = 1;
		gridBagConst.gridwidth = 2;
		// weightx 1.0 on the number fields gives them, not the label column, the extra width.
		gridBagConst.weightx = 1.0;				
		mImageSeriesNumberField = new JTextField();
		gridbag.setConstraints (mImageSeriesNumberField, gridBagConst);
		mImageSeriesNumberField.setFont(OVFontFactory.STANDARD_BOLD_FONT.getFont());
		mImageSeriesNumberField.setPreferredSize(new HDimension(150, (int)mImageSeriesNumberField.getPreferredSize().getHeight()));
		mImageSeriesNumberField.setToolTipText(mResBundle.getString ("Enter_Series_Number"));
		mImageSeriesNumberField.setCursor(new Cursor(Cursor.TEXT_CURSOR));
		mImageSeriesNumberField.addKeyListener(enterKeyAdapter);
		
		gridBagConst.gridx = 0;
		gridBagConst.gridy = 2;
		gridBagConst.gridwidth = 1;
		gridBagConst.weightx = 0.0;				
		JLabel reportSeriesNumLabel = new JLabel();
		gridbag.setConstraints (reportSeriesNumLabel, gridBagConst);
		reportSeriesNumLabel.setFont(OVFontFactory.STANDARD_BOLD_FONT.getFont());
		reportSeriesNumLabel.setText(mResBundle.getString ("Report_Series_Number_Text"));
		reportSeriesNumLabel.setCursor(new Cursor(Cursor.TEXT_CURSOR));		
			
		gridBagConst.gridx = 1;
		gridBagConst.gridy = 2;
		gridBagConst.gridwidth = 2;
		gridBagConst.weightx = 1.0;				
		mReportSeriesNumberField = new JTextField();
		gridbag.setConstraints (mReportSeriesNumberField, gridBagConst);
		mReportSeriesNumberField.setFont(OVFontFactory.STANDARD_BOLD_FONT.getFont());
		mReportSeriesNumberField.setPreferredSize(new HDimension(150, (int)mReportSeriesNumberField.getPreferredSize().getHeight()));
		mReportSeriesNumberField.setToolTipText(mResBundle.getString ("Enter_Series_Number"));
		mReportSeriesNumberField.setCursor(new Cursor(Cursor.TEXT_CURSOR));
		mReportSeriesNumberField.addKeyListener(enterKeyAdapter);
		
		// The fields are disabled rather than hidden, so fixed numbers still show and performOK
		// still reads them.
		if (mFixedSeriesNum) {
			mImageSeriesNumberField.setEnabled(false);
			mReportSeriesNumberField.setEnabled(false);
		}
		
		// The number labels and fields are always built and filled but only added when there is
		// something to number; performOK reads the field text whether or not it was added.
		if (shouldShowSeriesNum()) {
			buttonPanel.add(imageSeriesNumLabel);
			buttonPanel.add(mImageSeriesNumberField);

			// With forced single series the report row is left out, and performOK copies the image
			// number into the report number.
			if (!OVFeatureManager.getForceSingleSeries()) {
				buttonPanel.add(reportSeriesNumLabel);
				buttonPanel.add(mReportSeriesNumberField);
			}
		}
	}
	
	/**
	 * Builds row 3 from the save options for this path and commit mode, and adds the scheduler
	 * rows only when at least one option is a scheduler. With no save options none of these
	 * components are added and performOK skips the send step.
	 */
	private void createDestinationOptions(JPanel buttonPanel, GridBagLayout gridbag, GridBagConstraints gridBagConst) {
		
		boolean hasSchedulerOptions = false;

		gridBagConst.gridx = 0;
		gridBagConst.gridy = 3;
		gridBagConst.gridwidth = 1;
		gridBagConst.weightx = 0.0;				
		JLabel sendToLabel = new JLabel();
		gridbag.setConstraints (sendToLabel, gridBagConst);
		sendToLabel.setFont(OVFontFactory.STANDARD_BOLD_FONT.getFont());
		sendToLabel.setText(mResBundle.getString ("Send_to_Text"));
		sendToLabel.setCursor(new Cursor(Cursor.TEXT_CURSOR));	
		
		mSendToField = new JComboBox<>();
		mTransferToField = new JComboBox<>();
		mSchedulerCaseField = new JComboBox<>();
		// The notes area and scroll pane are created even when no scheduler rows follow, because
		// both selection listeners enable and disable the scroll pane unconditionally.
		mSchedulerNotes = new OVI18NTextArea(3,20);
		JPanel notesPanel = new JPanel();
		notesPanel.setLayout(new BorderLayout());
		
		mNotesScrollPane = new OVScrollPane(notesPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
					ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// The text area itself goes into notesPanel later, in createSchedulerOptions.
		notesPanel.setEnabled(false);
			
		List saveOptions = SaveOptionsCreator.getSaveOptions(mSeriesResource, mCommit);
		Iterator it = saveOptions.iterator();
		while (it.hasNext()) {
			 SaveOption option = (SaveOption) it.next();
			 mSendToField.addItem(option);
			 if (option.isScheduler()) {
				 hasSchedulerOptions = true;
			 }
		}
				
		if (mSendToField.getItemCount() > 0) {
			
			// add the send to destination
			
			gridBagConst.gridx = 1;
			gridBagConst.gridy = 3;
			gridBagConst.gridwidth = 1;
			gridBagConst.weightx = 1.0;				
			gridbag.setConstraints (mSendToField, gridBagConst);
			mSendToField.setFont(OVFontFactory.STANDARD_BOLD_FONT.getFont());
			// The combo heights borrow the report number field's preferred height so that all rows
			// line up.
			mSendToField.setPreferredSize(new HDimension (150, (int)mReportSeriesNumberField.getPreferredSize().getHeight()));
			mSendToField.setToolTipText(mResBundle.getString ("Select_destination"));
			mSendToField.addActionListener (new DestinationSelectAction(this));
			
			// add the transfer to inbasket option
			
			gridBagConst.gridx = 2;
			gridBagConst.gridy = 3;
			gridBagConst.gridwidth = 1;
			// weightx 2.0 gives the transfer combo twice the send-to combo's share of extra width.
			gridBagConst.weightx = 2.0;				
			gridbag.setConstraints (mTransferToField, gridBagConst);
			mTransferToField.setFont(OVFontFactory.STANDARD_BOLD_FONT.getFont());
			mTransferToField.setPreferredSize(new HDimension(250, (int)mReportSeriesNumberField.getPreferredSize().getHeight()));
			mTransferToField.setToolTipText(mResBundle.getString ("Select_destination"));
			// Placeholder item; DestinationSelectAction replaces it when the send-to selection
			// below fires.
			mTransferToField.addItem(mResBundle.getString("Store_to_Inbasket"));
			
			mTransferToField.setSelectedIndex(0);
			mTransferToField.addActionListener(new TransferSelectAction(this));
			// setSelectedIndex fires an action event even when index 0 is already selected, so
			// DestinationSelectAction runs here. It replaces the placeholder transfer item with
			// the first option's transfer list, which in turn fills the scheduler case list. The
			// listeners are added only after the items, so the adds above fire nothing.
			mSendToField.setSelectedIndex(0);
			// Add order does not affect placement, because each component already carries its own
			// grid cell.
			buttonPanel.add(mTransferToField);
			buttonPanel.add(sendToLabel);
			buttonPanel.add(mSendToField); 
			
			if (hasSchedulerOptions) {
				createSchedulerOptions(buttonPanel, notesPanel, gridbag, gridBagConst);
			}		
		} 
	}								

	/**
	 * Adds row 4 with the scheduler case combo and, from row 5, the notes area spanning four rows.
	 * The combo's items come from TransferSelectAction, not from this method.
	 */
	private void createSchedulerOptions(JPanel buttonPanel, JPanel notesPanel, GridBagLayout gridbag, GridBagConstraints gridBagConst) {
		
		// add the scheduler case selection
		
		gridBagConst.gridx = 0;
		gridBagConst.gridy = 4;
		gridBagConst.gridwidth = 1;
		gridBagConst.weightx = 0.0;				
		JLabel schedulerCaseLabel = new JLabel();
		gridbag.setConstraints (schedulerCaseLabel, gridBagConst);
		schedulerCaseLabel.setFont(OVFontFactory.STANDARD_BOLD_FONT.getFont());
		schedulerCaseLabel.setText(mResBundle.getString ("Scheduler_record"));
		schedulerCaseLabel.setCursor(new Cursor(Cursor.TEXT_CURSOR));
				
		gridBagConst.gridx = 1;
		gridBagConst.gridy = 4;
		gridBagConst.gridwidth = 2;
		gridBagConst.weightx = 2.0;				
		gridbag.setConstraints (mSchedulerCaseField, gridBagConst);
		mSchedulerCaseField.setFont(OVFontFactory.STANDARD_BOLD_FONT.getFont());
		mSchedulerCaseField.setPreferredSize(new HDimension(250, (int)mReportSeriesNumberField.getPreferredSize().getHeight()));
		mSchedulerCaseField.setToolTipText(mResBundle.getString ("Select_case"));	
		
		// add the scheduler note
		
		gridBagConst.gridx = 0;
		gridBagConst.gridy = 5;
		gridBagConst.gridwidth = 1;
		gridBagConst.weightx = 0.0;				
		JLabel schedulerNoteLabel = new JLabel();
		gridbag.setConstraints (schedulerNoteLabel, gridBagConst);
		schedulerNoteLabel.setFont(OVFontFactory.STANDARD_BOLD_FONT.getFont());
		schedulerNoteLabel.setText(mResBundle.getString ("Scheduler_Note"));
		schedulerNoteLabel.setCursor(new Cursor(Cursor.TEXT_CURSOR));
		
		gridBagConst.gridx = 1;
		gridBagConst.gridy = 5;
		gridBagConst.gridwidth = 2;
		// gridheight stays 4 in the shared constraints, which is harmless only because no
		// component is placed after this one.
		gridBagConst.gridheight = 4;
		gridBagConst.weightx = 0.0;
		mNotesScrollPane.setPreferredSize(new HDimension(200, 40));
		gridbag.setConstraints (mNotesScrollPane, gridBagConst);
		mSchedulerNotes.setEditable(true);
		mSchedulerNotes.setWrapStyleWord(true);
		mSchedulerNotes.setLineWrap(true);
		mSchedulerNotes.setBorder(OVBorderFactory.createLineBorder());
		
		buttonPanel.add(schedulerCaseLabel);
		buttonPanel.add(mSchedulerCaseField);
		buttonPanel.add(schedulerNoteLabel);
		buttonPanel.add(mNotesScrollPane);
		notesPanel.add(mSchedulerNotes);
	}
	
	/**
	 * Picks one of four resource texts from commit mode and the short-description setting;
	 * performOK also uses it to avoid prepending the prefix twice.
	 */
	private String getDefaultDescriptionText() {
		
		String seriesDescription;
		if (mCommit) {
			seriesDescription = mResBundle.getString ("Committed_record");
			if (OVFeatureManager.useShortDefaultSeriesDescription()) {
				seriesDescription = mResBundle.getString ("Committed_record_short");
			}
		} else {
			seriesDescription = mResBundle.getString ("Saved_record");
			if (OVFeatureManager.useShortDefaultSeriesDescription()) {
				seriesDescription = mResBundle.getString ("Saved_record_short");
			}
		}
		
		return seriesDescription;
	}

	
	/**
	 * True only when the numbering strategy is not None, the path is known, and hasDcmImage or
	 * hasDcmReport is true for it.
	 */
	private boolean shouldShowSeriesNum () {
		
		boolean shouldShow = false;
		
		if (!OVFeatureManager.getSeriesNumberStrategy ().equalsIgnoreCase ("None")) {
			
			if (mSeriesResource != null) {
				if (mSeriesResource.hasDcmImage() || mSeriesResource.hasDcmReport()) {
					shouldShow = true;
				}
			}	
		}
		
		return shouldShow;
	}

	/**
	 * Builds the OK and Cancel buttons; OK is also the root pane's default button.
	 */
	private Container createBottomContainer () {

		JPanel buttonPanel = new JPanel ();
		buttonPanel.setLayout (new FlowLayout ());
		
		ActionListener okAction = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				performOK();
			}
		};

		// Both buttons pass bold as false, so the bold branch of addButton is not taken; OK gets
		// its small bold font just below.
		JButton okButton  = addButton(mResBundle.getString ("OK"), okAction, false);		
		
		ActionListener cancelAction = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				performCancel();
			}
		};

		JButton closeButton = addButton(mResBundle.getString ("Cancel"), cancelAction, false);

		
		buttonPanel.add (okButton);
        okButton.setFont(OVFontFactory.SMALL_BOLD_FONT.getFont());
		getRootPane().setDefaultButton(okButton);
		buttonPanel.add (closeButton);
		
		return buttonPanel;
	}    
	
	/**
	 * Creates a button with the given already-localised text and listener, in the standard bold
	 * font only when bold is true.
	 */
	private static JButton addButton (String buttonTextI18N, ActionListener listener, boolean bold) {
		
		JButton button = new JButton();

		button.setText(buttonTextI18N);
		if (bold) {
			button.setFont(OVFontFactory.STANDARD_BOLD_FONT.getFont());
		}
		button.addActionListener (listener);
		
		return button;
	}
	

	// method called to setup window closing handler
	private void setupWindowHandlers () {
		// With DO_NOTHING_ON_CLOSE the window's close button does nothing on its own; only the
		// windowClosing handler's close() runs, and mConfirmed is left untouched.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowListener() {
			public void windowActivated(WindowEvent e) {
			}
			public void windowDeactivated(WindowEvent e) {
			}
			public void windowIconified(WindowEvent e) {
			}
			public void windowDeiconified(WindowEvent e) {
			}
			public void windowOpened(WindowEvent e) {
			}
			public void windowClosed(WindowEvent e) {
			}
			
			public void windowClosing(WindowEvent e) {
				close();
			}
		});
	}		
	
	/**
	 * Checks and applies the choices in order: description present, series numbers, send option,
	 * then description length. A failure at any step leaves the dialog open with mConfirmed false.
	 */
	private void performOK () {
		
		String errorMessage = null;

		String seriesDesc = mSeriesDescriptionField.getText ();
		
		if ((seriesDesc != null) && (seriesDesc.length () > 0)) {
			
			// Set first so that each later step can veto it by setting it back to false.
			mConfirmed = true;
				
			if (!OVFeatureManager.getSeriesNumberStrategy ().equalsIgnoreCase ("None")) {
				
				int imageSerNum = -1;
				int reportSerNum = -1;
				
				// A ParseException is swallowed, so the affected numbers stay -1 and the check
				// below reports the error. Example: "12a" in the image field leaves both numbers
				// at -1.
				try {
					imageSerNum = NumberParser.parseInteger (mImageSeriesNumberField.getText ());
					if (OVFeatureManager.getForceSingleSeries()) {
						reportSerNum = imageSerNum;
					} else {
						reportSerNum = NumberParser.parseInteger (mReportSeriesNumberField.getText ());
					}
				} catch (ParseException ex) {
				}
				
				// Zero is accepted; only negative values are rejected, including the -1 left by a
				// failed parse.
				if ((imageSerNum < 0) || (reportSerNum < 0)) {
					// bad series numbers
					String msg = mResBundle.getString ("Series_num_not_int");
					OVDialogFactory.showMessage(this, msg, OVDialogType.ERROR);		
					mConfirmed = false;
				} else {
					// The numbers are written to the series before the send option runs, so they
					// stay set even if that option then fails.
					mSeries.setImageSeriesNumber(imageSerNum);
					mSeries.setReportSeriesNumber(reportSerNum);
				}
			}
			
			if (mConfirmed && (mSendToField.getItemCount() > 0)) {
				
				// now retrieve the options from the selection
				
				SaveOption sendOption = (SaveOption) mSendToField.getSelectedItem();
				// The transfer combo holds only strings, and TransferSelectAction fills the
				// scheduler combo only with SchedulerEntryOption values, using a
				// SchedulerNoEntryOption when there are none.
				String transferItem = (String)mTransferToField.getSelectedItem();
				SchedulerEntryOption schedulerItem = (SchedulerEntryOption)mSchedulerCaseField.getSelectedItem();
				
				// The option's own result decides the outcome; false keeps the dialog open and the
				// description is not written.
				mConfirmed = sendOption.perform(transferItem, schedulerItem, mSeries, mSchedulerNotes.getText());
			}
			
			if (mConfirmed) {
				
				// we can't have too long a description so check and trim it if necessary
				
				if (OVFeatureManager.prependDefaultSeriesDescriptionText() && !(seriesDesc.startsWith (getDefaultDescriptionText()))) {
					// Example: with prepending on and the text "Bite", the stored description
					// becomes the default text, then ": ", then "Bite"; text that already starts
					// with the default text is left as it is.
					seriesDesc = getDefaultDescriptionText() + ": " + seriesDesc;
				}

				String extraText = OVFeatureManager.getSeriesDescriptionExtraText (mCommit);
				// Example: a 70-character description with 10 characters of extra text is cut to
				// 54, and appending the extra text makes exactly 64.
				if (seriesDesc.length() + extraText.length() > MAX_SERIES_DESCRIPTION_CHARS) {
					seriesDesc = seriesDesc.substring(0, MAX_SERIES_DESCRIPTION_CHARS - extraText.length());
				}

				seriesDesc += extraText;

				mSeries.setExamName(seriesDesc);

				close();
			} 
			
		} else {
			
			// the series description is empty
			
			String msg = mResBundle.getString ("Series_description_empty");
			OVDialogFactory.showMessage(this, msg, OVDialogType.ERROR);		
		}
	}
	
	/**
	 * Used by the Cancel button and by Escape; clears mConfirmed before closing.
	 */
	private void performCancel () {
		mConfirmed = false;
		close ();
	}
	
	/**
	 * Listener on the send-to combo that rebuilds the transfer list for the chosen SaveOption. It
	 * clears and disables the scheduler list and notes, leaving TransferSelectAction to rebuild
	 * them when the transfer selection fires.
	 */
	private static class DestinationSelectAction implements ActionListener {
		
		private SeriesDescriptionDialog mParentSeriesDescriptionDialog;
		
		public DestinationSelectAction(SeriesDescriptionDialog seriesDescriptionDialog) {
			mParentSeriesDescriptionDialog = seriesDescriptionDialog;
		}
		
		public void actionPerformed (ActionEvent evt) {
			
			SaveOption saveOption = (SaveOption)mParentSeriesDescriptionDialog.mSendToField.getSelectedItem();
			
			mParentSeriesDescriptionDialog.mTransferToField.removeAllItems();
			mParentSeriesDescriptionDialog.mSchedulerCaseField.removeAllItems();
			mParentSeriesDescriptionDialog.mSchedulerCaseField.setEnabled(false);
			mParentSeriesDescriptionDialog.mNotesScrollPane.setEnabled(false);
			
			List transferOptions = saveOption.getTransferOptions();
			Iterator it = transferOptions.iterator();
			while(it.hasNext()) {
				mParentSeriesDescriptionDialog.mTransferToField.addItem((String)it.next());
			}
			
			// An empty transfer list gets a disabled placeholder so the combo is never empty;
			// performOK then passes that placeholder text as the transfer item.
			if (mParentSeriesDescriptionDialog.mTransferToField.getItemCount() == 0) {
				mParentSeriesDescriptionDialog.mTransferToField.addItem(mResBundle.getString("No_transfers_available"));
				mParentSeriesDescriptionDialog.mTransferToField.setEnabled(false);
			} else {
				mParentSeriesDescriptionDialog.mTransferToField.setEnabled(true);
				// A default that is not in the list is not selected, because a non-editable
				// JComboBox ignores setSelectedItem for items it does not hold.
				String defaultItem = saveOption.getDefaultTransferOption();
				if (defaultItem != null) {
					mParentSeriesDescriptionDialog.mTransferToField.setSelectedItem(defaultItem);
				}
			}
		}
	}
	
	/**
	 * Listener on the transfer combo that rebuilds the scheduler case list for the chosen send
	 * option and transfer. It enables the case combo and the notes only when real cases exist.
	 */
	private static class TransferSelectAction implements ActionListener {
		
		private SeriesDescriptionDialog mParentSeriesDescriptionDialog;
		
		public TransferSelectAction(SeriesDescriptionDialog seriesDescriptionDialog) {
			mParentSeriesDescriptionDialog = seriesDescriptionDialog;
		}
		
		public void actionPerformed (ActionEvent evt) {
			
			SaveOption saveOption = (SaveOption)mParentSeriesDescriptionDialog.mSendToField.getSelectedItem();
			String transferItem = (String)mParentSeriesDescriptionDialog.mTransferToField.getSelectedItem();
			
			mParentSeriesDescriptionDialog.mSchedulerCaseField.removeAllItems();				
			mParentSeriesDescriptionDialog.mSchedulerCaseField.setEnabled(false);
			mParentSeriesDescriptionDialog.mNotesScrollPane.setEnabled(false);
				
			// Any failure while fetching cases is shown as an error dialog with the exception
			// text, and the list then falls through to the empty case below.
			try {
				
				// The selection is null while the transfer list is being cleared; the lookup is
				// then skipped and only the fallback entry is added.
				if (transferItem != null) {
					
					List schedulerCaseOptions = saveOption.getSchedulerCaseOptions(transferItem);
				
					Iterator it = schedulerCaseOptions.iterator();
					while(it.hasNext()) {
						mParentSeriesDescriptionDialog.mSchedulerCaseField.addItem((SchedulerEntryOption)it.next());
					}
				}
			} catch (Exception ex) {
				OVDialogFactory.showMessage(mParentSeriesDescriptionDialog, ex.toString(), OVDialogType.ERROR);
			}
			
			// The fallback SchedulerNoEntryOption keeps the combo non-empty, so performOK always
			// has an entry to pass to the send option.
			if (mParentSeriesDescriptionDialog.mSchedulerCaseField.getItemCount() == 0) {
				mParentSeriesDescriptionDialog.mSchedulerCaseField.addItem(new SchedulerNoEntryOption());
				mParentSeriesDescriptionDialog.mSchedulerCaseField.setEnabled(false);
				mParentSeriesDescriptionDialog.mNotesScrollPane.setEnabled(false);
			} else {			
				mParentSeriesDescriptionDialog.mSchedulerCaseField.setEnabled(true);
				mParentSeriesDescriptionDialog.mNotesScrollPane.setEnabled(true);
				// As with transfers, a default that is missing from the list leaves the current
				// selection in place.
				SchedulerEntryOption defaultItem = saveOption.getDefaultSchedulerCaseOption(transferItem);
				if (defaultItem != null) {
					mParentSeriesDescriptionDialog.mSchedulerCaseField.setSelectedItem(defaultItem);
				}
			}
		}
	}	
}
