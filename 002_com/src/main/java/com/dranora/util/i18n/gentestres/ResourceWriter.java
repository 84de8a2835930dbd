/*
 * Stores each Resource as a file at root/package/name, creating missing directories first. Write
 * and close errors are printed to standard error and not rethrown, so one failed resource does not
 * stop the others.
 */
package com.dranora.util.i18n.gentestres;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ResourceWriter {
    // Members
    File mRootDir;
    // Interface
    public ResourceWriter(File rootDir) {
        //TODO: Check if file exists
        setRootDir(rootDir);
    }
    
    public ResourceWriter(String rootPath) {
        //TODO: Check if file exists
        setRootDir(new File(rootPath));
    }
    
    public void writeResource(Resource res) {
        writeResourceToFile(res, getTargetFile(res));
    }

    // Support
    private void writeResourceToFile(Resource res, File targetFile) {
        // The OutputStream to write to
        OutputStream os = null;

        // Ensure output direcories has been created
        targetFile.getParentFile().mkdirs();

        // Write Resource to file
        try {
            // FileOutputStream replaces any existing file at this path.
            os = new FileOutputStream(targetFile);
            res.store(os);
        } catch (FileNotFoundException ex) {
            System.err.println("Problem finding file. "+ex.getMessage());
            ex.printStackTrace();
        } catch (IOException ex) {
            System.err.println(ex.getMessage());
            ex.printStackTrace();
        } finally {
            // Close stream
            if (os != null) {
                // The stream is closed in the finally block, so it is released even when store
                // fails.
                try {
                    os.close();
                } catch (IOException ex) {
                    System.err.println("Problem closing output stream. "+ex.getMessage());
                    ex.printStackTrace();
                }
            }
        }
    }
    
    private File getTargetFile(Resource res) {
        // With root "test", package "/com/foo" and name "X_TEST.properties", the file is
        // test/com/foo/X_TEST.properties.
        return new File(new File(mRootDir, res.getPackage()), res.getName());
    }
    
    private void setRootDir(File rootDir) {
        // A path that does not exist is not a file, so it is kept as the root directory.
        if (rootDir.isFile()) {
            mRootDir = rootDir.getParentFile();
        } else {
            mRootDir = rootDir;
        }
    }
}
