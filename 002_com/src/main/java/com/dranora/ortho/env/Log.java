/*
 * Writes timestamped lines and exceptions to numbered remote log channels (usage, error, checker)
 * through RemoteServices, and can redirect System.out and System.err to a startup or console log
 * file. Each channel is a lazily created static Log instance. When a write fails, for example
 * because no user or host name is known yet, the entry is buffered and retried in order the next
 * time the channel is fetched through its getter. startPreLogs should run first; startMainLogs
 * later flushes the buffers and may switch the console to the console log. Messages from the MTL
 * logging library are forwarded to the error log.
 */
package com.dranora.ortho.env;

import com.pellarix.common.env.Signature;
import com.pellarix.logging.MTLLog;
import com.pellarix.logging.MTLLogManager;
import com.pellarix.logging.MTLLoggable;
import com.pellarix.logging.MTLSeverity;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.remoteservices.RemoteServices;

import java.io.OutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * The Log class provides logging capabilities to write log messages to the Java Console,
 *  the usage log file or error log file. <br>
 *  <br>
 *  Log methods can be called before the <code>Environment</code> class intitialises, if
 *  this occurs the messages are simply buffered until the <code>Environment</code> class
 *  initialises. <br>
 *  <br>
 *  Log methods can also be called at any location, and the messages will be directed to
 *  the correct output destination.
 */
public class Log {
    /**
     * Both are rebuilt in write2Log before a log has printed anything, so they pick up the product
     * name and version current at that time.
     */
    private static String LAUNCH_MESSAGE = "";
    private static String CLOSE_MESSAGE = "";
    /**
     * Identifiers handed to RemoteServices.writeLog and writeLogException to choose the
     * destination channel.
     */
    private static int USAGE_LOG = 1;
    private static int ERROR_LOG = 2;
    private static int CHECKER_LOG = 6;
    /**
     * A shared DateFormat instance; it is only used inside the synchronized getTimeStamp, because
     * DateFormat is not thread-safe.
     */
    private static DateFormat UK_DATE_TIME_FORMAT = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.UK);

    /**
     * Created on first use by the matching static getter.
     */
    private static Log	mUsagelog;
    private static Log	mErrorLog;
    private static Log	mCheckerLog;
    /**
     * The stream currently installed as both System.out and System.err; null means the console has
     * not been redirected.
     */
    private static PrintStream mConsoleLog;
    /**
     * Pre-log setup is set only after a startup-log redirect succeeds, and post-log setup only
     * after startMainLogs completes without an exception.
     */
    private static boolean	isPreLogSetup;
    private static boolean	isPostLogSetup;

    /**
     * Holds String and Throwable entries in arrival order until they can be written; changes are
     * guarded by this instance's monitor.
     */
    private List	mTemporaryMessages = new ArrayList();

    private boolean	mPrintLaunchMessage = false;
    /**
     * Set once the launch line has been written, and cleared whenever a write fails so the launch
     * line is repeated before the buffer is flushed; closeLog uses it too.
     */
    private boolean mPrintedSomething   = false;
    private int		mLogIdentifier	  = 0;

    /**
     * Creates a log.
     *
     * @param logIdentifier
     * @param printLaunchMessage
     */
    public Log( int logIdentifier, boolean printLaunchMessage ) {
        mLogIdentifier = logIdentifier;
        mPrintLaunchMessage = printLaunchMessage;
    }

    /**
     * Start before <code>Environment</code> set is created, Use to enable
     * logging or otherwise before the environment set has been loaded.
     */
    public static void startPreLogs() {
        // Redirects the console only if a startup log file already exists, then installs the MTL
        // forwarder.
        startPreLogs( false );
        setupCommonLogs();
    }

    /**
     * The environment set is active, start logs here.
     */
    public static void startMainLogs() {
        if( !isPostLogSetup ) {
            try {

                // On success the console log replaces any startup-log redirect, because
                // setupConsoleLog closes the previous stream.
                if( OVFeatureManager.captureConsole()) {
                    setupConsoleLog( RemoteServices.outConsoleLog(), RemoteServices.getConsoleLogName() );
                }

                // Flush any buffered messages to the usage and error logs
                getUsageLog();
                getErrorLog();

                // On an exception this stays false, so a later call retries the whole setup.
                isPostLogSetup = true;
            }
            catch( Exception e) {
                // Could not start logs under the normal set up, fall back to the startup log.
                startPreLogs( true );
            }
        }
    }

    /**
     * Close the console log.
     */
    public static void closeConsoleLog() {
        if( mConsoleLog != null ) {
            try {
                // Flushing first matters: the PrintStream is created without auto-flush, so
                // buffered output would otherwise be lost.
                mConsoleLog.flush();
                mConsoleLog.close();
            }
            catch( Exception ex) {
                // Do Nothing
            }
        }
    }

    /**
     * @return Returns the usage log.
     */
    public static synchronized Log getUsageLog() {
        // Only the usage log is created with a launch message.
        if( mUsagelog == null ) {
            mUsagelog = new Log( USAGE_LOG, true );
        }

        // Each fetch retries the buffered entries, so callers flush the backlog just by getting
        // the log.
        mUsagelog.printTemporaryMessages();
        return mUsagelog;
    }

    /**
     * @return Returns the error log.
     */
    public static synchronized Log getErrorLog() {
        if( mErrorLog == null ) {
            mErrorLog = new Log( ERROR_LOG, false );
        }

        mErrorLog.printTemporaryMessages();
        return mErrorLog;
    }

    /**
     * @return Returns the checker log.
     */
    public static synchronized Log getCheckerLog() {
        if( mCheckerLog == null ) {
            mCheckerLog = new Log( CHECKER_LOG, false );
        }

        mCheckerLog.printTemporaryMessages();
        return mCheckerLog;
    }

    /**
     * @return Returns the current time stamp in the UK_DATE_TIME_FORMAT.
     */
    public static synchronized String getTimeStamp() {
        // The tab separates the stamp from the user or host field added in writeMessage.
        return UK_DATE_TIME_FORMAT.format( new Date() ) + '\t';
    }

    //-------------------------------------------------------------------------
    // Exception Error Logging
    //-------------------------------------------------------------------------

    /**
     * Logs an exception to the on the error log.
     *
     * @param exception
     */
    public static void reportException( Throwable exception ) {
        reportException( null, exception );
    }

    /**
     * Logs an exception to the on the error log, with additional message
     *
     * @param reason
     * @param exception
     */
    public static void reportException( String reason, Throwable exception ) {
        // A null reason writes only the "Exception: " line and the exception.
        getErrorLog().logln( reason, exception );
    }

    /**
     * Logs an error to the error log.
     *
     * @param reason
     */
    public static void reportError( String reason ) {
        getErrorLog().logln( reason );
    }

    /**
     * Prints the temp messages
     */
    public synchronized void printTemporaryMessages() {
        // Entries are written oldest first.
        for( Iterator i = mTemporaryMessages.iterator(); i.hasNext(); ) {
            Object entry = i.next();
            if( entry instanceof String ) {
                String stringEntry = ( String )entry;
                if( write2Log( stringEntry ) ) {
                    i.remove();
                }
                else {
                    // Stops at the first failure so later entries never get ahead of an unwritten
                    // earlier one.
                    break;
                }
            }
            else if( entry instanceof Throwable ) {
                Throwable throwableEntry = ( Throwable )entry;
                if( writeException2Log( throwableEntry ) ) {
                    i.remove();
                }
                else {
                    break;
                }
            }
        }
    }

    /**
     * Writes the line onto the Log.
     *
     * @param s
     */
    public void println( String s ) {
        if( s != null ) {
            // println buffers as non-critical, so it never forces a startup-log redirect.
            if( !write2Log( s ) ) {
                mPrintedSomething = false;
                write2TemporaryLog( s, false );
            }
            // Error-log lines are echoed to System.err whether the write succeeded or the line was
            // buffered.
            if (mLogIdentifier == ERROR_LOG) {
            	System.err.println( s );
            }
        }
    }

    /**
     * Writes the line onto the Log.
     *
     * @param s
     */
    public void logln( String s ) {
        if( s != null ) {
            if( !write2Log( s ) ) {
                mPrintedSomething = false;
                // Critical buffering may force a console redirect and echo the line to System.out.
                write2TemporaryLog( s, true  );
            }
            else {
            	// The echo happens only after a successful remote write; a buffered line is echoed
            	// by write2TemporaryLog instead.
            	if (mLogIdentifier == ERROR_LOG) {
              		System.err.println( s );
            	} else {
            		System.out.println( s);
            	}
            }
        }
    }

    /**
     * Exception logging.
     */
    public void println( String s, Throwable exception ) {
        if( s != null ) {
            println( s );
        }

        // This header line is written even when the exception is null.
        println( "Exception: " );
        if( exception != null ) {
            if( !writeException2Log( exception ) ) {
                mPrintedSomething = false;
                write2TemporaryLog( exception, false );
            }

            // printStackTrace prints to System.err, which goes to the redirected file once
            // setupConsoleLog has run.
            exception.printStackTrace();
        }
    }

    /**
     * Exception logging.
     */
    public void logln( String s, Throwable exception ) {
        if( s != null ) {
            logln( s );
        }

        logln( "Exception: " );
        if( exception != null ) {
            if( !writeException2Log( exception ) ) {
                mPrintedSomething = false;
                // Buffered as critical, like logln(String).
                write2TemporaryLog( exception, true );
            }

            exception.printStackTrace();
        }
    }

    /**
     * Writes the CLOSE_MESSAGE to the log.
     */
    public void closeLog() {
        try {

            // A log whose launch line was never written gets no close line.
            if( mPrintedSomething ) {
                write2Log( CLOSE_MESSAGE );
                // Writes a single-space line directly to the channel after the close message.
                RemoteServices.writeLog( mLogIdentifier, " " );
                mPrintedSomething = false;
            }

        }
        catch( Exception ex) {
            // Do Nothing
        }
    }

    //-------------------------------------------------------------------------
    // Private
    //-------------------------------------------------------------------------

    private static synchronized void setupConsoleLog( OutputStream stream, String filename )
    {
        // Replacing an existing redirect closes the old file first.
        if( mConsoleLog != null ) {
            mConsoleLog.flush();
            mConsoleLog.close();
        }

        // Inform the user
        System.out.println( "Console output is being diverted to file " + filename );

        // Once both standard streams are replaced, all later console output goes to the given
        // stream, including the echoes in logln and stack traces.
        mConsoleLog = new PrintStream( stream );

        System.setOut( mConsoleLog );
        System.setErr( mConsoleLog );
    }


    private static void startPreLogs( boolean overrideCheckFile ) {
        if( !isPreLogSetup ) {
            // This existence check runs before outStartupLog is opened, so the notice below refers
            // to an earlier run's file.
            boolean fileExists = RemoteServices.existsStartupLog();

            if( fileExists ) {
                System.out.println( "A pre-existing copy of " + RemoteServices.getStartupLogName() + " was found." );
            }

            // A true override forces the redirect even when no file exists; startMainLogs and
            // critical buffering use this as a fallback.
            if( overrideCheckFile || fileExists ) {
                try {
                    setupConsoleLog( RemoteServices.outStartupLog(), RemoteServices.getStartupLogName() );

                    isPreLogSetup = true;
                }
                catch( Exception ex ) {
                    // On failure the flag stays unset, so the next forced call tries again.
                    System.out.println( "Can't open console file <" + RemoteServices.getStartupLogName() + "> because:\n" + ex + "\n" );
                }
            }
        }
    }


    private static void setupCommonLogs() {
    	// Routes the MTL library's default log to OVLogForwarder, so its messages reach this
    	// class's error log.
    	MTLLogManager ovLogManager = MTLLogManager.createLogManager();
    	MTLLog log = new OVLogForwarder();
    	ovLogManager.setDefaultLog(log);
    }
    
    
    private void write2TemporaryLog( Object s, boolean critical ) {
        // Only when the console has not been redirected yet. The echo to System.out then lands in
        // the startup log, if the redirect succeeded.
        if( mConsoleLog == null && critical ) {
            // Try and set up the console log.
            startPreLogs( true );
            System.out.println( s );
        }
    	synchronized( this ) {
    	    mTemporaryMessages.add( s );
    	}
    }

    private boolean writeMessage( String s ) {
        String message = null;

        // The identity field is chosen in order: host user name from the API, then the current
        // user name, then the host name. The result is "<stamp>\t<identity>\t<text>".
        if( Environment.getAPI() != null
                && Environment.getAPI().getHostUserName() != null ) {
            message =  getTimeStamp() + Environment.getAPI().getHostUserName() + '\t' + s;
        }
        else if( Environment.getCurrentUserName() != null ) {
            message =  getTimeStamp() + Environment.getCurrentUserName() + '\t' + s;
        }
        else if( Environment.getHostName() != null ) {
            message =  getTimeStamp() + Environment.getHostName() + '\t' + s;
        }

        if( message != null ) {
            return RemoteServices.writeLog( mLogIdentifier, message );
        }

        // With no identity known yet, nothing is sent and the caller buffers the entry.
        return false;
    }

    private boolean write2Log( String s ) {
        try {
            if( !mPrintedSomething ) {

                // Any exception here or in writing, such as version data not being available yet,
                // is caught below and reported as a failed write.
                LAUNCH_MESSAGE = "LAUNCHED " + OVFeatureManager.getProductName() + " " + Version.getVersionString() + " " + Version.getBuildStageString() + " " + Version.getBuildString() + ", Build Date:" + Version.getReleaseDateString() + ", " + Version.getSpecialMessage();
                CLOSE_MESSAGE = "CLOSED " + OVFeatureManager.getProductName();

                if( mPrintLaunchMessage ) {
                    // The launch line's result is ignored, and the flag is set even if it was not
                    // delivered.
                    writeMessage( LAUNCH_MESSAGE );
                    mPrintedSomething = true;
                }
            }

            return writeMessage( s );
        }
        catch( Exception ex) {
            // Do Nothing
        }

        return false;
    }

    private boolean writeException2Log( Throwable exception ) {
        // Exceptions are not timestamped; the whole Throwable goes to RemoteServices.
        return RemoteServices.writeLogException( mLogIdentifier, exception );
    }

    /**
     * Supplies the identity name and description as an MTLLoggable.
     */
    private static final MTLLoggable OV_LOGGABLE = new MTLLoggable() {
		public String getIDName() {
			return "DranoRa";
		}
		public String getIDDescription() {
			return "DranoRa Client";
		}
	};
    /**
     * Implements every MTLLog overload by sending to the error log. Severity is ignored, and the
     * calling object adds its simple class name as a prefix.
     */
    private static final class OVLogForwarder implements MTLLog {
    	/**
    	 * Prefixed to every forwarded message so library output can be told apart in the error
    	 * log.
    	 */
    	private static final String PREPEND_STAMP = "[MTLLog] ";
    	public void log(String message) {
    		reportError( message );
    	}
    	public void log(Object callingClass, String message) {
    		reportError( callingClass.getClass().getSimpleName() + ": " + message );
    	}
    	public void log(MTLSeverity severity, String message) {
    		reportError( message );
    	}
    	public void log(MTLSeverity severity, Object callingClass, String message) {
    		reportError( callingClass.getClass().getSimpleName() + ": " + message );
    	}
    	public void log(Signature signature, String message) {
    		reportError( signature.getIDName() + "- " + message );
    	}
    	public void log(Signature signature, Object callingClass, String message) {
    		// With a calling object, the signature is not used; the class name and the object's
    		// toString are used instead.
    		reportError( callingClass.getClass().getSimpleName() + "- " + callingClass + ": " + message );
    	}
    	public void log(MTLSeverity severity, Signature signature, String message) {
    		reportError( signature.getIDName() + "- " + message );
    	}
    	public void log(MTLSeverity severity, Signature signature, Object callingClass, String message) {
    		reportError( callingClass.getClass().getSimpleName() + "- " + callingClass + ": " + message );
    	}
    	public void logEx(Throwable ex) {
    		// Passes an empty reason, so the logged line is just the prefix followed by the
    		// exception.
    		reportException( "", ex );
    	}
    	public void logEx(String message, Throwable ex) {
    		reportException( message, ex );
    	}
    	public void logEx(MTLSeverity severity, String message, Throwable ex) {
    		reportException( message, ex );
    	}
    	public void logEx(Signature signature, String message, Throwable ex) {
    		reportException( signature.getIDName() + "- " + message, ex );
    	}
    	public void logEx(MTLSeverity severity, Signature signature, String message, Throwable ex) {
    		reportException( signature.getIDName() + "- " + message, ex );
    	}
    	private void reportError(String message) {
    		Log.reportError( PREPEND_STAMP + message );
    	}
    	private void reportException(String message, Throwable exception) {
    		Log.reportException( PREPEND_STAMP + message, exception );
    	}
    }
    
}
