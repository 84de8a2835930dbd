/*
 * Estimates translation workload by counting the words inside double-quoted string literals of
 * Java sources. countWordsInFileObject walks a directory tree through getJavaFilesAndDirs. It
 * reads each .java file into one string, leaving out trace and line-comment lines, and sums the
 * whitespace-separated words of every quoted string. mStringCount keeps a running total of strings
 * across all calls on one instance. main scans the given directory, or the user directory when
 * none is given, and prints both totals.
 */
package com.dranora.util.i18n;

import com.pellarix.os.OS;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class I18nEstimator
{
    /**
     * Group 1 is the text between a quote and the next quote character, so quotes are paired
     * strictly left to right through the whole file text.
     */
    private static final Pattern QUOTEDSTRING = Pattern.compile("\"([^\"]*?)\"");
    private int mStringCount;

    public int countWordsInFileObject(File dir)
    {
        int words = 0;
        // A path that does not exist adds nothing, and a path that is not a directory is counted
        // as a Java file whatever its name.
        if (dir.exists())
        {
            if (dir.isDirectory())
            {
                File[] files = getJavaFilesAndDirs(dir);
                for (int i = 0; i < files.length; i++)
                {
                    if (files[i].isDirectory())
                    {
                        // Directories are always descended into; there is no recurse option here.
                        words += countWordsInFileObject(files[i]);
                    }
                    else
                    {
                        words += countWordsInJavaFile(files[i]);
                    }
                }
            }
            else
            {
                words += countWordsInJavaFile(dir);
            }
        }
        return words;
    }

    private int countWordsInJavaFile(File file)
    {
        int words = 0;

        String buffer = readFileToBuffer(file);
        Matcher m = QUOTEDSTRING.matcher(buffer);
        while (m.find())
        {
            mStringCount++;
            // For example, the literal " Save file " trims to "Save file" and adds 2 words, while
            // "" adds 0 words but still raises mStringCount.
            words += getWordCount(m.group(1).trim());
        }

        return words;
    }

    private String readFileToBuffer(File f)
    {
        BufferedReader reader = null;
        // The file length in bytes is only an initial capacity. Lines are appended with no
        // separator, so quote pairing can carry over from one line to the next.
        StringBuffer sb = new StringBuffer((int) f.length());

        String content = "";
        try
        {
            reader = new BufferedReader(new FileReader(f));
            String line = null;
            while ((line = reader.readLine()) != null)
            {
                // A line containing "println" anywhere, or starting with "//", is dropped before
                // matching; block comments and trailing comments stay in.
                if (line.indexOf("println") < 0 // skip lines with trace output
                    && !line.trim().startsWith("//")) 
                {
                	sb.append(line);
                }
            }
        }
        catch (Exception e)
        {
            // After a read error, the text gathered so far is still returned and counted.
            System.err.println("Error reading file: " + e.getLocalizedMessage());
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (Exception e)
                {
                    System.err.println("Error closing file: " + e.getLocalizedMessage());
                }
            }
        }

        return sb.toString();
    }

    /**
     * Utility method to return listing of directories and .java files
     *
     * @param workingDir - directory from which to collect .java files and
     * directories
     */
    //============================================================================
    public File[] getJavaFilesAndDirs(File workingDir)
    {
        File[] setOfFiles = null;
        if (workingDir != null && workingDir.exists() && workingDir.isDirectory())
        {
            // Uses I18NChecker's filter, which accepts .java names and directories; listFiles
            // gives null on an I/O error, which becomes an empty array below.
            setOfFiles = workingDir.listFiles(I18NChecker.SOURCE_FILE_FILTER);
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

    public int getWordCount(String s)
    {
        int numWords = 0;

        if (s != null && s.length() > 0)
        {
            // Splits on runs of whitespace, so "a  b\tc" gives 3 words.
            String[] result = s.split("\\s+");

            numWords = result.length;
        }
        return numWords;
    }

    public int getStringCount()
    {
        return mStringCount;
    }

    public static void main(String[] args)
    {
        File startdir = null;
        I18nEstimator i18ncounter = new I18nEstimator();
        int totalWords = 0;

        if (args.length == 0) // do start directory
        {
            startdir = new File(OS.getUserDir());
        }
        else // check command line
        {
            if (args[0].equals("?") || args[0].equals("-h"))
            {
                System.out.println("Usage: I18nEstimator [<directory to start iterative scan from>]");
            }
            else
            {
                // Only args[0] is used. "?" or "-h" prints usage and leaves startdir null, so both
                // totals print as 0.
                startdir = new File(args[0]);
            }
        }

        if (startdir != null && startdir.exists())
        {
            System.out.println("Scanning " + startdir);
            totalWords = i18ncounter.countWordsInFileObject(startdir);
        }

        System.out.println("Word count: " + totalWords);
        System.out.println("StringCount: " + i18ncounter.getStringCount());
    }
}
