package com.dranora.ortho.apps;

import com.pellarix.common.util.DisposeUtils;
import com.dranora.gui.OVBorderFactory;
import com.dranora.gui.OVColorFactory;
import com.dranora.gui.OVFontFactory;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.ortho.env.Arguments;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.ProductDatabase;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.OVDialogFilters;
import com.dranora.ortho.gui.TimePassing;
import com.dranora.ortho.gui.splash.OVSplashFrame;
import com.dranora.ortho.manufacturer.ManufacturerList;
import com.dranora.ortho.remoteservices.RSServerType;
import com.dranora.ortho.remoteservices.RSServiceType;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.RemoteServers;
import com.dranora.ortho.remoteservices.RemoteServices;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;

import java.io.File;
import java.net.MalformedURLException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class DranoRaChecker

{
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.apps.ResBundle");
	private static final String CLOSE_APP_COMMAND = "CLOSE_APP";
	private static final String STOP_SCAN_COMMAND = "STOP_SCAN";
	private static final boolean DEBUG = false;
	private static final boolean DELETE_ON = true;
	private static final int BAR_MAX = 256;

	private ManufacturerList mManufacturerList;

	private RemoteResource mTemplateFolder = null;
	private JPanel mPanel = new JPanel();
	private JPanel mButtonPanel = new JPanel();
	private JButton mSelectButton = new JButton();
	private JButton mAnalyseButton = new JButton();
	private JButton mInstructionsButton = new JButton();
	private CloseButton mCloseButton = new CloseButton(this);
	private SplashScreenDialog mDialog;
	private JComboBox mFolder = new JComboBox();
	private JTextArea mStatus;

	private java.util.TreeMap mSearchList = new java.util.TreeMap();
	private java.util.TreeMap mDriveList = new java.util.TreeMap();
	private volatile boolean mSearchingKilled = false;
	private Thread mSearcherThread;
	private java.util.ArrayList mDriveButtonList;

	private int mNumFixed = 0;
	private int mNumNotFixed = 0;

	// Used to store a handle of which stage the progress bar is at
	private int mBarLen;

	/**
	 * This is the default constructor
	 */
	public DranoRaChecker()
	{
		super();

		mTemplateFolder = RemoteServices.getTemplatesFolder();
		mDialog = new SplashScreenDialog(mResBundle.getString("CheckerApplicationName"), mResBundle.getString("CheckerApplicationDescription"));
		Log.getCheckerLog().println("-------------------------------------------");
		Log.getCheckerLog().println("LAUNCHED DranoRa Template Library Checker");
		// Must exist before setupGUI, because setButtonEnablement iterates it.
		mDriveButtonList = new java.util.ArrayList();
		setupGUI();
		// The dialog is shown before drives are probed so the status bar progress is visible.
		mDialog.show();
		addDriveLetters();
		// A folder given with -CHECKER is searched at once, as a drive button would search it.
		if (Arguments.getInstallFolder() != null)
		{
			searchFolder(new File(Arguments.getInstallFolder()));
		}
	}

	/**
	 * Stops the searching thread, which then clears its search results, and
	 * resets the button back to Close.
	 */
	public void killSearcher()
	{
		// Acts only while a search thread is recorded; nulling it makes a second press a no-op.
		if (mSearcherThread != null)
		{
			// The flag is set before the interrupt so runScan can report the stop. runScan clears
			// it again at the start of each run.
			mSearchingKilled = true;
			mSearcherThread.interrupt();
			mSearcherThread = null;

			Log.getCheckerLog().println("Template Searcher: STOPPED!");
			if (mStatus != null)
			{
				mStatus.setText("");
			}
			mCloseButton.beClose();
		}
	}

	/**
	 * Builds the user interface
	 */
	private void setupGUI()
	{
		mPanel.setBorder(OVBorderFactory.createEmptyBorder(3));
		mPanel.setLayout(new javax.swing.BoxLayout(mPanel, javax.swing.BoxLayout.Y_AXIS));
		mPanel.setMinimumSize(new HDimension(545, 50));
		mPanel.setPreferredSize(new HDimension(545, 155));
		mPanel.setMaximumSize(new HDimension(545, 185));

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new javax.swing.BoxLayout(mainPanel, javax.swing.BoxLayout.Y_AXIS));

		JPanel drivesPanel = new JPanel();
		drivesPanel.setLayout(new javax.swing.BoxLayout(drivesPanel, javax.swing.BoxLayout.Y_AXIS));
		JPanel drivesLabelPanel = new JPanel();
		drivesLabelPanel.setLayout(new javax.swing.BoxLayout(drivesLabelPanel, javax.swing.BoxLayout.X_AXIS));
		JLabel drivesLabel = new JLabel(mResBundle.getString("SelectDrive"));
		drivesLabelPanel.add(drivesLabel);
		drivesLabelPanel.add(javax.swing.Box.createHorizontalGlue());
		drivesPanel.add(drivesLabelPanel);
		mButtonPanel.setLayout(new javax.swing.BoxLayout(mButtonPanel, javax.swing.BoxLayout.X_AXIS));
		JLabel searching = new JLabel(mResBundle.getString("searchingDrivesWait"));
		searching.setFont(OVFontFactory.STANDARD_FONT.getFont());
		searching.setMinimumSize(new HDimension(5, 25));
		searching.setPreferredSize(new HDimension(425, 25));

		mButtonPanel.add(searching);
		mButtonPanel.add(javax.swing.Box.createHorizontalGlue());
		drivesPanel.add(mButtonPanel);

		mainPanel.add(drivesPanel);
		mainPanel.add(javax.swing.Box.createVerticalStrut(4));

		JPanel selectorPanel = new JPanel();
		selectorPanel.setLayout(new javax.swing.BoxLayout(selectorPanel, javax.swing.BoxLayout.Y_AXIS));
		JPanel folderLabelPanel = new JPanel();
		folderLabelPanel.setLayout(new javax.swing.BoxLayout(folderLabelPanel, javax.swing.BoxLayout.X_AXIS));
		JLabel folderLabel = new JLabel(mResBundle.getString("AnalyseFolder"));
		folderLabelPanel.add(folderLabel);
		folderLabelPanel.add(javax.swing.Box.createHorizontalGlue());
		selectorPanel.add(folderLabelPanel);

		mainPanel.add(selectorPanel);

		JPanel analyseButtonPanel = new JPanel();
		analyseButtonPanel.setLayout(new javax.swing.BoxLayout(analyseButtonPanel, javax.swing.BoxLayout.X_AXIS));
		mFolder.setFont(OVFontFactory.STANDARD_FONT.getFont());
		mFolder.setMinimumSize(new HDimension(425, 25));
		mFolder.setPreferredSize(new HDimension(425, 25));
		mFolder.setMaximumSize(new HDimension(425, 25));
		mFolder.setEnabled(false);
		analyseButtonPanel.add(mFolder);

		mAnalyseButton.setText(mResBundle.getString("AnalyseButton"));
		mAnalyseButton.setToolTipText(mResBundle.getString("AnalyseToolTip"));
		mAnalyseButton.setMinimumSize(new HDimension(100, 25));
		mAnalyseButton.setPreferredSize(new HDimension(100, 25));
		mAnalyseButton.setMaximumSize(new HDimension(100, 25));
		mAnalyseButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(final java.awt.event.ActionEvent e)
			{
				checkList();
			}
		});

		analyseButtonPanel.add(mAnalyseButton);

		mainPanel.add(analyseButtonPanel);
		mainPanel.add(javax.swing.Box.createVerticalStrut(4));

		JPanel statusPanel = new JPanel();
		statusPanel.setLayout(new javax.swing.BoxLayout(statusPanel, javax.swing.BoxLayout.Y_AXIS));
		JPanel statusLabelPanel = new JPanel();
		statusLabelPanel.setLayout(new javax.swing.BoxLayout(statusLabelPanel, javax.swing.BoxLayout.X_AXIS));
		JLabel statusLabel = new JLabel(mResBundle.getString("Status"));
		statusLabelPanel.add(statusLabel);
		statusLabelPanel.add(javax.swing.Box.createHorizontalGlue());
		statusPanel.add(statusLabelPanel);
		mainPanel.add(statusPanel);

		JPanel statusDetailsPanel = new JPanel();
		statusDetailsPanel.setLayout(new javax.swing.BoxLayout(statusDetailsPanel, javax.swing.BoxLayout.X_AXIS));
		mStatus = new JTextArea("");
		mStatus.setLineWrap(true);
		mStatus.setWrapStyleWord(true);
		mStatus.setEditable(false);
		mStatus.setFont(OVFontFactory.STANDARD_FONT.getFont());
		mStatus.setMinimumSize(new HDimension(425, 25));
		mStatus.setPreferredSize(new HDimension(425, 40));
		mStatus.setMaximumSize(new HDimension(425, 50));

		statusDetailsPanel.add(mStatus);
		JPanel detailsButtonPanel = new JPanel();
		detailsButtonPanel.setLayout(new javax.swing.BoxLayout(detailsButtonPanel, javax.swing.BoxLayout.Y_AXIS));
		mInstructionsButton.setText(mResBundle.getString("InstructionsButton"));
		mInstructionsButton.setToolTipText(mResBundle.getString("InstructionsToolTip"));
		mInstructionsButton.setMinimumSize(new HDimension(100, 25));
		mInstructionsButton.setPreferredSize(new HDimension(100, 25));
		mInstructionsButton.setMaximumSize(new HDimension(100, 25));
		mInstructionsButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(final java.awt.event.ActionEvent e)
			{
				String message = mResBundle.getString("Dialog_Message_Help_Title") + mResBundle.getString("Dialog_Message_Help_HowTo")
						+ mResBundle.getString("Dialog_Message_Help_NoProblemsFound") + mResBundle.getString("Dialog_Message_Help_ProblemsFound") + "\n\n";
				OVDialogFactory.showMessage(mDialog.getSplashScreen(), message, OVDialogType.INFORMATION);
			}
		});
		detailsButtonPanel.add(mInstructionsButton);
		mCloseButton.setMinimumSize(new HDimension(100, 25));
		mCloseButton.setPreferredSize(new HDimension(100, 25));
		mCloseButton.setMaximumSize(new HDimension(100, 25));
		detailsButtonPanel.add(mCloseButton);
		statusDetailsPanel.add(detailsButtonPanel);
		mainPanel.add(statusDetailsPanel);
		mainPanel.add(javax.swing.Box.createVerticalGlue());

		mPanel.add(mainPanel);

		mDialog.addComponent(mPanel);
		mPanel.revalidate();

		// mFolder is empty here, so Analyse and the folder list start disabled whatever is passed.
		setButtonEnablement(true, true, true);
	}

	/**
	 * Makes a set of buttons displaying all drive letters, and a button for the
	 * server
	 */
	private void addDriveLetters()
	{
		final File[] roots;
		try
		{
			TimePassing.addBusyComponent(OVSplashFrame.getFrame().getSplashScreen().getRootPane());
			Log.getCheckerLog().println("Drive Searcher: STARTED");
			roots = File.listRoots();
			// One bar step per root plus steps for start, server and UI creation. With 3 roots the
			// maximum is 7, and the steps are 1, 1, 2, 3, 5 and 6.
			mDialog.getStatusBar().setStatusBarMaximum(roots.length + 4);
			mDialog.getStatusBar().setStatus(mResBundle.getString("searchingDrives"), 1);
			for (int i = 0; i < roots.length; i++)
			{
				mDialog.getStatusBar().setStatus(mResBundle.getString("checkingDrive", I18NString.getI18NString(roots[i].getPath())), i + 1);
				// Roots that do not exist are not offered as buttons.
				if (roots[i].exists())
				{
					mDriveList.put(roots[i].getPath(), roots[i]);
					Log.getCheckerLog().println(" > " + roots[i].getPath() + " drive found.");
				}
			}

			// Add the server

			mDialog.getStatusBar().setStatus(mResBundle.getString("checkingServer"), roots.length + 2);
			String serverAddress = RemoteServers.getServerAddress(RSServiceType.TEMPLATING, RSServerType.NFS);
			if (serverAddress != null)
			{
				File server = new File(serverAddress);
				if (server.exists())
				{
					// The server shares the drive map, so its button is ordered among the drive
					// buttons by key.
					mDriveList.put("Server", server);
					Log.getCheckerLog().println(" > " + server + " server found.");
				}
			}
			mDialog.getStatusBar().setStatus(mResBundle.getString("creatingUI"), roots.length + 3);
			// Add the buttons
			mButtonPanel.removeAll();

			java.util.Set keys = mDriveList.entrySet();
			java.util.Iterator itr = keys.iterator();
			while (itr.hasNext())
			{
				java.util.Map.Entry mapEntry = (java.util.Map.Entry) itr.next();
				String key = (String) mapEntry.getKey();
				final File outfile = (File) mapEntry.getValue();
				JButton driveButton = new JButton();
				driveButton.setText(key);
				driveButton.setMinimumSize(new HDimension(5, 25));
				driveButton.setToolTipText(mResBundle.getString("SearchHardDiskCheckerToolTip", I18NString.getI18NString(key)));
				driveButton.addActionListener(new java.awt.event.ActionListener()
				{
					public void actionPerformed(final java.awt.event.ActionEvent e)
					{
						setStatusMessage("", false);
						searchFolder(outfile);
					}
				});

				mDriveButtonList.add(driveButton);
				mButtonPanel.add(driveButton);
			}
			Log.getCheckerLog().println("Drive Searcher: FINISHED");

			mButtonPanel.add(javax.swing.Box.createHorizontalGlue());
			mButtonPanel.revalidate();
		}
		catch (Exception e)
		{
			// On failure, any buttons already added stay; the finally block still clears the busy
			// cursor and the bar.
			Log.getCheckerLog().println("EXCEPTION: DranoRaChecker.addDriveLetters()");
		}
		finally
		{
			TimePassing.removeBusyComponent(OVSplashFrame.getFrame().getSplashScreen().getRootPane());
			mDialog.getStatusBar().reset2Idle();
		}

	}

	/**
	 * Searches for template folders below the given file
	 * 
	 * @param file
	 *            the lowest folder where the search for template files should
	 *            commence
	 */
	private void searchFolder(final File file)
	{
		try
		{
			TimePassing.addBusyComponent(OVSplashFrame.getFrame().getSplashScreen().getRootPane());
			runTheSearch(file);
		}
		catch (Exception e)
		{
			Log.getCheckerLog().println("EXCEPTION: DranoRaChecker.searchFolder()");
		}
		finally
		{
			TimePassing.removeBusyComponent(OVSplashFrame.getFrame().getSplashScreen().getRootPane());
		}
	}

	/**
	 * Kicks off the search process
	 * 
	 * @param root
	 *            the lowest folder where the search for template files should
	 *            commence
	 */
	private void runTheSearch(final File root)
	{

		// Disable the GUI
		setButtonEnablement(false, false, true);
		java.lang.Runnable searchRunner = new SearchRunner(this, root, "templates", ".OVT");
		mSearcherThread = new Thread(searchRunner, "OVTSearcher");
		mSearcherThread.start();
	}

	/**
	 * checks the folders found to de-duplicate templates
	 */
	private void checkList()
	{
		mNumFixed = 0;
		mNumNotFixed = 0;
		setButtonEnablement(true, false, false);
		try
		{
			TimePassing.addBusyComponent(OVSplashFrame.getFrame().getSplashScreen().getRootPane());
			// Every folder from the last search is checked, not just the one selected in mFolder.
			java.util.Iterator itr = mSearchList.values().iterator();
			while (itr.hasNext())
			{
				File outfile = (File) itr.next();
				checkFolder(new RemoteResourceFile(outfile));
			}

		}
		catch (Exception e)
		{
			Log.getCheckerLog().println("EXCEPTION: DranoRaChecker.checkList() " + e);
			mNumNotFixed++;
		}
		finally
		{
			TimePassing.removeBusyComponent(OVSplashFrame.getFrame().getSplashScreen().getRootPane());

			// This runs even if checking threw, so a summary is always shown. Zero problem files
			// with no failure gives the OK message, and any failed deletion or check gives the
			// error message.
			if (mNumFixed > 0 || mNumNotFixed > 0)
			{
				if (mNumNotFixed > 0)
				{
					setStatusMessage(mResBundle.getString("Status_Message_Error", new I18NString[]
					{ I18NString.getI18NString(mNumFixed), I18NString.getI18NString(mNumNotFixed), I18NString.getI18NString(mSearchList.size()) }), true);
					OVDialogFactory.showMessage(mDialog.getSplashScreen(), mResBundle.getString("Dialog_Message_Error"), OVDialogType.ERROR);
				}
				else
				{
					setStatusMessage(mResBundle.getString("Status_Message_Fixed", new I18NString[]
					{ I18NString.getI18NString(mNumFixed), I18NString.getI18NString(mSearchList.size()) }), true);
					OVDialogFactory.showMessage(mDialog.getSplashScreen(), mResBundle.getString("Dialog_Message_Fixed"), OVDialogType.WARNING);
				}
			}
			else
			{
				setStatusMessage(mResBundle.getString("Status_Message_DranoRaOK"), false);
				OVDialogFactory.showMessage(mDialog.getSplashScreen(), mResBundle.getString("Dialog_Message_DranoRaOK"), OVDialogType.INFORMATION);
			}
			mDialog.getStatusBar().reset2Idle();
			// Analyse stays disabled after a check until a new search fills mFolder again.
			setButtonEnablement(true, false, true);
		}
	}

	/**
	 * checks the folder for duplicate templates and then fixes if possible
	 * 
	 */
	private void checkFolder(final RemoteResource templateFolder)
	{
		// The bar is rescaled for each folder, which uses steps 1 to 4 of 5.
		mDialog.getStatusBar().setStatusBarMaximum(5);
		int localNotfixed = 0;
		int localFixed = 0;
		if (templateFolder != null)
		{
			Log.getCheckerLog().println("Analyser: STARTED (" + templateFolder.getFile() + ")");
			mDialog.getStatusBar().setStatus(mResBundle.getString("Checkingfolder", I18NString.getI18NString(templateFolder.getFile())), 1);
			RemoteResource[] templates = templateFolder.expandResource(false, true);
			mDialog.getStatusBar().setStatus(mResBundle.getString("readingFiles"), 2);

			mManufacturerList = ManufacturerList.getManufacturerList();
			// the first call starts the loading, the second waits until it has finished
			ProductDatabase.loadProductDB();
			ProductDatabase.getProductDB();
			mDialog.getStatusBar().setStatus(mResBundle.getString("loadingFiles"), 3);
			java.util.List issueList = mManufacturerList.getProblemFiles();
			// The database holds the duplicates of the program's own folder only: the list is
			// emptied and filled with this folder's, so each folder handles its own, each file once.
			issueList.clear();
			ProductDatabase.findDuplicates(templates);
			mDialog.getStatusBar().setStatus(mResBundle.getString("fixingFiles"), 4);
			for (int i = 0; i < issueList.size(); i++)
			{
				// mNumFixed counts every problem file found, before deletion is tried. Failures
				// are counted again in mNumNotFixed. For example, 5 found with 2 failed gives
				// mNumFixed 5 and mNumNotFixed 2, which leads to the error summary.
				mNumFixed++;
				localFixed++;
				RemoteResource file = (RemoteResource) issueList.get(i);

				if (deleteFile(file))
				{
					Log.getCheckerLog().println("> Duplicate Template removed: " + file.getFile());
				}
				else
				{
					Log.getCheckerLog().println("## Duplicate Template NOT removed: " + file.getFile());
					mNumNotFixed++;
					localNotfixed++;
				}
			}
			Log.getCheckerLog().println(
					"Analyser: FINISHED (" + issueList.size() + " Duplicate Templates found. [Removed:" + localFixed + "/Errors:" + localNotfixed + "]");
		}
		else
		{
			Log.getCheckerLog().println("Analyser: STARTED");
			Log.getCheckerLog().println("Analyser: FINISHED (Folder could not be found!");
		}
	}

	private void setStatusMessage(final String message, final boolean warning)
	{
		mStatus.setText(message);

		if (warning)
		{
			mStatus.setFont(OVFontFactory.STANDARD_BOLD_FONT.getFont());
			mStatus.setForeground(OVColorFactory.getHilightColor());
		}
		else
		{
			mStatus.setFont(OVFontFactory.STANDARD_FONT.getFont());
			mStatus.setForeground(OVColorFactory.getForegroundColor());
		}
	}

	/**
	 * Sets the enablement on the buttons
	 * 
	 * @param drives
	 *            true to enable the drive buttons
	 * @param run
	 *            true to enable the analyse button and folder list
	 * @param close
	 *            true to enable the instructions and close buttons
	 */
	private void setButtonEnablement(final boolean drives, final boolean run, final boolean close)
	{
		java.util.Iterator i = mDriveButtonList.iterator();
		while (i.hasNext())
		{
			((JButton) i.next()).setEnabled(drives);
		}

		mSelectButton.setEnabled(drives);
		// Analyse and the folder list are enabled only when run is true and mFolder has at least
		// one item.
		if (run && mFolder.getItemCount() > 0)
		{
			mAnalyseButton.setEnabled(true);
			mFolder.setEnabled(true);
		}
		else
		{
			mAnalyseButton.setEnabled(false);
			mFolder.setEnabled(false);
		}
		mInstructionsButton.setEnabled(close);
		mCloseButton.setEnabled(close);
	}

	/**
	 * Deletes a file. This will display a message if the file could not be
	 * deleted.
	 * 
	 * @param file
	 *            the file to be deleted
	 * @return true the file was deleted successfully
	 */
	private boolean deleteFile(final RemoteResource file)
	{
		// With DELETE_ON false, problem files are reported as removed without being deleted.
		if (DELETE_ON)
		{
			if (file.delete())
			{
				return true;
			}

			String displayMessage = mResBundle.getString("FileFixedError", I18NString.getI18NString(file.getFile()));
			// This per-file message is shown immediately but is replaced by the summary that
			// checkList sets when it finishes.
			setStatusMessage(displayMessage, false);
			return false;
		}
		else
		{
			return true;
		}
	}

	/**
	 * Displays a file chooser dialog box letting the user seek the folder to be
	 * analysed
	 * 
	 * @param rmFile
	 *            the default file
	 * @return the users selected option
	 */
	private RemoteResource fileChooserDialog(final RemoteResource rmFile)
	{
		RemoteResource chosenFile = null;
		final File file = new File(rmFile.getFile());

		final JFileChooser mChooser = new JFileChooser();

		mChooser.setSelectedFile(file);
		mChooser.setFileHidingEnabled(false);
		mChooser.setMultiSelectionEnabled(false);
		mChooser.setDialogType(JFileChooser.OPEN_DIALOG);
		mChooser.addChoosableFileFilter(OVDialogFilters.getTemplatesFilter());
		mChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		mChooser.setCurrentDirectory(file);
		int response = mChooser.showDialog(OVDialogFactory.getCurrentFrame(), null);
		if (response == JFileChooser.APPROVE_OPTION)
		{
			File rtnFile = mChooser.getSelectedFile();
			try
			{
				// If a file is chosen, its parent folder is used. Cancel or a
				// MalformedURLException returns null.
				if (rtnFile.isDirectory())
				{
					chosenFile = new RemoteResourceFile(rtnFile);
				}
				else
				{
					File parent = new File(rtnFile.getParent());
					chosenFile = new RemoteResourceFile(parent);
				}
			}
			catch (final MalformedURLException ex)
			{
			}
		}
		return chosenFile;
	}

	/**
	 * A runnable which performs the actual work of scanning a file tree
	 */
	private static class SearchRunner implements java.lang.Runnable
	{
		/**
		 * Used to suspend threads
		 */
		private final Object mLock = new Object();
		private File mRoot;
		private String mFolderName;
		private String mFileExtension;
		private DranoRaChecker mParentDranoRaChecker;

		/**
		 * Creates a search runner
		 * 
		 * @param root
		 *            the lowest level root directory for the search
		 * @param folderName
		 *            the text the name of a template folder must contain
		 * @param fileExtension
		 *            the file extension to look for
		 */
		public SearchRunner(final DranoRaChecker parentDranoRaChecker, final File root, final String folderName, final String fileExtension)
		{
			super();

			mParentDranoRaChecker = parentDranoRaChecker;
			mRoot = root;
			// Lower-cased once here so every match in scanFolder ignores case.
			mFolderName = folderName.toLowerCase();
			mFileExtension = fileExtension.toLowerCase();

			// Switched to Stop in the constructor, on the calling thread, before the scan thread
			// starts.
			mParentDranoRaChecker.mCloseButton.beStop();
		}

		// Runnable implementation
		public void run()
		{
			try
			{
				runScan();
			}
			finally
			{
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						// run=true re-enables Analyse only if the scan put items into mFolder.
						mParentDranoRaChecker.setButtonEnablement(true, true, true);
						mParentDranoRaChecker.mCloseButton.beClose();
					}
				});
			}
		}

		/**
		 * The main scanning method. Displays status messages as appropriate.
		 */
		private void runScan()
		{
			int level = 0;
			mParentDranoRaChecker.mSearchingKilled = false;

			Log.getCheckerLog().println("Template Searcher: STARTED (" + mRoot.getPath() + ")");
			mParentDranoRaChecker.mDialog.getStatusBar().setStatusBarMaximum(DranoRaChecker.BAR_MAX);

			// mBarLen is our handle as to which stage of the progress bar we
			// currently are
			// keeping a handle allows us to have a more animation like effect
			mParentDranoRaChecker.mBarLen = 0;
			showStatusMessage(DranoRaChecker.mResBundle.getString("clearingSettings", I18NString.getI18NString(mRoot.getPath())), 1);

			final Runnable clearFolder = new Runnable()
			{
				public void run()
				{
					mParentDranoRaChecker.mFolder.removeAllItems();
				}
			};
			SwingUtilities.invokeLater(clearFolder);
			// A new map replaces the old results instead of clearing the old map.
			mParentDranoRaChecker.mSearchList = new java.util.TreeMap();
			scanFolder(mRoot, level);

			showStatusMessage(DranoRaChecker.mResBundle.getString("adding2UI"), 3);
			java.util.Iterator itr = mParentDranoRaChecker.mSearchList.values().iterator();
			while (itr.hasNext() && !mParentDranoRaChecker.mSearchingKilled)
			{
				try
				{
					synchronized (mLock)
					{
						// Paces adding folders to the combo box at about 10 ms each. An interrupt
						// ends only this wait, and the loop carries on.
						mLock.wait(10);
					}
				}
				catch (InterruptedException ex)
				{
				}
				File outfile = (File) itr.next();
				Log.getCheckerLog().println("> Template Libraries found: " + outfile.getPath());

				try
				{
					final RemoteResourceFile item = new RemoteResourceFile(outfile);
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							mParentDranoRaChecker.mFolder.addItem(item);
						}
					});
				}
				catch (final MalformedURLException ex)
				{
				}
			}
			// After scanning and listing, the stop flag decides which message is shown.
			if (mParentDranoRaChecker.mSearchingKilled)
			{
				DisposeUtils.clearMap(mParentDranoRaChecker.mSearchList);
				SwingUtilities.invokeLater(clearFolder);
				showStatusMessage(mResBundle.getString("SearchingStopped"), DranoRaChecker.BAR_MAX);
			}
			else
			{
				if (mParentDranoRaChecker.mSearchList.isEmpty())
				{
					showStatusMessage(mResBundle.getString("NoTemplatesFound", I18NString.getI18NString(mRoot.getPath())), DranoRaChecker.BAR_MAX);
				}
				else
				{
					showStatusMessage(mResBundle.getString("TemplatesFound", new I18NString[]
					{ I18NString.getI18NString(mParentDranoRaChecker.mSearchList.size()), I18NString.getI18NString(mRoot.getPath()) }),
							DranoRaChecker.BAR_MAX);
				}
			}
			Log.getCheckerLog().println("Template Searcher: FINISHED (" + mParentDranoRaChecker.mSearchList.size() + " folders found.)");
		}

		/**
		 * Shows a status message on the dialog's status bar, or resets the
		 * status bar to idle if the bar length is negative
		 * 
		 * @param msg
		 *            the message to display
		 * @param barLen
		 *            the current length of the progress bar
		 */
		private void showStatusMessage(final String msg, final int barLen)
		{
			// A negative length resets the bar right away. Any other value is queued on the Swing
			// event thread.
			if (barLen < 0)
			{
				mParentDranoRaChecker.mDialog.getStatusBar().reset2Idle();
			}
			else
			{
				// The message and length are copied now, so later changes to mBarLen do not alter
				// this update.
				SwingUtilities.invokeLater(new StatusUpdater(mParentDranoRaChecker, msg, barLen));
			}
		}

		/**
		 * A nested class used to allow the UI to be updated after search start
		 * up
		 */
		private static class StatusUpdater implements java.lang.Runnable
		{
			private String mMsg;
			private int mBarLen;
			private DranoRaChecker mParentDranoRaChecker;

			/**
			 * Constructor
			 * 
			 * @param msg
			 *            the message to update
			 * @param barLen
			 *            the length of the progress bar
			 */
			public StatusUpdater(final DranoRaChecker parentDranoRaChecker, final String msg, final int barLen)
			{
				mParentDranoRaChecker = parentDranoRaChecker;
				mMsg = msg;
				mBarLen = barLen;
			}

			public void run()
			{
				mParentDranoRaChecker.mDialog.getStatusBar().setStatus(mMsg, mBarLen);
			}
		}

		/**
		 * Handles the scanning of a folder
		 * 
		 * @param dir
		 *            the directory to scan
		 */
		private void scanFolder(final java.io.File dir, int level)
		{

			String errMsg;
			if (mParentDranoRaChecker.mSearchingKilled)
			{
				return;
			}
			final File[] fileList = dir.listFiles();

			// Only folders at depth 0 to 4 below the root update the status bar, and depth 4 uses
			// the dotted message. Deeper folders are still scanned, just silently.
			if (level < 4)
			{
				showStatusMessage(mResBundle.getString("scanningFolder", I18NString.getI18NString(dir.getPath())), mParentDranoRaChecker.mBarLen);
				// The bar position cycles 0..BAR_MAX and then wraps to 0, giving a moving effect
				// rather than real progress. With BAR_MAX 256, the 258th folder shown resets the
				// bar to 0.
				mParentDranoRaChecker.mBarLen = (mParentDranoRaChecker.mBarLen >= DranoRaChecker.BAR_MAX) ? 0 : mParentDranoRaChecker.mBarLen + 1;
			}
			else if (level == 4)
			{
				showStatusMessage(mResBundle.getString("scanningFolderDot", I18NString.getI18NString(dir.getPath())), mParentDranoRaChecker.mBarLen);
				mParentDranoRaChecker.mBarLen = (mParentDranoRaChecker.mBarLen >= DranoRaChecker.BAR_MAX) ? 0 : mParentDranoRaChecker.mBarLen + 1;
			}
			// Unreadable folders have no listing
			if (fileList == null)
			{
				return;
			}
			for (int i = 0; i < fileList.length; i++)
			{
				errMsg = null;
				final File curr = fileList[i];

				// Hidden folders are skipped entirely.
				if (curr.isDirectory() && !curr.isHidden())
				{
					// Paths starting with two backslashes (UNC network paths) are listed but never
					// descended into.
					if (!curr.getPath().startsWith("\\\\"))
					{
						scanFolder(curr, level + 1);
					}
				}
			}

			// Files are examined only after all subfolders have been recursed. A folder is
			// recorded when its own name contains mFolderName and it holds at least one non-hidden
			// file ending in mFileExtension. Both tests ignore case, so "OldTemplates2/a.ovt"
			// matches.
			for (int i = 0; i < fileList.length; i++)
			{
				errMsg = null;
				final File curr = fileList[i];

				if (!curr.isDirectory() && !curr.isHidden())
				{
					if (curr.getParentFile().getName().toLowerCase().indexOf(mFolderName) != -1)
					{
						if (curr.getName().toLowerCase().endsWith(mFileExtension))
						{
							// Keyed by the parent path, so a folder with many matching files is
							// stored once. The TreeMap keeps folders sorted by path.
							mParentDranoRaChecker.mSearchList.put(curr.getParent(), curr.getParentFile());
						}
					}
				}
			}
		}

	}

	/**
	 * This class implements the close button. While a scan is running it acts
	 * as a stop button that kills the search.
	 */
	private static class CloseButton extends JButton
	{
		private DranoRaChecker mParentDranoRaChecker;

		/**
		 * Constructor for this 'custom' button
		 */
		public CloseButton(final DranoRaChecker parentDranoRaChecker)
		{
			mParentDranoRaChecker = parentDranoRaChecker;
			// Every button starts in the Close state.
			beClose();
			addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(final java.awt.event.ActionEvent e)
				{
					// The button's current action command decides whether it closes the app or
					// stops the scan.
					String cmd = mParentDranoRaChecker.mCloseButton.getActionCommand();

					if (cmd.equals(DranoRaChecker.CLOSE_APP_COMMAND))
					{
						OVSplashFrame.closeFrame(true);
					}
					else if (cmd.equals(DranoRaChecker.STOP_SCAN_COMMAND))
					{
						mParentDranoRaChecker.killSearcher();
					}
					else
					{
						// Only the two commands set by beClose and beStop are expected.
						throw new IllegalStateException("Unknown action command: " + cmd);
					}
				}
			});
		}

		/**
		 * Changes the button to the CLOSE variety
		 */
		public void beClose()
		{
			setText(mResBundle.getString("CloseButton"));
			setToolTipText(mResBundle.getString("CloseToolTip"));
			setActionCommand(DranoRaChecker.CLOSE_APP_COMMAND);
			revalidate();
		}

		/**
		 * Changes the button to the STOP variety
		 */
		public void beStop()
		{
			setText(mResBundle.getString("StopButton"));
			setToolTipText(mResBundle.getString("StopToolTip"));
			setActionCommand(DranoRaChecker.STOP_SCAN_COMMAND);
			revalidate();
		}
	}
}
