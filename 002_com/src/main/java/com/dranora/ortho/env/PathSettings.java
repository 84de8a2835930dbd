/*
 * Keeps the application's folder locations in two kinds of state. Process-wide static paths
 * (templates, server upload, help, logs) are derived from the directory returned by
 * getHomeDirectory and filled lazily through setPermanentPaths. Per-instance URLs for X-rays,
 * DICOM import, data dump and output start from Arguments values or folders under that directory
 * and can be replaced through setters that resolve a folder via RemoteServices. writeObject saves
 * only the instance URLs in a versioned layout; readObject reads versions 1 to 3 back and then
 * recomputes the static paths.
 */
package com.dranora.ortho.env;

import com.pellarix.os.OS;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.RemoteServices;
import com.dranora.ortho.remoteservices.file.RemoteServiceUtilFile;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Settings for file structure/locations
 */
public class PathSettings extends SettingsSet {

  static final long serialVersionUID = -7494460775603011053L;

  /**
   * The version tag is written first in the serialized form. writeObject always writes
   * PREFS_VERSION_3, while the other two let older saved files still be read.
   */
  private final static Integer PREFS_VERSION_1 = new Integer(1);
  private final static Integer PREFS_VERSION_2 = new Integer(2);
  private final static Integer PREFS_VERSION_3 = new Integer(3);

private final static String TEMP_FOLDER = "Temporary Items/";
  
  private static File mHomeDir;

  private static File mUsersDir;

  private static String mTemplatePath;

  private static String mServerUploadPath;

  private static URL mHelpRoot;

  // Fixed locations of files, relative to the home directory
  private static File mLogPath = new File(getHomeDirectory(), "Logs/");

  // Files/paths now configurable via preferences file (PathSettings)
  private URL mXRayURL;

  private static URL mDicomServicesURL;

  private static URL mDicomIncomingURL;

  private static URL mDicomOutgoingURL;

  private static URL mDicomQueryURL;

  private URL mDicomImportURL;

  // Where is data output to
  private URL mDataDumpURL;

  // Where is data output to
  private URL mOutputURL;

  public PathSettings() {
    super(4);
    setPermanentPaths();

    // An X-ray folder supplied through Arguments takes precedence; otherwise the default is XRays
    // under the home directory. A malformed URL is only logged and leaves mXRayURL null.
    try {
      if (Arguments.getXrayFolder() == null) {
        mXRayURL = new File(getHomeDirectory(), "XRays/").toURL();
      } else {
        mXRayURL = new File(Arguments.getXrayFolder()).toURL();
      }
    } catch (MalformedURLException e) {
      Log.reportException("PathSettings: Can't build X-ray path URL", e);
    }

    setDefaultDicomRoot();
    setDefaultOutputRoot();
  }

  public PathSettings(SettingsSet settings) {
    super(4);
    // The argument must be a PathSettings, or the cast throws ClassCastException. Only the four
    // instance URLs are copied, because the static paths are shared by all instances anyway.
    PathSettings s = (PathSettings) settings;
    mXRayURL = s.mXRayURL;
    mDicomImportURL = s.mDicomImportURL;
    mDataDumpURL = s.mDataDumpURL;
    mOutputURL = s.mOutputURL;
  }

  public static File getLogPath() {
    return mLogPath;
  }

  public static String getTemplatePath() {
    // When OVFeatureManager.usePathspeed() is true, the result is the relative "Templates" plus a
    // separator, such as "Templates/". Otherwise it is a path under the home directory with no
    // trailing separator, such as "/opt/app/Templates" for a home of /opt/app, because
    // File.getPath drops the slash in "Templates/".
    if (mTemplatePath == null) {
      setPermanentPaths();
    }
    return mTemplatePath;
  }

  public static String getServerUploadPath() {
    if (mServerUploadPath == null) {
      setPermanentPaths();
    }
    return mServerUploadPath;
  }

  public static File getHelpRoot() {
    if (mHelpRoot == null) {
      setPermanentPaths();
    }
    return new File(mHelpRoot.getFile());
  }

  public URL getXrayRoot() {
    return mXRayURL;
  }

  public void setXRayRoot(String folderPath) {
    // The folder is resolved through RemoteServices; a null result leaves both the current root
    // and the stored preference unchanged.
    RemoteResource fullFolderPath = RemoteServices.makeExamResource(folderPath, null, true);
    if (fullFolderPath != null) {
      mXRayURL = fullFolderPath.getURL();
      OVPreferences.setXraysURL(mXRayURL);
    }
  }

  public URL getDicomImportRoot() {
    return mDicomImportURL;
  }

  public void setDicomImportRoot(String folderPath) {
    RemoteResource fullFolderPath = RemoteServices.makeDicomResource(folderPath, null, true);
    if (fullFolderPath != null) {
      mDicomImportURL = fullFolderPath.getURL();
      OVPreferences.setDicomURL(mDicomImportURL);
      setDirty(true);
    }
  }

  public URL getOutputRoot() {
    return mOutputURL;
  }

  public void setOutputRoot(URL path) {
    // The dirty flag is set before the path is stored, even when the URL is null or equal to the
    // current one.
    setDirty(true);
    mOutputURL = path;
  }

  public void setOutputRoot(String folderPath) {
    RemoteResource fullFolderPath = RemoteServices.makeOutputResource(folderPath, null, true);
    if (fullFolderPath != null) {
      setOutputRoot(fullFolderPath.getURL());
    }
  }

  public URL getDataDumpRoot() {
    return mDataDumpURL;
  }

  public static File getHomeDirectory() {
    if (mHomeDir == null) {
      mHomeDir = new File(OS.getUserDir());
    }
    return mHomeDir;
  }

  public static File getUsersDirectory() {
    if (mUsersDir == null) {
      mUsersDir = new File(OS.getUserHome());
    }
    return mUsersDir;
  }
  
  public static File getTemporaryFolder(){
  	// mkdir creates only the last folder level and its result is ignored, so if the parent is
  	// missing the returned File points at a folder that does not exist.
  	File tempFolder = RemoteServiceUtilFile.getLocalStore(null, TEMP_FOLDER, true);
  	if(!tempFolder.exists())
  		tempFolder.mkdir();
  	return tempFolder;
  }
  
  public static void clearTemporaryFolder() {
  	File tempFolder = RemoteServiceUtilFile.getLocalStore(null, TEMP_FOLDER, true);
  	if(tempFolder.exists()) {
  		// Only the direct entries are deleted, and File.delete does not remove a non-empty
  		// subfolder, so nested content remains; the folder itself is kept.
  		File[] fileList = tempFolder.listFiles();
  		for(int file=0;file<fileList.length;file++)
  			fileList[file].delete();
  	}
  }

  private void setDefaultDicomRoot() {
    try {
      File dicomDir = null;
      if (Arguments.getImportFolder() == null) {
        dicomDir = new File(getHomeDirectory(), "Dicom/");
      } else {
        dicomDir = new File(Arguments.getImportFolder());
      }
      // The default DICOM folder is created only when the DICOM import feature is on, yet the URL
      // is set either way.
      if (!dicomDir.exists() && OVFeatureManager.useDicomImport()) {
        dicomDir.mkdir();
      }
      mDicomImportURL = dicomDir.toURL();
    } catch (MalformedURLException e) {
      Log.reportException("PathSettings: Cant build dicom import path URL", e);
    }
  }

  private void setDefaultOutputRoot() {
    File outputDir = new File(getHomeDirectory(), "Out/");
    try {
      mOutputURL = outputDir.toURL();
    } catch (MalformedURLException e) {
      Log.reportException("PathSettings: Can't build dicom import path URL", e);
    }
  }

  /**
   * This method impliments deserialization for this class. We need to override this method to support versioning of
   * the prefs file.
   * 
   * @param in
   *            The ObjectIntputStream from which information will be read.
   * 
   * @throws java.io.IOException
   * @throws ClassNotFoundException
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    // The version tag is read first, then the URLs in the order that version wrote them. Version 1
    // held only the X-ray URL, version 2 added the DICOM import and data-dump URLs, and version 3
    // added the output URL; fields a version lacks get defaults. Any other tag reads no further
    // fields.
    Integer fileVer = (Integer) in.readObject();
    if (fileVer.equals(PREFS_VERSION_1)) {
      mXRayURL = (URL) in.readObject();
      setDefaultDicomRoot();
      mDataDumpURL = null;
      setDefaultOutputRoot();
    } else if (fileVer.equals(PREFS_VERSION_2)) {
      mXRayURL = (URL) in.readObject();
      mDicomImportURL = (URL) in.readObject();
      mDataDumpURL = (URL) in.readObject();
      setDefaultOutputRoot();
    } else if (fileVer.equals(PREFS_VERSION_3)) {
      mXRayURL = (URL) in.readObject();
      mDicomImportURL = (URL) in.readObject();
      mDataDumpURL = (URL) in.readObject();
      mOutputURL = (URL) in.readObject();
    }
    // Static paths are not part of the stream, so they are rebuilt after every read.
    setPermanentPaths();
  }

  private static void setPermanentPaths() {
    if (OVFeatureManager.usePathspeed()) {
      mTemplatePath = "Templates" + File.separator;
      mServerUploadPath = "ServerUpload" + File.separator;
    } else {
      mTemplatePath = new File(getHomeDirectory(), "Templates/").getPath();
      mServerUploadPath = new File(getHomeDirectory(), "ServerUpload/").getPath();
    }

    try {
      mHelpRoot = new File(getHomeDirectory(), "Help" + File.separator).toURL();
    } catch (MalformedURLException ex) {
      Log.reportException(ex);
    }
  }

  /**
   * This method impliments serialization for this class. We need to override this method to support versioning of
   * the prefs file.
   * 
   * @param out
   *            The ObjectOutputStream into which information will be written.
   * 
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    // Always writes version 3 with the four URLs in the order the version-3 branch of readObject
    // reads them. Changing that order or adding a field needs a new version tag and a matching
    // read branch.
    out.writeObject(PREFS_VERSION_3);
    out.writeObject(mXRayURL);
    out.writeObject(mDicomImportURL);
    out.writeObject(mDataDumpURL);
    out.writeObject(mOutputURL);
  }

}
