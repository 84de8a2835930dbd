/*
 * Validates mail settings and sends plain-text mail through JavaMail on a background thread.
 * queueMail reads or takes the SMTP server, sender, to and cc values, checks them with
 * checkDetails, normalises the address lists into comma-separated form and hands them to an
 * EmailQueueItem run on a new thread, so the caller learns only whether the mail was queued. The
 * sending thread reports success or failure through dialogs and the log, and main offers the same
 * path from the command line.
 */
package com.dranora.util;

import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.preferences.OVPreferences;

import java.io.PrintStream;
import java.security.AccessControlException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import sun.net.smtp.SmtpClient;

public abstract class EMailer {
    /**
     * Addresses in a list may be separated by any mix of whitespace, commas and semicolons.
     */
    private static String ADDRESS_DELIMITERS = " \t\r\n\f,;";
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.util.ResBundle");
    private static final Pattern mEmailPattern = Pattern.compile("^[\\w-]+([.][\\w-]+)?[@][\\w-]+([.][\\w-]+)+$");

    public static boolean checkDetails(String server,
                                       String from,
                                       String to,
                                       String cc,
                                       boolean reportMessages) {
        boolean ok = false;
        // Every failing check adds its text, so the user sees all problems at once rather than
        // only the first.
        StringBuffer problemMessage = new StringBuffer();

        String toList = standardiseEmailList(to);
        String ccList = standardiseEmailList(cc);

        if (server == null || !isServerAddress(server))
            problemMessage.append(mResBundle.getString("error_SMTP"));

        // to must be non-empty and every address in it valid; a list with any bad address makes
        // toList null.
        if (to == null || to.length() == 0 || toList == null)
            problemMessage.append(mResBundle.getString("error_TO"));

        // cc may be null, meaning no copies, but if given every address must be valid; an empty cc
        // standardises to "" and passes.
        if (cc != null && ccList == null)
            problemMessage.append(mResBundle.getString("error_CC"));

        if (from == null || !isValidEmailAddress(from))
            problemMessage.append(mResBundle.getString("error_FROM"));

        if (problemMessage.length() == 0) {
            ok = true;
        } else if (reportMessages) {
            // The collected texts become the argument of the problem_with_email_settings text;
            // nothing is shown when reportMessages is false.
            String messageHeader = mResBundle.getString("problem_with_email_settings", I18NString.getI18NString(problemMessage.toString()));
            OVDialogFactory.showMessage(messageHeader, OVDialogType.ERROR);
        }

        return ok;
    }


    /**
     * Takes the server and addresses from the values saved in OVPreferences.
     */
    public static boolean queueMail(String subject, String message, boolean reportMessages) {
        String server = OVPreferences.getSmtpServer();
        String from = OVPreferences.getFromAddress();
        String to = OVPreferences.getToAddress();
        String cc = OVPreferences.getCcAddress();

        return queueMail(server, from, to, cc, subject, message, reportMessages);
    }

    public static boolean queueMail(String server,
                                    String from,
                                    String to,
                                    String cc,
                                    String subject,
                                    String message,
                                    boolean reportMessages) {
        boolean ok = false;

        // The lists are standardised again here because checkDetails only reports whether they are
        // valid; the thread receives the comma-separated forms.
        String toList = standardiseEmailList(to);
        String ccList = standardiseEmailList(cc);


        if (checkDetails(server, from, to, cc, reportMessages)) {
            EmailQueueItem emailRunnable = new EmailQueueItem(server, from, toList, ccList, subject, message, reportMessages);
            Thread sendEmail = new Thread(emailRunnable, "SendEmail");

            // true means only that the mail was handed to the thread; delivery problems are
            // reported later by EmailQueueItem through the log and dialogs.
            sendEmail.start();
            ok = true;
        }

        return ok;
    }

    public static boolean isServerAddress(String addr) {
        // Needs at least three characters, with the first '.' neither first nor last: "a.b"
        // passes, while ".ab", "ab." and "localhost" fail.
        boolean OK = addr != null && addr.length() >= 3;
        if (OK) {
            int sepIndex = addr.indexOf('.');

            OK = OK && (sepIndex > 0) && (sepIndex < (addr.length() - 1));
        }

        return OK;
    }

    public static String standardiseEmailList(String source) {
        String retVal = null;
        StringBuffer standardList = new StringBuffer();
        boolean allOK = true;
        boolean first = true;

        if (source != null) {
            StringTokenizer tokenizer = new StringTokenizer(source, ADDRESS_DELIMITERS);
            while (tokenizer.hasMoreTokens()) {
                String tok = tokenizer.nextToken().trim();
                if (!isValidEmailAddress(tok)) {
                    allOK = false;
                    // One bad address rejects the whole list, leaving retVal null.
                    break;
                } else {
                    if (!first) {
                        standardList.append(",");
                    }
                    first = false;
                    standardList.append(tok);
                }
            }
            if (allOK) {
                retVal = standardList.toString();
            }
        }

        return retVal;
    }

    public static boolean isValidEmailAddress(String email) {
        boolean addressOK = false;
        if (email != null) {
            // Performs a simple check for a valid email address as follows:
            //   All characters must be alphanumerics, underscores or minus symbols,
            //   apart from at most one full stop before the "@" symbol.
            //   There must be exactly one "@" symbol.
            //   After the "@" symbol, there must be one or more full stops "."
            //   followed by at least one alphanumeric character.
            Matcher m = mEmailPattern.matcher(email);
            addressOK = m.matches();
        }
        return addressOK;
    }

    public static void main(String[] args) {
        if (args.length != 6) {
            System.out.println("Usage: Emailer <smtpserver> <from> <to> <cc> <subject> <msg>");
        } else {
            // The texts of the messages need the feature manager, made here as DicomChecker does
            try {
                OVFeatureManager.getFeatureManager();
            } catch (Exception ex) {
                new OVFeatureManager(false);
            }
            // Without a program window the dialogs only queue, so the outcome is printed as well
            if (queueMail(args[0], args[1], args[2], args[3], args[4], args[5], true)) {
                System.out.println("Email queued OK");
            } else {
                System.out.println("Email not queued: the server, from, to or cc setting is not valid");
            }
        }
    }

    /**
     * Holds one mail's settings for the sending thread; each queued mail gets its own item.
     */
    private static class EmailQueueItem implements Runnable {
        private Message msg;

        private String mSmtpServer;
        private String mFrom;
        private String mToList;
        private String mCcList;
        private String mSubject;
        private String mMessage;
        private boolean mReportOKMessage = false;

        private EmailQueueItem(String smtpServer,
                               String from,
                               String to,
                               String cc,
                               String subject,
                               String message,
                               boolean reportOK) {
            mSmtpServer = smtpServer;
            mFrom = from;
            mToList = to;
            mCcList = cc;
            mSubject = subject;
            mMessage = message;
            mReportOKMessage = reportOK;
        }

        public void run() {
            try {
                // Catching Throwable keeps any error inside this thread and logs it along with the
                // subject.
                sendMail(mSmtpServer, mFrom, mToList, mCcList, mSubject, mMessage, mReportOKMessage);
            } catch (Throwable ex) {
                Log.reportException("Mail Failure: Subj=" + mSubject, ex);
            }
        }

        /**
         * synchronized locks only this item, and each mail has its own item, so separate mails are
         * not serialised by it.
         */
        private synchronized void sendMail(String smtpServer,
                                           String from,
                                           String to,
                                           String cc,
                                           String subject,
                                           String message,
                                           boolean reportOKMessage) {
            boolean haveCcAddress = (cc != null && cc.length() > 0);
            Exception exception = null;
            try {
                Properties sysProps = System.getProperties();

                // Written into the JVM-wide system properties, which the session is built from, so
                // the value is visible to all code reading mail.smtp.host.
                sysProps.put("mail.smtp.host", smtpServer);

                // get a mail session
                Session session = Session.getDefaultInstance(sysProps, null);
                this.msg = new MimeMessage(session);
                msg.setFrom(new InternetAddress(from));

                // create the recipient addresses from the recipient list
                // having false for the second parameter disables strict
                // checking and allows the emails to be sent to the server
                msg.setRecipients(Message.RecipientType.TO,
                        InternetAddress.parse(to, false));

                // Cc recipients are set only for a non-empty list; cc is null when none was given.
                if (haveCcAddress) {
                    msg.setRecipients(Message.RecipientType.CC,
                            InternetAddress.parse(cc, false));
                }

                // provide the mail's subject and body
                msg.setSubject(subject);
                msg.setText(message);
                msg.setHeader("X-mailer", "DranoRa");
                // add the date
                msg.setSentDate(new Date());
                // Send inside a privileged block; any failure is returned rather than thrown
                exception = (Exception) AccessController.doPrivileged((PrivilegedAction) () -> {
                    Exception returnException = null;
                    try {
                        // send the message
                        Transport.send(msg);
                    } catch (Exception ex) {
                        returnException = ex;
                    }
                    return returnException;
                });

                // The success dialog appears only when sending returned no exception and
                // reportOKMessage is set; this local msg is the dialog text and hides the message
                // field.
                if (exception == null && reportOKMessage) {
                    String msg = mResBundle.getString("email_sent");
                    OVDialogFactory.showMessage(msg, OVDialogType.INFORMATION);
                }
            } catch (Exception ex) {
                // Failures before sending, such as address parsing or message building, land here
                // and are reported the same way as send failures.
                exception = ex;
            }

            if (exception != null) {
                Log.reportException("Problem sending email", exception);
                // A security-manager refusal gets its own message; every other failure gets the
                // general one.
                if (exception instanceof AccessControlException) {
                    String msg = mResBundle.getString("email_failed_access");
                    OVDialogFactory.showMessage(msg, OVDialogType.ERROR);
                } else {
                    String msg = mResBundle.getString("email_failed");
                    OVDialogFactory.showMessage(msg, OVDialogType.ERROR);
                }

            }
        }

        /**
         * Sends through the JDK's internal SmtpClient with a fixed subject line, writing To and
         * Subject headers, a blank line, then the body.
         */
        public static void OtherSend(String host, String from, String to, String message) throws Exception {
            SmtpClient smtp = new SmtpClient(host);
            smtp.from(from);
            smtp.to(to);
            PrintStream msg = smtp.startMessage();
            msg.println("To: " + to);
            msg.println("Subject: Hello SmtpClient");
            msg.println();
            msg.println(message);
            smtp.closeServer();
        }

    }
}
