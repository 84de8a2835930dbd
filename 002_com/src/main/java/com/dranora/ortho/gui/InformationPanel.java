package com.dranora.ortho.gui;

import com.pellarix.swing.button.MTLIconButton;
import com.pellarix.swing.panel.verticalflow.MTLVerticalFlowPanel;
import com.dranora.env.i18n.DateFormatStyle;
import com.dranora.env.i18n.LocaleFactory;
import com.dranora.examstorage.dicom.DicomLibrary;
import com.dranora.gui.OVBorderFactory;
import com.dranora.gui.OVFontFactory;
import com.dranora.gui.OVScrollPane;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.gui.i18n.OVI18NLabel;
import com.dranora.gui.i18n.OVI18NTextArea;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVImageResourceBundle;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.statusbar.StatusBarPopupPanel;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.series.PatientDetails;
import com.dranora.util.dicomchecker.DicomCheckerFile;
import com.dranora.util.dicomchecker.DicomCheckerFilePixelMed;
import com.dranora.util.dicomchecker.DicomCheckerFilePukkaj;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The main panel that is inserted into the info panel popup
 */
public class InformationPanel extends StatusBarPopupPanel {
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.ResBundle");
	private static final OVImageResourceBundle mImgBundle = OVImageResourceBundle.getBundle("com.dranora.ortho.gui.ResImages");
	private static final int ICON_BORDER = 2;
	private static final int ICONSIZE = 16;
	private static final Icon PREVIOUS_ICON = mImgBundle.getIcon("<_Previous_Icon", ICONSIZE);
	private static final Icon NEXT_ICON = mImgBundle.getIcon(">_Next_Icon", ICONSIZE);

	/**
	 * The patient object. May be null if there is no active patient.
	 */
	private PatientDetails mPatient;

	/**
	 * All of the network resources that are being displayed. May be empty, not null.
	 */
	private List<RemoteResource> mResources = new ArrayList<RemoteResource>();

	/**
	 * If we are allowed to edit the patient details.
	 */
	private boolean mPatientEditable;

	private MTLIconButton mPreviousButton;
	private MTLIconButton mNextButton;
	/**
	 * The page number that we are on presently. This is 0 based, with 0 = information about this app (PatientDetails)
	 * and 1,2,...,n is information about remote resources.
	 */
	private int mPageNumber = 0;


	/**
	 * Both navigation buttons are built once and reused: every setPage call removes all buttons
	 * and adds these two back after any page-specific ones.
	 */
	public InformationPanel() {
		mPreviousButton = new MTLIconButton(PREVIOUS_ICON, "<", ICON_BORDER, getBackground());
		mPreviousButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setPage(getCurrentPage() - 1);
			}
		});
		mNextButton = new MTLIconButton(NEXT_ICON, ">", ICON_BORDER, getBackground());
		mNextButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setPage(getCurrentPage() + 1);
			}
		});
	}

	/**
	 * Returns null when the top-level ancestor is not a JFrame, for example while the panel is not
	 * yet in a window.
	 */
	private JFrame getParentFrame() {
		Component root = SwingUtilities.getRoot(InformationPanel.this);
		JFrame r = null;
		if (root instanceof JFrame) {
			r = (JFrame) root;
		}
		return r;
	}

	/**
	 * Returns true if we have any information that we can display.
	 */
	public boolean hasInformation() {
		return mPatient != null || mResources.size() > 0;
	}

	/**
	 * The patient that we display the information about.
	 *
	 * @param patient         The patient whose information we are displaying. May be null.
	 * @param detailsEditable If we are allowed to edit any of the patient details.
	 */
	public void setPatient(PatientDetails patient, boolean detailsEditable) {
		// Passing the same non-null patient again changes nothing, including the editable flag; a
		// null current patient is always replaced.
		if(mPatient == null || mPatient != patient)
		{
			mPatient = patient;
			mPatientEditable = detailsEditable;
			// Redraws the page currently shown so it reflects the new patient.
			setPage(getCurrentPage());
		}
	}

	/**
	 * Returns the page that we are presently displaying
	 */
	private int getCurrentPage() {
		return mPageNumber;
	}

	/**
	 * Returns the total number of information pages that we can flip between
	 */
	private int getTotalPages() {
		// Page 0 holds the patient details and each resource adds one page. For example, 3
		// resources give 4 pages, numbered 0 to 3.
		return 1 + mResources.size();//count patient details & remote resources
	}

	/**
	 * Displays the following page number.
	 * If the page number is valid (i.e. resource exists), sets as current page
	 * and re-populates panel
	 * @param pageNumber  The page number that we wish to put.
	 */
	public void setPage(int pageNumber) {
		// Content and buttons are cleared first, so each call rebuilds the whole page and stale
		// entries or buttons never pile up.
		clearContent();
		clearButtons();
		MTLVerticalFlowPanel detailsPanel = new MTLVerticalFlowPanel("InformationPanel_Details");
		detailsPanel.setBorder(OVBorderFactory.createEmptyBorder(5));

		if (pageNumber == 0) {
			//patient details page
			mPageNumber = 0;
			setTitle(mResBundle.getString("PatientInfo_DranoRaDetails"));
			if (mPatient != null) {
				//check if the patient details are decrypted
				boolean decrypted = checkPatientDetailsDecryption(mPatient, false);
				if (mPatientEditable) {
					MTLIconButton editButton = new MTLIconButton(mImgBundle.getIcon("Edit_icon", ICONSIZE),
							mResBundle.getString("Edit_Examination_Details"), ICON_BORDER, getBackground());
					editButton.setTextVisible(true);
					editButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							new ExaminationDetailsDialog(getParentFrame(), mPatient);
						}
					});
					// The edit button is shown but stays disabled until the details are decrypted.
					editButton.setEnabled(decrypted);
					addButton(editButton);
				}
				if (!decrypted) {
					//add decrypt button
					MTLIconButton decyrptButton = new MTLIconButton(mImgBundle.getIcon("Decrypt_icon",ICONSIZE),
															mResBundle.getString("Decrypt_Examination_Details"), ICON_BORDER, getBackground());
					decyrptButton.setTextVisible(true);
					decyrptButton.addActionListener(new ActionListener(){
						public void actionPerformed(ActionEvent e) {
							//try to decrypt with the provided encryption key
							if (checkPatientDetailsDecryption(mPatient, true)){
								//succesful decryption, repopulate this page
								setPage(0);
							}
						}
					});
					addButton(decyrptButton);
				}

				//data rows
				addEntry(detailsPanel, mResBundle.getString("Patient_ID"), mPatient.getID());
				addEntry(detailsPanel, mResBundle.getString("Patient_Name"), mPatient.getClearName());
				// The row label is the patient's own national ID label wrapped in the
				// PatientInfo_EntryLabel pattern.
				String nationalLabel = mResBundle.getString("PatientInfo_EntryLabel", new I18NString[]{I18NString
						.getI18NString(mPatient.getNationalIDLabel())});
				addEntry(detailsPanel, nationalLabel, mPatient.getClearNationalID());
				addEntry(detailsPanel, mResBundle.getString("Gender_"), mPatient.getClearGender());
				addEntry(detailsPanel, mResBundle.getString("D_O_B"), mPatient.getClearDOB());
			}
		}
		else if(pageNumber - 1 < mResources.size())
		{
			//a remote resource
			mPageNumber = pageNumber;
			// Page n shows resource n - 1. For example, page 1 shows mResources.get(0).
			RemoteResource remoteResource = mResources.get(mPageNumber - 1);

			if (remoteResource.isBmp()) {
				setTitle(mResBundle.getString("PatientInfo_FileDetails", new I18NString[]{I18NString.getI18NString(remoteResource.getName())}));
				addEntry(detailsPanel, mResBundle.getString("PatientInfo_ImageFormat"), "BMP");
			} else if (remoteResource.isJpeg()) {
				setTitle(mResBundle.getString("PatientInfo_FileDetails", new I18NString[]{I18NString.getI18NString(remoteResource.getName())}));
				addEntry(detailsPanel, mResBundle.getString("PatientInfo_ImageFormat"), "JPG");
			} else if (remoteResource.isDicom()) {
				//DICOM file
				//use a DICOM checker to get all tags and values
				try {
					DicomCheckerFile dicomFile = null;
					// The checker is chosen by the active DICOM library's name. Any other name
					// leaves dicomFile null, so getTags throws, the catch below takes it, and the
					// page shows only the title.
					String dicomLibraryName = DicomLibrary.getLibrary().getLibraryName();

					if(dicomLibraryName.equals("PukkaJ"))
						dicomFile = new DicomCheckerFilePukkaj(new File(remoteResource.getFile()));
					else if(dicomLibraryName.equals("PixelMed"))
						dicomFile = new DicomCheckerFilePixelMed(new File(remoteResource.getFile()));

					setTitle(mResBundle.getString("PatientInfo_FileDetails", new I18NString[]{I18NString.getI18NString(remoteResource.getName())}));

					Set<DicomCheckerFile.Tag> tags = dicomFile.getTags();
					for(DicomCheckerFile.Tag tag : tags) {
						String value = dicomFile.getValue(tag);
						// Tags with an empty value or an empty name are skipped; the tag's own
						// value becomes the label tooltip.
						if (value != null && value.length() > 0) {
							String name  = tag.getName();
							if (name != null && name.length() > 0) {
								String label = mResBundle.getString("PatientInfo_EntryLabel", new I18NString[]{I18NString.getI18NString(name)});
								addEntry(detailsPanel, label, tag.getValue(), value);
							}
						}
					}
				} catch (IOException e) {
					// Read errors are only printed. The scroll pane and navigation buttons below
					// are still added, so the page stays navigable.
					e.printStackTrace();
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		// There is no horizontal scroll bar, so long values rely on the word-wrapping text areas
		// from addEntry.
		OVScrollPane scrollPane = new OVScrollPane(detailsPanel, OVScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, OVScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setBorder(OVBorderFactory.createEmptyBorder());
		scrollPane.scrollToTop();
		addContent(scrollPane, BorderLayout.CENTER);

		addButton(mPreviousButton);
		// Previous is disabled on page 0 and Next on the last page, so the buttons never request a
		// page outside 0..total-1. With no resources, both are disabled.
		mPreviousButton.setEnabled(getCurrentPage() != 0);
		addButton(mNextButton);
		mNextButton.setEnabled(getCurrentPage() != getTotalPages() - 1);
	}

	/**
	 * Sets the resources. There are the resources that we wish to display. This may be null.
	 *
	 * @param resources The resources that we wish to include. We filter out those that we can't
	 *                  display.
	 */
	public void setResources(RemoteResource[] resources) {
		// A null or empty array leaves the list empty. Only BMP, JPEG and DICOM resources are
		// kept, so getTotalPages counts displayable pages only.
		mResources.clear();
		if (resources != null && resources.length > 0) {
			for (RemoteResource remoteResource : resources) {
				if (remoteResource.isBmp() || remoteResource.isJpeg() || remoteResource.isDicom()) {
					mResources.add(remoteResource);
				}
			}
		}
		setPage(Math.min(getCurrentPage(), getTotalPages() - 1));
	}

	/**
	 * Adds displayable piece of information to display.
	 *
	 * @param label The label describing this
	 * @param value The value that we wish to display. Shown as an empty string if this is null.
	 */
	private void addEntry(JPanel panel, String label, Object value) {
		// The visible label also serves as its own tooltip.
		addEntry(panel, label, label, value);
	}

	/**
	 * See above
	 *
	 * @param label        The visible label describing this
	 * @param labelTooltip The tooltip for the label
	 * @param value        The value that we wish to display. Shown as an empty string if this is null.
	 */
	private void addEntry(JPanel panel, String label, String labelTooltip, Object value) {
		// Each entry adds three rows to the panel: the label, the value and a separator.
		JPanel labelPanel = new JPanel();//panel containing the left-hand label only
		labelPanel.setLayout(new BorderLayout());

		OVI18NLabel labelComponent = new OVI18NLabel(label);
		labelComponent.setToolTipText(labelTooltip);
		labelPanel.add(labelComponent, BorderLayout.WEST);
		panel.add(labelPanel);

		String stringValue = "";
		if (value != null) {
			// Values are shown trimmed, except Date values, which are replaced by the country's
			// long date format.
			stringValue = value.toString().trim();
			if(value instanceof Date) {
				//format date value
				Date date = (Date)value;
				if(date != null) {
					DateFormat dateFormat = LocaleFactory.getCountryInstance().getDateInstance(DateFormatStyle.LONG);
					stringValue = dateFormat.format(date);
				}
			}
		}
		OVI18NTextArea valueComponent = new OVI18NTextArea(stringValue);
		// The tooltip repeats the full value.
		valueComponent.setToolTipText(stringValue);
		valueComponent.setLineWrap(true);
		valueComponent.setWrapStyleWord(true);
		valueComponent.setEditable(false);
		valueComponent.setFont(OVFontFactory.STANDARD_FONT.getFont());
		panel.add(valueComponent);

		//seperator line
		JPanel s = new JPanel();
		// The separator is 1 pixel high and keeps its default preferred width.
		s.setPreferredSize(new Dimension(s.getPreferredSize().width, 1));
		panel.add(s);
	}

	/**
	 * Checks the decryption of patient details
	 * @param patient The patient (see setPatient)
	 * @param promptForKey Whether to prompt for a decryption key from the user if there is a problem
	 * @return True if the patient details have been successfully decrypted
	 */
	private boolean checkPatientDetailsDecryption(PatientDetails patient, boolean promptForKey) {
		// Returns true at once when the details did not fail decryption. Otherwise it tries a
		// stored key first and then, only if promptForKey is set, asks for a key.
		boolean askForKey = true;
		boolean decryptedOK = true;

		while (askForKey) {
			askForKey = false;
			if (patient.failedDecryption()) {
				decryptedOK = false;
				if (patient.tryDecrypt(null, null)) //just for the case we have it saved somewhere
				{
					decryptedOK = true;
					// askForKey is false here, so continue leaves the loop with decryptedOK true.
					continue;
				}
				if (promptForKey) {
					String encryptionId = OVDialogFactory.showPassword(mResBundle.getString("Enter_encryption_key"));

					if (encryptionId != null) {
						if (patient.tryDecrypt(encryptionId, null)) {
							decryptedOK = true;
							continue;
						} else {
							// A wrong key shows an error and asks again; the loop ends only on a
							// successful key or when the user cancels, which gives a null key.
							askForKey = true;
							OVDialogFactory.showMessage(InformationPanel.this, mResBundle.getString("The_encryption_keys"), OVDialogType.ERROR);
						}
					}
					//otherwise let it fail silently
				} else {
					decryptedOK = false;
				}
			}
		}
		return decryptedOK;
	}

	/**
	 * Responds to resizing by fitting the preferred width of the scrolled view to the width of the
	 * scroll pane's parent, less the vertical scroll bar.
	 */
	public static class ScrollResizeListener extends ComponentAdapter {
		/**
		 * Example: a parent 400 pixels wide with a 15-pixel scroll bar gives the view a preferred
		 * width of 385, with its preferred height unchanged.
		 */
		private OVScrollPane mParent;

		public ScrollResizeListener(OVScrollPane parent) {
			mParent = parent;
		}

		@Override
		public void componentResized(ComponentEvent e) {
			// The scroll pane must already have a parent when a resize event arrives.
			Rectangle bounds = mParent.getParent().getBounds();
			Component viewComponent = mParent.getViewport().getView();
			viewComponent.setPreferredSize(new Dimension(bounds.width - mParent.getVerticalScrollBar().getWidth(), viewComponent.getPreferredSize().height));
		}
	}
}
