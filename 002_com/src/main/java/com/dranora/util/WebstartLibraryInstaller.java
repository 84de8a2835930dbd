/*
 * Runs as a Java Web Start extension installer that copies native libraries into the running JRE's
 * bin folder and jar files into its lib/ext folder. main looks up the ExtensionInstallerService
 * into a static field first, because the constructor's setup already writes the heading and status
 * through it. run reads comma-separated file names from two system properties, downloads each from
 * the application's code base and reports progress through the same service. main then hands the
 * overall result back with installSucceeded or installFailed.
 */
package com.dranora.util;

import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.ortho.remoteservices.RemoteURLConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.jnlp.BasicService;
import javax.jnlp.ExtensionInstallerService;
import javax.jnlp.ServiceManager;

public class WebstartLibraryInstaller {
  /**
   * Static so that main, which reports the result, and the instance methods share the one service
   * looked up in main.
   */
  private static ExtensionInstallerService mInstallerService;
  private BasicService mBasicService;
  private static boolean mDebug = false;
  
  public WebstartLibraryInstaller() throws Exception {
    super();  

    try {
      installerSetup();
    }
    catch (Exception ex) {
      ex.printStackTrace();
      throw ex;
    }        
  }  

  /**
   * main
   * @param args String[]
   */
  public static final void main(String[] args) {
      // See if debugging
      mDebug = "true".equals(System.setProperty("debug", ""));
    
    // Stays false if any step throws, so the failure branch also covers lookup and setup errors.
    boolean passed = false;
    try {
      mInstallerService = (ExtensionInstallerService)
          ServiceManager.lookup("javax.jnlp.ExtensionInstallerService");
      
      WebstartLibraryInstaller installer = new WebstartLibraryInstaller();
      passed = installer.run();          
    }
    catch (Throwable t) {
      System.out.println("ERROR:" + t.getMessage());
      t.printStackTrace();
    }

    if (passed) {
        if (mDebug)  OVDialogFactory.showMessage(null, "InstallerService PASSED", "Webstart Library Installer", OVDialogType.ERROR);
        // The false argument tells Web Start that no reboot is needed.
        mInstallerService.installSucceeded(false);
      }
      else {
        if (mDebug)  OVDialogFactory.showMessage(null, "InstallerService FAILED", "Webstart Library Installer", OVDialogType.ERROR);
        mInstallerService.installFailed();
      }
  }  
  
    /**
     * Setup
     * @throws Exception
     */
  public void installerSetup() throws Exception {
    mBasicService = (BasicService)ServiceManager.lookup(
        "javax.jnlp.BasicService");
     // Needs mInstallerService already set by main, since this runs from the constructor.
     mInstallerService.setHeading("Installing Webstart Local Libraries");
     mInstallerService.setStatus("Installing Webstart Local Libraries");
  } 

    /**
     * Main Installation process
     * @return true if all libraries were installed
     * @throws Exception
     */
  public boolean run() throws Exception {
    boolean installed = true;
    
    URL jreURL = null;    
    try {
      jreURL = new URL("http://java.sun.com/products/autodl/j2se");
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }    
    String version = System.getProperty("java.version");
    String jrePath = mInstallerService.getInstalledJRE(jreURL, version);
    // Takes two parent steps up from the returned path to reach the JRE root, so a path such as
    // "/opt/jre/bin/java" gives "/opt/jre".
    File javaFile = new File(jrePath);
    File javaLibraries = javaFile.getParentFile();
    String jreRoot = javaLibraries.getParent();          
    printDebug("java: " + version + ", " + jrePath);

    // System.setProperty returns the earlier value and leaves the property empty; a null result
    // means it was never set, and that list is skipped.
    String dllProperty = System.setProperty("install.dll", "");
    String jarProperty = System.setProperty("install.jar", "");

    // Install DLL libraries
    String[] dllLibraries;
    printDebug("install.dll: " + dllProperty);
    if (dllProperty != null) {
      dllLibraries = dllProperty.split(",");
      for (int i = 0; i < dllLibraries.length; i++) {
        boolean fileInstalled = installFile(dllLibraries[i], mBasicService.getCodeBase().toExternalForm(), jreRoot + "/bin");
        printDebug("dllLibraries: " + dllLibraries[i] + " - " + fileInstalled);
        // installFile runs before the && is evaluated, so every file is attempted even after a
        // failure, and one failure makes the whole run false.
        installed = installed && fileInstalled;
      }
    }
    
    // Install JAR libraries
    String[] jarLibraries;
    printDebug("install.jar: " + jarProperty);
    if (jarProperty != null) {
      jarLibraries = jarProperty.split(",");
      for (int i = 0; i < jarLibraries.length; i++) {
        // Jars come from the Lib folder under the code base and go to lib/ext, whereas DLLs come
        // straight from the code base and go to bin.
        boolean fileInstalled = installFile(jarLibraries[i], mBasicService.getCodeBase() + "/Lib/", jreRoot + "/lib/ext");
        printDebug("jarLibraries: " + jarLibraries[i] + " - " + fileInstalled);
        installed = installed && fileInstalled;
      }
    }  
    
    return installed;
  }
  
  private static void printDebug(String message) {
      if (mDebug)  System.out.println(message);
  }  
  
  /**
   * Install the file from one location to another
   * @param filename
   * @param fromPath
   * @param toPath
   * @return true if the file was installed
   * @throws Exception
   */
  private boolean installFile(String filename, String fromPath,
      String toPath) throws Exception {
    boolean installed = false;

    printDebug("insatlling: " + filename + ", " + fromPath +" to " + toPath);
    InputStream is = null;
    FileOutputStream fos = null;

    File toFolder = new File(toPath);
    if (!toFolder.exists()) {
      toFolder.mkdirs();
    }
    File toFile = new File(toFolder, filename);

    try {
      fos = new FileOutputStream(toFile);
      URL fromURL = new URL(fromPath + filename);

        RemoteURLConnection jarConn = new RemoteURLConnection(fromURL);
      int len = jarConn.getContentLength();
      // Sizes the read buffer to about a hundredth of the file so progress moves in roughly
      // one-percent steps; 250000 bytes gives 2500-byte reads.
      int chunkSize = len / 100;
      // small files would otherwise get an empty buffer and never finish reading
      if (chunkSize == 0) {
        chunkSize = Math.max(len, 1);
      }
      is = jarConn.getInputStream();      

      int read = 0;
      byte[] data = new byte[chunkSize];
      try {
        int tot = 0;
        while ( (read = is.read(data, 0, data.length)) != -1) {
          fos.write(data, 0, read);
          tot += read;
          // Widens to long before multiplying so tot * 100 cannot overflow int for files over
          // about 21 MB.
          mInstallerService.updateProgress((int) ((long) tot * 100 / len));
        }
      }
      finally {
        try {
          is.close();
        }
        catch (IOException e) {
          // ignore
        }
      }

      printDebug(" INSTALLED!");
      installed = true;
    }
    catch (Exception ex) {      
      // Any failure, such as a bad URL or a dropped connection, ends as a false result rather than
      // a thrown exception, so run goes on to the next file.
      printDebug(" NOT INSTALLED!\n > Exception: " + ex.getMessage());
    }
    finally {
      if (fos != null) {
        try {
          fos.close();
        }
        catch (IOException ex) {
          // ignore
        }
      }
    }
    
    return installed;
  }  

} // end of class WebstartLibraryInstaller
