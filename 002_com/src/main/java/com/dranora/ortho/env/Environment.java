package com.dranora.ortho.env;

import com.pellarix.buildidentification.BuildIdentificationAccess;
import com.pellarix.common.versioning.VersionUtils;
import com.pellarix.integrations.scheduler.Scheduler;
import com.pellarix.integrations.scheduler.SchedulerException;
import com.pellarix.os.OS;
import com.pellarix.os.OSFactory;
import com.pellarix.os.exception.OSNotImplementedException;
import com.dranora.dicomservices.OVDicomConnection;
import com.dranora.dicomservices.OVDicomIncoming;
import com.dranora.dicomservices.OVDicomOutgoing;
import com.dranora.dicomservices.OVDicomServiceUtils;
import com.dranora.display.test.ClinicalDisplayTest;
import com.dranora.env.i18n.LocaleChangeListener;
import com.dranora.env.i18n.LocaleFactory;
import com.dranora.env.typelists.UserGroups;
import com.dranora.examstorage.dicom.DicomLibrary;
import com.dranora.gui.OVProgressBar;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.integrations.scheduler.OVSchedulerFactory;
import com.dranora.license.LicenseConstants;
import com.dranora.license.LicenseManager;
import com.dranora.mechanics.MechanicsTest;
import com.dranora.mechanics.bendy.BendingTest;
import com.dranora.ortho.DranoRa;
import com.dranora.ortho.api.CommonAPI;
import com.dranora.ortho.api.CorbaAPI;
import com.dranora.ortho.api.PathspeedAPI;
import com.dranora.ortho.api.PathspeedTestAPI;
import com.dranora.ortho.apps.TemplateInstaller;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.env.security.User;
import com.dranora.ortho.env.security.UserTransferDetails;
import com.dranora.ortho.extend.adapters.pathspeed.GEPathSpeed;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.gui.LicenseDialog;
import com.dranora.ortho.gui.MainFrame;
import com.dranora.ortho.gui.UserDetailsDialog;
import com.dranora.ortho.gui.editors.basket.InBasketEditor;
import com.dranora.ortho.gui.license.LicenseManagerDialog;
import com.dranora.ortho.gui.splash.OVDetailsSplashPanel;
import com.dranora.ortho.gui.splash.OVSplashFrame;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.manufacturer.ProductItem;
import com.dranora.ortho.manufacturer.ProductList;
import com.dranora.ortho.manufacturer.TemplateLoadingException;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.preferences.user.DialogPreferences;
import com.dranora.ortho.remoteservices.RSAddress;
import com.dranora.ortho.remoteservices.RSServerType;
import com.dranora.ortho.remoteservices.RSServiceElement;
import com.dranora.ortho.remoteservices.RSServiceType;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.RemoteServers;
import com.dranora.ortho.remoteservices.RemoteServices;
import com.dranora.ortho.remoteservices.ServiceCustomFolder;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;
import com.dranora.ortho.series.DicomImport;
import com.dranora.ortho.series.ExamStorageAnalyser;
import com.dranora.ortho.series.ExaminationStorage;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.SeriesList;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.resources.OVHolderLoaderType;
import com.dranora.resources.OVIconHolder;
import com.dranora.resources.ResourceLoaderJAR;
import com.dranora.util.DebugUtils;
import com.dranora.util.ValidityDate;
import com.dranora.util.WorkstationInformation;
import com.dranora.util.gui.TestDisplay;

import java.awt.Image;
import java.awt.Rectangle;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.swing.SwingUtilities;

/**
 * The base class that wires together the GUI and interface.
 */

public class Environment
        implements LicenseConstants {
    
    /** The bundle containing links to images */
    private final static OVResourceBundle mImgBundle = OVResourceBundle.getBundle("com.dranora.ortho.env.ResImages",Locale.ENGLISH);
    
    /**
     * This folder name marks the examination being worked on. newDataReady reuses any folder
     * already bearing it.
     */
    private final static String DRANORA_TEMP_SERIES_NAME = "zzzTemp";
    private final static String DIALOG_ID = "Environment";
    private final static int W_TOPMOST = 0;
    private final static int W_NO_TOPMOST = 1;
    private final static int W_TO_FG = 2;
    private final static int W_TO_BG = 3;
    
    /**
     * This equals the step number passed with the Complete progress text at the end of initialise.
     */
    public final static int COMPLETED_VALUE = 21;
    
    // avaliable variables
    /**
     * Has the initialisation finished?
     */
    public boolean mInitialised = false;
    
    /**
     * Get the current process ID.
     */
    public static native int nGetPID();
    public static native boolean setWindowPosNative(String topmost, int windowHandle);
    
    private static OVIconHolder DRANORA_BAG_ICON;
    
    private OVDetailsSplashPanel mDetailsSplashPanel;
    /**
     * This is set only by a refused deferred quit while a series is open.
     */
    private static boolean mQuitOnTerminate = false;
    private static boolean mPACSDataWritten = false;
    // objects
    private static SeriesList mSeriesList;
    private static CommonAPI mAPI = null;
    private static String mHostName = null;
    private static OVDicomIncoming mDicomIncoming;
    /**
     * Created eagerly, this registers for locale changes before any text is read.
     */
    private static EnvironmentLocaleManager mEnvironmentLocaleManager = new EnvironmentLocaleManager();

    /**
     * The constructor sets up the basic Application
     * @param passwdFile Name of the license file.
     * @param applicationType The application type.
     * @param detailsSplashPanel Details of the splash frame
     */
    public Environment(String passwdFile, int applicationType, OVDetailsSplashPanel detailsSplashPanel) {
        // Type 8 alone hides the GUI. Only type 1 runs the server upload, the product load and the
        // license file install below.
        boolean isGuiShown = (applicationType != 8);
        boolean isApplication = (applicationType == 1);
        
        // set the ProgressBars
        mDetailsSplashPanel = detailsSplashPanel;

        // the workstation's name, which the logs give while no user is known
        mHostName = WorkstationInformation.getHostname();
        
        // no PACS data available yet
        Environment.setPACSDataAvailable(false);

        // connect to the middleware
        if (OVFeatureManager.usePathspeedTestMode()) {
                // here for Pathspeed development without PACS system
                String msg = mEnvironmentLocaleManager.getResBundle().getString("Failed_to_connect_to",
                        I18NString.getI18NString(OVFeatureManager.getHostName()));

                // In Pathspeed test mode the connection error is shown on purpose, before the test
                // API replaces a real connection.
                OVDialogFactory.showMessage(msg, OVDialogType.ERROR);
            
            // set up the test connection
            Environment.setAPI(new PathspeedTestAPI());
        }
        else if (OVFeatureManager.usePathspeed()) {
            // set up the API and test the connection
            Environment.setAPI(new PathspeedAPI());
        }
        else if (OVFeatureManager.useCorba()) {
            // set up the API and test the connection
            Environment.setAPI(new CorbaAPI());
        }
        else {
            // set up the API and test the connection
            Environment.setAPI(new CommonAPI());
        }
        
        // mInitialised is set only by a successful init. A failed init does not stop the rest of
        // start-up.
        if (Environment.getAPI().init()) {
            mInitialised = true;
        }
        
        // init the graphical elements of the system
        if (isGuiShown) {
            Environment.getAPI().showWindow();
            if (null != detailsSplashPanel) {
                detailsSplashPanel.setProgressText(
                        mEnvironmentLocaleManager.getResBundle().getString("Loading_preferences"),
                        2);
            }
        }
        
        // Preferences load before logging starts. Exceptions here go to Log before startMainLogs
        // has run.
        try {
            // load entire toolkit user options
            new OVPreferences(isGuiShown);
        }
        catch (IllegalStateException mismatchException) {
            // another instance is running that is loaded into a different hierarchy.
            // therefore quit this application to allow the other to work
            Environment.quit(false,true);
        }
        catch (Exception ex) {
            Log.reportException(ex);
        }
        
        // now start up logging
        Log.startMainLogs();
        
        // The service and server paths are printed only when the PATHS debug signature is active.
        // A star marks the default server.
        if (DebugUtils.isSignatureActive(DranoRaDebugControl.PATHS)) {
            DebugUtils.println("##### SERVICE SETTINGS #####");
            Collection<RSServiceElement> serviceAddresses = RemoteServices.getServices(null);
            for (RSServiceElement service : serviceAddresses) {
                DebugUtils.println("\t" + service.getServiceName() + ": " + service.getServicePath() + " ["
                        + service.getServerType().name() + "]");
            }

            DebugUtils.println("##### SERVER SETTINGS #####");
            Collection<RSAddress> serverAddresses = RemoteServers.getServerAddresses(null);
            for (RSAddress server : serverAddresses) {
                DebugUtils.println("\t" + server.getServiceType().getArgumentKey() + (server.isDefault() ? "*" : "")
                        + ": " + server.getAddress() + " [" + server.getServerType().name() + "]");
            }
        }
        
        // upload any installation details
        if (isApplication) {
            // Uploaded templates and notes are installed before the product database loads below,
            // so that new templates are included.
            uploadServerComponents(isGuiShown, detailsSplashPanel);
        }
        
        if (isApplication) {
            // reset the ProgressBars
            if (detailsSplashPanel != null) {
                detailsSplashPanel.setProgressText(
                        mEnvironmentLocaleManager.getResBundle().getString("Loading_Orthopaedic_start"),
                        3);
            }

            // load the environment before the MainFrame
            ProductDatabase.loadProductDB();
        }
        
        // perform license checking
        if (isApplication && OVFeatureManager.useLicenseSystem()) {
            boolean close = false;
            // check for passwd file supplied in arguments
            if (passwdFile != null) {
                // A supplied license file always quits afterwards, unless it installs and the user
                // leaves the dialog without choosing quit.
                close = true;
                if (detailsSplashPanel != null) {
                    detailsSplashPanel.setProgressText(
                            mEnvironmentLocaleManager.getResBundle().getString("Installing_license"),
                            4);
                }
                
                LicenseManagerDialog license = new LicenseManagerDialog(true, mEnvironmentLocaleManager.getResBundle().getString("Quit"));
                if (license.installLicense(passwdFile)) {
                    // run license dialog
                    license.setVisible(true);
                    while (license.isVisible()) {
                        try {
                            Thread.sleep(500L);
                        } catch (InterruptedException nothingToDo) {
                            break;
                        }
                    }
                    // quit() on the dialog decides whether start-up stops after the license
                    // install.
                    close = license.quit();
                }
            }
            if (close == true) {
                Environment.quit();
            }
        }
        
    }
    
    /**
     * Set the API to the given class.
     * @param api CommonAPI object to replace mAPI.
     */
    public static void setAPI(CommonAPI api) {
        mAPI = api;
    }
    
    /**
     * The preference changed listener is only "initialised" at the startup of the program, so if the Preferences
     * are ever re-initialised (i.e. when the current user or current Study group preferences are changed), then the listener
     * is re-added to the SeriesList object
     */
    private static void initialiseSeriesList() {
        // The list is created new each time. It registers for preference changes under 104, the
        // same registration this class's own comment says must be redone when preferences reload.
        mSeriesList = new SeriesList();
        OVPreferences.registerPreferencesChangedListener(mSeriesList,OVPreferences.USER_PREFS);
    }

    /**
     * initialises the rest of the program with user defined parameters.
     * @param passedInUserName the user name as specified in ARG_USERNAME.
     * @param passedInFullName the full name as specified in ARG_FULLNAME.
     * @param files the name of the image file to be opened.
     * @param imageSeriesNum the current number of series saved in by system
     * @param reportSeriesNum the current number of reports saved in by system
     * @param userPermissions The permissions for this user.
     * @throws Exception on a problem.
     */
    public void initialise(String passedInUserName, String passedInFullName,List<File> files,int imageSeriesNum, int reportSeriesNum, int userPermissions) throws Exception {
        // set the user permissions
        mAPI.setUserPermissions(userPermissions);
        
        // build the Help System
        mDetailsSplashPanel.setProgressText(
                mEnvironmentLocaleManager.getResBundle().getString("Building_help_system_"),
                5);
        // Help, the main frame and the progress steps must exist before any login dialog uses the
        // current frame.
        Help.initialiseSystem(false);
        
        mDetailsSplashPanel.setProgressText(
                mEnvironmentLocaleManager.getResBundle().getString("Setting_up_printing_"),
                6);
        
        // build the Main Interface frame
        mDetailsSplashPanel.setProgressText(
                mEnvironmentLocaleManager.getResBundle().getString("Building_user"),
                7);
        MainFrame.makeFrame(OVFeatureManager.getProductName());
        
        // ********************* USER SELECTION AND LOGIN *********************
        
        mDetailsSplashPanel.setProgressText(
                mEnvironmentLocaleManager.getResBundle().getString("Validating"),
                8);
        
        
        // check for number of users currently setup
        int numberOfSetupUsers = OVPreferences.getUserNames().size();
        
        
        // Without the license system, login relies on registration details. If they cannot be
        // confirmed, the application quits before any user is chosen.
        if (!OVFeatureManager.useLicenseSystem()) {
            // register the appropriate user
            if (checkMainRegistrationDetails() != true) {
                Environment.quit();
            } else {
                // edit the host user details
                User passedInUser = null; // used to check that the detail match up to a user if they've been passed in
                if (passedInUserName != null)
                    passedInUser = OVPreferences.getUser(passedInUserName);
                
                // A new user is offered only when the passed-in name is unknown, passwords are off
                // and users are not checked.
                if ((passedInUser == null) && (OVFeatureManager.usePasswords() == false) && (OVFeatureManager.checkUsers() == false)) {
                    // create new user setup
                    OVDialogFactory.showMessage(
                            mEnvironmentLocaleManager.getResBundle().getString("New_User_add",
                            I18NString.getI18NString(passedInUserName)),
                            OVDialogType.INFORMATION);
                    
                    if (!editUserDetails(passedInUserName, passedInFullName)) {
                        Environment.quit();
                    }
                }
                else {
                    // alert users that no new user facilities should be available
                    if (numberOfSetupUsers <= 1) {
                        // describe no users
                        OVDialogFactory.showMessage(
                                mEnvironmentLocaleManager.getResBundle().getString("New_User_default",
                                I18NString.getI18NString(passedInUserName)),
                                OVDialogType.ERROR);
                    }
                    else {
                        // describe no new user facility
                        OVDialogFactory.showMessage(
                                mEnvironmentLocaleManager.getResBundle().getString("New_User_select",
                                I18NString.getI18NString(passedInUserName)),
                                OVDialogType.ERROR);
                    }
                    // Clearing the name leaves the logon buttons with no preselected user. It also
                    // turns off the fallback to the passed-in name below.
                    passedInUserName = null; // used only to display
                }
                
                // set up the main splash screen for User display
                mDetailsSplashPanel.showLogonButtons(passedInUserName);
                
                // login the user automatically
                boolean isPasswordValid = false;
                // continue processing until the password is valid
                while (isPasswordValid == false) {
                    // warn of the user currently selected
                    String stdMessage = mEnvironmentLocaleManager.getResBundle().getString("Initialising_user");
                    StringBuffer logonMessageSB = new StringBuffer(
                            mEnvironmentLocaleManager.getResBundle().getString("Please_select_a_user"));
                    
                    // The dots stop at 10. At one step per 500 ms, the message stops growing after
                    // about 5 s.
                    int dotCount = 0;
                    while (true) {
                        // keep the message moving
                        if (mDetailsSplashPanel.allFinished())
                            break;
                        // continue updating message
                        dotCount++;
                        // Until a user is picked, the standard text is shown. After that the
                        // dotted logon message is shown, and a cancelled login quits.
                        if (mDetailsSplashPanel.getUsername() == null) {
                            mDetailsSplashPanel.setProgressText(
                                    stdMessage,
                                    9);
                        }
                        else {
                            if (dotCount < 11) {
                                logonMessageSB.append(".");
                            }
                            
                            // check if user has quit whil waiting for user
                            if (mDetailsSplashPanel.checkLogin() == false)
                                Environment.quit();
                            
                            // update message
                            mDetailsSplashPanel.setProgressText(
                                    logonMessageSB.toString(),
                                    9);
                        }
                        
                        // An interrupt leaves the polling early and goes straight to checking the
                        // login.
                        try {
                            Thread.sleep(500);
                        }
                        catch (InterruptedException nothingToDo) {
                            break;
                        }
                    }
                    // reset the message
                    mDetailsSplashPanel.setProgressText(
                            mEnvironmentLocaleManager.getResBundle().getString("Loading_user_preferences"),
                            10);
                    // get the text from splash screen
                    String splashHostName = null;
                    String splashPassword = null;
                    
                    // The name picked on the splash screen wins over the passed-in name. With
                    // neither, the password stays invalid and the loop asks again.
                    splashHostName = mDetailsSplashPanel.getUsername();
                    splashPassword = mDetailsSplashPanel.getPassword();
                    // attempt to set the prefs to this user (not from settings imported in from COMMON)
                    if (splashHostName != null) {
                        isPasswordValid = OVPreferences.setCurrentUser(splashHostName, splashPassword);
                    }
                    else if (passedInUserName != null) {
                        isPasswordValid = OVPreferences.setCurrentUser(passedInUserName, splashPassword);
                    }
                    
                    // A failed check clears the password and repeats the whole polling loop.
                    if (isPasswordValid) {
                        // update the host settings and continue initialisation process
                        Environment.mAPI.setHostUserName(passedInUserName, splashPassword);
                        Environment.mAPI.setHostFullUserName(passedInFullName);
                    }
                    else {
                        // ask for the password again
                        mDetailsSplashPanel.resetPassword();
                    }
                }
            }
        }
        else {            
            // register the appropriate user
            User passedInUser = null; // used to check that the detail match up to a user if they've been passed in
            
            // if new system, check if any users are currently setup. If so, permit entry of a new user
            // otherwise just pick the first one from the list
            if (numberOfSetupUsers == 0) {
                // With no users set up, start-up quits unless a first user is created.
                boolean okLicence = false;
                
                // A user is created silently only when both passwords and usernames are off and a
                // name was passed in. Otherwise the details dialog is shown.
                if ((OVFeatureManager.usePasswords() == false) && (OVFeatureManager.useUsername() == false) && (passedInUserName != null)) {
                    // create a default entry in list using machine name
                    if (createNewUser(passedInUserName, passedInFullName,UserGroups.USER,"",UserTransferDetails.NO_TRANSFER_DETAILS)) {
                        okLicence = true;
                    }
                }
                else {
                    OVDialogFactory.showMessage(
                            OVDialogFactory.getCurrentFrame(),
                            mEnvironmentLocaleManager.getResBundle().getString("create_user",
                            I18NString.getI18NString(OVFeatureManager.getProductName())),
                            OVDialogType.INFORMATION);
                    if (editUserDetails(passedInUserName, passedInFullName)) {
                        okLicence = true;
                    }
                }
                
                // After creation, the created user becomes the passed-in user for the rest of the
                // login.
                if (okLicence) {
                    // get the actual user for this entry
                    passedInUser = OVPreferences.getUser(OVPreferences.getCurrentUser());
                    // set up this new username to default in
                    passedInUserName = OVPreferences.getCurrentUser();
                }
                else {
                    Environment.quit();
                }
                
                
                // load the user details to help logon message pass the info through
                mDetailsSplashPanel.setProgressText(
                        mEnvironmentLocaleManager.getResBundle().getString("Loading_user_preferences"),
                        10);
                
                // get the current user
                User currentUser = OVPreferences.getUser(OVPreferences.getCurrentUser());
                // The first user is logged on with its stored password without asking, because it
                // was just created.
                String splashHostName = currentUser.getUserName();
                String splashPassword = currentUser.getPassword();
                
                if (splashHostName != null) {
                    OVPreferences.setCurrentUser(splashHostName, splashPassword);
                    // update the host settings and continue initialisation process if passed in from COMMON
                    if (passedInUserName != null) {
                        Environment.mAPI.setHostUserName(splashHostName, splashPassword);
                    }
                    // set the full name for this user
                    if (passedInFullName != null) {
                        Environment.mAPI.setHostFullUserName(passedInFullName);
                    }
                }
            }
            else {
                // The full name is updated only when it differs from the stored one. A change is
                // then exported to the common preferences.
                if (passedInUserName != null) {
                    passedInUser = OVPreferences.getUser(passedInUserName);
                    if((passedInUser != null) && (passedInFullName != null)) {
                        String oldFullName = passedInUser.getFullName();
                        if(oldFullName == null || !oldFullName.equals(passedInFullName)) {
                            passedInUser.setFullName(passedInFullName);
                            OVPreferences.setUser(passedInUser);
                            
                            updateMasterUserAccountPrefs();
                        }
                    }
                }
                else if (OVFeatureManager.checkUsers() == false) {
                    // With no name passed in and unchecked users, the current user is used. If
                    // that is empty, the first listed user is used.
                    passedInUser = OVPreferences.getUser(OVPreferences.getCurrentUser());
                    passedInUserName = OVPreferences.getCurrentUser();
                    
                    //A valid block number user name found on the key may not match any previously defined user accounts on the 
                    //local machine. The user will be prompted to create a new user account with this name. When the re-validation
                    //of the user login occurs below, if that user name does not exist, a null name will be initially selected
                    //and the user will have to create a new user account before they can proceed
                    if((passedInUserName == null) || (passedInUserName.length() == 0)){ //no user selected from key
                        //if a user account is defined on the local machine then default one of the user names
                        List<String> userList = OVPreferences.getUserNames();
                        // The first name from the list is taken, in the order that getUserNames
                        // returns.
                        if((userList != null) && !userList.isEmpty()) {
                            Iterator<String> userIter = userList.iterator();
                            passedInUserName = userIter.next();
                        }
                    }
                }
                
                // edit the host user details and continue as normal
                if ((OVFeatureManager.checkUsers()) && (passedInUserName != null) && (passedInUser == null)) {
                    // user has passed in user name that is not on the list
                    // check if MUST be registered by another user or can create it
                    // once created will be persistent on the host machine
                    if (OVFeatureManager.usePasswords() == false) {
                        // create new user setup
                        boolean okLicence = false;
                        
                        // This branch is reached only when users are checked and the passed-in
                        // name matches no stored user. Passwords off creates the user; passwords
                        // on shows an error and clears the name.
                        if (OVFeatureManager.useUsername() == false) {
                            if (createNewUser(passedInUserName, passedInFullName,UserGroups.USER,"",UserTransferDetails.NO_TRANSFER_DETAILS)) {
                                okLicence = true;
                            }
                        }
                        else {
                            OVDialogFactory.showMessage(
                                    OVDialogFactory.getCurrentFrame(),
                                    mEnvironmentLocaleManager.getResBundle().getString("New_User_add",
                                    I18NString.getI18NString(passedInUserName)),
                                    OVDialogType.INFORMATION);
                            
                            if (editUserDetails(passedInUserName, passedInFullName)) {
                                okLicence = true;
                            }
                        }
                        if (okLicence) {
                            // get the actual user for this entry
                            passedInUser = OVPreferences.getUser(OVPreferences.getCurrentUser());
                            // set up this new username to default in
                            passedInUserName = OVPreferences.getCurrentUser();
                        }
                        else {
                            Environment.quit();
                        }
                    }
                    else {
                        // alert users that no new user facilities should be available
                        if (numberOfSetupUsers <= 1) {
                            // describe no users
                            OVDialogFactory.showMessage(
                                    OVDialogFactory.getCurrentFrame(),
                                    mEnvironmentLocaleManager.getResBundle().getString("New_User_default",
                                    I18NString.getI18NString(passedInUserName)),
                                    OVDialogType.ERROR);
                        }
                        else {
                            // describe no new user facility
                            OVDialogFactory.showMessage(
                                    OVDialogFactory.getCurrentFrame(),
                                    mEnvironmentLocaleManager.getResBundle().getString("New_User_select",
                                    I18NString.getI18NString(passedInUserName)),
                                    OVDialogType.ERROR);
                        }
                        passedInUserName = null; // used only to display
                    }
                }
                
                // A null name here means the splash opens with no user selected.
                mDetailsSplashPanel.showLogonButtons(passedInUserName);
                
                // login the user automatically
                boolean isPasswordValid = false;
                // continue processing until the password is valid
                while (isPasswordValid == false) {
                    // warn of the user currently selected
                    String stdMessage = mEnvironmentLocaleManager.getResBundle().getString("Initialising_user");
                    StringBuffer logonMessageSB = new StringBuffer(
                            mEnvironmentLocaleManager.getResBundle().getString("Please_select_a_user"));
                    
                    // This is the same polling as the other login path: at most 10 dots, one step
                    // per 500 ms.
                    int dotCount = 0;
                    while (true) {
                        // keep the message moving
                        if (mDetailsSplashPanel.allFinished())
                            break;
                        // continue updating message
                        dotCount++;
                        if (mDetailsSplashPanel.getUsername() == null) {
                            mDetailsSplashPanel.setProgressText(
                                    stdMessage,
                                    9);
                        }
                        else {
                            if (dotCount < 11) {
                                logonMessageSB.append(".");
                            }
                            
                            // check if user has quit whil waiting for user
                            if (mDetailsSplashPanel.checkLogin() == false)
                                Environment.quit();
                            
                            // update message
                            mDetailsSplashPanel.setProgressText(
                                    logonMessageSB.toString(),
                                    9);
                        }
                        
                        try {
                            Thread.sleep(500);
                        }
                        catch (InterruptedException nothingToDo) {
                            break;
                        }
                    }
                    
                    // reset the message
                    mDetailsSplashPanel.setProgressText(
                            mEnvironmentLocaleManager.getResBundle().getString("Loading_user_preferences"),
                            10);
                    // get the text from splash screen
                    String splashHostName = null;
                    String splashPassword = null;
                    
                    // The splash selection takes precedence over the passed-in name. With neither,
                    // the loop repeats.
                    splashHostName = mDetailsSplashPanel.getUsername();
                    splashPassword = mDetailsSplashPanel.getPassword();
                    // attempt to set the prefs to this user (not from settings imported in from COMMON)
                    if (splashHostName != null)
                        isPasswordValid = OVPreferences.setCurrentUser(splashHostName, splashPassword);
                    else if (passedInUserName != null)
                        isPasswordValid = OVPreferences.setCurrentUser(passedInUserName, splashPassword);
                    
                    if (isPasswordValid) {
                        // update the host settings and continue initialisation process
                        Environment.mAPI.setHostUserName(passedInUserName, splashPassword);
                        Environment.mAPI.setHostFullUserName(passedInFullName);
                    }
                    else {
                        // ask for the password again
                        mDetailsSplashPanel.resetPassword();
                    }
                }
            }
            
            
            // attempt to obtain user licence
            mDetailsSplashPanel.setProgressText(mEnvironmentLocaleManager.getResBundle().getString("Checking_license"),
                    11);
            
            
            // add check to handle new installation of license files
            
            // check for presence of a valid license file at selected home location,
            // and a valid license file at remote servers
            boolean installImport = false;
            boolean installDelete = false;
            
            // get the remote installed license
            RemoteResource installedLicense = RemoteServices.getLicenseFile();
            
            // check installed loation license
            File file = new File(PathSettings.getHomeDirectory().getPath(),"license.ovlf");
            RemoteResource importLicense = new RemoteResourceFile(file);
            
            // A license found in the home directory is compared with the installed one. The user
            // is asked only when both exist.
            boolean alreadyExsits = ((installedLicense != null) && installedLicense.exists());
            boolean importExsits =  ((importLicense != null) &&  importLicense.exists());
            
            if (alreadyExsits && importExsits) {
                // let customer decide what to install
                String message = mEnvironmentLocaleManager.getResBundle().getString("install_license_local");
                // The question text names the network location when licensing is served over NFS.
                if (RemoteServices.hasService(RSServiceType.LICENSING, RSServerType.NFS)) {
                    message = mEnvironmentLocaleManager.getResBundle().getString("install_license_network");
                }
                
                int status = OVDialogFactory.showConfirmationCustom(
                        OVDialogFactory.getCurrentFrame(),
                        message,
                        mEnvironmentLocaleManager.getResBundle().getString("install_license_title"),
                        new String[]{mEnvironmentLocaleManager.getResBundle().getString("installLicense"),
                        mEnvironmentLocaleManager.getResBundle().getString("deleteLicense"),
                        mEnvironmentLocaleManager.getResBundle().getString("cancelLicense")},
                        OVDialogType.QUESTION);
                
                // 0 installs the found file, 1 deletes it, and any other result (including cancel
                // or close) leaves both licenses unchanged.
                switch(status) {
                    case 0:
                        installImport = true;
                        Log.getUsageLog().println("Updating new found license to "+RemoteServices.getLicenseFolder());
                        break;
                    case 1:
                        installDelete = true;
                        break;
                    default:
                        break;
                }
            }
            else if (alreadyExsits == false && importExsits) {
                // install import file to installed location if valid
                installImport = importExsits;
                }
            // A found file with no installed license is installed without asking.
            if (installImport) {
                mDetailsSplashPanel.setProgressText(
                        mEnvironmentLocaleManager.getResBundle().getString("Installing_license"),
                        12);
                
                // import this license file to the installed folder
                StringBuffer licenseError = LicenseManager.installLicense(importLicense);
                // An empty error buffer means the install succeeded. The imported file is then
                // deleted so it is not offered again at the next start.
                if (licenseError.length() == 0) {
                    OVDialogFactory.showMessage(
                            OVDialogFactory.getCurrentFrame(),
                            mEnvironmentLocaleManager.getResBundle().getString("install_license_ok",
                            I18NString.getI18NString(licenseError)),
                            mEnvironmentLocaleManager.getResBundle().getString("install_license_title"),
                            OVDialogType.INFORMATION);
                    installDelete = true;
                }
                else {
                    // error installing license, ask whether to delete the imported file
                    
                    installDelete = OVDialogFactory.showConfirmationYesNo(
                            OVDialogFactory.getCurrentFrame(),
                            mEnvironmentLocaleManager.getResBundle().getString("install_license_error",
                            I18NString.getI18NString(licenseError)),
                            mEnvironmentLocaleManager.getResBundle().getString("install_license_title"),
                            OVDialogType.ERROR);
                }
            }
            // Deletion needs both a decision and an existing import file, so a cancel never
            // deletes anything.
            if (installDelete && importExsits) {
                importLicense.delete();
            }
            
            mDetailsSplashPanel.setProgressText(mEnvironmentLocaleManager.getResBundle().getString("Checking_license"),
                    13);
            
            // The status starts at 112 so the outer loop always runs at least once. The loop ends
            // only when updateLease returns 111. Statuses 102, 103 and 112 show a Try Again or
            // Quit dialog. Any other status goes round again with no dialog, which rechecks both
            // the license and the lease.
            int leaseOK = 112;
            // continue until the lease has been obtained
            while (leaseOK != 111) {
                // The manager dialog is created lazily, at most once per outer pass. It is then
                // reused by every inner retry, so repeated failures do not stack up new dialogs.
                LicenseManagerDialog license = null;
                // check installed license entry now
                while (!LicenseManager.getManager().checkLicense()) {
                    // an invalid license has been found
                    // attempt to install license if possible
boolean ok = false;
                    if (ok == false) {
                        // This repeats until checkLicense passes. Button 0 opens the license
                        // manager. Any other result, including a closed dialog (usually a negative
                        // index), quits.
                        int result = OVDialogFactory.showConfirmationCustom(
                                mEnvironmentLocaleManager.getResBundle().getString("Run_license_config",
                                I18NString.getI18NString(LicenseManager.getManager().getWarnings())),
                                mEnvironmentLocaleManager.getResBundle().getString("Valid_license_not_found"),
                                new String[]{mEnvironmentLocaleManager.getResBundle().getString("License_Manager"),
                                mEnvironmentLocaleManager.getResBundle().getString("Quit")},
                                OVDialogType.ERROR);
                        
                        // check for quit option
                        if (result != 0) {
                            Environment.quit();
                        } else {
                            // reveal license manager
                            if (license == null) {
                                license = new LicenseManagerDialog(false, mEnvironmentLocaleManager.getResBundle().getString("Continue"));
                            }
                            // run license dialog
                            license.setVisible(true);
                            // This waits for the modal-style manager dialog by polling every 500
                            // ms. An interrupt stops the wait early, and the license is then
                            // checked again.
                            while (license.isVisible()) {
                                try {
                                    Thread.sleep(500L);
                                } catch (InterruptedException nothingToDo) {
                                    break;
                                }
                            }
                        }
                    }
                }
                // obtain the lease for the installed license
                leaseOK = LicenseManager.getManager().updateLease(true);
                
                String dialogTitle = null;
                String dialogMessage = null;
                // Only these statuses set both a title and a message. For every other status both
                // stay null, so the dialog below is skipped.
                switch (leaseOK) {
                    case 102:
                    case 103:
                    dialogTitle = mEnvironmentLocaleManager.getResBundle().getString("Lease_Write_title");
                    dialogMessage = mEnvironmentLocaleManager.getResBundle().getString("Lease_Write_Error",
                            I18NString.getI18NString(LicenseManager.getManager().getWarnings()));
                    break;
                    case 112:
                    dialogTitle = mEnvironmentLocaleManager.getResBundle().getString("Lease_Invalid_title");
                    dialogMessage = mEnvironmentLocaleManager.getResBundle().getString("Lease_Invalid_limit",
                            I18NString.getI18NString(OVFeatureManager.getFlexConcurrentCount()));
                    break;
                    default:
                        
                }
                
                if ((dialogTitle != null) && (dialogMessage != null)) {
                    // show the warning/error dialog and decide what to do
                    int lockResult = OVDialogFactory.showConfirmationCustom(
                            dialogMessage, dialogTitle,
                            new String[]{mEnvironmentLocaleManager.getResBundle().getString("Try_Again"),
                            mEnvironmentLocaleManager.getResBundle().getString("Quit")},
                            OVDialogType.ERROR);
                    
                    // Only the first button (Try Again) continues the loop. Any other choice, or
                    // closing the dialog, quits.
                    if (lockResult != 0) {
                        Environment.quit();
                    }
                }
                
            }
            // we are now licensed
            // produce a warning about impending expiry if it is a non permanent license
            if (LicenseManager.getManager().isPermanent() == false) {
                // check for expiration date
                ValidityDate licenseExpiry = LicenseManager.getManager().getExpirationDate();
                // Warnings are set up only for non-permanent licenses that have an expiry date.
                if (licenseExpiry != null) {
                    
                    // License type 1001 gets only the demo countdown. All other types also get
                    // maintenance warnings.
                    if (LicenseManager.getManager().getLicenseType() == 1001) {
                        // alert beforehand
                        ValidationManager.getManager().createCountdownWarning(5502,
                                licenseExpiry,LicenseManager.getManager().getSerialNumber(),
                                ValidationManager.LICENSE_DEMO_EXPIRING_COUNTDOWN);
                    }
                    else {
                        // license alerts
                        ValidationManager.getManager().createCountdownWarning(5501,
                                licenseExpiry,LicenseManager.getManager().getSerialNumber(),
                                ValidationManager.LICENSE_EXPIRING_COUNTDOWN);
                        // maintenance expiring alerts
                        ValidityDate maintExpiry = LicenseManager.getManager().getMaintenanceExpiryDate();
                        
                        if (maintExpiry != null) {
                            int days = maintExpiry.daysToNow();
                            // A positive daysToNow gives a countdown. Zero or less gives the
                            // before-date warning instead.
                            if (days > 0) {
                                // maintenance alerts
                                ValidationManager.getManager().createCountdownWarning(5510,
                                        maintExpiry,LicenseManager.getManager().getSerialNumber(),
                                        ValidationManager.LICENSE_EXPIRING_COUNTDOWN);
                            }
                            else {
                                // maintenance expired alerts
                                ValidationManager.getManager().createWarningBeforeDate(5511,
                                        maintExpiry,LicenseManager.getManager().getSerialNumber(),"0",5,15);
                            }
                        }
                    }
                }
            }
        }
        
        // activate the default language from prefs in case of no valid user logged on
        LocaleFactory.setDefaultLocalePermanent();
        
        // The default locale is fixed before the splash is told that login is done.
        mDetailsSplashPanel.loginCompleted();
        
        //Displays a dialog if DranoRa was launched without a user
        if (mAPI.isUserUnregistered()) {
            // The host name is preferred in the warning. If it is null, the current user name is
            // used.
            String name = mAPI.getHostUserName();
            if(name == null) {
                name = mAPI.getCurrentUserName();
            }
            String msg = mEnvironmentLocaleManager.getResBundle().getString("Unregistered_user_dlg",
                    I18NString.getI18NString(name));
            OVDialogFactory.showMessage(msg, OVDialogType.ERROR);
            Log.reportError("Unregistered user <"+name+">");
        }
        
        // check license agreement
        if (!checkLicenseAgreement()) {
            // don't ask for confirmation
            Environment.quit(false, true);
        }
        
        // load the numbers of the series into template headers
        mAPI.setNewImageSeriesNumber(imageSeriesNum);
        // Series numbers are set only after login and the license agreement, just before
        // templating starts.
        mAPI.setNewReportSeriesNumber(reportSeriesNum);
        
        // Check the Scheduler is working, just for a sanity check.
        mDetailsSplashPanel.setProgressText(mEnvironmentLocaleManager.getResBundle().getString("Checking_scheduler"),
                14);
        // getInstance is called only to create the scheduler early. Its result is not used here.
        OVSchedulerFactory.getInstance();
                
        // now can initialise the templating system
        // message initialisation stage to screen
        mDetailsSplashPanel.setProgressText(mEnvironmentLocaleManager.getResBundle().getString("Initialising_Wizards_"),
                15);
        
        // Unsaved examinations are checked before the series list is built.
        if (OVFeatureManager.markExamUnsaved()) {
            String unsavedHeadersMessage = mEnvironmentLocaleManager.getResBundle().getString("Checking_for_unsaved_data");
            mDetailsSplashPanel.setProgressText(unsavedHeadersMessage, 16);
            Environment.getActions().getCheckUnsavedAction().perform();
        }
        
        // message initialisation stage to screen
        String imageHeadersMessage = mEnvironmentLocaleManager.getResBundle().getString("Initialising_Image_Headers_");
        // A DICOM retrieve string overrides the follow-me message, because it is tested last.
        if (OVPreferences.getUsesFollowMe()) {
            imageHeadersMessage = mEnvironmentLocaleManager.getResBundle().getString("Downloading_exams_");
        }
        // check for dicom retrieve string
        if (Arguments.getDicomRetrieveString() != null) {
            OVDicomServiceUtils.getOVDicomServices().setRetrievalString(Arguments.getDicomRetrieveString());
            imageHeadersMessage = mEnvironmentLocaleManager.getResBundle().getString("Retrieve_Images_From_server");
        }
        mDetailsSplashPanel.setProgressText(imageHeadersMessage, 17);
        // The series list must exist before findImageData, which scans into it.
        Environment.initialiseSeriesList();
        Environment.findImageData(files); // actual initialisation of templating system (link with wizard system)
        
        // check if need to start the dicom import service
        if (OVFeatureManager.doDicomNetworkImports() || OVFeatureManager.doDicomNetworkExports()) {
            mDetailsSplashPanel.setProgressText(mEnvironmentLocaleManager.getResBundle().getString("dicom_network_setup"),
                    18);
        }
        
        // the incoming service
        if (OVFeatureManager.doDicomNetworkImports()) {
            // The incoming and outgoing DICOM services start only after the image data has been
            // found.
            Environment.setupDicomNetworkIncoming();
        }
        
        // the outgoing service
        if (OVFeatureManager.doDicomNetworkExports()) {
            Environment.setupDicomNetworkOutgoing();
        }
        
        // update the templats
        mDetailsSplashPanel.setProgressText(mEnvironmentLocaleManager.getResBundle().getString("Loading_Orthopaedic_end"),
                19);
        // The product database is loaded before writeVersionInfoFile reads its product list.
        ProductDatabase.getProductDB();
        
        //Once the templates are loaded and are not needed anymore the decompressed headers are cleared
        TemplateHeaderZipHandler.validateLocalHeadersWithCurrentOVTs();
        
        // update the system details with information about the machine running
        mDetailsSplashPanel.setProgressText(mEnvironmentLocaleManager.getResBundle().getString("Updating_System_details"),
                20);
        // The version file lists the template products, so it must follow the product load above.
        writeVersionInfoFile();
        
        // export the user settings when complete
        // this is done to ensure that the user registry is ok
        // and then the COMMON preferences are set based upon
        // to all remote systems can always read out latest
        // version for the currently logged on user if necessary
        // will overwrite any settings preferences for current user
        // with remote setup one.
        OVPreferences.exportPrefs();
        
        // log all issues with validation at startup time
        ValidationManager.getManager().logNotifications();
        
        // clear the splash screen up so that the user knows they are ready to go!
        mDetailsSplashPanel.setProgressText(mEnvironmentLocaleManager.getResBundle().getString("Complete"),
                21);
        
        // make the mainframe active for the user
        Runnable runner = new MainFrameShower(mAPI);
        
        // invokeLater ensures this is done within the event dispatching thread.
        SwingUtilities.invokeLater(runner);
        
        // Try to run any reports we have previously downloaded.
        OVFeatureManager.doReports();
        
        // now output usage information about whether we were ok/or not
        if (OVFeatureManager.useLicenseSystem()){
            // The usage log records the launch outcome with license details, or with the
            // registration key when the license system is off.
            if (OVFeatureManager.isUserUnregistered()) {
                Log.getUsageLog().println("Launch complete for Unlicensed user.");
            } else {
                String logMessage = "Launch Complete: "+LicenseManager.getLicenseTypeString()+".";
                // give expiry date if appropriate
                ValidityDate expDate = LicenseManager.getManager().getExpirationDate();
                if (expDate != null) {
                    logMessage += "("+expDate+")";
                }
                Log.getUsageLog().println(logMessage);
            }
        } else if(OVFeatureManager.isUserUnregistered()) {
            Log.getUsageLog().println("Launch complete for Unregistered user.");
        } else{
            Log.getUsageLog().println("Launch complete for Registration Key: "+Environment.getCurrentRegistrationNumber());
        }
        
        // The status bar returns to idle only after the main frame has been queued for display.
        MainFrame.getStatusBar().reset2Idle();
        
        // run the mechanics test if required
        if (DebugUtils.isSignatureActive(DranoRaDebugControl.SHOW_MECHANICS)) new TestDisplay("Mechanics Test",OVDialogFactory.getCurrentFrame(),new MechanicsTest());
        if (DebugUtils.isSignatureActive(DranoRaDebugControl.SHOW_BENDING_TEST)) new TestDisplay("Bending Test",OVDialogFactory.getCurrentFrame(),new BendingTest());
        if (DebugUtils.isSignatureActive(DranoRaDebugControl.SHOW_DISPLAY_TEST)) new TestDisplay("ClinicalDisplay",OVDialogFactory.getCurrentFrame(),new ClinicalDisplayTest());
        
        if (DebugUtils.isSignatureActive(DranoRaDebugControl.USE_NEW_IMAGE_DISPLAY)) {
            DebugUtils.println("Using new image display system. To use the old one, remove debug signature \"" + DranoRaDebugControl.USE_NEW_IMAGE_DISPLAY.getSignatureKey() + "\" from your config.");
        }
    }
    
    /**
     * Sets up incoming service
     */
    public static void setupDicomNetworkIncoming() {
        if (OVFeatureManager.doDicomNetworkImports()) {
            // Any running incoming service is closed and dropped first, so that calling this again
            // after a preference change never leaves two listeners.
            if (Environment.mDicomIncoming != null) {
                Environment.mDicomIncoming.close();
                Environment.mDicomIncoming = null;
            }
            // A new listener is created only when a local connection is configured and incoming
            // accepts are on. Otherwise mDicomIncoming stays null.
            if ((OVPreferences.getDicomIncomingLocalConnection() != OVDicomConnection.NO_CONNECTION) &&
                    (OVPreferences.getDicomIncomingAccept() == true)) {
                Environment.mDicomIncoming = OVDicomServiceUtils.getOVDicomServices().createOVDicomIncoming();
            }
        }
    }
    
    /**
     * Get the current active dicom incoming service.
     * @return The incoming service object.
     */
    public static OVDicomIncoming getDicomIncoming() {
        return Environment.mDicomIncoming;
    }
    
    /**
     * Sets up outgoing service
     */
    public static void setupDicomNetworkOutgoing() {
        if (OVFeatureManager.doDicomNetworkExports()) {
            OVDicomOutgoing dicomOutgoing = OVDicomServiceUtils.getOVDicomServices().getDicomOutgoing();
            // attempt to launch it too
            if (Arguments.launchDicomSender()) {
                // transfer user arguments used to launch it
                List<String> arguments = new ArrayList<String>();
                
                // may have multiple arguments
                List<RSAddress> servers = Arguments.getServers();
                // Each server adds two arguments, a flag and its address. A DEFAULT service type
                // gives, for example, "-SHAREDROOT" followed by the address. Other service types
                // add ":" and their argument key, for example "-HTTPROOT:key". Server types other
                // than NFS, HTTP and SRVL add nothing.
                for (RSAddress remoteServer : servers) {
                    String postFix = "";
                    if (remoteServer.getServiceType() != RSServiceType.DEFAULT) {
                        postFix = ":" + remoteServer.getServiceType().getArgumentKey();
                    }
                    switch (remoteServer.getServerType()) {
                        case NFS:
                            arguments.add("-SHAREDROOT" + postFix);
                            arguments.add(remoteServer.getAddress());
                            break;
                        case HTTP:
                            arguments.add("-HTTPROOT" + postFix);
                            arguments.add(remoteServer.getAddress());
                            break;
                        case SRVL:
                            arguments.add("-SRVLROOT" + postFix);
                            arguments.add(remoteServer.getAddress());
                            break;
                    }
                }
                
                // run dicom sender
                String[] args = arguments.toArray(new String[0]);
                dicomOutgoing.launchSenderService(Arguments.autoLaunchDicomSender(),
                        Arguments.getCodeBase(),
                        args);
            }
            // The outgoing service is started whether or not the external sender was launched.
            dicomOutgoing.start();
            // display queue window now.
            if (Arguments.launchDicomSender() || (InBasketEditor.useInBasket() == false)) {
                // The queue window opens automatically when the sender was launched or when the
                // in-basket is not in use.
                dicomOutgoing.showQueueDialogAuto(false);
            }
        }
    }
    
    /**
     * Are we populated with PAC's data from CORBA?
     * @return True if PACS data is available, otherwise false.
     */
    public static boolean isPACSDataAvailable() {
        return mPACSDataWritten;
    }
    
    /**
     * Are we populated with PAC's data from CORBA?
     * @param available True if PACS data is available, otherwise false.
     */
    public static void setPACSDataAvailable(boolean available) {
        mPACSDataWritten = available;
    }
    
    /**
     * Get the current host machine name in a GE environment.
     * @return The GE host server objet.
     */
    public static GEPathSpeed getHostServer() {
        GEPathSpeed server = null;
        // This is null unless the active API is a PathspeedAPI.
        if (mAPI instanceof PathspeedAPI) {
            server = ((PathspeedAPI) mAPI).getHostServer();
        }
        return server;
    }
    
    /**
     * The SeriesList holds a handle to all the episiodes currently defined
     * @return The handle to the list.
     */
    public static SeriesList getSeriesList() {
        return mSeriesList;
    }
    
    /**
     * Sends the MainFrame out.
     * @return The action set for the MainFrame.
     */
    public static ActionSet getActions() {
        return mAPI.getActions();
    }
    
    /**
     * Returns the CommonAPI Object.
     * @return The CommonAPI Object.
     */
    public static CommonAPI getAPI() {
        return mAPI;
    }
    
    /**
     * Send the host name back out.
     * @return The name of the host.
     */
    public static String getHostName() {
        return mHostName;
    }
    
    /**
     * Do we not receive our data from PACS?
     * @return True if standalone, otherwise False.
     */ 
    public static boolean isStandAlone() {
        return !OVFeatureManager.isLaunchedByIntegrator();
    }
    
    /**
     * Sends the handle to the View out.
     * @return Duplicate of the current view object.
     */
    public static TemplatingView getCurrentView() {
        // get the current series
        Series ser = Series.getCurrentSeries();
        // This returns null when no series is open.
        return ((ser == null)?null:ser.getCurrentView());
    }
    
    /**
     * This checks to see if the settings have been stored properly.
     * @return True if the user details have been stored properly.
     */
    public static boolean storedSettings() {
        // Only the registration name is checked. A missing registration number still counts as
        // stored.
        String userName = OVPreferences.getRegistrationName();
        if(null == userName){
            return false;
        } else {
            return true;
        }
    }
    
    /**
     * get the current user.
     * @return Name of the current user.
     */
    public static String getCurrentUserName() {
        // Lookup order: API current user, then API host user, then the registration name. The
        // result is null when both the API and the registration name are absent.
        String userName = "";
        // check if set in currentsettings
        if(getAPI() != null) {
            userName = getAPI().getCurrentUserName();
            if((userName == null) || (userName.length() == 0)) {
                userName = getAPI().getHostUserName();
            }
        }
        if((userName == null) || (userName.length() == 0)) {
            userName =  OVPreferences.getRegistrationName();
        }
        return userName;
    }
    
    
    /**
     * get the current user.
     * @return The registration name.
     */
    public static String getCurrentRegistrationName() {
        String regName = null;
        int activeUsers = OVPreferences.getNumberOfUsers();
        // Full names are looked up only with more than one user. With one user, or with no match,
        // the current user name is returned.
        if(activeUsers > 1){
            Iterator accountIterator = OVPreferences.getUserNames().iterator();
            for (int row = 0; row < activeUsers; row++) {
                if (accountIterator.hasNext()) {
                    String userName = (String) accountIterator.next();
                    // The match ignores case. With several matches, the last one wins.
                    if (userName.equalsIgnoreCase(getCurrentUserName())) {
                        regName = OVPreferences.getUser(userName).getFullName();
                    }
                }
            }
        }
        if (regName == null) {
            regName = getCurrentUserName();
        }
        return regName;
    }
    
    /**
     * The registration number of the current user.
     * @return null if no user with that name exists, otherwise the registration number.
     */
    public static String getCurrentRegistrationNumber() {
        String regNumber = null;
        int activeUsers = OVPreferences.getNumberOfUsers();
        
        // A licence code is looked up only with more than one user. Otherwise the stored
        // registration number is used.
        if(activeUsers > 1){
            Iterator accountIterator = OVPreferences.getUserNames().iterator();
            for (int row = 0; row < activeUsers; row++) {
                if (accountIterator.hasNext()) {
                    String userName = (String) accountIterator.next();
                    if (userName.equalsIgnoreCase(getCurrentUserName())) {
                        regNumber = OVPreferences.getUser(userName).getLicenceCode();
                    }
                }
            }
        }
        if (regNumber == null) {
            regNumber = OVPreferences.getRegistrationNumber();
        }
        return regNumber;
    }
    
    /**
     * Get the icon image.
     * @return The icon image.
     */
    public static Image getIconImage() {
        Image image = null;
        // The icon holder is cached once loaded. A null load result is retried on every call.
        if (DRANORA_BAG_ICON == null) {
            // find the image holder
            String imagePath = Environment.mImgBundle.getString("orthoviewbag_gif");
            // get the resource as a loader to use the security manager
            DRANORA_BAG_ICON = ResourceLoaderJAR.getResourceAsIconHolder(imagePath, OVHolderLoaderType.NOW);
        }

        // make the image now as we cannot use ICON Holder in setIconImage command
        if (DRANORA_BAG_ICON != null) {
            image = DRANORA_BAG_ICON.getIcon().getImage();
        }
        return image;
    }
    
    /**
     * Get the status bar objet.
     * @return The status bar object.
     */
    public static OVProgressBar getStatusBar() {
        return MainFrame.getStatusBar();
    }
    
    /**
     * Kill every thing up and exit with 0 status and interaction 
     */
    public static void quit() {
        Environment.quit(false, false);
    }
    
    /**
     * Get the state of the termination for the quit on terminate variable.
     * @return If the user wants to quit on terminate return true.
     */
    public static boolean isQuitOnTerminateSet() {
        return mQuitOnTerminate;
    }
    
    /**
     * Kill everything up and exit with 0 status.
     * @param defer quit later when no more windows are active
     * @param force don't ask for confirmation
     * @return true if window is closed, false otherwise.
     */
    public static boolean quit(boolean defer, boolean force) {
        boolean okToQuit = true;
        
        // Every step below runs inside this try. Any Throwable, even one from a dialog, ends in
        // kill(0) rather than leaving the process half shut down.
        try {
            // perform a cleanup of the import services
            Environment.cleanupDicomImport();
            
            // get the current series
            Series ser = Series.getCurrentSeries();
            // With a current series, forcing or a clean close skips the question. Otherwise the
            // user must confirm losing the examination. Without a series, okToQuit stays true.
            if (ser != null) {
                // check that it is ok to close the system
                if (force || ser.okToClose()) {
                    // do the series temp data closedown
                    ser.cleanUpOnQuit();
                }
                else {
                    // A "no" here keeps the application running and the series untouched.
                    okToQuit = OVDialogFactory.showConfirmationYesNo(
                            mEnvironmentLocaleManager.getResBundle().getString("oktoquit"),
                            OVDialogType.WARNING);
                    if (okToQuit) {
                        ser.cleanUpOnQuit();
                    }
                }
            }
            
            // close the window if it is setup to be auto hided no-matter what the user decides on quit
            if (okToQuit && OVFeatureManager.isOutgoingQueueAutoHidden()) {
                // The window is hidden only when the quit is going ahead and the auto-hide option
                // is on.
                getAPI().hideWindow(true);
            }
            
            // check for dicom exports
            if (okToQuit && !force && OVFeatureManager.doDicomNetworkExports() && (Arguments.launchDicomSender() == false)) {
                // The outgoing queue gets the final say over unsent exports. It is skipped when
                // forcing or when an external sender handles them.
                OVDicomOutgoing dicomOutBox = OVDicomServiceUtils.getOVDicomServices().getDicomOutgoing();
                okToQuit = dicomOutBox.showQueueDialogAuto(true);
            }
            
            if (okToQuit) {
                // do the general cleanup to ensure everything is locked off etc.
                cleanUpBeforeQuit();
                // A deferred quit kills the process on a separate thread after a short wait. A
                // direct quit kills it at once.
                if (defer) {
                    startKillerThread();
                } else {
                    DranoRa.kill(0);
                }
            } else {
                // user has not allowed me to quit
                // this may be because there are series that have not
                // been saved or commited, or because archive export
                // is still in process.
                // Check if just series then make sure I remember to quit
                // after the series is removed
                if (ser != null) {
                    // A refused quit with an open series records the defer flag, so that
                    // isQuitOnTerminateSet can tell whether quitting should resume once the series
                    // is removed.
                    mQuitOnTerminate = defer;
                }                
            }
            // Whenever the quit is refused the window is shown again, including when it was hidden
            // above.
            if (!okToQuit) {
                getAPI().showWindow();
            }
        } catch(Throwable ex) {
            // problems with quiting
            Log.reportException("Exception during quit.", ex);
            // Exit code 0 is used even after a failure during quit.
            DranoRa.kill(0);
        }
        return okToQuit;
    }
    
    /**
     *  Wipe all settings and exit program called when testing new user functionality
     */
    public static void wipeSettings() {
        OVPreferences.flush();
    }
    
    /**
     *  Checks that the editing is idle and that the
     *  Series is prepared for the X-Ray that is coming in.
     *  When editing is done, this can be called again.
     */
    public static void integrationOpen() {
        // An examination is opened only for integrator launches outside one-shot mode, with
        // editing idle and the in-basket in use.
        if (OVFeatureManager.isLaunchedByIntegrator() && !Arguments.isOneShot() && Series.getCurrentSeries().getEditingIdle()) {
            if (InBasketEditor.useInBasket()) {
                DebugUtils.println(DranoRaDebugControl.CENTRICITY, "Environment.intgrationOpen() editing idle & not using CORBA");
                mAPI.openExamination(null);
            }
        }        
        
    }
    
    /**
     *  Deletes the temporary examination folder that remains during the
     *  transfer of images when editing is idle.
     * @return Always true.
     */
    public static boolean deleteZombie() {
        boolean ok = true;
        // The temporary folder is handled here only when examinations are not served over NFS,
        // SRVL or HTTP.
        if (!RemoteServices.hasService(RSServiceType.EXAMINATION, RSServerType.NFS, RSServerType.SRVL, RSServerType.HTTP)) {
            // check if any examinations
            RemoteResource foundSeries = RemoteServices.getFirstExamination();
            
            if (foundSeries != null) {
                // The temporary folder is made beside the first examination, in the same parent,
                // before it is deleted.
                RemoteResource tempFolder = foundSeries.makeRemoteResource(DRANORA_TEMP_SERIES_NAME, foundSeries.getParent(), true);
                if (tempFolder != null) {
                    // delete the temporary folder if it exists
                    ExamStorageAnalyser.deleteSeriesFile(tempFolder);
                    DebugUtils.println(DranoRaDebugControl.CENTRICITY, "Environment.deleteZombie() deleted "+tempFolder);
                } else {
                    //something went wrong while creating the '/xRay/zzzTemp' path
                    URL parentURL = null;
                    try {
                        parentURL = foundSeries.getParent().getURL();
                    } catch (Exception ex) {
                        // ignore
                    }
                    // A null parent URL is logged as "null" if the URL cannot be read.
                    DebugUtils.println(DranoRaDebugControl.CENTRICITY, "Environment.deleteZombie() FAILED to delete zzzTemp within "+parentURL);
                }
            }
        }
        return ok;
    }
    
    /**
     * All Series moved over by Pathspeed have been saved.
     * Checking will be done by CORBA.
     * @return True if ok to display, otherwise false.
     */
    public static boolean newDataReady() {
        boolean seriesToBeOpened = false;
        // check if any examinations
        RemoteResource foundSeries = RemoteServices.getFirstExamination();
        if (foundSeries == null) {
            Log.reportError("No new data was detected despite getting a newImageDataReady signal. Ignoring");
        } else {
            DebugUtils.println(DranoRaDebugControl.CENTRICITY, "Environment.newDataReady() FirstSeriesFile = "+foundSeries);
            // create a temporary folder for this new series
            // re-use it from previous boot up otherwise
            RemoteResource tempFolder;
            // If the first examination already carries the temporary name, it is opened as it
            // stands. No rename or delete is attempted on it.
            if (Environment.DRANORA_TEMP_SERIES_NAME.equals(foundSeries.getName())) {
                // seen a case where new data ready before JVM detaches from a previous one.
                // will lockup if we try to do a remote rename so check for previous one
                Log.reportError("Environment.newDataReady() No new data was detected despite getting a newImageDataReady signal. An old session was still present. Opening it");
                tempFolder = foundSeries;
                seriesToBeOpened = true;
            } else {
                // The temporary folder is a sibling of the found examination, in the same parent.
                // Whether it already exists decides between replacing it and renaming straight
                // into it.
                tempFolder = foundSeries.makeRemoteResource(Environment.DRANORA_TEMP_SERIES_NAME, foundSeries.getParent(), true);
                if ((tempFolder != null) && tempFolder.exists()) {
                    // get the details for the new series
                    ExaminationStorage newSer = new ExaminationStorage(foundSeries);
                    
                    if (newSer.getExamID().equals(Series.getCurrentSeries().getExamID())) {
                        DebugUtils.println(DranoRaDebugControl.CENTRICITY, "Environment.newDataReady() SAME SERIES UPDATE NOT IMPLEMENTED Carrying on anyway");
                    }
                    
                    // The current examination must be closed (cancelled or committed) before its
                    // temporary storage is replaced. If the user refuses, nothing is moved and the
                    // new series is deleted instead.
                    boolean okToReplace = removeCurrent();
                    if (okToReplace) {
                        // This is the first choice: delete the old temporary storage, then rename
                        // the new examination into its place.
                        if (ExaminationStorage.deleteStorage(tempFolder)) {
                            DebugUtils.println(DranoRaDebugControl.CENTRICITY, "Environment.newDataReady() deleted temporary storage successfully");
                            // rename the series to the temporary storage
                            foundSeries.rename(tempFolder);
                        } else {
                            // if problems with deleting, then move remote folder to new location
                            tempFolder = foundSeries.makeRemoteResource(Environment.DRANORA_TEMP_SERIES_NAME, foundSeries.getParent(), true);
                            // The temporary folder could not be deleted. When it still exists,
                            // only the plain files are moved into it one by one; subfolders are
                            // skipped.
                            if ((tempFolder != null) && tempFolder.exists()) {
                                DebugUtils.println(DranoRaDebugControl.CENTRICITY, "Environment.newDataReady() could not delete temporary storage. Trying to re-use it");
                                boolean ok = true;
                                RemoteResource[] list =  RemoteServices.getExamResourceList(foundSeries);
                                for (int i=0;i<list.length;i++) {
                                    if ((list[i] != null) && (list[i].isFolder() == false)) {
                                        // move the file but give exceptions when checked later
                                        RemoteResource movedFile = null;
                                        try {
                                            movedFile = new RemoteResourceFile(list[i].getName(),tempFolder);
                                        } catch (MalformedURLException malFile) {
                                            ok = false;
                                        }
                                        // Once ok is false, the && skips every later rename. After
                                        // a malformed URL, the null movedFile is therefore never
                                        // used, and the remaining files stay where they are.
                                        ok = ok && list[i].rename(movedFile);
                                    }
                                }
                                if (ok) {
                                    DebugUtils.println(DranoRaDebugControl.CENTRICITY, "Environment.newDataReady() moved new series into temporary storage successfully");
                                    // The source examination folder is deleted only if every file
                                    // move succeeded. Otherwise both folders are left, and the
                                    // error below is logged.
                                    ok = foundSeries.delete();
                                }
                                // give always an error if problems, on the basis
                                // that this isn't to be expected
                                if (ok == false) {
                                    // not much to do if move fails, just carry on
                                    Log.reportError("Environment.newDataReady(): moved new examination into temporary storage with problems. Attempting to carry on");
                                }
                            } else {
                                // rename the series to the temporary storage
                                DebugUtils.println(DranoRaDebugControl.CENTRICITY, "Environment.newDataReady() renamed temporary storage successfully");
                                foundSeries.rename(tempFolder);
                            }
                        }
                        seriesToBeOpened = true;
                    } else {
                        // undo the writing to the temporary storage
                        newSer.deleteSeries();
                    }
                } else {
                    // try and rename the new series so that the corba thread will leave it alone
                    if (foundSeries.rename(tempFolder)) {
                        DebugUtils.println(DranoRaDebugControl.CENTRICITY, "Environment.newDataReady() renamed "+foundSeries+" to "+tempFolder);
                        seriesToBeOpened = true;
                    } else {
                        DebugUtils.println(DranoRaDebugControl.CENTRICITY, "Environment.newDataReady() failure renaming "+foundSeries+" to "+tempFolder);
                    }
                }
            }
            
            // Reaching here means the examination now sits in (or already was) the temporary
            // folder. The PACS flag is cleared before the storage is opened.
            if (seriesToBeOpened) {
                // removing the current examination we are editting is ok
                // now allow the Series to be opened
                Environment.setPACSDataAvailable(false);
                
                // open the storage
                DebugUtils.println(DranoRaDebugControl.CENTRICITY, "Environment.newDataReady() opening series in temporary storage: "+tempFolder);
                ExaminationStorage storage = new ExaminationStorage(tempFolder);
                // archived or saved storage is restored, otherwise a new series is made
                        if (storage.isArchive() || storage.isSave()) {
                            storage.restoreArchive();
                            
                        } else {
                            Log.getUsageLog().println( "OPENING new Examination");
                            Series.getCurrentSeries().setStorage(storage);
                        }
            }
        }
        
        MainFrame.getStatusBar().reset2Idle();
        return seriesToBeOpened;        
    }
    
    /**
     * Does the current user want to use demo code?
     * @return True if demo code is desired, otherwise False.
     */
    public static boolean useDemoCode() {
        return (OVFeatureManager.isDemo());
    }
    
    
    /**
     * Check certain remote entries for an update, like
     * template files or custom text files.
     * @param updateStatus If the status of the installation needs to be posted.
     * @param detailsSplashPanel The instance of the splash panel.
     */
    private void uploadServerComponents(boolean updateStatus, OVDetailsSplashPanel detailsSplashPanel) {
        
        boolean deleteFolder = true;
        // deleteFolder is shared by both steps. A failed template install also keeps the uploaded
        // notes folder.
        RemoteResource uploadFolder = RemoteServices.getServerUploadFolder();
        
        // install any uploaded templates
        if (!RemoteServices.isTemplateServiceLocal()) {
            // The upload is checked only when templates are not local, and installed only if the
            // folder holds files with active database extensions.
            RemoteResource templatesFolder = uploadFolder.makeChildFolder("Templates");
            if ((templatesFolder != null) && templatesFolder.containsFiles(RemoteResource.getActiveDBExtensions())) {
                if (updateStatus) {
                    detailsSplashPanel.setProgressText(
                            mEnvironmentLocaleManager.getResBundle().getString("Transferring_Orthopaedic"),
                            3);
                }
                
                // assume try for creating a new template eg. .ovt installing
                TemplateInstaller templateInstaller = new TemplateInstaller(detailsSplashPanel.getSplashScreen(), templatesFolder, true, true);
                // A failed install keeps the uploaded templates, so they can be tried again at the
                // next start.
                if (!templateInstaller.install()) {
                    // problem with installer, cannot tell what has gone wrong yet, but assume
                    ValidationManager.getManager().createWarning(5909, RemoteServices.getTemplatesFolder().getFile());
                    deleteFolder = false;
                }
                if (deleteFolder && templatesFolder.exists()) {
                    // delete the uploaded OVTs
                    templatesFolder.delete(true);
                }
            }
        }
        
        // hnandle custom notes if being used
        if (RemoteServices.canInstallCustomNotes()) {
            // get the custom folder for this user
            RemoteResource customFolder = ServiceCustomFolder.getCustomFolder(LocaleFactory.getLanguageInstance().getLocale(), uploadFolder);
            if (customFolder != null) {
                if (updateStatus) {
                    detailsSplashPanel.setProgressText(
                            mEnvironmentLocaleManager.getResBundle().getString("Transferring_CustomNotes"),
                            3);
                }
                
                // check for a "Notes" folder and move all contents to its correct location
                RemoteResource localNotes =  customFolder.makeRemoteResource("Notes", customFolder, true);
                // A Notes folder is copied into the forms folder and removed only after a
                // successful copy.
                if ((localNotes != null) && localNotes.exists()) {
                    boolean folder = false;
                    RemoteResource remoteNotes = RemoteServices.getNotesFormsFolder();
                    folder = remoteNotes.copyFolderFrom(localNotes, "Default", "xml", true);
                    if (folder && localNotes.exists()) {
                        // delete the nodes folder
                        localNotes.delete(true);
                    } else {
                        deleteFolder = false;
                        ValidationManager.getManager().createWarning(5911, RemoteServices.getNotesFormsFolder().getFile());
                    }
                }
            }
            // delete the uploaded custom notes
            if (deleteFolder && uploadFolder.exists()) {
                // The whole upload folder is removed only when no earlier step failed.
                uploadFolder.delete(true);
            }
        }
    }
    
    /**
     * Find the image data on the system.
     * @param files the image files for the system.
     */
    private static void findImageData(List<File> files) {
        // getImages reports whether images were fetched automatically. That decides whether files
        // are imported by hand below.
        boolean autoRetrieved = OVDicomServiceUtils.getOVDicomServices().getImages(files);
        // where in basket is used, then the series list is used
        if (InBasketEditor.useInBasket()) {
            // may have a case here where no PACS images are present
            // in which case the list will be empty but enable the
            // In Basket mDataPanel monitoring if manual import is needed
            if (Arguments.isOneShot() == false) {
                // Outside one-shot mode, the in-basket transfer folder is downloaded before
                // importing.
                RemoteResource inBasket = RemoteServices.getInBasket();
                RemoteServices.downloadTransferFolder(inBasket, false);
            }
            // Auto-retrieved images need readyForData only in one-shot mode.
            if (autoRetrieved) {
                if (Arguments.isOneShot()) {
                    mAPI.readyForData(null);
                }
            } else {
                // manual import of files or folder contents
                if (files.isEmpty() == false) {
                    // Files named with DICOM tags go through the DICOM cache. Otherwise the
                    // add-images action imports them.
                    if (OVFeatureManager.extractDicomTagFromFilename()) {
                        // !!! this means that files cannot be in a subfolder on PACS startup???? but none allowed in DIR on CD
                        DicomImport dImport = new DicomImport();
                        dImport.importFromDicomCache(files);
                        mAPI.readyForData(null);
                    } else {
                        ActionSet.AddImagesAction addImagesAction = mAPI.getActions().getAddImagesAction();
                        addImagesAction.setFiles(files);
                        addImagesAction.doIt();
                    }
                } else if (OVPreferences.getDicomAutoImport()) {
                    DicomImport dImport = new DicomImport();
                    dImport.importDicomFromFolder(false, RemoteServices.getDicomFolder(), OVPreferences.getDicomDeleteAfterImport());
                    Environment.getSeriesList().scan(RemoteServices.getInBasketList(), true);
                }
            }
            // Arrange to display the mDataPanel
            MainFrame.getFrame().replaceCurrentCurtainPanel(InBasketEditor.getInBasketEditor());
            
            // expand compressed export files and load up eg. TLA
            InBasketEditor.scanForSeries();
            
        } else {
            // With the DICOM cache import, the list is emptied so that readyForData does not
            // import the same files again.
            if (files.isEmpty() == false) {
                if (OVFeatureManager.extractDicomTagFromFilename()) {
                    DicomImport dImport = new DicomImport();
                    dImport.importFromDicomCache(files);
                    files.clear();
                    // example paths are as follows:
                    // /u09/3733/20070513/12483.DCM <- not supported & can have numbers, characters & dashes
                    // /dicom/NO.666/S494/1466.DCM
                }
            }
            else if ((Arguments.getSchedulerCaseID() != null) || (Arguments.getSchedulerPlanningID() != null)) {
                // Get imported data from the Scheduler
                try {
                    // Scheduler case files replace the files list. On failure the list stays as it
                    // was, and the error dialog is shown.
                    Scheduler scheduler = OVSchedulerFactory.getInstance();                    
                    File xRayFolder = new File(RemoteServices.getInBasket().getFile());
                    files = scheduler.getSchedulerCaseFiles(xRayFolder, Arguments.getSchedulerSurgeonID(), Arguments.getSchedulerCaseID(), Arguments.getSchedulerPlanningID());
                } catch (SchedulerException ex) {
                    Log.reportException("Failed to find case files", ex);
                    OVDialogFactory.showMessage(
                            MainFrame.getFrame(),
                            mEnvironmentLocaleManager.getResBundle().getString("Scheduler_download_failed",
                            new I18NString[]{I18NString.getI18NString(Arguments.getSchedulerCaseID())}),
                            mEnvironmentLocaleManager.getResBundle().getString("Scheduler_failure"),
                            OVDialogType.ERROR);
                }
            }
            
            // This always runs on the non-in-basket path, even with an empty list.
            mAPI.readyForData(files);
        }
    }
    
    /**
     * Remove the current Examination from the program.
     * @return True if removed ok, otherwise False.
     */
    private static boolean removeCurrent() {
        boolean okToReplace = true;
        // if all edits are finished then the series is cancelled
        // otherwise need to warn user that the series will be
        // cancelled without saving, or offer to commit it
        Series ser = Series.getCurrentSeries();
        // An idle series is closed with KILL without asking. A busy series asks first, and a refusal
        // then offers to commit it with COMMIT.
        if (ser.getEditingIdle() == false) {
            // cancel the edit
            okToReplace = OVDialogFactory.showConfirmationYesNo(
                    mEnvironmentLocaleManager.getResBundle().getString("cancel_series_edit"),
                    OVDialogType.WARNING);
            if (okToReplace) {
                ser.endSeries(Series.KILL);
            } else {
                String msg;
                if (OVFeatureManager.hasPatientNotes()) {
                    msg = mEnvironmentLocaleManager.getResBundle().getString("commit");
                } else {
                    msg = mEnvironmentLocaleManager.getResBundle().getString("commit1");
                }
                // The commit question text depends on whether patient notes are in use.
                okToReplace = OVDialogFactory.showConfirmationYesNo(msg, OVDialogType.WARNING);
                
                if (okToReplace) {
                    // commit the data
                    ser.endSeries(Series.COMMIT);
                }
            }
        } else {
            ser.endSeries(Series.KILL);
        }
        return okToReplace;
    }
    
    /**
     * Cleanup the system before shut down using the quit procedure.
     */
    private static void cleanUpBeforeQuit() {
        // Application type 8 skips series unlock, DICOM, scheduler, X-ray and lease cleanup, as
        // well as preferences disposal. The frame is still closed and the logs are still stopped.
        if (Arguments.getApplicationType() != 8) {
            
            // if there is a currently opened examination, then make sure it is unlocked
            Series ser = Series.getCurrentSeries();
            if (ser != null) {
                // The open examination is unlocked first, before any folders it may live in are
                // cleaned up.
                ser.unlock(false);
            }
            
            // stop the dicom services
            Environment.cleanupDicomServices();
            
            // clean up the scheduler
            OVSchedulerFactory.reset();
            
            // cleanup the xray information and folders
            Environment.cleanupXRays();
            
            // now live with the lease using the last prefs entry
            Environment.cleanupLeases();
        }
        
        // shutdown the Main Frame
        if (MainFrame.getFrame() != null) {
            // The frame closes after the leases are handled, because cleanupLeases may still show
            // dialogs.
            MainFrame.getFrame().close();
        }
        
        // The logs close last, so that every cleanup step above can still report errors.
        if (Arguments.getApplicationType() != 8) {
            // tidyup the preferences with final statistics
            OVPreferences.dispose();
        }
        
        // finally tidyup the Log file errors
        Environment.stopLog();
    }
    
    /**
     * Deletes the contents of the dicom incoming and dicom query folder.
     */
    private static void cleanupDicomServices() {
        // If deleting the incoming folder throws, the query folder is not attempted. The log then
        // names the incoming folder.
        RemoteResource res = RemoteServices.getDicomIncomingFolder();
        try {
            res.delete(true);
            res = RemoteServices.getDicomQueryFolder();
            res.delete(true);
        } catch (Exception ex) {
            Log.reportException("Failed to delete dicom services folder from" + res.getFile(), ex);
        }
    }

    /**
     * Deal with X-RAY cleanup of files and folders.
     */
    private static void cleanupXRays() {
        
        // on quit, the current session files are to be placed into persistent
        // storage on the server for import when user logs on again
        if ((OVPreferences.getCurrentUser() != null) && OVPreferences.getUsesFollowMe()) {
            // Follow-me users have their in-basket uploaded before any deletion below, so that
            // session files survive into the next logon.
            RemoteServices.uploadAllFolders(RemoteServices.getInBasket(), OVPreferences.getUser(OVPreferences.getCurrentUser()), true);
        }
        
        // check for an existing saved zzzTemp file as this will not
        // be cleaned up by remote contents as inBasket is not active here
        Environment.deleteZombie();
        // The temporary examination folder is removed even when X-rays are kept.
        if (OVFeatureManager.deleteXRaysOnQuit()) {
            // get list of files in inBasket and delete old examinations
            RemoteResource res = RemoteServices.getInBasket();
            try {
                // get the examination folders, including update series folder
                boolean allDeleted = true;
                RemoteResource[] list = res.expandResource(true, true, true);
                for (int i = 0; i < list.length; i++) {
                    // &= keeps deleting after a failure, so one stuck folder does not stop the
                    // rest from being removed.
                    allDeleted &= list[i].delete(true);
                }
                if (allDeleted == false) {
                    Log.reportError("Failed to delete all examination folders from " + res.getFile());
                }
            } catch (Exception ex) {
                Log.reportException("Failed to delete examination folders from" + res.getFile(), ex);
            }
        }
        
        // remove the temporary files and folder that is used for export and sending files to the inBasket workplace area
        PathSettings.clearTemporaryFolder();
    }
    
    /**
     * Release the FLEX lease at final shutdown, optionally keeping it persistent
     * for a time chosen by the user.
     */
    private static void cleanupLeases() {
        int persistentTime = 0;
        int type = LicenseManager.getManager().getLicenseType();
        // Only license types 1103 and 1204 take a lease here. For every other type nothing is
        // released and no dialog is shown.
        if ((type == 1103) || (type == 1204)) {
            int leaseStatus = LicenseManager.getManager().updateLease();
            // Both 111 and 113 count as a held lease that may be disposed.
            boolean leaseOK = ((leaseStatus == 111) ||
                    (leaseStatus == 113));
            
            // check for persistent entry
            if (leaseOK) {
                // Persistence is offered only in one-shot mode and only when times are configured.
                // Otherwise persistentTime stays 0 and the lease is disposed with no persistence.
                if (Arguments.isOneShot()) {
                    int[] values = OVFeatureManager.getFlexLeasePersistentTimes();
                    if (values.length > 0) {
                        String[] buttonStrings = new String[values.length];
                        // Each configured minute count becomes a button label. For example, values
                        // {0, 1, 5} give the labels None, Minute and "5 Minutes". The button index
                        // maps back to the same array slot.
                        for (int i = 0; i < values.length; i++) {
                            int currentValue = values[i];
                            if (currentValue == 0) {
                                buttonStrings[i] = mEnvironmentLocaleManager.getResBundle().getString("None");
                            } else if (currentValue == 1) {
                                buttonStrings[i] = mEnvironmentLocaleManager.getResBundle().getString("Minute");
                            } else {
                                buttonStrings[i] = mEnvironmentLocaleManager.getResBundle().getString("Minutes",
                                        I18NString.getI18NString(currentValue));
                            }
                            
                        }
                        
                        int option = OVDialogFactory.showConfirmationCustom(
                                mEnvironmentLocaleManager.getResBundle().getString("persistent_text",
                                I18NString.getI18NString(OVFeatureManager.getProductName())),
                                mEnvironmentLocaleManager.getResBundle().getString("persistent_title"),
                                buttonStrings,
                                OVDialogType.QUESTION);
                        // A negative option (dialog closed) is treated as choosing no persistence.
                        if (option < 0) {
                            persistentTime = 0;
                        } else {
                            persistentTime = values[option];
                        }
                    }
                }
                // A failed dispose is only reported when persistence was requested. A failure with
                // 0 minutes stays silent.
                if (!LicenseManager.dispose(persistentTime)) {
                    // this will provide a warning here
                    if (persistentTime > 0) {
                        OVDialogFactory.showMessage(mEnvironmentLocaleManager.getResBundle().getString("persistent_text_error",
                                I18NString.getI18NString(OVFeatureManager.getProductName())),
                                OVDialogType.ERROR);
                    }
                }
            }
        }
    }
    
    /**
     * Dispose of the logs.
     */
    public static void stopLog() {
        Log.getUsageLog().closeLog();
        Log.getErrorLog().closeLog();
        Log.closeConsoleLog();
    }

    /**
     *  Write the string to the system version file
     * @param info The information to be written, it can be multiple lines.
     * @param line The line to be written.
     */
    private void writeVersionLine(StringBuffer info, String line) {
        // Each call adds exactly one line ending in "\n". Passing "" therefore writes a blank
        // separator line.
        info.append(line);
        info.append("\n");
    }
    
    /**
     * Prepare to write a file to the remote servers describing the version of the system
     *  The following details will be written:
     *      Java version
     *      Java Path
     *      OV Version
     *      OV Build Number
     *      OV Build Date
     *      OV Path
     *      OS
     *      Registration Code
     *      License Type
     *      Licensed Insitution
     *      Issuer Insitution
     *      Permitted Modules
     *      Maintenance Expiry
     *      Monitors
     *      Servers
     *      Services
     *  After the details are written to the file, this is then written to remote.
     **/
    private void writeVersionInfoFile() {
        
        // this is now put into the session folder and not overwritten
        RemoteServices.deleteVerInfoLog();
        
        // create version file
        StringBuffer info = new StringBuffer(5000);
        
        // Lines are comma separated, "key,value". The whole buffer is sent to the remote log only
        // at the end, so an exception part way through writes nothing.
        writeVersionLine(info,"Version Information File");
        
        // SYSTEM INFORMATION
        writeVersionLine(info,"## System ##");
        writeVersionLine(info,"Operating System,"+System.getProperty("os.name"));
        writeVersionLine(info,"Version,"+System.getProperty("os.version"));
        writeVersionLine(info,"Time/Date,"+(new GregorianCalendar().getTime()));
        writeVersionLine(info,"");
        
        // JAVA VERSION AND PATH
        writeVersionLine(info,"## Java ##");
        writeVersionLine(info,"Version,"+System.getProperty("java.version"));
        writeVersionLine(info,"Path,"+System.getProperty("java.home"));
        writeVersionLine(info,"Memory (Total),"+Runtime.getRuntime().totalMemory()+" bytes");
        writeVersionLine(info,"Memory (Free),"+Runtime.getRuntime().freeMemory()+" bytes");
        writeVersionLine(info,"");
        
        // DRANORA VERSION INFORMATION
        writeVersionLine(info,"## DranoRa ##");
        writeVersionLine(info,"Version,"+Version.getVersionString()+" "+Version.getBuildStageString());
        writeVersionLine(info,"Build Number,"+BuildIdentification.getBuildNumber());
        writeVersionLine(info,"Build Date,"+Version.getReleaseDateString());
        if(BuildIdentificationPatch.isPatchInstalled()){
            writeVersionLine(info,"Patch Number,"+BuildIdentificationPatch.getPatchNumber());
            writeVersionLine(info,"Patch Date,"+BuildIdentificationPatch.getPatchDate());
        }
        writeVersionLine(info,"Path,"+DranoRa.getHomePath());
        try {
            OS currentOS = OSFactory.getCurrentOS();
            writeVersionLine(info,"Operating System,"+currentOS.getName());
        } catch (OSNotImplementedException ex) {
            writeVersionLine(info,"Operating System,NOT IMPLEMENTED <"+System.getProperty("os.name")+">");
        }
        
        // Each permitted module adds a name ending in ";". For example, spinal plus TLA gives
        // "Spinal;TLA;". If none is permitted, the value after the comma is empty.
        String permittedModules = "";
        if (OVPreferences.isPaediatricAssessmentPermitted()) {
            permittedModules += "PaediatricAssessment;";
        }
        if (OVPreferences.isLimbDeformityPermitted()) {
            permittedModules += "LimbDeformity;";
        }
        if (OVPreferences.isSpinalPermitted()) {
            permittedModules += "Spinal;";
        }
        if (OVPreferences.isTraumaPermitted()) {
            permittedModules += "FractureManagement;";
        }
        if (OVPreferences.isTransferPermitted()) {
            permittedModules += "ImageShare;";
        }
        if (OVPreferences.isImageStitchPermitted()) {
            permittedModules += "SmartStitch;";
        }
        if (OVPreferences.isPostOpPermitted()) {
            permittedModules += "PostOp;";
        }
        if (OVPreferences.isTLAPermitted()) {
            permittedModules += "TLA;";
        }
        if (OVPreferences.isFuturesPermitted()) {
            permittedModules += "Futures;";
        }
        
        writeVersionLine(info,"Permitted Modules,"+permittedModules);
        
        //locale
        writeVersionLine(info,"Language,"+LocaleFactory.getLanguageInstance().getLocale().getLanguage()+"_"+LocaleFactory.getLanguageInstance().getLocale().getCountry());
        
        //hashcodes
        writeVersionLine(info,"Verification Code 1,"+OVFeatureManager.getInitialHashCode());
        writeVersionLine(info,"Verification Code 2,"+OVFeatureManager.getFinalHashCode());
        writeVersionLine(info,"");
        
        // If the build list cannot be read, the exception is ignored and the whole modules section
        // is left out.
        List<BuildIdentificationAccess.BuildIdentification> modulesOnClasspath = new ArrayList<BuildIdentificationAccess.BuildIdentification>();
        try{
            modulesOnClasspath.addAll(BuildIdentificationAccess.getAvailableBuilds());
        }
        catch (BuildIdentificationAccess.BuildIdentificationAccessException e){
        }
        
        if(!modulesOnClasspath.isEmpty()){
            writeVersionLine(info, "## DranoRa Modules ##");
            writeVersionLine(info, "Module,Version,BuildDate");
            for(BuildIdentificationAccess.BuildIdentification moduleBI : modulesOnClasspath){
                // The entry named after BuildIdentification is skipped here because it is already
                // written as the main Build Number above.
                if(!BuildIdentification.class.getSimpleName().equals(moduleBI.getName())){                    
                    // Handle possible null build numbers
                    String moduleVersionString;
                    com.pellarix.common.versioning.Version moduleVersion = moduleBI.getBuildNumber();
                    if(moduleVersion != null){
                        moduleVersionString = VersionUtils.getVersionString(moduleVersion, true, true, false, false);
                    }else{
                        moduleVersionString = "Unknown";
                    } 
                    
                    
                    // This writes a line such as "Name,v<version>,<date>". A module without a
                    // build number writes "vUnknown".
                    writeVersionLine(info, moduleBI.getName() + ',' + "v" + moduleVersionString + ',' + moduleBI.getBuildDate());
                }
            }
            writeVersionLine(info,"");
        }
        
        //Dicom details
        writeVersionLine(info,"## Dicom Library ##");
        writeVersionLine(info,"Library Name,"+DicomLibrary.getLibrary().getLibraryName());
        writeVersionLine(info,"Library Version,"+DicomLibrary.getLibrary().getLibraryVersion());
        writeVersionLine(info,"");
        
        // LICENSE INFORMATION
        writeVersionLine(info,"## License ##,(current loaded license entry only)");
        if (OVFeatureManager.useLicenseSystem()) {
            writeVersionLine(info,"License Type,"+LicenseManager.getLicenseTypeString());
            writeVersionLine(info,"Licensed Insitution,"+LicenseManager.getManager().getInstitutionName());
            writeVersionLine(info,"Issuer Insitution,"+LicenseManager.getManager().getIssuerName());
            if (LicenseManager.getManager().isPermanent()) {
                writeVersionLine(info,"License Expiries,"+"Permanent");
            }
            else {
                writeVersionLine(info,"License Expiries,"+LicenseManager.getManager().getExpirationDate());
            }
            writeVersionLine(info,"Maintenance Expiries,"+LicenseManager.getManager().getMaintenanceExpiryDate());
            writeVersionLine(info,"Enabled Features,"+LicenseManager.getManager().getDranoRaFeatures());
            writeVersionLine(info,"HostID,"+LicenseManager.getManager().getHostIDString());
        } else {
            writeVersionLine(info,"License Type,Registration Code:"+OVPreferences.getRegistrationNumber());
        }
        
        writeVersionLine(info,"");
        
        // MONITOR INFORMATION
        writeVersionLine(info,"## Monitors ##");
        writeVersionLine(info,"Total Available Size,"+"x="+Monitors.getMultiMonitorBounds().x+" y="+Monitors.getMultiMonitorBounds().y+" width="+Monitors.getMultiMonitorBounds().width+" height="+Monitors.getMultiMonitorBounds().height);
        writeVersionLine(info,"Default Monitor(System),"+"x="+Monitors.getSystemMonitorBounds().x+" y="+Monitors.getSystemMonitorBounds().y+" width="+Monitors.getSystemMonitorBounds().width+" height="+Monitors.getSystemMonitorBounds().height);
        String monitor = "Default";
        if (OVFeatureManager.useLeftmostMonitor()) {
            monitor = "Left";
        } else if (OVFeatureManager.useRightmostMonitor()) {
            monitor = "Right";
        }
        Rectangle monitorRect = Monitors.getDranoRaMonitorBounds();
        writeVersionLine(info,"Default Monitor(DranoRa),"+"x="+monitorRect.x+" y="+monitorRect.y+" width="+monitorRect.width+" height="+monitorRect.height+","+monitor+"");
        Rectangle windowRect = OVPreferences.getMainWindow();
        writeVersionLine(info,"DranoRa Application(Prefs),"+"x="+windowRect.x+" y="+windowRect.y+" width="+windowRect.width+" height="+windowRect.height);
        
        Rectangle [] bounds = Monitors.getMonitorBounds();
        // Per-monitor lines are written only with two or more monitors. A single monitor is
        // already covered by the default monitor lines above.
        if (bounds.length > 1) {
            for (int i=0;i<bounds.length;i++) {
                writeVersionLine(info,"Monitors["+i+"],"+
                        "x="+bounds[i].x+
                        " y="+bounds[i].y+
                        " width="+bounds[i].width+
                        " height="+bounds[i].height);
            }
        }
        writeVersionLine(info,"");
        
        // REMOTE SHARED RESOURCES
        writeVersionLine(info,"## RSServicesTypes Paths ##,[SRVL Min: v"+
                RemoteServers.getSRVLMinVersion()+"]");
        writeVersionLine(info,"Service Type,Server Type,Servlet Version,Path");
        Collection<RSAddress> servers = RemoteServers.getServerAddresses(null);
        for (RSAddress server : servers) {
            String outputLine = server.getServiceType().getArgumentKey()+
                    (server.isDefault()?"*":"")+","+
                    server.getServerType().name()+",";
            
            // Only SRVL servers get a servlet version. For other types the column is left empty,
            // for example "key,NFS,,address".
            if(server.getServerType() == RSServerType.SRVL){
                outputLine += "v"+RemoteServers.getSRVLVersion(server.getAddress());
            }
            
            outputLine+=","+
                    server.getAddress();
            writeVersionLine(info,outputLine);
        }
        writeVersionLine(info,"");
        
        writeVersionLine(info,"## RemoteServices Paths ##");
        writeVersionLine(info,"Service Name,Path");
        Collection<RSServiceElement> services = RemoteServices.getServices(null);
        for (RSServiceElement service : services) {
            String outputLine = service.getServiceName()+
                    ","+
                    service.getServicePath();
            writeVersionLine(info,outputLine);
        }
        
        writeVersionLine(info,"");
        
        // ORTHOPAEDIC PRODUCT INFORMATION
        
        writeVersionLine(info,"## Orthopaedic Products ##");
        
        ProductList products = ProductDatabase.getProductDB().getProductList();
        // An empty product list writes one line and no header row.
        if (products.size() == 0) {
            writeVersionLine(info,"No Valid Templates Found.");
        }
        else {
            writeVersionLine(info,"Manufacturer,Name,Expiration,DataVersion,CompatibilityVersion");
            for (ProductItem product : products.getList()) {
                try {
                    writeVersionLine(info,
                            product.getManufacturer()+","+
                            product.getProductNameKey()+","+
                            product.getExpirationDate()+","+
                            "v" + product.getVersion()+","+
                            product.getCompatibility().getDisplayString()
                            );
                } catch (TemplateLoadingException ex) {
                    // this should not ever happen!
                    Log.reportException("Product not loaded correctly, but should have been. Product="+product, ex);
                    // A product that fails to load here is logged and then rethrown unchecked. It
                    // propagates out of initialise, so startup stops instead of writing a partial
                    // product table.
                    throw new IllegalStateException("Environment.writeVersionInfoFile() "+ex.getMessage(), ex);
                }
            }
        }
        
        // ensure that this information is visually reported
        RemoteServices.writeLog(4, info.toString());
    }
    
    /**
     *  Check the registration details
     *  This includes name, registration command code,
     *  username and password.
     * @return True if the registration is ok.
     */
    private boolean checkMainRegistrationDetails() {
        boolean regOK = true;
        User user = null;
        UserDetailsDialog rDialog = null;
        
        String registrationName = OVPreferences.getRegistrationName();
        String registrationNumber = OVPreferences.getRegistrationNumber();
        // get the user to retrieve the other details
        if (registrationName != null) {
            user = OVPreferences.getUser(registrationName);
        }
        
        // check registration details are not demo values
        if ((registrationNumber == null) || (registrationName == null)) {
            // The details dialog is shown when the name or number is missing. It defaults the name
            // to the operating system user.
            if (registrationName == null) {
                registrationName = System.getProperty("user.name");
            }
            rDialog = new UserDetailsDialog(OVDialogFactory.getCurrentFrame(), registrationName, null, true);
        }
        else {
            // this warning is only for free demonstration version
            if ("DEMO-USER-1234-5678".equalsIgnoreCase(registrationNumber)) {
                // The fixed demo number forces the details dialog on non-demo builds. Demo builds
                // accept it silently.
                if (OVFeatureManager.isDemo() == false)
                    rDialog = new UserDetailsDialog(OVDialogFactory.getCurrentFrame(), user, true);
            }
        }
        
        // display registration information retrieval options
        if (rDialog != null) {
            // With no dialog needed, regOK stays true and nothing is stored.
            if (!rDialog.registrationDetailsOK()) {
                regOK = false;
            }
            else {
                // ensure that user agrees to licence conditions
                LicenseDialog rLicense = new LicenseDialog(OVDialogFactory.getCurrentFrame(), true);
                if (!rLicense.agreed()) {
                    regOK = false;
                }
                else {
                    // The user is stored only after both the details and the license agreement are
                    // accepted.
                    user = rDialog.getUser();
                    
                    // do not to ask again - set agreed = true
                    user.setAgreed(true);
                    
                    // store the registration details again just in case they are being overwritten.
                    OVPreferences.setRegistrationName(user.getUserName());
                    OVPreferences.setRegistrationNumber(user.getFullName());
                    
                    OVPreferences.setUser(user);
                    OVPreferences.setCurrentUser(user.getUserName(), user.getPassword());
                    OVPreferences.seenLicenceAgreement();
                    
                    // propagate the user info to all machines that have access to the common preferences
                    updateMasterUserAccountPrefs();
                }
            }
        }
        return regOK;
    }
    
    /**
     *  Edit the registration details
     * @return True if the registration and license is ok.
     */
    private boolean editUserDetails(String hostName, String fullName) {
        boolean regOK = true;
        
        // With no name given, the operating system user name is offered.
        if (hostName == null) {
            hostName = System.getProperty("user.name");
        }
        UserDetailsDialog rDialog = new UserDetailsDialog(OVDialogFactory.getCurrentFrame(), hostName, fullName, true);
        if (!rDialog.registrationDetailsOK()) {
            regOK = false;
        }
        else {
            User user = rDialog.getUser();
            // The new user keeps the name entered in the dialog. Declining the license agreement
            // returns false.
            regOK = createNewUser(user.getUserName(), user.getFullName(),user.getGroup(),user.getPassword(),user.getTransferDetails()); // user name stays the same
        }
        
        return regOK;
    }
    
    /**
     *  Create a new a user for this login session
     *  re-use standard registration details
     * @param username The user name.
     * @param fullname The complete name.
     * @param group The group for this user.
     * @param password The password for the user, if any.
     * @param transfer The transfer details for this user.
     */
    private boolean createNewUser(String username, String fullname, UserGroups group, String password, UserTransferDetails transfer) {
        boolean regOK = true;
        // ensure that user agrees to licence conditions
        LicenseDialog rLicense = new LicenseDialog(OVDialogFactory.getCurrentFrame(), true);
        if (!rLicense.agreed()) {
            regOK = false;
        }
        else {
            OVPreferences.setRegistrationName(username);
            // Every user made here carries the fixed demo number. On non-demo builds,
            // checkMainRegistrationDetails then asks for details.
            OVPreferences.setRegistrationNumber("DEMO-USER-1234-5678");
            User newUser = new User(username,fullname,"DEMO-USER-1234-5678",true, group,password,transfer);
            
            // store the registration details again just in case they are being overwritten.
            OVPreferences.setUser(newUser);
            OVPreferences.setCurrentUser(username, password);
            OVPreferences.seenLicenceAgreement();
            
            // propagate the user info to all machines that have access to the common preferences
            updateMasterUserAccountPrefs();
        }
        
        return regOK;
    }
    
    /**
     * Check the license has been agreed.
     * @return True if the license is agreed, otherwise False.
     */
    private boolean checkLicenseAgreement() {
        boolean displayAgreement = true;
        User currentUser = OVPreferences.getUser(OVPreferences.getCurrentUser());
        if(currentUser == null){    //The current user is not defined in our prefs, logged in via "Unregistered User" button
            // A user not in the preferences always sees the agreement, unless users are unchecked,
            // default users exist and it was seen before.
            if(!OVFeatureManager.checkUsers() && OVFeatureManager.getDefaultUserCount() > 0){
                //only ask the user to agree again if not allready seen
                displayAgreement = !OVPreferences.hasSeenLicenceAgreement();
            }
        }else{
            // A stored user sees it only when neither that user has agreed nor the agreement was
            // seen before.
            displayAgreement = false;
            if(!currentUser.getAgreed()){
                //If the current user is defined in our prefs 
                //only ask user to agree again if not allready seen
                displayAgreement = !OVPreferences.hasSeenLicenceAgreement();
            }
        }
        if (displayAgreement) {
            // ensure that user agrees to licence conditions
            LicenseDialog rLicense = new LicenseDialog(OVDialogFactory.getCurrentFrame(), true);
            if (!rLicense.agreed())
                return false;
            
            // do not to ask again - set agreed = true
            if(currentUser != null){
                // Agreement is saved on the user only if the user exists. The seen flag is set in
                // every case.
                currentUser.setAgreed(true);
                OVPreferences.setUser(currentUser);
            }
            OVPreferences.seenLicenceAgreement();
            
            // propagate the user info to all machines that have access to the common preferences
            updateMasterUserAccountPrefs();
        }
        return true;
    }
    
     /**
     * Displays a warning dialog indicating that the given class is missing an associated 
     * archive for restoring of an archive,
     * and logs a backup of the missing information
     * @param className The complete fully qualified class name of the required class.
     * @param arcVer The archive version ID number
     * @param appName The archive application ID name
     * @param appBuild The application release build ID number
     * @param appVers The application release version number
     */
    public static void missingRestoreDlg(String className, String arcVer, String appName, String appBuild, String appVers){
        String errorString = mEnvironmentLocaleManager.getResBundle().getString("MissingRestoreDialogErrorString",
                I18NString.getI18NString(className));
        //archive information if given
        if (arcVer != null) {
            // Each optional archive detail is appended only when it is non-null. The full text
            // goes to the error log, while the dialog shows only the shortened class name.
            errorString += mEnvironmentLocaleManager.getResBundle().getString("MissingRestoreArchiveVersionString",
                    I18NString.getI18NString(arcVer));
        }
        if (appName != null) {
            errorString += mEnvironmentLocaleManager.getResBundle().getString("MissingRestoreArchivedByString",
                    I18NString.getI18NString(appName));
        }
        if (appBuild != null) {
            errorString += mEnvironmentLocaleManager.getResBundle().getString("MissingRestoreAppBuildString",
                    I18NString.getI18NString(appBuild));
        }
        if (appVers != null) {
            errorString += mEnvironmentLocaleManager.getResBundle().getString("MissingRestoreAppVersionString",
                    I18NString.getI18NString(appVers));
        }
        Log.reportError(errorString);
        
        String manufacturerPrefix = "com.dranora.ortho.manufacturer.";
        int prefixIndex = className.toLowerCase().indexOf(manufacturerPrefix);
        
        // This shortens manufacturer class names for the user dialog. For example,
        // "com.dranora.ortho.manufacturer.abc.hip.Stem" becomes "abc hip": the prefix is
        // dropped, then the last segment, then dots become spaces. Names without the prefix are
        // shown unchanged.
        if (prefixIndex > -1) {
            className = className.replace(manufacturerPrefix, "");
            className = className.substring(0, className.lastIndexOf(".")); //remove class name at end of string
            className = className.replaceAll("\\.", " "); //replace . with spaces
        }
        
        String userErrorString = mEnvironmentLocaleManager.getResBundle().getString("MissingRestoreDialogUserErrorString",
                I18NString.getI18NString(className));
        OVDialogFactory.showMessage(userErrorString, OVDialogType.ERROR);
    }
    
    /**
     * Displays a user error dialog window
     * @param error the error string to display
     */
    public static void showErrorDialog(String error){
        OVDialogFactory.showMessage(error, OVDialogType.ERROR);
    }
    
    // need to start a thread in order to quit
    /**
     * Start the quit thread.
     */
    private static void startKillerThread() {
        Thread killerThread = new Thread(new KillerRunnable(), "KillerThread");
        killerThread.start();
    }
    
    /**
     * Export the user accounts to the common preferences, waiting for the
     * user accounts lock when another machine holds it.
     */
    private static void updateMasterUserAccountPrefs() {
        boolean locked = false;
        // The loop makes at most 10 attempts. It sleeps 500 ms only while another holder has the
        // lock, so it waits about 5 s at most. If lockUserAccounts fails while the accounts are
        // unlocked, the next attempt follows at once with no sleep.
        for (int i = 0; i < 10 && !locked; i++) {
            if (!RemoteServices.isUserAccountsLocked()) {
                locked = RemoteServices.lockUserAccounts();
                // The lock is released in finally, so a failed export never leaves the common user
                // accounts locked. A failed export still counts as locked, so the "locked" error
                // below is not logged for it.
                if (locked) {
                    try {
                        OVPreferences.exportUserAccounts();
                    } catch (Exception ex) {
                        Log.reportException("Failed to export user accounts", ex);
                    } finally {
                        RemoteServices.unlockUserAccounts();
                    }
                }
            } else {
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException ex) {
                    // ignore
                }
            }
        }
        if (!locked) {
            Log.reportError("Unable to update User Accounts as locked");
        }
    }
    
    /**
     * Empty the import folder given in the arguments when auto import is used.
     */
    public static void cleanupDicomImport() {
        if (Arguments.getImportFolder() != null) {
            try {
                File dicomDir = new File(Arguments.getImportFolder());
                // The folder is emptied only when default auto import is on. Any failure is logged
                // and never stops the quit.
                if (dicomDir.exists() && OVFeatureManager.defaultAutoImport()) {
                    deleteContents(dicomDir);
                }
            } catch (Throwable ex) {
                Log.reportException("Failed to cleanup " + Arguments.getImportFolder() + " folder.", ex);
            }
        }
    }
    
    /**
     * Recursively delete the contents of a folder, leaving the folder itself.
     * @param folder The folder to empty.
     */
    private static void deleteContents(File folder) {
        try {
            if (folder.exists()) {
                // If listFiles returns null (an unreadable folder), the exception is caught below
                // and logged, and nothing is deleted.
                File[] fileList = folder.listFiles();
                for (int i = 0; i < fileList.length; i++) {
                    File curr = fileList[i];
                    // Subfolders are emptied before being deleted, because File.delete removes
                    // only empty folders. The starting folder itself is kept.
                    if (curr.isDirectory()) {
                        deleteContents(curr);
                        curr.delete();
                    } else {
                        curr.delete();
                    }
                }
            }
        } catch (Exception ex) {
            Log.reportException("Failed to cleanup " + folder.getAbsolutePath() + " folder.", ex);
        }
    }
    
    /** Kills the system after terminating activities */
    private static class KillerRunnable implements Runnable {
        
        private final Object mLock = new Object();
        
        public void run() {
            // This waits up to 1 s before killing the process. Nothing notifies mLock, so the full
            // second usually elapses.
            try {
                synchronized(mLock) {
                    mLock.wait(1000L);
                }    
                DranoRa.kill(0);
            } catch (InterruptedException ex) {
                // ignore
            }
        }
    }
    
    /**
     * This stops multi threading errors in docking system when manipulating big examinations.
     */
    private static class MainFrameShower implements Runnable {
        private final CommonAPI mAPI;
        
        public MainFrameShower(CommonAPI api) {
            mAPI = api;
        }
        
        /**
         * This runs on the event dispatch thread through invokeLater in initialise. Splash screens
         * close before the main frame is shown.
         */
        public void run() {
            // close all splash screens
            OVSplashFrame.closeFrame(false);
            final MainFrame frame = MainFrame.getFrame();
            frame.setVisible(true);
            // visual order changes will have been allowed microsecs before by
            // api.showWindow(), on a different thread,and may be intercepted by windows topmost functions
            mAPI.showWindow();
            // this is also required it seems to avoid sending weird messages to Windows
            // that on the windows platform is postponed until a Windows Event has occurred like
            // moving the mouse over a border.
            frame.refreshMainMenu();
            
            // Below 1024x768 the warning always appears. Between that and 1280x1024 an information
            // dialog appears, and the user can switch it off.
            if (Monitors.isMonitorResolutionValid(1024, 768) == false) {
                String message = mEnvironmentLocaleManager.getResBundle().getString("ScreenResolutionMessage_low");
                OVDialogFactory.showMessage(message,
                        mEnvironmentLocaleManager.getResBundle().getString("ScreenResolutionTitle"),
                        OVDialogType.WARNING);
            }
            else if ((Monitors.isMonitorResolutionValid(1280, 1024) == false) &&
                    OVPreferences.showDialog(DialogPreferences.SCREEN_RESOLUTION_TYPE, DIALOG_ID)) {
                String message = mEnvironmentLocaleManager.getResBundle().getString("ScreenResolutionMessage");
                if (OVDialogFactory.showMessageCheckboxPreference(message,
                        mEnvironmentLocaleManager.getResBundle().getString("ScreenResolutionTitle"),
                        OVDialogType.INFORMATION)) {
                    // Ticking the checkbox stores the choice under this class's dialog id, so the
                    // lower-resolution notice is not shown again.
                    OVPreferences.setShowDialogVisible(DialogPreferences.SCREEN_RESOLUTION_TYPE, DIALOG_ID, false);
                }
            }
            
        }
    }
    
    /**
     * A locale change manager, updates the resource.
     */
    private static class EnvironmentLocaleManager implements LocaleChangeListener {
        /**
         * The bundle is static but guarded by instance locks. This holds because Environment
         * creates a single manager.
         */
        private static OVResourceBundle mResBundle;
        
        public EnvironmentLocaleManager() {
            LocaleFactory.addLocaleChangeListener(this);
        }
        
        /**
         * The bundle loads lazily on first use after start-up or after a locale change.
         */
        public synchronized OVResourceBundle getResBundle() {
            if (mResBundle == null) {
                mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.env.ResBundle");
            }
            return mResBundle;
        }
        
        /**
         * Clearing the bundle makes the next getResBundle reload it in the new locale.
         */
        public synchronized void newLocale(Locale locale) {
            mResBundle = null;
        }
    }
}
