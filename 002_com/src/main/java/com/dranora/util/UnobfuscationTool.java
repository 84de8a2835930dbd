package com.dranora.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * This class reads Dasho Pro's log to identify which classes had been obfuscated
 */
public class UnobfuscationTool {
    /**
     * Filename for Dasho Pro's log
     */
    private static final String DASHOPRO_LOG = "DashoPro.log";

    /**
     * Flag letter for the folder holding the log. It follows a leading "-" or "/" and is matched
     * ignoring case, so "-o", "/o" and "-O" are all the same.
     */
    private static final String OBFUSCATION_STRING = "o";

    /**
     * Flag letter for the logs folder, matched the same way.
     */
    private static final String LOGS_STRING = "l";
    /**
     * List of warnings found
     */
    private static StringBuffer mWarningsLog = new StringBuffer();
    /**
     * List of errors found
     */
    private static StringBuffer mErrorLog = new StringBuffer();

    /**
     * Maps the text inside the parentheses of each accepted log line to the text before it. Keys
     * and values are Strings. A repeated key keeps the last line.
     */
    private TreeMap mDashoPro = new TreeMap();

    /**
     * folder to read from
     */
    private String mObfuscationPath = null;

    /**
     * logs folder to write to
     */
    private String mLogsPath = null;

    // ----------------------------------------------------------------------------------------
    // Constructors
    // ----------------------------------------------------------------------------------------
    /**
     * Create a new object
     *
     * @param obfuscationPath the path of the folder where the obfuscated classes are:  DashoPro.log is in this directory
     */
    public UnobfuscationTool(String obfuscationPath, String logsPath) {
        // Neither path is checked here. main passes "" for an omitted flag, never null.
        this.mObfuscationPath = obfuscationPath;
        this.mLogsPath = logsPath;
    }

    // ----------------------------------------------------------------------------------------
    // Main
    // ----------------------------------------------------------------------------------------
    /**
     * Run this object as invoked from the command line.
     *
     * @param args Command line arguments:
     *             <pre>
     *             -/o &lt;obfuscation_folder&gt; - folder to read classes from
     *             -/l &lt;logs_folder&gt; - folder to write results to
     *             </pre>
     */
    public static void main(String[] args) {
        // A flag arms one of these, and the next non-flag argument becomes that path and disarms
        // it. A value with no armed flag is ignored.
        boolean obfuscationFolderToFollow = false;
        boolean logsFolderToFollow = false;
        String obfuscationPath = "";
        String logsPath = "";
        StringBuffer pathSB = null;

        // Loop through the arguments
        for (int i = 0; i < args.length; i++) {
            // If we need a path, it must not start with a - (nor a / where / isn't the separator)
            if (args[i].startsWith("-") || (args[i].startsWith("/") && File.separatorChar != '/')) {
                // Ok we got something good, reset all flags
                obfuscationFolderToFollow = false;
                logsFolderToFollow = false;

                // The first character is dropped whatever it is. An unknown flag just leaves both
                // disarmed.
                String flagArg = args[i].substring(1); // Ignore the first character

                if (flagArg.equalsIgnoreCase(OBFUSCATION_STRING)) {
                    // Setting the obfuscation folder on next iteration
                    obfuscationFolderToFollow = true;
                } else if (flagArg.equalsIgnoreCase(LOGS_STRING)) {
                    // Setting the log folder on next iteration
                    logsFolderToFollow = true;
                }
            } else { // Do what needs to be done - set paths

                if (obfuscationFolderToFollow) {
                    obfuscationFolderToFollow = false;
                    pathSB = new StringBuffer(args[i]);
                    // Paths always end in the platform separator, so "C:\build" becomes "C:\build\". On
                    // Windows an argument starting with "/" is read as a flag, so a path cannot
                    // begin with "/" there.
                    if (!args[i].endsWith(File.separator)) {
                        pathSB.append(File.separator);
                    }
                    obfuscationPath = pathSB.toString();
                } else if (logsFolderToFollow) {
                    logsFolderToFollow = false;
                    pathSB = new StringBuffer(args[i]);
                    if (!args[i].endsWith(File.separator)) {
                        pathSB.append(File.separator);
                    }
                    logsPath = pathSB.toString();
                }
            }
        }

        // An omitted path stays "". The log path is then just a separator followed by the file
        // name.
        UnobfuscationTool obfuscation = new UnobfuscationTool(obfuscationPath, logsPath);
        // Exit status is -1 when errors were logged and 0 otherwise.
        if (!obfuscation.translate()) {
            System.exit(-1); // Error
        } else {
            System.exit(0); // OK
        }
    }

    /**
     * Translate the contents of the specified folder
     *
     * @return true if no errors were found during the translation otherwise false
     */
    public boolean translate() {
        boolean ok = true;

        // --- MAIN ROUTINE

        if ((mObfuscationPath != null) || (mLogsPath != null)) {
            // Save the contents of the Dasho Pro log in a TreeMap
            readFile(mObfuscationPath + File.separator + DASHOPRO_LOG, mDashoPro);

            // Print each obfuscated class with the text preceding it in the log
            if (mDashoPro != null) {
                // Lines print in key order, because the TreeMap sorts by the parenthesised text.
                Iterator dp_iter = mDashoPro.entrySet().iterator();
                while (dp_iter.hasNext()) {
                    Map.Entry mapEntry = (Map.Entry) dp_iter.next();
                    String classString = (String) mapEntry.getKey();
                    String packageString = (String) mapEntry.getValue();
                    System.out.println(classString + ": " + packageString);
                }
            }
        }

        // Output any warnings/errors to the Console
        if (mErrorLog.length() > 0) {
            // Only errors fail the run. Warnings are printed only alongside errors.
            ok = false;
            System.out.println("UnobfuscationTool: FAILED");
            System.out.println("# Errors");
            System.out.println(mErrorLog.toString());
            System.out.println("# Warnings");
            System.out.println(mWarningsLog.toString());
        }

        // --- END OF MAIN ROUTINE
        return (ok);
    }

    // ----------------------------------------------------------------------------------------
    // Private Methods
    // ----------------------------------------------------------------------------------------
    /**
     * Add to the error log.
     *
     * @param error Log message to add
     */
    private static void addError(String error) {
        // Both logs are static and never cleared. One recorded error makes every later translate()
        // in the same JVM report failure.
        mErrorLog.append(error);
        mErrorLog.append('\n');
    }

    /**
     * Add to the warnings log.
     *
     * @param error Warning message to add
     */
    private static void addWarning(String error) {
        mWarningsLog.append(error);
        mWarningsLog.append('\n');
    }

    /**
     * Reads a text file and return a list in an already initialised list
     *
     * @param file filename
     * @param list the list that acts as a destination for the data found in the text file
     */
    private void readFile(String file, TreeMap list) {
        // A missing file is skipped silently, adding no entries and no error, so translate() still
        // succeeds.
        boolean startedProcessing = false;
        boolean stopProcessing = false;

        if (list != null) {
            File redirector = new File(file);
            if (redirector.exists()) {
                // An IOException while reading is recorded as an error, which makes translate()
                // return false.
                try {
                    String line = "";
                    // Open the repository in the file system
                    BufferedReader reader = new BufferedReader(new FileReader(file));
                    try {
                        // Lines before the first line ending in ")" are ignored. After that, the
                        // first non-comment line not ending in ")" ends the scan. For example,
                        // Abstract class "ACu" java class (acu/ACu) stores key "acu/ACu" with
                        // value Abstract class "ACu" java class.
                        while (((line = reader.readLine()) != null) && (stopProcessing != true)) {
                            // Accepted lines look like
                            // Abstract class "ACu" java class (acu/ACu)
                            // Processing stops at the first other line after such lines

                            // Skip all comments
                            // NOTE: Dasho comments start with # or \\
                            if (!line.startsWith("#") && !line.startsWith("\\\\")) {
                                // Lines starting with "#" or two backslashes are skipped
                                // everywhere, including inside the block.
                                if (line.endsWith(")")) {
                                    String packageString = "";
                                    String classString = "";

                                    startedProcessing = true;
                                    int classStart = line.lastIndexOf("(");
                                    int classEnd = line.lastIndexOf(")");
                                    // A line ending in ")" with no "(" still starts the block but
                                    // adds nothing.
                                    if (classStart != -1) {
                                        classString = line.substring(classStart + 1, classEnd);
                                        packageString = line.substring(0, classStart).trim();
                                        list.put(classString, packageString);
                                    }
                                } else {
                                    if (startedProcessing) {
                                        stopProcessing = true;
                                        break;
                                    }
                                }
                            }
                        }
                    } finally {
                        // Cleanup
                        if (reader != null) {
                            // Close errors are swallowed so they cannot replace the outcome of the
                            // read.
                            try {
                                reader.close();
                                reader = null;
                            } catch (IOException e1) {
                                reader = null;
                            }
                        }
                    }
                } catch (IOException e) {
                    // Unlikely because existence of source file has already been checked
                    addError("ObfuscationTool.readFile() " +
                     "Reading " + file + " didn't work: " + e);
                }
            }
        }
    }

    /**
     * Write a text file
     *
     * @param file pathname
     */
    private boolean writeFile(String file) {
        // Not yet implemented
        boolean writtenOK = false;

        return (writtenOK);
    }

    /**
     * Takes a folder and generates a Treeset containing path
     * on the files it finds in the folder and all of its subfolders
     */
    private TreeSet getFileList(File folder) {
        // Passing -1 for both levels turns off the depth counter, so every subfolder is searched.
        return (getFileList(folder, null, null, -1, -1));
    }

    /**
     * Takes a folder and generates a Treeset containing path
     * on the files it finds in the folder and all of its subfolders
     */
    private TreeSet getFileList(File folder, String contains) {
        return (getFileList(folder, contains, null, -1, -1));
    }

    /**
     * Takes a folder and generates a Treeset containing path
     * on the files it finds in the folder and all of its subfolders
     */
    private TreeSet getFileList(File currentFolder, String contains, TreeSet treeset, int subFolderLevel, int currentLevel) {
        // Depth rule: starting at level 0 with limit 1 scans the given folder and its direct
        // subfolders, but nothing deeper. A folder past the limit is handled as a file instead.
        boolean containsString;
        boolean isTestClass;
        int extPos;

        if (treeset == null) {
            treeset = new TreeSet();
        }

        // Recursion level counter
        if (currentLevel != -1) {
            currentLevel++;
        }

        // An existing path must be a directory, because listFiles gives null for a plain file.
        if (currentFolder != null && currentFolder.exists()) {
            // Processing current folder
            File[] fileList = currentFolder.listFiles();

            for (int i = 0; i < fileList.length; i++) {
                // Recursively loop for each subfolder up to subFolderLevel levels deep
                if ((subFolderLevel >= currentLevel) && fileList[i].isDirectory()) {
                    treeset = getFileList(fileList[i], contains, treeset, subFolderLevel, currentLevel);
                } else {
                    // Check that this is not a JUnit class
                    isTestClass = (fileList[i].getName().indexOf("Test") != -1);
                    containsString = true;

                    if (contains != null) {
                        containsString = (fileList[i].getName().indexOf(contains) != -1);
                    }

                    // A file is kept only if its name has no "Test" (case-sensitive, so
                    // "MyTestHelper.class" is dropped), contains the filter when one is given, and
                    // its path contains ".class". The path is cut at the first ".class", so
                    // "C:\out\a\B.class" becomes "C:\out\a\B".
                    extPos = fileList[i].getPath().indexOf(".class");
                    if (containsString && !isTestClass && (extPos != -1)) {
                        // java class file found at current level: perform task at hand
                        // Truncate the pathname
                        String path = fileList[i].getPath().substring(0, extPos);
                        // The TreeSet drops duplicates and keeps the paths sorted.
                        treeset.add(path);
                    }
                }
            }
        }

        return (treeset);
    }
}
