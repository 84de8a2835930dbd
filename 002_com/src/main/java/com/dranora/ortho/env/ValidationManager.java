/*
 * Collects validation warnings during a run, decides which ones the user should see, and reports
 * them through dialogs, a log and, where permitted, an email. Callers queue warnings with the
 * createWarning methods on the instance from getManager. logNotifications then runs
 * processWarningsForDisplay, which compares the queue against the warnings stored in preferences,
 * saves the merged set and empties the queue. getMessages groups the chosen warnings by code into
 * message blocks, shows each non-empty block, and returns their combined text for the email. The
 * nested ValidationWarning class holds each warning's code, name, end date and deferral, and
 * builds its localized text.
 */
package com.dranora.ortho.env;

import com.dranora.env.i18n.DateFormatStyle;
import com.dranora.env.i18n.LocaleFactory;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.license.LicenseManager;
import com.dranora.ortho.DranoRa;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.preferences.user.WarningRecord;
import com.dranora.ortho.preferences.user.WarningsPreferences;
import com.dranora.ortho.remoteservices.RemoteServices;
import com.dranora.util.EMailer;
import com.dranora.util.ValidityDate;
import com.dranora.util.WebBrowser;
import com.dranora.util.WorkstationInformation;

import javax.swing.JOptionPane;
import java.io.File;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

/**
 * The ValidationManager class is used to track issues that are detected by the
 * Validation routines, notify users of these issues and to keep track of which issues have
 * previously been seen and for how long the message should be deferred before being shown
 * to users again.
 */
public class ValidationManager implements Serializable {
    /**
     * Resource bundle for all localized text here. Static fields initialize in textual order, so
     * this must stay above LANG_MESSAGE_DONT_USE, which reads from it during class initialization.
     */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.env.ResBundle");

    //Descriptions of each Expiration Code used
    private static final int WARNINGS_VERSION = 1;
    private static final boolean CREATE_WARNINGS_LOG = true;
    /**
     * Wildcard filter value: an exp_codes entry equal to ALL_CODES makes getMessages accept every
     * warning whatever its own code. The two-argument getMessages passes only this value.
     */
    public static final int ALL_CODES = 5000;
    /**
     * Code that every new ValidationWarning starts with until setExpirationCode changes it. It has
     * no case in getExpirationMessage, so its message is null, and getMessages files it under the
     * other-errors block.
     */
    public static final int NO_PROBLEM_CODE = 5554;
    /**
     * The numbers themselves carry no severity. The switch in getMessages decides which block each
     * code lands in; for example, this code goes to the critical block, while
     * LICENSE_EXPIRING_CODE goes to the non-critical software block.
     */
    public static final int SOFTWARE_LICENCE_NOTVALID = 5401;
    /**
     * Has no case in getMessages, getExpirationMessage or codeToString. It therefore falls into
     * the other-errors block with a null message and is logged as "Unknown code (5402)".
     */
    public static final int LICENCE_FEATURE_NOTVALID = 5402;
    public static final int LICENSE_EXPIRING_CODE = 5501;
    /**
     * The only code routed to the demo buffer; when that buffer is non-empty, getMessages offers
     * the Buy dialog. codeToString has no case for it, so its log line shows "Unknown code
     * (5502)".
     */
    public static final int LICENSE_DEMO_EXPIRING_CODE = 5502;
    public static final int MAINTENANCE_EXPIRING_CODE = 5510;
    public static final int MAINTENANCE_EXPIRED_CODE = 5511;
    public static final int TESTING_CODE = 5555;
    public static final int DEMO_EXPIRING_CODE = 5558;
    public static final int SOFTWARE_EXPIRING_CODE = 5559;
    public static final int SOFTWARE_EXPIRED_CODE = 5560;
    public static final int DEMO_EXPIRED_CODE = 5564;
    public static final int JRE_NOTSUPPORTED = 5561;
    public static final int JRE_UNTESTED = 5562;
    public static final int LANG_ERROR_CODE = 5563;
    public static final int TEMPLATE_EXPIRING_CODE = 5556;
    public static final int TEMPLATE_EXPIRED_CODE = 5557;
    public static final int TEMPLATE_EXPIRED_UNUSABLE_CODE = 5565;
    public static final int TEMPLATE_EXPIRING_UNUSABLE_CODE = 5566;
    public static final int TEMPLATE_VERSION_OLD_CODE = 5601;
    public static final int TEMPLATE_VERSION_NEW_CODE = 5602;
    public static final int TEMPLATE_CONFLICTS = 5701;
    public static final int TEMPLATE_CORRUPT = 5702;
    public static final int TEMPLATE_UNSUPPORTED = 5703;
    public static final int LIBRARY_WARNING_MISSING = 5801;
    public static final int LIBRARY_CRITICAL_MISSING = 5802;
    public static final int LIBRARY_CRITICAL_COMPATIBLE = 5803;
    public static final int LIBRARY_WARNING_COMPATIBLE = 5804;
    public static final int LIBRARY_INSTALLED = 5850;
    public static final int LIBRARY_CRITICAL_INSTALLED = 5851;
    /**
     * Besides adding its text to the software block, this code sets the flag that lets getMessages
     * offer the libraries installer when the application is web deployed.
     */
    public static final int LIBRARY_WARNING_INSTALLED = 5852;
    public static final int FILE_SAVING_ERROR_SERVER = 5901;
    public static final int FILE_SAVING_ERROR_SYSTEM = 5902;
    public static final int FILE_SAVING_ERROR_WORKSTATION = 5903;
    public static final int FILE_SAVING_ERROR_USERS = 5904;
    public static final int FILE_SAVING_ERROR_XRAYS_ADMIN = 5905;
    public static final int FILE_SAVING_ERROR_XRAYS_PREFS = 5906;
    public static final int EXISITS_ERROR_XRAYS_ADMIN = 5907;
    public static final int EXISITS_ERROR_XRAYS_PREFS = 5908;
    public static final int TRANSFERRING_ERROR_TEMPLATES = 5909;
    public static final int FILE_SAVING_ERROR_DICOMSERVICES = 5910;
    public static final int TRANSFERRING_ERROR_CUSTOM_NOTES = 5911;
    //Code for expired time periods used
    public static final int TEMPLATE_REPEAT_DAYS = 30;
    public static final int JRE_REPEAT_DAYS = 30;
    public static final int SOFTWARE_REPEAT_DAYS = 1;
    public static final int SOFTWARE_EXPIRING_DAYS = 7;
    public static final int SOFTWARE_INITIAL_DELAY = 6;
    public static final int LANG_REPEAT_DAYS = 30;
    public static final int MAINTENANCE_EXPIRED_DAYS = 15;
    public static final int LIBRARY_REPEAT_DAYS = 10;
    //How long before the expiration date should the Expiring License messages be displayed.
    protected static final int[] LICENSE_EXPIRING_COUNTDOWN = new int[]{5, 10, 15, 25};
    //How long before the expiration date should messages in Demo mode be displayed.
    protected static final int[] LICENSE_DEMO_EXPIRING_COUNTDOWN = new int[]{2, 5, 10, 30};
    private static String LANG_MESSAGE_DONT_USE = mResBundle.getString("langpack_missing");
    /**
     * Fallback text shown for LANG_ERROR_CODE when no listed language code matches. The product
     * name is read once, when the class initializes, so a later change of product name is not
     * reflected.
     */
    private static final String ENGLISH_LANG_MESSAGE = "Compatible language pack not found. " + OVFeatureManager.getProductName() + " will continue in English.";
    /**
     * In getExpirationMessage each language code is matched as a plain substring of the warning's
     * name. The order tested is German, Spanish, Dutch, Danish, then French, and the first hit
     * wins.
     */
    private static final String GERMAN_LANG_CODE = "de";
    /**
     * These messages are built as fixed text rather than read from mResBundle. Accented letters
     * are written as char codes.
     */
    private static final String GERMAN_LANG_MESSAGE = "Es wurden keine kompatiblen Sprachdateien f" + (char) 252 + "r DEUTSCH gefunden. " + OVFeatureManager.getProductName() + " l" + (char) 228 + "uft auf Englisch weiter.";
    private static final String SPANISH_LANG_CODE = "es";
    private static final String SPANISH_LANG_MESSAGE = "No se ha encontrado el paquete de idioma compatible en CASTELLANO. " + OVFeatureManager.getProductName() + " seguir" + (char) 225 + " en ingl" + (char) 233 + "s.";
    private static final String DUTCH_LANG_CODE = "nl";
    private static final String DUTCH_LANG_MESSAGE = "Geen compatibel NEDERLANDS taalpakket gevonden. " + OVFeatureManager.getProductName() + " gaat door in het Engels.";
    private static final String DANISH_LANG_CODE = "da";
    private static final String DANISH_LANG_MESSAGE = "Kan ikke finde en kompatibel DANSK sprogpakke. " + OVFeatureManager.getProductName() + " fortsætter på Engelsk.";
    private static final String FRENCH_LANG_CODE = "fr";
    private static final String FRENCH_LANG_MESSAGE = "Impossible de trouver le pack de langues Français. " + OVFeatureManager.getProductName() + " continuera en Anglais.";
    /**
     * Singleton instance, created lazily by getManager.
     */
    private static ValidationManager mValidationManager;
    /**
     * Warnings queued by the createWarning methods since the last processWarningsForDisplay call,
     * which reads this list and then clears it.
     */
    private List<ValidationWarning> mTemporaryWarnings;
    /**
     * Static, so each construction overwrites it. logNotifications uses it only as a gate: when it
     * is null, an error is reported and no per-warning log entries are written.
     */
    private static URL mWarningsLogURL;
    static final long serialVersionUID = -1458663117993278538L;

    /**
     * Public, so instances can be built apart from getManager; every instance still shares the
     * static log URL.
     */
    public ValidationManager() {
        mTemporaryWarnings = new ArrayList<ValidationWarning>();


        try {
            // Points at Warnings.log inside the configured log directory, converted with
            // File.toURL.
            URL warningsLogURL = new File(PathSettings.getLogPath(), "Warnings.log").toURL();
            setWarningsLogURL(warningsLogURL);
        } catch (MalformedURLException ex) {
            // On failure the URL keeps its earlier value, which is null if no construction has
            // succeeded yet, so logNotifications will skip the per-warning log.
            Log.reportException(ex);
        }
    }


    private static void setWarningsLogURL(URL warningsLog) {
        mWarningsLogURL = warningsLog;
    }

    /**
     * Singleton management.
     *
     * @return ValidationManager
     */
    public static synchronized ValidationManager getManager() {
        // Synchronized on the class, so concurrent first calls still create a single instance.
        if (mValidationManager == null) mValidationManager = new ValidationManager();
        return mValidationManager;
    }


    /**
     * logNotifications sends notifications to the users and log.
     */
    public void logNotifications() {
        // Must run first. It filters the queue against stored warnings, saves the preferences and
        // empties the queue, so only the warnings chosen here reach the dialogs, email and log.
        List<ValidationWarning> warningsToDisplay = processWarningsForDisplay();
        // Passing true shows the dialogs while building the text that becomes the email body.
        StringBuilder email = getMessages(warningsToDisplay, true);
        // An empty result means nothing is to be reported, so no email is queued and nothing is
        // logged.
        if (email.length() > 0) {
            if (OVFeatureManager.permitEmail()) {
                String subject = mResBundle.getString("warnings_email_subject", I18NString.getI18NString(OVFeatureManager.getProductName()));
                // Identity details are appended after the dialogs have already been shown, so they
                // reach only the email and never the user's dialogs.
                email.append(getSoftwareIdentityInfo());
                EMailer.queueMail(subject, email.toString(), false);
            }
            // The URL only gates logging; the entries themselves go through
            // RemoteServices.writeLog.
            if (mWarningsLogURL == null) {
                Log.reportError("ValidationManager.logNotifications() mWarningsLogURL is null");
            } else {
                for (Iterator<ValidationWarning> i = warningsToDisplay.iterator(); i.hasNext(); ) {
                    ValidationWarning warning = i.next();
                    String warningText = warning.toString();
                    // One log entry per displayed warning, using the text from
                    // ValidationWarning.toString.
                    RemoteServices.writeLog(3, warningText);
                }
            }
        }
    }

    /**
     * Raw-list convenience overload that accepts every code by passing ALL_CODES as the only
     * filter.
     */
    public StringBuilder getMessages(List warnings, boolean displayDialogs) {
        int[] tempArray = {ALL_CODES};
        return getMessages(warnings, tempArray, displayDialogs);
    }

    /**
     * Sorts the warnings into per-kind buffers, then joins them into six blocks in a fixed order:
     * languages, critical software, other software (demo first), critical template, other
     * template, and everything else. Each non-empty block is appended to the result and, when
     * displayDialogs is true, shown in its own dialog. An empty collection, or no matching codes,
     * gives an empty builder and no dialogs.
     */
    public StringBuilder getMessages(Collection<ValidationWarning> warnings, int[] exp_codes, boolean displayDialogs) {
        StringBuilder message = new StringBuilder();
        StringBuilder softwareCriticalMsgs = new StringBuilder();
        StringBuilder softwareErrorMsgs = new StringBuilder();
        StringBuilder demoErrorMsgs = new StringBuilder();
        StringBuilder languagesErrorMsgs = new StringBuilder();
        StringBuilder templateUnsupportedMsgs = new StringBuilder();
        StringBuilder templateCorruptMsgs = new StringBuilder();
        StringBuilder templateConflictsMsgs = new StringBuilder();
        StringBuilder templateVersionMsgs = new StringBuilder();
        StringBuilder templateExpiredMsgs = new StringBuilder();
        StringBuilder templateExpiryMsgs = new StringBuilder();
        StringBuilder otherErrorMsgs = new StringBuilder();

        // Set when any LIBRARY_WARNING_INSTALLED warning is seen; it selects the installer offer
        // for the software block below.
        boolean libInstallationErrorMsgs = false;
        for (Iterator<ValidationWarning> i = warnings.iterator(); i.hasNext(); ) {
            ValidationWarning warning = i.next();
            // A warning is appended once per matching entry. If exp_codes holds ALL_CODES plus the
            // warning's own code, or repeats a code, the warning's text is added twice.
            for (int j = 0; j < exp_codes.length; j++) {
                if (exp_codes[j] == ALL_CODES || (exp_codes[j] == warning.getExpirationCode())) {
                    // Each case appends the warning's localized message plus a newline to the
                    // buffer for its group.
                    switch (warning.getExpirationCode()) {
                        case SOFTWARE_EXPIRED_CODE:
                        case MAINTENANCE_EXPIRED_CODE:
                        case DEMO_EXPIRED_CODE:
                        case JRE_NOTSUPPORTED:
                        case SOFTWARE_LICENCE_NOTVALID:
                        case LIBRARY_CRITICAL_MISSING:
                        case LIBRARY_CRITICAL_COMPATIBLE:
                        case LIBRARY_CRITICAL_INSTALLED:
                        case EXISITS_ERROR_XRAYS_ADMIN:
                            softwareCriticalMsgs.append(warning.getExpirationMessage());
                            softwareCriticalMsgs.append('\n');
                            break;
                        case LICENSE_EXPIRING_CODE:
                        case MAINTENANCE_EXPIRING_CODE:
                        case SOFTWARE_EXPIRING_CODE:
                        case JRE_UNTESTED:
                        case DEMO_EXPIRING_CODE:
                        case LIBRARY_WARNING_MISSING:
                        case LIBRARY_WARNING_COMPATIBLE:
                        case LIBRARY_INSTALLED:
                        case FILE_SAVING_ERROR_SERVER:
                        case FILE_SAVING_ERROR_SYSTEM:
                        case FILE_SAVING_ERROR_WORKSTATION:
                        case FILE_SAVING_ERROR_USERS:
                        case FILE_SAVING_ERROR_XRAYS_ADMIN:
                        case FILE_SAVING_ERROR_XRAYS_PREFS:
                        case EXISITS_ERROR_XRAYS_PREFS:
                        case TRANSFERRING_ERROR_TEMPLATES:
                        case FILE_SAVING_ERROR_DICOMSERVICES:
                        case TRANSFERRING_ERROR_CUSTOM_NOTES:
                            softwareErrorMsgs.append(warning.getExpirationMessage());
                            softwareErrorMsgs.append('\n');
                            break;
                        case LICENSE_DEMO_EXPIRING_CODE:
                            demoErrorMsgs.append(warning.getExpirationMessage());
                            demoErrorMsgs.append('\n');
                            break;
                        case LIBRARY_WARNING_INSTALLED:
                            libInstallationErrorMsgs = true;
                            softwareErrorMsgs.append(warning.getExpirationMessage());
                            softwareErrorMsgs.append('\n');
                            break;
                        case LANG_ERROR_CODE:
                            languagesErrorMsgs.append(warning.getExpirationMessage());
                            languagesErrorMsgs.append('\n');
                            break;
                        case TEMPLATE_CORRUPT:
                            templateCorruptMsgs.append(warning.getExpirationMessage());
                            templateCorruptMsgs.append('\n');
                            break;
                        case TEMPLATE_CONFLICTS:
                            templateConflictsMsgs.append(warning.getExpirationMessage());
                            templateConflictsMsgs.append('\n');
                            break;
                        case TEMPLATE_UNSUPPORTED:
                            templateUnsupportedMsgs.append(warning.getExpirationMessage());
                            templateUnsupportedMsgs.append('\n');
                            break;
                        case TEMPLATE_VERSION_OLD_CODE:
                        case TEMPLATE_VERSION_NEW_CODE:
                            templateVersionMsgs.append(warning.getExpirationMessage());
                            templateVersionMsgs.append('\n');
                            break;
                        case TEMPLATE_EXPIRED_CODE:
                        case TEMPLATE_EXPIRED_UNUSABLE_CODE:
                            templateExpiredMsgs.append(warning.getExpirationMessage());
                            templateExpiredMsgs.append('\n');
                            break;
                        case TEMPLATE_EXPIRING_CODE:
                        case TEMPLATE_EXPIRING_UNUSABLE_CODE:
                            templateExpiryMsgs.append(warning.getExpirationMessage());
                            templateExpiryMsgs.append('\n');
                            break;
                        // Codes without a case here, such as NO_PROBLEM_CODE, TESTING_CODE and
                        // LICENCE_FEATURE_NOTVALID, land in the other-errors block.
                        default:
                            otherErrorMsgs.append(warning.getExpirationMessage());
                            otherErrorMsgs.append('\n');
                            break;

                    }
                }
            }
        }

        // Language notices come first and carry no header line, because the header passed is null.
        StringBuilder languagesMsgs = processMessages(null, new StringBuilder[]{languagesErrorMsgs});
        if (languagesMsgs.length() > 0) {
            message.append(languagesMsgs);
            if (displayDialogs == true) {

                OVDialogFactory.showMessage(languagesMsgs.toString(), OVDialogType.INFORMATION);

            }
        }

        // Critical software block, shown as an error dialog under the SoftwareCriticals header.
        StringBuilder softwareMsgs = processMessages(mResBundle.getString("SoftwareCriticals", I18NString.getI18NString(OVFeatureManager.getProductName())), new StringBuilder[]{softwareCriticalMsgs});
        if (softwareMsgs.length() > 0) {
            message.append(softwareMsgs);
            if (displayDialogs == true) {

                OVDialogFactory.showMessage(softwareMsgs.toString(), OVDialogType.ERROR);

            }
        }

        // Demo messages are placed before the other software messages within the same block.
        StringBuilder software2Msgs = processMessages(mResBundle.getString("SoftwareErrors", I18NString.getI18NString(OVFeatureManager.getProductName())), new StringBuilder[]{demoErrorMsgs, softwareErrorMsgs});
        if (software2Msgs.length() > 0) {
            message.append(software2Msgs);
            if (displayDialogs == true) {
                // The dialog is chosen by priority. Any demo warning gets the Buy offer.
                // Otherwise, a LIBRARY_WARNING_INSTALLED warning on a web-deployed run gets the
                // installer offer. In every other case a plain information dialog is shown.
                if (demoErrorMsgs.length() > 0) {
                    int result = OVDialogFactory.showConfirmationCustom(software2Msgs.toString(), mResBundle.getString("Information"), new String[]{mResBundle.getString("Buy"), mResBundle.getString("Ok")}, OVDialogType.INFORMATION);
                    if (result == JOptionPane.YES_OPTION) {
                        try {
                            // Any failure to open the page is ignored, and processing continues
                            // with the next block.
                            WebBrowser.openURL("http://www.vendor.example/buy");
                        } catch (Exception ex) {

                        }
                    }
                } else if (libInstallationErrorMsgs && DranoRa.isWebDeployed()) {
                    int result = OVDialogFactory.showConfirmationCustom(software2Msgs.toString(), mResBundle.getString("Information"), new String[]{mResBundle.getString("InstallLibraries"), mResBundle.getString("Continue")}, OVDialogType.INFORMATION);
                    if (result == JOptionPane.YES_OPTION) {
                        // The installer page is resolved against the application's home path.
                        String urlPath = DranoRa.getHomePath() + "libraries_installer.htm";
                        try {
                            WebBrowser.openURL(urlPath);
                            try {
                                // Short pause before quitting; an interruption is ignored and the
                                // quit still follows.
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                // do nothing
                            }
                            // Quits the application once the installer page has been opened.
                            Environment.quit(true, true);

                        } catch (Exception ex) {

                            Log.getErrorLog().println("Exception while executing Libraries Installer URL", ex);
                            // If the page cannot be opened, the user is asked to continue or quit,
                            // and any result other than YES_OPTION leads to quitting.
                            int errorResult = OVDialogFactory.showConfirmationCustom(mResBundle.getString("unable_to_view_url", new I18NString[]{I18NString.getI18NString(urlPath)}), mResBundle.getString("Information"), new String[]{mResBundle.getString("Continue"), mResBundle.getString("Quit")}, OVDialogType.ERROR);
                            if (errorResult != JOptionPane.YES_OPTION) {
                                Environment.quit(true, true);
                            }
                        }
                    }
                } else {

                    OVDialogFactory.showMessage(software2Msgs.toString(), OVDialogType.INFORMATION);

                }
            }
        }

        // Template critical block: corrupt, conflicting and wrong-version templates, shown as an
        // error dialog.
        StringBuilder templateMsg = processMessages(mResBundle.getString("TemplateCriticals", I18NString.getI18NString(OVFeatureManager.getProductName())), new StringBuilder[]{templateCorruptMsgs, templateConflictsMsgs, templateVersionMsgs});
        if (templateMsg.length() > 0) {
            message.append(templateMsg);
            if (displayDialogs == true) {

                OVDialogFactory.showMessage(templateMsg.toString(), OVDialogType.ERROR);

            }
        }

        // Template information block: expired, expiring and unsupported templates.
        StringBuilder template2Msg = processMessages(mResBundle.getString("TemplateErrors", I18NString.getI18NString(OVFeatureManager.getProductName())), new StringBuilder[]{templateExpiredMsgs, templateExpiryMsgs, templateUnsupportedMsgs});
        if (template2Msg.length() > 0) {
            message.append(template2Msg);
            if (displayDialogs == true) {

                OVDialogFactory.showMessage(template2Msg.toString(), OVDialogType.INFORMATION);

            }
        }

        // All remaining codes, shown as an information dialog.
        StringBuilder otherMsg = processMessages(mResBundle.getString("OtherErrors", I18NString.getI18NString(OVFeatureManager.getProductName())), new StringBuilder[]{otherErrorMsgs});
        if (otherMsg.length() > 0) {
            message.append(otherMsg);
            if (displayDialogs == true) {

                OVDialogFactory.showMessage(otherMsg.toString(), OVDialogType.INFORMATION);

            }
        }

        // Holds every non-empty block in the order above, headers included, whether or not dialogs
        // were shown.
        return message;
    }

    /**
     * Joins the non-empty buffers in array order and prefixes the header plus a newline only when
     * there is content; a null header adds no line. Example: buffers "A\n" and "" with header "H"
     * give "H\nA\n", while all-empty buffers give an empty builder.
     */
    private StringBuilder processMessages(String headerMessage, StringBuilder[] messages) {

        StringBuilder returnMessage = new StringBuilder();

        for (int i = 0; i < messages.length; i++) {
            if (messages[i].length() > 0) {
                returnMessage.append(messages[i]);
            }
        }

        if (returnMessage.length() > 0) {
            if (headerMessage != null) {
                returnMessage.insert(0, headerMessage + '\n');
            }
        }

        return returnMessage;
    }

    /**
     * Builds the footer appended to the warnings email: a separator line, the version and build
     * stage, the workstation, and user details. Every detail line ends with a tab and a newline.
     */
    public static String getSoftwareIdentityInfo() {
        String returnString = new String("\n\n======================================================================\n");

        returnString = returnString + mResBundle.getString("DranoRa_Version", new I18NString[]{I18NString.getI18NString(Version.getVersionString()), I18NString.getI18NString(Version.getBuildStageString())}) + "\t" + '\n';

        // Host name and IP address joined by " / ".
        String hostName = WorkstationInformation.getHostname() + " / " + WorkstationInformation.getIPAddress();
        if (hostName != null && hostName.length() > 0) {
            returnString = returnString + mResBundle.getString("DranoRa_Workstation", I18NString.getI18NString(hostName)) + "\t" + '\n';
        }

        // Without the license system, the footer uses registration details from Environment; with
        // it, it uses user names from OVPreferences.
        if (!OVFeatureManager.useLicenseSystem()) {
            String regNumber = Environment.getCurrentRegistrationNumber();
            if (regNumber != null && regNumber.length() > 0) {
                returnString = returnString + mResBundle.getString("DranoRa_RegCode", I18NString.getI18NString(regNumber)) + "\t" + '\n';
            }

            String userName = Environment.getCurrentUserName();
            // A null user name becomes empty, so the name lines can still be formatted.
            if (userName == null) {
                userName = "";
            }
            String regName = Environment.getCurrentRegistrationName();
            // The registration name is included only when it is non-empty; otherwise the
            // one-argument line with just the user name is used.
            if (regName != null && regName.length() != 0) {
                returnString = returnString + mResBundle.getString("DranoRa_RegName2", new I18NString[]{I18NString.getI18NString(userName), I18NString.getI18NString(regName)}) + "\t" + '\n';
            } else {
                returnString = returnString + mResBundle.getString("DranoRa_RegName1", I18NString.getI18NString(userName)) + "\t" + '\n';

            }
        } else {
            String fullName = OVPreferences.getCurrentUserFullName();
            // An empty or null name falls back to the localized Default_User text.
            if (fullName == null || fullName.length() == 0) {
                fullName = mResBundle.getString("Default_User");
            }

            String userName = OVPreferences.getCurrentUser();
            if (userName == null || userName.length() == 0) {
                userName = mResBundle.getString("Default_User");
            }
            // When the login name and full name match, including when both fell back to
            // Default_User, a single-name line avoids printing the name twice.
            if (userName.equals(fullName)) {
                returnString = returnString + mResBundle.getString("DranoRa_UserName1", I18NString.getI18NString(userName)) + "\t" + '\n';
            } else {
                returnString = returnString + mResBundle.getString("DranoRa_UserName2", new I18NString[]{I18NString.getI18NString(userName), I18NString.getI18NString(fullName)}) + "\t" + '\n';
            }
        }

        return returnString;
    }

    /**
     * Queues an immediate warning with no extra info.
     */
    public boolean createWarning(int expirationCode, String name) {
        return createWarning(expirationCode, name, null);
    }

    public boolean createWarning(int expirationCode, String name, String info) {
        GregorianCalendar date = new GregorianCalendar();
        // The end date is set to yesterday at the current time of day, so the warning is already
        // past its date when queued.
        date.add(Calendar.DATE, -1);
        ValidityDate end = new ValidityDate(date);
        // Period 0 means no deferral is set, so the notification date equals the end date, which
        // is already past.
        return createWarningBeforeDate(expirationCode, end, name, info, Calendar.DATE, 0);
    }

    public boolean createWarningFromToday(int expirationCode, String name, int calendarCode, int period) {
        return createWarningFromToday(expirationCode, name, null, calendarCode, period);
    }

    /**
     * Queues a warning whose end date is period units of calendarCode from now; for example,
     * Calendar.DATE and 30 give an end date 30 days ahead.
     */
    public boolean createWarningFromToday(int expirationCode, String name, String info, int calendarCode, int period) {
        GregorianCalendar date = new GregorianCalendar();
        date.add(calendarCode, period);
        ValidityDate end = new ValidityDate(date);
        // One-day deferral step. If the end date is already past, setDeferredPeriod moves the
        // notification to the first whole-day step after the end date that is not before now. A
        // future end date gets no deferral.
        return createWarningBeforeDate(expirationCode, end, name, info, Calendar.DATE, 1);
    }

    public boolean createWarningBeforeDate(int expirationCode, ValidityDate end, String name, int calendarCode, int period) {
        return createWarningBeforeDate(expirationCode, end, name, null, calendarCode, period);
    }

    /**
     * Builds a warning for the given code, end date, name and info and appends it to the queue.
     * Nothing is shown or saved until logNotifications runs, and the method returns false on every
     * path.
     */
    public boolean createWarningBeforeDate(int expirationCode, ValidityDate end, String name, String info, int calendarCode, int period) {
        boolean addWarning = true;
        ValidationWarning newWarning = new ValidationWarning(end, name, info);
        newWarning.setExpirationCode(expirationCode);
        // Only a positive period reaches setDeferredPeriod, whose loop needs a positive step to
        // move the date forward. A zero or negative period leaves the deferral at 0.
        if (period > 0)
            newWarning.setDeferredPeriod(calendarCode, period);
        mTemporaryWarnings.add(newWarning);
        addWarning = false;
        return addWarning;
    }

    /**
     * Queues one warning for the first threshold in times that the days left, taken from
     * ValidityDate.daysToNow, does not exceed. That threshold becomes the warning's info text.
     */
    public boolean createCountdownWarning(int expirationCode, ValidityDate end, String name, int[] times) {
        int days = end.daysToNow();
        for (int i = 0; i < times.length; i++) {
            // Example with times {5, 10, 15, 25} and 12 days left: 12 exceeds 5 and 10 but not 15,
            // so the warning gets info "15". The period passed is -15 + 1 = -14, which is not
            // positive, so no deferral is set.
            if (days <= times[i])
                return createWarningBeforeDate(expirationCode, end, name, Integer.toString(times[i]), Calendar.DATE, -times[i] + 1);
        }
        // Days beyond the last threshold, or an empty times array, queue nothing.
        return false;
    }

    /**
     * processWarningsForDisplay detects which warnings should be displayed to the user
     * Warnings that have not been seen at all before wil be displayed.
     * Warnings that have been seen before will only be displayed again once their notification date has passed.
     * Warnings that are deferred will not be displayed untill the deferred date is passed.
     *
     * @return List
     */
    private synchronized List<ValidationWarning> processWarningsForDisplay() {

        // The display list holds what is shown on this pass. The save list starts as every stored
        // warning and ends as what is written back to preferences.
        List<ValidationWarning> warningsToDisplay = new ArrayList<>();
        List<ValidationWarning> warningsToSave = new ArrayList<>();

        List<ValidationWarning> prefWarningList = getWarningsPrefs();
        warningsToSave.addAll(prefWarningList);
        for (Iterator<ValidationWarning> tempItt = mTemporaryWarnings.iterator(); tempItt.hasNext(); ) {
            ValidationWarning newWarning = tempItt.next();
            // An equivalent warning already chosen on this pass suppresses the new one, so
            // duplicates in the queue are shown once.
            ValidationWarning currentWarning = getEquivalentWarning(newWarning, warningsToDisplay);
            // Stored match from earlier passes, found by the same code, name, formatted date and
            // message.
            ValidationWarning previouslyKnownWarning = getEquivalentWarning(newWarning, prefWarningList);
            if (currentWarning == null) {
                if (previouslyKnownWarning != null) {
                    if (previouslyKnownWarning.getExpirationCode() == newWarning.getExpirationCode()) {
                        GregorianCalendar now = new GregorianCalendar();
                        GregorianCalendar expiry = new GregorianCalendar();
                        expiry.setTime(previouslyKnownWarning.getNotificationDate());
                        // A warning seen before is shown again only once its notification date
                        // (end date plus deferral) has passed. The stored copy is then replaced,
                        // so the new deferral is saved; otherwise the warning stays hidden and the
                        // stored copy is kept.
                        if (now.after(expiry)) {
                            // Removal works by identity: the objects in prefWarningList are the
                            // same instances copied into warningsToSave, and ValidationWarning
                            // does not override equals.
                            warningsToSave.remove(previouslyKnownWarning);
                            warningsToSave.add(newWarning);
                            warningsToDisplay.add(newWarning);
                        }
                    } else {
                        warningsToDisplay.add(newWarning);
                        warningsToSave.add(newWarning);
                    }
                } else {
                    // A warning never seen before is both shown and saved.
                    warningsToDisplay.add(newWarning);
                    warningsToSave.add(newWarning);
                }
            }
        }
        // Saving happens before the queue is cleared. Stored warnings that no queued warning
        // matched are written back unchanged.
        setWarningsPrefs(warningsToSave);
        mTemporaryWarnings.clear();
        return warningsToDisplay;
    }

    /**
     * Returns a warning that is of the same type as the one in question from the list
     *
     * @param newWarning
     * @param list
     * @return ValidationWarning
     */
    private static ValidationWarning getEquivalentWarning(ValidationWarning newWarning, List<ValidationWarning> list) {
        // Linear search that returns the first entry equivalent to newWarning, or null when
        // nothing matches or the list is empty.
        ValidationWarning equivalentWarning = null;
        for (ValidationWarning validationWarning : list) {
            if (newWarning.isEquivelantWarning(validationWarning)) {
                equivalentWarning = validationWarning;
                break;
            }
        }
        return equivalentWarning;
    }

    /**
     * Reads the stored warning records into ValidationWarning objects, skipping null records. Null
     * preferences or a null record list yield an empty list.
     */
    private List<ValidationWarning> getWarningsPrefs() {
        List<ValidationWarning> readWarnings = new ArrayList<>();
        final WarningsPreferences warningsPrefs = OVPreferences.getWarningsPrefs();
        if (warningsPrefs != null) {
            List warningsRecords = warningsPrefs.getWarningRecords();
            if (warningsRecords != null) {
                for (Iterator i = warningsRecords.iterator(); i.hasNext(); ) {
                    WarningRecord warningPref = (WarningRecord) i.next();
                    if (warningPref != null) {
                        ValidationWarning warning = new ValidationWarning(warningPref);
                        readWarnings.add(warning);
                    }
                }
            }
        }
        // Read-only view; processWarningsForDisplay copies its entries into its own save list
        // before changing anything.
        return Collections.unmodifiableList(readWarnings);
    }

    /**
     * Converts the warnings back to WarningRecord objects field by field, skipping nulls, and
     * replaces the stored set with them.
     */
    private void setWarningsPrefs(List<ValidationWarning> warnings) {
        List<WarningRecord> warningPrefs = new ArrayList<>();

        for (Iterator<ValidationWarning> i = warnings.iterator(); i.hasNext(); ) {
            ValidationWarning warning = i.next();
            if (warning != null) {
                // The outer class may read the nested class's private fields directly.
                int expCode = warning.mExpirationCode;
                Date expDate = warning.mExpirationDate;
                String expObName = warning.mExpiringObjName;
                String expInfo = warning.mExpirationInfo;
                int flags = warning.mFlags;
                int defPeriod = warning.mDeferredPeriod;
                WarningRecord warningPref = new WarningRecord(expCode, expDate, expObName, expInfo, flags, defPeriod);
                warningPrefs.add(warningPref);
            }
        }

        OVPreferences.setWarningsPrefs(warningPrefs);
    }

    /**
     * Turns a code into the name written to the log by ValidationWarning.toString. Unlisted codes,
     * such as LICENCE_FEATURE_NOTVALID, become "Unknown code (n)".
     */
    private static String codeToString(int code) {
        switch (code) {
            case SOFTWARE_LICENCE_NOTVALID:
                // This log name differs from the constant's own name, SOFTWARE_LICENCE_NOTVALID.
                return "LICENCE_SOFTWARE_NOTVALID";
            case LICENSE_EXPIRING_CODE:
                return "LICENSE_EXPIRING_CODE";
            case MAINTENANCE_EXPIRING_CODE:
                return "MAINTENANCE_EXPIRING_CODE";
            case MAINTENANCE_EXPIRED_CODE:
                return "MAINTENANCE_EXPIRED_CODE";
            case NO_PROBLEM_CODE:
                return "NO_PROBLEM_CODE";
            case TESTING_CODE:
                return "TESTING_CODE";
            case TEMPLATE_EXPIRING_CODE:
                return "TEMPLATE_EXPIRING_CODE";
            case TEMPLATE_EXPIRED_CODE:
                return "TEMPLATE_EXPIRED_CODE";
            case DEMO_EXPIRING_CODE:
                return "DEMO_EXPIRING_CODE";
            case SOFTWARE_EXPIRING_CODE:
                return "SOFTWARE_EXPIRING_CODE";
            case SOFTWARE_EXPIRED_CODE:
                return "SOFTWARE_EXPIRED_CODE";
            case JRE_NOTSUPPORTED:
                return "JRE_NOTSUPPORTED";
            case JRE_UNTESTED:
                // JRE_UNTESTED is logged under the name "JRE_ERROR_CODE".
                return "JRE_ERROR_CODE";
            case LANG_ERROR_CODE:
                return "LANG_ERROR_CODE";
            case DEMO_EXPIRED_CODE:
                return "DEMO_EXPIRED_CODE";
            case TEMPLATE_EXPIRED_UNUSABLE_CODE:
                return "TEMPLATE_EXPIRED_UNUSABLE_CODE";
            case TEMPLATE_EXPIRING_UNUSABLE_CODE:
                return "TEMPLATE_EXPIRING_UNUSABLE_CODE";
            case TEMPLATE_VERSION_OLD_CODE:
                return "TEMPLATE_VERSION_OLD_CODE";
            case TEMPLATE_VERSION_NEW_CODE:
                return "TEMPLATE_VERSION_NEW_CODE";
            case TEMPLATE_CONFLICTS:
                return "TEMPLATE_CONFLICTS";
            case TEMPLATE_CORRUPT:
                return "TEMPLATE_CORRUPT";
            case TEMPLATE_UNSUPPORTED:
                return "TEMPLATE_UNSUPPORTED";
            case LIBRARY_WARNING_MISSING:
                return "LIBRARY_WARNING_MISSING";
            case LIBRARY_CRITICAL_MISSING:
                return "LIBRARY_CRITICAL_MISSING";
            case LIBRARY_CRITICAL_COMPATIBLE:
                return "LIBRARY_CRITICAL_COMPATIBLE";
            case LIBRARY_WARNING_COMPATIBLE:
                return "LIBRARY_WARNING_COMPATIBLE";
            case LIBRARY_INSTALLED:
                return "LIBRARY_INSTALLED";
            case LIBRARY_CRITICAL_INSTALLED:
                return "LIBRARY_CRITICAL_INSTALLED";
            case LIBRARY_WARNING_INSTALLED:
                return "LIBRARY_WARNING_INSTALLED";
            case FILE_SAVING_ERROR_SERVER:
                return "FILE_SAVING_ERROR_SERVER";
            case FILE_SAVING_ERROR_SYSTEM:
                return "FILE_SAVING_ERROR_SYSTEM";
            case FILE_SAVING_ERROR_WORKSTATION:
                return "FILE_SAVING_ERROR_WORKSTATION";
            case FILE_SAVING_ERROR_USERS:
                return "FILE_SAVING_ERROR_USERS";
            case FILE_SAVING_ERROR_XRAYS_ADMIN:
                return "FILE_SAVING_ERROR_XRAYS_ADMIN";
            case FILE_SAVING_ERROR_XRAYS_PREFS:
                return "FILE_SAVING_ERROR_XRAYS_PREFS";
            case EXISITS_ERROR_XRAYS_ADMIN:
                return "EXISITS_ERROR_XRAYS_ADMIN";
            case EXISITS_ERROR_XRAYS_PREFS:
                return "EXISITS_ERROR_XRAYS_PREFS";
            case TRANSFERRING_ERROR_TEMPLATES:
                return "TRANSFERRING_ERROR_TEMPLATES";
            case FILE_SAVING_ERROR_DICOMSERVICES:
                return "FILE_SAVING_ERROR_DICOMSERVICES";
            case TRANSFERRING_ERROR_CUSTOM_NOTES:
                return "TRANSFERRING_ERROR_CUSTOM_NOTES";
            default:
                return "Unknown code (" + code + ")";
        }
    }

    /**
     * One warning: code, end date, subject name, extra info, flags and deferral in days. Its
     * notification date is the end date plus the deferral. Equivalence ignores info, flags and
     * deferral.
     */
    private static class ValidationWarning implements Serializable {
        private int mExpirationCode;
        private Date mExpirationDate;
        private String mExpiringObjName;
        private String mExpirationInfo;
        /**
         * Stays 0 for warnings built from a ValidityDate, and is carried unchanged from a
         * WarningRecord and back.
         */
        private int mFlags;
        /**
         * Whole days after the end date before the warning may be shown again.
         */
        private int mDeferredPeriod;

        /**
         * A null info becomes empty, so toString always writes an INFO field for warnings built
         * here. The code stays NO_PROBLEM_CODE until it is set.
         */
        public ValidationWarning(ValidityDate end, String productName, String info) {
            mExpirationDate = end.getTime();
            mExpiringObjName = productName;
            if (info == null) info = "";
            mExpirationInfo = info;
            mExpirationCode = NO_PROBLEM_CODE;
            mDeferredPeriod = 0;
        }

        /**
         * Two warnings are equivalent when code, name, formatted end date and localized message
         * all match. The argument's name must be non-null.
         */
        public boolean isEquivelantWarning(ValidationWarning vw) {
            boolean returnValue = false;
            // Dates are compared as the formatted strings from getExpirationDate, not as Date
            // values, so times that format the same count as equal.
            if (vw.getExpirationCode() == this.getExpirationCode() && vw.getExpirationName().equals(this.getExpirationName()) && vw.getExpirationDate().equals(this.getExpirationDate())) {
                String thisMessage = this.getExpirationMessage();
                String thatMessage = vw.getExpirationMessage();
                // Both messages null, as for codes without a message, also counts as a match.
                if (thisMessage != null && thatMessage != null) {
                    returnValue = thisMessage.equals(thatMessage);
                } else returnValue = (thisMessage == null && thatMessage == null);
            }

            return returnValue;
        }

        /**
         * Restores a stored warning with all six fields, including its saved code and deferral.
         */
        public ValidationWarning(WarningRecord warning) {
            mExpirationCode = warning.getCode();
            mExpirationDate = warning.getExpirationDate();
            mExpiringObjName = warning.getExpiringName();
            mExpirationInfo = warning.getInformation();
            mFlags = warning.getFlags();
            mDeferredPeriod = warning.getDeferredPeriod();
        }

        public String getExpirationName() {
            return mExpiringObjName;
        }

        /**
         * Localized text for the code. Most cases fill the name and formatted end date into a
         * bundle string. Codes without a case, including NO_PROBLEM_CODE and TESTING_CODE, return
         * null.
         */
        public String getExpirationMessage() {
            String message = null;
            switch (mExpirationCode) {
                case SOFTWARE_LICENCE_NOTVALID:
                    message = mResBundle.getString("licence_invalid", I18NString.getI18NString(getExpirationName()));
                    break;
                case MAINTENANCE_EXPIRING_CODE:
                    // The direct-build branch passes a link as an extra argument; the partner
                    // branch does not.
                    if (OVFeatureManager.isDirectBuild()) {
                        message = mResBundle.getString("maintenance_will_expire_direct", new I18NString[]{I18NString.getI18NString(getExpirationDate()), I18NString.getI18NString("[MAINTEXPY]"), I18NString.getI18NString("http://www.vendor.example/license")});
                    } else {
                        message = mResBundle.getString("maintenance_will_expire_partner", new I18NString[]{I18NString.getI18NString(getExpirationDate()), I18NString.getI18NString("[MAINTEXPY]")});
                    }
                    break;
                case MAINTENANCE_EXPIRED_CODE:
                    message = mResBundle.getString("maintenance_expired_on", new I18NString[]{I18NString.getI18NString(getExpirationDate()), I18NString.getI18NString("[MAINTEXPY]")});
                    break;
                case LICENSE_EXPIRING_CODE:
                    if (OVFeatureManager.isDirectBuild()) {
                        // The three listed license type values select the timed wording with the
                        // purchase link.
                        if (LicenseManager.getManager().getLicenseType() == 1102 || LicenseManager.getManager().getLicenseType() == 1101 || LicenseManager.getManager().getLicenseType() == 1104) {
                            message = mResBundle.getString("license_will_expire_direct_timed", new I18NString[]{I18NString.getI18NString(getExpirationDate()), I18NString.getI18NString("[LICEXPY]"), I18NString.getI18NString("http://www.vendor.example/buy")});
                        } else {
                            message = mResBundle.getString("license_will_expire_direct", new I18NString[]{I18NString.getI18NString(getExpirationDate()), I18NString.getI18NString("[LICEXPY]"), I18NString.getI18NString("http://www.vendor.example/license")});
                        }
                    } else {
                        message = mResBundle.getString("license_will_expire_partner", new I18NString[]{I18NString.getI18NString(getExpirationDate()), I18NString.getI18NString("[LICEXPY]")});
                    }
                    break;
                case LICENSE_DEMO_EXPIRING_CODE:
                    message = mResBundle.getString("license_demo_will_expire_on", new I18NString[]{I18NString.getI18NString(getExpirationDate()), I18NString.getI18NString(OVFeatureManager.getProductName()), I18NString.getI18NString("[LICDMEXPY]"), I18NString.getI18NString("http://www.vendor.example/buy")});
                    break;
                case DEMO_EXPIRED_CODE:
                    message = mResBundle.getString("demo_expired_on", new I18NString[]{I18NString.getI18NString(getExpirationName()), I18NString.getI18NString(getExpirationDate()), I18NString.getI18NString("[SWEXP]"), I18NString.getI18NString("http://www.vendor.example/license")});
                    break;
                case DEMO_EXPIRING_CODE:
                    message = mResBundle.getString("demo_will_expire", new I18NString[]{I18NString.getI18NString(getExpirationName()), I18NString.getI18NString(getExpirationDate())});
                    break;
                case SOFTWARE_EXPIRED_CODE:
                    message = mResBundle.getString("expired_on", new I18NString[]{I18NString.getI18NString(getExpirationName()), I18NString.getI18NString(getExpirationDate()), I18NString.getI18NString("[SWEXP]")});
                    break;
                case SOFTWARE_EXPIRING_CODE:
                    message = mResBundle.getString("will_expire_on", new I18NString[]{I18NString.getI18NString(getExpirationName()), I18NString.getI18NString(getExpirationDate())});
                    break;
                case TEMPLATE_EXPIRED_CODE:
                    message = mResBundle.getString("templates_expired_on", new I18NString[]{I18NString.getI18NString(getExpirationName()), I18NString.getI18NString(getExpirationDate())});
                    break;
                case TEMPLATE_EXPIRING_CODE:
                    message = mResBundle.getString("templates_will_expire", new I18NString[]{I18NString.getI18NString(getExpirationName()), I18NString.getI18NString(getExpirationDate())});
                    break;
                case TEMPLATE_EXPIRED_UNUSABLE_CODE:
                    message = mResBundle.getString("templates_expired_on_unusable", new I18NString[]{I18NString.getI18NString(getExpirationName()), I18NString.getI18NString(getExpirationDate())});
                    break;
                case TEMPLATE_EXPIRING_UNUSABLE_CODE:
                    message = mResBundle.getString("templates_will_expire_unusable", new I18NString[]{I18NString.getI18NString(getExpirationName()), I18NString.getI18NString(getExpirationDate())});
                    break;
                case TEMPLATE_VERSION_OLD_CODE:
                    message = mResBundle.getString("template_too_old", new I18NString[]{I18NString.getI18NString(getExpirationName()), I18NString.getI18NString(OVFeatureManager.getProductName())});
                    break;
                case TEMPLATE_VERSION_NEW_CODE:
                    message = mResBundle.getString("template_too_new", new I18NString[]{I18NString.getI18NString(getExpirationName()), I18NString.getI18NString(OVFeatureManager.getProductName())});
                    break;
                case JRE_UNTESTED:
                    message = mResBundle.getString("wrong_java_version", new I18NString[]{I18NString.getI18NString(getExpirationName()), I18NString.getI18NString(OVFeatureManager.getJREMinimum()), I18NString.getI18NString(OVFeatureManager.getJREMaximum())});
                    break;
                case JRE_NOTSUPPORTED:
                    message = mResBundle.getString("unsupported_java_version", new I18NString[]{I18NString.getI18NString(getExpirationName()), I18NString.getI18NString("[JRENUM]")});
                    break;
                case LANG_ERROR_CODE:
                    // Substring match on the name: a name containing "de" anywhere gets the German
                    // text, even if it also contains "fr".
                    if (getExpirationName().indexOf(GERMAN_LANG_CODE) != -1) {
                        message = GERMAN_LANG_MESSAGE;
                    } else if (getExpirationName().indexOf(SPANISH_LANG_CODE) != -1) {
                        message = SPANISH_LANG_MESSAGE;
                    } else if (getExpirationName().indexOf(DUTCH_LANG_CODE) != -1) {
                        message = DUTCH_LANG_MESSAGE;
                    } else if (getExpirationName().indexOf(DANISH_LANG_CODE) != -1) {
                        message = DANISH_LANG_MESSAGE;
                    } else if (getExpirationName().indexOf(FRENCH_LANG_CODE) != -1) {
                        message = FRENCH_LANG_MESSAGE;
                    } else {
                        message = ENGLISH_LANG_MESSAGE;
                    }
                    break;
                case TEMPLATE_CONFLICTS:
                    message = mResBundle.getString("template_conflicts", new I18NString[]{I18NString.getI18NString(getExpirationName()), I18NString.getI18NString("[TMPCON]")});
                    break;
                case TEMPLATE_UNSUPPORTED:
                    message = mResBundle.getString("template_unsupported", new I18NString[]{I18NString.getI18NString(getExpirationName()), I18NString.getI18NString("[TMPUSP]")});
                    break;
                case TEMPLATE_CORRUPT:
                    message = mResBundle.getString("template_corrupt", new I18NString[]{I18NString.getI18NString(getExpirationName()), I18NString.getI18NString("[TMPCOR]")});
                    break;
                case LIBRARY_WARNING_MISSING:
                    message = mResBundle.getString("libraries_warning_missing", new I18NString[]{I18NString.getI18NString(getExpirationName()), I18NString.getI18NString(OVFeatureManager.getProductName()), I18NString.getI18NString("[LIBWM]")});
                    break;
                case LIBRARY_WARNING_COMPATIBLE:
                    message = mResBundle.getString("libraries_warning_compatible", new I18NString[]{I18NString.getI18NString(getExpirationName()), I18NString.getI18NString(OVFeatureManager.getProductName()), I18NString.getI18NString("[LIBWC]")});
                    break;
                case LIBRARY_CRITICAL_MISSING:
                    message = mResBundle.getString("libraries_critical_missing", new I18NString[]{I18NString.getI18NString(getExpirationName()), I18NString.getI18NString("[LIBCM]")});
                    break;
                case LIBRARY_CRITICAL_COMPATIBLE:
                    message = mResBundle.getString("libraries_critical_compatible", new I18NString[]{I18NString.getI18NString(getExpirationName()), I18NString.getI18NString("[LIBCC]")});
                    break;
                case LIBRARY_INSTALLED:
                    message = mResBundle.getString("libraries_installed", I18NString.getI18NString(getExpirationName()));
                    break;
                case LIBRARY_CRITICAL_INSTALLED:
                    message = mResBundle.getString("libraries_critical_installed", new I18NString[]{I18NString.getI18NString(getExpirationName()), I18NString.getI18NString("[LICINS]")});
                    break;
                case LIBRARY_WARNING_INSTALLED:
                    message = mResBundle.getString("libraries_warning_installed", new I18NString[]{I18NString.getI18NString(getExpirationName()), I18NString.getI18NString(OVFeatureManager.getProductName())});
                    break;
                case FILE_SAVING_ERROR_SERVER:
                    message = mResBundle.getString("file_saving_warning_server", I18NString.getI18NString(getExpirationName()));
                    break;
                case FILE_SAVING_ERROR_SYSTEM:
                    message = mResBundle.getString("file_saving_warning_system", I18NString.getI18NString(getExpirationName()));
                    break;
                case FILE_SAVING_ERROR_WORKSTATION:
                    message = mResBundle.getString("file_saving_warning_workstation", I18NString.getI18NString(getExpirationName()));
                    break;
                case FILE_SAVING_ERROR_USERS:
                    message = mResBundle.getString("file_saving_warning_users", I18NString.getI18NString(getExpirationName()));
                    break;
                case FILE_SAVING_ERROR_XRAYS_ADMIN:
                    message = mResBundle.getString("file_saving_warning_xrays_admin", I18NString.getI18NString(getExpirationName()));
                    break;
                case FILE_SAVING_ERROR_XRAYS_PREFS:
                    message = mResBundle.getString("file_saving_warning_xrays_prefs", I18NString.getI18NString(getExpirationName()));
                    break;
                case EXISITS_ERROR_XRAYS_ADMIN:
                    message = mResBundle.getString("exisits_warning_xrays_admin", I18NString.getI18NString(getExpirationName()));
                    break;
                case EXISITS_ERROR_XRAYS_PREFS:
                    message = mResBundle.getString("exisits_warning_xrays_prefs", I18NString.getI18NString(getExpirationName()));
                    break;
                case TRANSFERRING_ERROR_TEMPLATES:
                    message = mResBundle.getString("transferring_warning_templates", I18NString.getI18NString(getExpirationName()));
                    break;
                case FILE_SAVING_ERROR_DICOMSERVICES:
                    message = mResBundle.getString("file_saving_warning_dicomservices", I18NString.getI18NString(getExpirationName()));
                    break;
                case TRANSFERRING_ERROR_CUSTOM_NOTES:
                    message = mResBundle.getString("transferring_warning_custom_notes", I18NString.getI18NString(getExpirationName()));
                    break;
                default:
                    break;
            }
            return message;
        }

        /**
         * End date formatted with the current language's date format. It is used both in messages
         * and in equivalence checks.
         */
        public String getExpirationDate() {
            final Calendar releaseDate = new GregorianCalendar();
            releaseDate.setTime(mExpirationDate);
            return LocaleFactory.getLanguageInstance().getDateInstance().format(releaseDate.getTime());
        }

        public int getExpirationCode() {
            return mExpirationCode;
        }

        public void setExpirationCode(int code) {
            mExpirationCode = code;
        }

        public int getDeferredPeriod() {
            // Expired software and expired demo warnings report no deferral. Their notification
            // date is therefore their end date, and once that is past, they qualify to be shown
            // again on every processing pass.
            if (getExpirationCode() == SOFTWARE_EXPIRED_CODE || getExpirationCode() == DEMO_EXPIRED_CODE)
                return 0;
            return mDeferredPeriod;
        }

        /**
         * Steps forward from the end date by period units of calendarCode until the date is no
         * longer before now, and stores the whole days stepped. It needs a positive period, which
         * createWarningBeforeDate ensures. A future end date leaves the deferral at 0.
         */
        public void setDeferredPeriod(int calendarCode, int period) {
            GregorianCalendar now = new GregorianCalendar();
            GregorianCalendar delayedRepeatDate = new GregorianCalendar();
            delayedRepeatDate.setTime(mExpirationDate);
            mDeferredPeriod = 0;
            // Example with a one-day step and an end date 3.5 days ago, on a span without clock
            // changes: after three steps the date is still half a day behind now, and the fourth
            // puts it half a day ahead, so the deferral is 4.
            while (delayedRepeatDate.before(now)) {
                delayedRepeatDate.add(calendarCode, period);
                // Milliseconds are divided down to whole days, discarding any remainder; only the
                // value from the last step is kept.
                mDeferredPeriod = (int) (((delayedRepeatDate.getTimeInMillis() - mExpirationDate.getTime()) / 1000 / 60 / 60 / 24));
            }
            // Keeps the stored count from going below zero.
            if (mDeferredPeriod < 0) mDeferredPeriod = 0;
        }

        /**
         * End date plus getDeferredPeriod days; processWarningsForDisplay compares this with the
         * current time.
         */
        public Date getNotificationDate() {
            GregorianCalendar delayedRepeatDate = new GregorianCalendar();
            delayedRepeatDate.setTime(mExpirationDate);
            delayedRepeatDate.add(Calendar.DAY_OF_MONTH, getDeferredPeriod());
            return delayedRepeatDate.getTime();
        }

        @Override
        public String toString() {
            // Log entries use a UK English long date format regardless of the user's language.
            DateFormat dateFormat = LocaleFactory.getUKEnglishInstance().getDateInstance(DateFormatStyle.LONG);
            String message = "CODE=" + ValidationManager.codeToString(mExpirationCode) + '\t' + "NAME=" + mExpiringObjName;
            // INFO is omitted only when info is null, which can happen for warnings restored from
            // records.
            if (mExpirationInfo != null) message += '\t' + "INFO=" + mExpirationInfo;
            message += '\t' + "NEXT_NOTIFICATION=" + dateFormat.format(this.getNotificationDate());
            // Prefixed with the log timestamp and the current user name, with a tab before the
            // fields.
            return Log.getTimeStamp() + Environment.getCurrentUserName() + '\t' + message;
        }
    }

    /**
     * removeOldWarnings deletes the stored warnings with the given name and codes.
     *
     * @param warningIDName name of the warnings to remove
     * @param codesToRemove expiration codes to remove
     */
    public void removeOldWarnings(String warningIDName, int... codesToRemove) {
        // Deletes directly from the stored preferences; warnings still queued in this manager are
        // not affected.
        OVPreferences.getWarningsPrefs().deleteWarning(warningIDName, codesToRemove);
    }


}
