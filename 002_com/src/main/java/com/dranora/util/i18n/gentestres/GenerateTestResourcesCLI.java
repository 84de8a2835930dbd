/*
 * Walks the source tree under a fixed root, turns each file named like "…Bundle.properties" into a
 * Resource that carries its package directory, and fills mResources with them. main then passes
 * that collection to MakeTestResources for conversion and hands each converted Resource to a
 * ResourceWriter rooted at the test directory. The walk must finish before conversion starts,
 * because conversion reads mResources only once.
 */
package com.dranora.util.i18n.gentestres;

import java.io.File;
import java.io.FilenameFilter;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class GenerateTestResourcesCLI {
    // Members
    private String mRootDir, mTestDir, mSrcDir;
    private FilenameFilter filter = new PropertyFilenameFilter();
    private Collection mResources;

    // Interface
    public GenerateTestResourcesCLI() {
        //TODO: Get root dir from command line
        mRootDir = "D:/DEV/OV/";
        // Both paths end in "/" only because mRootDir does, so plain concatenation yields valid
        // directories.
        mTestDir = mRootDir+"test/";
        mSrcDir = mRootDir+"src/";
        mResources = new ArrayList();
    }
    
    // Executor
    public static void main(String[] args) {
        // The instance exists only to hold the directories and the collection that visitAllFiles
        // fills.
        GenerateTestResourcesCLI gtr = new GenerateTestResourcesCLI();

        // Find and process resource files
        gtr.visitAllFiles(new File(gtr.mSrcDir));
        
        // Make test resources
        Collection modifiedResources = MakeTestResources.getInstance().convertResources(gtr.mResources);
        
        // Write resources to test directory
        ResourceWriter writer = new ResourceWriter(gtr.mTestDir);
        Iterator itr = modifiedResources.iterator();
        while (itr.hasNext()) {
            Resource r = (Resource) itr.next();
            writer.writeResource(r);
        }
    }
    
    // Support
    private void visitAllFiles(File dir) {
        // A non-directory, including a start path that is a plain file, goes straight to process.
        if (dir.isDirectory()) {
            String[] children = dir.list(filter);
            for (int i=0; i<children.length; i++) {
                // Recursive call
                visitAllFiles(new File(dir, children[i]));
            }
        } else {
            process(dir);
        }
    }

    private void process(File dir) {
        // Other files the walk reaches are ignored; for example, "MessagesBundle.properties" is
        // kept and "Messages.properties" is not.
        if (dir.getName().endsWith("Bundle.properties")) {
            // Cutting the root's length off the parent's absolute path keeps the leading
            // separator: with root /x/src and parent /x/src/com/foo, the package is "/com/foo".
            String pkg = dir.getParentFile().getAbsolutePath();
            // The remainder after the absolute source root is the package directory.
            pkg = pkg.substring(new File(mSrcDir).getAbsolutePath().length(), pkg.length());
            try {
                // A file that cannot become a URL is reported and skipped, and the walk goes on.
                mResources.add(new Resource(dir.toURL(), pkg));
            } catch (MalformedURLException ex) {
                System.out.println("Could not convert file to URL. "+ex.getMessage());
                ex.printStackTrace();
            }
        }
    }

    // Inner classes
    private static class PropertyFilenameFilter implements FilenameFilter {
        public boolean accept(File file, String name) {
            return (file.isDirectory() || (name.endsWith(".properties")));
        }
    }
}
