package com.dranora.util.i18n;

import com.pellarix.os.OS;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.LogManager;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class I18NChecker
{
    //---------------------------------------------------------------------------
    // Constants.

    //============================================================================
    public static final String IGNORE_I18N_TAG = "NOI18N";
    public static final String I18N_KEY_TAG = "I18NKEY";
    public static final String I18N_LEGAL_TAG = "I18NLEGAL";
    public static final String I18N_FILE_TAG = "I18NFILE";
    public static final String I18N_IMAGE_TAG = "I18NIMAGE";
    public static final String I18N_MSRMNT_TAG = "I18NMSRMNT";
    public static final String I18N_TEMPLATE_TAG = "I18NTEMPLATE";

    private static final String[] TAGS_TO_IGNORE =
    {
        IGNORE_I18N_TAG,
        I18N_KEY_TAG,
        I18N_LEGAL_TAG,
        I18N_FILE_TAG,
        I18N_IMAGE_TAG,
        I18N_MSRMNT_TAG,
        I18N_TEMPLATE_TAG,
    };

    //============================================================================
    /*
     * Accepts ".java" files and directories
     */
    protected static final JavaSrcFileFilter SOURCE_FILE_FILTER = new JavaSrcFileFilter();

    //===========================================================================
    /*
     * Matches lines that contain a non-empty quoted string anywhere.
     */
    private static final Pattern hasFixedString = Pattern.compile("\".+\"");
    private static final Pattern hasComment = Pattern.compile("(//|/\\*)");
    private static final Pattern hasCharOrString = Pattern.compile("(\"\"|')"); // "" since hasFixedString only catches non-blank strings

    private static final Pattern hasAnnotation = Pattern.compile("^\\s*@.+?\\)\\s*(?://.*)?$");

    private static final Pattern hasUncommentedString =
    Pattern.compile("\".*\"(?=.*(//|/\\*))");  // An uncommented string, followed by a comment char. It's here that
    // we check for exceptions

    /*
     * Double.parseDouble / Float.parseFloat calls, flagged unless they follow a comment marker
     */
    private static final Pattern hasBadNumberParsing = Pattern.compile("(Double\\.parseDouble|Float\\.parseFloat)\\(");
    private static final Pattern parseIsCommented = Pattern.compile("(//|/\\*).*(Double\\.parseDouble|Float\\.parseFloat)");

    private static final Pattern[] ignoreTags = buildIgnorePatterns(TAGS_TO_IGNORE);

    //---------------------------------------------------------------------------
    // Class Variables.

    //============================================================================
    /*
     * Block comment open and close markers
     */
    private static final Pattern findBlockComment = Pattern.compile("/\\*");
    private static final Pattern findBlockCommentClose = Pattern.compile("\\*/");

    //---------------------------------------------------------------------------
    // Instance Variables.

    //============================================================================
    private static final boolean RECURSE_BY_DEFAULT = true;
    //============================================================================
    /*
     * True if we're in the middle of a multiline comment, and all incoming lines
     * should be skipped until we get to the closing of the comment
     */
    private boolean mInBlockComment = false;
    /*
     * The current file we're reading. Needed for error reporting
     */
    private File mCurrentFile;
    /*
     * A flag to tell us if we should recurse, or parse just the top level
     * Defaults to on
     */
    private final boolean mRecurse;

    private final StringBuilder mErrorReport = new StringBuilder();
    
    //---------------------------------------------------------------------------
    // Constructors.

    //============================================================================
    public I18NChecker()
    {
        this(RECURSE_BY_DEFAULT);
    }

    public I18NChecker(boolean recurse)
    {
        mRecurse = recurse;

        LogManager logMgr = LogManager.getLogManager();
        InputStream in = null;

        // logging.properties is loaded as a class resource
        try
        {
            in = I18NChecker.class.getResourceAsStream("logging.properties");
            logMgr.readConfiguration(in);
        }
        catch (final SecurityException ex)
        {
            System.err.println("Caught SecurityException: " + ex.getLocalizedMessage());
        }
        catch (final IOException ex)
        {
            System.err.println("Caught IOException: " + ex.getLocalizedMessage());
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (final Exception e)
                {
                }
            }
        }
    }

    //---------------------------------------------------------------------------
    // Instance Methods

    /**
     * Open directory and check i18n on .java files
     */
    //============================================================================
    public int checkI18N(File dir)
    {
        int faultCount = 0;

        if (dir.exists())
        {
            if (dir.isDirectory())
            {
                File[] files = getJavaFilesAndDirs(dir);

                for (int i = 0; i < files.length; i++)
                {
                    if (files[i].isDirectory())
                    {
                        if (mRecurse)
                        {
                            faultCount += checkI18N(files[i]);
                        }
                    }
                    else
                    {
                        faultCount += checkFile(files[i]);
                    }
                }
            }
            else
            {
                faultCount += checkFile(dir);
            }
        }
        else
        {
            System.err.println("Could not open " + dir.getName() + ". It does not exist!");
            faultCount = -1;
        }

        return faultCount;
    }

    //============================================================================
    private int checkFile(File dir)
    {
        int faultCount = 0;
        BufferedReader br = null;
        try
        {
            mCurrentFile = dir;
            mInBlockComment = false;

            // open java file
            br = new BufferedReader(new FileReader(dir));
            faultCount += checkI18N(br);
        }
        catch (FileNotFoundException ex)
        {
            System.err.println("Could not open file " + dir.getName());
            System.err.println("Error: " + ex.getLocalizedMessage());
        }
        finally
        {
            if (br != null)
            {
                try
                {
                    br.close();
                }
                catch (final IOException ex1)
                {
                    System.err.println("Could not close file " + dir.getName());
                    System.err.println("Error: " + ex1.getLocalizedMessage());
                }
            }
        }

        return faultCount;
    }

    //---------------------------------------------------------------------------
    // Class Methods

    //============================================================================
    public static void main(String[] args)
    {
        boolean recurse = RECURSE_BY_DEFAULT;
        File startdir = null;
        int i18nErrorCount = 0;

        if (args.length == 0) // do start directory
        {
            startdir = new File(OS.getUserDir());
        }
        else // check command line
        {
            if (args[0].equals("-?") || args[0].equals("-h"))
            {
                System.out.println("Usage: I18NChecker [-norecurse] [<directory to start iterative scan from>]");
                startdir = null;
            }
            else
            {
                if (args[0].startsWith("-")) // passing in a flag?
                {
                    if (args[0].equals("-norecurse"))
                    {
                        recurse = false;
                    }
                }
                startdir = (args.length == 1 && args[0].equals("-norecurse")) ? new File(OS.getUserDir()) : new File(args[args.length - 1]);
            }
        }

        I18NChecker i18nchecker = new I18NChecker(recurse);
        if (startdir != null)
        {
            System.out.println("Scanning " + startdir);
            i18nErrorCount = i18nchecker.checkI18N(startdir);
        }   

        if (i18nErrorCount != 0)
        {
            if (i18nErrorCount < 0)
                System.out.println("Error - File not found?");
            else if (i18nErrorCount == 1)
            {
                System.out.println("\n" + i18nErrorCount + " inconsistency found");
            }
            else
            {
                System.out.println("\n" + i18nErrorCount + " inconsistencies found");
            }
            System.exit(i18nErrorCount);
        }
        else
        {
            System.out.println("No inconsistencies found");
        }
    }

    /**
     * Checks each line read from the source for possible i18n problems.
     * Each offending line is logged and appended to the error report.
     *
     * @param br reader over the source file
     * @return the number of offending lines
     */
    private int checkI18N(BufferedReader br)
    {
        int faultCount = 0;
        int lineNumber = 0;

        String line = null;
        Logger log = null; // don't create it unless you need a log entry
        try
        {
            while ((line = br.readLine()) != null)
            {
                lineNumber++;

                String line2 = removeComments(line);

                if (!basicCheck(line2))
                {
                    faultCount++;
                    if (log == null)
                    {
                        log = Logger.getAnonymousLogger();
                        log.info("File " + mCurrentFile.getPath());
                    }

                    log.info("Line " + lineNumber + ":" + line);
                    mErrorReport.append("\nFile " + mCurrentFile.getPath() + "\nLine " + lineNumber + ":" + line);
                }
            }
        }
        catch (IOException e)
        {
            System.err.println("Caught IOException checking file: " + e.getLocalizedMessage());
        }

        return faultCount;
    }

    //============================================================================
    /**
     * Strips block comments from the line. A block comment that opens and
     * closes on the same line is removed unless it contains the NOI18N tag.
     * A block comment left open marks the following lines as commented; they
     * are blanked until the closing marker, and only the text after it is kept.
     */
    private String removeComments(String line)
    {
        Matcher m;
        if (mInBlockComment)
        {
            m = findBlockCommentClose.matcher(line);
            if (m.find())
            {
                line = line.substring(m.end());
                mInBlockComment = false;
            }
            else
            {
                line = "";
            }
        }
        else
        {
            m = findBlockComment.matcher(line);
            boolean found = m.find();
            while (found && isInLiteralOrLineComment(line, m.start()))
            {
                found = m.find();
            }
            if (found)
            {
                int commentStartIndex = m.start();
                m = findBlockCommentClose.matcher(line);
                if (m.find(commentStartIndex + 2))
                {
                    int commentEndIndex = m.end();
                    String commentText = line.substring(commentStartIndex, commentEndIndex);
                    int test = commentText.indexOf(IGNORE_I18N_TAG);
                    if (test < 0)
                    {
                        String commentlessline = line.substring(0, commentStartIndex) + line.substring(commentEndIndex);
                        line = commentlessline;
                    }
// otherwise the single-line block comment holds a NOI18N tag and is kept,
// so basicCheck() can see the tag.
                }
                else
                {
                    mInBlockComment = true;
                }
            }
        }
        return line;
    }

    //============================================================================
    /**
     * Tells whether the given index falls inside a string or char literal,
     * or after a line comment marker, scanning from the start of the line.
     */
    private static boolean isInLiteralOrLineComment(String line, int index)
    {
        boolean inString = false;
        boolean inChar = false;
        for (int i = 0; i < index; i++)
        {
            char c = line.charAt(i);
            if (inString || inChar)
            {
                if (c == '\\')
                {
                    i++;
                }
                else if ((inString && c == '"') || (inChar && c == '\''))
                {
                    inString = false;
                    inChar = false;
                }
            }
            else if (c == '"')
            {
                inString = true;
            }
            else if (c == '\'')
            {
                inChar = true;
            }
            else if (c == '/' && i + 1 < line.length() && line.charAt(i + 1) == '/')
            {
                return true;
            }
        }
        return inString || inChar;
    }

    //============================================================================
    private boolean basicCheck(String line)
    {
        Matcher m;
        boolean allOK = true;   // we assume the best

        m = hasFixedString.matcher(line);
        if (m.find())
        {
            /*
             * A quoted string on a line without any comment is a fault
             */
            m = hasComment.matcher(line);
            if (!m.find())
            {
                allOK = false;
            }
            else
            {
                /*
                 * A string followed by a comment is a fault unless the comment
                 * carries one of the ignore tags
                 */
                m = hasUncommentedString.matcher(line);
                if (m.find())
                {
                    boolean amToIgnore = false;
                    for (int i = 0; i < ignoreTags.length; i++)
                    {
                        m = ignoreTags[i].matcher(line);
                        if (m.find())
                        {
                            amToIgnore = true;
                            break;
                        }
                    }
                    if (!amToIgnore)
                    {
                        allOK = false;
                    }
                }
            }
            if (!allOK)
            {
                allOK = hasAnnotation.matcher(line).matches();
            }
        }
        else
        {
            // don't have a fixed string on this line, so check for char
            m = hasCharOrString.matcher(line);
            if (!m.find())
            {
                // no literal at all: a tag other than NOI18N on this line is a fault
                for (int i = 1; i < ignoreTags.length; i++)
                {
                    m = ignoreTags[i].matcher(line);
                    if (m.find())
                    {
                        allOK = false;
                    }
                }
            }
        }

        if (allOK)
        {
            // Double.parseDouble / Float.parseFloat calls are faults unless commented out
            m = hasBadNumberParsing.matcher(line);
            if (m.find())
            {
                m = parseIsCommented.matcher(line);
                if (!m.find()) allOK = false;
            }
        }
        return allOK;
    }

    /**
     * Utility method to return listing of directories and .java files
     *
     * @param workingDir - directory from which to collect .java files and
     * directories
     */
    //============================================================================
    private File[] getJavaFilesAndDirs(File workingDir)
    {
        File[] setOfFiles = null;
        if (workingDir != null && workingDir.exists() && workingDir.isDirectory())
        {
            setOfFiles = workingDir.listFiles(SOURCE_FILE_FILTER);
            if (setOfFiles == null)
            {
                setOfFiles = new File[0];
            }
        }
        else
        {
            setOfFiles = new File[0];
        }
        return setOfFiles;
    }

    //---------------------------------------------------------------------------
    // Utilities

    /**
     * Builds one pattern per tag, matching the tag placed after a
     * comment marker.
     */
    //============================================================================
    private static Pattern[] buildIgnorePatterns(String[] tagsToIgnore)
    {
        Pattern[] ignorePatterns = new Pattern[tagsToIgnore.length];
        for (int i = 0; i < tagsToIgnore.length; i++)
        {
            ignorePatterns[i] = Pattern.compile("(//|/\\*)\\s*" + tagsToIgnore[i]);
        }
        return ignorePatterns;
    }

    static class JavaSrcFileFilter implements FilenameFilter
    {

        private JavaSrcFileFilter()
        {
        }

        public boolean accept(File file, String name)
        {
            boolean accept = false;
            if (name.endsWith(".java"))
            {
                accept = true;
            }
            else if (new File(file, name).isDirectory())
            {
                accept = true;
            }
            return accept;
        }
    }

    /**
     * @return the accumulated error report
     */
    public String getErrors()
    {
        return mErrorReport.toString();
    }
}
