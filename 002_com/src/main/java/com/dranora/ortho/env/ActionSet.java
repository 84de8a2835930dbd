/*
 * Builds one Swing action for each user command of the application and hands the actions out
 * through getters. Most actions are created once, as fields of an ActionSet. Actions that need
 * per-call data (a command string, x-rays, a view, a data panel, an export scenario) are built
 * fresh by their getters. Every nested action except BrowsePACSWebViewerAction extends SafeAction:
 * its actionPerformed stores the event and runs perform() through doIt(), which turns an
 * OutOfMemoryError into an error dialog and a quit, and logs any other exception. Some actions are
 * wired together when built: OpenSeriesAction and TriggerNewDataAction drive the shared
 * NewSeriesAction, QuitAction runs CancelSeriesAction first, and CancelSeriesAction holds the
 * ShowHidePanelAction. The actions work on global state reached through static calls, chiefly the
 * current Series and its TemplatingView, the MainFrame and its status bar, the in-basket resources
 * and three static remembered chooser directories.
 */
package com.dranora.ortho.env;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.pellarix.os.OSFactory;
import com.pellarix.os.exception.OSException;
import com.dranora.dicomservices.DicomCDQuery;
import com.dranora.dicomservices.DicomFolderQuery;
import com.dranora.dicomservices.OVDicomServiceUtils;
import com.dranora.display.api.Displayable;
import com.dranora.display.api.DrawingModel;
import com.dranora.display.api.Scaling;
import com.dranora.gui.OVProgressBar;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.gui.propertiesdialog.ItemPropertiesDialog;
import com.dranora.integrations.external.ExternalApplication;
import com.dranora.integrations.imagestitch.ImageStitcher;
import com.dranora.integrations.imagestitch.ImageStitcherException;
import com.dranora.integrations.imagestitch.ImageStitcherFactory;
import com.dranora.license.lease.LeaseTracker;
import com.dranora.ortho.api.UserAPI;
import com.dranora.ortho.env.dataexport.DataExportScenario;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.gui.AboutBox;
import com.dranora.ortho.gui.DataPanel;
import com.dranora.ortho.gui.MainFrame;
import com.dranora.ortho.gui.OVDialogFilters;
import com.dranora.ortho.gui.SeriesDescriptionDialog;
import com.dranora.ortho.gui.TimePassing;
import com.dranora.ortho.gui.XRayPanel;
import com.dranora.ortho.gui.editors.BasicEditor;
import com.dranora.ortho.gui.editors.basket.InBasketEditor;
import com.dranora.ortho.gui.editors.basket.OutBasketEditor;
import com.dranora.ortho.gui.license.LicenseManagerDialog;
import com.dranora.ortho.gui.preferences.PreferencesDialog;
import com.dranora.ortho.gui.templatemanagement.manager.ProsthesisManagementDialog;
import com.dranora.ortho.gui.user.UserAccountsManagerDialog;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.preferences.EditPrefsControl;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.RemoteServices;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;
import com.dranora.ortho.report.ReportPage;
import com.dranora.ortho.report.ReportPanel;
import com.dranora.ortho.series.DicomImport;
import com.dranora.ortho.series.ExaminationStorage;
import com.dranora.ortho.series.ProcedureData;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.XRay;
import com.dranora.ortho.series.transfer.DataTransfer;
import com.dranora.region.version1.EditableImageRegion;
import com.dranora.util.CookieManager;
import com.dranora.util.DebugUtils;
import com.dranora.util.WebBrowser;
import com.dranora.util.dicomchecker.DicomCheckerFrame;
import com.dranora.util.dicomchecker.DicomCheckerLibraryType;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;

public class ActionSet
{
	/**
	 * Supplies every nested action's menu label and dialog text. It is static so that the static
	 * nested classes can reach it without an ActionSet instance.
	 */
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.env.ResBundle");
	public static final transient int LOGIN_ID = 1;
	public static final transient String LOGIN_CMD = "Login";

	/**
	 * CheckUnsavedAction stops waiting once its recheck counter exceeds this value, so a lock
	 * still present after 61 rechecks is treated as left behind by a crashed writer.
	 */
	public static final int MAX_LOCK_CHECKS = 60; // 60 * 500ms = 30 seconds
	// main actions
	private ChangeToUserAction mChangeToUserAction = new ChangeToUserAction();
	/**
	 * Each field holds the single instance its getter returns. Enabled state and data set on one
	 * of these (primed credentials, image files, procedure data) are therefore seen by every
	 * caller of that getter.
	 */
	private ShowAction mShowAction = new ShowAction();
	private HideAction mHideAction = new HideAction();
	private NewSeriesAction mNewSeriesAction = new NewSeriesAction();
	/**
	 * Field initializers run in textual order, so mNewSeriesAction already exists when it is
	 * passed here. Moving this line above that field would pass null in.
	 */
	private OpenSeriesAction mOpenSeriesAction = new OpenSeriesAction(mNewSeriesAction);
	private BrowsePACSWebViewerAction mBrowsePACSWebViewerAction = new BrowsePACSWebViewerAction();
	private ShowHidePanelAction mShowHidePanelAction = new ShowHidePanelAction();
	private ShowCurrentEditorPanelAction mShowCurrentEditorPanelAction = new ShowCurrentEditorPanelAction();
	/**
	 * This also depends on initializer order: mShowHidePanelAction must already be built. This
	 * action must in turn exist before mQuitAction, which runs it to settle the open series before
	 * quitting.
	 */
	private CancelSeriesAction mCancelSeriesAction = new CancelSeriesAction(mShowHidePanelAction);
	/**
	 * QuitAction quits only when the wrapped cancel action reports that closing may go ahead.
	 */
	private QuitAction mQuitAction = new QuitAction(mCancelSeriesAction);
	private ShowExamPanelAction mShowExamPanelAction = new ShowExamPanelAction();
	private ShowNotepadPanelAction mShowNotepadPanelAction = new ShowNotepadPanelAction();
	private ShowReportPanelAction mShowReportPanelAction = new ShowReportPanelAction();
	private RescanAction mRescanAction = new RescanAction();
	private SearchArchiveAction mSearchArchiveAction = new SearchArchiveAction();
	private NewXrayViewAction mNewXrayViewAction = new NewXrayViewAction();
	private ImportAction mImportAction = new ImportAction();
	private QueryRetrieveAction mQueryRetrieveAction = new QueryRetrieveAction();
	private QueryCDAction mQueryCDAction = new QueryCDAction();
	private QueryFolderAction mQueryFolderAction = new QueryFolderAction();
	private AddImagesAction mAddImagesAction = new AddImagesAction();
	private CheckUnsavedAction mCheckUnsavedAction = new CheckUnsavedAction();
	private AboutAction mAboutAction = new AboutAction();
	private ShowTagsAction mShowTagsAction = new ShowTagsAction();
	private LicenseAction mLicenseAction = new LicenseAction();
	private EditPrefsAction mEditPrefsAction = new EditPrefsAction();
	private EditTemplatesAction mEditTemplatesAction = new EditTemplatesAction();
	private EditUsersAction mEditUsersAction = new EditUsersAction();
	private PrintReportAction mPrintReportAction = new PrintReportAction();
	private SaveReportAction mSaveReportAction = new SaveReportAction();
	private CommitAction mCommitAction = new CommitAction();
	private SaveAction mSaveAction = new SaveAction();
	private ExportMeasurementsAction mExportMeasurementsAction = new ExportMeasurementsAction();
	private PageSetupAction mPageSetupAction = new PageSetupAction();
	private OpenOutBasketAction mOpenOutBasketAction = new OpenOutBasketAction();
	private OpenInBasketAction mOpenInBasketAction = new OpenInBasketAction();
	/**
	 * Receives the same NewSeriesAction instance as mOpenSeriesAction, so both work through one
	 * object and its enabled state.
	 */
	private TriggerNewDataAction mTriggerNewDataAction = new TriggerNewDataAction(mNewSeriesAction);

	// XRay menu actions
	private ZoomCurrentAction mZoomCurrentAction = new ZoomCurrentAction();
	/**
	 * The XRay menu actions look up the current series and its current view each time they run, so
	 * one instance serves whatever image is active.
	 */
	private CopyAction mCopyAction = new CopyAction();
	private PasteAction mPasteAction = new PasteAction();
	private FlipHorizontalAction mFlipHorizontalAction = new FlipHorizontalAction();
	private FlipVerticalAction mFlipVerticalAction = new FlipVerticalAction();
	private Clockwise90Action mClockwise90Action = new Clockwise90Action();
	private Anticlockwise90Action mAnticlockwise90Action = new Anticlockwise90Action();
	private NegPosImageAction mNegPosImageAction = new NegPosImageAction();

	/**
	 * The getters up to getTriggerNewDataAction that take no arguments return the stored field, so
	 * repeated calls give the same object.
	 */
	public ChangeToUserAction getChangeToUserAction()
	{ return mChangeToUserAction; }

	public QuitAction getQuitAction()
	{ return mQuitAction; }

	public ShowAction getShowAction()
	{ return mShowAction; }

	public HideAction getHideAction()
	{ return mHideAction; }

	public NewSeriesAction getNewSeriesAction()
	{ return mNewSeriesAction; }

	public OpenSeriesAction getOpenSeriesAction()
	{ return mOpenSeriesAction; }

	public BrowsePACSWebViewerAction getBrowsePACSWebViewerAction()
	{ return mBrowsePACSWebViewerAction; }

	public CancelSeriesAction getCancelSeriesAction()
	{ return mCancelSeriesAction; }

	public ShowExamPanelAction getShowExamPanelAction()
	{ return mShowExamPanelAction; }

	public ShowHidePanelAction getShowHidePanelAction()
	{ return mShowHidePanelAction; }

	public ShowCurrentEditorPanelAction getShowCurrentEditorPanelAction()
	{ return mShowCurrentEditorPanelAction; }

	public ShowNotepadPanelAction getShowNotepadPanelAction()
	{ return mShowNotepadPanelAction; }

	public ShowReportPanelAction getShowReportPanelAction()
	{ return mShowReportPanelAction; }

	public RescanAction getRescanAction()
	{ return mRescanAction; }

	public SearchArchiveAction getSearchArchiveAction()
	{ return mSearchArchiveAction; }

	public ImportAction getImportAction()
	{ return mImportAction; }

	public QueryCDAction getQueryCDAction()
	{ return mQueryCDAction; }

	public QueryFolderAction getQueryFolderAction()
	{ return mQueryFolderAction; }

	public QueryRetrieveAction getQueryRetrieveAction()
	{ return mQueryRetrieveAction; }

	/**
	 * Unlike the field getters, this and the other getters taking arguments build a new action on
	 * every call. State set on the returned object is not seen by other callers.
	 */
	public ExecuteCommandAction getExecuteAction(String commandString, boolean hideDranoRa)
	{ return new ExecuteCommandAction(commandString, hideDranoRa); }

	/**
	 * The series and x-ray array are stored as given and are only used when the action's perform
	 * runs.
	 */
	public StitchImageAction getStitchImageAction(Series ser, XRay[] xrays)
	{ return new StitchImageAction(ser, xrays); }

	/**
	 * The returned action's result is whatever the external application's execute returns for
	 * these x-rays.
	 */
	public ExternalApplicationAction getExternalApplicationAction(ExternalApplication application, XRay[] xrays)
	{ return new ExternalApplicationAction(application, xrays); }

	/**
	 * Nothing opens here; the series starts a view of the x-ray only when the returned action's
	 * perform runs.
	 */
	public OpenXrayAction getOpenXraysAction(Series series, XRay xray)
	{ return new OpenXrayAction(series, xray); }

	public NewXrayViewAction getNewXrayViewAction()
	{ return mNewXrayViewAction; }

	public AddImagesAction getAddImagesAction()
	{ return mAddImagesAction; }

	public CheckUnsavedAction getCheckUnsavedAction()
	{ return mCheckUnsavedAction; }

	public AboutAction getAboutAction()
	{ return mAboutAction; }

	public ShowTagsAction getShowTagsAction()
	{ return mShowTagsAction; }

	public LicenseAction getLicenseAction()
	{ return mLicenseAction; }

	public EditPrefsAction getEditPrefsAction()
	{ return mEditPrefsAction; }

        public EditTemplatesAction getEditTemplatesAction()
	{ return mEditTemplatesAction; }

	public EditUsersAction getEditUsersAction()
	{ return mEditUsersAction; }

	public PrintReportAction getPrintReportAction()
	{ return mPrintReportAction; }

	/**
	 * The overload taking a view prints that view. The other one has no view and falls back to
	 * Environment.getCurrentView() when it runs.
	 */
	public PrintXRayAction getPrintXRayAction(TemplatingView templatingView)
	{ return new PrintXRayAction(templatingView); }

	public PrintXRayAction getPrintXRayAction()
	{ return new PrintXRayAction(); }

	public SaveReportAction getSaveReportAction()
	{ return mSaveReportAction; }

	/**
	 * Same split as the print getters: a given view is pinned, otherwise the current view is
	 * looked up at perform time.
	 */
	public SaveXRayAction getSaveXRayAction(TemplatingView templatingView)
	{ return new SaveXRayAction(templatingView); }

	public SaveXRayAction getSaveXRayAction()
	{ return new SaveXRayAction(); }

	/**
	 * Each call wraps the given scenario in a new action, so one scenario can back several menu
	 * entries.
	 */
	public ExportDataAction getExportDataAction(DataExportScenario dataExportScenario)
	{ return new ExportDataAction(dataExportScenario); }

	public CommitAction getCommitAction()
	{ return mCommitAction; }

	public SaveAction getSaveAction()
	{ return mSaveAction; }

	public ExportMeasurementsAction getExportMeasurementsAction()
	{ return mExportMeasurementsAction; }

	public PageSetupAction getPageSetupAction()
	{ return mPageSetupAction; }

	public OpenOutBasketAction getOpenOutBasketAction()
	{ return mOpenOutBasketAction; }

	public OpenInBasketAction getOpenInBasketAction()
	{ return mOpenInBasketAction; }

	public TriggerNewDataAction getTriggerNewDataAction()
	{ return mTriggerNewDataAction; }

	// editor actions

	public ToScalingAction getToScalingAction()
	{ return new ToScalingAction(); }

	/**
	 * The variants taking a DataPanel bring that panel to the foreground before switching the
	 * current view's mode. The variants without one only switch the mode.
	 */
	public ToScalingAction getToScalingAction(DataPanel dataPanel)
	{ return new ToScalingAction(dataPanel); }

	public ToMeasuringAction getToMeasuringAction()
	{ return new ToMeasuringAction(); }

	public ToMeasuringAction getToMeasuringAction(DataPanel dataPanel)
	{ return new ToMeasuringAction(dataPanel); }

	public ToReductionAction getToReductionAction()
	{ return new ToReductionAction(); }

	public ToReductionAction getToReductionAction(DataPanel dataPanel)
	{ return new ToReductionAction(dataPanel); }

	public ToTemplatingAction getToTemplatingAction()
	{ return new ToTemplatingAction(); }

	public ToTemplatingAction getToTemplatingAction(DataPanel dataPanel)
	{ return new ToTemplatingAction(dataPanel); }

	public ToPostOpAction getToPostOpAction()
	{ return new ToPostOpAction(); }

	public ToPostOpAction getToPostOpAction(DataPanel dataPanel)
	{ return new ToPostOpAction(dataPanel); }

	// XRay menu actions

	public ZoomCurrentAction getZoomCurrentAction()
	{ return mZoomCurrentAction; }

	/**
	 * Copy and paste share state through the current Series (copy item and copy scale), not
	 * through these action objects.
	 */
	public CopyAction getCopyAction()
	{ return mCopyAction; }

	public PasteAction getPasteAction()
	{ return mPasteAction; }

	public FlipHorizontalAction getFlipHorizontalAction()
	{ return mFlipHorizontalAction; }

	public Clockwise90Action getClockwise90Action()
	{ return mClockwise90Action; }

	public Anticlockwise90Action getAnticlockwise90Action()
	{ return mAnticlockwise90Action; }

	public NegPosImageAction getNegPosImageAction() {
		return mNegPosImageAction;
	}

    public FlipVerticalAction getFlipVerticalAction() {
        return mFlipVerticalAction;
    }

    /**
     * These static directories are shared by every action instance. The open-series directory also
     * seeds the add-images chooser the first time that chooser has no directory of its own.
     */
    private static String mDefaultOpenSeriesDirectory;
	private static String mDefaultImportDicomDirectory;
	private static String mDefaultOpenImageDirectory;

	// action classes

	public static abstract class SafeAction extends AbstractAction
	{
		/**
		 * Base of the nested actions. Swing fires actionPerformed, while code wanting the boolean
		 * outcome calls doIt() directly; subclasses supply perform().
		 */
		public SafeAction()
		{ super(); }

		public SafeAction(String name)
		{ super(name); }

		public SafeAction(String name, Icon icon)
		{ super(name, icon); }

		/**
		 * Set just before doIt on each Swing event so perform can inspect the trigger. A direct
		 * doIt() call leaves the value from the last event, or null if there was none.
		 */
		public ActionEvent mEvent;

		/**
		 * Final so that no subclass can bypass the error handling in doIt.
		 */
		public final void actionPerformed(ActionEvent evt)
		{
			mEvent = evt;
			doIt();
		}

		/**
		 * Returns perform()'s result, or false whenever perform threw an Exception or an
		 * OutOfMemoryError. Other Errors are not caught and propagate to the caller.
		 */
		public final boolean doIt()
		{
                    boolean result = false;
                    try 
                    {
                        result = perform();
                    } 
                    catch (OutOfMemoryError ex) 
                    {
                        // Collects garbage before building the message dialog, which itself needs
                        // memory.
                        System.gc();
                        String msg = mResBundle.getString("Out_of_memory_no_complete");
                        OVDialogFactory.showMessage(msg, OVDialogType.ERROR);
                        Log.reportException("We are out of memory.",ex);
                        // After reporting, the application is asked to quit, so an out-of-memory
                        // failure in any action ends the session.
                        Environment.quit(false, true);
                    } 
                    catch (Exception ex) 
                    {
                        // catch everything for fault tolerance
                        Log.reportException("Action failed with exception." , ex);
                    }
                    // Stays false when an exception was caught, because the assignment from
                    // perform() never completed.
                    return result;
		}

		public abstract boolean perform();
	}

	public static class ExecuteCommandAction extends SafeAction
	{
		/**
		 * Command text passed unchanged to the OS layer and also echoed into the error message and
		 * log.
		 */
		private String mCommandString;
		/**
		 * Chosen by the caller through getExecuteAction. When true, the main window is hidden once
		 * the command has been started.
		 */
		private boolean mHideDranoRa = true;
		public ExecuteCommandAction(String commandString, boolean hideDranora)
		{
                    mCommandString = commandString;
                    mHideDranoRa = hideDranora;
		}

		public boolean perform()
		{
                    try
                    {
                        // The window is hidden only if this call returned without an OSException.
                        OSFactory.getCurrentOS().runCommand(mCommandString, false);
                        if (mHideDranoRa) 
                        {
                            Environment.getAPI().hideWindow(false);
                        }
                    } 
                    catch (OSException ex) 
                    {
                        // The command text is embedded into the localised message through
                        // I18NString, so the user sees which command failed.
                        String msg = mResBundle.getString("Unable_run_command", I18NString.getI18NString(mCommandString));
                        OVDialogFactory.showMessage(msg, OVDialogType.ERROR);
                        Log.reportException("Unable to run command (" + mCommandString + ")", ex);
                   }
                    // Returns true whether or not the command ran; a failure shows up only in the
                    // dialog and the log.
                    return true;
                    }
		}

	public static class StitchImageAction extends SafeAction
	{
            private Series mSeries;
            private XRay[] mXRays;
            public StitchImageAction(Series ser, XRay[] xrays)
            {
                mSeries = ser;
                mXRays = xrays;
            }

            public boolean perform()
            {
                try {
                   // The stitcher comes from a factory on each run, so no stitcher is kept between
                   // invocations.
                   ImageStitcher stitcher = ImageStitcherFactory.getInstance();
                   stitcher.doStitch(mSeries, mXRays);
                } catch (ImageStitcherException ex) {
                     // ImageStitcherException carries its own user-facing message, which is shown
                     // as is before logging the full exception.
                     OVDialogFactory.showMessage(ex.getUserMessage().toString(), OVDialogType.ERROR);
                     Log.reportException("Unable to run Stitching Application", ex);
                }
                // Returns true even after a stitching error; the error is surfaced by dialog only.
                return true;
            }
	}

	public static class ExternalApplicationAction extends SafeAction
	{
            private ExternalApplication mApplication;
            private XRay[] mXRays;
            public ExternalApplicationAction(ExternalApplication application, XRay[] xrays)
            {
                mApplication = application;
                mXRays = xrays;
            }

            public boolean perform()
            {
                // An exception from execute is caught by SafeAction.doIt and yields false.
                return mApplication.execute(mXRays);
            }
	}

	public static class QuitAction extends SafeAction
	{
            private CancelSeriesAction mInnerCancelSeriesAction;
            /**
             * The constructor is private, so only ActionSet builds the one QuitAction, wired to
             * its CancelSeriesAction.
             */
            private QuitAction(CancelSeriesAction cancelSeriesAction) 
            {
                super(mResBundle.getString("Exit"));
                mInnerCancelSeriesAction = cancelSeriesAction;
            }
            /**
             * Quits only if the cancel step returns true, meaning there was no series, or the user
             * agreed to discard or keep it. The blocking flag is passed on to Environment.quit.
             */
            public boolean doIt(boolean blocking)
            {
                boolean result = false;
                // Calls perform directly rather than doIt, so an exception from the cancel step is
                // not caught here. It is caught by whichever doIt invoked this action, if any.
                if (mInnerCancelSeriesAction.perform()) 
                {
                    result = Environment.quit(blocking,false);
                }
                return result;
            }
            public boolean perform()
            {
                // Menu-driven quits use the non-blocking form.
                return doIt(false);
            }
	}

	public static class ChangeToUserAction extends SafeAction
	{
            /**
             * Primed credentials are consumed by the next perform and then cleared, whether or not
             * the login succeeded.
             */
            private String mPrimedUser;
            private String mPrimedPassword;
            /**
             * Result of the last login attempt, read and reset by userSetOK.
             */
            private boolean mUserSetOK;
            private ChangeToUserAction()
            {
                super(mResBundle.getString("Change_User"));
            }
            /**
             * Lets a caller supply the name and password so the next perform skips one or both
             * input dialogs.
             */
            public void primeUser(String user, String password)
            {
                mPrimedUser = user;
                mPrimedPassword = password;
            }

            /**
             * Read-once flag: returns the last login outcome and resets it, so a second call
             * without a new successful perform returns false.
             */
            public boolean userSetOK()
            {
                boolean ok = mUserSetOK;
                mUserSetOK = false;
                return ok;
            }

            /**
             * A login is attempted only when both the name and the password are non-null.
             * Otherwise the previous mUserSetOK is returned unchanged. Afterwards the name and the
             * password are cleared, so the next call prompts for both again unless primed.
             */
            public boolean perform()
            {
                
                if (mPrimedUser == null) 
                {
                    String msg = mResBundle.getString("Please_enter_the_user");
                    // The input dialog is pre-filled with the current user name, so accepting it
                    // unchanged re-logs the same user.
                    String provisional = OVDialogFactory.showInputTextOKCancel(msg, Environment.getAPI().getCurrentUserName());
                    mPrimedUser = provisional;
                }

                if (mPrimedPassword == null) 
                {
                    String passmsg = mResBundle.getString("Please_enter_the_user_password");
                    String blank = new String("");
                    String provpass = OVDialogFactory.showInputTextOKCancel(passmsg, blank);
                    mPrimedPassword = provpass;
                }

                if ((null != mPrimedUser) && (null != mPrimedPassword)) 
                {
                    // The API both checks the password and switches user; its boolean result
                    // becomes the action's result.
                    mUserSetOK = Environment.getAPI().setCurrentUserName(mPrimedUser, mPrimedPassword);
                }
                //Prime user and password to null so the next call re uses the dialogs
                    mPrimedUser = null;
                    mPrimedPassword = null;
                    return mUserSetOK;

           }
	}

	public static class HideAction extends SafeAction
	{
            private HideAction()
            {
		super(mResBundle.getString("Hide_Window"));
            }
            public boolean perform()
            {
                try
                {
                    // Hides the main window first and then any open help, so both disappear on one
                    // command.
                    Environment.getAPI().hideWindow(true);
                    Help.hideHelp();
                    return true;
                }
                catch (Exception e)
                {
                    Log.reportException(e);
                    return false;
                }
            }
	}

	public static class ShowAction extends SafeAction
	{
            private ShowAction()
            {
                super(mResBundle.getString("Reveal_Window"));
            }
   
            public boolean perform()
            {
                try
                {
                    // Debug traces bracket the call so logs show whether showWindow returned
                    // normally.
                    DebugUtils.println("ActionSet.ShowAction.doIt() Received from Centricity.");
                    Environment.getAPI().showWindow();
                    DebugUtils.println("ActionSet.ShowAction.doIt() Completed - no exceptions");
                    return true;
                }
                catch (Exception e)
                {
                    Log.reportException(e);
                    return false;
                }
            }
	}

	public static class PageSetupAction extends SafeAction
	{
		private PageSetupAction()
		{ super(mResBundle.getString("Page_Setup")); }

		public boolean perform()
		{
			try
			{
				// Passing true asks ReportPage for its page setup; a null result counts as no
				// format and makes the action return false.
				PageFormat f = ReportPage.getPageSetup(true);
				return !(f == null);
			}
			catch (Exception e)
			{
				Log.reportException(e);
				return false;
			}
		}
	}

	public static class OpenInBasketAction extends SafeAction
	{
		private OpenInBasketAction()
		{ super(mResBundle.getString("Show_InBasket")); }

		public boolean perform()
		{
			// Returns false if the main frame has not been created yet; otherwise the in-basket
			// editor is pushed onto the frame's curtain stack.
			MainFrame frame = MainFrame.getFrame();
			boolean ok = false;
			if (frame != null) 
			{
                            frame.pushCurtainPanel(InBasketEditor.getInBasketEditor());
                            ok = true;
			}
			return ok;
		}
	}

	public static class OpenOutBasketAction extends SafeAction
	{
            private OpenOutBasketAction()
            {
                super(mResBundle.getString("Show_OutBasket"));
            }

            /**
             * Overload used after an examination is archived. The two flags go into the new
             * OutBasketEditor, which acts on them when it closes.
             */
            public boolean doIt(boolean quitOnClose, boolean hideOnClose)
            {
                MainFrame frame = MainFrame.getFrame();
                boolean ok = false;
                if (frame != null)
                {
                // A new OutBasketEditor is created on every call, unlike the in-basket, which uses
                // a shared editor instance.
                frame.pushCurtainPanel(new OutBasketEditor(quitOnClose, hideOnClose));
                ok = true;
                }
                return ok;
            }

	/**
	 * From the menu the out-basket neither quits nor hides when closed.
	 */
	public boolean perform()
	{ return doIt(false,false); }
	}

	public static class CheckUnsavedAction extends SafeAction
	{
		private CheckUnsavedAction()
		{ 
                    super(mResBundle.getString("Check_Unsaved"));
                    // Enabled state is fixed at construction from a feature flag; when disabled,
                    // perform does nothing and returns false.
                    setEnabled(OVFeatureManager.markExamUnsaved());
                }

		public boolean perform()
		{
                    if (isEnabled())
                    {
                        // loop through all unsaved finished items
                        RemoteResource[] currInBasketResources = RemoteServices.getInBasketList();
                        for (int inBasketResN = 0; inBasketResN < currInBasketResources.length; inBasketResN++ )
                        {
                            // Folder contents are re-analysed before each check so that
                            // hasUnsaved, hasLock and hasSave reflect the disk now.
                            currInBasketResources[inBasketResN].analyseFolderContents();
                            if (currInBasketResources[inBasketResN].hasUnsaved())
                            {
                                if (currInBasketResources[inBasketResN].hasLock())
                                {
                                    // another process is writing the file,
                                    // so wait for a while
                                    boolean keepTrying = true;
                                    int counter = 0;

                                    while (keepTrying)
                                    {
                                        try
                                        {
                                            // Polls every 500 ms; an interrupt is swallowed and
                                            // the loop simply rechecks.
                                            Thread.sleep(500);
                                        }
                                        catch (InterruptedException ex)
                                        {
                                        }
                                        // Each poll re-analyses the folder, because the lock file
                                        // may have gone away since the last check.
                                        currInBasketResources[inBasketResN].analyseFolderContents();
                                        if (!currInBasketResources[inBasketResN].hasLock())
                                        {
                                            // the other process has finished
                                            keepTrying = false;
                                        }
                                        else
                                        {
                                            // keep trying
                                            counter++;
                                            // The counter starts at 0 and is incremented once per
                                            // poll that still sees the lock, so the wait ends on
                                            // the 61st such poll, about 30.5 seconds.
                                            if (counter > MAX_LOCK_CHECKS)
                                            {
                                                // the other process must have crashed
                                                keepTrying = false;
                                                // The stale lock is removed only when a save exists
                                                // to prompt about. Without a save the lock stays and
                                                // the next check finds nothing to offer.
                                                if (currInBasketResources[inBasketResN].hasSave())
                                                {
                                                    // we have a lock and a save, and the user is
                                                    // about to be prompted below, so remove the
                                                    // old lock (i.e. pretend there is no lock at all)
                                                    currInBasketResources[inBasketResN].unlockOldStyle();
                                                }
                                            }
                                        }
                                    }
                                }
                                // Only resources with save data trigger the prompt; unsaved
                                // resources without a save are left alone.
                                if (currInBasketResources[inBasketResN].hasSave())
                                {
                                    // The message names the resource so the user knows which
                                    // examination the question is about.
                                    boolean save = OVDialogFactory.showConfirmationYesNo(
                                                    mResBundle.getString(
                                                    "Unsaved_data", 
                                                    I18NString.getI18NString(currInBasketResources[inBasketResN].getName())), 
                                                    mResBundle.getString("Unsaved_data_found"), 
                                                    OVDialogType.QUESTION);
                                    if (save)
                                    {
                                        // Answering yes keeps the data by marking it saved, and,
                                        // if the feature allows, ready.
                                        currInBasketResources[inBasketResN].markSaved();
                                        if (OVFeatureManager.markExamReady()) currInBasketResources[inBasketResN].markReady();
                                    }
                                    else
                                    {
                                        // delete the unwanted saved data and its output folder as well
                                        RemoteResource[] fileList = RemoteServices.getExamResourceList(currInBasketResources[inBasketResN]);
                                        for (int i = 0; i < fileList.length; i++) 
                                        {
                                            fileList[i].delete();
                                        }
                                        currInBasketResources[inBasketResN].delete(true);
                                        // Deletion failure is only logged; the loop moves on to
                                        // the next resource.
                                        if (currInBasketResources[inBasketResN].exists())
                                        {
                                            Log.reportError("failed to delete unsaved data exam " + currInBasketResources[inBasketResN]);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The result says whether the check ran, not whether any unsaved data was
                    // found.
                    return isEnabled();
                }
	}

	public static class CommitAction extends EndSeriesAction
	{
            /**
             * Supplies EndSeriesAction with the commit variants: the commit feature gate, the
             * three commit permission bits and Series.COMMIT as the disposal method.
             */
            private CommitAction()
            {
                super(mResBundle.getString("Commit_Session"));
            }
            protected boolean isCommit() 
            { return true; }
            protected boolean isPermitted()
            { return OVFeatureManager.permitCommit(); }
            protected int getPermissionDefault()
            { return UserAPI.USER_PERMISSION_COMMIT; }
            protected int getPermissionNew()
            { return UserAPI.USER_PERMISSION_COMMIT_NEW; }
            protected int getPermissionOverwrite()
            { return UserAPI.USER_PERMISSION_COMMIT_OVER; }
            protected int getDisposalMethod()
            { return Series.COMMIT; }
	}

	public static class SaveAction extends EndSeriesAction
	{
            /**
             * Supplies EndSeriesAction with the save variants of each hook; the archive flow is
             * otherwise the same as for commit.
             */
            private SaveAction()
            {
                super(mResBundle.getString("Save_Session"));
            }
            protected boolean isCommit()
            { return false; }
            protected boolean isPermitted() 
            { return OVFeatureManager.permitSave(); }
            protected int getPermissionDefault()
            { return UserAPI.USER_PERMISSION_SAVE; }
            protected int getPermissionNew()
            { return UserAPI.USER_PERMISSION_SAVE_NEW; }
            protected int getPermissionOverwrite()
            { return UserAPI.USER_PERMISSION_SAVE_OVER; }
            @Override
            protected int getDisposalMethod()
            { return Series.SAVE; }
	}

	public static abstract class EndSeriesAction extends SafeAction
	{
            /**
             * The private constructor limits subclasses to classes nested in ActionSet, here
             * CommitAction and SaveAction.
             */
            private EndSeriesAction(String actionName)
            { super(actionName); }

            /**
             * Passed to the series description dialog so it can tell a commit from a save.
             */
            protected abstract boolean isCommit();
            protected abstract boolean isPermitted();
            /**
             * The default bit is required for any archive. The overwrite bit applies to series
             * saved before, the new bit to series that were not.
             */
            protected abstract int getPermissionDefault();
            protected abstract int getPermissionNew();
            protected abstract int getPermissionOverwrite();
            /**
             * The value handed to Series.endSeries to select how the series is disposed.
             */
            protected abstract int getDisposalMethod();

            /**
             * Runs the archive steps in order: licence lease, permission check, series numbering,
             * description dialog, then the actual end of the series and the follow-up to the
             * out-basket, quit or hide. archiveSeries gates each step, and once false the later
             * steps are skipped.
             */
            public boolean perform()
            {
                Series currSeries = Series.getCurrentSeries();
                MainFrame frame = MainFrame.getFrame();
                int userPermissions = Environment.getAPI().getUserPermissions();
                // indicate that we're busy
                TimePassing.addBusyComponent(frame);
                // values for progress bar
                OVProgressBar statusBar = MainFrame.getStatusBar();
                // The status bar's maximum is 15, and the same value is set when archiving
                // finishes or fails, filling the bar.
                int maxStatus = 15;
                statusBar.setStatusBarMaximum(maxStatus);
                // set initial values
                statusBar.setStatus(0);
                // Starts true so the first step runs; each step may clear it.
                boolean archiveSeries = true;
                // Set only by the permission checks. A failed lease or a cancelled description
                // dialog leaves it null, so those stop without an error dialog.
                String errorMessage = null;

                if (archiveSeries) 
                {
                    statusBar.setStatusPlus(mResBundle.getString("Status_License_Checking"));
                    // Without a renewed lease nothing is archived.
                    archiveSeries = LeaseTracker.updateLease();
                }

                if (archiveSeries) 
                {
                    statusBar.setStatusPlus(mResBundle.getString("Status_Permission_Checking"));
                    // The feature gate is checked first, so a disabled feature reports its own
                    // message rather than a permission message.
                    if (!isPermitted()) 
                    {
                        errorMessage = mResBundle.getString("Examination_Archive_Permitted");
                        archiveSeries = false;
                    }
                    else if (((userPermissions & getPermissionDefault()) == 0) ||
                             (((userPermissions & getPermissionOverwrite()) == 0) && currSeries.isSave()) ||
                             (((userPermissions & getPermissionNew()) == 0) && !currSeries.isSave()))
                    {
                        errorMessage = mResBundle.getString("Examination_Archive_Permission");
                        archiveSeries = false;
                    }
                }

                //Number retrieving .
                boolean replaced = false;

                if (archiveSeries) 
                {
                    // determine series numbers or overwrite
                    int imageSeriesNumber = Environment.getAPI().getNewImageSeriesNumber();
                    int reportSeriesNumber = Environment.getAPI().getNewReportSeriesNumber();

                    // The replace prompt appears only when the feature asks for it, the series was
                    // saved before and the user holds the overwrite bit.
                    if (OVFeatureManager.promptToReplaceSave() && 
                        currSeries.isSave() && 
                        ((userPermissions & getPermissionOverwrite()) > 0)) 
                    {
                        // we have a previously saved examination, give user a chance to replace it
                        statusBar.setStatusPlus(mResBundle.getString("Status_Examination_Overwrite"));
                        if (OVDialogFactory.showConfirmationYesNo(
                            mResBundle.getString("Replace_Series_Prompt"), 
                            mResBundle.getString("Replace_Series"), 
                            OVDialogType.QUESTION)) 
                    {
                        // user has chosen to replace the old series,
                        // so reuse the old series numbers.
                        imageSeriesNumber = currSeries.getImageSeriesNumber();
                        reportSeriesNumber = currSeries.getReportSeriesNumber();
                        replaced = true;
                    }
                    }
                    // A negative image series number leaves the series' numbers unchanged; this
                    // applies equally to fetched and reused numbers.
                    if (imageSeriesNumber >= 0) 
                    {
                        currSeries.setImageSeriesNumber(imageSeriesNumber);
                        currSeries.setReportSeriesNumber(reportSeriesNumber);
                    }
                }

                // enable the user to specify the Series Description dialog
                if (archiveSeries && OVFeatureManager.promptForSeriesDescription()) 
                {
                    statusBar.setStatusPlus(mResBundle.getString("Status_Examination_Setting"));
                    // The dialog receives whether this is a commit and whether the earlier series
                    // is being replaced. Its confirmation decides whether archiving continues.
                    SeriesDescriptionDialog serDialog = new SeriesDescriptionDialog(currSeries, isCommit(), replaced);
                    serDialog.setVisible(true);
                    archiveSeries = serDialog.confirmed();
                }

                // If user archived session
                if (archiveSeries) 
                {
                    // isInitialised is checked first so that merely hiding the properties dialog
                    // does not create it.
                    if (ItemPropertiesDialog.isInitialised())
                    {
                        ItemPropertiesDialog ipd = ItemPropertiesDialog.getDialog();
                        ipd.setVisible(false);
                    }

                    // return to the workspace
                    frame.showWorkspace();
                    // archive the session
                    statusBar.setStatusPlus(mResBundle.getString("Status_Examination_Archiving"));
                    // The series is ended only after the workspace is shown and all checks have
                    // passed.
                    currSeries.endSeries(getDisposalMethod());
                    // finished
                    statusBar.setStatus(mResBundle.getString("Status_Examination_Archived"), maxStatus);
                    // Read after endSeries. A non-null path means new output exists for the
                    // out-basket.
                    RemoteResource newOutBasketLoc = currSeries.getSeriesPath();
                    // if we are in integration mode and stand-alone then quit the application
                    boolean quitOnClose = Arguments.isOneShot();
                    // Without an in-basket there is no list to return to, so the window is hidden
                    // rather than the editor reshown.
                    boolean hideIfItegrationMode = !InBasketEditor.useInBasket();
                    // if we have newly saved material of value then alert the user
                    if (OVFeatureManager.useOutBasket()) 
                    {
                        // true if we are safe to quit on close
                        boolean okToClose = currSeries.getReadOnly();
                        if (newOutBasketLoc != null)
                        {
                            // we have a new folder to alert the user to
                            // rescan the inbasket
                            Environment.getSeriesList().scan(RemoteServices.getInBasketList(), true);
                            // put us into outbasket mode.
                            // If the outbasket is successfully opened, this will handle the quitOnClose/hideOnClose case
                            // on behalf of this method.
                            //there are some validation tests at this point
                            ValidationManager.getManager().logNotifications();
                            Environment.getActions().getOpenOutBasketAction().doIt(quitOnClose, hideIfItegrationMode);
                        }
                        else if (okToClose)
                        {
                            // no new output and the examination is read-only, so quit now
                            Environment.quit();
                        }
                    }
                    else
                    {
                        // Without an out-basket the quit happens here, since no out-basket editor
                        // exists to handle it on close.
                        if (quitOnClose) 
                        {
                            // no user inbasket mode and we are in integration test mode, oneShot, so close
                            Environment.quit();
                        }
                        // Hiding applies only when the application was launched by an integrator
                        // and uses no in-basket.
                        if (hideIfItegrationMode && OVFeatureManager.isLaunchedByIntegrator())
                        {
                            // no user inbasket mode, so just hide to await more work
                            Environment.getAPI().hideWindow(false);
                        }
                    }
                    // Menus are refreshed and the in-basket rescanned after every successful
                    // archive, whichever follow-up branch ran.
                    if (frame != null) frame.refreshExamMenu();
                    InBasketEditor.scanForSeries();
                }
                // if the archive process failed
                else if (errorMessage != null) 
                {
                    // The failure dialog appears only for permission errors; lease and dialog
                    // cancellations pass through silently.
                    statusBar.setStatus(mResBundle.getString("Status_Examination_Error"), maxStatus);
                    OVDialogFactory.showMessage(errorMessage, OVDialogType.ERROR);
                }

                // tidy up
                statusBar.reset2Idle();
                TimePassing.removeBusyComponent(frame);
                // True only when the series was actually ended with the disposal method.
                return archiveSeries;
            }
	}

	public static class ExportMeasurementsAction extends SafeAction
	{
		private ExportMeasurementsAction()
		{ super(mResBundle.getString("Export_measurements")); }

		public boolean perform()
		{
			try
			{
				// Only shows an information message from the bundle and reports success; no data
				// is written.
				OVDialogFactory.showMessage(mResBundle.getString("NotImplemented"), OVDialogType.INFORMATION);
				return true;
			}
			catch (Exception e)
			{
				Log.reportException(e);
				return false;
			}
		}
	}

	public static class PrintReportAction extends SafeAction
	{
            /**
             * Defaults to true; when cleared, the next prints leave out screen shots until it is
             * set again.
             */
            private boolean mOutputScreenShots = true;
            private PrintReportAction()
            {
                super(mResBundle.getString("Print_Report"));
            }

            public boolean perform()
            {
                boolean hasPrinted = false;
                // No lease means no print and no dialog; the result is false.
                if (LeaseTracker.updateLease()) 
                {
                    try 
                    {
                        CookieManager.showCookie("2: 'Print a Report'");
                        // A new ReportPanel is built for each print, so the report reflects the
                        // current series at that moment.
                        ReportPanel panel = new ReportPanel();
                        // The status bar is passed in so the panel can report progress while it
                        // prints.
                        hasPrinted = panel.printReport(MainFrame.getStatusBar(), mOutputScreenShots);
                        if (!hasPrinted) 
                        {
                            String msg = mResBundle.getString("Error_while_printing_report");
                            OVDialogFactory.showMessage(msg, OVDialogType.ERROR);
                            Log.reportError("Error while trying to create report.");
                        }
                    } 
                    catch (Exception e) 
                    {
                        String msg = mResBundle.getString("Error_while_printing_report");
                        OVDialogFactory.showMessage(msg, OVDialogType.ERROR);
                        Log.reportException("Error while trying to print report.", e);
                    }
                }
                return hasPrinted;
            }
            /**
             * The flag stays on the shared action instance and affects every later print from any
             * caller.
             */
            public void setOutputScreenShots(boolean outputScreenShots)
            {
                mOutputScreenShots = outputScreenShots;
            }
	}

	public static class SaveReportAction extends SafeAction
	{
		private SaveReportAction()
		{ super(mResBundle.getString("Save_Report")); }

		public boolean perform()
		{
                    boolean hasSaved = false;
                    if (LeaseTracker.updateLease()) 
                    {
                        try 
                        {
                            ReportPanel panel = new ReportPanel();
                            // A false result and an exception use different message keys, so the
                            // user can tell a failed save from a crash during saving.
                            hasSaved = panel.saveReport();
                            if (!hasSaved) 
                            {
                                String msg = mResBundle.getString("Error_while_saving_report");
                                OVDialogFactory.showMessage(msg, OVDialogType.ERROR);
                                Log.reportError("Error while trying to create report.");
                            }
                        } 
                        catch (Exception e) 
                        {
                            String msg = mResBundle.getString("Error_while_saving_report2");
                            OVDialogFactory.showMessage(msg, OVDialogType.ERROR);
                            Log.reportException("Error while trying to save report.", e);
                        }
                    }
                    return hasSaved;
            }
	}

	public static class ExportDataAction extends SafeAction
	{
            private DataExportScenario mDataExportScenario = null;

            private ExportDataAction(DataExportScenario dataExportScenario)
            {
                super(mResBundle.getString("Export_Data"));
                mDataExportScenario = dataExportScenario;
            }

            public boolean perform()
            {
                boolean hasExported = false;
               
                if (LeaseTracker.updateLease()) 
                {
                    try 
                    {
                        // The scenario does the work on the current series; its boolean is the
                        // action's result.
                        hasExported = mDataExportScenario.exportData(Series.getCurrentSeries());
                    } 
                    catch (Exception e) 
                    {
                        String msg = mResBundle.getString("Error_while_exporting_data");
                        OVDialogFactory.showMessage(msg, OVDialogType.ERROR);
                        // The scenario's file name is logged so the failing export configuration
                        // can be identified.
                        Log.reportException("Error while trying to export data using " +mDataExportScenario.getFileName() + " file.", e);
                    }
                }
                return hasExported;
            }
	}

	public static class PrintXRayAction extends SafeAction
	{
            /**
             * Null means the view is looked up at perform time; non-null pins a specific view.
             */
            private TemplatingView mTemplatingView = null;
            private PrintXRayAction()
            {
                super(mResBundle.getString("Print_Current_XRay"));
            }

            public PrintXRayAction(TemplatingView templatingView)
            {
                mTemplatingView = templatingView;
            }

            public boolean perform()
            {
                boolean done = false;
                if (LeaseTracker.updateLease()) 
                {
                    // Progress runs from 1 to 7 out of 8 across the print steps below.
                    MainFrame.getStatusBar().setStatusBarMaximum(8);
                    MainFrame.getStatusBar().setStatus(mResBundle.getString("Printing"), 1);

                    try 
                    {
                        TemplatingView view = mTemplatingView;
                        // A pinned view wins; otherwise the current view is used. If there is
                        // none, nothing is printed and false is returned.
                        if (view == null) view = Environment.getCurrentView();
                        if (view != null) 
                        {
                            MainFrame.getStatusBar().setStatus(2);
                            PrinterJob job = PrinterJob.getPrinterJob();
                            MainFrame.getStatusBar().setStatus(3);
                            // The job name combines a localised word with the x-ray's reference so
                            // print queues show which image is printing.
                            job.setJobName(mResBundle.getString("Template") + " " + view.getXRay().getReference());
                            MainFrame.getStatusBar().setStatus(4);
                            job.setPrintable(view.getXrayPrintable());  // could throw outofmem
                            MainFrame.getStatusBar().setStatus(5);
                            // Cancelling the print dialog leaves done false without any error
                            // message.
                            if (job.printDialog()) 
                            {
                                MainFrame.getStatusBar().setStatus(mResBundle.getString("Sending2Printer"), 6);
                                job.print(); // could throw outofmem
                                done = true;
                                MainFrame.getStatusBar().setStatus(7);
                            }
                        }
                    } 
                    catch (Exception e) 
                    {
                        // catch everything and log for fault tolerance and user informativeness
                        String msg = mResBundle.getString("Error_while_printing_xray");
                        OVDialogFactory.showMessage(msg, OVDialogType.ERROR);
                        Log.reportException("Error while trying to print xray.", e);
                    }
                    // Runs whenever the lease was obtained and no Error escaped. An
                    // OutOfMemoryError skips this and is handled by SafeAction.doIt.
                    MainFrame.getStatusBar().reset2Idle();
                }
                return done;
             }
	}

	public static class SaveXRayAction extends SafeAction
	{
            /**
             * Null means the view is looked up at perform time; non-null pins a specific view.
             */
            TemplatingView mTemplatingView = null;

            private SaveXRayAction()
            {
                super(mResBundle.getString("Save_Current_XRay"));
            }

            public SaveXRayAction(TemplatingView templatingView)
            {
                mTemplatingView = templatingView;
            }

            public boolean perform()
            {
                boolean done = false;
                if (LeaseTracker.updateLease()) 
                {
                    try 
                    {
                        TemplatingView view = mTemplatingView;
                        if (view == null) view = Environment.getCurrentView();
                        // Saves the view as JPEG through DataTransfer.SAVE_JPG; a missing view is
                        // skipped quietly.
                        if (view != null) view.saveXray(false, DataTransfer.SAVE_JPG);
                    }
                    catch (OutOfMemoryError oom) 
                    {
                        System.gc();
                        String msg = mResBundle.getString("Out_of_memory_no_complete");
                        OVDialogFactory.showMessage(msg, OVDialogType.ERROR);
                        Log.reportException("We are out of memory.",oom);
                        Environment.quit(false, true);
                    } 
                    catch (Exception e) 
                    {
                        // catch everything and log for fault tolerance and user informativeness
                        String msg = mResBundle.getString("Error_while_saving_xray");
                        OVDialogFactory.showMessage(msg, OVDialogType.ERROR);
                        Log.reportException("Error while trying to save xray.", e);
                    }
                }
                return done;
            }
	}

	public static class AboutAction extends SafeAction
	{
            /**
             * Created on first use and kept, so later invocations show the same About box.
             */
            private AboutBox mAboutBox;

            private AboutAction()
            {
                super(mResBundle.getString("About"));
            }

            public boolean perform()
            {
                try
                {
                    // The cookie call is made only when the box is first created, not on every
                    // show.
                    if (mAboutBox == null)
                    {
                        mAboutBox = new AboutBox();
                        CookieManager.showCookie("1: 'Checked about box'");
                    }
                    mAboutBox.setVisible(true);
                    return true;
                }
                catch (Exception e)
                {
                    Log.reportException(e);
                    return false;
                }
            }
	}

	public static class ShowTagsAction extends SafeAction
	{
            private ShowTagsAction()
            {
                super("Show Tags");
            }

            public boolean perform()
            {
                try
                {
                    // The view, its x-ray and the file must all exist. A DICOM image whose file is
                    // missing on disk does nothing and still returns true.
                    TemplatingView currentView = Environment.getCurrentView();
                    if (currentView != null)
                    {
                        com.dranora.ortho.series.XRay xRay = currentView.getXRay();

                        if (xRay != null)
                        {
                            if (xRay.getImageDetails().isDicom())
                            {
                                // The image resource's getFile value is used directly as a local
                                // file path.
                                String fileString = xRay.getImageResource().getFile();

                                File file = new File(fileString);
                                if (file.exists())
                                {
                                    // A single shared checker frame is reused; loading a new file
                                    // replaces what it showed before.
                                    DicomCheckerFrame dicomChecker = DicomCheckerFrame.getSingletonFrame();
                                    dicomChecker.setFile1(file, DicomCheckerLibraryType.PUKKAJ);
                                    dicomChecker.setVisible(true); 
                                }
                            }
                            else
                            {
                                // Only the non-DICOM case gives feedback; the other dead ends
                                // return quietly.
                                OVDialogFactory.showMessage("Not A Dicom File", "Dicom Tags", OVDialogType.INFORMATION, 300, 300);
                            }
                        }
                    }
                    return true;
                }
                catch (Exception e)
                {
                    Log.reportException(e);
                    return false;
                }
            }
	}

	public static class LicenseAction extends SafeAction
	{
            LicenseManagerDialog mLicenseBox;

            private LicenseAction()
            {
                super(mResBundle.getString("License"));
            }

            public boolean perform()
            {
                try
                {
                    // Any previous dialog is disposed before a new one is made, so each invocation
                    // shows a freshly loaded licence state.
                    MTLDisposable[] disposables = new MTLDisposable[] {mLicenseBox};
                    DisposeUtils.dispose(disposables);
                    mLicenseBox = new LicenseManagerDialog();
                    mLicenseBox.setVisible(true);
                    return true;
                }
                catch (Exception e)
                {
                    Log.reportException(e);
                    return false;
                }
            }
	}

	public static class EditPrefsAction extends SafeAction
	{
            PreferencesDialog mPrefsDialog = null;
            /**
             * Guards against opening a second preferences dialog; only prefsClosed clears it.
             */
            boolean mPrefsOpen = false;

            private EditPrefsAction()
            {
                super(mResBundle.getString("Preferences"));
            }

            public boolean perform()
            { 
                // While the flag is set, perform does nothing but still returns true.
                if (!mPrefsOpen)
                {
                    Component currentComponent = OVDialogFactory.getCurrentComponent();
                    try 
                    {
                        // The busy indicator covers building the dialog, and the finally block
                        // removes it even if construction throws.
                        TimePassing.addBusyComponent(currentComponent);

                        MTLDisposable[] disposables = new MTLDisposable[] {mPrefsDialog};
                        DisposeUtils.dispose(disposables);
                        // Set before the dialog is built, so a re-entrant call during construction
                        // is already blocked.
                        mPrefsOpen = true;
                        mPrefsDialog = new PreferencesDialog(Environment.getAPI().getCurrentUserName(),
                                                             new EditPrefsControl());
                    } 
                    finally 
                    {
                        TimePassing.removeBusyComponent(currentComponent);
                    }
                    // The dialog is shown after the busy indicator is removed, so the indicator
                    // does not stay on while the dialog is displayed.
                    if (mPrefsDialog != null) mPrefsDialog.setVisible(true);
                }
                return true;
            }

            /**
             * Must be called when the preferences dialog closes; otherwise perform never opens it
             * again.
             */
            public void prefsClosed()
            {
                mPrefsOpen = false;
            }
	}

	public static class EditTemplatesAction extends SafeAction
	{
	    ProsthesisManagementDialog mDialog = null;
	    /**
	     * Same single-open guard as EditPrefsAction, cleared by dialogClosed.
	     */
	    boolean mOpen = false;

	    private EditTemplatesAction()
	    {
	        super(mResBundle.getString("TemplateManagement"));
	    }

	    public boolean perform()
	    {
	        if (!mOpen)
	        {
	            Component currentComponent = OVDialogFactory.getCurrentComponent();
	            try
	            {
	                TimePassing.addBusyComponent(currentComponent);

	                // The earlier dialog, if any, is disposed before a new one is created for the
	                // current frame.
	                DisposeUtils.dispose(new MTLDisposable[] {mDialog});
	                mOpen = true;
	                mDialog = new ProsthesisManagementDialog(OVDialogFactory.getCurrentFrame());
	            }
	            finally
	            {
	                TimePassing.removeBusyComponent(currentComponent);
	            }
	            if (mDialog != null) mDialog.setVisible(true);
	        }
	        return true;
	    }

	    /**
	     * Must be called when the template dialog closes for the action to open it again.
	     */
	    public void dialogClosed()
	    {
	        mOpen = false;
	    }
	}

	public static class EditUsersAction extends SafeAction
	{
            UserAccountsManagerDialog mUsersDialog;

            private EditUsersAction()
            {
                super(mResBundle.getString("User_Management"));
            }

            public boolean perform()
            {
                // User accounts are imported before the dialog is built so it lists the current
                // accounts.
                OVPreferences.importUserAccounts();
                mUsersDialog = new UserAccountsManagerDialog();
                // The result is whatever the dialog's display returns.
                return mUsersDialog.display();
            }
	}

	public static class SearchArchiveAction extends SafeAction
	{
            private SearchArchiveAction()
            {
                super(mResBundle.getString("Search_Archive"));
                setEnabled(true);
            }
            /**
             * perform has no effect and reports success.
             */
            public boolean perform()
            { return true; }
	}

	public static class TriggerNewDataAction extends SafeAction
	{
            /**
             * The same NewSeriesAction instance that OpenSeriesAction uses.
             */
            private NewSeriesAction mInnerNewSeriesAction;
            private TriggerNewDataAction(NewSeriesAction newSeriesAction)
            {
                mInnerNewSeriesAction = newSeriesAction;
            }

            public boolean perform()
            {
                boolean ok = false;
                // When disabled the trigger is ignored and returns false; when enabled it returns
                // true regardless of newImageDataReady's outcome.
                if (isEnabled()) 
                {
                    mInnerNewSeriesAction.newImageDataReady();
                    ok = true;
                }
                return ok;
            }
	}

	public static class NewSeriesAction extends SafeAction
	{
            /**
             * Null until setSeries is called; perform reads it, so setSeries must come first.
             */
            private ExaminationStorage mStore;

            private NewSeriesAction()
            {
                super(mResBundle.getString("Open"));
                // Starts disabled and is enabled only by setSeries with a valid store.
                setEnabled(false);
                mStore = null;
            }

            public boolean setSeries(ExaminationStorage store, boolean perform)
            {
                mStore = store;
                // Enabled state follows the store's validity, yet perform below can still be run
                // directly when the perform flag is true.
                setEnabled(store.isValid());
                // Re-analysed at once so the store's archive and save flags are current before any
                // perform.
                mStore.reAnalyse();
                if (perform ) 
                {
                    return perform();
                }
                return true;
            }

            public boolean newImageDataReady()
            {
                // The debug trace records arrival of the new-data notification.
                DebugUtils.println("ActionSet.NewSeriesAction.newImagedataReady() Received from centricity");
                // show the main window
                Environment.getAPI().showWindow();

                // this will ensure further imports are allowed
                boolean ok = Environment.newDataReady();
                // if import permitted then start an examination for the new data
                if (ok) 
                {
                    ok = makeNewSeries();
                }

                return ok;
            }
	
            public void integrationStart() 
            {
               // The result of makeNewSeries is ignored here.
               makeNewSeries();
            }

            public boolean perform()
            {
                boolean ok = false;
                // Without a lease nothing happens and false is returned.
                if (LeaseTracker.updateLease()) 
                {
                    ok = true;
                    // make sure we have the most recent state of affairs
                    mStore.reAnalyse();
                    // get a lock on the input data folder
                    RemoteResource resource = mStore.getSeriesPath();
                    // startUsingExam takes the lock on the examination folder. If another user
                    // holds it, an error dialog is shown and false is returned.
                    if (RemoteServices.startUsingExam(resource)) 
                    {
                        // have got exclusive access to the input data folder
                        // if new examination or NOT from user inbasket
                        if (!mStore.isArchive() && !mStore.isSave()) 
                        {
                            Log.getUsageLog().println("OPENING new Examination: examID=" + mStore.getExamID());
                            Series.getCurrentSeries().setStorage(mStore);
                            makeNewSeries();
                        } // else select it from the inbasket
                        else {
                            // restore the archived or saved examination
                            mStore.restoreArchive();
                            if (mStore.getExamination() != null) makeNewSeries();
                            else InBasketEditor.scanForSeries();
                        }
                    } else 
                    {
                        OVDialogFactory.showMessage(mResBundle.getString("Examination_locked"), OVDialogType.ERROR);
                        ok = false;
                    }
                }
                // Stays true once the lock is taken, even when makeNewSeries did not start an
                // edit.
                return ok;
            }

            /**
             * Starts editing only when a current series exists and is idle. A series already being
             * edited is left as is and false is returned.
             */
            private boolean makeNewSeries()
            {
                boolean ok = false;
                // If in editing idle state, we're ok
                Series curr = Series.getCurrentSeries();
                if ((curr != null) && curr.getEditingIdle()) 
                {
                    curr.edit();
                    ok = true;
                }
                return ok;
            }
	}

	public static class RescanAction extends SafeAction
	{
            private RescanAction()
            { super(mResBundle.getString("Refresh")); }

            public boolean perform()
            {
                // forced downloading and syncing
                RemoteServices.downloadTransferFolder(RemoteServices.getInBasket(), true);
                InBasketEditor.scanForSeries();
                return true;
            }
	}

	public static class OpenSeriesAction extends SafeAction
	{
            /**
             * The same NewSeriesAction instance that TriggerNewDataAction uses.
             */
            private NewSeriesAction mInnerNewSeriesAction;

            private OpenSeriesAction(NewSeriesAction newSeriesAction)
            {
                super(mResBundle.getString("Browse_"));
                mInnerNewSeriesAction = newSeriesAction;
            }

            /**
             * Starts from the remembered directory, seeded from the x-rays preference URL on first
             * use. The DICOM filter is offered only when DICOM is permitted, and accept-all stays
             * selected.
             */
            private File pickFile()
            {
                File picked = null;
                if (mDefaultOpenSeriesDirectory == null) 
                {
                    mDefaultOpenSeriesDirectory = OVPreferences.getXraysURL().getFile();
                }
                JFileChooser chooser = new JFileChooser(mDefaultOpenSeriesDirectory);
                chooser.setDialogTitle(mResBundle.getString("Browse"));
                if (OVFeatureManager.permitDicom()) 
                {
                    chooser.addChoosableFileFilter(OVDialogFilters.getDicomFilter());
                }
                chooser.addChoosableFileFilter(OVDialogFilters.getImageFilter()); 
                chooser.addChoosableFileFilter(OVDialogFilters.getDranoRaFilter());
                chooser.setFileFilter(chooser.getAcceptAllFileFilter());

                int returnVal = chooser.showOpenDialog(OVDialogFactory.getCurrentFrame());
                if (returnVal == JFileChooser.APPROVE_OPTION) 
                {
                    // The chooser's current directory is returned, not the selected entry. Its
                    // parent is remembered: approving while inside /data/xrays/exam1 returns exam1
                    // and stores /data/xrays for next time.
                    picked = chooser.getCurrentDirectory();
                    File newDefault = picked.getParentFile();
                    if (newDefault != null) mDefaultOpenSeriesDirectory = newDefault.getPath();
                }

                return picked;
            }

            public boolean perform()
            {
                if (LeaseTracker.updateLease()) 
                {
                    ExaminationStorage storage;
                    File picked = pickFile();
                    if (picked != null) 
                    {
                        // A picked entry that is not a directory is refused with an error message.
                        if (!picked.isDirectory()) 
                        {
                            String msg = mResBundle.getString("You_can_only_select_a");
                            OVDialogFactory.showMessage(msg, OVDialogType.ERROR);
                        }
                        else 
                        {
                            try 
                            {
                                // A malformed URL is treated the same as an invalid folder and
                                // gives the same message.
                                storage = new ExaminationStorage(new RemoteResourceFile(picked));
                            } 
                            catch (MalformedURLException e) 
                            {
                                storage = null;
                            }
                            if (!(storage == null) && storage.isValid()) 
                            {
                                // setSeries with true runs NewSeriesAction.perform at once, so its
                                // result (lock obtained and so on) is this action's result.
                                return mInnerNewSeriesAction.setSeries(storage, true);
                            } 
                            else
                            {
                                String msg = mResBundle.getString("That_folder_does_not");
                                OVDialogFactory.showMessage(msg, OVDialogType.ERROR);
                            }
                        }
                    }
                }
                // Every path other than a successful setSeries returns false, including a
                // cancelled chooser or a missing lease.
                return false;
            }
	}

	/**
	 * Extends AbstractAction directly, so it has no boolean result and SafeAction's error handling
	 * does not wrap it.
	 */
	public static class BrowsePACSWebViewerAction extends AbstractAction
	{
            private BrowsePACSWebViewerAction()
            {
                // The label includes the viewer name from the feature manager, read once when the
                // action is built.
                super(mResBundle.getString("Browse_PACSWebViewer",I18NString.getI18NString(OVFeatureManager.getWebPACSViewerName())));
            }

            public void actionPerformed(ActionEvent evt)
            {
                boolean error = true;
                String address = OVPreferences.getWebPACSAddress();

                // A null or empty address skips the browser and goes straight to the error dialog.
                if ((address != null) && (address.length() > 0))
                {
                    try
                    {
                        WebBrowser.openURL(address);
                        error = false;
                    }
                    catch (Exception ex)
                    {
                        Log.getErrorLog().println("Error while trying to open WebPACS web page.", ex);
                    }
                }
                // Any browser failure and a missing address show the same message; only browser
                // failures are logged.
                if (error)
                {
                    String msg = mResBundle.getString("Error_PACSWebViewer",I18NString.getI18NString(OVFeatureManager.getWebPACSViewerName()));
                    OVDialogFactory.showMessage(msg, OVDialogType.ERROR);
                }
            }
	}

	public static class CancelSeriesAction extends SafeAction
	{
            private ShowHidePanelAction mInnerShowTemplateSettingsPanelAction;
            private CancelSeriesAction(ShowHidePanelAction showTemplateSettingsPanelAction)
            {
                super(mResBundle.getString("Discard"));
                mInnerShowTemplateSettingsPanelAction = showTemplateSettingsPanelAction;
            }

            /**
             * Returns whether closing may proceed; QuitAction depends on it. With no current
             * series nothing happens and true is returned.
             */
            public boolean perform()
            {
                Series currSeries = Series.getCurrentSeries();
                boolean okToClose = true;

                // if we are not in review mode, prompt
                if (currSeries != null) 
                {
                    // The discard warning appears only for editable, non-idle series never saved
                    // before; read-only, idle or previously saved series skip it.
                    if (!currSeries.getReadOnly() && !currSeries.getEditingIdle() && !currSeries.isSave()) 
                    {
                        okToClose = OVDialogFactory.showConfirmationYesNo(
                            mResBundle.getString("This_will_permanently"), 
                            mResBundle.getString("warning"), 
                            OVDialogType.WARNING);
                    }
                    // if not cancelled by the user
                    if (okToClose) 
                    {
                        // clean up if necessary - this removes unwanted files from disk
                        if (currSeries.isArchive()) 
                        {
                            // For an archived series, output files are deleted only if the
                            // auto-delete-on-commit feature is on; the user is not asked.
                            if (OVFeatureManager.autoDeleteCommit()) 
                            {
                                currSeries.deleteAllOutputFiles();
                            }
                        }
                        else if (currSeries.isSave()) 
                        {
                            boolean deleteSave = false;
                            // Auto-delete, the series' own delete-on-cancel flag and one-shot mode
                            // each turn the choice into a yes/no destroy prompt. Yes deletes and
                            // closes; no aborts the close.
                            if (OVFeatureManager.autoDeleteSave() || currSeries.shouldDeleteOnCancel() || Arguments.isOneShot()) 
                            {
                                okToClose = OVDialogFactory.showConfirmationYesNo(
                                    mResBundle.getString("This_will_destroy_all"), 
                                    mResBundle.getString("warning"), 
                                    OVDialogType.WARNING);
                                deleteSave = okToClose;
                            }
                            else 
                            {
                                int outcome = OVDialogFactory.showConfirmationCustom(
                                    mResBundle.getString("Do_you_also_wish_to"), 
                                    mResBundle.getString("warning"), 
                                    new String[] {
                                    mResBundle.getString("keep"),
                                    mResBundle.getString("delete"),
                                    mResBundle.getString("cancel")
                                    }, OVDialogType.WARNING);
                                // Button index 0 keeps the save, 1 deletes it, and 2 or any other
                                // outcome aborts. For example, choosing delete gives deleteSave
                                // true and okToClose true.
                                deleteSave = (outcome == 1);
                                okToClose = ((outcome == 0) || (outcome == 1));
                            }
                            if (deleteSave) 
                            {
                                currSeries.deleteAllOutputFiles();
                            }
                        }
                        // if not cancelled by the user of saving
                        if (okToClose) 
                        {
                            // clean up more if necessary - this removes files from disk
                            // that the user does not want retained
                            close(currSeries.shouldDeleteOnCancel());
                        }
                    }
                }
                return okToClose;
            }

            /**
             * Ends the current series and then settles the window. It assumes a current series and
             * a frame exist, as they do when called from perform.
             */
            public void close(boolean deleteExam)
            {
                MainFrame frame = MainFrame.getFrame();
                Series currSeries = Series.getCurrentSeries();
                if (deleteExam) 
                {
                    currSeries.endSeries(Series.DELETE);
                }
                else 
                {
                    currSeries.endSeries(Series.KILL);
                }

                // if in stand-alone mode then either quit or fall back into inbasket mode
                boolean hasBasket = (InBasketEditor.useInBasket() || OutBasketEditor.useOutBasket());
                if (hasBasket) 
                {
                    frame.showEditorPanel();
                    // rescan the inbasket
                    InBasketEditor.scanForSeries();
                }
                else
                {
                    // hide the editor panel
                    frame.hideEditorPanel(true);
                }

                // Quit rules in order: one-shot always quits; an out-basket without an in-basket
                // quits, as the work is done; no basket at all hides when launched by an
                // integrator and quits otherwise.
                if (Arguments.isOneShot())
                {
                    Environment.quit();
                }
                else if (OutBasketEditor.useOutBasket())
                {
                    if (!InBasketEditor.useInBasket())
                    {
                        // no input location is in use, and we have just created
                        // an output location, therefore work is done; quit.
                        Environment.quit();
                    }
                }
                else if (!hasBasket) 
                {
                    if (OVFeatureManager.isLaunchedByIntegrator()) 
                    {
                        Environment.getAPI().hideWindow(false);
                    }
                    else 
                    {
                        Environment.quit();
                    }
                }

                // Menus are refreshed last, after the series ended and the panel state changed.
                frame.refreshMainMenu();

            }
	}

	public static class ShowExamPanelAction extends SafeAction
	{
            private ShowExamPanelAction()
            {
                super(mResBundle.getString("Examination"));
            }

            public boolean perform()
            {
                Series series = Series.getCurrentSeries();
                if (series != null) 
                {
                    BasicEditor currentEditor = series.getCurrentEditor();
                    // The panel switch is skipped only when the current editor is already at stage
                    // Series.EXAMINATION and the editor panel is hidden.
                    if (currentEditor != null && 
                        (currentEditor.getWorkflowStage() != Series.EXAMINATION || 
                        MainFrame.isEditorPanelShowing())) 
                    {
                            
                        BasicEditor examEditor = series.getEditor(Series.EXAMINATION);
                        if (examEditor != null) 
                        {
                            MainFrame frame = MainFrame.getFrame();
                            // pushCurtainPanel's result decides only whether the editor panel is
                            // also shown. true is returned once the editor exists, even if the
                            // push was refused.
                            if (frame.pushCurtainPanel(examEditor)) 
                            {
                                frame.showEditorPanel();
                            }
                            return true;
                        }
                    }
                }
                return false;
            }
	}

	public static class ShowHidePanelAction extends SafeAction
	{
            /**
             * Both labels are read from the bundle once, when the class initialises.
             */
            private static String HIDE = mResBundle.getString("Hide_Panel");
            private static String SHOW = mResBundle.getString("Show_Panel");

            private ShowHidePanelAction()
            {
                // The constructor passes no name, so the initial label comes from here: the longer
                // of the two texts, and SHOW when both are the same length.
                if (HIDE.length() > SHOW.length())
                {
                    setStatus(true);
                }
                else
                {
                    setStatus(false);
                }
            }

            public boolean perform()
            {

                // The boolean from toggleEditorPanel goes straight to setStatus, so true makes the
                // label show the hide text.
                setStatus(MainFrame.getFrame().toggleEditorPanel());

                return true;
            }
            /**
             * Only the action's NAME changes; true selects the hide text and false the show text.
             */
            public void setStatus(boolean hide)
            {
                if (hide)
                {
                    putValue(Action.NAME, HIDE);
                }
                else
                {
                    putValue(Action.NAME, SHOW);
                }
            }
	}

	public static class ShowCurrentEditorPanelAction extends SafeAction
	{
            private ShowCurrentEditorPanelAction()
            {
                super(mResBundle.getString("Current_Editor"));
            }

            public boolean perform()
            {
                Series series = Series.getCurrentSeries();
                if (series != null) {
                    BasicEditor currentEditor = series.getCurrentEditor();
                    // Same rule as the other panel actions, for stage Series.WORKING. Unlike them, this
                    // action returns true on every path.
                    if ((currentEditor != null) &&
                        (currentEditor.getWorkflowStage() != Series.WORKING || MainFrame.isEditorPanelShowing())) 
                    {
                        // The editor for stage Series.WORKING is pushed the same way as in the
                        // other panel actions.
                        BasicEditor viewEditor = series.getEditor(Series.WORKING);

                        if (viewEditor != null) 
                        {
                            MainFrame frame = MainFrame.getFrame();
                            if (frame.pushCurtainPanel(viewEditor)) 
                            {
                                frame.showEditorPanel();
                            }
                            return true;
                        }
                    }
                }
                return true;
            }
	}

	public static class ShowReportPanelAction extends SafeAction
	{
            private ShowReportPanelAction()
            {
                super(mResBundle.getString("Report"));
            }

            public boolean perform()
            {
                Series series = Series.getCurrentSeries();
                if (series != null) 
                {
                    BasicEditor currentEditor = series.getCurrentEditor();
                    // Same rule as the other panel actions, for stage Series.FINISH.
                    if (currentEditor != null &&
                        (currentEditor.getWorkflowStage() != Series.FINISH || 
                        MainFrame.isEditorPanelShowing())) 
                    {

                        // Returns true once a FINISH editor exists, even if the frame refused the
                        // push, and false otherwise.
                        BasicEditor finishEditor = series.getEditor(Series.FINISH);
                        if (finishEditor != null) 
                        {
                            MainFrame frame = MainFrame.getFrame();
                            if (frame.pushCurtainPanel(finishEditor))
                            {
                                frame.showEditorPanel();
                            }
                            return true;
                        }
                    }
                }
                return false;
            }
	}

	public static class ShowNotepadPanelAction extends SafeAction
	{
            private SafeAction mBackAction = null;
            private ShowNotepadPanelAction()
            {
                super(mResBundle.getString("Notepad"));
            }

            /**
             * Stores the given action on this shared instance; perform does not use it.
             */
            public void setBackAction(SafeAction backAction)
            {
               mBackAction  = backAction;
            }

            public boolean perform()
            {
                Series series = Series.getCurrentSeries();
                if (series != null) 
                {
                    BasicEditor currentEditor = series.getCurrentEditor();
                    // Same rule as the other panel actions, for stage Series.NOTEPAD. mBackAction is stored
                    // by setBackAction but is not read in perform.
                    if (currentEditor != null &&
                        (currentEditor.getWorkflowStage() != Series.NOTEPAD || 
                        MainFrame.isEditorPanelShowing())) 
                    {
                        BasicEditor notepadEditor = series.getEditor(Series.NOTEPAD);
                        if (notepadEditor != null) 
                        {
                            MainFrame frame = MainFrame.getFrame();
                            // The editor panel is shown only when the frame accepted the notepad
                            // editor.
                            if (frame.pushCurtainPanel(notepadEditor))
                            {
                                frame.showEditorPanel();
                            }
                            return true;
                        }
                    }
                }
                return false;
            }
	}

	public static class ToScalingAction extends SafeAction
	{
            DataPanel mDataPanel = null;

            private ToScalingAction()
            {
                super(mResBundle.getString("Scaling"));
            }

            private ToScalingAction(DataPanel dataPanel)
            {
                this();
                mDataPanel = dataPanel;
            }

            public boolean perform()
            {
                // The panel, when given, is brought forward before the mode switch so the switch
                // is seen on it.
                if (mDataPanel != null) 
                {
                    mDataPanel.makeMeForeground();
                }
                // Without a current view the mode cannot change and false is returned.
                TemplatingView view = Environment.getCurrentView();
                if (view != null) 
                {
                    view.toScaling();
                    return true;
                }
                return false;
            }
	}

	public static class ToMeasuringAction extends SafeAction
	{
            DataPanel mDataPanel = null;
            private ToMeasuringAction()
            {
                super(mResBundle.getString("Planning"));
            }

            private ToMeasuringAction(DataPanel dataPanel)
            {
                this();
                mDataPanel = dataPanel;
            }

            public boolean perform()
            {
                // Same order as ToScalingAction: foreground the panel, then switch the current
                // view.
                if (mDataPanel != null) mDataPanel.makeMeForeground();
                TemplatingView view = Environment.getCurrentView();
                if (view != null) 
                {
                    view.toMeasuring();
                    return true;
                }
                return false;
            }
	}

	public static class ToReductionAction extends SafeAction
	{
            DataPanel mDataPanel = null;

            private ToReductionAction()
            {
                super(mResBundle.getString("Reduction"));
            }

            private ToReductionAction(DataPanel dataPanel)
            {
                this();
                mDataPanel = dataPanel;
            }

            public boolean perform()
            {
                if (mDataPanel != null) 
                {
                    mDataPanel.makeMeForeground();
                }
                TemplatingView view = Environment.getCurrentView();
                if (view != null) 
                {
                    // Returns true as soon as the current view has switched to reduction.
                    view.toReduction();
                    return true;
                }
                return false;
            }
	}

	public static class ToTemplatingAction extends SafeAction
	{
            DataPanel mDataPanel = null;
            private ToTemplatingAction()
            {
                super(mResBundle.getString("Templating"));
            }

            private ToTemplatingAction(DataPanel dataPanel)
            {
                this();
                mDataPanel = dataPanel;
            }

            public boolean perform()
            {
                // From the menu, templating does not force selections or alignment.
                return perform(false);
            }

            /**
             * Public entry that forces both the selections and the alignment for every given view.
             */
            public static void selectRecomendationsAndAlign(TemplatingView... views)
            {
                selectRecomendationsAndAlign(true, true, views);
            }

            private static void selectRecomendationsAndAlign(boolean forceSelections, boolean forceAlign, TemplatingView... views)
            {
                for (TemplatingView view : views)
                {
                    // Recommendations are selected only when immediate templates equals 1 and
                    // auto-recommend is on. Positioning and the display update apply to every view
                    // regardless.
                    if (OVFeatureManager.permitImmediateTemplates() == 1 &&
                    OVPreferences.isAutoRecommendEnabled()) view.selectAllRecommendations(forceSelections);
                    // now do an automatic best fit of the template
                    view.positionTemplateFromWizard(forceAlign);
                    view.updateDisplay(true);
                }
            }

            public boolean perform(boolean forceTemplateAlignment)
            {
                if (mDataPanel != null) 
                {
                    mDataPanel.makeMeForeground();
                }
                TemplatingView view = Environment.getCurrentView();
                if (view != null) 
                {
                    view.toTemplating();
                    // The same flag forces both selections and alignment, so one boolean controls
                    // both.
                    selectRecomendationsAndAlign(forceTemplateAlignment, forceTemplateAlignment, view);
                    // Focus moves to the drawing model once the template is in place.
                    view.getDrawingModel().requestFocus();
                    return true;
                }
                return false;
            }
	}

	public static class ToPostOpAction extends SafeAction
	{
            DataPanel mDataPanel = null;
            private ToPostOpAction()
            {
                super(mResBundle.getString("PostOp"));
            }

            private ToPostOpAction(DataPanel dataPanel)
            {
                this();
                mDataPanel = dataPanel;
            }

            public boolean perform()
            {
                if (mDataPanel != null) 
                {
                    mDataPanel.makeMeForeground();
                }
                TemplatingView view = Environment.getCurrentView();
                if (view != null) 
                {
                    // Unlike the other mode switches, post-op also forces a display update and
                    // moves focus to the drawing model.
                    view.toPostOp();
                    view.updateDisplay(true);
                    view.getDrawingModel().requestFocus();
                    return true;
                }
                return false;
            }
	}

	public static class ImportAction extends SafeAction
	{
            private ImportAction()
            {
                super(mResBundle.getString("Import_Dicom_Images"));
            }

            /**
             * Files and folders can both be picked. For a folder its parent is remembered, for a
             * file the chooser's directory: picking /dicom/study1 stores /dicom, picking a file
             * inside /dicom/study1 stores /dicom/study1.
             */
            private File pickFile()
            {
                File picked = null;
                if (mDefaultImportDicomDirectory == null) {
                    // The first default comes from the remote DICOM folder's file part.
                    mDefaultImportDicomDirectory = RemoteServices.getDicomFolder().getFile();
                }
                JFileChooser chooser = new JFileChooser(mDefaultImportDicomDirectory);
                chooser.setDialogTitle(mResBundle.getString("Import"));
                chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
                chooser.addChoosableFileFilter(OVDialogFilters.getDicomFilter());

                int returnVal = chooser.showOpenDialog(OVDialogFactory.getCurrentComponent());
                if (returnVal == JFileChooser.APPROVE_OPTION) 
                {
                    picked = chooser.getSelectedFile();
                    File newDefault = null;
                    if (picked.isDirectory()) newDefault = picked.getParentFile();
                    else newDefault = chooser.getCurrentDirectory();
                    if (newDefault != null) mDefaultImportDicomDirectory = newDefault.getPath();
                }

                return picked;
            }

            public boolean perform()
            {
                boolean ok = false;
                File picked = pickFile();
                if (picked != null) 
                {
                    try 
                    {
                        RemoteResource pickedResource = new RemoteResourceFile(picked);	
                        DicomImport dImport = new DicomImport();
                        // Folders and single files go through different import calls; both collect
                        // warnings in the same DicomImport object.
                        if (pickedResource.isFolder()) 
                        {
                            dImport.importDicomFromFolder(false, pickedResource, false);
                        }
                        else 
                        {
                            dImport.importDicomFile(pickedResource, false);
                        }
                        StringBuffer warnings = dImport.getWarnings();
                        // Any warnings are shown as one error dialog and logged, yet the import
                        // still counts and the scan below still runs.
                        if (warnings.length() > 0) 
                        {
                            String warningString = warnings.toString();
                            OVDialogFactory.showMessage(warningString, OVDialogType.ERROR);
                            Log.reportError(warningString);
                        }
                        // The result is whether the in-basket scan succeeded. A malformed URL
                        // leaves it false without a message.
                        ok = InBasketEditor.scanForSeries();
                    } 
                    catch (MalformedURLException ex) 
                    {
                        // do nothing
                    }
                }
                return ok;
            }
	}

	public static class QueryCDAction extends SafeAction
	{
            private QueryCDAction()
            {
                super(mResBundle.getString("Query_CD"));
            }

            public boolean perform()
            {
                boolean ok = false;
                // Each query action opens its dialog only when its feature flag allows it, and
                // returns the dialog's result or false.
                if (OVFeatureManager.doQueryCD()) ok = DicomCDQuery.show();
                return ok;
            }
	}

	public static class QueryFolderAction extends SafeAction
	{
            private QueryFolderAction()
            {
                super(mResBundle.getString("Query_Folder"));
            }

            public boolean perform()
            {
                boolean ok = false;
                if (OVFeatureManager.doQueryFolder()) ok = DicomFolderQuery.show();
                return ok;
            }
	}

	public static class QueryRetrieveAction extends SafeAction
	{
            private QueryRetrieveAction()
            {
                super(mResBundle.getString("Query_Retrieve"));
            }

            public boolean perform()
            {
                boolean ok = false;
                if (OVFeatureManager.doQueryRetrieve()) ok = OVDicomServiceUtils.getOVDicomServices().showOVDicomQueryRetrieveDialog();
                return ok;
            }
	}

	public static class AddImagesAction extends SafeAction
	{
            /**
             * Files queued by setFiles; cleared after each successful add.
             */
            private List<File> mImageFiles = new ArrayList<>();
            private AddImagesAction()
            {
                super(mResBundle.getString("Add_Image"));
                // Starts disabled; only setFiles with a non-empty list enables it.
                setEnabled(false);
            }
            /**
             * Replaces the queue. An empty list clears it but leaves the enabled state as it was,
             * since setEnabled(true) runs only inside the loop.
             */
            public void setFiles(List<File> imageFiles)
            {
                mImageFiles.clear();
                Iterator<File> i = imageFiles.iterator();
                while (i.hasNext()) 
                {
                    mImageFiles.add(i.next());
                    setEnabled(true);
                }
            }

            public boolean perform()
            {
                if (isEnabled())
                {
                    JFrame frame = OVDialogFactory.getCurrentFrame();
                    try
                    {
                        TimePassing.addBusyComponent(frame);
                        // With nothing queued the user is asked for one file. A cancelled chooser
                        // passes an empty list to addImages.
                        if (mImageFiles.isEmpty()) 
                        {
                            File picked = pickFile();
                            if (picked != null) 
                            {
                                mImageFiles.add(picked);
                            }
                        }
                        // The queue is cleared after adding so the next run asks for a file unless
                        // setFiles is called again.
                        Series.getCurrentSeries().addImages(mImageFiles);
                        mImageFiles.clear();
                        return true;
                    }
                    finally
                    {
                        // The finally block clears the busy indicator even if addImages throws.
                        TimePassing.removeBusyComponent(frame);
                    }
                }
                return false;
            }

            private File pickFile()
            {
                File picked = null;
                // The first default is the directory used for opening series, if there is one,
                // else the x-rays preference location.
                if (mDefaultOpenImageDirectory == null) 
                {
                    if (mDefaultOpenSeriesDirectory != null) 
                    {
                        mDefaultOpenImageDirectory = mDefaultOpenSeriesDirectory;
                    }
                    else 
                    {
                        mDefaultOpenImageDirectory = OVPreferences.getXraysURL().getFile();
                    }
                }
                JFileChooser chooser = new JFileChooser(mDefaultOpenImageDirectory);
                int returnVal = chooser.showOpenDialog(OVDialogFactory.getCurrentComponent());
                if (returnVal == JFileChooser.APPROVE_OPTION) 
                {
                    File directory = chooser.getCurrentDirectory();
                    picked = chooser.getSelectedFile();
                    // The chooser's directory is remembered for the next add.
                    if (directory != null) mDefaultOpenImageDirectory = directory.getPath();
                }
                return picked;
            }
	}

	/**
	 * Use this action to view one or more xrays.
	 * The principal difference to the OpenXRayAction is that no series need be identified in
	 * advance of setting the xray(s) to be opened.
	 * Thus the calling sequence would be:
	 * <ul>
	 * <li>NewXrayViewAction.setXray(xray);
	 * </ul>
	 * or
	 * <ul>
	 * <li>NewXrayViewAction.setXray(XRay[]);
	 * </ul>
	 * followed by one or more iterations of
	 * <ul>
	 * <li>NewXrayViewAction.setProcedureData(ProcedureData);
	 * <li>setEnabled(true/false);
	 * <li>doIt();
	 * </ul>
	 * The xray(s) cited in the most recent setXray() call will all be initiated using the
	 * procedure in the last setProcedureData() call.
	 */
	public static class NewXrayViewAction extends SafeAction
	{
            /**
             * Procedure whose user selection supplies the open action for each x-ray; it may be
             * null.
             */
            private ProcedureData mProcedureSet = null;
            private List<XRay> mXrays = new ArrayList<>();
            private NewXrayViewAction()
            {
                super(mResBundle.getString("Open_Selected_XRays"));
                setEnabled(true);
            }

            /**
             * Each setXray replaces the whole list rather than appending.
             */
            public void setXray(XRay xray)
            {
                mXrays.clear();
                mXrays.add(xray);
            }

            public void setXray(XRay[] xrays)
            {
                mXrays.clear();

                for (int i = 0; i < xrays.length; i++) 
                {
                    mXrays.add(xrays[i]);
                }
            }

            public boolean perform()
            {
                if (isEnabled())
                {
                    SafeAction performAction = null;

                    for (XRay xray : mXrays)
                    {
                        performAction = null;

                        // An x-ray is skipped when there is no procedure, no user selection or no
                        // chosen procedure.
                        if (mProcedureSet != null &&
                            mProcedureSet.getUserSelection() != null &&
                            mProcedureSet.getUserSelection().getProcedure() != null)
                        {

                            performAction = mProcedureSet.getUserSelection().getProcedure().getOpenAction(Series.getCurrentSeries(), xray);
                        }
                        // perform is called directly, not doIt. An exception from one x-ray stops
                        // the loop and reaches this action's own doIt.
                        if (performAction != null) performAction.perform();
                    }
                    // true means the loop ran, not that any x-ray opened.
                    return true;
                }
                return false;
            }

            public void setProcedureData(ProcedureData procedureData)
            {
                mProcedureSet = procedureData;
            }
	}

	/**
	 * Use this action to view a single xray of the given series.
	 * The calling sequence would be
	 * <ul>
	 * <li>new OpenXrayAction(series, xray);
	 * <li>setEnabled(true/false);
	 * <li>doIt();
	 * </ul>
	 */
	public static class OpenXrayAction extends SafeAction
	{
            private Series mSeries;
            private XRay mXray;
            public OpenXrayAction(Series series, XRay xray)
            {
                mSeries = series;
                mXray = xray;
            }

            public boolean perform()
            {
                // Always returns true; any exception from startView is left to SafeAction.doIt.
                mSeries.startView(mXray);
		return true;
            }
	}

	/**
	 * Zooms the current panel and sets the help context to the window controls.
	 */
	public static class ZoomCurrentAction extends SafeAction
	{
            public boolean perform()
            {
                // The current panel is zoomed first, then help switches to the window-control
                // section.
                MainFrame.getFrame().zoomCurrentPanel();
                Help.setHelpContext(Help.getContextInstance(HelpContextCategoryID.GENERAL,HelpContextSectionID.WINDOW_CONTROLS));
                return true;
            }
	}

	public static class CopyAction extends SafeAction
	{
            private CopyAction()
            {
                super(mResBundle.getString("Copy"));
            }

            public final boolean perform()
            {
                Series ser = Series.getCurrentSeries();
                // Read-only series refuse copy and paste, and the flip, rotate and invert actions
                // below apply the same check.
                if (ser != null && !ser.getReadOnly()) 
                {
                    TemplatingView view = ser.getCurrentView();
                    if (view != null) 
                    {
                        Displayable copyItem = view.getDrawingModel().getSelectedItem();
                        // Only EditableImageRegion items are copied. The view's scaling is stored
                        // with the item so paste can rescale it.
                        if (copyItem != null && copyItem instanceof EditableImageRegion) 
                        {
                            Scaling scale = view.getScaling();
                            ser.setCopyItem(copyItem);
                            ser.setCopyScale(scale);
                            return true;
                        }
                    }
                }
                return false;
            }
	}

	public static class PasteAction extends SafeAction
	{
            private PasteAction()
            {
                super(mResBundle.getString("Paste"));
            }

            public final boolean perform()
            {
                Series ser = Series.getCurrentSeries();
                if (ser != null && !ser.getReadOnly()) 
                {
                    TemplatingView view = ser.getCurrentView();
                    if (view != null) 
                    {
                        DrawingModel model = view.getDrawingModel();
                        if (model != null) 
                        {
                            Displayable copyItem = ser.getCopyItem();
                            if (copyItem != null && copyItem instanceof EditableImageRegion) 
                            {
                                // Example: copied from a view with oversize ratio 1.2 and pasted
                                // into one with 1.0, the item is pasted at scale 1.2.
                                double copyOversize = ser.getCopyScale().getOversizeRatio();
                                double thisOversize = view.getScaling().getOversizeRatio();
                                double scale = copyOversize / thisOversize;
                                // A view scaled by a marker on an image without its own resolution
                                // has no oversize ratio (NaN). The ratio of the two views' mm per
                                // image unit (the image's longer side) then stands for it: for
                                // images of one size it is that of their mm per pixel, at any zoom.
                                if (Double.isNaN(scale))
                                {
                                    scale = ser.getCopyScale().getPhysicalScale() / view.getScaling().getPhysicalScale();
                                }
                                // The drawing model is repainted after pasting so the new item
                                // appears at once.
                                model.pasteItem(copyItem, scale);
                                view.getDrawingModel().repaint();
                                return true;
                            }
                        }
                    }
                }
                return false;
            }
	}

	public static class FlipHorizontalAction extends SafeAction
	{
            private FlipHorizontalAction()
            {
                super(mResBundle.getString("Horizontal_Flip"));
            }

            public final boolean perform()
            {
                Series ser = Series.getCurrentSeries();
                if (ser != null && !ser.getReadOnly()) 
                {
                    TemplatingView view = ser.getCurrentView();
                    if (view != null) 
                    {
                        // The three flags are passed straight to DrawingModel.flipImage; the flip
                        // and rotate actions differ only in this combination.
                        view.getDrawingModel().flipImage(true, false, false);
                        return true;
                    }
                }
                return false;
            }
	}
    public static class FlipVerticalAction extends SafeAction
    {
    private FlipVerticalAction()
        {
            super(mResBundle.getString("Vertical_Flip"));
        }

        public final boolean perform()
        {
            Series ser = Series.getCurrentSeries();
            if (ser != null && !ser.getReadOnly()) 
            {
                TemplatingView view = ser.getCurrentView();
                if (view != null) 
                {
                    // Same as the horizontal flip except for the flag combination given to
                    // flipImage.
                    view.getDrawingModel().flipImage(false, true, false);
                    return true;
                }
            }
            return false;
        }
    }


	public static class Clockwise90Action extends SafeAction
	{
            private Clockwise90Action()
            {
                super(mResBundle.getString("Clockwise_90"));
            }


            public final boolean perform()
            {
                Series ser = Series.getCurrentSeries();
                if (ser != null && !ser.getReadOnly()) 
                {
                    TemplatingView view = ser.getCurrentView();
                    if (view != null) 
                    {
                        // Passes all three flags as true to flipImage.
                        view.getDrawingModel().flipImage(true, true, true);
                        return true;
                    }
                }
                return false;
            }
	}

	public static class Anticlockwise90Action extends SafeAction
	{
            private Anticlockwise90Action()
            {
                super(mResBundle.getString("Anticlockwise_90"));
            }

            public final boolean perform()
            {
                Series ser = Series.getCurrentSeries();
                if (ser != null && !ser.getReadOnly()) 
                {
                    TemplatingView view = ser.getCurrentView();
                    if (view != null) 
                    {
                        // Passes only the third flag as true to flipImage.
                        view.getDrawingModel().flipImage(false, false, true);
                        return true;
                    }
                }
                return false;
            }
	}

	public static class NegPosImageAction extends SafeAction
	{
            private NegPosImageAction()
            {
                super(mResBundle.getString("NegPos"));
            }

            public final boolean perform()
            {
                Series ser = Series.getCurrentSeries();
                if (ser != null && !ser.getReadOnly()) 
                {
                    TemplatingView view = ser.getCurrentView();
                    if (view != null) 
                    {
                        XRayPanel xfr = view.getXRayFrame();
                        // The x-ray panel is marked busy while the image is inverted and cleared
                        // afterwards.
                        TimePassing.addBusyComponent(xfr);
                        view.getDrawingModel().invertImage();
                        TimePassing.removeBusyComponent(xfr);
                        return true;
                    }
                }
                return false;
            }
	}

	public static class WizardAction extends SafeAction
	{
            private static final int NOT_INITIALISED = 0;
            private static final int VISIBLE = 1;
            private static final int HIDDEN = 2;
            /**
             * Only the three constants are assigned, so the default branch below only logs.
             */
            private int mState = NOT_INITIALISED;

            private WizardAction(String name)
            {
                super(name);
            }

            public boolean perform()
            {
                // The state goes from NOT_INITIALISED to VISIBLE, then toggles between VISIBLE and
                // HIDDEN on each run; nothing else changes.
                switch (mState) 
                {
                    case NOT_INITIALISED :
                        mState = VISIBLE;
                        break;
                    case VISIBLE :
                        mState = HIDDEN;
                        break;
                    case HIDDEN :
                        mState = VISIBLE;
                        break;
                    default :
                        DebugUtils.println("WizardAction: bad state detected");
                        break;
                }
                return true;
            }
	}
}
