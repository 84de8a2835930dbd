/*
 * Base for an installer that copies a chosen file or folder (mSource) into a destination
 * (mDestFolder), with progress and a scrolling log inside the shared splash frame. The first
 * constructor builds the dialog and its controls. install() then runs mInstallerCopier on its own
 * thread when a dialog exists, or on the calling thread when there is none. Subclasses supply the
 * filter, the messages and the copier whose startCopying does the work and checks the stop flag
 * that the Stop button raises. Counters, destination, close permission and log area are static, so
 * all instances share them.
 */
package com.dranora.ortho.apps;

import com.dranora.gui.OVBorderFactory;
import com.dranora.gui.OVFontFactory;
import com.dranora.gui.OVScrollPane;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.ortho.DranoRa;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.splash.OVSplashScreen;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.util.DebugUtils;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.filechooser.FileFilter;

public abstract class AbstractInstallerApplication {


    /**
     * Resolves both the installer name and description keys passed to the constructor and the
     * fixed button and message texts.
     */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.apps.ResBundle");
    /**
     * Number of extra copy attempts after the first one fails; with the 5-second pause in copy
     * this gives at most four attempts and 15 seconds of waiting.
     */
    private static final int CHECKING_TIMES = 3;
    /**
     * Result codes grouped by hundreds: 1xx success, 2xx warnings, 3xx errors.
     */
    private static final int INSTALLATION_CONTINUE = 1;
    private static final int INSTALLATION_OK_BACKUP = 101;
    private static final int INSTALLATION_OK_NOBACKUP = 102;
    private static final int INSTALLATION_WARN_FAULTY = 201;
    private static final int INSTALLATION_WARN_SPECIES = 202;
    private static final int INSTALLATION_WARN_EXISTS = 203;
    private static final int INSTALLATION_ERROR_COPY = 301;
    private static final int INSTALLATION_ERROR_BACKUP = 302;



    protected RemoteResource mSource = null;
    /**
     * Static, so constructing a second installer replaces the destination for every instance.
     */
    protected static RemoteResource mDestFolder = null;
    /**
     * Shared tallies for a run, reset to zero before each installSource call.
     */
    protected static int mCountInstalled = 0;
    protected static int mCountWarnings = 0;
    protected static int mCountError = 0;
    protected static int mCountTotal = 0;
    /**
     * Read by CheckClose: while false, closing the window only shows a warning instead of ending
     * the program.
     */
    protected static boolean mOKToClose = true;

    // GUI
    private JPanel mPanel = new JPanel();
    protected JButton mSelectFolderButton = new JButton();
    protected JButton mSelectFileButton = new JButton();
    protected JButton mInstructionsButton = new JButton();
    protected JButton mStopButton = new JButton();
    protected JButton mCloseButton = new JButton();
    /**
     * One log area and scroll pane for all instances; the static setStatus and StatusUpdater write
     * here.
     */
    private static JTextArea mStatus = new JTextArea();
    private static OVScrollPane mScrollPane = new OVScrollPane(mStatus);

    protected boolean mMoveFiles = false;
    private boolean mLog = false;
    /**
     * Never assigned in this class; a subclass must set it before install() or a selection button
     * reaches installSource, which uses it directly.
     */
    protected InstallerCopier mInstallerCopier;
    /**
     * Null when the splash-screen constructor is used, which turns the progress-bar methods into
     * no-ops and makes install() run synchronously.
     */
    protected SplashScreenDialog mDialog;
    private OVSplashScreen mSplashScreen;

    /**
     * Resolves both keys through the resource bundle for the dialog title and description, then
     * builds the controls. setupGUI calls the abstract text and tooltip methods, so overrides run
     * before the subclass constructor body and must not depend on subclass fields.
     */
    public AbstractInstallerApplication(String installerNameKey, String installerDescriptionKey, RemoteResource fromFile, RemoteResource toFolder, boolean move, boolean installationLogFile) {
        DebugUtils.println(DranoRaDebugControl.INSTALLATION, "Installer: " + installerNameKey);
        mSource = fromFile;
        mDestFolder = toFolder;
        mMoveFiles = move;
        mLog = installationLogFile;
        mDialog = new SplashScreenDialog(mResBundle.getString(installerNameKey), mResBundle.getString(installerDescriptionKey));
        mSplashScreen = mDialog.getSplashScreen();
        setupGUI();
    }

    /**
     * Reuses an existing splash screen without building a dialog or controls; mDialog stays null,
     * so no window is shown and install() copies on the calling thread.
     */
    public AbstractInstallerApplication(String installerNameKey, OVSplashScreen splashScreen, RemoteResource fromFile, RemoteResource toFolder, boolean move, boolean installationLogFile) {
        DebugUtils.println(DranoRaDebugControl.INSTALLATION, "Installer: " + installerNameKey);
        mSource = fromFile;
        mDestFolder = toFolder;
        mMoveFiles = move;
        mLog = installationLogFile;
        mSplashScreen = splashScreen;
    }

    /**
     * Returns whichever splash screen the constructor obtained, for use as a parent of dialogs.
     */
    public Component getParentComponent() {
        return this.mSplashScreen;
    }

    /**
     * The progress-bar methods from here on act only when this instance owns a dialog; otherwise
     * they do nothing.
     */
    public void setProgressBarMaximum(int maxProgress) {
        if (mDialog != null) {
            mDialog.getSplashScreen().getStatusBar().setStatusBarMaximum(maxProgress);
        }
    }

    public void resetProgressBar() {
        if (mDialog != null) {
            mDialog.getSplashScreen().getStatusBar().reset2Idle();
        }
    }

    public void setProgressBarStatus(int newProgress) {
        if (mDialog != null) {
            mDialog.getSplashScreen().getStatusBar().setStatus(newProgress);
        }
    }

    public void setProgressBarStatus(String text, int newProgress) {
        if (mDialog != null) {
            mDialog.getSplashScreen().getStatusBar().setStatus(text, newProgress);
        }
    }

    /**
     * Returns false when there is no source, or when a single file fails isResourceAppropriate, in
     * which case a message is logged instead. Folders skip that check. With a dialog the copy runs
     * in the background, and true means only that it started, not that it succeeded.
     */
    public boolean install() {
        boolean installed = false;
        if (mDialog != null) {
            mDialog.show();
        }
        if (mSource != null) {
            if (!mSource.isFolder() && !isResourceAppropriate(mSource)) {
                addStatusMessage(getMessageNothing2Install());
            } else {
                installed = installSource(mDialog != null);
            }
        }
        return installed;
    }

    /**
     * Clears the shared counters and the log text, then runs the copier. Threaded, it returns true
     * at once; otherwise it returns runInstaller's result.
     */
    protected boolean installSource(boolean threaded) {
        boolean installed = true;
        TemplateInstaller.setCountInstalled(0);
        TemplateInstaller.setCountError(0);
        TemplateInstaller.setCountWarnings(0);
        TemplateInstaller.setCountTotal(0);
        TemplateInstaller.setStatus("");
        if (threaded) {
            Thread installThread = new Thread(mInstallerCopier, "Installer");
            installThread.start();
        } else {
            installed = mInstallerCopier.runInstaller();
        }
        return installed;
    }



    /**
     * Filter offered by the file chooser when the file button is pressed.
     */
    protected abstract FileFilter getAppropriateFileFilter();

    /**
     * Decides whether a single, non-folder source is installable; install() only calls this for
     * files.
     */
    protected abstract boolean isResourceAppropriate(RemoteResource resource);

    protected abstract String getMessageNothing2Install();

    protected abstract String getFileFolderText();

    protected abstract String getFileButtonTooltip();

    protected abstract String getFolderButtonTooltip();

    /**
     * Builds a vertical stack: a label over the folder and file buttons, then a log label, then
     * the scrolling log beside a column with Stop and Close. It needs mDialog and mSplashScreen,
     * so only the first constructor calls it.
     */
    private void setupGUI() {
        mPanel.setOpaque(false);
        mPanel.setBorder(OVBorderFactory.createEmptyBorder(3));
        mPanel.setLayout(new BoxLayout(mPanel, BoxLayout.Y_AXIS));
        mPanel.setMinimumSize(new HDimension(545, 50));
        mPanel.setPreferredSize(new HDimension(545, 155));
        mPanel.setMaximumSize(new HDimension(545, 185));
        JPanel mainPanel = new JPanel();
        mainPanel.setOpaque(false);
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
        JPanel selectionPanel = new JPanel();
        selectionPanel.setOpaque(false);
        selectionPanel.setLayout(new BoxLayout(selectionPanel, BoxLayout.Y_AXIS));
        JPanel folderLabelPanel = new JPanel();
        folderLabelPanel.setOpaque(false);
        folderLabelPanel.setLayout(new BoxLayout(folderLabelPanel, BoxLayout.X_AXIS));
        JLabel folderLabel = new JLabel(getFileFolderText());
        folderLabel.setForeground(mSplashScreen.getForeground());
        folderLabelPanel.add(folderLabel);
        folderLabelPanel.add(Box.createHorizontalGlue());
        selectionPanel.add(folderLabelPanel);
        JPanel folderButtonPanel = new JPanel();
        folderButtonPanel.setOpaque(false);
        folderButtonPanel.setLayout(new BoxLayout(folderButtonPanel, BoxLayout.X_AXIS));
        folderButtonPanel.add(Box.createHorizontalStrut(10));
        mSelectFolderButton.setText(mResBundle.getString("SelectFolderInstallButton"));
        mSelectFolderButton.setToolTipText(getFolderButtonTooltip());
        mSelectFolderButton.setMinimumSize(new HDimension(5, 25));
        mSelectFolderButton.addActionListener(new FolderSelectListener(this));
        folderButtonPanel.add(mSelectFolderButton);
        folderButtonPanel.add(Box.createHorizontalStrut(7));
        mSelectFileButton.setText(mResBundle.getString("SelectFileInstallButton"));
        mSelectFileButton.setToolTipText(getFileButtonTooltip());
        mSelectFileButton.setMinimumSize(new HDimension(5, 25));
        mSelectFileButton.addActionListener(new FileSelectListener(this));
        folderButtonPanel.add(mSelectFileButton);
        folderButtonPanel.add(Box.createHorizontalGlue());
        selectionPanel.add(folderButtonPanel);
        mainPanel.add(selectionPanel);
        mainPanel.add(Box.createVerticalStrut(4));
        JPanel statusPanel = new JPanel();
        statusPanel.setOpaque(false);
        statusPanel.setLayout(new BoxLayout(statusPanel, BoxLayout.Y_AXIS));
        JPanel statusLabelPanel = new JPanel();
        statusLabelPanel.setOpaque(false);
        statusLabelPanel.setLayout(new BoxLayout(statusLabelPanel, BoxLayout.X_AXIS));
        JLabel statusLabel = new JLabel(mResBundle.getString("InstallationLog"));
        statusLabel.setForeground(mSplashScreen.getForeground());
        statusLabelPanel.add(statusLabel);
        statusLabelPanel.add(Box.createHorizontalGlue());
        statusPanel.add(statusLabelPanel);
        mainPanel.add(statusPanel);
        JPanel statusDetailsPanel = new JPanel();
        statusDetailsPanel.setOpaque(false);
        statusDetailsPanel.setLayout(new BoxLayout(statusDetailsPanel, BoxLayout.X_AXIS));
        mScrollPane.setMinimumSize(new HDimension(425, 25));
        mScrollPane.setPreferredSize(new HDimension(425, 100));
        mScrollPane.setMaximumSize(new HDimension(425, 100));
        // Read-only, word-wrapped log so long lines break between words.
        mStatus.setLineWrap(true);
        mStatus.setWrapStyleWord(true);
        mStatus.setEditable(false);
        mStatus.setFont(OVFontFactory.STANDARD_FONT.getFont());
        statusDetailsPanel.add(mScrollPane);
        JPanel detailsButtonPanel = new JPanel();
        detailsButtonPanel.setOpaque(false);
        detailsButtonPanel.setLayout(new BoxLayout(detailsButtonPanel, BoxLayout.Y_AXIS));
        detailsButtonPanel.add(Box.createVerticalGlue());
        mStopButton.setText(mResBundle.getString("StopButton"));
        mStopButton.setToolTipText(mResBundle.getString("StopToolTip"));
        mStopButton.setMinimumSize(new HDimension(100, 25));
        mStopButton.setPreferredSize(new HDimension(100, 25));
        mStopButton.setMaximumSize(new HDimension(100, 25));
        mStopButton.addActionListener(new StopListener(this));
        // Stop starts disabled; GuiEnabler switches it opposite to the other buttons.
        mStopButton.setEnabled(false);
        detailsButtonPanel.add(mStopButton);
        mCloseButton.setText(mResBundle.getString("CloseButton"));
        mCloseButton.setToolTipText(mResBundle.getString("CloseToolTip"));
        mCloseButton.setMinimumSize(new HDimension(100, 25));
        mCloseButton.setPreferredSize(new HDimension(100, 25));
        mCloseButton.setMaximumSize(new HDimension(100, 25));
        mCloseButton.addActionListener(new CloseListener());
        detailsButtonPanel.add(mCloseButton);
        statusDetailsPanel.add(detailsButtonPanel);
        mainPanel.add(statusDetailsPanel);
        mainPanel.add(Box.createVerticalGlue());

        mPanel.add(mainPanel);

        // Adds the panel to the dialog, then hooks the splash frame's window events so that
        // closing it goes through CheckClose.
        mDialog.addComponent(mPanel);
        fixWindowEvents(mDialog.getSplashFrame());
        mPanel.revalidate();
    }



    /**
     * These setters write the static counters, so a value set through one instance is seen by all.
     */
    protected static void setCountInstalled(int count) {
        mCountInstalled = count;
    }

    protected static void setCountError(int count) {
        mCountError = count;
    }

    protected static void setCountWarnings(int count) {
        mCountWarnings = count;
    }

    protected static void setCountTotal(int count) {
        mCountTotal = count;
    }

    /**
     * Replaces the whole log text immediately on the calling thread, unlike addStatusMessage,
     * which appends through the event queue.
     */
    protected static void setStatus(String text) {
        mStatus.setText(text);
    }

    // Replaces all window listeners of the frame with the close check
    private void fixWindowEvents(JFrame frame) {
        // getWindowListeners returns a snapshot array, so removing while looping is unaffected;
        // afterwards CheckClose is the frame's only window listener.
        WindowListener[] winListeners = frame.getWindowListeners();
        for (int i = 0; i < winListeners.length; i++) {
            frame.removeWindowListener(winListeners[i]);
        }
        frame.addWindowListener(new CheckClose(mPanel));
    }

    /**
     * Writes to the usage log at once on the calling thread and defers the text-area append to the
     * Swing event thread, so it may be called from the install thread.
     */
    protected void addStatusMessage(String message) {
        Log.getUsageLog().println(message);
        Runnable runner = new StatusUpdater(message);
        EventQueue.invokeLater(runner);
    }

    /**
     * Copy with retry
     */
    protected boolean copy(RemoteResource fromFile, RemoteResource toFile) {
        boolean copied = false;
        int times = 0;
        // Either argument null returns false without touching anything.
        if (fromFile != null && toFile != null) {
            // Any existing target is deleted before the first attempt; retries copy over whatever
            // that attempt left.
            if (toFile.exists()) {
                toFile.delete();
            }
            copied = toFile.copyFrom(fromFile);
            // Each retry waits 5 seconds first. If the first attempt and two retries fail and the
            // third retry succeeds, copy returns true after 15 seconds; if all four attempts fail
            // it returns false.
            while (!copied && times < CHECKING_TIMES) {
                DebugUtils.println(DranoRaDebugControl.INSTALLATION, "AbstractInstallerApplication.copy() try=" + (times + 1));
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    // An interrupt during a pause ends the retries and returns false, since copied
                    // is still false here.
                    return copied;
                }
                // retry
                copied = toFile.copyFrom(fromFile);
                times++;
            }
        }
        return copied;
    }







    /**
     * Runnable wrapper whose subclasses implement startCopying. The volatile flag lets the Stop
     * button, on the event thread, signal the install thread; startCopying ends early only if it
     * polls hasStopBeenActioned.
     */
    protected static abstract class InstallerCopier implements Runnable {
        protected AbstractInstallerApplication mParent;
        /**
         * True whenever no run is in progress; runInstaller clears it on entry, so a stop() issued
         * before a run starts is discarded.
         */
        private volatile boolean mStopActioned = true;

        public InstallerCopier(AbstractInstallerApplication parent) {
            mParent = parent;
        }

        public void run() {
            runInstaller();
        }

        /**
         * Marks the run active, copies, then marks it finished, so hasStopBeenActioned also reads
         * true once a run has ended. If startCopying throws, the flag stays false.
         */
        public boolean runInstaller() {
            mStopActioned = false;
            boolean copied = startCopying();
            mStopActioned = true;

            return copied;
        }

        public abstract boolean startCopying();

        protected boolean hasStopBeenActioned() {
            return mStopActioned;
        }

        /**
         * Only sets the flag; copying ends when startCopying next checks it.
         */
        public void stop() {
            mStopActioned = true;
        }
    }

    /**
     * Opens a file chooser at the current source. If the user picks something, it becomes the new
     * source and a background install starts; unlike install(), no isResourceAppropriate check is
     * made.
     */
    private static class FileSelectListener implements ActionListener {
        private AbstractInstallerApplication mInstaller;

        public FileSelectListener(AbstractInstallerApplication installer) {
            mInstaller = installer;
        }

        public void actionPerformed(ActionEvent e) {
            RemoteResource file = OVDialogFactory.showFileChooser(mInstaller.mSource, mInstaller.getAppropriateFileFilter(), mResBundle.getString("Load"));
            if (file != null) {
                mInstaller.mSource = file;
                mInstaller.installSource(true);
            }
        }
    }

    /**
     * Same as the file listener, but with a folder chooser and no filter.
     */
    private static class FolderSelectListener implements ActionListener {
        private AbstractInstallerApplication mInstaller;

        public FolderSelectListener(AbstractInstallerApplication installer) {
            mInstaller = installer;
        }

        public void actionPerformed(ActionEvent e) {
            RemoteResource file = OVDialogFactory.showFolderChooser(mInstaller.mSource, mResBundle.getString("Load"));
            if (file != null) {
                mInstaller.mSource = file;
                mInstaller.installSource(true);
            }
        }
    }

    /**
     * Runs on the event thread and appends the message with a newline only when the log already
     * has text. So "a" then "b" gives "a\nb" with no leading blank line. It then scrolls to the
     * newest line.
     */
    private static class StatusUpdater implements Runnable {
        final String mMessage;

        public StatusUpdater(String message) {
            mMessage = message;
        }

        public void run() {
            if (mStatus.getText().length() > 0) {
                mStatus.append("\n");
            }
            mStatus.append(mMessage);
            mScrollPane.scrollToBottom();
        }
    }

    /**
     * Exits the program with status 0 when mOKToClose is true; otherwise it shows a
     * still-installing warning. All other window events are ignored.
     */
    private static class CheckClose implements WindowListener {
        JPanel mParentPanel;

        public CheckClose(JPanel parentPanel) {
            super();
            mParentPanel = parentPanel;
        }

        public void windowClosing(WindowEvent e) {
            if (mOKToClose) {
                DranoRa.kill(0);
            } else {
                OVDialogFactory.showMessage(mParentPanel, mResBundle.getString("warning_still_installing"), OVDialogType.WARNING);
            }
        }

        public void windowClosed(WindowEvent e) {
        }

        public void windowIconified(WindowEvent e) {
        }

        public void windowDeiconified(WindowEvent e) {
        }

        public void windowActivated(WindowEvent e) {
        }

        public void windowDeactivated(WindowEvent e) {
        }

        public void windowOpened(WindowEvent e) {
        }
    }

    /**
     * Exits with status 0 without consulting mOKToClose; GuiEnabler(false) disables this button.
     */
    private static class CloseListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            DranoRa.kill(0);
        }
    }

    /**
     * Logs the stopping message first, then raises the copier's stop flag; mInstallerCopier must
     * be assigned by then, since it is used without a check.
     */
    private static class StopListener implements ActionListener {
        AbstractInstallerApplication mInstaller;

        public StopListener(AbstractInstallerApplication installer) {
            mInstaller = installer;
        }

        public void actionPerformed(ActionEvent e) {
            mInstaller.addStatusMessage(mResBundle.getString("Stopping"));
            mInstaller.mInstallerCopier.stop();
        }
    }


    /**
     * enable=true gives the idle state (Stop off; Close and both select buttons on), and
     * enable=false gives the running state, where only Stop is usable. It touches Swing
     * components, so it belongs on the event thread.
     */
    protected static class GuiEnabler implements Runnable {
        AbstractInstallerApplication mInstaller;
        boolean mEnable;

        public GuiEnabler(boolean enable, AbstractInstallerApplication installer) {
            mEnable = enable;
            mInstaller = installer;
        }

        public void run() {
            mInstaller.mStopButton.setEnabled(!mEnable);
            mInstaller.mCloseButton.setEnabled(mEnable);
            mInstaller.mSelectFolderButton.setEnabled(mEnable);
            mInstaller.mSelectFileButton.setEnabled(mEnable);
        }
    }
}
