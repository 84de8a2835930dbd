package com.pellarix.buildidentification;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Finds the build identifications of the modules on the class path. A module
 * identifies its build by a class whose name ends with "BuildIdentification"
 * and which has the static methods getBuildNumber() and getBuildDate(),
 * both returning a String.
 */
public final class BuildIdentificationAccess
{
    private static final String CLASS_SUFFIX = "BuildIdentification.class";

    /**
     * The build of one module
     */
    public static final class BuildIdentification
    {
        private final String mName;
        private final Version mBuildNumber;
        private final String mBuildDate;

        BuildIdentification(String name, Version buildNumber, String buildDate)
        {
            mName = name;
            mBuildNumber = buildNumber;
            mBuildDate = buildDate;
        }

        /**
         * @return the simple name of the module's build identification class
         */
        public String getName()
        {
            return mName;
        }

        /**
         * @return the build number as a version, or null if it is not a version number
         */
        public Version getBuildNumber()
        {
            return mBuildNumber;
        }

        public String getBuildDate()
        {
            return mBuildDate;
        }
    }

    /**
     * Thrown when the class path cannot be searched
     */
    public static class BuildIdentificationAccessException extends Exception
    {
        private static final long serialVersionUID = 1L;

        public BuildIdentificationAccessException(String message, Throwable cause)
        {
            super(message, cause);
        }
    }

    // ---- Init ----------------------------------------------

    private BuildIdentificationAccess()
    {
    }

    // ---- Methods -------------------------------------------

    /**
     * @return the builds of all modules on the class path, in class path order
     * @throws BuildIdentificationAccessException if a class path entry cannot be read
     */
    public static Collection<BuildIdentification> getAvailableBuilds() throws BuildIdentificationAccessException
    {
        List<String> classNames = new ArrayList<String>();
        String classPath = System.getProperty("java.class.path", "");
        for (String entry : classPath.split(File.pathSeparator))
        {
            File file = new File(entry);
            try
            {
                if (file.isDirectory())
                {
                    findInFolder(file, "", classNames);
                }
                else if (file.isFile())
                {
                    findInJar(file, classNames);
                }
            }
            catch (IOException ex)
            {
                throw new BuildIdentificationAccessException("Unable to read " + entry, ex);
            }
        }

        List<BuildIdentification> builds = new ArrayList<BuildIdentification>();
        for (String className : classNames)
        {
            BuildIdentification build = readBuild(className);
            if (build != null)
            {
                builds.add(build);
            }
        }
        return builds;
    }

    // ---- Private Methods -----------------------------------

    private static void findInFolder(File folder, String packagePrefix, List<String> classNames)
    {
        File[] files = folder.listFiles();
        if (files != null)
        {
            for (File file : files)
            {
                if (file.isDirectory())
                {
                    findInFolder(file, packagePrefix + file.getName() + ".", classNames);
                }
                else if (isCandidate(file.getName()))
                {
                    String name = file.getName();
                    classNames.add(packagePrefix + name.substring(0, name.length() - ".class".length()));
                }
            }
        }
    }

    private static void findInJar(File jar, List<String> classNames) throws IOException
    {
        ZipFile zip = new ZipFile(jar);
        try
        {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements())
            {
                String name = entries.nextElement().getName();
                if (isCandidate(name.substring(name.lastIndexOf('/') + 1)))
                {
                    classNames.add(name.substring(0, name.length() - ".class".length()).replace('/', '.'));
                }
            }
        }
        finally
        {
            zip.close();
        }
    }

    private static boolean isCandidate(String fileName)
    {
        return fileName.endsWith(CLASS_SUFFIX) && fileName.indexOf('$') < 0;
    }

    /**
     * @return the build of the class, or null if it is no build identification class
     */
    private static BuildIdentification readBuild(String className)
    {
        try
        {
            Class<?> buildClass = Class.forName(className, false, BuildIdentificationAccess.class.getClassLoader());
            Method buildNumberMethod = buildClass.getMethod("getBuildNumber");
            Method buildDateMethod = buildClass.getMethod("getBuildDate");
            String buildNumber = String.valueOf(buildNumberMethod.invoke(null));
            String buildDate = String.valueOf(buildDateMethod.invoke(null));
            Version version = null;
            try
            {
                version = VersionUtils.parseVersion(buildNumber);
            }
            catch (VersionUtils.VersionFormatException ex)
            {
                // not a version number, shown as unknown
            }
            return new BuildIdentification(buildClass.getSimpleName(), version, buildDate);
        }
        catch (Exception ex)
        {
            return null;
        }
        catch (LinkageError ex)
        {
            return null;
        }
    }
}
