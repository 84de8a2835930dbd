/*
 * Lays out a bottom status bar as a split pane. The left side shows a session text label and an
 * information popup for the current exam. The right side holds a help popup and a progress bar.
 * The constructor builds both sides. The help popup stays hidden until completeInitalisation finds
 * non-empty help content. updateSeries runs on each series change: it fills the information panel,
 * enables or disables its popup and sets the session text. It expects a non-null series and the
 * constructor to have run first. dispose and savePreferences pass the two popups' lifecycle on to
 * them.
 */
package com.dranora.ortho.gui.statusbar;

import com.dranora.gui.OVBorderFactory;
import com.dranora.gui.OVColorFactory;
import com.dranora.gui.OVFontFactory;
import com.dranora.gui.OVProgressBar;
import com.dranora.gui.i18n.OVI18NLabel;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.env.lang.OVImageResourceBundle;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.gui.InformationPanel;
import com.dranora.ortho.gui.MainFrame;
import com.dranora.ortho.gui.OVSplitPane;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.help.smart.HelpSmartPanel;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.series.Series;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;

public class StatusBar extends OVSplitPane {

    //  The language resource bundle.
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.statusbar.ResBundle");
    //  The language resource bundle - images.
    private static final OVImageResourceBundle mImgBundle = OVImageResourceBundle.getBundle("com.dranora.ortho.gui.statusbar.ResImages");
    private static final String HELP_PREF_KEY = "HELP";
    private static final String INFORMATION_PREF_KEY = "INFORMATION";
    /**
     * Fixed pixel size of the help popup. Unlike the other sizes here it is a plain Dimension, not
     * an HDimension.
     */
    private static final int HELP_IMAGE_X = 373;
    private static final int HELP_IMAGE_Y = 308;
    //  The status bar text.
    private OVI18NLabel mSession = new OVI18NLabel();
    private OVProgressBar mStatusBar;
    //  The parent frame.
    private MainFrame mMainFrame;
    //  The help area.
    private StatusBarPopup mHelpPopup;
    //  The patient details area.
    private StatusBarPopup mExamInformationPopup;
    //  The information panel about the exam.
    private InformationPanel mInformationPanel;

    //--------------------------------------------------------------------------
    /**
     * Constructor.
     * @param mainFrame The parent frame.
     */
    public StatusBar(MainFrame mainFrame) {

        super(410, false);

        mMainFrame = mainFrame;

        final Color borderColor = OVColorFactory.paler(OVColorFactory.getDranoRaColor(), 2);
        final Color backgroundColor = OVColorFactory.paler(OVColorFactory.getDranoRaColor(), 4);

        setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, borderColor));

        // A height of 22 matches the information area and the progress bar, so the bar stays one
        // row high.
        setPreferredSize(new HDimension(410, 22));

        //  Instantiate the components...

        //  The session area panel.
        JPanel informationArea = new JPanel();
        // A left inset of 10 keeps the session text off the bar's left edge.
        informationArea.setBorder(OVBorderFactory.createEmptyBorder(0, 10, 0, 0));
        informationArea.setBackground(backgroundColor);
        informationArea.setLayout(new BorderLayout());
        informationArea.setPreferredSize(new HDimension(410, 22));
        informationArea.setMinimumSize(new HDimension(410, 22));
        mSession.setFont(OVFontFactory.STANDARD_FONT.getFont());
        informationArea.add(mSession, BorderLayout.CENTER);

        mInformationPanel = new InformationPanel();
        Dimension infoPopupSize = new HDimension(410, 350);
        mExamInformationPopup = new StatusBarPopup(this,
                mResBundle.getString("Information"),
                mImgBundle.getIcon("informationButton", 16),
                INFORMATION_PREF_KEY, infoPopupSize, backgroundColor, false);
        // The popup gets a height of 300, while its constructor was given a size of 410 by 350.
        mExamInformationPopup.setPopupSize(new HDimension(410, 300));
        // Stores the information popup as not visible under its preference key. The popup also
        // starts disabled, so it cannot be opened until updateSeries finds information to show.
        OVPreferences.setPopupPanelVisible(INFORMATION_PREF_KEY, false);
        mExamInformationPopup.setContent(mInformationPanel);
        mExamInformationPopup.setPopupAlignment(StatusBarPopup.Alignment.LEFT);
        mExamInformationPopup.setEnabled(false);
        // The help context is switched to patient details only when the click leaves the
        // information panel on screen, not when the click closes it.
        mExamInformationPopup.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (mInformationPanel.isShowing()) {
                    Help.setHelpContext(Help.getContextInstance(HelpContextCategoryID.EXAMINATION, HelpContextSectionID.PATIENT_DETAILS));
                }
            }
        });
        informationArea.add(mExamInformationPopup, BorderLayout.EAST);

        setLeftComponent(informationArea);

        //  The status and help panel.
        JPanel rightComponents = new JPanel();
        rightComponents.setBorder(BorderFactory.createEmptyBorder());
        rightComponents.setBackground(backgroundColor);
        rightComponents.setLayout(new BorderLayout());

        //  The status panel.
        JPanel statusArea = new JPanel();
        statusArea.setOpaque(false);
        statusArea.setLayout(new BoxLayout(statusArea, BoxLayout.X_AXIS));
        // A one-pixel left line in the border colour separates the status area from the session
        // area, with 3-pixel padding on each side.
        statusArea.setBorder(new CompoundBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, borderColor),
                OVBorderFactory.createEmptyBorder(0, 3, 0, 3)));

        Dimension helpPopupSize = new java.awt.Dimension(HELP_IMAGE_X, HELP_IMAGE_Y);
        // The help popup is created here but hidden just below. completeInitalisation shows it
        // only once the smart help panel has content.
        mHelpPopup = new StatusBarPopup(this, mResBundle.getString("Help"), mImgBundle.getIcon("helpButton", 16),
                HELP_PREF_KEY, helpPopupSize, backgroundColor, true);
        mHelpPopup.setPopupAlignment(StatusBarPopup.Alignment.RIGHT);
        mHelpPopup.setTextVisible(true);
        statusArea.add(mHelpPopup);
        statusArea.add(javax.swing.Box.createHorizontalStrut(3));
        mHelpPopup.setVisible(false);

        mStatusBar = new OVProgressBar(true);
        mStatusBar.setPaintImmediately(true);
        mStatusBar.setPreferredSize(new HDimension(200, 22));
        statusArea.add(mStatusBar);
        rightComponents.add(statusArea, BorderLayout.EAST);

        setRightComponent(rightComponents);
    }

    //--------------------------------------------------------------------------
    /**
     * Dispose of the popup panels.
     */
    public void dispose() {
        if (mExamInformationPopup != null) {
            mExamInformationPopup.dispose();
        }
        if (mHelpPopup != null) {
            mHelpPopup.dispose();
        }
    }

    //--------------------------------------------------------------------------
    /**
     * Save preferences.
     */
    public void savePreferences() {

        if (mExamInformationPopup != null) {
            mExamInformationPopup.setSelected(false);
            mExamInformationPopup.savePreferences();
        }
        if (mHelpPopup != null) {
            mHelpPopup.savePreferences();
        }
    }

    //--------------------------------------------------------------------------
    /**
     * Get the status bar.
     * @return The status bar.
     */
    public OVProgressBar getStatusBar() {
        return mStatusBar;
    }

    //--------------------------------------------------------------------------
    /**
     * Get the parent frame.
     * @return The parent frame.
     */
    protected MainFrame getMainFrame() {
        return mMainFrame;
    }

    //--------------------------------------------------------------------------
    /**
     * Hide all the popups.
     */
    public void hideAllPopups() {
        mExamInformationPopup.hidePopup();
        mHelpPopup.hidePopup();
    }

    //--------------------------------------------------------------------------
    /**
     * Load the help panel.
     */
    public void completeInitalisation() {
        HelpSmartPanel helpPanel = Help.getHelpSmartHelpPanel();
        if (!helpPanel.isEmpty()) {
            mHelpPopup.setContent(helpPanel);
            mHelpPopup.setVisible(true);
        }
    }

    //--------------------------------------------------------------------------
    /**
     * Update the patient details panel.
     * @param currSeries The currently selected series.
     */
    public void updateSeries(Series currSeries) {

        // The divider size is set again on every series change.
        setDividerSize(5);

        String informationText = "";

        if (mHelpPopup != null) {
            mHelpPopup.refresh();
        }

        // Details are editable only if three things hold: the feature allows editing, the series
        // is not read-only, and an existing exam folder has neither a Dcm image nor a Dcm report.
        // A missing or absent folder skips the last test and clears the panel's resources.
        boolean detailsEditable = OVFeatureManager.editPatientDetails();
        detailsEditable = detailsEditable && (!currSeries.getReadOnly());

        RemoteResource examFolder = currSeries.getSeriesPath();
        if ((examFolder != null) && (examFolder.exists())) {
            // Runs before the folder's hasDcmImage and hasDcmReport queries below.
            examFolder.analyseFolderContents();

            detailsEditable = detailsEditable && (!examFolder.hasDcmImage()) && (!examFolder.hasDcmReport());

            mInformationPanel.setResources(examFolder.expandResource(false, true));
        } else {
            mInformationPanel.setResources(null);
        }

        mInformationPanel.setPatient(currSeries.getPatient(), detailsEditable);

        // With no information, the popup is disabled, deselected and stored as not visible, and
        // the session text becomes the localised "none" string.
        if (!mInformationPanel.hasInformation()) {
            mExamInformationPopup.setEnabled(false);
            OVPreferences.setPopupPanelVisible(INFORMATION_PREF_KEY, false);
            mExamInformationPopup.setSelected(false);
            informationText = mResBundle.getString("none");
        } else {
            mExamInformationPopup.setEnabled(true);
            mInformationPanel.setPreferredSize(new Dimension(357, 100));

            // The session text is one identifier plus " / name" when a clear name exists. If exam
            // names may be edited, the exam name is used. Otherwise the patient ID is used if it
            // is non-empty, or else the exam ID. For example, with no exam name edit, ID "P1" and
            // name "A", the text is "P1 / A". With an empty ID and no name, it is just the exam
            // ID.
            String patientName = currSeries.getPatient().getClearName();
            String patientId = currSeries.getPatient().getID();
            String additionalField = "";
            if (patientName != null) {
                additionalField = " / " + patientName;
            }

            if (OVFeatureManager.permitExamNameEdit()) {
                informationText = currSeries.getExamName() + additionalField;
            } else if (patientId != null && patientId.length() > 0) {
                informationText = patientId + additionalField;
            } else {
                informationText = currSeries.getExamID() + additionalField;
            }
        }

        // The tooltip repeats the text, so the full value can be read when the label is cut off.
        mSession.setText(informationText);
        mSession.setToolTipText(informationText);

        // Refreshes the information popup after its content and enabled state have changed.
        mExamInformationPopup.refresh();
    }
}
